/*
 * Builds the link to the unparsable-message servlet: the context path, then "/unpar", then the
 * path element of the CALL action.
 */
package com.ibm.dnq.web.msgpres;

/** Cross-Links between Relevant Servlets
 */
public final class CrossLinks {
	
    private static final String COPYRIGHT = "";
 
    private static final String MP_SERVLET_PATH = "/queues";
    private static final String QA_SERVLET_PATH = "/que";
	private static final String UM_SERVLET_PATH = "/unpar";
	
    
   	public static final String linkUnparsable(String ctxtpath) {
   		// Turns a null context path into an immediate NullPointerException instead of appending
   		// "null".
   		ctxtpath.getClass(); // NPE
		StringBuilder sb = new StringBuilder(80);
		sb.append(ctxtpath).append(UM_SERVLET_PATH).append('/').append(UMAction.ActionType.CALL.getPathElement());
		return sb.toString();
	}
}
