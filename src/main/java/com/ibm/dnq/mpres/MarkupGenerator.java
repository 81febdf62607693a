package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.List;

/**
  * The MarkupGenerator interface classes provide methods for rendering a presentation 
  * DOM to HTML writer.
  * Implementations of this interface are responsible for generating the HTML markup 
  * that represents the presentation DOM.
  *   
  */
public interface MarkupGenerator {
  /**
    * This method builds the markup using the presentation scheme and the data set.
    *
    * @param pdom the presentation DOM whose node tree ist being rendered
    * @param target the rendering target to generate HTML markup into
    * @param mapped_notices the notices to map to presentation DOM infos and errors
    * @throws LocException for message generation issues
    * @throws IOException for write and stream operation problems to target
    */
  void generateMarkup(PresentationDOM pdom, MarkupTarget target, 
      List<? extends ProblemNotice> mapped_notices) throws IOException, LocException;
}
