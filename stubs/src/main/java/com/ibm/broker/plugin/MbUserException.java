/* Stand-in for the message broker's MbUserException (com.ibm.broker.plugin): a user error with
 * source class and method, message catalog, message key, text and inserts. */
package com.ibm.broker.plugin;

import java.util.Arrays;

public class MbUserException extends MbException {
    private static final long serialVersionUID = 1L;
    private final String source;
    private final String method;
    private final Object[] inserts;

    public MbUserException(Object source, String method, String catalog, String key, String text, Object[] inserts) {
        super(text + " (" + catalog + ":" + key + ") " + Arrays.toString(inserts));
        this.source = source instanceof Class ? ((Class<?>) source).getName() : String.valueOf(source);
        this.method = method;
        this.inserts = inserts == null ? new Object[0] : inserts.clone();
    }

    public Object[] getInserts() { return inserts.clone(); }

    public String getMethodName() { return source + "." + method; }
}
