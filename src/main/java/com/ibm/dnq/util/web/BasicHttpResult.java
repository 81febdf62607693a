package com.ibm.dnq.util.web;

import java.util.ArrayList;
import java.util.List;

/**
 * What the action phase of a {@link BasicHttpServlet} decides for the render phase: either a
 * redirect, or the JSPs that make up the main part of the page.
 */
public class BasicHttpResult
{
	private List<String> jsp_list;
	private String redirect;

	public void addJsp(String jsp)
	{
		getJspList(true).add(jsp);
	}

	/** The JSPs added so far; without any, an empty list if <code>create</code> is set, else <code>null</code>. */
	public List<String> getJspList(boolean create)
	{
		if (jsp_list == null && create) jsp_list = new ArrayList<String>();
		return jsp_list;
	}

	/** The URL to redirect to instead of rendering, or <code>null</code>. */
	public String getRedirect()
	{
		return redirect;
	}

	public void setRedirect(String url)
	{
		this.redirect = url;
	}
}
