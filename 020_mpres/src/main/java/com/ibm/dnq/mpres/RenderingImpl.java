package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for class <code>{@link Rendering}</code>.
 *
 */
@SuppressWarnings("deprecation")
public class RenderingImpl
    extends AbstractRenderingImpl
{
    /** Copyright statement. */
    private static final String COPYRIGHT =
        "Licensed materials - Property of Example Vendor, 5655-FIN, 5724-D96, (C) Copyright Example Vendor 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."
        ;

    /** Class name for logging and tracing. */
    private static final String CLS = RenderingImpl.class.getName();
    /** Logger for logging and tracing. */
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** Method name for logging and tracing. */
    private static final String MTHprg = "prepareGeneration";
    /** Method name for logging and tracing. */
    private static final String MTHgmu = "generateMarkup";
    /** Method name for logging and tracing. */
    private static final String MTHmnc = "mapNoticesAndCursor";


    /** MarkupGenerator for generating markup in a MarkupTarget for Rendering. */
    protected final MarkupGenerator markup_generator;
    /** List of presentation filters for applying to Presentation DOM, maybe null. */
    protected List<? extends PresentationFilter> pres_filters;


    /** Make a new Rendering instance.
     * @param session Presentation session for the rendering, not null
     * @param view view mode for the rendering, not null
     * @param mugen mark-up generator, not null
     * @param filters list of Presentation DOM filters for applying to the
     *   Presentation DOM, maybe null
     */
    public RenderingImpl(MPSession session, ViewMode view, MarkupGenerator mugen, List<? extends PresentationFilter> filters) {
        super(session, view);

        // Fails with a NullPointerException on a null generator before any field is set, so
        // markup_generator is never null afterwards.
        mugen.getClass();
        this.markup_generator = mugen;
          //pres_filters may be null, checked later

        this.pres_filters = filters;
    }


    /*===============================================================================================*
     * Preparing for markup generation                                                               *
     *===============================================================================================*/

    @Override
    public void prepareGeneration() throws LocException {
        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        // The start time is taken only when FINER tracing is on; otherwise it stays 0 and is never
        // read.
        final long before = trcfiner ? System.currentTimeMillis() : 0L;

        //retrieve pdom-source and build the Presentation DOM and its metadata
        final PDOMSource source = getSession().getMessageContent().getContentFormed();
        // The order matters: pres_dom must be set before its metadata is read and before
        // mapNoticesAndCursor builds its mapper from it.
        this.pres_dom = generatePDOM(source, getSession().getOpMode(), getViewMode());
        this.pres_mdc = this.pres_dom.getMetadata();
        // Notices and the cursor are mapped against the DOM as generated, before any filter has
        // changed it.
        mapNoticesAndCursor();

        //test for filters at all
        if (pres_filters != null && !pres_filters.isEmpty()) {
            Iterator<? extends PresentationFilter> it = pres_filters.iterator();
            while (it.hasNext()) {
                // A null entry makes processPDOM throw a NullPointerException, which the catch
                // below logs, so null filters are skipped.
                PresentationFilter filter = it.next(); //maybe null
                if (trcfiner) {
                    final long now = System.currentTimeMillis();
                    LOGGER.logp(Level.FINER, CLS, MTHprg, "filter " + filter + " starting after " + (now-before) + " ms");
                }
                //try ensuring that any filter exception will not cause a fatal failure
                try {
                    filter.processPDOM(this.pres_dom, getSession());
                } catch (Exception x) {
                    // A failing filter is logged only at FINE and the loop goes on. Later filters
                    // see whatever changes it made before failing.
                    LOGGER.logp(Level.FINE, CLS, MTHprg, "processing failed for filter " + filter, x);
                }
            }
        }

        if (trcfiner) {
            LOGGER.logp(Level.FINER, CLS, MTHprg, "generated Presentation DOM in " + (System.currentTimeMillis()-before) + " ms");
            // The full DOM trace string is built only when FINEST is enabled, so its cost is
            // avoided otherwise.
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLS, MTHprg, "generated Presentation DOM:\n" + PDOMHelper.traceDocument(this.pres_dom));
        }
    }

    /**
     * Generate the Presentation DOM.
     * By making this a protected subclass hook we allow overriding the PresentationDOM.</br>
     * Presentation filters are applied to the result afterwards by <code>prepareGeneration</code>.
     * @param source the pdom-source, not null
     * @param opmode operation mode, not null
     * @param vmode view mode, not null
     * @return the Presentation DOM, never null
     */
    protected PresentationDOM generatePDOM (PDOMSource source, OperationMode opmode, ViewMode vmode) throws LocException
    {
        final PresDomGenImpl pdgi = new PresDomGenImpl(source, opmode, vmode);
        return pdgi.generateDOM();
    }



    /**
     * Requires pres_dom to be set. The mapped cursor is replaced only when the session cursor is
     * non-empty; otherwise it keeps its previous value.
     */
    protected void mapNoticesAndCursor() throws LocException {
        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);

        //map notices and cursor into mapped notices and cursor
        final NoticeMapperImpl mapper = new NoticeMapperImpl(this.pres_dom);
        mapper.mapNotices(getSession().getNotices());
        this.mapped_notices = mapper.getNotices();
            if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTHmnc, "mapped notices: " + this.mapped_notices.size());
        final String cref = getSession().getCursor(true);
        if (cref != null && cref.length() > 0) {
            this.mapped_cursor = mapper.mapCursor(cref);
              if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTHmnc, "mapped cursor: " + mapped_cursor  + " at " + cref);
        }
    }


    /*===============================================================================================*
     * Generating markup                                                                             *
     *===============================================================================================*/

    @Override
    public void generateMarkup(MarkupTarget target) throws LocException, IOException {
        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        final long before = trcfiner ? System.currentTimeMillis() : 0L;

        // Uses the pres_dom built by prepareGeneration, so prepareGeneration must run first.
        this.markup_generator.generateMarkup(this.pres_dom, target, getViewMode(), getNotices());

        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTHgmu, "generated markup in " + (System.currentTimeMillis()-before) + " ms");
    }

}
