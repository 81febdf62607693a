/* Stand-in for the message broker's MbMessage (com.ibm.broker.plugin): one element tree. */
package com.ibm.broker.plugin;

public class MbMessage {
    private MbElement root;

    public MbMessage() { root = new MbElement(MbElement.TYPE_NAME, "Root", null); }

    /** A deep copy of the given message's tree. */
    public MbMessage(MbMessage other) throws MbException { root = other.root.copy(); }

    public MbElement getRootElement() { return root; }

    public void clearMessage() throws MbException {
        root = new MbElement(MbElement.TYPE_NAME, root.getName(), null);
    }

    public String toString() { return root.toString(); }
}
