/*
 * Callbacks for walking a layout DOM. Each visit method receives the current context and the
 * element being entered and returns a MuGenContext. Each leave method receives a context and the
 * element being left, and returns nothing. Root, field, option, choice, alternative, panel and
 * cabinet elements each have a visit and leave pair, but titles have only a visit method. Every
 * method may fail with LocException, DOMException or IOException.
 */
package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Visitor interface for layout DOM
 */
interface MuGenVisitor
{
	/**
	 * Counterpart of leaveRoot; it returns a context rather than changing curr_ctx in place.
	 */
	MuGenContext visitRoot(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveRoot(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	/**
	 * No leaveTitle is declared, so a title is handled by this single call.
	 */
	MuGenContext visitTitle(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitField(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveField(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitOption(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveOption(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitChoice(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveChoice(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitAlternative(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveAlternative(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitPanel(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leavePanel(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	MuGenContext visitCabinet(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;

	void leaveCabinet(MuGenContext curr_ctx, Element elem)
		throws LocException, DOMException, IOException;
}
