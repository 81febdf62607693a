/*
 * Mutable holder for a message's domain, definition set, type and state, using the model's
 * identifier types rather than plain strings.
 */
package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;

public final class HMsgStandardInfoSpec
{
    static final String COPYRIGHT = "";
    
    
	private MessageDefSetID definitionSet;
    private MessageDomainID domain;
    private MessageTypeID type;
    private String state;
	
    /**
     * Takes the domain first; it differs from the next constructor only by argument order, which
     * the distinct parameter types let the compiler tell apart.
     */
    public HMsgStandardInfoSpec(MessageDomainID domain, 
    		MessageDefSetID definitionSet, 
    		MessageTypeID type)
    {
    	this.definitionSet = definitionSet;
    	this.domain = domain;
    	this.type = type;
    }	
    
    public HMsgStandardInfoSpec(MessageDefSetID definitionSet, 
    		MessageDomainID domain, 
    		MessageTypeID type)
    {
    	this.definitionSet = definitionSet;
    	this.domain = domain;
    	this.type = type;
    }	
	
    /**
     * The three-argument constructor sets the identifiers first, then the state; with the other
     * constructors state stays null until setState is called.
     */
    public HMsgStandardInfoSpec(MessageDefSetID definitionSet, MessageDomainID domain, MessageTypeID type, String state)
	{
		this(definitionSet, domain, type);
		this.state = state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public MessageDefSetID getDefinitionSet() {
		return definitionSet;
	}
	
	public void setDefinitionSet(MessageDefSetID definitionSet) {
		this.definitionSet = definitionSet;
	}
	
	public MessageDomainID getDomain() {
		return domain;
	}
	
	public void setDomain(MessageDomainID domain) {
		this.domain = domain;
	}
	
	public MessageTypeID getType() {
		return type;
	}
	
	public void setType(MessageTypeID type) {
		this.type = type;
	}
	
	public String getState() {
		return state;
	}
}
