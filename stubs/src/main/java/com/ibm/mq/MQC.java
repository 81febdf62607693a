/* Stand-in for the MQ classes for Java (com.ibm.mq.MQC): the older constants interface. */
package com.ibm.mq;

public interface MQC extends com.ibm.mq.constants.CMQC {
}
