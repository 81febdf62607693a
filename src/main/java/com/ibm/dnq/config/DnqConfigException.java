/*
 * Carries a configuration-lookup failure as a message constant with optional arguments and cause.
 * ConfigCache throws it when the remote provider fails or returns no data.
 */
package com.ibm.dnq.config;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

public class DnqConfigException extends DnqException {

	public static final String COPYRIGHT = "";

    private static final long serialVersionUID = -300537872339212093L;

    /**
     * @param mc
     * @param args
     * @param cause
     */
    public DnqConfigException(MessageConst mc, Object[] args, Throwable cause) {
        super(mc, args, cause);
    }

    /**
     * @param mc
     * @param args
     */
    public DnqConfigException(MessageConst mc, Object[] args) {
        // The shorter constructors pass null for the missing arguments or cause to the
        // three-argument constructor, so every instance reaches DnqException through one super
        // call.
        this(mc, args, null);
    }

    /**
     * @param mc
     * @param cause
     */
    public DnqConfigException(MessageConst mc, Throwable cause) {
        this(mc, null, cause);
    }

    /**
     * @param mc
     */
    public DnqConfigException(MessageConst mc) {
        this(mc, null, null);
    }
        
}
