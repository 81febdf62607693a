/*
 * Checked exception for a header that could not be read; it carries a message constant and the
 * underlying cause, with no message arguments.
 */
package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.util.DnqException;

public class DnqHeaderParsingException
    extends DnqException
{
    private static final long serialVersionUID = -4418671470050761729L;
    public static final String COPYRIGHT = "";

    public DnqHeaderParsingException(MessageConst mc,
                                     Throwable ex)
    {
        super(mc, null, ex);
    }
}
