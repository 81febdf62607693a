/*
 * Mutable page properties whose getters return the live collections, so changes made through them
 * alter this object. The copy constructor puts the prototype's values into fresh collections,
 * while the link objects themselves are shared.
 */
package com.ibm.dnp.weblib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Modifiable {@link PageProperties}; a copy of a prototype can be changed without touching it.
 */
public class PagePropsImpl implements PageProperties
{
	private String title;
	private String bodyClass;
	private final Map<String, String> bodyHandlers = new LinkedHashMap<String, String>();
	private final List<String> stylesheets = new ArrayList<String>();
	private final List<PageLinkImpl> pageLinks = new ArrayList<PageLinkImpl>();

	public PagePropsImpl()
	{
	}

	/** A copy of {@code proto}. */
	public PagePropsImpl(PageProperties proto)
	{
		title = proto.getTitle();
		bodyClass = proto.getBodyClass();
		// The prototype's collections must not be null; the LinkedHashMap keeps the handlers in
		// their original order.
		bodyHandlers.putAll(proto.getBodyHandlers());
		stylesheets.addAll(proto.getStylesheets());
		pageLinks.addAll(proto.getPageLinks());
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getBodyClass()
	{
		return bodyClass;
	}

	public void setBodyClass(String bodyClass)
	{
		this.bodyClass = bodyClass;
	}

	/** The handlers, modifiable. */
	public Map<String, String> getBodyHandlers()
	{
		return bodyHandlers;
	}

	public void setBodyHandler(String event, String script)
	{
		// Setting an event again replaces its script but keeps its original place in the order.
		bodyHandlers.put(event, script);
	}

	public List<String> getStylesheets()
	{
		return stylesheets;
	}

	public void addStylesheets(String[] hrefs)
	{
		// hrefs must not be null; entries are appended in array order, duplicates included.
		stylesheets.addAll(Arrays.asList(hrefs));
	}

	public List<PageLinkImpl> getPageLinks()
	{
		return pageLinks;
	}

	public void addPageLink(PageLinkImpl link)
	{
		pageLinks.add(link);
	}
}
