/*
 * Evaluates XPath expressions against DOM nodes through one XPathHelper and serializes nodes to
 * XML text. Each evaluation locks the helper, so one instance can be shared between threads. The
 * HeaderSchema overloads pass the schema's toString as the expression to the String forms. Every
 * failure is logged and rethrown as a localized exception.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.util.XPathHelper;

import java.io.StringWriter;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil
{
	private static final Class<XPathUtil> CLASS = XPathUtil.class;
	private static final String CLASS_NAME = CLASS.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private final XPathHelper xpathHelper;

	public XPathUtil()
	{
		try
		{
			// A helper that cannot be created is turned into an unchecked LocRuntimeException, so
			// callers such as HeaderSerializationServiceImpl can build an XPathUtil without a
			// throws clause.
			this.xpathHelper = new XPathHelper();
		}
		catch (XPathException e)
		{
			LocRuntimeException loc = new LocRuntimeException(
					HeaderMessages.XPATH_INIT_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS_NAME, "<init>", loc);
			throw loc;
		}
	}

	/**
	 * XML formatter.
	 * 
	 * @param node
	 *            Node to serialize.
	 * @return String
	 * @throws DnqHeaderParsingException
	 */
	public String transformDom(Node node) throws DnqHeaderParsingException
	{
		/*
		 * initial writer capacity of 16 KB
		 */
		final int KiloBytes16 = 16 * 1024;
		try
		{
			// A new TransformerFactory and Transformer are created on each call, so serialization
			// needs no lock on the helper.
			DOMSource source = new DOMSource(node);
			StringWriter stringWriter = new StringWriter(KiloBytes16);
			StreamResult streamResult = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// The key is namespace-qualified, so a transformer that does not support it ignores it
			// instead of throwing IllegalArgumentException.
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");

			transformer.transform(source, streamResult);
			return stringWriter.toString();
		}
		catch (Exception e)
		{
			// Transformer setup errors and transform errors are both reported under
			// PARSER_XPATH_FAILED_0.
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_XPATH_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS_NAME, "transformDom", loc);
			throw loc;
		}
	}

	/**
	 * 
	 * Extracts value from a node using XPath expression.
	 * 
	 * @param node
	 *            Origin node.
	 * @param xpath
	 *            XPath expression.
	 * @return Result. May be <code>null</code>.
	 * @throws DnqHeaderParsingException
	 */
	public String extractValue(Node node, String xpath)
			throws DnqHeaderParsingException
	{
		try
		{
			String value;
			/*
			 * XPath evaluation isn't thread-safe, so access to the helper is
			 * serialized.
			 */
			synchronized (this.xpathHelper)
			{
				// The lock covers only the evaluation; the returned value is used outside it.
				value = xpathHelper.resolveToString(node, xpath);

			}
			return value;

		}
		catch (XPathException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_XPATH_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS_NAME, "extractString", loc);
			throw loc;
		}
	}

	/**
	 * The Node and Document overloads behave the same; the compiler picks one from the argument's
	 * static type.
	 */
	public Node extractNode(Node node, HeaderSchema xpath)
			throws DnqHeaderParsingException
	{
		return extractNode(node, xpath.toString());
	}

	public Node extractNode(Document doc, HeaderSchema xpath)
			throws DnqHeaderParsingException
	{
		return extractNode(doc, xpath.toString());
	}

	public Node extractNode(Node origin, String xpath)
			throws DnqHeaderParsingException
	{
		try
		{
			Node node;
			synchronized (this.xpathHelper)
			{
				// May be null when the expression selects nothing, depending on XPathHelper.
				node = xpathHelper.resolveToNode(origin, xpath);
			}
			return node;
		}
		catch (XPathException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_XPATH_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS_NAME, "extractNode", loc);
			throw loc;
		}
	}

	public NodeList extractNodeList(Node origin, HeaderSchema xpath)
			throws DnqHeaderParsingException
	{
		return extractNodeList(origin, xpath.toString());
	}

	public NodeList extractNodeList(Node origin, String xpath)
			throws DnqHeaderParsingException
	{
		try
		{
			NodeList list;
			synchronized (this.xpathHelper)
			{
				// The lock is released once the list is returned; callers walk it without holding
				// the helper.
				list = xpathHelper.resolveToNodeList(origin, xpath);
			}
			return list;
		}
		catch (XPathException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_XPATH_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS_NAME, "extractNodeList", loc);
			throw loc;
		}
	}
}
