package com.ibm.dnq.print;

/**
 * Holds the properties of a print queue message.
 */
class DnqpMessage
{
    /**
     * State of the message: pending, not yet printed
     */
    public static final int STATE_PENDING      = 0;

    /**
     * State of the message: marked for printing
     */
    public static final int STATE_PRINT        = 1;

    /**
     * Message has been printed, not yet confirmed
     */
    public static final int STATE_PRINTED      = 2;

    /**
     * Waiting for confirmation
     */
    public static final int STATE_WAIT_CONF    = 3;

    /**
     * Message printing has been confirmed
     */
    public static final int STATE_PRINTED_CONF = 4;

    /**
     * Message has been deleted
     */
    public static final int STATE_DELETED      = 5;

    /**
     * Message is to be reprinted
     */
    public static final int STATE_REPRINT      = 6;

    /**
     * Message has printing errors
     */
    public static final int STATE_ERROR        = 7;

    /**
     * Sequence number of the message
     */
    private int    sequenceNumber;

    /**
     * Message id
     */
    private String id;

    /**
     * Type of the message
     */
    private String type;

    /**
     * Raw header data of the message
     */
    private String header;

    /**
     * Raw payload data of the message
     */
    private String payload;

    /**
     * Application reference of the message
     */
    private String applRef;

    /**
     * State of the message
     */
    private int    state;

    /**
     * Number of already printed copies of the message
     */
    private int    printed;

  /**
	 * Constructor
	 */
	protected DnqpMessage()
	{
        // default constructor
	}

  /**
     * Get the sequence number of the message.
     *
     * @return sequence number
     */
    protected int getSequenceNumber()
    {
        return sequenceNumber;
    }

    /**
     * Set the sequence number for this message.
     *
     * @param msgSN
     *          sequence number
     */
    protected void setSequenceNumber(int msgSN)
    {
        sequenceNumber = msgSN;
    }

    /**
     * Get the message ID.
     *
     * @return message ID
     */
   protected String getId()
    {
        return id;
    }

    /**
     * Set the message ID.
     *
     * @param id
     *          message ID
     */
    protected void setId(String id)
    {
        this.id = id;
    }

    /**
     * Get the type of the message.
     *
     * @return type of the message
     */
    protected String getType()
    {
        return type;
    }

    /**
     * Set the type of the message.
     *
     * @param type
     *          type of the message
     */
    protected void setType(String type)
    {
        this.type = type;
    }

    /**
     * Get the appl reference of the message.
     *
     * @return appl reference
     */
    protected String getApplRef()
    {
        return applRef;
    }

    /**
     * Set the appl reference of the message.
     *
     * @param applRef
     *          appl ref
     */
    protected void setApplRef(String applRef)
    {
        this.applRef = applRef;
    }

    /**
     * Get the state of the message.
     *
     * @return state of message
     */
    protected int getState()
    {
        return state;
    }

    /**
     * Set the state of the message.
     *
     * @param state
     *          state of message
     */
    protected void setState(int state)
    {
        this.state = state;
    }

    /**
     * Get number of already printed copies of the message.
     *
     * @return number of already printed copies of the message
     */
   protected int getPrinted()
    {
        return printed;
    }

    /**
     * Set number of already printed copies of the message.
     *
     * @param printed
     *          number of already printed copies of the message
     */
    protected void setPrinted(int printed)
    {
        this.printed = printed;
    }

    /**
     * Get the header of the message.
     *
     * @return header of the message
     */
    protected String getHeader()
    {
        return header;
    }

    /**
     * Set the header of the message.
     *
     * @param header
     *          header of the message
     */
    protected void setHeader(String header)
    {
        this.header = header;
    }

    /**
     * Get the payload of the message.
     *
     * @return payload of the message
     */
    protected String getPayload()
    {
        return payload;
    }

    /**
     * Set the payload of the message.
     *
     * @param payload
     *          payload of the message
     */
    protected void setPayload(String payload)
    {
        this.payload = payload;
    }


		/**
	     * Set the property with given property name to given value.
	     *
	     * @param name
	     *           property name
	     * @param value
	     *           property value
	     */
	 public void setProperty(String name, Object value)
	 {
	    // Names are matched exactly, including case. An unknown name is ignored and leaves the
	    // message unchanged.
	    if ("SequenceNumber".equals(name))
	    {
				// Numeric properties map null to 0 and parse the text of any other value. A
				// non-numeric value, or one with surrounding blanks such as " 5", throws
				// NumberFormatException.
				setSequenceNumber(value == null ? 0 : Integer.parseInt(value.toString()));
	    }

	    else if ("Id".equals(name))
	    {
				// Text properties keep null as null and store toString() of anything else.
				setId(value == null ? null : value.toString());
	    }

	    else if ("Type".equals(name))
	    {
				setType(value == null ? null : value.toString());
	    }

	    else if ("ApplRef".equals(name))
	    {
				setApplRef(value == null ? null : value.toString());
	    }

	    else if ("State".equals(name))
	    {
				// The value is not checked against the STATE_ constants, so any integer is stored.
				// A message that never receives a State property keeps 0, which is STATE_PENDING.
				setState(value == null ? 0 : Integer.parseInt(value.toString()));
	    }

	    else if ("Printed".equals(name))
	    {
				// The count is stored as given, with no lower bound, so a negative value is kept.
				setPrinted(value == null ? 0 : Integer.parseInt(value.toString()));
	    }

	    else if ("Header".equals(name))
	    {
				setHeader(value == null ? null : value.toString());
	    }

	    else if ("Payload".equals(name))
	    {
				setPayload(value == null ? null : value.toString());
	    }
	 } /* end public void setProperty(String,Object) */
} /* end class DnqpMessage */
