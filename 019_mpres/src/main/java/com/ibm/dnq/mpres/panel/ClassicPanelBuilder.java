package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.PDOMHelper;
import com.ibm.dnq.mpres.PresDomAttr;
import com.ibm.dnq.mpres.PresDomElem;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lays out items on rows 100 columns wide, padding gaps with blank items whose element is null.
 */
public class ClassicPanelBuilder
	extends AbstractPanelBuilder
{
	private static final String
	CLS = ClassicPanelBuilder.class.getName();

	private static final Logger
	LOGGER = Logger.getLogger(CLS);

	private ClassicPanelInfo
	panel_info;

	public boolean isPanelEmpty()
		{ return panel_info == null || panel_info.isEmpty(); }

	public PanelInfo getPanelInfo()
		{ return panel_info; }


	public void resetPanel()
	{
		super.resetPanel();

		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.logp(Level.FINER, CLS, MTHrst, "resetting panel info");

		// A new instance is assigned rather than cleared, so a PanelInfo returned before the reset
		// keeps its items.
		panel_info = new ClassicPanelInfo();
	}

	/**
	 * Prepare for new panel, add a row if this isn't the first panel
	 */
	protected void prepareLayoutElement(Element layout)
		throws LocException, DOMException
	{
		// if (this isn't the root panel), add a new row
		if (!panel_info.isEmpty())
			panel_info.addRow();

		// does the current panel have a title?
		if (layout.hasAttribute(PresDomAttr.TextKey.attr))
		{
			// The title uses column -1, width 1 and alignment 4 (left), in the row that is last
			// after any row added above.
			PanelItem pi = new PanelItem.Impl
				(-1, panel_info.getLastRow(), 1, 1, 4, layout);

			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.logp(Level.FINER, CLS, MTHple, "panel title in row " + pi.getRow());

			// add title to current panel info
			panel_info.addTitle(pi);
		}
	}

	/**
	 * Process the child elements of a panel at the current indent:
	 * controls carry position information (x, y, width); blank items are
	 * added to fill up the rest of a row before moving to the next row and
	 * to pad the space left of a control, then the control itself is added.
	 * Expansion controls are widened to fill up the row.
	 */
	protected void processLayoutElement(Element layout, int indent, int level)
		throws LocException, DOMException
	{
		final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		final boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

		if (trcfiner) LOGGER.entering(CLS, MTHple, new Object[] { layout, new Integer(indent) });

		NodeList nl = layout.getChildNodes();

		// current column and current y position within the panel
		int curx = 0, cury = 0;

		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if (Node.ELEMENT_NODE != n.getNodeType()) continue;
			Element e = (Element)n;

			// the (x,y,w) of the current item, x shifted by the indent
			int x = indent + PDOMHelper.getAttrAsInt
				(e, PresDomAttr.ControlPosX.attr, 1);
			int y = PDOMHelper.getAttrAsInt
				(e, PresDomAttr.ControlPosY.attr, 1);
			int w = PDOMHelper.getAttrAsInt
				(e, PresDomAttr.ControlWidth.attr, 1);
			// default height of 1
			int h = 1;

			if (trcfinest)
				LOGGER.logp(Level.FINEST, CLS, MTHple,
					"element " + e.getNodeName() + " (x,y,w,h)=(" + x + "," + y + "," + w + "," + h + ")");

			// The row is read again from panel_info for every element; the increment at a row
			// break applies to the current element.
			int row = panel_info.getLastRow();

			// A larger y starts a new row; an equal or smaller y stays on the current row. For
			// example, with curx 30 the filler is 70 wide at column 30.
			if (cury < y)
			{
				// add a blank item 
				if (curx < 100)
				{
					// fill up the rest of the row to 100
					PanelItem bpi = new PanelItem.Impl(curx, row, 100 - curx, 1, 0, null);
					panel_info.addItem(bpi);
				}

				// continue on the next row
				row++;
				curx = 0;
				cury = y;
			}

			// if this is an expansion control type, fill up the row with it
			if (PresDomElem.ExpansionControl.elem.equals(e.getTagName())
			&&	x + w < 100) w = 100 - x;

			int align = getAlignment(e, 4);
			// If x is below curx, no padding is added and the item still starts at column x.
			if (curx < x)
			{
				// create an 'empty' panel item here
				PanelItem bpi = new PanelItem.Impl(curx, row, x - curx, 1, 0, null);
				if (trcfinest)
					LOGGER.logp(Level.FINEST, CLS, MTHple, "blank item, width " + bpi.getWidth());
				panel_info.addItem(bpi);

				curx = x;
			}

			PanelItem pi = new PanelItem.Impl(x, row, w, h, align, e);
			if (trcfiner)
				LOGGER.logp(Level.FINER, CLS, MTHple, "panel item " + e.getNodeName() +
					" (x,row,w,h,a)=(" + pi.getColumn() + "," + pi.getRow() + 
					"," + pi.getWidth() + "," + pi.getHeight() + "," + pi.getAlignment() + ")");

			panel_info.addItem(pi);

			// next position is adjacent to the current item
			curx = x + w;
		}

		if (trcfiner) LOGGER.exiting(CLS, MTHple);
	}
}
