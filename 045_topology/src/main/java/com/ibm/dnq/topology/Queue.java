/*
 * Declares the queue contract on top of QueueMO: two action-name lists, a default column style,
 * flags for RM validation, drafts and comments, and an unformatted-view configuration.
 */
package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.QueueMO;

import java.util.List;

/**
 * Queue interface
 */
public interface Queue extends QueueMO {
	List<String> getActionList();
    List<String> getActionListRequireOpen();
    
    // queue column default formatting style
    String getColumnStyle();
    
    boolean isValidateRM();
    
    boolean isDraftAllowed();
    
    boolean isCommentAllowed();
    
    ViewConfig getUnformattedViewConfig();
}
