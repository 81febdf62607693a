package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.util.model.MessageAddressMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.spi.MessageAddressSFSPI;

import java.util.Collection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filtering message addresses for a local controller.
 */
public class FtmLocalAddressFilterImpl extends FtmSecFilterBase
   implements MessageAddressSFSPI
{
   private final static String      CLS    = FtmLocalAddressFilterImpl.class.getName();
   private final static Logger      LOGGER = Logger.getLogger(CLS);

   
   

   /**
    * The method takes a collection of addresses of a controller under a given messaging domain.
    * If neither VIEW nor USE is among the actions, all addresses are removed;
    * otherwise the collection is left as it is.
    *
    * @param addresses a collection of addresses to be filtered down to a visible subset
    * @param msgdom its domain
    * @param actions set of supported operations narrowing the visibility choice
    *
    * @throws NullPointerException if <code>addresses</code>, <code>msgdom</code>
    *   or <code>actions</code> is <code>null</code>
    */
   @Override
   public void filterAddresses(Collection<? extends MessageAddressMO> addresses,
                               MessageDomainMO msgdom,
                               EnumSet<Action> actions)
   {
      // All three arguments are checked for null before the empty check, so a null domain or a
      // null action set throws even when there are no addresses.
      final String MTH = "filterAddresses(,msgdom,)";
      LOGGER.entering(CLS, MTH, new Object[] { addresses, msgdom, actions });
      
      if (addresses == null)
      {
         throw new NullPointerException("Collection of MessageAddressMO");
      }
      if (msgdom == null)
      {
         throw new NullPointerException("MessageDomainMO");
      }
      if (actions == null)
      {
         throw new NullPointerException("EnumSet of security.Action");
      }
      
      // An empty collection returns here, before the action check, without logging the exit.
      if (addresses.isEmpty())
      {
         return;
      }
      
      // one of the above operations is enough
      if (actions.contains(Action.VIEW) || actions.contains(Action.USE))
      {
         // The domain is only checked for null; visibility depends on the actions alone, and
         // actions other than VIEW and USE are ignored. Past this point the collection is cleared
         // in place, so it must be modifiable.
         LOGGER.exiting(CLS, MTH, addresses);
         return;
      }
      
      // no supported action
      addresses.clear();
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.exiting(CLS, MTH, "no supported action, removed all addresses");
      }
      return;
   } // END filterAddresses(lst,_msgdom,actions)



   /** 
    * Filters addresses without a messaging domain.
    * If neither VIEW nor USE is among the actions, all addresses are removed;
    * otherwise the collection is left as it is.
    *
    * @param mac a collection of addresses to be filtered down to a visible subset
    * @param actions set of supported operations narrowing the visibility choice
    *
    * @throws NullPointerException if <code>mac</code> or <code>actions</code> is <code>null</code>
    */
   public void filterAddresses(Collection<? extends MessageAddressMO> mac,
                               EnumSet<Action> actions)
   {
      // Same rule as the variant with a domain. Entry is logged only at FINE level.
      final String MTH = "filterAddresses(,)";
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.entering(CLS, MTH, new Object[] { mac, actions });
      }
      if (mac == null)
      {
         throw new NullPointerException("Collection of MessageAddressMO");
      }
      if (actions == null)
      {
         throw new NullPointerException("EnumSet of security.Action");
      }
      
      // Null checks come first, so a null action set throws even for an empty collection.
      if (mac.isEmpty())
      {
         return;
      }
      
      // one of the above operations is enough
      if (actions.contains(Action.VIEW) || actions.contains(Action.USE))
      {
         LOGGER.exiting(CLS, MTH, mac);
         return;
      }
      
      // no supported action
      mac.clear();
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.exiting(CLS, MTH, "no supported action, removed all addresses");
      }
      return;
   } // END filterAddresses(lst,_)



} // END FtmLocalAddressFilterImpl
