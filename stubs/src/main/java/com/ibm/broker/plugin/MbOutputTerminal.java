/* Stand-in for the message broker's MbOutputTerminal (com.ibm.broker.plugin). Nothing is wired to a
 * terminal here: propagate keeps a snapshot (copied trees) of each assembly sent, for the caller
 * that plays the broker's part to look at. */
package com.ibm.broker.plugin;

import java.util.ArrayList;
import java.util.List;

public class MbOutputTerminal {
    private final String name;
    private final List<MbMessageAssembly> propagated = new ArrayList<MbMessageAssembly>();

    public MbOutputTerminal(String name) { this.name = name; }

    public String getName() { return name; }

    public void propagate(MbMessageAssembly assembly) throws MbException {
        propagated.add(assembly.snapshot());
    }

    /** The assemblies propagated so far, oldest first. */
    public List<MbMessageAssembly> getPropagated() { return propagated; }
}
