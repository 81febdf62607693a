package com.ibm.dnp.weblib;

/**
 * A link element of a page head.
 */
public class PageLinkImpl
{
	private final String rel;
	private final String href;
	private final String type;
	private final String media;

	public PageLinkImpl(String rel, String href, String type, String media)
	{
		this.rel = rel;
		this.href = href;
		this.type = type;
		this.media = media;
	}

	public static PageLinkImpl linkStylesheetMedia(String href, String media)
	{
		return new PageLinkImpl("stylesheet", href, "text/css", media);
	}

	public String getRel()
	{
		return rel;
	}

	public String getHref()
	{
		return href;
	}

	public String getType()
	{
		return type;
	}

	/** The media the link applies to, or null for all. */
	public String getMedia()
	{
		return media;
	}
}
