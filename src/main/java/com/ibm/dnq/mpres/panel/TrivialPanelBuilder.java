/*
 * Builds a one-column panel with exactly one item per row, and the builder serves as its own
 * PanelInfo. The inherited addToPanel calls processLayoutElement. That method sizes the item list,
 * then adds a title item if the layout has a text key, and then adds one item per child element.
 * Each item's row is its index in the list, so repeated calls append rows.
 */
package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.PresDomAttr;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrivialPanelBuilder
	extends AbstractPanelBuilder
	implements PanelInfo
{
	private ArrayList<PanelItem>
	panel_items;

	public boolean isPanelEmpty()
		{ return panel_items == null || panel_items.isEmpty(); }

	public PanelInfo getPanelInfo()
		{ return this; }

	public void resetPanel()
	{
		super.resetPanel();

		// The list is null when the base constructor calls this, because prepareLayout creates it
		// later; clear keeps the allocated list.
		if (panel_items != null)
			panel_items.clear();
	}

	/*
	 * PanelInfo overrides
	 */
	public int getColumns()
		{ return 1; }

	public PanelItem getFirstItem(int row)
	{
		// Rows map directly to list indexes, so any row outside 0 to size minus 1 yields null.
		if (row < 0 || row >= panel_items.size()) return null;
		return panel_items.get(row);
	}

	/**
	 * A row never holds a second item.
	 */
	public PanelItem getNextItem(int row, PanelItem item)
		{ return null; }

	/*
	 * the real thing
	 */
	protected void processLayoutElement(Element layout, int indent, int level)
		throws LocException, DOMException
	{
		// only direct child elements, trivial panel ==> 1 control per row
		NodeList nl = layout.getChildNodes();
		prepareLayout(nl);

		// does the current panel have a title?
		if (layout.hasAttribute(PresDomAttr.TextKey.attr))
		{
			// Using the current size as the row places the title on the next free row; with two
			// items already added, the title lands in row 2.
			PanelItem pi = new PanelItem.Impl(0, panel_items.size(), 1, 1, 4, layout);
			panel_items.add(pi);
		}

		// add items to list
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if (Node.ELEMENT_NODE != n.getNodeType()) continue;
			Element e = (Element)n;

			int align = getAlignment(e, 4);

			PanelItem pi = new PanelItem.Impl(0, panel_items.size(), 1, 1, align, e);
			panel_items.add(pi);
		}
	}

	/**
	 * Capacity is reserved per child node, including text and comment nodes that are skipped, so
	 * it can exceed the items actually added.
	 */
	protected void prepareLayout(NodeList nl)
	{
		if (panel_items == null)
			panel_items = new ArrayList<PanelItem> (nl.getLength());
		else
			panel_items.ensureCapacity(panel_items.size() + nl.getLength());
	}
}
