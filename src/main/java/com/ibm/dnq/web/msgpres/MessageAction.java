package com.ibm.dnq.web.msgpres;

/**
 * An action to be performed on/with the message.
 * <p> Implementations of this interface are associated with buttons/links and are passed in a
 * subtype of <code>MsgPParams.Event</code> together with the current set of request parameters.
 *
 */
public interface MessageAction
{
    /**
     * Get the key to be used as a parameter name to pass the action to the server.
     *
     * @return The action key.
     */
    String getKey ();
    
    /**
     * Return an indication if message validation must be performed prior to the action 
     * being performed.
     *
     * @return <code>true</code> if the message must be validated before the action is 
     *         performed, <code>false</code> if validation is not required.
     */
    boolean isValidationRequired ();
    
    /**
     * Return an indication if any pending changes in the message must be ignored prior to and
     * during the performing of the action.
     *
     * @return <code>true</code> if pending changes are to be ignored and thrown away, 
     *         <code>false</code> otherwise.
     */
    boolean isDiscardChanges ();
    
    /**
     * Is the action defined by the user?
     *
     * @return <Code>true</Code> if it is a user action, otheriwse <Code>false</Code> if it is
     * a MessageHandling action.
     */
    boolean isUserDefined();
}//MessageAction
