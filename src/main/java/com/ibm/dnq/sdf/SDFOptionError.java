package com.ibm.dnq.sdf;

/**
 * <p>This class is used to record information and retrieve it at the end of 
 *  processing to show errors that will\have occured.
 *  
 *  It is recommaned that no parsing should occur in this class, however as
 *  SDF Environment has issues with MQMD structure with large integer values,
 *  the only use case is to act as temporary storage </p>
 *  
 *  <p>Error messages from DnqcbSdfRes will be used. the strings have their appropriate
 *  values when retrieved from the getErrorNo, so the code using this class, does not 
 *  have to deal with symbolic names.</p>
 *
 */
public class SDFOptionError
{
	/**
	 * use the symbolic error number from DnqcbSdfRes
	 */
	private DnqcbSdfRes.msg msgErrorNo;

	/**
	 * use for additional information.
	 */
	private Object msgargs[] = new Object[3];
	
	/**
	 * Constructor.
	 * @param curMsg the enumeration object for the message
	 * @param msgArgs1 additional Message Segments for use in message
	 * @param msgArgs2 additional Message Segments for use in message
	 * @param msgArgs3 additional Message Segments for use in message
	 */
	public SDFOptionError ( DnqcbSdfRes.msg curMsg,String msgArgs1,String msgArgs2,String msgArgs3)
	{
		// The argument array is returned as is by getMsgArgs, so a caller that changes it changes
		// this error.
		msgErrorNo = curMsg;
		msgargs[0] = msgArgs1;
		msgargs[1] = msgArgs2;
		msgargs[2] = msgArgs3;
	}

	/**
	 * This method will get the name of the the symbolic variable name.
	 * This value will be used to point to an external textual value.
	 * @return String
	 */
	public String getErrorNo()
	{
		// The enum constant name, such as "DNQB0104I", is used as the resource key.
		return msgErrorNo.name();
	}
	
	/**
	 * Get the constructed argument list.
	 * @return Object[]
	 */
	public Object[] getMsgArgs()
	{
		return msgargs;
	}
	
}
