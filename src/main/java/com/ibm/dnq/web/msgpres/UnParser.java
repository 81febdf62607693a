/*
 * Extracts the text wrapped in a single DniUnparsable XML element. unwrapUnparsable feeds the
 * payload to a non-validating SAX parser with a new UnParser as the handler, and the handler
 * gathers all character data into a buffer. The handler rejects any other root, any nested
 * element, any external entity and every warning or error. Each failure reaches the caller as a
 * LocException, and on success the buffer is returned.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;

import java.io.StringReader;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class UnParser extends DefaultHandler {
	private static final String COPYRIGHT = "";
// ---------------------------------------------------------------------------
	private static final String CLS = UnParser.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	private static final String MTHnsx = "newException";
	private static final String MTHunw = "unwrapUnparsable";

	public static final String TAG_UNPARSABLE = "DniUnparsable";
// ---------------------------------------------------------------------------
	private final StringBuilder unparsable_message;
	private boolean within_root;

	/**
	 * The size is only a capacity hint; a value below 1 uses the default capacity.
	 */
	public UnParser(int size) {
		if (size < 1) {
			this.unparsable_message = new StringBuilder();
		} else {
			this.unparsable_message = new StringBuilder(size);
		}
	}

	public final String getUnwrapped() {
		return unparsable_message.toString();
	}

	public void startDocument() {
		// Clears the buffer so that text left from an earlier parse is never returned.
		this.unparsable_message.setLength(0);
		this.within_root = false;
	}

	public void startElement(String nsuri, String name, String qname,
			Attributes attr) throws SAXException {
		// After the root opens, any further start tag is an error, so the root may hold only text.
		if (this.within_root) {
			throw newException(MsgPresMessages.UNPAR_NESTED_ELEMENT_1,
					new Object[] { qname }, null);
		}
		if (!TAG_UNPARSABLE.equals(qname)) {
			throw newException(MsgPresMessages.UNPAR_BAD_ROOT_1,
					new Object[] { qname }, null);
		}
		this.within_root = true;
	}

	public final void characters(char[] ch, int start, int length) {
		// SAX may split text across several calls, so each chunk is appended in order.
		unparsable_message.append(ch, start, length);
	}

	/**
	 * Whitespace is kept too, so the wrapped content comes back unchanged.
	 */
	public final void ignorableWhitespace(char[] ch, int start, int length) {
		unparsable_message.append(ch, start, length);
	}

	/**
	 * External entities are refused instead of being resolved.
	 */
	public final InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {
		throw newException(MsgPresMessages.UNPAR_EXTERNAL_ENTITY_2, new Object[] { publicId, systemId }, null);
	}

	/**
	 * Rethrowing warnings makes them end the parse like errors.
	 */
	public final void warning(SAXParseException e)
			throws SAXParseException {
		throw e;
	}

	public final void error(SAXParseException e)
			throws SAXParseException {
		throw e;
	}

	public void fatalError(SAXParseException e)
			throws SAXParseException {
		throw e;

	}
	/**
	 * Logs the localized exception, then wraps it in a SAXException so it can pass through the
	 * parser.
	 */
	private static final SAXException newException(MessageConst mc, Object[] args, Throwable dart) {
		LocException lx = new LocException(mc,args,dart);
		LogUtil.log(LOGGER,CLS,MTHnsx,lx);
		return new SAXException(lx);
	}

	public static final String unwrapUnparsable(String payload) throws LocException {
		// A null or empty payload is returned as-is without parsing.
		if (payload == null || payload.length() < 1) {
			return payload;
		}
		// For example, "<DniUnparsable>abc</DniUnparsable>" yields "abc", while "<X/>" fails as a
		// bad root.
		UnParser up = new UnParser(payload.length());
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			spf.setNamespaceAware(false);
			SAXParser sp = spf.newSAXParser();
			InputSource is = new InputSource(new StringReader(payload));
			sp.parse(is, up);
		} catch (Exception x) {
			LocException lx = new LocException(MsgPresMessages.UNPAR_UNWRAP_FAILED_0,x);
			LogUtil.log(LOGGER,CLS,MTHunw,lx);
			throw lx;
		}
		return up.getUnwrapped();
	}
} // .public class UnParser extends DefaultHandler {
