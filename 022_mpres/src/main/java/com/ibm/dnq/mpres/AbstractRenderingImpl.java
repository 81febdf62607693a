package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Abstract rendering implementation.
 * <p>
 * Provides the implementation of the various getter and property access methods of class {@link MPRendering}
 * .<br>
 * Maintains a set of {@link Anchor}s and supports registration of new forms for subsequent interaction from
 * the client.
 */
public abstract class AbstractRenderingImpl implements MPRendering {

   private static final String COPYRIGHT= "";

   /** {@link MPSession} to which this object is attached. */
   private final MPSession mp_session;

   /** {@link ViewMode} in effect for the request which is being served by this rendering. */
   private final ViewMode view_mode;

   /** Set of {@link Anchor}s. */
   protected final EnumSet<Anchor> anchor_set;

   /** {@link PresentationDOM} to render. */
   protected PresentationDOM pres_dom;

   /** {@link PresentationMDC} built during generation of markup. */
   protected PresentationMDC pres_mdc;

   /** Cumulated list of all {@link ProblemNotice}s to be reported with this rendering. */
   protected List<? extends ProblemNotice> mapped_notices;

   /** Client-specific cursor position definition with respect to the new rendering. */
   protected String mapped_cursor;

   /**
    * Constructor.
    */
   public AbstractRenderingImpl(MPSession session, ViewMode view) {
      // Session and view mode are both required and final, so getSession() and getViewMode() never
      // return null.
      if (session == null) {
         throw new NullPointerException();
      }
      if (view == null) {
         throw new NullPointerException();
      }
      mp_session= session;
      view_mode= view;
      // No anchor is enabled until enableAnchor() is called. EnumSet keeps the anchors in
      // declaration order.
      anchor_set= EnumSet.noneOf(Anchor.class);
   }

   @Override
   public final MPSession getSession() {
      return mp_session;
   }

   @Override
   public final ViewMode getViewMode() {
      return view_mode;
   }

   @Override
   public final String getInstanceID() {
      // Gives an empty string, never null: both before pres_mdc has been built and when it reports
      // no ID.
      String id= null;
      if (pres_mdc != null) {
         id= pres_mdc.getInstanceID();
      }
      if (id == null) {
         id= "";
      }
      return id;
   }

   @Override
   public final List<? extends ProblemNotice> getNotices() {
      // Notices mapped for this rendering take precedence. Until they are set, the session's
      // current list is returned.
      return mapped_notices != null ? mapped_notices : mp_session.getNotices();
   }

   @Override
   public final String getMtTooltip(Locale locale) {
      String mtypeTooltipLtkk= pres_dom.getMtypeTooltipLtkk();
      Locale loc= locale;
      // A null locale resolves against the JVM default locale.
      if (locale == null) {
         loc= Locale.getDefault();
      }
      return pres_dom.getLiteralResolver().getLiteral(mtypeTooltipLtkk, loc);
   }

   @Override
   public final String getCursor() {
      return mapped_cursor;
   }

   @Override
   public final void enableAnchor(Anchor anc, boolean enable) {
      // Checked explicitly because EnumSet.remove(null) just returns false while add(null) throws.
      // This way both paths reject null.
      if (anc == null) {
         throw new NullPointerException("Anchor");
      }
      if (enable) {
         anchor_set.add(anc);
      } else {
         anchor_set.remove(anc);
      }
   }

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
   public abstract void generateMarkup(MarkupTarget target) throws LocException, IOException;


   @Override
   public void registerForm() {
      // Needs pres_mdc, which is built during markup generation (see prepareGeneration()). The
      // container is shrunk before the session keeps it as the current input presentation.
      pres_mdc.shrink();
      mp_session.registerForm(pres_mdc);
   }
}
