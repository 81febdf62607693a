/*
 * Exception for a header service that fails to start, built from a message constant plus either
 * nothing, a cause, or one class name.
 */
package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

public class DnqHeaderServiceInitializationException
    extends DnqException
{
    private static final long serialVersionUID = -4418671470050761729L;
    public static final String COPYRIGHT = "";

    public DnqHeaderServiceInitializationException(MessageConst mc)
    {
        super(mc, null, null);
    }

    public DnqHeaderServiceInitializationException(MessageConst mc,
                                                   Throwable ex)
    {
        super(mc, null, ex);
    }

    /**
     * The class name becomes the single message argument, so the localized message text can
     * include it; no cause is attached.
     */
    public DnqHeaderServiceInitializationException(MessageConst mc,
                                                   String classname)
    {
        super(mc, new Object[] { classname }, null);
    }
}
