/*
 * Exception thrown when a header section setter cannot be obtained; it wraps a message constant
 * and the cause, with no message arguments.
 */
package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

public class DnqHeaderSetterException
    extends DnqException
{
    private static final long serialVersionUID = -4418671470050761729L;
    public static final String COPYRIGHT = "";

    public DnqHeaderSetterException(MessageConst mc,
                                     Throwable ex)
    {
        super(mc, null, ex);
    }
}
