/* Stand-in for the MQ classes for Java (com.ibm.mq.pcf.CCSID): the older home of headers.CCSID. */
package com.ibm.mq.pcf;

public class CCSID extends com.ibm.mq.headers.CCSID {
}
