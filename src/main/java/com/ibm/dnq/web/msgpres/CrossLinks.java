package com.ibm.dnq.web.msgpres;

/**
 * Cross links between applications' <em>servlets</em>.
 * <br>
 */
public final class CrossLinks {
	
	// Web context root is assumed to be equal to Root path of servlets;
	// ie servlets are assumed to be mapped directly below context root url-pattern:
	private static final String QA_SERVLET_PATH = "/queacc";
	
	private static final String UM_SERVLET_PATH = "/unpar";

	/**
	 * Construct link to the <em>um</em> application to process an unparsable message.
	 * 
	 * @param ctxtpath Context root path, must not be <code>null</code>, typically request.getContextPath().
	 */
	public static final String linkUnparsable(final String ctxtpath) {
		
		// getClass() throws NullPointerException for a null context path, enforcing the stated
		// precondition.
		ctxtpath.getClass();
		
		StringBuilder sb = new StringBuilder(80);
		// For context "/app" this yields "/app/unpar/" followed by the CALL path element.
		sb.append(ctxtpath).append(UM_SERVLET_PATH).append('/').append(UMAction.ActionType.CALL.getPathElement());

		return(sb.toString());
	}
}
