/* Stand-in for the message broker's MbJavaComputeNode (com.ibm.broker.javacompute): the base of a
 * JavaCompute node. Its output terminals ("out", "alternate", "failure") keep what is propagated. */
package com.ibm.broker.javacompute;

import com.ibm.broker.plugin.MbBroker;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbSQLStatement;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MbJavaComputeNode {
    private final Map<String, MbOutputTerminal> terminals = new LinkedHashMap<String, MbOutputTerminal>();
    private final MbBroker broker = new MbBroker();

    protected MbJavaComputeNode() {
        for (String t : new String[] {"out", "alternate", "failure"}) terminals.put(t, new MbOutputTerminal(t));
    }

    public abstract void evaluate(MbMessageAssembly assembly) throws MbException;

    public MbOutputTerminal getOutputTerminal(String name) { return terminals.get(name); }

    public MbBroker getBroker() { return broker; }

    public MbSQLStatement createSQLStatement(String dataSourceName, String statement) throws MbException {
        return new MbSQLStatement(dataSourceName, statement);
    }
}
