package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

/**
 * {@code SecurityFilter} throws this kind of an exception.
 */
public class DnqSecurityException extends DnqException {

    /**
     * {@code mc} will become value of the {@code getMsgConst(int)} method,
     * {@code msgargs} will become value of the {@code getMsgArg()} method,
     * {@code dart} will become value of the {@code getCauseObject()} method in
     * the created {@code DnqException} object.
     */
    public DnqSecurityException(MessageConst mc, Object[] msgargs, Throwable dart) {
        super(mc,msgargs,dart);
    }

    /**
     *  Delegates to {@code this(mc,msgargs,null)}.
     */
    public DnqSecurityException(MessageConst mc,Object [] msgargs) {
        // The shorter constructors all funnel into the three-argument one, so an omitted argument
        // array or cause reaches DnqException as null rather than an empty value.
        this(mc,msgargs,null);
    }

    /**
     * Delegates to {@code this(mc,null,dart)}.
     */
    public DnqSecurityException(MessageConst mc,Throwable dart){
        this(mc,null,dart);
    }

    /**
     * Delegates to {@code this(mc,null,null)}.
     */
    public DnqSecurityException(MessageConst mc)
    {
        this(mc,null,null);
    }
}
