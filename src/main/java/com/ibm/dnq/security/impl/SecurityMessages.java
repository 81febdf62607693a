package com.ibm.dnq.security.impl;

import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;

/**
 * All the security messages.
 */
public final class SecurityMessages {

    // ===============================================================================
    // Public data.
    // ===============================================================================

    public final static String BUNDLE_NAME = "com.ibm.dnq.security.impl.nls.SecurityMessages";

    // ===============================================================================
    // Private data.
    // ===============================================================================

    /**
     * our class loader. Share with the message codes and messages.
     */
    private final static ClassLoader CLASS_LOADER = SecurityMessages.class.getClassLoader();

    // ===============================================================================
    // Constructors.
    // ===============================================================================

    /**
     * Privatize default constructor.
     */
    private SecurityMessages() {
    }

    // ===============================================================================
    // Messages (DNQWxxxxE).
    // ===============================================================================
     /**
     *  Retrieving access rights failed; parameters are the organization unit and the error code.
     */
    public final static MessageCode DNQW3201E = new MessageCode("DNQW3201E",BUNDLE_NAME,"DNQW3201E",CLASS_LOADER,false,null);
    /**
     * Used with two parameters in this order: organization unit name, then the user response code
     * of the wrapped LocException.
     */
    public final static MessageConst FAILED_TO_RETRIEVE_ACCESS_RIGHTS_2  = new MessageConst(DNQW3201E,(String[])null,"FAILED_TO_RETRIEVE_ACCESS_RIGHTS_2");

     /**
     *  Retrieving access rights failed with an MQ error.
     */
    public final static MessageCode DNQW3202E = new MessageCode("DNQW3202E",BUNDLE_NAME,"DNQW3202E",CLASS_LOADER,false,null);
    public final static MessageConst FAILED_TO_RETRIEVE_ACCESS_RIGHTS_MQ_ERROR_3  = new MessageConst(DNQW3202E,(String[])null,"FAILED_TO_RETRIEVE_ACCESS_RIGHTS_MQ_ERROR_3");

     /**
     *  Retrieving access rights timed out.
     */
    public final static MessageCode DNQW3203E = new MessageCode("DNQW3203E",BUNDLE_NAME,"DNQW3203E",CLASS_LOADER,false,null);
    public final static MessageConst FAILED_TO_RETRIEVE_ACCESS_RIGHTS_TIMEOUT_1  = new MessageConst(DNQW3203E,(String[])null,"FAILED_TO_RETRIEVE_ACCESS_RIGHTS_TIMEOUT_1");

     /**
     *  Retrieving access rights failed with an internal error.
     */
    public final static MessageCode DNQW3204E = new MessageCode("DNQW3204E",BUNDLE_NAME,"DNQW3204E",CLASS_LOADER,false,null);
    /**
     * Used with one parameter, the organization unit name; the caught RuntimeException is passed
     * as the cause.
     */
    public final static MessageConst FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1  = new MessageConst(DNQW3204E,(String[])null,"FAILED_TO_RETRIEVE_ACCESS_RIGHTS_INTERNAL_1");

}
