/* Stand-in for the message broker's MbUserException (com.ibm.broker.plugin): a user error with
 * source class and method, message catalog, message key, text and inserts. */
package com.ibm.broker.plugin;

import java.util.Arrays;

public class MbUserException extends MbException {
    private static final long serialVersionUID = 1L;
    private final String source;
    private final String method;
    private final String catalog;
    private final String key;
    private final Object[] inserts;

    public MbUserException(Object source, String method, String catalog, String key, String text, Object[] inserts) {
        super(text + " (" + catalog + ":" + key + ") " + Arrays.toString(inserts));
        this.source = source instanceof Class ? ((Class<?>) source).getName() : String.valueOf(source);
        this.method = method;
        this.catalog = catalog;
        this.key = key;
        this.inserts = inserts == null ? new Object[0] : inserts.clone();
    }

    public Object[] getInserts() { return inserts.clone(); }

    public String getMessageKey() { return key; }

    public String getMessageSource() { return catalog; }

    public String getMethodName() { return source + "." + method; }
}
