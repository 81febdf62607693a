package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.PDOMHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a minimal implementation for building a classic panel definition. It picks up the layout elements,
 * remaps them while building the panel information object and adds them as panel items.
 * 
 * 
 */
public class ClassicPanelBuilder extends AbstractPanelBuilder {

	// /////////////////////////// Logging ////////////////////////////
	private static final String CLS = ClassicPanelBuilder.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// ////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////////////////
	// Attributes ...
	// /////////////////////////////////////////////////////////////////////////////////
	/**
	 * This is the cumulative result object. It is <b>null</b> until the panel has been reset for the first time.
	 * 
	 */
	private ClassicPanelInfo panel_info;

	// /////////////////////////////////////////////////////////////////////////////////
	// Methods ...
	// /////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isPanelEmpty() {
		// Before the first resetPanel there is no panel info, and that counts as empty.
		return panel_info == null || panel_info.isEmpty();
	}

	@Override
	public PanelInfo getPanelInfo() {
		return panel_info;
	}

	@Override
	public void resetPanel() {
		// The base class is reset first, then a fresh info object replaces this one. Any object
		// handed out earlier by getPanelInfo is left untouched.
		super.resetPanel();

		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.logp(Level.FINER, CLS, "resetPanel", "resetting panel info");
		}
		panel_info = new ClassicPanelInfo();
	}

	@Override
	protected void prepareLayoutElement(Element layout) throws LocException, DOMException {
		// Start a new row unless the panel is still empty.
		if (!panel_info.isEmpty()) {
			// Requires resetPanel to have run, because panel_info is dereferenced. A row is added
			// only when the panel already holds something.
			panel_info.addRow();
		}
		// //////////////////////////////////////////////////////////////////////////////////////
		// A layout carrying a key gets a title item in the current row.
		// //////////////////////////////////////////////////////////////////////////////////////
		if (layout.hasAttribute("key")) {
			// The title item is placed in the current last row and carries the layout element
			// itself.
			final PanelItem pi = new PanelItem.Impl(-1, panel_info.getLastRow(), 1, 1, 4, layout);
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, "processLayoutElement", "panel title in row " + pi.getRow());
			}
			panel_info.addTitle(pi);
		}
	}

	@Override
	protected void processLayoutElement(Element layout, int indent, int level) throws LocException, DOMException {

		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		final boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

		if (trcfiner) {
			LOGGER.entering(CLS, "processLayoutElement", new Object[] { layout, new Integer(indent) });
		}

		////////////////////////////////////////////////////
		// Walk the child elements of the layout; other
		// node types are skipped.
		////////////////////////////////////////////////////
		final NodeList nl = layout.getChildNodes();
		// Both counters restart for every layout. Because cury starts at 0 and y defaults to 1,
		// the first element always takes the new-row branch below.
		int curx = 0;
		int cury = 0;
		for (int i = 0; i < nl.getLength(); i++) {
			final Node n = nl.item(i);
			// Text, comment and other non-element children produce no item.
			if (Node.ELEMENT_NODE == n.getNodeType()) {
				final Element e = (Element) n;

				// ////////////////////////////////////////
				// Position and size of the element;
				// height is always one row.
				// ////////////////////////////////////////
				final int x = indent + PDOMHelper.getAttrAsInt(e, "x", 1);
				final int y = PDOMHelper.getAttrAsInt(e, "y", 1);
				int w = PDOMHelper.getAttrAsInt(e, "width", 1);
				final int h = 1;

				if (trcfinest) {
					LOGGER.logp(Level.FINEST, CLS, "processLayoutElement", "element " + e.getNodeName() + " (x,y,w,h)=("
					        + x + "," + y + "," + w + "," + h + ")");
				}

				// The row is re-read from panel_info for every element; the increment below
				// affects only this element.
				int row = panel_info.getLastRow();

				/////////////////////////////////////////////////
				// A larger y starts a new row. In case the previous
				// row hasn't reached the right margin, pad it up to
				// its end.
				/////////////////////////////////////////////////
				if (cury < y) {
					// The row is 100 columns wide. For example, curx 60 adds a blank item of width
					// 40 to fill the row.
					if (curx < 100) {
						final PanelItem bpi = new PanelItem.Impl(curx, row, 100 - curx, 1, 0, null);
						panel_info.addItem(bpi);
					}
					// Next row.
					row++;
					curx = 0;
					cury = y;
				}

				////////////////////////////////////////////////////
				// An expansion element stretches to the right margin.
				////////////////////////////////////////////////////
				if ("expansion".equals(e.getTagName()) && x + w < 100) {
					// The item is widened to reach column 100; for example, x 30 with width 10
					// becomes width 70.
					w = 100 - x;
				}

				// Items default to alignment 4; blank filler items use 0.
				int align = getAlignment(e, 4);

				/////////////////////////////////////////////////////
				// Fill the gap between the current column and the
				// element with a blank item.
				/////////////////////////////////////////////////////
				if (curx < x) {
					final PanelItem bpi = new PanelItem.Impl(curx, row, x - curx, 1, 0, null);
					if (trcfinest) {
						LOGGER.logp(Level.FINEST, CLS, "processLayoutElement", "blank item, width " + bpi.getWidth());
					}
					panel_info.addItem(bpi);
					curx = x;
				}

				final PanelItem pi = new PanelItem.Impl(x, row, w, h, align, e);
				if (trcfiner) {
					LOGGER.logp(Level.FINER, CLS, "processLayoutElement", "panel item " + e.getNodeName()
					        + " (x,row,w,h,a)=(" + pi.getColumn() + "," + pi.getRow() + "," + pi.getWidth() + ","
					        + pi.getHeight() + "," + pi.getAlignment() + ")");
				}
				panel_info.addItem(pi);

				//////////////////////////////////////////
				// Advance the current column past the item.
				//////////////////////////////////////////
				curx = x + w;
			}
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, "processLayoutElement");
		}
	}
}
