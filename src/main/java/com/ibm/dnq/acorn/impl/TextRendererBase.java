package com.ibm.dnq.acorn.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.OutputSection;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.acorn.TextTarget;
import com.ibm.dnq.util.DomHelper;

import java.io.IOException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Base implementation of the {@link TextRenderer} interface, rendering the
 * selected output sections as plain text.
 * <p>
 * The output sections are rendered in the order given by the output spec.
 * Overriding some rendering methods can replace the formatting behavior. <br>
 * Rendering of some static text elements, like labels and section titles, is
 * located in the translatable resource bundle '<code>nls.TextRenderer</code>'.
 * </p>
 */
public abstract class TextRendererBase extends RendererBase implements
		TextRenderer {

	// ///////////////////////////////////

	/**
	 * Class name for trace
	 */
	private static final String CLS = TextRendererBase.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// ///////////////////////////////////

	/*
	 * Closely linked setup information, defaulted at construct, reset when the
	 * renderer is reset.
	 */

	/**
	 * Default line width, unbounded.
	 */
	public static final int DEFAULT_LINE_WIDTH = Integer.MAX_VALUE;

	/**
	 * Default line separator is the OS-specific line separator like specified
	 * for String.format().
	 */
	public static final String DEFAULT_LINE_SEPARATOR = String.format("%n");

	/**
	 * The recommended maximum width of lines to be contained in the target.
	 */
	protected int lineWidth;

	/**
	 * The recommended line separator for the TextTarget to be used.
	 */
	protected String lineSeparator;

	// ///////////////////////////////////

	/**
	 * Name of the reource bundle for the labels. Depending on the associated
	 * Locale, the bundle is fetched through the ResourceBundle cache as
	 * "<code>nls.TextRenderer</code>".
	 */
	public static final String BUNDLE_NAME = "nls.TextRenderer"; //$NON-NLS-1$

	/**
	 * Result from retrieving the ResourceBundle.getBundle(BUNDLE_NAME, locale).
	 */
	protected ResourceBundle renderBundle;

	// ///////////////////////////////////
	// ///////////////////////////////////
	// Constructing

	/**
	 * Create new instance with the default line width and line separator.
	 */
	public TextRendererBase() {
		// These defaults are the same ones atReset restores.
		super();
		this.lineWidth = DEFAULT_LINE_WIDTH;
		this.lineSeparator = DEFAULT_LINE_SEPARATOR;
	}

	// ///////////////////////////////////
	// ///////////////////////////////////

	public void setLineWidth(int width) {
		// Widths below 48 are rejected; the unbounded default can only come back through reset.
		if (width < 48) {
			throw new IllegalArgumentException("setLineWidth(" + width + ")");
		}
		this.lineWidth = width;
	}

	/**
	 * Null is rejected, but any other string, including an empty one, is accepted as the
	 * separator.
	 */
	public void setLineSeparator(String nl) {
		if (nl == null) {
			throw new NullPointerException("setLineSeparator");
		}
		this.lineSeparator = nl;
	}

	/**
	 * Reset rendering specs if resetting the renderer.
	 */
	@Override
	protected void atReset() {
		// rendering specs:
		this.lineWidth = DEFAULT_LINE_WIDTH;
		// Only the line specs are reset here; the locale and bundle are left as they are.
		this.lineSeparator = DEFAULT_LINE_SEPARATOR;
	}

	// ///////////////////////////////////
	// ///////////////////////////////////

	public final void render(Appendable target) throws LocException, IOException {
		// A null Appendable fails here, before any target is created.
		if (target == null) {
			throw new NullPointerException("Appendable");
		}

		// The target takes the line width and separator as they are now; later setter calls do not
		// affect a render already running.
		TextTarget tt = createTextTarget(target);
		render(tt);
	}

	/**
	 * Create the text target object which will receive all output. Simply
	 * creates a TextTargetImpl. Independent from the public method
	 * signatures so that subclasses can simply provide their own TextTarget and
	 * don't have to override all render(TextTarget) methods.
	 * 
	 * @param target
	 *            Appendable
	 * @return TextTarget
	 */
	protected TextTarget createTextTarget(Appendable target) {
		// Subclasses can override this one method to supply another TextTarget for
		// render(Appendable).
		return new TextTargetImpl(target, this.lineWidth, this.lineSeparator);
	}

	/**
	 * Ensure the {@link #renderBundle} is filled from the locale bundle.
	 */
	protected void ensureLocaleBundle() {
		// Once filled, the default locale stays in renderLocale, so later changes of the JVM
		// default do not reach this renderer.
		if (this.renderLocale == null) {
			this.renderLocale = Locale.getDefault();
		}

		// ResourceBundle.getBundle caches bundles and throws MissingResourceException when no
		// bundle for BUNDLE_NAME is found.
		this.renderBundle = ResourceBundle.getBundle(BUNDLE_NAME,
				this.renderLocale);
	}

	public void render(TextTarget target) throws LocException, IOException {

		if (target == null) {
			throw new NullPointerException("TextTarget");
		}
		// The output spec must be set before rendering; no section list, no output.
		if (this.outputSpec == null) {
			throw new IllegalStateException("outputSpec == null");
		}
		// resource bundle
		ensureLocaleBundle();

		String MTH = "render";
		// The FINER check is taken once per render call rather than per section.
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if (trcfiner) {
			LOGGER.logp(Level.FINER, CLS, MTH, "begin rendering");
		}

		for (OutputSection section : outputSpec.getSections()) {

			if (trcfiner) {
				LOGGER.logp(Level.FINER, CLS, MTH, "OutputSection." + section);
			}

			// About-based sections never reach the switch below.
			if (section.isAboutBased()) {
				renderAboutSection(target, section);
				continue;
			}

			// not about data based
			switch (section) {
			case PayloadFormatted:
			case PayloadFormattedWithEmptyFields:
				renderPayloadFormatted(target, section);
				break;
			case PayloadUnformatted:
				renderPayloadUnformatted(target, section);
				break;
			case UnparsablePayload:
				renderUnparsablePayload(target, section);
				break;
			case ServiceInfo:
				renderServiceInfo(target, section);
				break;
			case History:
				renderHistory(target, section);
				break;

			case Splitter:
				renderSplitter(target, section);
				break;
			case FixedHeader1:
				renderFixedHeader1(target, section);
				break;

			// Sections without a renderer here are skipped with only a FINE trace and produce no
			// output.
			default: {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CLS, MTH, "unknown OutputSection."
							+ section);
				}
			}
				break;
			}
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, MTH, "end rendering");
		}
	}

	/**
	 * Render the introduction at the beginning of each section. By default,
	 * writes 'section' separators and the section titles for the unparsable
	 * payload, history and context sections. <br>
	 * If overridden, you are responsible yourself to add any section title if
	 * needed, most relevantly the section titles are looked up in
	 * {@link #renderBundle} with the key
	 * "<code>OutputSection.<i>name-of-section</i></code>".
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderSectionIntro(TextTarget target, OutputSection section)
			throws LocException, IOException {

		// determine separator
		TextTarget.Separator sep = null;
		// Sections not listed here, such as FixedHeader1 and any other about-based sections, get
		// no leading separator.
		switch (section) {
		// sections started with a top level separator
		case PayloadFormatted:
		case PayloadFormattedWithEmptyFields:
		case PayloadUnformatted:
		case UnparsablePayload:
		case History:
		case Splitter:
		case Context:
			sep = TextTarget.Separator.Top;
			break;
		// sections started with a sub level separator
		case Trailer:
		case ServiceInfo:
		case Info:
			sep = TextTarget.Separator.Sub;
			break;
		}

		if (sep != null) {
			// only insert the separator when the last sep was lower or there
			// was no last sep (like no output yet)
			TextTarget.Separator last = target.getSeparator();
			// A separator is written only when there is no previous separator or the new one has a
			// lower level. Back-to-back sections therefore do not stack separators; an equal or
			// lower-ranked separator already in place is kept.
			if (last == null || sep.getLevel() < last.getLevel()) {
				target.write(sep);
			}
		}

		// section specific titles
		String title = null;

		switch (section) {
		case UnparsablePayload:
		case History:
		case Context:
			// ResourceBundle.getString throws MissingResourceException when the key is absent, so
			// every titled section needs a bundle entry. An entry with an empty string suppresses
			// the title instead.
			title = renderBundle.getString("OutputSection." + section.name());
			if (title.length() < 1) {
				title = null;
			}
			break;
		default:
			break;
		} // end section specific titles

		// write title
		if (title != null) {
			target.write(title, 0);
			// The Sub separator after a title lets the following section content, and
			// renderHistory's per-entry check, see that a separator is already in place.
			target.write(TextTarget.Separator.Sub);
		}
	}

	/**
	 * Create a new StringBuilder instance for intermediate line construction.
	 * By default produces a buffer of 132 characters. <br>
	 * Override for different designs.
	 */
	protected StringBuilder newLineBuffer() {
		// Only the starting capacity; lines may be longer.
		int len = 132;
		return new StringBuilder(len);
	}

	/**
	 * Render an about-based output section with only key-value pairs, i.e. with
	 * our about data. <br>
	 * This includes handling the {@link AboutKey#CustomData}.
	 * <p>
	 * Design: these sections look like
	 * 
	 * <pre>
	 * 	<i>section-title</i>
	 *     <i>label<i>: <i>data (first line)</i>
	 *      <i>(remaining data lines)</i>
	 *      <i>label<i>: <i>data (first line)</i>
	 * </pre>
	 * </p>
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderAboutSection(TextTarget target, OutputSection section)
			throws LocException, IOException {

		// A section is skipped without any intro when there is no about data and no custom data
		// for it. Custom data alone is enough to render the section.
		String MTH = "renderAboutSection";

		// skip empty sections - unless user defined custom data payloads
		if (aboutData == null && customData.get(section) == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH, "no data provided, skipping "
						+ section);
			}
			return;
		}

		// section entries
		List<AboutKey> keylist = outputSpec.getAboutKeys(section);
		// Without a key list no intro or separator is written for the section.
		if (keylist == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH,
						"no AboutKey list provided, skipping " + section);
			}
			return;
		}

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		// local defaults
		int colonpos = 14;
		// One buffer is shared by all entries of the section, since renderMultiLineValue clears it
		// before each use.
		StringBuilder line = newLineBuffer();

		// write the entire keylist
		for (AboutKey key : keylist) {
			if (key == null) {
				continue;
			}

			// CustomData is rendered at its position within the key list, so the spec decides
			// where custom entries appear among the regular keys.
			if (key == AboutKey.CustomData) {
				// custom data
				renderCustomData(target, this.customData.get(section), colonpos, line);
				continue;
			}

			// regular key:
			// skip if none
			String value = this.aboutData == null ? null : this.aboutData.get(key);
			// A key without a value is skipped entirely; its label is never looked up, so no
			// bundle entry is needed for it.
			if (value == null) {
				continue;
			}

			// no word wrapping within labels
			String label = renderBundle.getString("AboutKey." + key.name());

			// modular multi-line value rendering:
			renderMultiLineValue(target, label, value, colonpos, line);
		}
	}

	/**
	 * Write a multi-line output section attribute (i.e. one from an
	 * {@link AboutKey}).
	 * <p>
	 * Caution is taken to manage potentially multi-line attributes which should
	 * not shift further indenting. <br>
	 * The {@link TextTarget} is specifically not involved in text formatting
	 * since providing text for it must allow for line endings within the text.
	 * </p>
	 * 
	 * @param target
	 *            TextTarget
	 * @param label
	 *            String with the attribute label. Mostly meant to be looked up
	 *            from {@link #renderBundle}, or from a user define custom data
	 *            key.
	 * @param value
	 *            String with the attribute value. May be multi-line text which
	 *            is formatted in an indented multi-line output.
	 * @param colonpos
	 *            int indicating the position (0-based) of the colon ':'
	 *            separating the label from the value.
	 * @param line
	 *            optional StringBuilder to build the (first) line with the
	 *            label in. Should be reused for all attribute lines. If
	 *            <code>null</code>, a new buffer is created. However, note that
	 *            the buffer will be cleared before it is used.
	 * @throws IOException
	 *             if writing the target fails
	 */
	protected void renderMultiLineValue(TextTarget target, String label,
			String value, int colonpos, StringBuilder line) throws IOException {

		// optionally create line buffer.
		if (line == null) {
			// The 132 characters are only the initial capacity; the buffer grows for longer lines.
			line = newLineBuffer();
		}

		// write each line with it's own prefix, even if only single-line
		String[] lines = value.split("\\r?\\n", -1);

		// render attribute. as it may be multi-line, we manage prefixes
		// ourselves. Note that the label contribution may be setup externally
		// (e.g. contains text formatting instructions) and must be preserved as
		// is.
		line.setLength(0);
		// Continuation lines are always indented to colonpos + 2, whatever the label length. With
		// colonpos 14, a 6-character label gets 8 blanks, the colon sits at position 14 and the
		// value starts at 16. A label of 14 or more characters gets no padding, so its first value
		// sits further right than the continuation lines.
		line.append(label);
		while (line.length() < colonpos) {
			line.append(' ');
		}
		line.append(": ");
		// continuation lines are indented behind the colon
		int indent = colonpos + 2;
		// A value without any line break, including an empty one, gives a single element and is
		// written whole after the label. A value holding only '\r' breaks is not split.
		if (lines.length < 2) {
			line.append(value);
			target.write(line.toString(), indent);
		} else {
			// first line with label/def prefix
			line.append(lines[0]);
			target.write(line.toString(), indent);

			// following lines indented.
			// maintain indenting by overwriting the attribute label with blanks
			for (int pos = 0; pos < indent; pos++) {
				// Blanking positions 0 to indent-1 and then cutting to indent leaves a pure blank
				// prefix. This works even when the label ran past colonpos, because indent is
				// never beyond the first line's length.
				line.setCharAt(pos, ' ');
			}
			for (int i = 1; i < lines.length; i++) {
				// Cutting back to indent drops the previous line's text but keeps the blank
				// prefix, so the one buffer serves every continuation line.
				line.setLength(indent);
				line.append(lines[i]);
				target.write(line.toString(), indent);
			}
		}
	}

	/**
	 * Renders the given custom data by their keys - just as they were put into
	 * the {@link #customData} map.
	 * <p>
	 * This default implementation simply prints them by each key using a data
	 * prefix dent width that matches the base classes aboutData attribute
	 * labels, i.e. it simply reuses
	 * {@link #renderMultiLineValue(TextTarget, String, String, int, StringBuilder)}
	 * .
	 * </p>
	 * 
	 * @param target
	 *            TextTarget
	 * @param customdata
	 *            Map with all entries (ordering maintained).
	 * @param colonpos
	 *            int indicating the position (0-based) of the colon ':'
	 *            separating the label from the value.
	 * @param line
	 *            optional StringBuilder to build the (first) line with the
	 *            label in. Should be reused for all attribute lines. If
	 *            <code>null</code>, a new buffer is created. However, note that
	 *            the buffer will be cleared before it is used.
	 * @throws IOException
	 *             if writing the target fails
	 */
	protected void renderCustomData(TextTarget target,
			Map<String, String> customdata, int colonpos, StringBuilder line)
			throws LocException, IOException {
		// anything at all?
		if (customdata == null || customdata.isEmpty()) {
			// A null or empty map writes nothing, not even a separator.
			return;
		}

		if (line == null) {
			line = newLineBuffer();
		}

		// Entries are written in the map's iteration order, which is why the callers build
		// LinkedHashMap instances.
		for (Map.Entry<String, String> me : customdata.entrySet()) {
			renderMultiLineValue(target, me.getKey(), me.getValue(), colonpos,
					line);
		}
	}

	/**
	 * Renders the formatted, pretty print'ed views on the payload. The actual
	 * formatted output depends on the section, with or without empty fields.
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws LocException
	 * @throws IOException
	 */
	protected abstract void renderPayloadFormatted(TextTarget target,
			OutputSection section) throws LocException, IOException;

	/**
	 * Simply write the lines from the multilines string. Using
	 * {@link String#split(String, int)} with -1 to leave empty lines in place.
	 * 
	 * @param target
	 *            TextTarget
	 * @param multilines
	 *            String
	 * @param contindent
	 *            int
	 * @throws IOException
	 *             if writing to the target fails
	 * @throws NullPointerException
	 *             (if target or multilines are null)
	 */
	protected void writeLines(TextTarget target, String multilines, int contindent)
			throws IOException {
		// The pattern accepts both "\r\n" and "\n". The limit -1 keeps empty lines, including a
		// trailing one: "a\n" yields "a" and "". An empty string yields one empty line.
		String[] lines = multilines.split("\\r?\\n", -1);
		for (String line : lines) {
			target.write(line, contindent);
		}
	}

	/**
	 * Render payload in SWIFT FIN format for MT messages, otherwise as
	 * beautified XML.
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws IOException
	 * @throws LocException
	 */
	protected void renderPayloadUnformatted(TextTarget target,
			OutputSection section) throws LocException, IOException {

		String MTH = "renderPayloadUnformatted";

		// skip trivial cases
		if (this.messageVal == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH,
						"no message payload, skipping " + section);
			}
			return;
		}

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		String unformat = null;
		// The export format depends only on whether the message domain is for MT: SWIFTFIN if so,
		// XML_BEAUTIFIED otherwise.
		if (this.messageVal.getMessageDefSetSO().getMessageDomainSO()
				.isForMT()) {
			unformat = "SWIFTFIN";
		} else {
			unformat = "XML_BEAUTIFIED";
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, MTH,
					"formatting payload as " + unformat);
		}

		// The exported text is written as is with no indent; only line breaks are normalized by
		// writeLines.
		String payload = this.messageVal.getInternalApi().exportMessage(
				unformat);
		writeLines(target, payload, 0);
	}

	/**
	 * Render the original, unparsable payload line by line as is.
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws IOException
	 * @throws LocException
	 */
	protected void renderUnparsablePayload(TextTarget target,
			OutputSection section) throws LocException, IOException {
		String MTH = "renderUnparsablePayload";

		// skip trivial cases
		if (this.unparsablePayload == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH,
						"no unparsable payload, skipping " + section);
			}
			return;
		}

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		writeLines(target, this.unparsablePayload, 0);
	}

	// ///////////////////////////////////

	/**
	 * Supported enumeration of well-known labels from the service section. <br>
	 * With strict definition of a non-empty common prefix for the labels
	 * defined to speed-up finding translated labels by appending prefix + enum
	 * name.
	 */
	public enum ServiceInfoLabel {

		/**
		 * The hex value digest of the original file payload. <br>
		 * Label "<code>ServiceInfoLabel.MessageDigest</code>".
		 */
		MessageDigest,

		/**
		 * The hex value digest of the first duplicate FIN copy. <br>
		 * Label "<code>ServiceInfoLabel.FinCopyDigest1</code>".
		 */
		FinCopyDigest1,

		/**
		 * The hex value digest of the second duplicate FIN copy. <br>
		 * Label "<code>ServiceInfoLabel.FinCopyDigest2</code>".
		 */
		FinCopyDigest2,

		/**
		 * Flag if the merged acknowledgment option was requested. <br>
		 * Label "<code>ServiceInfoLabel.MergedAck</code>".
		 */
		MergedAck,

		/**
		 * The TransferOptionSet. <br>
		 * Label "<code>ServiceInfoLabel.TransferOptionSet</code>".
		 */
		TransferOptionSet,

		/**
		 * The service name. <br>
		 * Label "<code>ServiceInfoLabel.Service</code>".
		 */
		Service,

		/**
		 * The request type. <br>
		 * Label "<code>ServiceInfoLabel.RequestType</code>".
		 */
		RequestType,

		/**
		 * The message reference. <br>
		 * Label "<code>ServiceInfoLabel.MessageRef</code>".
		 */
		MessageRef,

		/**
		 * The message reference of the original message that this one is a
		 * duplicate of. <br>
		 * Label "<code>ServiceInfoLabel.DuplicateRef</code>".
		 */
		DuplicateRef,

		/**
		 * Duplicate relationship. <br>
		 * Label "<code>ServiceInfoLabel.DuplicateInfo</code>".
		 */
		DuplicateInfo,

		/**
		 * Formatted reason(s) or reasonlist. <br>
		 * Label "<code>ServiceInfoLabel.Reason</code>".
		 */
		Reason;

		/**
		 * Full property name as enum name prefixed with the class name.
		 */
		public final String prop;

		/**
		 * Basic constructor fills property name.
		 */
		private ServiceInfoLabel() {
			// The bundle key is derived from the enum names, e.g.
			// "ServiceInfoLabel.MessageDigest". Renaming a constant or the enum changes the key,
			// and the bundle must follow.
			this.prop = ServiceInfoLabel.class.getSimpleName() + '.'
					+ name();
		}
	}

	/**
	 * Well-known enumeration of service names. <br>
	 * With strict definition of a non-empty common prefix for the labels
	 * defined to speed-up finding translated labels by appending prefix + enum
	 * name.
	 */
	public enum ServiceName {

		/**
		 * The FIN service name. <br>
		 * Label "<code>ServiceName.FIN</code>".
		 */
		FIN,

		/**
		 * The FMT service name. <br>
		 * Label "<code>ServiceName.FMT</code>".
		 */
		FMT,

		/**
		 * Sender requested send service name. <br>
		 * Label "<code>ServiceName.SendMsg</code>".
		 */
		SendMsg,

		/**
		 * Notification of received message service name. <br>
		 * Label "<code>ServiceName.MsgReceived</code>".
		 */
		MsgReceived;

		/**
		 * Full property name as enum name prefixed with the class name.
		 */
		public final String prop;

		/**
		 * Basic constructor fills property name.
		 */
		private ServiceName() {
			// Built the same way as ServiceInfoLabel.prop, e.g. "ServiceName.FIN".
			this.prop = ServiceName.class.getSimpleName()
					+ '.' + name();
		}
	}

	/**
	 * Render the service info if there is any.
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws IOException
	 * @throws LocException
	 */
	protected void renderServiceInfo(TextTarget target, OutputSection section)
			throws LocException, IOException {

		String MTH = "renderServiceInfo";

		if (this.serviceElement == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH,
						"no service info, skipping " + section);
			}
			return;
		}

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		// The rendering is chosen by the service element's tag name only; tag names are compared
		// case-sensitively.
		if ("FIN".equals(this.serviceElement.getTagName())) {

			renderServiceInfoFIN(target);

		} else if ("DNF_O_FT".equals(this.serviceElement.getTagName())) {

			// SendMsg is checked first, so an element holding both SendMsg and
			// MsgReceived/Notification is rendered as SendMsg.
			Element elem = DomHelper.getDescendant(this.serviceElement,
					new String[] { "SendMsg" });
			if (elem != null) {
				renderServiceInfoMSIF_SendMsg(target, elem);
			} else {

				elem = DomHelper.getDescendant(this.serviceElement,
						new String[] { "MsgReceived", "Notification" });
				if (elem != null) {
					renderServiceInfoMSIF_MsgReceived(target, elem);
				} else {
					// surface situation for debugging:
					String errmsg = renderBundle
							.getString("ServiceInfo.UnknownMSIF");
					// The unknown-structure message goes into the output as well as the CONFIG
					// log, so the section is never silently empty.
					target.write(errmsg, 0);
					if (LOGGER.isLoggable(Level.CONFIG)) {
						LOGGER.logp(Level.CONFIG, CLS, MTH, errmsg);
					}
				}
			}

		} else { // other services that we don't certainly know well

			// surface situation for debugging:
			String errmsg = renderBundle.getString("ServiceInfo.UnknownService_1");
			// The bundle pattern receives the tag name as its only format argument; any other
			// format specifiers in the translation would make String.format fail.
			errmsg = String.format(errmsg, this.serviceElement.getTagName());
			target.write(errmsg, 0);
			if (LOGGER.isLoggable(Level.CONFIG)) {
				LOGGER.logp(Level.CONFIG, CLS, MTH, errmsg);
			}
		}
	}

	/**
	 * Render service info from a FIN service element. <br>
	 * Utilizes the labels from the resource bunlde:
	 * <ul>
	 * <li><code>ServiceName.<i>SERVICE</i></code></li>
	 * <li><code>ServiceInfoLabel.MessageDigest</code></li>
	 * <li><code>ServiceInfoLabel.FinCopyDigest1 / 2</code></li>
	 * <li><code>ServiceInfoLabel.MergedAck</code></li>
	 * </ul>
	 * 
	 * @param target
	 *            TextTarget
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderServiceInfoFIN(TextTarget target)
			throws LocException, IOException {
		ServiceName service = ServiceName.FIN;
		// The presence of an FMT descendant is the only thing that switches the title from FIN to
		// FMT.
		if (DomHelper.getDescendant(this.serviceElement, new String[] { "FMT" }) != null) {
			service = ServiceName.FMT;
		}

		String title = renderBundle.getString(service.prop);
		target.write(title, 0);

		// The puts below fix the output order: MessageDigest, FinCopyDigest1, FinCopyDigest2,
		// MergedAck. Absent elements are left out.
		Map<String, String> data = new LinkedHashMap<>();

		String label = null;
		String value = null;
		Element elem;

		elem = DomHelper.getDescendant(this.serviceElement,
				new String[] { "AuthenticationInformation", "MessageDigest" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.MessageDigest.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(this.serviceElement,
				new String[] { "AuthenticationInformation", "FINCopyDigest1" });
		if (elem != null) {
			label = renderBundle
					.getString(ServiceInfoLabel.FinCopyDigest1.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(this.serviceElement,
				new String[] { "AuthenticationInformation", "FINCopyDigest2" });
		if (elem != null) {
			label = renderBundle
					.getString(ServiceInfoLabel.FinCopyDigest2.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		// MergedAck
		elem = DomHelper.getDescendant(this.serviceElement,
				new String[] { "MergedAcknowledgment" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.MergedAck.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		// The same colon position as the about sections keeps service data aligned with them.
		int colonpos = 14;
		renderCustomData(target, data, colonpos, null);
	}

	/**
	 * Render service info from a MSIF service element with an outgoing
	 * message. <br>
	 * Utilizes the labels from the resource bunlde:
	 * <ul>
	 * <li><code>ServiceName.SendMsg</code></li>
	 * <li><code>ServiceInfoLabel.TransferOptionSet</code></li>
	 * <li><code>ServiceInfoLabel.Service</code></li>
	 * <li><code>ServiceInfoLabel.RequestType</code></li>
	 * <li><code>ServiceInfoLabel.MessageRef</code></li>
	 * <li><code>ServiceInfoLabel.DuplicateRef / Info</code></li>
	 * <li><code>ServiceInfoLabel.Reason</code></li>
	 * </ul>
	 * 
	 * @param target
	 *            TextTarget
	 * @param sndmsg
	 *            the SendMsg element
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderServiceInfoMSIF_SendMsg(TextTarget target, Element sndmsg)
			throws LocException, IOException {

		String title = renderBundle.getString(ServiceName.SendMsg.prop);
		target.write(title, 0);

		Map<String, String> data = new LinkedHashMap<>();

		String label = null;
		String value = null;
		Element elem;

		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "TransferOptionSet" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.TransferOptionSet.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "TransferOptions",
				"Service" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.Service.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "TransferOptions",
				"RequestType" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.RequestType.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "AppHdr", "MsgRef" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.MessageRef.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "AppHdr", "Dup", "Ref" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.DuplicateRef.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(sndmsg, new String[] { "Request", "AppHdr", "Dup", "Info" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.DuplicateInfo.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}


		// The key-value block is written before the reason list, so reasons always come last. The
		// shared colonpos aligns the Reason label with the labels above.
		int colonpos = 14;
		renderCustomData(target, data, colonpos, null);

		
		// render reason list
		// Response / Completion / ReasonList [/ Reason / Code, Value, Explanation...]
		
		elem = DomHelper.getDescendant(sndmsg, new String[] { "Response", "Completion", "ReasonList" });
		// Here the reason list is searched under Response/Completion of the SendMsg element. For
		// received messages it sits directly under Completion.
		if (elem != null) {
			
			renderReasonList(target, elem, colonpos);
		}
	}

	/**
	 * Render service info from a MSIF service element with a received
	 * message notification. <br>
	 * Utilizes the labels from the resource bunlde:
	 * <ul>
	 * <li><code>ServiceName.MsgReceived</code></li>
	 * <li><code>ServiceInfoLabel.Service</code></li>
	 * <li><code>ServiceInfoLabel.RequestType</code></li>
	 * <li><code>ServiceInfoLabel.MessageRef</code></li>
	 * <li><code>ServiceInfoLabel.DuplicateRef / Info</code></li>
	 * <li><code>ServiceInfoLabel.Reason</code></li>
	 * </ul>
	 * 
	 * @param target
	 *            TextTarget
	 * @param notif
	 *            the notification element
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderServiceInfoMSIF_MsgReceived(TextTarget target, Element notif)
			throws LocException, IOException {

		String title = renderBundle.getString(ServiceName.MsgReceived.prop);
		target.write(title, 0);

		Map<String, String> data = new LinkedHashMap<>();

		String label = null;
		String value = null;
		Element elem;

		elem = DomHelper.getDescendant(notif, new String[] { "ReceiveDetails", "Service" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.Service.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(notif, new String[] { "ReceiveDetails", "RequestType" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.RequestType.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		elem = DomHelper.getDescendant(notif, new String[] { "ReceiveDetails", "AppHdr", "MsgRef" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.MessageRef.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(notif, new String[] { "ReceiveDetails", "AppHdr", "Dup", "Ref" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.DuplicateRef.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(notif, new String[] { "ReceiveDetails", "AppHdr", "Dup", "Info" });
		if (elem != null) {
			label = renderBundle.getString(ServiceInfoLabel.DuplicateInfo.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		int colonpos = 14;
		renderCustomData(target, data, colonpos, null);
		
		// render reason list
		// Completion / ReasonList [/ Reason / Code, Value, Explanation...]
		
		elem = DomHelper.getDescendant(notif, new String[] { "Completion", "ReasonList" });
		if (elem != null) {
			
			renderReasonList(target, elem, colonpos);
		}

	}

	/**
	 * Render a MSIF reason list.
	 * 
	 * @param target
	 *            TextTarget
	 * @param reasonlist
	 *            the root doc element of the reason list
	 * @param colonpos
	 *            int
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderReasonList(TextTarget target, Element reasonlist, int colonpos)
			throws LocException, IOException {

		if (reasonlist == null) {
			return;
		}
		
		// label with colon behind
		StringBuilder line = newLineBuffer();
		// The label and padding are built once; each reason line below starts from this same
		// prefix, so every reason repeats the label.
		line.append(renderBundle.getString(ServiceInfoLabel.Reason.prop));
		while (line.length() < colonpos) {
			line.append(' ');
		}
		line.append(": ");
		// include the prefix (label and separator)
		int prefixlen = line.length();
		// Only direct Reason children are rendered, in document order. An empty list writes
		// nothing.
		for (Element reason : DomHelper.getChildren(reasonlist, "Reason")) {
			
			// Cutting to prefixlen removes the previous reason's text but keeps the label and ":
			// ". The code column is padded to at least 9 characters and never truncated: "X1"
			// becomes "X1" plus 7 blanks, then a blank, the value, a blank and the explanation.
			line.setLength(prefixlen);
			
			// Code, Value, Explanation
			String code = DomHelper.getTextChildren(DomHelper.getChildByName(reason, "Code"));
			String value = DomHelper.getTextChildren(DomHelper.getChildByName(reason, "Value"));
			String expl = DomHelper.getTextChildren(DomHelper.getChildByName(reason, "Explanation"));
			
			// ReasonCode as first column in fixed 9 char length, then space and value then space explanation
			line.append(String.format("%-9s", code)).append(' ').append(value).append(' ');
			line.append(expl);
			
			target.write(line.toString(), prefixlen);
		}
	}

	// ///////////////////////////////////

	/**
	 * Supported enumeration of well-known labels from the history section. <br>
	 * With strict definition of a non-empty common prefix for the labels
	 * defined to speed-up finding translated labels by appending prefix + enum
	 * name.
	 */
	public enum HistoryLabel {

		/**
		 * Entry timestamp. e.g. for <code>/HistoryEntry/TimeStamp</code> <br>
		 * Label "<code>HistoryLabel.Timestamp</code>".
		 */
		Timestamp,

		/**
		 * Entry system service. e.g. for
		 * <code>/HistoryEntry/Service</code> <br>
		 * Label "<code>HistoryLabel.Service</code>".
		 */
		Service,

		/**
		 * Entry service function. e.g. for <code>/HistoryEntry/Function</code>
		 * <br>
		 * Label "<code>HistoryLabel.Function</code>".
		 */
		Function,

		/**
		 * Entry service function result. e.g. for
		 * <code>/HistoryEntry/FunctionResult</code> <br>
		 * Label "<code>HistoryLabel.Result</code>".
		 */
		Result,

		/**
		 * Entry service function user. e.g. for <code>/HistoryEntry/UserId</code>
		 * <br>
		 * Label "<code>HistoryLabel.User</code>".
		 */
		User,

		/**
		 * Entry service function user action. e.g. for
		 * <code>/HistoryEntry/UserAction</code> <br>
		 * Label "<code>HistoryLabel.UserAction</code>".
		 */
		UserAction,

		/**
		 * Entry service queue. e.g. for
		 * <code>/HistoryEntry/QueueName</code> <br>
		 * Label "<code>HistoryLabel.Queue</code>".
		 */
		Queue,

		/**
		 * Entry selected destination. e.g. for
		 * <code>/HistoryEntry/Destination</code> <br>
		 * Label "<code>HistoryLabel.Destination</code>".
		 */
		Destination;

		/**
		 * Full property name as enum name prefixed with the class name.
		 */
		public final String prop;

		/**
		 * Basic constructor fills property name.
		 */
		private HistoryLabel() {
			// Built the same way, e.g. "HistoryLabel.Timestamp".
			this.prop = HistoryLabel.class.getSimpleName()
					+ "." + name();
		}
	}

	/**
	 * Render the history section. By default each history entry is rendered as
	 * a set of attribute-style labels with values. <br>
	 * Used well-known elements (if found):
	 * <ul>
	 * <li>TimeStamp (with a better formatted render)</li>
	 * <li>Service</li>
	 * <li>Function (with CopyIndicator)</li>
	 * <li>FunctionResult</li>
	 * <li>UserId</li>
	 * <li>UserAction</li>
	 * <li>QueueName (with QueueType)</li>
	 * <li>Destination</li>
	 * </ul>
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws IOException
	 * @throws LocException
	 */
	protected void renderHistory(TextTarget target,
			OutputSection section) throws LocException, IOException {

		String MTH = "renderHistory";

		// skip trivial cases
		if (this.historyElement == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH, "no history, skipping "
						+ section);
			}
			return;
		}

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		// render each history entry separately
		StringBuilder line = newLineBuffer();
		// Each HistoryEntry child is rendered in document order. A Top separator always closes the
		// section afterwards, even when there were no entries.
		for (Element he : DomHelper.getChildren(this.historyElement,
				"HistoryEntry")) {
			// A Sub separator goes before an entry only when the target reports no current
			// separator. The Sub written after the section title is therefore not doubled before
			// the first entry.
			if (target.getSeparator() == null) {
				target.write(TextTarget.Separator.Sub);
			}
			renderHistoryEntry(target, he, line);
		}

		// close the history with a top level separator
		target.write(TextTarget.Separator.Top);
	}

	
	/**
	 * Render a single history entry. Renders the timestamp and the other
	 * well-known elements of the entry as labeled values.
	 * 
	 * @param target
	 *            TextTarget
	 * @param histent
	 *            Element
	 * @param line
	 *            StringBuilder, not used by this default implementation.
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderHistoryEntry(TextTarget target, Element histent,
			StringBuilder line) throws LocException, IOException {

		// A null entry is ignored. The line parameter is not used here; each entry gets its own
		// buffer through renderCustomData.
		if (histent == null) {
			return;
		}

		// Insertion order here is output order. If two bundle entries translate to the same label
		// text, the later put replaces the earlier value.
		Map<String, String> data = new LinkedHashMap<>();

		String label = null;
		String value = null;
		Element elem;

		elem = DomHelper.getDescendant(histent, new String[] { "TimeStamp" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Timestamp.prop);
			// The 'T' replacement and the cut at the last '.' turn "...T12:30:45.123Z" into "...
			// 12:30:45". The cut also drops any zone suffix behind the fraction. A value without a
			// '.' (or with one only at position 0) keeps its suffix, such as a trailing 'Z'.
			value = DomHelper.getTextChildren(elem);
			// remove units after seconds
			// yyyy-MM-ddTHH:mm:ss.SSSZ --> yyyy-MM-dd HH:mm:ss
			value = value.replace('T', ' ');
			// remove last '.' and following seconds fractional info
			int dotpos = value.lastIndexOf('.');
			if (dotpos > 0) {
				// no ending 'Z' 
				value = value.substring(0, dotpos);
			}
			data.put(label, value);
		}

		elem = DomHelper.getDescendant(histent, new String[] { "Service" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Service.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(histent, new String[] { "Function" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Function.prop);
			value = DomHelper.getTextChildren(elem);
			// append copy indicator if there is any
			Element cielem = DomHelper.getDescendant(histent, new String[] { "CopyIndicator" });
			// CopyIndicator is looked up from the history entry, not from Function. It appears
			// only when Function exists, giving "F - [C]".
			if (cielem != null) {
				String ci = DomHelper.getTextChildren(cielem);
				value = value + " - [" + ci + "]";
			}
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(histent, new String[] { "FunctionResult" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Result.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(histent, new String[] { "UserId" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.User.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(histent, new String[] { "UserAction" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.UserAction.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		elem = DomHelper.getDescendant(histent, new String[] { "QueueName" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Queue.prop);
			value = DomHelper.getTextChildren(elem);
			// append queue type if there is any
			Element qtelem = DomHelper.getDescendant(histent, new String[] { "QueueType" });
			// QueueType follows the same rule as CopyIndicator: it is only shown when QueueName
			// exists.
			if (qtelem != null) {
				String qt = DomHelper.getTextChildren(qtelem);
				value = value + " - [" + qt + "]";
			}
			data.put(label, value);
		}
		elem = DomHelper.getDescendant(histent, new String[] { "Destination" });
		if (elem != null) {
			label = renderBundle.getString(HistoryLabel.Destination.prop);
			value = DomHelper.getTextChildren(elem);
			data.put(label, value);
		}

		// With colonpos 14 all history values start at position 16, as in the about sections.
		int colonpos = 14;
		renderCustomData(target, data, colonpos, null);
	}

	// ///////////////////////////////////

	protected void renderSplitter(TextTarget target, OutputSection section)
			throws LocException, IOException {

		// section intro and title (if applicable)
		renderSectionIntro(target, section);
	}

	// ///////////////////////////////////

	/**
	 * Render section with a two-column matrix of {@link AboutKey} labels and
	 * values. Content is formatted as follows:
	 * 
	 * <pre>
	 *    <i>LabelCol1</i>: <i>DataCol1</i>   <i>LabelCol2</i>: <i>DataCol2</i>
	 *    <i>LabelCol1</i>: <i>DataCol1</i>   <i>LabelCol2</i>: <i>DataCol2</i>
	 * </pre>
	 * 
	 * The first line holds message type and queue, the second line timestamp
	 * and user action.
	 * 
	 * @param target
	 *            TextTarget
	 * @param section
	 *            OutputSection
	 * @throws LocException
	 *             if thrown by a LocFormatter during rendering
	 * @throws IOException
	 */
	protected void renderFixedHeader1(TextTarget target, OutputSection section)
			throws LocException, IOException {

		// section intro and title (if applicable)
		renderSectionIntro(target, section);

		// Be 100% sure that the data exists.
		EnumMap<AboutKey, String> abdat = this.aboutData;
		// Without about data an empty map is used, so all four labels still print with blank
		// values.
		if (abdat == null) {
			abdat = new EnumMap<>(AboutKey.class);
		}

		// MsgType, Queue, TimestampUTC, UserAction

		String lmt = renderBundle.getString("FixedHeader1."
				+ AboutKey.MessageType.name());
		String lq = renderBundle.getString("FixedHeader1."
				+ AboutKey.Queue.name());
		String lts = renderBundle.getString("FixedHeader1."
				+ AboutKey.TimestampUTC.name());
		String lua = renderBundle.getString("FixedHeader1."
				+ AboutKey.UserAction.name());

		// columns and positions. Take the max labelsize of each column
		int colonpos1 = Math.max(lmt.length(), lts.length());

		// 2nd column starts at a fixed position
		int nextcol = 43;
		// The first-column colon sits at the longer of the two first-column labels, so both colons
		// align. The second column starts at position 43 and its colon at 43 plus the longer
		// second-column label. For example, labels of 4 and 4 characters put the first colon at 4
		// with values from 6; labels of 5 and 6 put the second colon at 49 with values from 51.
		int colonpos2 = nextcol + Math.max(lq.length(), lua.length());

		StringBuilder line = newLineBuffer();

		// line #1

		line.append(lmt);

		// fillup to colonpos1
		while (line.length() < colonpos1) {
			// Labels come from "FixedHeader1.<AboutKey name>" entries, which must exist in the
			// bundle.
			line.append(' ');
		}
		line.append(": ");

		String value;
		value = abdat.get(AboutKey.MessageType);
		if (value != null) {
			line.append(value);
		}

		// fillup to col 2 lead label
		while (line.length() < nextcol) {
			// The padding only reaches position 43 when the first column is shorter. Longer
			// first-column text is followed directly by the second label.
			line.append(' ');
		}

		line.append(lq);
		// fillup to colonpos2
		while (line.length() < colonpos2) {
			line.append(' ');
		}
		line.append(": ");

		value = abdat.get(AboutKey.Queue);
		if (value != null) {
			line.append(value);
		}
		target.write(line.toString(), 0);

		// line #2, same
		line.setLength(0);
		line.append(lts);
		// fillup to colonpos1
		while (line.length() < colonpos1) {
			line.append(' ');
		}
		line.append(": ");

		value = abdat.get(AboutKey.TimestampUTC);
		if (value != null) {
			line.append(value);
		}

		// fillup to col 2 lead label
		while (line.length() < nextcol) {
			line.append(' ');
		}

		line.append(lua);
		// fillup to colonpos2
		while (line.length() < colonpos2) {
			line.append(' ');
		}
		line.append(": ");

		value = abdat.get(AboutKey.UserAction);
		if (value != null) {
			line.append(value);
		}
		target.write(line.toString(), 0);
	}

}
