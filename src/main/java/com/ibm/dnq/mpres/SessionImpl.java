package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.util.Parameters;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Default implemention of session. Maintains message content, notices to be attached to that content, cursor position
 * and retry count. Session takes on self-contained operations that have to do with message content. For example,
 * session takes care of evaluating the validity of parameter data arriving from a form.
 * 
 */
public class SessionImpl implements MPSession {

	///////////////////////////// Logging ////////////////////////////////////////
	private static final String CLS = SessionImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// ///////////////////////////////////////////////////////////////////////////////
	// Attributes ...
	// //////////////////////////////////////////////////////////////////////////////
	/**
	 * Session identification that is unique to the user's work session.
	 * 
	 */
	private final String session_id;

	/**
	 * Operation mode to be applied for rendering a message. This specifies the context and purpose of rendering in
	 * relationship to the contained message content.
	 * 
	 */
	private final OperationMode op_mode;

	/**
	 * Top instance of message content attached to the session.
	 * 
	 */
	private MPMessageContent message_content;

	/**
	 * List of notices attached to the message content.
	 * 
	 */
	private List<ProblemNotice> problem_notices;

	/**
	 * Position of the cursor. This only applies in the case of interactivity - either with an end user or with
	 * scripting.
	 * 
	 */
	private String cursor_position;

	/**
	 * Number of retries for the session. The setting applies in relationship to the message content behind a session.
	 * 
	 */
	private int retry_count;

	/** Upper-case mode handed to the formed content. */
	private boolean uppercase_mode;

	/**
	 * MDC of the form most recently registered through {@link #registerForm(PresentationMDC)}. Used to look up the
	 * metadata when form data comes back for interpretation or retype checking.
	 * 
	 */
	private transient PresentationMDC current_metadata;

