/*
 * Mutable description of one Entry Repair action: who acted, from which component and service, and
 * when, plus optional queue, function, user action and print details. The user, component, service
 * and timestamp are fixed at construction. The queue and action fields are filled afterwards
 * through setters and stay null until then. toString joins the set fields into a single line.
 */
package com.ibm.dnq.comibmdniheader.dnqer;

import java.util.Date;

public final class ERCurrentActionSpec
{
    /**
     * Defaults used by the one-argument constructor for the component and service.
     */
    public static final String COMPONENT_DNQ = "DNQ";
    public static final String SERVICE_ENTRY_REPAIR = "ER";
    private final String user_id;
    private final String component_name;
    private final String service_name;
    private final Date time_stamp;
    private ERQueueType queue_type;
    private String queue_name;
    private String queue_manager;
    private ERFunction func_tion;
    private ERUserAction user_action;
    private String user_defined_action;
    private String user_action_information;
    private boolean printed;
    
    /**
     * Checks run in the order user ID, component, service, so when several are null the exception
     * names the first one. A null timestamp is not an error and is replaced by the current time.
     */
    public ERCurrentActionSpec(String uid, String comp, String svc, Date ts)
	{
    	if(uid == null) {
    		throw new NullPointerException("user ID");
    	}
    	else if (comp == null) {
    		throw new NullPointerException("component");
    	}
    	else if(svc == null) {
    		throw new NullPointerException("service");
    	}
    	else if(ts == null) {
    		ts = new Date();
    	}
    	
    	this.user_id = uid;
    	this.component_name = comp;
    	this.service_name = svc;
    	this.time_stamp = ts;
	}
    
    
    /**
     * Constructor specifing user name and uses the DNQ system done attributes: component, service and current timestamp
     * @param uid
     */
    public ERCurrentActionSpec(String uid)
    {
    	// Passing null as the timestamp makes the main constructor stamp the moment of creation.
    	this(uid, COMPONENT_DNQ, SERVICE_ENTRY_REPAIR, null);
    }

    /**
     * As {@link #ERCurrentActionSpec(String)}, also telling whether the message was printed.
     */
    public ERCurrentActionSpec(String uid, boolean printed)
    {
    	// The flag is set after delegation; every other constructor leaves it at the default
    	// false.
    	this(uid);
    	this.printed = printed;
    }
    
    
    public final String getUserID()
    {
        return user_id;
    }

    public final String getComponent()
    {
        return component_name;
    }

    public final String getService()
    {
        return service_name;
    }

    /**
     * Returns the stored Date object itself, so changes made to it through the caller also change
     * this spec.
     */
    public final Date getTimestamp()
    {
        return time_stamp;
    }

    public final ERQueueType getQueueType()
    {
        return queue_type;
    }

    public final void setQueueType(ERQueueType qt)
    {
        this.queue_type = qt;
    }

    public final String getQueueName()
    {
        return queue_name;
    }

    public final void setQueueName(String qn)
    {
        this.queue_name = qn;
    }

    public final String getQueueManager()
    {
        return queue_manager;
    }

    public final void setQueueManager(String qm)
    {
        this.queue_manager = qm;
    }

    public final ERFunction getFunction()
    {
        return func_tion;
    }

    public final void setFunction(ERFunction f)
    {
        this.func_tion = f;
    }

    public final ERUserAction getUserAction()
    {
        return user_action;
    }

    public final void setUserAction(ERUserAction ua)
    {
        this.user_action = ua;
    }

    public final String getUserDefinedAction()
    {
        return user_defined_action;
    }

    public final void setUserDefinedAction(String uda)
    {
        this.user_defined_action = uda;
    }

    public final String getUserActionInformation()
    {
        return user_action_information;
    }

    public final void setUserActionInformation(String uai)
    {
        this.user_action_information = uai;
    }

    /** Whether the action printed the message. */
    public final boolean isPrinted()
    {
        return printed;
    }
    
    @Override
    public final String toString()
    {
        // Example: component DNQ, service ER, user u1 at time 1000, queue Q1 of type MAIN,
        // function EDIT gives the class name followed by ":DNQ/ER/u1/1000:Q1/MAIN:EDIT".
        StringBuilder sb = new StringBuilder(300);
        sb.append(getClass().getName()).append(':')
          .append(this.component_name).append('/')
          .append(this.service_name).append('/')
          .append(this.user_id).append('/')
          .append(this.time_stamp.getTime()).append(':');
        // The queue manager and its slash are left out when unset, while an unset queue name, type
        // or function prints as "null".
        if (this.queue_manager != null)
            sb.append(this.queue_manager).append('/');
        sb.append(this.queue_name).append('/')
          .append(this.queue_type).append(':')
          .append(this.func_tion);
        // Each action part is appended with a leading slash only when set; the action information
        // and printed flag are not part of the output.
        if (this.user_action != null)
            sb.append('/').append(this.user_action);
        if (this.user_defined_action != null)
            sb.append('/').append(this.user_defined_action);
        return sb.toString();
    }
}
