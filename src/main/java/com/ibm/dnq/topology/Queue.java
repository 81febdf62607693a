package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.QueueMO;

import java.util.List;

/**
 * Represents the additional parts of a Queue MO that are 
 * represented in the topology.
 */
public interface Queue extends QueueMO
{
    /**
     * @return a list of the Actions that 
     * may be performed on message(s) in this queue.
     * @see com.ibm.dnp.util.model.QueueID
     */
    public List<String> getActionList();
    
    /**
     * @return a list of the Actions that may be performed on message(s) in this queue
     * while the queue is open.
     * <br>See {@link #getActionList}.
     */
    public List<String> getActionListRequireOpen();

    /**
     * In TopoQueueImpl this is null when none was given at construction; otherwise it is a
     * read-only view of the given list.
     */
    public List<String> getBrowserPrintActionList();
 
    /**
     * Validate the routing table before creating a message?
     */
    public boolean isValidateRM();

    /**
     * The flag that allows to save work specified per queue
     * 
     * @return true if draft work on messages from this queue is allowed
     */
    public boolean isDraftAllowed();

    /**
     * The flag enabling comments on messages from this queue
     * 
     * @return true if comment work on messages from this queue is allowed
     */
    public boolean isCommentAllowed();

    /**
     * The visual style specific for this queue,
     * may be null if nothing is to be added
     */
    public String getColumnStyle();
    
    /**
     * The default view described as key value pairs for the fields and their specific styles
     * @return the ViewConfig for this queue
     */
    public ViewConfig getUnformattedViewConfig();
    
}
