package com.ibm.dnq.security.impl.spi;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageTypeMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.impl.QueueRight;
import com.ibm.dnq.security.impl.SecFilterBaseImpl;
import com.ibm.dnq.security.spi.MessageTypeSFSPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes from a collection the message types the current user may not use in the queue given at
 * construction. Only USE is evaluated; every other action denies.
 */
public class MessageTypeSFSPImpl extends SecFilterBaseImpl implements MessageTypeSFSPI
{
  /**
   * Constant for the Copyright
   */
  public static final String COPYRIGHT = "";

  private static final String CLAZZ = MessageTypeSFSPImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLAZZ);
  
  /**
   * Its purpose and type decide which USE rule applies. Its OU and name also form the role keys
   * checked in hasPermissionOnMessageType.
   */
  private final QueueMO queue;

  /**
   * Constructor    
   * @param queue
   */
  public MessageTypeSFSPImpl(QueueMO queue)
  {
    super();
    this.queue = queue;
  }

  /**
   * {@inheritDoc}
   */
  public void filterMessageTypes(Collection<? extends MessageTypeMO> types,
      MessageAddressMO address, EnumSet<Action> actions) throws DnqSecurityException
  {
    final String METHOD = "filterMessageTypes";    
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {types, address, actions});

    if (null == types || null == address || null == actions) 
    {
      throw new NullPointerException();
    }

    // determine instances that shall be removed
    List<MessageTypeMO> typesToBeRemoved = new ArrayList<MessageTypeMO>();
    // A type is kept if any one of the actions is allowed. An empty action set therefore removes
    // every type.
    for (MessageTypeMO type : types) 
    {
      boolean isAllowed = false;
      Iterator<Action> iter = actions.iterator();
      while (!isAllowed && iter.hasNext()) 
      {
        isAllowed = isAllowedActionForMessageType(type, address, iter.next());
      }
      if (!isAllowed) 
      {
        typesToBeRemoved.add(type);
      }
    }
    LOGGER.logp(Level.FINER, CLAZZ, METHOD, "Types to be removed [{0}]", typesToBeRemoved);
    
    // remove inaccessible instances
    for (MessageTypeMO type : typesToBeRemoved) 
    {
      types.remove(type);
    }
    LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Accessible types [{0}]", types);

    LOGGER.exiting(CLAZZ, METHOD);
  }
  
  /**
   * Returns whether an exemplary {@link MessageType} is accessible for a {@link Action}.
   * @param mtype Message type that has to be checked. Never null.
   * @param address Fully-qualified local address
   * @param action Action that has to be checked. Never null. 
   * @return <code>true</code> if the given {@link Action} is allowed on the given {@link MessageType}
   * @throws DnqSecurityException if the security check is not successful
   */
  protected boolean isAllowedActionForMessageType(MessageTypeMO mtype, MessageAddressMO address, Action action)
    throws DnqSecurityException 
  {
    final String METHOD = "isAllowedActionForMessageType";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {mtype, address, action});

    boolean isAllowed = false; 

    switch (action) 
    {
      // USE is only ever granted for a queue with purpose CREATE. Any other purpose, or a CREATE
      // queue that is neither TEMPLATE nor MAIN, yields false.
      case USE:
        // determine if a message can be used as template for a new message in the give queue
        if (QueuePurpose.CREATE.equals(queue.getID().getPurpose()))
        {
          if (QueueType.TEMPLATE.equals(queue.getID().getType()))
          {
            // in case of a queue with purpose=CREATE and type=TEMPLATE the user needs the right "TEMPLATEADMIN"
            // in order to use message as template
            EnumSet<QueueRight> queueRightSet = getRightsForQueue(queue);
            isAllowed = queueRightSet.contains(QueueRight.TEMPLATEADMIN);
          }
          else if (QueueType.MAIN.equals(queue.getID().getType()))
          {
            // in case of a queue with purpose=CREATE and type=MAIN the user needs the additional right
            // (use|<msgdomain>|<local address>|actual messagetype) in order to use message as template
            List<? extends RoleDefIf> roleList = getRolesForMessagesRights(queue.getOrgUnitMO(),
              mtype.getMessageDomainMO());
            isAllowed = this.hasPermissionOnMessageType(mtype, address, roleList);
          }
        }
        
        break;

      default:
        // unsupported actions
        break;
    }
        
    LOGGER.exiting(CLAZZ, METHOD, isAllowed);
    return isAllowed;
  }
  
  /**
   * Returns whether the given permission exists in a list of roles
   * @return true if desired permission has been found, otherwise false
   */
  private boolean hasPermissionOnMessageType(MessageTypeMO mtype, MessageAddressMO address, List<? extends RoleDefIf> roleList)
  {
    final String METHOD = "hasPermissionOnMessageType";
    
    LOGGER.entering(CLAZZ, METHOD, new Object[] {mtype, address, roleList});
    
    // The queue, domain and address rights must all be found in the same role. Rights spread over
    // several roles do not combine.
    String ou = queue.getOrgUnitMO().getID().getName();
    COKey keyForQueue = new COKey(ou, "DnqERQueue", queue.getID().getName());
    
    String laddr = address.getID().getAddress();
    String mdname = mtype.getMessageDomainMO().getID().getName();
    // A missing domain name is mapped to UNKNOWN so the domain key can still be built. For
    // example, a null name gives the key type "DnqERMessageRightsUNKNOWN".
    if (mdname == null || "".equals(mdname)) mdname = "UNKNOWN";
    COKey keyForDomain = new COKey(ou, "DnqERMessageRights" + mdname, "ALL");
    
    String msgtype = mtype.getID().getType();
    
    Map<String, String> attribs;
    boolean hasPermission = false;
    
    for(RoleDefIf role : roleList)
    {
      // check if role contains right "use" for the actual queue
      attribs = role.getAttributes(keyForQueue);
      if(attribs != null && !attribs.isEmpty() && attribs.containsKey(QueueRight.USE.name()))
      {
        // check if role contains the actual MessageDomain; messages without a Message Domain
        // are checked against the UNKNOWN domain
        attribs = role.getAttributes(keyForDomain);
        if (attribs != null && !attribs.isEmpty())
        {
          // special check for DNIFIN message domain
          if (!mdname.equals("DNIFIN"))
          {
            // check if role contains the actual message type (prefix match)
            boolean found = false;
            for (String attrib : attribs.keySet())
            {
              if (msgtype.startsWith(attrib))
              {
                found = true;
                break;
              }
            }
            if (!found) {
              // Skips to the next role, so the local address of this role is never checked.
              continue;
            }
          }
          else
          {
            // check if role contains the actual message type
            if (!attribs.containsKey(msgtype)) {
              continue;
            }
          }
          
          // check if role contains the actual local address
          for (COKey cok : role.getCOKeys())
          {
            if ("DnqERLocalAddress".equals(cok.getType()))
            {
              attribs = role.getAttributes(cok);
              if (attribs != null && laddr.equals(attribs.get("Address")))
              {
                hasPermission = true;
                // This leaves only the key loop. The role loop keeps running, but hasPermission is
                // never reset, so a true result stands.
                break;
              }
            }
          }
        }
      }
    }
    
    LOGGER.exiting(CLAZZ, METHOD, hasPermission);
    
    return hasPermission;
  }
}
