/*
 * Holds the fixed settings of one queue on top of its org unit and queue ID: two action lists, an
 * RM validation flag, draft and comment flags, a column style and a view config. The constructor
 * sets every value once and the getters only return them. toString adds a compact marker for each
 * setting that is present or not at its default.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueModelObject;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.ViewConfig;

import java.util.Collections;
import java.util.List;

public class TopoQueueImpl extends QueueModelObject implements Queue
{
    private final List<String>	action_list;
    private final List<String>	action_list_rqro;
    private final boolean	validate_rm;
    private final boolean	draft_allowed;
    private final boolean	comment_allowed;
    private final String	column_style;
    private final ViewConfig	view_conf;

    public TopoQueueImpl(
        final OrgUnitMO module,
        final QueueID q,
        List<String> actions,
        List<String> actions_rqro,
        final boolean validate_rm,
        final boolean draft_allowed,
        final boolean comment_allowed,
        final String column_style,
        final ViewConfig vc
    ) {
	// The ViewConfig is required, while the action lists and the column style may be null.
	super(module,q);
	if (vc==null)
	    throw new NullPointerException("ViewConfig");
	// Wrapping makes the lists handed out by the getters read-only for callers, and null stays
	// null.
	if (actions!=null)
	    actions = Collections.unmodifiableList(actions);
	if (actions_rqro!=null)
	    actions_rqro = Collections.unmodifiableList(actions_rqro);
	this.action_list = actions;
	this.action_list_rqro = actions_rqro;
	this.validate_rm = validate_rm;
	this.draft_allowed = draft_allowed;
	this.comment_allowed = comment_allowed;
	this.column_style = column_style;
	this.view_conf = vc;
    }

    public final List<String> getActionList() { return this.action_list; }
    public final List<String> getActionListRequireOpen() { return this.action_list_rqro; }
    public final boolean isValidateRM() { return this.validate_rm; }
    public final boolean isDraftAllowed() { return this.draft_allowed; }
    public final boolean isCommentAllowed() { return this.comment_allowed; }
    public final String getColumnStyle() { return this.column_style; }

    public final ViewConfig getUnformattedViewConfig() { return this.view_conf; }

    @Override
    protected void toString(StringBuilder sb) {
	if (this.action_list!=null)
	    sb.append(":actions=").append(this.action_list);
	if (this.action_list_rqro!=null)
	    sb.append(";actions/rqro=").append(this.action_list_rqro);
	if (this.validate_rm)
	    sb.append(":ValidateRM");
	if (!this.draft_allowed)
	    sb.append(":NoDraft");
	if (!this.comment_allowed)
	    sb.append(":NoComment");
	if (this.column_style!=null) {
	    // Styles shorter than 10 characters or without a colon print whole. Longer ones are cut at
	    // the first colon and marked with '_'. For example, "abcdefghij:xyz" (length 14, colon at
	    // 10) prints as "colstyle=abcdefghij_", and "a:b" prints in full.
	    if (this.column_style.length()<10 || this.column_style.indexOf(':')<0) {
		sb.append(":colstyle=").append(this.column_style);
	    } else {
		int cutoff = this.column_style.indexOf(':');
		if (cutoff<0) {
		    if (this.column_style.length()>10)
			cutoff = 10;
		    else
			cutoff = this.column_style.length();
		}
		sb.append(":colstyle=").append(this.column_style,0,cutoff).append('_');
	    }
	}
	// This is a reference comparison, so any config other than the STANDARD constant is shown.
	if (this.view_conf!=ViewConfig.STANDARD)
	    sb.append(":unformatted=").append(this.view_conf);
    }
}
