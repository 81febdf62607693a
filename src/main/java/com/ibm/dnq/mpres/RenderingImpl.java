package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of {@link Rendering}.
 * 
 * Main characteristic is to use a {@link PresDomGenImpl} to get a basic DOM representation, then to use a
 * {@link MarkupGenerator} to create the markup for an output target.
 * 
 * 
 */
public class RenderingImpl extends AbstractRenderingImpl {

	///////////////////////////// Logging ////////////////////////////////////////
	private static final String CLS = RenderingImpl.class.getName();
	/**
	 * All tracing in this class goes through this logger; timings are only measured when FINER is
	 * enabled.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLS);
	// ///////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Attributes ...
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * Set of fields for whom user is expected to perform retyping.
	 * 
	 */
	protected final RetypeFieldCollection retype_fields;

	/**
	 * Markup generator to be used. Must have been created elsewhere.
	 * 
	 */
	protected final MarkupGenerator markup_generator;

	/** Optional presentation filters to be applied by this Rendering. */
	protected List<? extends PresentationFilter> pres_filters;

	////////////////////////////////////////////////////////////////////////////
	// Methods ...
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor. Creates new instance for the given session and using the supplied markup generator. For the moment
	 * operation can be interactive or non-interactive.
	 * 
	 * @param session
	 *            MP external engine representation of message processing. This, for example, tells operation mode and
	 *            carries notices and cursor position.
	 * @param interactive
	 *            instance runs with user interface available
	 * @param rfcoll
	 *            fields that depend on user "retyping" of values.
	 * @param mugen
	 *            Markup generator appropriate for creating markup from the finally generated internal data. Must not
	 *            be <b>null</b>.
	 * @param filters
	 *            Optional set of presentation filters to be applied by this Rendering. May be <b>null</b>.
	 * 
	 * 
	 */
	public RenderingImpl(MPSession session, boolean interactive, RetypeFieldCollection rfcoll,
	        MarkupGenerator mugen, List<? extends PresentationFilter> filters) {
		// The flags come from the session's operation mode combined with the interactive switch,
		// and generatePDOM later passes them to PresDomGenImpl.
		super(session, PresFlagsImpl.getFlags(session.getOpMode(), interactive));
		// The superclass constructor has already run, so this check fires after the session is
		// attached but before any field here is set.
		if (mugen == null) {
			throw new NullPointerException("MarkupGenerator");
		}
		markup_generator = mugen;
		// Stored as is; null or an empty list means prepareGeneration runs no filters.
		pres_filters = filters;

		// Not checked here; passed unchanged to every PresDomGenImpl this instance creates.
		retype_fields = rfcoll;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Overrides inherited methods ...
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void prepareGeneration() throws LocException {
		final String MTH = "prepareGeneration";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		// Zero when FINER is off; it is only read inside FINER branches.
		final long before = trcfiner ? System.currentTimeMillis() : 0;

		// Order matters: the PDOM must exist before notices can be mapped against it, and filters
		// run only after mapping, so notices are linked to the unfiltered DOM.
		final PDOMSource source = getSession().getMessageContent().getContentFormed();
		pres_dom = generatePDOM(source);
		// This may be null, since the PDOM's metadata reference is allowed to be absent.
		pres_mdc = pres_dom.getMetadata();

		/////////////////////////////////////////////////////////
		// Analyze the notices posted for this rendering.
		/////////////////////////////////////////////////////////
		mapNoticesAndCursor();

		// A failing filter is logged and skipped; the remaining filters still run.
		if (pres_filters != null && !pres_filters.isEmpty()) {
			for (final PresentationFilter filter : pres_filters) {
				if (trcfiner) {
					final long now = System.currentTimeMillis();
					// Elapsed time is counted from the start of the method, so it includes PDOM
					// generation and notice mapping.
					LOGGER.logp(Level.FINER, CLS, MTH, "filter " + filter + " starting after " + (now - before)
					        + " ms");
				}
				try {
					filter.processPDOM(pres_dom, getSession());
				} catch (final Exception x) {
					// Only Exception is caught; an Error still ends generation. The failure is
					// logged at FINE, so it is not visible at default log levels.
					LOGGER.logp(Level.FINE, CLS, MTH, "processing failed for filter " + filter, x);
				}
			}
		}

		if (trcfiner) {
			final long after = System.currentTimeMillis();
			LOGGER.logp(Level.FINER, CLS, MTH, "generated Presentation DOM in " + (after - before) + " ms");
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "generated Presentation DOM:\n"
				        + PDOMHelper.traceDocument(pres_dom));
			}
		}
	}

	/**
	 * Generate PDOM from "regular" document.
	 * 
	 * @param source
	 *            Original data for making data included in the PDOM.
	 * @return Returns PresentationDOM instance associated with the given original message content.
	 * 
	 */
	protected PresentationDOM generatePDOM(PDOMSource source) throws LocException {
		final PresDomGenImpl pdgi = new PresDomGenImpl(source, pres_flags, retype_fields);
		// Session id and anchors must be set before generateDOM, which builds the DOM in one pass.
		pdgi.setSessionID(getSession().getSessionID());
		pdgi.setAnchors(anchor_set);
		final PresentationDOM pdom = pdgi.generateDOM();
		return pdom;
	}

	/**
	 * Get notice information from session and cross-reference it with the current PDOM, interpreting the cursor
	 * position too, if given. This puts all linkage data into place for generating the final presentation markup.
	 * 
	 */
	protected void mapNoticesAndCursor() throws LocException {
		final String MTH = "mapNoticesAndCursor";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		final NoticeMapperImpl mapper = new NoticeMapperImpl(pres_dom);
		mapper.mapNotices(getSession().getNotices());
		mapped_notices = mapper.getNotices();
		if (trcfiner) {
			LOGGER.logp(Level.FINER, CLS, MTH, "mapped notices: " + mapped_notices.size());
		}
		// Passing true clears the cursor in the session, so a cursor is mapped by one rendering
		// only. When it is null or empty, mapped_cursor keeps its earlier value.
		final String cref = getSession().getCursor(true);
		if (cref != null && cref.length() > 0) {
			mapped_cursor = mapper.mapCursor(cref);
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "mapped cursor: " + mapped_cursor + " at " + cref);
			}
		}
	}

	@Override
	public void generateMarkup(MarkupTarget target) throws LocException, IOException {
		final String MTH = "generateMarkup";
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		final long before = trcfiner ? System.currentTimeMillis() : 0;

		// This uses pres_dom, so prepareGeneration must have run first.
		markup_generator.generateMarkup(pres_dom, target, getNotices());

		if (trcfiner) {
			final long after = System.currentTimeMillis();
			LOGGER.logp(Level.FINER, CLS, MTH, "generated markup in " + (after - before) + " ms");
		}
	}
}
