package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.use.SafeDateFormat;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.DataCollector;
import com.ibm.dnq.acorn.OutputSection;
import com.ibm.dnq.acorn.OutputSpec;
import com.ibm.dnq.acorn.OutputSpecImpl;
import com.ibm.dnq.acorn.RendererFactoryService;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.web.bic.BicLookUpImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class for use in mer-web when Browser Print facilities are required.<br>
 * One can provide some main part of data for report separately, parts are used
 * to initialize a new instance of BrowserPrintHelper. After completion of
 * setup, the final parts of data are provided via methods providePayload or
 * provideUnparsablePayload. The first of these allows to render the formatted
 * payload, while the second one renders the payload as unparsable text.
 * 
 */
public class BrowserPrintHelper {

	/** Class name for logging purposes. */
	private static final String CLS;
	static {
		CLS = BrowserPrintHelper.class.getName();
	}

	/** Logger for this Class. */
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/** Formatter for creating timestamp in format expected for printout. */
	protected static final SafeDateFormat PRINTOUT_TIMESTAMP_FORMAT = new SafeDateFormat(
			"yyyyMMdd HHmmss");

	/** The locale used for rendering. */
	protected final Locale renderLocale;
	/** The text renderer. */
	protected TextRenderer renderer;
	/** Indicates the prerequisites are in place to allow for the report data generation. */
	protected boolean readyForUse;

	/** Helper structure to accumulate header data. */
	protected EnumMap<AboutKey, String> aboutData;

	/**
	 * Prepares a new helper for processing.
	 * 
	 * @param rendererService
	 *            renderer factory service interface
	 * @param loc
	 *            locale for processing
	 * @param cidhdr
	 *            header of ComIbmDni to extract data about the sender of the
	 *            message and servicing bank
	 * @throws LocException
	 *             in case of processing failure
	 */
	public BrowserPrintHelper(RendererFactoryService rendererService,
			Locale loc, ComIbmDniHeader cidhdr) throws LocException {
		// A null locale falls back to the JVM default. That locale is also used for the
		// resource-bundle lookups in the provide methods.
		if (loc == null) {
			loc = Locale.getDefault();
		}
		this.renderLocale = loc;
		this.renderer = rendererService.newTextRenderer();
		this.renderer.setLocale(loc);
		// The report uses 80-column lines with CRLF separators. createRenderer applies the same
		// settings, so keep the two in step.
		this.renderer.setLineWidth(80);
		this.renderer.setLineSeparator("\r\n");
		// This stays false until providePayload or provideUnparsablePayload completes without an
		// exception.
		this.readyForUse = false;
		// The header is optional. Without it, the about map is created lazily by ensureAboutData
		// on the first provide call.
		if (cidhdr != null) {
			provideComIbmDni(cidhdr, rendererService.getDataCollector());
		}

	}

	/**
	 * Creates AboutData map if not created.
	 */
	protected void ensureAboutData() {
		// The map is created and passed to the renderer only once. Later provide calls only add
		// entries to this.aboutData.
		if (this.aboutData == null) {
			this.aboutData = new EnumMap<AboutKey, String>(AboutKey.class);
			this.renderer.setAboutData(this.aboutData);
		}
	}

	/**
	 * Returns the renderer.
	 * 
	 * @return the renderer
	 */
	public TextRenderer getRenderer() {
		return this.renderer;
	}

	/**
	 * Answers if the helper instance is ready for use.
	 * 
	 * @return {@code true} if a payload has been provided
	 */
	public boolean isReadyForUse() {
		return this.readyForUse;
	}

