package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * See {@link #check(MessageValidator)} and {@link #takeFingerprint(MessageValidator)}.
 * <br>
 */
public class FingerprintChecker
implements MessageEditChecker, Serializable {

    private static final long serialVersionUID = 4635243115128763959L;

    private static final String CLS = FingerprintChecker.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    private static final String MTHchk = "check";

    /** finger print of the message this instance was constructed for. */
    private final String message_fingerprint;

    /**
     * getClass() rejects a null fingerprint with NullPointerException, so check can call equals
     * without a null guard.
     */
    public FingerprintChecker(String fp) {
        
        fp.getClass();  // message fingerprint must not be null
        message_fingerprint = fp;
    }
    
    public FingerprintChecker(MessageValidator msgval)
    throws LocException {
        
        // Records the fingerprint of the message msgval holds now; check later compares against it
        // to detect any change since construction.
        this(takeFingerprint(msgval));
    }

    public final String getFingerprint() {
        return message_fingerprint;
    }

    /**
     * Compares finger print of this instance with content of provided message.
     * If mismatch occurs, a <code>LocException</code> is thrown.
     * 
     * @param msgval Must not be <code>null</code>.
     * 
     * @throws LocException If mismatch occurs.
     */
    public void check(MessageValidator msgval)
    throws LocException {

        String fp = takeFingerprint(msgval);
        
        // The current fingerprint is passed first and the stored one second, both in the exception
        // arguments and in the log text.
        if (!message_fingerprint.equals(fp)) {

            final LocException lx = new LocException(MsgPresMessages.MESSAGE_FINGERPRINT_MISMATCH_2, new Object[] { fp, message_fingerprint });

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHchk, "fingerprint mismatch, " + fp + " != " + message_fingerprint, lx);
            }
            throw lx;
        }
    }
    

    /**
     * Get message finger print.
     * 
     * @param msgval MessageValidator instance to query, must not be <code>null</code>.
     * 
     * @return Finger print of the message held by <code>msgval</code>.
     * 
     * @throws LocException If the finger print cannot be taken.
     */
    public final static String takeFingerprint(final MessageValidator msgval)
    throws LocException {
        
        // If this returns null, check treats it as a mismatch, while the String constructor throws
        // NullPointerException.
        return msgval.getInternalApi().getFingerPrint();
    }
}
