/* Stand-in for the MQ classes for Java (com.ibm.mq.headers.MQDataException): a header that can't be read. */
package com.ibm.mq.headers;

public class MQDataException extends Exception {
    private static final long serialVersionUID = 1L;
    public int completionCode = 2;
    public int reasonCode;

    public MQDataException(int reasonCode, String text) {
        super(text);
        this.reasonCode = reasonCode;
    }
}
