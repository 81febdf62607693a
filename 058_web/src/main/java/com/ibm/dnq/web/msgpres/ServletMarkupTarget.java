package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.mpres.MarkupTarget;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ServletMarkupTarget provides information about the environment in which
 * the markup is rendered: locale, link generation, field naming, etc.
 * This implementation writes the render output to a Writer, by default
 * the servlet response writer.
 * <p>
 *
 */
public final class ServletMarkupTarget
	implements MarkupTarget {

	private final HttpServletRequest servlet_request;
	private final HttpServletResponse servlet_response;
	private final Writer target_writer;
	private final String resource_dir;

	/**
	 * The constructor.
	 * @param sreq  HttpServletRequest
	 * @param srsp  HttpServletResponse
	 * @param out  Writer or null for default
	 * @param resdir  resource_dir or null for default
	 * @throws IOException
	 */
	public ServletMarkupTarget(HttpServletRequest sreq, HttpServletResponse srsp, Writer out, String resdir)
			throws IOException {
		this.servlet_request = sreq;
		this.servlet_response = srsp;
		// Defaults to the response writer, fetched once here. The servlet API rejects getWriter
		// when the output stream was already used.
		this.target_writer = (out != null) ? out : srsp.getWriter();
		// Defaults to the servlet path, e.g. "/msgp".
		this.resource_dir = (resdir != null) ? resdir : sreq.getServletPath();
	}

	/**
	 * Get the locale information.
	 */
	public final Locale getLocale() {
		return this.servlet_request.getLocale();
	}

	/**
	 * Perform any modifications to the input field name necessary to fit the
	 * content format.
	 */
	public final String encodeField(String name) {
		// Field names pass unchanged in this target.
		return name;
	}

	/**
	 * Perform any modifications to the input namespace necessary to fit the
	 * content format.
	 */
	public final String encodeNamespace(String value) {
		// Namespaces pass unchanged in this target.
		return value;
	}

	/**
	 * Generate a link for the given name.
	 */
	public final String getLink(String uri) {
		// Link = context path + resource dir + '/' + uri, e.g. "/app" + "/msgp" + "/" +
		// "img/a.gif" gives "/app/msgp/img/a.gif". A null uri throws here.
		StringBuilder sb = new StringBuilder(30 + uri.length());
		sb.append(servlet_request.getContextPath())
			.append(resource_dir)
			.append('/')
			.append(uri);

		// encodeURL may add the session id when cookies are not in use.
		return this.servlet_response.encodeURL(sb.toString());
	}

	/**
	 * Appends the specified character to this MarkupTarget.
	 * See java.io.Writer for more information.
	 */
	public final ServletMarkupTarget append(char c)
			throws IOException {
		// Returns this so calls can be chained, as with Writer.append.
		this.target_writer.append(c);
		return this;
	}

	/**
	 * Appends the specified CharSequence to this MarkupTarget.
	 * See java.io.Writer for more information.
	 */
	public final ServletMarkupTarget append(CharSequence seq)
			throws IOException {
		this.target_writer.append(seq);
		return this;
	}

	/**
	 * Appends a subsequence of the specified CharSequence to this MarkupTarget.
	 * See java.io.Writer for more information.
	 */
	public final ServletMarkupTarget append(CharSequence seq, int start, int end)
			throws IOException {
		this.target_writer.append(seq, start, end);
		return this;
	}

}
