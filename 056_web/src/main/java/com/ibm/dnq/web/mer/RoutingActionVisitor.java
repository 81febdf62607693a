package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.queue.HeaderActionVisitor;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.RoutingStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HeaderActionVisitor implementation used by MER to update Entry Repair section in
 * the MERSEND content.  Uses information about the routing action provided by
 * MER to set ENTRYRepair.CURRENTAction and other fields.
 *
 * <br>Subclasses may override the visitMessage method to modify the
 * ComIbmDniHeader argument and other aspects of state further.
 * getRoutingStatus returns the routing status of the routing action.
 */
public class RoutingActionVisitor implements HeaderActionVisitor {

/** Class name used in trace entries. */
private static final String CLS = RoutingActionVisitor.class.getName();

private static final Logger LOGGER = Logger.getLogger(CLS);

/** Maximum length of the combined Entry Repair comment. */
public static final int MAX_COMMENT_LENGTH = 4000;

//-----------------------------------------------------------------------------
// Instance data
//-----------------------------------------------------------------------------

/** Helper for serialization of comibmdni header fields. */
protected final HeaderSerializationService headerService;

/** UserIdentity to assign as CHANGEDBY in the CURRENTAction. */
protected final UserIdentity userID;

/** Routing action being carried out against the Message. */
protected final RoutingAction rouAction;

/** May be null, if the action is not targetted. */
protected final QueueID targetQID;

/** May be null. */
protected final String userComment;

/**
 * Only stored and returned by getUpdateLCU; visitMessage does not read it.
 */
protected final boolean updateLCU;

/** The formatted header produced by the last visit. */
protected String resultComIbmDni;

//-----------------------------------------------------------------------------
// Constructors
//-----------------------------------------------------------------------------

public RoutingActionVisitor(HeaderSerializationService hdrsvc, UserIdentity uid,
                            boolean lcu,
                            RoutingAction action, QueueID target, String comment) {
  if (hdrsvc==null) throw new NullPointerException("HeaderSerializationService");
  if (uid==null) throw new NullPointerException("UserIdentity");
  if (action==null) throw new NullPointerException("RoutingAction");

  // A targetted action must come with a target queue and any other action must come without one,
  // so targetQID is non-null exactly when rouAction.isTargetted().
  if (action.isTargetted()) {
    if (target==null) throw new NullPointerException(action + ": target QueueID");
  }
  else {
    if (target!=null) throw new IllegalArgumentException(action + ": target QueueID " + target.toStringID());
  }

  // An empty comment is turned into null, so visitMessage only has to test for null and never
  // writes an empty user comment.
  if (comment!=null) { if (comment.length()<1) comment=null; }

  headerService = hdrsvc;
  userID = uid;
  rouAction = action;
  targetQID = target;
  userComment = comment;
  updateLCU = lcu;
}

/**
 * This method is intended to be used for cases where a single
 * RoutingActionVisitor object is used to visit multiple MessageMO objects.
 * The visitMessage(MessageMO,ComIbmDniHeader) method calls this after checking its arguments.
 */
protected void resetResults() {
  resultComIbmDni = null;
}

/**
 * Final so both entry points go through the ComIbmDniHeader overload; a subclass that overrides
 * that overload also changes what happens for a raw CIDSTR.
 */
public final boolean visitMessage(MessageMO mmo, String cidstr) throws LocException {
  if (mmo==null) throw new NullPointerException("MessageMO");
  if (cidstr==null) throw new NullPointerException("String cidstr");
  
  final String MTH = "visitMessage(MessageMO,String)";
  if (LOGGER.isLoggable(Level.FINER)) {
    LOGGER.logp(Level.FINER, CLS, MTH, cidstr);
  }
  
  return visitMessage(mmo, headerService.readHeader(cidstr));
}


/**
 * Descendent classes may override this method and complete the basic actions
 * here.
 */
public boolean visitMessage(final MessageMO mmo, final ComIbmDniHeader comibmdni) throws LocException {
  if (mmo==null) throw new NullPointerException("MessageMO");
  if (comibmdni==null) throw new NullPointerException("ComIbmDniHeader");
  // Cleared before any work, so if a later step throws, getComIbmDni returns null instead of the
  // result of the previous message.
  resetResults();

  final String MTH = "visitMessage(MessageMO,ComIbmDniHeader)";
  if (LOGGER.isLoggable(Level.FINER)) {
    LOGGER.entering(CLS, MTH, new Object[]{mmo});
  }

  // STEP 1: Build the CURRENTAction spec for the routing action.
  ERCurrentActionSpec cas
    = RoutingActionHelper.getSpec(userID, mmo.getQueueID(), rouAction, targetQID, false);
  if (LOGGER.isLoggable(Level.FINE)) {
    LOGGER.logp(Level.FINE, CLS, MTH, mmo.getID().getNumeral() + ": " + cas);
  }

  // STEP 2: Update the comIbmDni header with CURRENTAction and optional comment.
  ERHeaderSetter ersetter = (ERHeaderSetter) comibmdni.getSetter(ERHeaderSetter.class);
  ersetter.setERCurrentAction(cas);
  // Add user comment if present.
  if (userComment!=null) {
    // Prepend to existing comment if present (truncated to MAX_COMMENT_LENGTH)
    String comment=null;
    ERSection ersection = comibmdni.getEntryRepairSection();
    if (ersection!=null) {
      comment = ersection.getComment();
    }
    // The new comment goes first and the result is capped. Example: a 10 character new comment,
    // the 7 character separator and a 4000 character old comment give 4017 characters, cut to
    // 4000, which drops the tail of the oldest text.
    if ((comment!=null)&&(comment.length()>=1)) {
      // New comment first, then a separator, then the old comment.
      comment = userComment + "\r\n---\r\n" + comment;
      if (comment.length()>MAX_COMMENT_LENGTH) {
        comment = comment.substring(0, MAX_COMMENT_LENGTH);
      }
    }
    else {
      // With no earlier comment the user comment is stored as given; the cap is applied only when
      // comments are combined.
      comment = userComment;
    }
    ersetter.setComment(comment);
  }

  // STEP 3: Stash the updated CIDSTR.
  resultComIbmDni = comibmdni.format();
  if (LOGGER.isLoggable(Level.FINER)) {
    LOGGER.exiting(CLS, MTH, resultComIbmDni);
  }
  return true;
}

public final RoutingStatus getRoutingStatus() {
  return rouAction.getRoutingStatus();
}

/**
 * Get the processed CIDSTR.
 */
public final String getComIbmDni() {
  // Null before the first visit and after a visit that threw.
  return resultComIbmDni;
}

public final boolean getUpdateLCU() {
  return updateLCU;
}

}
