package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDirection;

import java.io.Serializable;
import java.util.Date;

/** Serializable state of a message editor in the web application
*/
public class UMState implements Serializable
{
	/**
	 * ANYTHING and CONTENTS are the two edit modes; the mode is fixed once the state is built.
	 */
	public static enum UMMode { ANYTHING, CONTENTS };
	/**
	 * Never null: both constructors reject a null mode.
	 */
	private final UMMode edit_mode;
	/**
	 * Null when the one-argument constructor was used, since there is no setter.
	 */
	private MessageDefSetID msg_def_set;
	private MessageDirection msg_dir;
	/**
	 * The caller's Date object is stored as given, so changing it later also changes this state.
	 */
	private Date msg_date;
	private String example_date;
	private String msg_type;
	private String local_address;
	private String msg_content;
	/**
	 * False until set.
	 */
	private boolean parsing_state;
	
	/** constructor
	*/
	public UMState(final UMMode em)
	{
	super();
	// Fails before any field is assigned, so no state without a mode can exist.
	if (em == null) throw new NullPointerException("UMstate.UMMode");  // NO I18N
	edit_mode = em;
	}

	/** constructor
	*/
	public UMState(final UMMode em, final MessageDefSetID msg_def_sets)
	{
	super();
	if (em == null) throw new NullPointerException("UMstate.UMMode");  // NO I18N
	edit_mode = em;
	msg_def_set = msg_def_sets;
	}
	
	/** returns the edit mode of this state
	 */
	public final UMMode getMode()
	{
		return edit_mode;
	}
	
	/** returns the message defset of this state
	 */
	public final MessageDefSetID getMsgDefSetID()
	{
		return msg_def_set;
	}
	
	/** returns the direction of this state
	 */
	public final MessageDirection getDirection()
	{
		return msg_dir;
	}

	/** sets the direction of this state intro the object
	 */
	public final void setDirection(MessageDirection d)
	{
		msg_dir = d;
	}
	
	
	/** returns the message date of this state
	 */
	public final Date getMessageDate()
	{
		return msg_date;
	}

	/** sets the message date of this state intro the object
	 */
	public final void setMessageDate(final Date d)
	{
		msg_date = d;
	}
	
	/** returns the example date of this state
	 */
	public final String getExampleDate()
	{
		return example_date;
	}

	/** sets the example date of this state intro the object
	 */
	public final void setExampleDate(final String s)
	{
		example_date = s;
	}

	

	/** returns the message type of this state
	 */
	public final String getMessageType()
	{
		return msg_type;
	}

	/** sets the message type of this state intro the object
	 */
	public final void setMessageType(final String mt)
	{
		msg_type = mt;
	}

	/** returns the local address of this state
	 */
	public final String getLocalAddress()
	{
		return local_address;
	}

	/** sets the local address of this state intro the object
	 */
	public final void setLocalAddress(final String laddr)
	{
		local_address = laddr;
	}

	/** returns the message content of this state
	 */
	public final String getMessageContent()
	{
		return msg_content;
	}

	/** sets the message content of this state intro the object
	 */
	public final void setMessageContent(final String ctnt)
	{
		msg_content = ctnt;
	}


	/** returns the parsing state of this state
	 */
	public final boolean getParsingState()
	{
		return parsing_state;
	}

	/** sets the parsing state into the object
	 */
	public final void setParsingState(final boolean state)
	{
		parsing_state = state;
	}

}
