package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.web.mer.MessageAction;

import java.util.List;

/**
 * This class is a base class for classes that assemble the data for the
 * creation of a {@link MsgPState} instance.
 */
public abstract class StateBuilder implements UserActionInfo
{
	/**
	 * All fields start null and are set only through the provide methods or subclasses. The
	 * getters may therefore return null until provision is complete.
	 */
	protected OperationMode op_mode;
	protected List<MessageAction> message_actions;
	protected List<MessageAction> browser_print_actions;
	protected MessageMO message_mo;
	protected MessageDefSetMO msgdefset_mo;
	protected MessageValidator message_validator;
	protected MPContext mp_context;
	protected MPSession mp_session;
	protected ComIbmDniHeader cid_header;
	protected String user_comment;


	/**
	 * @return The operation mode.
	 * May still be {@code null}.
	 */
	public final OperationMode getOpMode()
	{
		return this.op_mode;
	}

	/**
	 * @return The list of action data objects.
	 * May still be {@code null}.
	 */
	public final List<MessageAction> getMessageActions()
	{
		return this.message_actions;
	}

	public final List<MessageAction> getBrowserPrintActions()
	{
		return this.browser_print_actions;
	}

	/**
	 * @return The message MO.
	 * May still be {@code null}.
	 */
	public final MessageMO getMessageMO()
	{
		return this.message_mo;
	}

	/**
	 * @return The message definition set MO.
	 * May still be {@code null}.
	 */
	public final MessageDefSetMO getMessageDefSetMO()
	{
		return msgdefset_mo;
	}

	public final MessageValidator getMessageValidator()
	{
		return this.message_validator;
	}

	public final MPContext getMPContext()
	{
		return this.mp_context;
	}

	public final MPSession getMPSession()
	{
		return this.mp_session;
	}

	public final ComIbmDniHeader getComIbmDniHeader()
	{
		return this.cid_header;
	}


	/**
	 * Provide user action (part) data provider.
	 * <p>
	 * The given object is used to collect data from.
	 *
	 * @throws NullPointerException
	 *	Argument is {@code null}.
	 */
	public void provideUserActionInfo(UserActionInfo uai)
	{
		// Only the reference is checked. The op mode and action list it returns are taken as they
		// are, even if null.
		if (uai == null)
		{
			throw new NullPointerException("UserActionInfo");
		}
		// A subclass's provideMsgPState also sets op_mode, so whichever provider is called last
		// wins.
		op_mode = uai.getOpMode();
		message_actions = uai.getMessageActions();
		browser_print_actions = uai.getBrowserPrintActions();
	}

	/**
	 * Provide message data object.
	 *
	 * @throws NullPointerException
	 *	Argument is {@code null}.
	 */
	public void provideMessageMO(final MessageMO mmo)
	{
		// Because null is rejected, a non-null field means the object was provided. Calling again
		// replaces the earlier value.
		if (mmo == null)
		{
			throw new NullPointerException("MessageMO");
		}
		message_mo = mmo;
	}

	/**
	 * Provide message definition set MO.
	 *
	 * @throws NullPointerException
	 *	Argument is {@code null}.
	 */
	public void provideMessageDefSetMO(final MessageDefSetMO dsmo)
	{
		if (dsmo == null)
		{
			throw new NullPointerException("MessageDefSetMO");
		}
		msgdefset_mo = dsmo;
	}

	public void provideMessageValidator(final MessageValidator mv)
	{
		if (mv == null)
		{
			throw new NullPointerException("MessageValidator");
		}
		message_validator = mv;
	}

	public void provideMPContext(final MPContext ctxt)
	{
		if (ctxt == null)
		{
			throw new NullPointerException("MPContext");
		}
		mp_context = ctxt;
	}

	public void provideMPSession(final MPSession sess)
	{
		if (sess == null)
		{
			throw new NullPointerException("MPSession");
		}
		mp_session = sess;
	}

	public void provideComIbmDniHeader(final ComIbmDniHeader cidh)
	{
		if (cidh == null)
		{
			throw new NullPointerException("ComIbmDniHeader");
		}
		cid_header = cidh;
	}


	/**
	 * Ensure to be ready to construct the data object.
	 *
	 * @throws IllegalStateException
	 *	Provision of all data objects is not (yet) complete.
	 */
	public abstract void assertReady() throws IllegalStateException;

	/**
	 * Construct the message processing state.
	 *
	 * @throws IllegalStateException
	 *	Provision of all data objects is not (yet) complete.
	 */
	public abstract MsgPState buildState() throws IllegalStateException, LocException;
}
