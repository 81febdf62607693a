package com.ibm.dnq.web.msgpres;

/**
 * The message actions built into message presentation.
 */
 public enum MsgPMsgAction 
 implements MessageAction
 {
  /**
   * Only VALIDATE requires validation. Neither action discards changes, so both include pending
   * edits. Keys become parameter names with the message action prefix, such as
   * "msgpf.action.validate".
   */
  VALIDATE ("validate", true,  false),  /**< Perform a validate. */
  PRINT    ("print",    false, false);  /**< Perform a print operation. */
  
  /** The action key. */
  private final String action_key;
  private final boolean val_required, discard_changes;
  
  /** Create a MsgPMsgAction.
  
      @param   key  The action key, such as ``validate''.
      @param   vreq True iff this action requires that the message be validated before it
                    is performed.
      @param   disc True iff this action discards any unfinished/invalid changes to the
                    message, False if it includes any such pending changes.
  */
  private MsgPMsgAction(String key, boolean vreq, boolean disc)
  {
   this.action_key = key;
   this.val_required = vreq;
   this.discard_changes = disc;
  }

 /** Get the key to be used as a parameter name to pass the action to the server.
 
     @return The action key. */
 public final String getKey()
 { 
  return this.action_key;
 }
 
 /** Return an indication if message validation must be performed prior to the action 
     being performed.
     
     @return <code>true</code> if the message must be validated before the action is 
             performed, <code>false</code> if validation is not required. */
 public final boolean isValidationRequired()
 {
  return this.val_required;
 }
 
 /** Return an indication if any pending changes in the message must be ignored prior to and
     during the performing of the action.
     
     @return <code>true</code> if pending changes are to be ignored and thrown away, 
             <code>false</code> otherwise. */
 public final boolean isDiscardChanges()
 {
  return this.discard_changes;
 }
 
  /** Is the action defined by the user?
  @return Always <Code>false</Code>, these are built-in actions. */
  public final boolean isUserDefined()
  {
   // Built-in actions are never user defined, whatever their key.
   return false;
  }
 }//enum MsgPMsgAction
