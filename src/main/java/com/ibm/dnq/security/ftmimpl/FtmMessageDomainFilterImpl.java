package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.spi.MessageDomainSFSPI;

import java.util.Collection;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filtering message domains for a local controller.
 * The mode of operation is similar to the address filters in FTM.  
 */
public class FtmMessageDomainFilterImpl extends FtmSecFilterBase
   implements MessageDomainSFSPI
{
   private final static String      CLS    = FtmMessageDomainFilterImpl.class.getName();
   private final static Logger      LOGGER = Logger.getLogger(CLS);

   

   /**
    * The method takes a collection of message domains.
    * If neither VIEW nor USE is among the actions, all domains are removed;
    * otherwise the collection is left as it is.
    *
    * @param mdl a collection of domains to be filtered down to a visible subset
    * @param actions set of supported operations narrowing the visibility choice
    *
    * @throws NullPointerException if <code>mdl</code> or <code>actions</code> is <code>null</code>
    */
   public void filterMessageDomains(Collection< ? extends MessageDomainMO > mdl,
                                    EnumSet<Action> actions)
   {
      // Null checks run before the empty check, so a null action set throws even for an empty
      // collection.
      final String MTH = "filterMessageDomains";
      LOGGER.entering(CLS, MTH, new Object[] { mdl, actions });

      if (mdl == null)
      {
         throw new NullPointerException("Collection of MessageDomainMO");
      }
      if (actions == null)
      {
         throw new NullPointerException("EnumSet of security.Action");
      }

      if (mdl.isEmpty())
      {
         return;
      }

      // one of the above operations is enough
      if (actions.contains(Action.VIEW) || actions.contains(Action.USE))
      {
         // The collection comes back unchanged here; otherwise it is cleared in place below, which
         // requires a modifiable collection. Actions other than VIEW and USE play no part.
         LOGGER.exiting(CLS, MTH, mdl);
         return;
      }

      // no supported action
      mdl.clear();
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.exiting(CLS, MTH, "no supported action, removed all domains");
      }
      return;
   } // END filterMessageDomains(mdl,actions)



} // END FtmMessageDomainFilterImpl