	/**
	 * Provides ComIbmDni header.
	 * 
	 * @param comibmdnihdr
	 *            ComIbmDni header
	 * @param collector
	 *            data collector
	 */
	protected void provideComIbmDni(ComIbmDniHeader comibmdnihdr,
			DataCollector collector) {
		// Locate required elements
		Document headerdoc = comibmdnihdr.getDocument();
		// Only the first ComIbmDni element is used. DOM item(0) yields null when there is none.
		Element comibmdni = (Element) headerdoc.getElementsByTagName(
				"ComIbmDni").item(0);
		Element envprop = null;
		NodeList nl = headerdoc
				.getElementsByTagName("Environment");
		// With no Environment element, envprop stays null and is passed to the collector as null.
		if (nl.getLength() > 0) {
			// Use the Properties of the first Environment element
			envprop = (Element) ((Element) nl.item(0)).getElementsByTagName(
					"Properties").item(0);
		}
		// inspect about-related data and used ones will be stored
		EnumMap<AboutKey, String> about = collector.inspectComIbmDni(comibmdni,
				envprop, null, null, false);
		// When this runs from the constructor the map is still null, so the collector's map is
		// adopted as is. Otherwise header values overwrite existing entries with the same key.
		if (this.aboutData == null) {
			this.aboutData = about;
			renderer.setAboutData(this.aboutData);
		} else {
			this.aboutData.putAll(about);
		}

		Element svcinfo = collector.locateService(comibmdni);
		renderer.setServiceInfo(svcinfo);

		Element history = collector.locateHistory(comibmdni);
		renderer.setHistory(history);
	}

	/**
	 * Prepares message validator for given message content. The validator is
	 * created by the CommonMessageDomain service passed as the first parameter.
	 * 
	 * @param msgstdssvc
	 *            instance of the domain service interface
	 * @param dsid
	 *            ID of the domain
	 * @param payload
	 *            the payload in XML format
	 * @return the message validator holding the imported payload
	 * @throws LocException
	 *             in case of disruption of message mapping and/or validation
	 */
	public static MessageValidator preparePayload(
			CommonMessageDomainService msgstdssvc, MessageDefSetID dsid,
			String payload) throws LocException {
		// The validator runs in interactive mode. The display-only flag is saved before the XML
		// payload is imported.
		MessageValidator msgval = msgstdssvc.createMessageValidator(dsid,
				ValidatorMode.INTERACTIVE);
		msgval.getInternalApi().saveObject("ComIbmDni:editorViewDisplayOnly",
				Boolean.TRUE);
		msgval.getInternalApi().importMessage("XML", payload);
		return msgval;
	}

	/**
	 * Provides the payload and sets the output spec for a parsable message.
	 * 
	 * @param msgval
	 *            message validator containing the payload
	 * @throws LocException
	 *             when something technical goes wrong with message parsing
	 */
	public void providePayload(MessageValidator msgval) throws LocException {
		// readyForUse becomes true only if both renderer calls return without throwing.
		renderer.setPayload(msgval);
		renderer.setOutputSpec(getOutputSpec(true));
		this.readyForUse = true;
	}

	/**
	 * Provides the payload as text in case of unparsable message and sets the
	 * output spec for an unparsable message.
	 * 
	 * @param payload
	 *            the payload
	 */
	public void provideUnparsablePayload(String payload) throws LocException{
		// This uses the same sequence as providePayload, but with the unparsable-payload section
		// in the output spec.
		renderer.setUnparsablePayload(payload);
		renderer.setOutputSpec(getOutputSpec(false));
		this.readyForUse = true;
	}

	/**
	 * Provides BIC lookup service.
	 * 
	 * @param refDataService
	 *            BIC lookup
	 */
	public void provideBicService(RefDataService refDataService) {
		// A null service leaves the renderer without a BIC lookup instead of failing.
		// createRenderer wraps its service without this check.
		if (refDataService != null) {
		  renderer.setBicLookup(new BicLookUpImpl(refDataService));
		}
	}

	/**
	 * Provides messageMO and related data.
	 * 
	 * @param msgmo
	 *            message data object
	 */
	public void provideMessageMO(MessageMO msgmo) {
		ensureAboutData();
		aboutData.put(AboutKey.OrgUnit, msgmo.getOrgUnitID().getName());
		QueueID qid = msgmo.getQueueID();
		String queueName = qid.getName();
		// Template queues get a localized type label appended as "name - label". If the bundle or
		// key is missing, the enum constant name is used instead.
		if (qid.getType() == QueueType.TEMPLATE) {
			String qtlabel = null;
			try {
				ResourceBundle bundle = ResourceBundle.getBundle("nls.quemsg",
						this.renderLocale);
				qtlabel = bundle.getString("qt." + qid.getType().getTypeChar());
			} catch (Exception x) {
			}
			if (qtlabel == null) {
				qtlabel = qid.getType().name();
			}
			queueName += " - " + qtlabel;
		}
		aboutData.put(AboutKey.Queue, queueName);
		// A message that is still NEW_MESSAGE has no entry/repair ID, so that key is left unset.
		if (!msgmo.getID().equals(MessageID.NEW_MESSAGE)) {
			aboutData.put(AboutKey.EntryRepairID,
					Long.toString(msgmo.getID().getNumeral()));
		}
	}

