package com.ibm.dnq.print;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.ChildPanel;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.general.Reference;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;

/**
 * Every method dereferences its def, data or control argument, so passing null there throws
 * NullPointerException.
 */
public final class MVUtil {
	private static final String COPYRIGHT = 
		"\n* Licensed materials - Property of Examplesoft\n"+
		"*\n"+
		"* (5655-R18) Examplesoft WebSphere Business Integration for Financial Networks\n"+
		"*            for z/OS\n"+
		"* (5724-D96) Examplesoft WebSphere Business Integration for Financial Networks\n"+
		"*            for Multiplatforms\n"+
		"*\n"+
		"* © Copyright Examplesoft Inc. 2002, 2009\n"+
		"*\n"+
		"* All rights reserved.\n"+
		"*\n"+
		"* US Government Users Restricted Rights - Use, duplication\n"+
		"* or disclosure restricted by GSA ADP Schedule Contract\n"+
		"* with Examplesoft Inc.\n";
	/**
	 * get the message def name.
	 * @param def the message def
	 * @return the message def name
	 */
	public static final String getMsgDefName(MsgDef def) {
		return def.getName();
	}
	/**
	 * build the reference for a def in a part and parent occurence number.
	 * @param ui the message editing and validation API
	 * @param def the def 
	 * @param paocc the parent occurence number
	 * @return the built reference
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String buildMsgDefRef(MessageEditingAndValidationApi ui, MsgDef def, int paocc) throws LocException{
		// Only def and paocc feed the built reference; ui is passed along with them but not
		// consulted.
		return def.buildReference(paocc);
	}
	/**
	 * get the message def relative reference to parent .
	 * @param ui the message editing and validation API
	 * @param def the message def.
	 * @param paref the parent part reference
	 * @return the relative reference from a part def to a parent part.
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String getMsgDefRelRef( MessageEditingAndValidationApi ui, MsgDef def, String paref) throws LocException{
		// The reference is computed against paref, so the result is relative to that parent part
		// reference.
		return def.getRelativeReference(paref);
	}
	/**
	 * get the data relative reference.
	 * @param ui the message editing and validation API
	 * @param dt the data  
	 * @return the data relative reference
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String getDataRelRef( MessageEditingAndValidationApi ui, Data dt) throws LocException{
		// The plain data name serves as the relative reference; no namespace prefix is added here.
		return dt.getName();
	}
	/**
	 * get the text area relative reference as a name spaced reference.
	 * @param ui the message editing and validation API
	 * @param ta the text area  
	 * @return the text area relative reference
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String getTextAreaRelRef( MessageEditingAndValidationApi ui, TextArea ta) throws LocException{
		// Text area names go through the namespace conversion, which needs ui, while data and
		// selector names are returned as they are; keep these two forms apart when comparing
		// references.
		return Reference.convertReferenceToNameSpacedReference(ui, ta.getName());
	}
	/**
	 * get the selector relative reference.
	 * @param ui the message editing and validation API
	 * @param sel the selector  
	 * @return the selector relative reference
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String getSelectorRelRef( MessageEditingAndValidationApi ui, Selector sel) throws LocException{
		return sel.getName();
	}
	/**
	 * get the child panel reference as a name spaced reference.
	 * @param ui the message editing and validation API
	 * @param cp the child panel
	 * @return the child panel relative reference
	 * @throws LocException     Thrown if a localizable error occurs
	 */
	public static final String getChildPanelRelRef( MessageEditingAndValidationApi ui, ChildPanel cp) throws LocException{
		// Uses the same namespaced form as text areas, so both control kinds resolve through ui in
		// the same way.
		return Reference.convertReferenceToNameSpacedReference(ui, cp.getName());
	}
}
