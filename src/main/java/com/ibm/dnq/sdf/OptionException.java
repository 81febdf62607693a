package com.ibm.dnq.sdf;

/**
 * Checked exception carrying an arbitrary errorInfo object and a flag saying whether an EVENT is
 * required.
 */
public class OptionException extends Exception
{
    private static final long serialVersionUID = -8334616464600093383L;
    
    private Object errorInfo;
    /**
     * Starts false. setEventRequired can only turn it on, and nothing clears it.
     */
    private boolean fEventRequired = false;

    //--------------------------------------------------------------
    // Simple constructor with message and an object that may be used.
    //--------------------------------------------------------------
    public OptionException(String message, Object errorInfo)
    {
        super(message);
        // Stored as given, and may be null.
        this.errorInfo = errorInfo;
    }
    
    //--------------------------------------------------------------
    // Get the error info
    //--------------------------------------------------------------
    public Object getErrorInfo()
    {
        return errorInfo;
    }
    //--------------------------------------------------------------
    // lets the caller know that an EVENT is 'required'
    //--------------------------------------------------------------
    public boolean isEventRequired()
    {
        return fEventRequired;
    }

    //--------------------------------------------------------------
    // marks that an EVENT is 'required' for this exception
    //--------------------------------------------------------------
    public void setEventRequired()
    {
        this.fEventRequired = true;
    }
}
