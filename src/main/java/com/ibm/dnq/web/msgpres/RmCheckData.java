package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.jab.common.RmCheckHelper;

/**
 * Data required for checking RM flags.
 * 
 * @see com.ibm.dnp.jab.common.RmCheckHelper
 */
public class RmCheckData
{
  private static final String COPYRIGHT = ""; //$NON-NLS-1$

  /**
   * Indicates whether we are checking FIN or not.
   */
  protected final boolean is_fin;

  /**
   * The own BIC as given if we are checking FIN.
   * If <b>is_fin</b> is <code>false</code>, it is the 8-character BIC derived from the own address.
   */
  protected final String own_bic;

  /**
   * Parameter indicating whether we are checking to send or to receive.
   */
  protected final boolean to_send;

  /**
   * The MX service we are checking for.
   * Will be null if we are checking FIN.
   */
  protected final String mx_service;

  /**
   * Create RMCheckData for FIN.
   * 
   * @param ownbic the own BIC
   * @param send Parameter indicating whether we are checking to send or to receive
   * @throws NullPointerException if the own BIC is null
   */
  public RmCheckData(final String ownbic, final boolean send)
  {
    // The FIN form requires an own BIC. It is stored unchanged.
    if (ownbic == null)
      throw new NullPointerException("ownbic"); //$NON-NLS-1$
    this.is_fin = true;
    this.own_bic = ownbic;
    this.to_send = send;
    // if we are not interfaced to MX, there is no mx service
    this.mx_service = null;
  }

  /**
   * Create RMCheckData for MX.
   * 
   * @param ownaddr the own address
   * @param send Parameter indicating whether we are checking to send or to receive
   * @param svc the MX service
   * @throws NullPointerException if the own address is null
   */
  public RmCheckData(final String ownaddr, final boolean send, final String svc)
  {
    // The MX form requires an own address. The service is not checked and may be null.
    if (ownaddr == null)
      throw new NullPointerException("ownaddr"); //$NON-NLS-1$
    this.is_fin = false;
    // For MX, the BIC used for the check is derived from the own address rather than given.
    this.own_bic = RmCheckHelper.toBic8(ownaddr);
    this.to_send = send;
    // Only the MX form ever sets a service.
    this.mx_service = svc;
  }

  /**
   * @return <code>true</code> if we are checking FIN, <code>false</code> for MX
   */
  public final boolean isFin()
  {
    return is_fin;
  }

  /**
   * @return the bic used for checking the flags
   */
  public final String getOwnBic()
  {
    return own_bic;
  }

  /**
   * @return <code>true</code> if we are going to send, <code>false</code> if we are going to receive
   */
  public final boolean isToSend()
  {
    return to_send;
  }

  /**
   * @return Will be <code>null</code> if we are checking FIN.
   *         For MX the MX service is returned.
   */
  public final String getService()
  {
    return mx_service;
  }

  /**
   * Debug method to display a user-readable form of this RmCheckData object.
   * Should not be used outside debugging.
   * 
   * @return a user-readable form of this RmCheckData object
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // The text has the form class name, BIC, SEND or RECEIVE, all separated by colons.
    StringBuilder sb = new StringBuilder(60);
    sb.append(this.getClass().getName()).append(':').append(this.own_bic).append(':')
      .append(to_send ? "SEND" : "RECEIVE"); //$NON-NLS-1$ //$NON-NLS-2$
    // The service is appended only for MX. A FIN object is recognizable by having no trailing
    // service part.
    if (!is_fin)
    {
      sb.append(':').append(mx_service);
    }
    return sb.toString();
  }
}
