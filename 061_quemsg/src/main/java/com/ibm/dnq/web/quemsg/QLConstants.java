package com.ibm.dnq.web.quemsg;

/** Constant definitions for the JSP pages related to the QueueLister.
  */
public interface QLConstants
{
	/**
	 * Interface fields are implicitly public, static and final, like the declarations below.
	 */
	String			COPYRIGHT					= "";
	
	
	/** The name of the variable identifying the QueueLister state.
	  */
	public static final String		VAR_QL_STATE	= "qlstate";
	
	/** The name of the variable identifying the QueueLister action.
	  */
	public static final String		VAR_QL_ACTION	= "qlaction";
	
	
	
}// interface QLConstants
