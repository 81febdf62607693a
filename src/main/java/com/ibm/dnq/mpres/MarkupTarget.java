package com.ibm.dnq.mpres;

import java.util.Locale;

/**
 * Receiving stream for emitted markup output and forwarding interface for knowledge about other services.
 */
public interface MarkupTarget extends Appendable {

   public static final String COPYRIGHT= "";


   /** Client's session locale. */
   public Locale getLocale();

   /**
    * Path of a service.
    * 
    * @param svc_name symbolic service name for path lookup
    * @return path
    */
   public String getLink(String svc_name);
}
