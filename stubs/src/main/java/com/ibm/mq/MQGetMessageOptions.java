/* Stand-in for the MQ classes for Java (com.ibm.mq.MQGetMessageOptions). */
package com.ibm.mq;

public class MQGetMessageOptions {
    public int options = MQC.MQGMO_NO_SYNCPOINT;
    /** Wait in milliseconds when options holds MQGMO_WAIT. */
    public int waitInterval;
}
