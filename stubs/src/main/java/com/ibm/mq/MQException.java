/* Stand-in for the MQ classes for Java (com.ibm.mq.MQException): completion and reason code of a failed call. */
package com.ibm.mq;

import com.ibm.mq.constants.MQConstants;

public class MQException extends Exception implements MQC {
    private static final long serialVersionUID = 1L;
    /** Exception log stream; null switches logging off (nothing is logged by the stand-in). */
    public static Object log;
    public int completionCode;
    public int reasonCode;

    public MQException(int completionCode, int reasonCode, Object source) {
        super("MQ call failed: completion code " + completionCode + ", reason " + reasonCode
              + " (" + MQConstants.lookup(reasonCode, "MQRC_.*") + ")" + (source == null ? "" : ": " + source));
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }

    /** Leaves a reason code out of the exception log; the stand-in logs nothing, so nothing to leave out. */
    public static void logExclude(Integer reason) {
    }

    /** Takes a reason code back into the exception log (see logExclude). */
    public static void logInclude(Integer reason) {
    }

    public int getReason() {
        return reasonCode;
    }
}
