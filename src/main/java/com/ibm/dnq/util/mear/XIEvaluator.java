package com.ibm.dnq.util.mear;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.Parameters;

import javax.servlet.ServletRequest;

/**
 * Evaluation of the extra info request parameters.
 */
public class XIEvaluator {
	
	/**
	 * Checks whether the parameters carry extra info.
	 * 
	 * @param params Request parameters, may be <code>null</code>.
	 * @return <code>true</code> if the MESSAGE_OP parameter is present.
	 */
	static public final boolean haveExtraInfo(final Parameters params) {
		// Null parameters count as carrying no extra info.
		if (params == null) {
			return false;
		}
		
		// Check op code for presence only - ximid is expected
		// to be provided as well, if needed.
		boolean result = params.containsName(XIConstants.MESSAGE_OP);
		
		return result;
	} // haveExtraInfo
	
	/**
	 * Checks whether the request carries extra info.
	 * 
	 * @param sreq Servlet request, may be <code>null</code>.
	 * @return <code>true</code> if the MESSAGE_OP parameter is present.
	 */
	static public final boolean haveExtraInfo(final ServletRequest sreq) {
		// Only presence matters. A parameter given with an empty value still counts, because
		// getParameterValues returns a non-null array for it.
		if (sreq == null) {
			return false;
		}
		
		// Check op code for presence only - ximid is expected
		// to be provided as well, if needed.
		String[] values = sreq.getParameterValues(XIConstants.MESSAGE_OP);
		boolean result = (values != null);
		
		return result;
	} // haveExtraInfo
	
	/**
     * Evaluate extra info section.
     * 
     * @param params Parameters collection from the request.
     *               may be <code>null</code> or empty,
     *               in this case the call result is <code>false</code>.
     * @param locmsgs Location to dump messages in.
     * <p>If a valid operation code and a numeric message ID are found,
     * adds user message corresponding to the operation result. 
     * 
     * @return <code>true</code> if the code finds a valid operation code
     *         and a numeric ID in MESSAGE_ID parameter, in which case
     *         a message has been added.
     *         Returns <code>false</code> otherwise.
     */
	static public final boolean evalExtraInfo(final Parameters params,
                                              final LocMessageList locmsgs) 
    {
		// Without a list to receive messages there is nothing to report, so nothing is evaluated.
		if ((params == null) || (locmsgs == null)) {
			return false;
		}
        
        ERMessageOp msgop = null;   // operation we work on
        Long msgid = null;         // id of draft or message involved 
        
        if (params.containsName(XIConstants.MESSAGE_OP)) {
        	String opval = params.getValue(XIConstants.MESSAGE_OP);
        	// An unknown key leaves msgop null, which suppresses the message.
        	msgop = ERMessageOp.forKey(opval);
        }
        if (params.containsName(XIConstants.MESSAGE_ID)) {
        	String mid = params.getValue(XIConstants.MESSAGE_ID);
        	// Examples: "42" gives 42 and "-5" gives -5. "abc", "", or a value beyond the long
        	// range leave msgid null.
        	if ((mid != null) && (mid.length() > 0)) {
        		try {
        			msgid = Long.valueOf(mid);
        		}
        		catch (NumberFormatException nfx) {
        			// assume undefined, msgid remains null
        		}
        	}
        }
        
        boolean result = false;	// assume no op code or invalid op code
        // Both parts are required; a valid ID with an unknown op, or the reverse, adds nothing.
        if ((msgop != null) && (msgid != null)) {
            // both operation and target ID are required to issue the message
            MessageConst mc_1 = null;
        	switch(msgop) {
        	case CREATE_MESSAGE:
                mc_1 = ERUtilMessages.MESSAGE_CREATED_1;
        		break;
        	case CREATE_DRAFT:
                mc_1 = ERUtilMessages.NEW_DRAFT_CREATED_1;
        		break;
        	case CREATE_TEMPLATE:
                mc_1 = ERUtilMessages.TEMPLATE_CREATED_1;
        		break;
        	// Every ERMessageOp constant needs its own case; otherwise mc_1 stays null when the
        	// message is built.
        	default:
        		break;
        	}
            
            // The ID is passed as its decimal string, so "007" appears as "7".
            LocMessage lm = new LocMessageImpl(mc_1, 
                                               new Object[] {String.valueOf(msgid)});
            locmsgs.addMessage(lm);
            result = true;
        }
        
		return result;
	}	// evalExtraInfo
	
}	// class XIEvaluator
