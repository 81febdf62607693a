package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.List;

/**
 * Converts a filled {@link PresentationDOM} into marked-up HTML for the client.
 */
public interface MarkupGenerator {

   public static final String COPYRIGHT= "";


   /**
    * Converts a filled {@link PresentationDOM} into marked-up HTML for the client according to the supplied
    * mode.
    * 
    * @param pres_dom
    * @param target
    * @param view_mode
    * @param notices
    * @throws LocException
    * @throws IOException
    */
   public void generateMarkup(final PresentationDOM pres_dom,
                              final MarkupTarget target,
                              final ViewMode view_mode,
                              final List<? extends ProblemNotice> notices) throws LocException, IOException;
}
