package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * HTML markup for generated output pages.
 * <p>
 * It initially stores the layout as a presentation DOM which is built from the supplied
 * {@link PDOMSource}.<br>
 * At a later point in time it generates the HTML output markup.
 */
public interface MPRendering {

   public static final String COPYRIGHT= "";


   /** Returns associated session. */
   public MPSession getSession();

   /** View mode. */
   public ViewMode getViewMode();

   /** Instance identifier necessary for update requests, otherwise an empty string. */
   public String getInstanceID();

   /**
    * Problems associated to displayed view.
    *
    * @return collected erroneous field symbol tags, 0-length if no errors detected
    */
   public List<? extends ProblemNotice> getNotices();

   /**
    * Issue localized MT explanation for the enclosed layout.
    *
    * @param loc current locale
    * @return MT explanation or {@code null}
    */
   public abstract String getMtTooltip(Locale loc);

   /**
    * Client-specific cursor position definition with respect to the new rendering.
    *
    * @return tag value or {@code null}
    */
   public String getCursor();

   /**
    * Enable special features for the output markup.
    *
    * @param anc anchor, must not be {@code null}
    * @param enable
    */
   public void enableAnchor(final Anchor anc, final boolean enable);

   /**
    * Prepares the generation of the requested HTML markup.
    *
    * @throws LocException
    */
   public abstract void prepareGeneration() throws LocException;

   /**
    * Generates the requested HTML markup.
    *
    * @param target
    * @throws LocException
    * @throws IOException
    */
   public abstract void generateMarkup(final MarkupTarget target) throws LocException, IOException;


   /**
    * Register this form with the session.
    *
    * @see #prepareGeneration()
    */
   public void registerForm();
}
