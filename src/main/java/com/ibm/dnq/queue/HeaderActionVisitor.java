package com.ibm.dnq.queue;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.util.RoutingStatus;

/**
 * Callback interface for selectively modifying the headers of stored
 * messages.
 * 
 */
public interface HeaderActionVisitor {

  /** Selectively modify a stored message's header
   *
	 * @param message the stored <samp>message</samp>
	 * @param header the header, either original or as in the database
   * @return true if <samp>header</samp> is unchanged,
   *    or false if <samp>header</samp> should be re-stored
   * @throws LocException if the <samp>message</samp> should not be
	 *      modified as expected
	 *
	 * @see #getRoutingStatus()
	 * @see #getComIbmDni()
	 * @see #getUpdateLCU()
	 */
	boolean visitMessage(MessageMO message, String header)
		throws LocException;

	/** Distinguish between logical message formats.  A <samp>message</samp>
	 * should only be modified when its routing status matches the value
	 * returned here; <samp>messages</samp> with a different routing status
	 * are left alone.
	 */
	RoutingStatus getRoutingStatus();

	/** Distinguish #data strings.  The visitor's <samp>message</samp> handler
	 * should only modify a <samp>message</samp> when its routing info
	 * reflects the value returned by this function.
	 *
	 * @return the <samp>com.ibm.dni</samp> #data string to be
	 *      used by the <samp>message</samp> handler
	 */
	String getComIbmDni();

  /** @return true if updating the database row where the <samp>MESSAGE</samp>
	 * is stored should also update that row's <samp>LAST_CHANGE_USER</samp>
	 * column, and false if it should not
   */
  boolean getUpdateLCU();
  
}
