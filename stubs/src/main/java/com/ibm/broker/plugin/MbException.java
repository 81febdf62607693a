/* Stand-in for the message broker's MbException (com.ibm.broker.plugin): the broker runtime cannot be had here. */
package com.ibm.broker.plugin;

public class MbException extends Exception {
    private static final long serialVersionUID = 1L;

    public MbException(String text) { super(text); }

    public MbException(String text, Throwable cause) { super(text, cause); }
}
