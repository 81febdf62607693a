package com.ibm.dnq.attex;

import com.ibm.broker.plugin.MbException;
import com.ibm.dnp.nlsutil.LocException;

/**
 * WBI exception in representation as LocException. 
 *
 */
public class MbLocException extends LocException {        
    /**
     * Serial version UID for this exception.
     */
    private static final long serialVersionUID = -2232449788168120628L;
    /**
     * Wrapped WBI exception.
     */
    private MbException _mbException = null;      
    
    /**
     * Constructor creates LocException with null MessageConst object and given MbException to wrap.
     * @param me MbException instance to wrap
     */
    public MbLocException(MbException me) {
        // No message constant is set, so getMessageConst on this exception yields null. Callers
        // use getMbException for the details instead.
        super(null);
        _mbException = me;
    }
    
    /**
     * Getter for MbException.
     * @return MbException object
     */
    public MbException getMbException() {
        return _mbException;
    }
}
