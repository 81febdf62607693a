/*
 * Converts header XML between text and ComIbmDniHeaderImpl objects, and creates section setter
 * objects chosen by interface. init must run before getSetter: it reads two comma-separated
 * class-name lists from service_config, checks them and builds a SetterMap that pairs them by
 * position. readHeader(String) parses the text into a DOM and wraps it in a header that receives
 * this service; formatHeader turns the header's document back into text through the XPathUtil
 * created in the constructor. Failures are wrapped in localized exceptions, logged and then
 * thrown.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.DnqHeaderServiceInitializationException;
import com.ibm.dnq.comibmdniheader.DnqHeaderSetterException;
import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HeaderSerializationServiceImpl
		extends
		AbstractPermService
		implements HeaderSerializationService
{
	private static final String CLASS = HeaderSerializationServiceImpl.class
			.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS);

	/**
	 * The values are comma-separated class names paired by position; for example interfaces
	 * "a.X,b.Y" with implementations "a.XImpl,b.YImpl" maps X to XImpl and Y to YImpl.
	 */
	public static final String KEY_SETTER_INTERFACES = "header.setters.interfaces";
	public static final String KEY_SETTER_IMPLEMENTATIONS = "header.setters.implementations";

	private final XPathUtil xpath;
	/**
	 * Stays null until init finishes; a getSetter call before that dereferences null inside its
	 * try block, and the generic catch reports it as SETTER_REFLECTION_ERROR_0.
	 */
	private SetterMap settersMap;

	public HeaderSerializationServiceImpl()
	{
		xpath = new XPathUtil();
	}

	/**
	 * Resolves the configured class names once at init, so each getSetter call is a map lookup
	 * plus one reflective constructor call.
	 */
	private final class SetterMap
	{
		private HashMap<Class<? extends HeaderSectionSetter>, Class<? extends HeaderSectionSetter>> map;

		public SetterMap(String[] interfaces, String[] implementations)
				throws DnqHeaderServiceInitializationException
		{
			map = new HashMap<Class<? extends HeaderSectionSetter>, Class<? extends HeaderSectionSetter>>();
			try
			{
				// The loop is bounded by the interface list only, so it relies on init having
				// checked that both arrays have the same length. If an interface appears twice,
				// HashMap.put keeps the implementation given last.
				for (int i = 0; i < interfaces.length; i++)
				{
					String interfaceName = interfaces[i];
					String implementationName = implementations[i];

					// asSubclass fails with ClassCastException when a named class is not a
					// HeaderSectionSetter; only ClassNotFoundException is translated by the catch
					// below.
					Class<? extends HeaderSectionSetter> type = Class.forName(
							interfaceName).asSubclass(HeaderSectionSetter.class);
					Class<? extends HeaderSectionSetter> implementation = Class
							.forName(implementationName)
							.asSubclass(HeaderSectionSetter.class);
					map.put(type, implementation);
				}
			}
			catch (ClassNotFoundException ex)
			{
				// One name that cannot be loaded aborts the whole map, and because init assigns
				// the field only after this constructor returns, settersMap keeps its earlier
				// value.
				DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
						HeaderMessages.INVALID_SETTER_CLASS_NAME_0, ex);
				LogUtil.log(LOGGER, CLASS, "init", loc);
				throw loc;
			}
		}

		public <T extends HeaderSectionSetter> Class<? extends T> getSetterByInterface(
				Class<T> interfaceClass)
		{
			// For an interface that was never configured, map.get returns null and the asSubclass
			// call throws NullPointerException. An implementation that does not implement the
			// requested interface raises ClassCastException. getSetter reports both as
			// SETTER_REFLECTION_ERROR_0.
			Class<? extends T> setterImplClass = map.get(interfaceClass)
					.asSubclass(interfaceClass);
			return setterImplClass;
		}
	}

	@Override
	public void init() throws LocException
	{
		LOGGER.entering(CLASS, "init");
		String interfaces = (String) service_config
				.get(KEY_SETTER_INTERFACES);
		if (interfaces == null)
		{
			DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
					HeaderMessages.MISSING_SETTER_INTERFACES_0);
			LogUtil.log(LOGGER, CLASS, "init", loc);
			throw loc;
		}
		// Both checks below lead to the same message as a missing key, so a blank value and an
		// absent value are rejected alike.
		interfaces = interfaces.trim();
		String[] interfacesNames = Splitter.split(interfaces,
				Splitter.REGEX_SPLIT_AT_COMMA);
		if (interfacesNames == null || interfacesNames.length < 1)
		{
			DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
					HeaderMessages.MISSING_SETTER_INTERFACES_0);
			LogUtil.log(LOGGER, CLASS, "init", loc);
			throw loc;
		}
		
		String implementations = (String) service_config
				.get(KEY_SETTER_IMPLEMENTATIONS);
		if (implementations == null)
		{
			DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
					HeaderMessages.MISSING_SETTER_IMPLEMENTATIONS_0);
			LogUtil.log(LOGGER, CLASS, "init", loc);
			throw loc;
		}
		implementations = implementations.trim();
		String[] implementationsNames = Splitter.split(implementations,
				Splitter.REGEX_SPLIT_AT_COMMA);
		if (implementationsNames == null || implementationsNames.length < 1)
		{
			DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
					HeaderMessages.MISSING_SETTER_IMPLEMENTATIONS_0);
			LogUtil.log(LOGGER, CLASS, "init", loc);
			throw loc;
		}
		// Pairing is by index, so for example three interfaces and two implementations are
		// rejected here instead of failing with an index error inside SetterMap.
		if (interfacesNames.length != implementationsNames.length)
		{
			DnqHeaderServiceInitializationException loc = new DnqHeaderServiceInitializationException(
					HeaderMessages.UNMATCHING_SETTER_LISTS_0);
			LogUtil.log(LOGGER, CLASS, "init", loc);
			throw loc;
		}
		// Assigned only once the map has been fully built, so a failed init never leaves a
		// half-filled map in place.
		this.settersMap = new SetterMap(interfacesNames, implementationsNames);
		LOGGER.exiting(CLASS, "init");
	}

	/**
	 * Wraps a document that is already parsed, with no parsing step; the header works on this same
	 * document object.
	 */
	@Override
	public ComIbmDniHeader readHeader(Document doc)
			throws DnqHeaderParsingException
	{
		LOGGER.entering(CLASS, "parseComIbmDniHeader");
		ComIbmDniHeader comIbmDniHeader = new ComIbmDniHeaderImpl(doc, this);
		LOGGER.exiting(CLASS, "parseComIbmDniHeader");
		return comIbmDniHeader;
	}

	@Override
	public ComIbmDniHeader readHeader(String xml)
			throws DnqHeaderParsingException
	{
		LOGGER.entering(CLASS, "parseComIbmDniHeader");
		// A parse failure stops here with a DnqHeaderParsingException, before any header object is
		// created.
		Document doc = parseRfh2Header(xml);
		ComIbmDniHeader comIbmDniHeader = new ComIbmDniHeaderImpl(doc, this);
		LOGGER.exiting(CLASS, "parseComIbmDniHeader");
		return comIbmDniHeader;
	}

	/**
	 * 
	 * Parse an XML-header to a DOM document.
	 * 
	 */
	protected Document parseRfh2Header(String xmlHeader)
			throws DnqHeaderParsingException
	{
		// A fresh factory and builder are made on each call, so concurrent calls share no parser
		// state.
		String MTH = "parseRfh2Header";
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// setFeature throws ParserConfigurationException when the factory does not support a
			// feature, which is reported as PARSER_CONFIGURATION_FAILED_0. The load-external-dtd
			// name is specific to certain parser implementations, so other parsers fail at this
			// point.
			factory.setValidating(false);
			// no external entities or DTDs are resolved
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			factory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource source = new InputSource(new StringReader(xmlHeader));
			// Malformed input raises SAXException, and a read error on the reader raises
			// IOException; each has its own message below.
			Document doc = builder.parse(source);
			return doc;
		}
		catch (ParserConfigurationException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_CONFIGURATION_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS, MTH, loc);
			throw loc;
		}
		catch (SAXException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_SAX_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS, MTH, loc);
			throw loc;
		}
		catch (IOException e)
		{
			DnqHeaderParsingException loc = new DnqHeaderParsingException(
					HeaderMessages.PARSER_IO_FAILED_0, e);
			LogUtil.log(LOGGER, CLASS, MTH, loc);
			throw loc;
		}
	}

	@Override
	public String formatHeader(ComIbmDniHeader header)
			throws DnqHeaderParsingException
	{
		// Serialized without indentation and without an XML declaration; any failure comes back as
		// PARSER_XPATH_FAILED_0.
		String result = xpath.transformDom(header.getDocument());
		return result;
	}

	@Override
	public <T extends HeaderSectionSetter> T getSetter(ComIbmDniHeader header,
			Class<T> setterInterface) throws DnqHeaderSetterException
	{
		try
		{
			Class<? extends T> setterClass = this.settersMap
					.getSetterByInterface(setterInterface);
			// getConstructor finds only public constructors, so an implementation whose
			// (ComIbmDniHeader) constructor is not public ends up in the NoSuchMethodException
			// branch.
			Constructor<? extends T> constructor = setterClass
					.getConstructor(ComIbmDniHeader.class);
			// Abstract classes, access failures and exceptions thrown by the setter's constructor
			// all fall through to the generic catch.
			T object = (T) constructor.newInstance(header);
			return object;
		}
		catch (NoSuchMethodException e)
		{
			// Caught before the generic Exception branch, so a missing constructor gets its own
			// message.
			DnqHeaderSetterException loc = new DnqHeaderSetterException(
					HeaderMessages.MISSING_SETTER_CONSTRUCTOR_0, e);
			LogUtil.log(LOGGER, CLASS, "getSetter", loc);
			throw loc;
		}
		catch (Exception e)
		{
			DnqHeaderSetterException loc = new DnqHeaderSetterException(
					HeaderMessages.SETTER_REFLECTION_ERROR_0, e);
			LogUtil.log(LOGGER, CLASS, "getSetter", loc);
			throw loc;
		}

	}

}