	// ///////////////////////////////////////////////////////////////////////////////
	// Methods ...
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates new instance for supplied identification and based on supplied operation mode.
	 * 
	 * @param sessid
	 *            Identification representing the "session" scope.
	 * @param op
	 *            Operation mode that is implicitly bound to the generated content. Must not be <b>null</b>.
	 * @param content
	 *            An {@link MPMessageContent} that is to be attached to the session. This may as well be attached later
	 *            using {@link #setMessageContent(MPMessageContent)}.
	 * 
	 */
	public SessionImpl(String sessid, OperationMode op, MPMessageContent content) {
		// The operation mode is null-checked there; the content may be null, which leaves
		// hasNoPayload true.
		this(sessid, op);
		setMessageContent(content);
	}

	/** Same as {@link #SessionImpl(String, OperationMode)}; callers hand the mode in as its OperationFlags view. */
	public SessionImpl(String sessid, OperationFlags op) {
		this(sessid, (OperationMode) op);
	}

	/**
	 * Creates new instance for supplied identification and based on supplied operation mode.
	 * 
	 * @param sessid
	 *            Identification representing the "session" scope.
	 * @param op
	 *            Operation mode that is implicitly bound to the generated content. Must not be <b>null</b>.
	 * 
	 */
	public SessionImpl(String sessid, OperationMode op) {
		// op_mode is final and is used in registerForm and passed into parameter interpretation
		// and retype checking, so it must be non-null.
		if (op == null) {
			throw new NullPointerException("OperationMode");
		}
		session_id = sessid;
		op_mode = op;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Overrides of base class ...
	// ////////////////////////////////////////////////////////////////////////////
	@Override
	public final String getSessionID() {
		return session_id;
	}

	@Override
	public final OperationMode getOpMode() {
		return op_mode;
	}

	/**
	 * Get flag for absence of payload from message content in execution. Here we observe whether the
	 * {@link #message_content} is set or not.
	 * 
	 * @return Returns <b>true</b> if no actual payload is there. Result is <b>false</b> otherwise.
	 * 
	 */
	public final boolean hasNoPayload() {
		// A session built without content, or with null set later, reports no payload.
		return message_content == null;
	}

	public final MPMessageContent getMessageContent() {
		return message_content;
	}

	/**
	 * Implementation of base class protocol. This allows attaching a message content structure to the session. This
	 * would typically be performed only once, although nothing specifically prevents repeated passes from taking place.
	 * 
	 */
	public final void setMessageContent(MPMessageContent mpctnt) {
		message_content = mpctnt;
		setUppercaseMode(uppercase_mode);
	}

	/**
	 * Passes the upper-case mode on to the formed content (for presentation and input alike); it is
	 * kept for content attached later.
	 */
	public final void setUppercaseMode(boolean upper) {
		uppercase_mode = upper;
		if (message_content != null && message_content.getContentFormed() instanceof FormedCtntImpl) {
			((FormedCtntImpl) message_content.getContentFormed()).setUppercaseModes(upper, upper);
		}
	}

	/**
	 * A base implementation for getting notices. This implementation returns the notice list as is, or an empty list
	 * if none has been set.
	 * 
	 * @return Returns list of notices added.
	 * 
	 */
	public final List<ProblemNotice> getNotices() {
		List<ProblemNotice> result = problem_notices;
		if (result == null) {
			// Callers get an empty immutable list rather than null; adding to it fails, so to
			// attach notices they call setNotices.
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * A base implementation for setting notices. This implementation stores the notice list as is.
	 * 
	 */
	public final void setNotices(List<ProblemNotice> pnl) {
		// Null is allowed here; getNotices turns it into an empty list.
		problem_notices = pnl;
	}

	/**
	 * Implements base method. Sets cursor reference.
	 * 
	 * @param ref
	 *            Reference to be stored with the session. This is released when referenced with
	 *            {@link #getCursor(boolean)}.
	 * 
	 */
	public final void setCursor(String ref) {
		cursor_position = ref;
	}

	/**
	 * Implements base method. Gets cursor reference. The reference is cleared if requested in a single go.
	 * 
	 * @param clear
	 *            If true, the reference stored here is pulled together with reset. For symmetry with
	 *            {@link #setCursor(String)}, "reset" actually means "set null".
	 * 
	 */
	public final String getCursor(boolean clear) {
		// The value is read before it is cleared, so the caller still gets it even when clearing.
		// A second call with true returns null.
		final String cp = cursor_position;
		if (clear) {
			cursor_position = null;
		}
		return cp;
	}

	/**
	 * Base implementation for accessing retry count held by session. This simply queries the internal value, starting
	 * from 0.
	 * 
	 */
	public int getRetryCount() {
		return retry_count;
	}

	/**
	 * Base implementation for setting retry count held by session. This simply sets the value.
	 * 
	 */
	public void setRetryCount(int count) {
		retry_count = count;
	}

	@Override
	public void registerForm(PresentationMDC mdc) {
		// In RETYPE mode a null MDC is ignored, so the form registered earlier stays available for
		// checkRetypedData. In any other mode, null clears the registration.
		if (mdc != null || op_mode != OperationMode.RETYPE) {
			current_metadata = mdc;
		}
	}

	@Override
	public PresentationMDC lookupForm(String formid) {
		if (formid == null) {
			return null;
		}
		// This token skips the id comparison and returns whatever form is registered, which may be
		// null.
		if (formid.equals("@NOSESSION@")) {
			return current_metadata;
		}
		// Only the most recently registered form can be found; an older form id yields null.
		if (current_metadata != null && current_metadata.getInstanceID().equals(formid)) {
			return current_metadata;
		}
		return null;
	}

	@Override
	public final String getLatestFormID() {
		// Null until a non-null MDC has been registered.
		return current_metadata == null ? null : current_metadata.getInstanceID();
	}

	/**
	 * Implementation of base protocol. Interprets string data that has been obtained from a form POST (from a browser,
	 * for example) and rebuilds the underlying data model.
	 * <p>
	 * Implementation detail is that this is supported by the actual {@link PresentationMDC} object that has been
	 * registered for the form before. If no such metadata is found, an exception is thrown.
	 * </p>
	 * 
	 */
	public final List<ProblemNotice> interpretForm(String formid, Parameters params) throws LocException {

		// //////////////////////////////////////////////////////////
		// Locate the MDC that fits for interpreting the formid.
		// We must always find it, unless processing is invalid.
		// //////////////////////////////////////////////////////////
		final PresentationMDC mdc = lookupForm(formid);
		// Reached for a null form id, an unknown form id, or when no form is registered.
		if (mdc == null) {
			final String MTH = "interpretForm";

			// The exception and the logged message use the same message key; the message is logged
			// before the throw.
			final LocException lx = new LocException(MsgPresMessages.METADATA_NOT_AVAILABLE_0);
			final LocMessage umsg = new LocMessageImpl(MsgPresMessages.METADATA_NOT_AVAILABLE_0, null);
			LogUtil.log(LOGGER, CLS, MTH, umsg);
			throw lx;
		}

		// ///////////////////////////////////////////////
		// Go process the parameters.
		// ///////////////////////////////////////////////
		final List<ProblemNotice> result = message_content.getContentFormed().interpretParameters(op_mode, mdc, params);
		return result;
	}

	/**
	 * Implements protocol. Gets notices for retyped data, checked against the MDC of the given form.
	 * 
	 */
	@Override
	public final List<ProblemNotice> checkRetypedData(String formid) throws LocException {

		// //////////////////////////////////////////////////
		// A missing MDC for the form prevents further
		// processing.
		// //////////////////////////////////////////////////
		final PresentationMDC mdc = lookupForm(formid);
		if (mdc == null) {
			final String MTH = "checkRetypedData";
			// Here we cannot go any further. No metadata available.

			final LocException lx = new LocException(MsgPresMessages.METADATA_NOT_AVAILABLE_0);
			// Same handling as in interpretForm: log the message, then throw.
			final LocMessage umsg = new LocMessageImpl(MsgPresMessages.METADATA_NOT_AVAILABLE_0, null);
			LogUtil.log(LOGGER, CLS, MTH, umsg);
			throw lx;
		}

		// ///////////////////////////////////////////////////////
		// Process the content, asking for the modified items.
		// ///////////////////////////////////////////////////////
		return message_content.getContentFormed().checkRetypedContent(op_mode, mdc);
	}
}
