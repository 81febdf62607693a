package com.ibm.dnq.comibmdniheader.dnqer;

/**
 * Representation of CurrentAction group of elements for Entry Repair
 * section of HEADER. Wrapper methods for xpath expressions for conformity with header definition.
 */
public interface ERCurrentAction
{
    /**
     * Interface fields are implicitly public, static and final. All getters here return strings,
     * while ERCurrentActionSpec holds typed values such as Date and enum constants.
     */
    public static final String COPYRIGHT = "";
    
    /**
     * @return String representation of user ID.
     */
    String getUserID();

    /**
     * @return String representation of component.
     */
    String getComponent();

    /**
     * @return String representation of service.
     */
    String getService();

    /**
     * @return String representation of timestamp.
     */
    String getTimestamp();

    /**
     * @return String representation of queue type.
     */
    String getQueueType();

    /**
     * @return String representation of queue name.
     */
    String getQueueName();

    /**
     * @return String representation of queue manager.
     */
    String getQueueManager();

    /**
     * @return String representation of function.
     */
    String getFunction();

    /**
     * @return String representation of user action.
     */
    String getUserAction();

    String getUserActionInformation();

    /** "True" if the message was printed by this action, else <code>null</code>. */
    String getPrinted();

}
