package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 Basic implementation of the Renderer function.
 This implementation is not synchronized, so multiple threads
 sharing instances must synchronize access themselves.
 */
public class RenderingImpl extends AbstractRenderingImpl
{
    // ========================================================================
    // Class attributes
    // ========================================================================

    private final static String CLS = RenderingImpl.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLS);


    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The retype fields to be highlighted by this renderer itself. */
    protected final RetypeFieldCollection retype_fields;

    /** The DOM processor.
        mu: present, never <code>null</code> */
    protected final MarkupGenerator markup_generator;

    /** The filters for processing the Presentation DOM.
        mu: may be <code>null</code> or empty, iterate */
    protected List<? extends PresentationFilter> pres_filters;


    // ========================================================================
    // Constructor etc.
    // ========================================================================

    /**
     Instantiates a new renderer.

     @param   session      the session for which to render
     @param   view         the view mode to render with
     @param   rfcoll       the list of retype fields to highlight,
                           or <code>null</code> for no highlighting
     @param   mugen        the markup generator to use
     @param   filters      the list of presentation filters,
                           or <code>null</code>
    
     @throws  NullPointerException
         if <code>mugen</code> is <code>null</code>
     */
    public RenderingImpl(final MPSession session, final ViewMode view,
                         final RetypeFieldCollection rfcoll,
                         final MarkupGenerator mugen,
                         final List<? extends PresentationFilter> filters)
    {
        super(session, view);

        // Only the markup generator is required. A null retype collection means no highlighting,
        // and a null or empty filter list means no filtering.
        if (mugen == null)
       	  throw new NullPointerException("MarkupGenerator");

        markup_generator = mugen;
        // The list is kept by reference, not copied, so later changes by the caller show up in the
        // next prepareGeneration.
        pres_filters = filters;

        retype_fields = rfcoll;

    } // constructor


    // ========================================================================
    // Virtual methods
    // ========================================================================

    @Override
    public void prepareGeneration()
        throws LocException
    {
        final String MTH = "prepareGeneration";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        // Timestamps are taken only when FINER is enabled. The zero is never used, because every
        // elapsed-time log checks the same flag.
        long before = trcfiner ? System.currentTimeMillis() : 0L;

        // get the content to be displayed
        final PDOMSource source = getSession().getMessageContent().getContentFormed();

        // generate our DOM from it
        pres_dom = generatePDOM(source, getSession().getOpMode(), getViewMode());
        pres_mdc = pres_dom.getMetadata();

        // map notices and cursor after DOM generation,
        // in order to be able to get anchored information
        mapNoticesAndCursor();

        // give the filters a chance to process the PDOM
        if ((pres_filters != null) && (!pres_filters.isEmpty())) {

            // Filters run in list order on the same DOM, so each one sees the changes made by
            // those before it.
            for (PresentationFilter filter : pres_filters) {

                // Times are measured from the start of prepareGeneration, so they include DOM
                // generation and notice mapping as well as earlier filters.
                if (trcfiner) {
                    long now = System.currentTimeMillis();
                    LOGGER.logp(Level.FINER, CLS, MTH,
                                "filter " + filter + " starting after "
                                + (now - before) + " ms");
                }

                // A failing filter is logged at FINE and skipped. The DOM keeps any changes it
                // made before failing, and later filters still run.
                try {
                    filter.processPDOM(pres_dom, getSession());
                } catch (Exception x) {
                    // ignore and continue, log as fine
                    LOGGER.logp(Level.FINE, CLS, MTH,
                                "processing failed for filter " + filter, x);
                }

            } // foreach filter

        } // if there are filters to process the PDOM

        // log the generated DOM for debugging
        if (trcfiner) {
            // The total covers DOM generation, notice and cursor mapping, and all filters.
            long after = System.currentTimeMillis();
            LOGGER.logp(Level.FINER, CLS, MTH,
                        "generated Presentation DOM in "
                        + (after - before) + " ms");

            // The full document trace is built only at FINEST, so the string is not created
            // otherwise.
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLS, MTH,
                            "generated Presentation DOM:\n"
                            + PDOMHelper.traceDocument(pres_dom));
        }

    } // prepareGeneration


    /**
     * A new DOM is built from the source on each call, passing the retype fields, which may be
     * null. Subclasses may override this to use another generator.
     */
    protected PresentationDOM generatePDOM(final PDOMSource source,
                                           final OperationMode opmode,
                                           final ViewMode vmode)
        throws LocException
    {
        final PresDomGenImpl pdgi =
            new PresDomGenImpl(source, opmode, vmode, retype_fields);
        pdgi.setSessionID(getSession().getSessionID());
        // The inherited anchor set is handed over as it stands, so it must be set before
        // prepareGeneration.
        pdgi.setAnchors(anchor_set);

        return pdgi.generateDOM();
    }

    
    /**
     This method maps notices and cursor from the session
     to the Presentation DOM. It is invoked by prepareGeneration()
     after the DOM has been generated and before the filters run.
     This can be overridden by subclasses.
     */
    protected void mapNoticesAndCursor()
        throws LocException
    {
        final String MTH = "mapNoticesAndCursor";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);

        // map the notices, and log if required
        NoticeMapperImpl mapper = new NoticeMapperImpl(pres_dom);
        mapper.mapNotices(getSession().getNotices());
        mapped_notices = mapper.getNotices();
        
        if (trcfiner)
            LOGGER.logp(Level.FINER, CLS, MTH,
                        "mapped notices: " + mapped_notices.size());

        // only if we have a cursor reference, try and map it
        String cref = getSession().getCursor(true);
        // A cursor mapping is attempted only for a non-empty reference.
        if ((cref != null) && (cref.length() > 0)) {

            mapped_cursor = mapper.mapCursor(cref);
            if (trcfiner)
                LOGGER.logp(Level.FINER, CLS, MTH, "mapped cursor: "
                                + mapped_cursor + " at "
                                + cref);
        }

    } // mapNoticesAndCursor
    

    /**
     * Expects prepareGeneration to have run first, since the DOM passed on is the one it stored.
     */
    @Override
    public void generateMarkup(MarkupTarget target)
        throws LocException, IOException
    {
        final String MTH = "generateMarkup";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        long before = trcfiner ? System.currentTimeMillis() : 0L;

        // if an error occurs in the generate method, it will be raised
        markup_generator.generateMarkup(pres_dom, target, getViewMode(),
                                        getNotices());

        if (trcfiner) {
            final long after = System.currentTimeMillis();
            LOGGER.logp(Level.FINER, CLS, MTH,
                        "generated markup in " + (after - before) + " ms");
        }

    } // generateMarkup



}