	/**
	 * Provides MQ Message ID.
	 * 
	 * @param mqmsgid
	 *            MQ Message ID
	 */
	public void provideMQMsgID(String mqmsgid) {
		ensureAboutData();
		aboutData.put(AboutKey.MessageID, mqmsgid);
	}

	/**
	 * Provides user action label.
	 * 
	 * @param key
	 *            key of the action against message
	 * @param fallback
	 *            fallback for returned label in case translation is not
	 *            retrievable
	 */
	public void provideUserAction(String key, String fallback) {
		// A missing bundle or key keeps the fallback label. The failure is logged only at CONFIG,
		// and String.valueOf keeps a null key loggable.
		ensureAboutData();
		String label = fallback;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("nls.msgpres",
					this.renderLocale);
			label = bundle.getString("msgaction.button." + key);
		} catch (Exception x) {
			LOGGER.logp(Level.CONFIG, CLS, "provideUserAction",
					String.valueOf(key), x);
		}
		aboutData.put(AboutKey.UserAction, label);
	}

	/**
	 * Provides user action label (in display form).
	 * 
	 * @param label
	 *            action label
	 */
	public void provideUserAction(String label) {
		ensureAboutData();
		aboutData.put(AboutKey.UserAction, label);
	}

	/**
	 * Provides date-time.
	 * 
	 * @param when
	 *            date to be used, current time if {@code null}
	 */
	public void provideTimestamp(Date when) {
		// null means the current time. The shared format yields 15 characters: 8 date digits, a
		// space, then 6 time digits.
		if (when == null) {
			when = new Date();
		}
		String tsutc = PRINTOUT_TIMESTAMP_FORMAT.format(when);
		ensureAboutData();
		aboutData.put(AboutKey.TimestampUTC, tsutc);
	}

	/**
	 * Provides a comment.
	 * 
	 * @param comment
	 *            comment text
	 */
	public void provideComment(String comment) {
		ensureAboutData();
		aboutData.put(AboutKey.UserComment, comment);
	}

	/**
	 * Creates a renderer appropriate for message mapping, validation, and
	 * report creation for given message.
	 * 
	 * @param comibmdnihdr
	 *            appropriately parsed ComIbmDni header
	 * @param msgmo
	 *            message data object of the message
	 * @param mqmsgid
	 *            MQ Message ID of the message
	 * @param mval
	 *            message validator containing the message in the to-be-reported
	 *            state
	 * @param ualabel
	 *            translated label of the user action done against the message
	 * @param loc
	 *            locale for this report
	 * @param date
	 *            the timestamp for this processing
	 * @param comment
	 *            optional comment - {@code null} if not present
	 * @param rendererService
	 *            factory for TextRenderer and DataCollector instances
	 * @param refDataService
	 *            service interface for BIC's lookup
	 * @return renderer initialized according to message's needs
	 * @throws LocException
	 *             in case of fatal issue
	 */
	public static TextRenderer createRenderer(ComIbmDniHeader comibmdnihdr,
			MessageMO msgmo, String mqmsgid, MessageValidator mval,
			String ualabel, Locale loc, Date date, String comment,
			RendererFactoryService rendererService,
			RefDataService refDataService) throws LocException {
		TextRenderer renderer;
		// This uses the same default-locale fallback as the constructor. Here the locale is also
		// used for the queue-type bundle.
		if (loc == null) {
			loc = Locale.getDefault();
		}
		// Locate required elements
		Document headerdoc = comibmdnihdr.getDocument();
		Element comibmdni = (Element) headerdoc.getElementsByTagName(
				"ComIbmDni").item(0);
		Element envprop = null;
		NodeList nl = headerdoc
				.getElementsByTagName("Environment");
		if (nl.getLength() > 0) {
			// Use the Properties of the first Environment element
			envprop = (Element) ((Element) nl.item(0)).getElementsByTagName(
					"Properties").item(0);
		}
		DataCollector collector = rendererService.getDataCollector();
		// inspect about-related data and used ones will be stored
		EnumMap<AboutKey, String> about = collector.inspectComIbmDni(comibmdni,
				envprop, null, null, false);
		// This repeats the org unit, queue and entry/repair ID rules of provideMessageMO, using
		// the locale argument. Keep both in step.
		about.put(AboutKey.OrgUnit, msgmo.getOrgUnitID().getName());
		QueueID qid = msgmo.getQueueID();
		String queueName = qid.getName();
		if (qid.getType() == QueueType.TEMPLATE) {
			String qtlabel = null;
			try {
				ResourceBundle bundle = ResourceBundle
						.getBundle("nls.quemsg", loc);
				qtlabel = bundle.getString("qt." + qid.getType().getTypeChar());
			} catch (Exception x) {
			}
			if (qtlabel == null) {
				qtlabel = qid.getType().name();
			}
			queueName += " - " + qtlabel;
		}
		about.put(AboutKey.Queue, queueName);
		if (!msgmo.getID().equals(MessageID.NEW_MESSAGE)) {
			about.put(AboutKey.EntryRepairID,
					Long.toString(msgmo.getID().getNumeral()));
		}
		about.put(AboutKey.UserAction, ualabel);
		about.put(AboutKey.MessageID, mqmsgid);
		// Only the comment is guarded. ualabel and mqmsgid are stored even when null, which
		// EnumMap permits.
		if (comment != null) {
			about.put(AboutKey.UserComment, comment);
		}

		Element svcinfo = collector.locateService(comibmdni);

		// A new SimpleDateFormat is built per call because that class is not thread-safe. It is
		// set to UTC to match the TimestampUTC key. date must be non-null here, unlike in
		// provideTimestamp.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd HHmmss");
		timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		about.put(
				AboutKey.TimestampUTC,
				timeStampFormat.format(date));

		Element history = collector.locateHistory(comibmdni);

		// The renderer is configured with the same line width and separator as in the constructor,
		// plus the formatted-payload spec.
		renderer = rendererService.newTextRenderer();
		renderer.setOutputSpec(getBrowserPrintOutputSpec());
		renderer.setLocale(loc);
		renderer.setLineWidth(80);
		renderer.setLineSeparator("\r\n");
		renderer.setPayload(mval);
		renderer.setBicLookup(new BicLookUpImpl(refDataService));
		renderer.setServiceInfo(svcinfo);
		renderer.setHistory(history);
		renderer.setAboutData(about);
		return renderer;
	}

	/**
	 * Returns the OutputSpec for BrowserPrint.
	 * 
	 * @return the OutputSpec for BrowserPrint
	 */
	public static OutputSpec getBrowserPrintOutputSpec() {
		// BrowserPrint always uses the parsable layout.
		return getOutputSpec(true);
	}

	/**
	 * Returns the OutputSpec for a parsable or an unparsable payload.
	 * 
	 * @param parsable "true" for the formatted payload section, "false" for the unparsable payload section
	 * 
	 * @return output specification 
	 */
	public static OutputSpec getOutputSpec(boolean parsable) {
        // output spec - according to sections
		List<OutputSection> sections = new ArrayList<OutputSection>();
		// Sections are added in this order. Only the last one differs between the parsable and
		// unparsable layouts.
		sections.add(OutputSection.FixedHeader1);
		sections.add(OutputSection.Context);
		sections.add(OutputSection.ServiceInfo);
		sections.add(OutputSection.Info);
		if (parsable) {
			sections.add(OutputSection.PayloadFormatted);
		} else {
			sections.add(OutputSection.UnparsablePayload);
		}
		OutputSpecImpl result = new OutputSpecImpl(sections);
        // select which items are used according to context
		List<AboutKey> akl = new ArrayList<AboutKey>();
		akl.add(AboutKey.OrgUnit);
		akl.add(AboutKey.MessageID);
		akl.add(AboutKey.ExternalMessageID);
		akl.add(AboutKey.EntryRepairID);
		result.setAboutKeys(OutputSection.Context, akl);
		akl = new ArrayList<AboutKey>();
		akl.add(AboutKey.LocalAddress);
		akl.add(AboutKey.RemoteAddress);
		akl.add(AboutKey.NetworkCode);
		akl.add(AboutKey.NetworkString);
		akl.add(AboutKey.UserComment);
		result.setAboutKeys(OutputSection.Info, akl);

		// An invalid spec raises IllegalStateException instead of being returned.
		if (!result.isValid()) {
			throw new IllegalStateException("OutputSpecHelper.getSampleSpec");
		}
		return result;
	}

}
