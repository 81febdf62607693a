package com.ibm.dnq.mpres;

/**
 * An option item.
 */
public interface CWItem {

   /** Identifying code. */
   public String getCodeWord();

   /** Optional explanation. */
   public String getDescription();


   public static final String COPYRIGHT= "";
}
