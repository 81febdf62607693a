package com.ibm.dnq.mpres.panel;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.mpres.PresDomAttr;

import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Base class for panel builders transforms XML layouts into compact
 * panel descriptors which can be used to generate views.
 * @see PanelInfo
 * @see PanelItem
 */
public abstract class AbstractPanelBuilder
	implements PanelBuilder
{
	private static final String
	CLS = AbstractPanelBuilder.class.getName();

	private static final Logger
	LOGGER = Logger.getLogger(CLS);

	protected static final String
	MTHrst = "resetPanel";

	protected static final String
	MTHprp = "prepareLayoutElement",

	MTHple = "processLayoutElement";

	/*
	 * constructor
	 */
	protected AbstractPanelBuilder()
		{ resetPanel(); }

	/**
	 * Reinitialize for new layout information
	 */
	public void resetPanel()
		{}

	/**
	 * From PanelBuilder
	 */
	public final void addToPanel(Element layout)
		throws LocException, DOMException
		{ prepareLayoutElement(layout); processLayoutElement(layout, 0, 0); }

	/**
	 * Prepare to add layout (hook, usually for super called method first)
	 */
	protected void prepareLayoutElement(Element layout)
		throws LocException, DOMException
		{}

	/**
	 * Process a layout rooted at an element; processed elements are
	 * documented in the panel info. Implemented by derived classes.
	 * @see PanelInfo
	 */
	protected abstract void processLayoutElement
		(Element layoutElem, int indent, int level)
		throws LocException, DOMException;

	/**
	 * Get the label alignment from a control (or title) element (in the layout):
	 * left = 4, center = 5, right = 6; the given default if none is set
	 */
	protected final int getAlignment(Element e, int dfl)
	{
		// An absent attribute or any unrecognized value keeps dfl. Matching is case-sensitive, so
		// "Left" also keeps dfl.
		int align = dfl;

		String label_align = e.getAttribute(PresDomAttr.LabelAlign.attr);
		if ("left".equals(label_align))
		    align = 4;
		else if ("center".equals(label_align))
		    align = 5;
		else if ("right".equals(label_align))
		    align = 6;

		return align;
	}
}
