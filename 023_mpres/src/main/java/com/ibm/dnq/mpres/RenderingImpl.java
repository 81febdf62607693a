package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class generates markup (Notebook HTML, PDF)
 * for a session and a rendering mode.
 * It is based on the Presentation DOM.
 *
 */
public class RenderingImpl  
extends AbstractRenderingImpl {

	/** for logger tracing */
	private static final String CLS = 
		RenderingImpl.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLS);



	/**
	 * Fields container for retyping.
	 */
	protected final RetypeFieldCollection retype_fields;

	/**
	 * The MarkupGenerator to be used. Never null.
	 */
	protected final MarkupGenerator markup_generator;

	/**
	 * The optional filter to run for the PresentationDOM after generation.
	 * May be null.
	 */
	protected List<? extends PresentationFilter> pres_filters;



	/**
	 * Create a rendering implementation to generate markup from a session.
	 *
	 * @param session The message session to retrieve and represent.
	 * 				Must not be null.
	 * @param vmode The mode for viewing the message (maybe influencing 
	 * 		          the rendering process). Must not be null.
	 * @param rfcoll  The retype fields to override field values in the markup.
	 * 				Must not be null, but may be empty.
	 * @param mugen	The MarkupGenerator that processes the parsed PresentationDOM.
	 * 				Must not be null.
	 * @param filters	The optional presentation DOM filters to be applied before
	 * 				retrieving the markup.
	 */
	public RenderingImpl(
			MPSession session,
			ViewMode vmode,
			RetypeFieldCollection rfcoll,
			MarkupGenerator mugen,
			List<? extends PresentationFilter> filters) {

		// getFlags runs inside the super call, so a null session or vmode fails there, before the
		// MarkupGenerator check.
		super(session, PresFlagsImpl.getFlags(
				session.getOpMode(), vmode));

		if (mugen == null) 
			throw new NullPointerException("MarkupGenerator"); // not declared
		markup_generator = mugen;
		// Filters and retype fields are stored unchecked. Null filters mean no filter runs.
		pres_filters     = filters;
		retype_fields    = rfcoll;
	}



	/**
	 * Realize the first step of presentation generation. 
	 * This processing should be done before generating
	 * the markup.
	 *
	 * @throws LocException When an error occurs.
	 */
	@Override
	public void prepareGeneration()
	throws LocException {
		final String MTH = "prepareGeneration"; // for tracing
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		// Time is taken only when FINER is loggable, so the clock is not read otherwise.
		long before = trcfiner ? System.currentTimeMillis() : 0L;

		// - - - - - - - - - - - - - - - - - - - - - - - - - - 
		//                                           convert data

		PDOMSource source = getSession().getMessageContent().getContentFormed();

		// transform data to a Presentation DOM
		pres_dom = 
			generatePDOM(source);
		pres_mdc = pres_dom.getMetadata();

		// This must follow generatePDOM, because the mapper needs the webform node. Filters run
		// afterwards and see the error and cursor attributes written into the DOM.
		mapNoticesAndCursor();

		if (pres_filters != null && !pres_filters.isEmpty()) {
			for (PresentationFilter filter : pres_filters) {
				if (trcfiner) {
					long now = System.currentTimeMillis();
					LOGGER.logp(Level.FINER, CLS, MTH, 
							"filter " + filter + " starting after " + (now-before) + " ms");
				}
				// Any exception, a LocException included, is logged at FINE. The remaining filters
				// still run on the same DOM, which the failed filter may have partly changed.
				try {
					filter.processPDOM(pres_dom, getSession());
				}
				catch (Exception x) {
					// a failing filter is logged and skipped
					LOGGER.logp(Level.FINE, CLS, MTH, 
							"processing failed for filter " + filter, x);
				}
			}

		} // > if filters

		if (trcfiner) {
			long after = System.currentTimeMillis();
			LOGGER.logp(Level.FINER, CLS, MTH, 
					"generated Presentation DOM in " + (after-before) + " ms");
			
			// FINEST being loggable implies FINER, so nesting this check loses nothing and avoids
			// tracing the whole document otherwise.
			if (LOGGER.isLoggable(Level.FINEST)) {
				// format message manually due to performance considerations
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"generated Presentation DOM:\n" + PDOMHelper.traceDocument(pres_dom));
			}
		}
	}


	/**
	 * Generates the <code>PresentationDOM</code> for a certain 
	 * <code>PDOMSource</code>.
	 * 
	 * @param source The PDOMSource to process. Must not be null.
	 * @return The generated PresentationDOM (not parsed). Never null.
	 * @throws LocException When an error occurs in the presentation generator.
	 */
	protected PresentationDOM generatePDOM(PDOMSource source)
	throws LocException {

		PresDomGenImpl pdgi = new PresDomGenImpl(
				source, pres_flags, retype_fields);
		pdgi.setSessionID(getSession().getSessionID());
		pdgi.setAnchors(anchor_set);

		return pdgi.generateDOM();
	}


	
	/**
	 * Maps notices to the PresentationDOM (workhorse method after 
	 * <code>generatePDOM</code> has been called).
	 * The resulting notices are stored in <code>this.mapped_notices</code>.
	 * 
	 * @throws LocException if anything goes wrong
	 */
	protected void mapNoticesAndCursor()
	throws LocException {
		// maps the notices into the PresentationDOM

		final String MTH = "mapNoticesAndCursor";
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		
		NoticeMapperImpl mapper = new NoticeMapperImpl(pres_dom);
		// The mapper starts from the PDOM's own notices, so session notices get ids numbered after
		// them.
		mapper.mapNotices(getSession().getNotices());
		mapped_notices = mapper.getNotices();
		
		if (trcfiner) {
			LOGGER.logp(Level.FINER, CLS, MTH, 
					"mapped notices: " + mapped_notices.size());
		}
		
		// map cursor too
		String cref = getSession().getCursor(true);
		if (cref != null && 
				cref.length() > 0) {
			// mapCursor must follow mapNotices, because it reuses a notice id already on the
			// element. Without a cursor reference, mapped_cursor keeps its previous value.
			mapped_cursor  = mapper.mapCursor(cref);
			
			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, 
						"mapped cursor: " + mapped_cursor + " at " + cref);
			}
		}
	}


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// implementing Rendering
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * @see com.ibm.dnq.mpres.Rendering#generateMarkup(com.ibm.dnq.mpres.MarkupTarget)
	 */
	@Override
	public void generateMarkup(MarkupTarget target)
	throws LocException, IOException {

		// In this class pres_dom is assigned by prepareGeneration, which therefore has to run
		// first.
		final String MTH = "generateMarkup"; // for tracing
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		long before = trcfiner ? System.currentTimeMillis() : 0L;

		// just delegate
		markup_generator.generateMarkup(pres_dom, target, getNotices());
		
		if (trcfiner) {
			long after = System.currentTimeMillis();
			LOGGER.logp(Level.FINER, CLS, MTH, 
					"generated markup in " + (after-before) + " ms");
		}
	}


} // > RenderingImpl
