package com.ibm.dnq.util.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * {@link UrlGenerator} over a base URL (usually context path plus servlet path). Each path
 * element is URL-encoded (UTF-8), so that the servlet reads it back unchanged from
 * <code>getPathInfo()</code>; a <code>null</code> element gives an empty one.
 */
public class UrlGenImpl implements UrlGenerator
{
	private final String base_url;

	public UrlGenImpl(String base)
	{
		if (base == null) throw new NullPointerException("base");
		this.base_url = base;
	}

	@Override
	public String generateUrl(String[] elements)
	{
		StringBuilder sb = new StringBuilder(base_url.length() + 100).append(base_url);
		if (elements != null) {
			for (String e : elements) {
				sb.append('/');
				if (e == null) continue;
				try {
					sb.append(URLEncoder.encode(e, "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException x) {
					throw new IllegalStateException(x);
				}
			}
		}
		return sb.toString();
	}
}
