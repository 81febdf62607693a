package com.ibm.dnp.weblib;

import java.util.List;
import java.util.Map;

/**
 * What a page shows in its head and body tag: title, body class and event handlers (event name
 * to script), stylesheets and further links. Servlets put it into the request attribute
 * "pageprops" for the JSP.
 */
public interface PageProperties
{
	String getTitle();

	String getBodyClass();

	Map<String, String> getBodyHandlers();

	List<String> getStylesheets();

	List<PageLinkImpl> getPageLinks();
}
