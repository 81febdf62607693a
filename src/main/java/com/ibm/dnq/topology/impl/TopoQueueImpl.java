/*
 * Holds one queue's topology settings in final fields that are set once by the constructor and
 * returned unchanged by final getters. The three action lists are wrapped read-only when non-null,
 * but a null list stays null, so callers of those getters must handle null.
 * toString(StringBuilder) appends only the settings that differ from the plain case: non-null
 * lists, ValidateRM on, drafts or comments off, a column style, or a non-standard view config.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;

import java.util.Collections;
import java.util.List;

public class TopoQueueImpl
extends QueueModelObject
implements Queue
{
	
    private final List<String> action_list;
    private final List<String> action_list_rqro;
    private final List<String> browserPrintActionList;
    private final boolean validate_rm;
    private final boolean draft_allowed;
    private final boolean comment_allowed;
    private final String column_style;
    private final ViewConfig view_conf;

    public TopoQueueImpl(OrgUnitMO ou, QueueID id, List<String> actionList, List<String> actionListRequireOpen, boolean validateRm, boolean draftAllowed, boolean commentAllowed, String columnStyle, ViewConfig viewConfig, List<String> browserPrintActions)
    {
        super(ou, id);
        
        // The view config is checked before any field is assigned, so getUnformattedViewConfig
        // never returns null.
        if (viewConfig==null) throw new NullPointerException("ViewConfig");
        
        // Collections.unmodifiableList wraps rather than copies, so callers cannot modify the list
        // through this object, but later changes the caller makes to the passed list still show
        // through.
        if (actionList != null) actionList = Collections.unmodifiableList(actionList);
        if (actionListRequireOpen != null) actionListRequireOpen = Collections.unmodifiableList(actionListRequireOpen);
        if (browserPrintActions != null) browserPrintActions = Collections.unmodifiableList(browserPrintActions);
        action_list = actionList;
        action_list_rqro = actionListRequireOpen;
        browserPrintActionList = browserPrintActions;
        validate_rm = validateRm;
        draft_allowed = draftAllowed;
        comment_allowed = commentAllowed;
        column_style = columnStyle;
        view_conf = viewConfig;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public final List<String> getActionList()
	{
		return action_list;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final List<String> getActionListRequireOpen()
	{
		return action_list_rqro;
	}

	@Override
	public final List<String> getBrowserPrintActionList()
	{
		return browserPrintActionList;
	}
	
    /**
     * {@inheritDoc}
     * 
     */
	@Override
	public final boolean isValidateRM()
	{
		return validate_rm;
	}

    /**
     * {@inheritDoc}
     * 
     */
	@Override
	public final boolean isDraftAllowed()
	{
		return draft_allowed;
	}

    /**
     * {@inheritDoc}
     * 
     */
	@Override
	public final boolean isCommentAllowed()
	{
		return comment_allowed;
	}

	@Override
	public final String getColumnStyle()
	{
		return column_style;
	}

	@Override
	public final ViewConfig getUnformattedViewConfig()
	{
		return view_conf;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected void toString(StringBuilder sb)
	{
	    if (action_list != null) sb.append(":actions=").append(action_list);
	    if (action_list_rqro != null) sb.append(";actions/rqro=").append(action_list_rqro);
	    if (browserPrintActionList != null) sb.append(";browserprtactions=").append(browserPrintActionList);
	    if (validate_rm) sb.append(":ValidateRM");
	    if (! draft_allowed) sb.append(":NoDraft");
	    if (! comment_allowed) sb.append(":NoComment");
	    if (column_style != null)
	    {
	        // Styles of at least 10 characters that contain a colon are cut at the first colon and
	        // marked with '_'. For example, "color:red;font-weight:bold" gives ":colstyle=color_".
	        // Shorter styles, or styles without a colon, are appended whole.
	        if (column_style.length() >= 10 && column_style.indexOf(':') >= 0)
            {
                int cutoff = column_style.indexOf(':');
                if (cutoff < 0) cutoff = column_style.length()>10 ? 10 : column_style.length();
                sb.append(":colstyle=").append(column_style,0,cutoff).append('_');
            }
	        else sb.append(":colstyle=").append(column_style);
	    }
	    // This compares by identity, so only the STANDARD instance itself is left out of the
	    // output.
	    if (view_conf != ViewConfig.STANDARD) sb.append(":unformatted=").append(view_conf);
	}

	
}
