/* Stand-in for the message broker's MbBroker (com.ibm.broker.plugin): the broker a node runs in.
 * Its name comes from the system property "broker.name" (default "BROKER"). */
package com.ibm.broker.plugin;

public class MbBroker {
    public String getName() { return System.getProperty("broker.name", "BROKER"); }
}
