/* Stand-in for the message broker's MbMessageAssembly (com.ibm.broker.plugin): a message with its
 * local environment, global environment and exception list. The global environment is shared by
 * every assembly made from another one, as in a message flow. */
package com.ibm.broker.plugin;

public class MbMessageAssembly {
    private final MbMessage message;
    private final MbMessage localEnvironment;
    private final MbMessage globalEnvironment;
    private final MbMessage exceptionList;

    /** The assembly a flow's input node makes: message, local and global environment. */
    public MbMessageAssembly(MbMessage message, MbMessage localEnvironment, MbMessage globalEnvironment) {
        this.message = message;
        this.localEnvironment = localEnvironment;
        this.globalEnvironment = globalEnvironment;
        this.exceptionList = new MbMessage();
    }

    /** Same environments and exception list as assembly, with another message. */
    public MbMessageAssembly(MbMessageAssembly assembly, MbMessage message) throws MbException {
        this(assembly, assembly.localEnvironment, assembly.exceptionList, message);
    }

    public MbMessageAssembly(MbMessageAssembly assembly, MbMessage localEnvironment, MbMessage exceptionList,
                             MbMessage message) throws MbException {
        this.message = message;
        this.localEnvironment = localEnvironment;
        this.globalEnvironment = assembly.globalEnvironment;
        this.exceptionList = exceptionList;
    }

    private MbMessageAssembly(MbMessage m, MbMessage l, MbMessage g, MbMessage e) {
        message = m; localEnvironment = l; globalEnvironment = g; exceptionList = e;
    }

    public MbMessage getMessage() { return message; }

    public MbMessage getLocalEnvironment() { return localEnvironment; }

    public MbMessage getGlobalEnvironment() { return globalEnvironment; }

    public MbMessage getExceptionList() { return exceptionList; }

    /** A copy of all four trees as they are now (used by MbOutputTerminal). */
    MbMessageAssembly snapshot() throws MbException {
        return new MbMessageAssembly(new MbMessage(message), new MbMessage(localEnvironment),
                new MbMessage(globalEnvironment), new MbMessage(exceptionList));
    }
}
