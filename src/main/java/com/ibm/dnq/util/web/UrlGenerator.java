package com.ibm.dnq.util.web;

/**
 * Generates the links a page uses to call back its servlet: the servlet's base URL followed by
 * the given path elements. A JSP finds it under {@link #LOOKUP_KEY} (see the urlGenerator tag).
 */
public interface UrlGenerator
{
	/** Default attribute name of the generator of a page. */
	String LOOKUP_KEY = UrlGenerator.class.getName();

	/**
	 * The URL of the path elements: base URL, then each element after a '/'. A
	 * <code>null</code> array gives the base URL.
	 */
	String generateUrl(String[] elements);
}
