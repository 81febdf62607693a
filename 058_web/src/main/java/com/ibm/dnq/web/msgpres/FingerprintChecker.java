package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks that a message still has the fingerprint it had when the checker was created.
 */
public class FingerprintChecker
implements MessageEditChecker, Serializable
{
//----- Version Information ----------------------------------------------------------------
         private static final String COPYRIGHT             = "";
         /**
          * Changing this value makes previously serialized checkers unreadable.
          */
         private static final long   serialVersionUID      = 4635243115128763959L;
//----- Class Variables --------------------------------------------------------------------
         private static final String CLS = FingerprintChecker.class.getName();
         private static final Logger LOGGER = Logger.getLogger(CLS);
//----- Local Methods ----------------------------------------------------------------------
         private static final String MTHchk = "check";
//----- Instance Variables ----------------------------------------------------------------- 
  private final String message_fingerprint; /**< The expected message fingerprint. */

//----- Construction -----------------------------------------------------------------------
 /** Create a fingerprint validation state.
 
     @param   fp  The expected fingerprint, cannot be null. */
 public FingerprintChecker(String fp)
 {
  // getClass() throws NullPointerException on null, so the fingerprint is never null and equals in
  // check cannot fail on it.
  fp.getClass(); /* null check */
  this.message_fingerprint = fp;
 }

 /** Create a fingerprint validation state. */
 public FingerprintChecker(MessageValidator msgval)
 throws LocException
 {
  // The fingerprint is taken now. Later calls to check compare the message at that time against
  // this snapshot.
  this(takeFingerprint(msgval));
 }

//----- Executable methods -----------------------------------------------------------------

    /** Get the message fingerprint used by this checker. 
    
        @return The message fingerprint, is never null. */
    public final String getFingerprint()
    {
     return this.message_fingerprint;
    }

    /** Check the fingerprint of the message against the expected fingerprint.
    
        @throws LocException that describes the mismatch if the fingerprints differ. */
    public void check(MessageValidator msgval)
    throws LocException
    {
     final String fp = takeFingerprint(msgval);
     // Comparing from the stored value means a null fingerprint from the validator counts as a
     // mismatch, not a NullPointerException.
     if (!this.message_fingerprint.equals(fp))
     {
      // Message arguments are the actual fingerprint first, then the expected one.
      final LocException lx = new LocException(MsgPresMessages.MESSAGE_FINGERPRINT_MISMATCH_2,
                                               new Object[]{fp,this.message_fingerprint});
      if (LOGGER.isLoggable(Level.FINE))
      {
       LOGGER.logp(Level.FINE, 
                   CLS, MTHchk, 
                   "fingerprint mismatch, " + fp + " != " + this.message_fingerprint,
                   lx);
      }
      throw lx;
     }//if fingerprint mismatch
    }

//----- Utility functions ------------------------------------------------------------------

   /** Take the fingerprint from the message validator.
   
       @return The fingerprint.
   
       @throws LocException If the fingerprint cannot be taken. */
   public static final String takeFingerprint(MessageValidator msgval) 
   throws LocException
   {
    return msgval.getInternalApi().getFingerPrint();
   }

}//class FingerprintChecker
