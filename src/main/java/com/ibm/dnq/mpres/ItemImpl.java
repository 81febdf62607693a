package com.ibm.dnq.mpres;

import java.io.Serializable;

/**
 * Basic implementation class for an Item.
 */
public class ItemImpl implements CWItem, Serializable {

   private static final String COPYRIGHT= "";


   /** Technical code word. */
   protected final String code_word;

   /** Label text. */
   protected final String item_description;


   /**
    * Constructor.
    *
    * @param cw
    * @param descr
    */
   public ItemImpl(final String cw, final String descr) {
      // The code word is mandatory; the description may be null.
      if (cw == null) {
         throw new NullPointerException();
      }
      code_word= cw;
      item_description= descr;
   }


   @Override
   public final String getCodeWord() {
      return code_word;
   }

   @Override
   public final String getDescription() {
      return item_description;
   }
}
