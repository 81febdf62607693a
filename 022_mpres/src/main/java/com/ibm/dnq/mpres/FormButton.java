package com.ibm.dnq.mpres;

/** Symbol specifying a button on an Web-based edit form containing a reference. */
public class FormButton {

   private static final String COPYRIGHT= "";


   /** Button function identifiers. */
   public enum ButtonType {

      /** Occurrence creation. */
      OCC_CREATE("fbC_"),        // NOSONAR

      /** Occurrence removal. */
      OCC_REMOVE("fbD_"),        // NOSONAR

      /** Refresh current view. */
      REFRESH("fbR_");        // NOSONAR


      /** Reserved name prefix. */
      private final String prefix;

      /**
       * Constructor.
       * 
       * @param p
       */
      private ButtonType(final String p) {
         prefix= p;
      }


      /**
       * Prefix.
       * 
       * @return
       */
      public final String getPrefix() {
         return prefix;
      }

      /**
       * Construct button name.
       * 
       * @param ref
       * @return
       */
      public final String buildName(final String ref) {
         // Name is prefix then reference, e.g. OCC_CREATE with "3" gives "fbC_3". ref must not be
         // null.
         final StringBuilder sb= new StringBuilder(prefix.length() + ref.length());
         sb.append(prefix).append(ref);
         return sb.toString();
      }

      /**
       * Button function from name.
       * 
       * @param name designation
       * @return type or {@code null}
       */
      public static final ButtonType typeOf(final String name) {
         // Quick pre-filter: every prefix starts with "fb" and is four characters long, so shorter
         // or differently started names cannot match. A name equal to a prefix, e.g. "fbR_", still
         // matches and yields an empty reference.
         if ((name == null) || (name.length() < 4) || !name.startsWith("fb")) {
            return null;
         }
         // The first matching prefix wins. The prefixes are distinct, so at most one matches.
         for (final ButtonType bt : values()) {
            if (name.startsWith(bt.prefix)) {
               return bt;
            }
         }
         return null;
      }

      /**
       * Reference from name.
       * 
       * @param name
       * @return
       */
      public final String refOf(final String name) {
         // Gives null when the name lacks this type's prefix.
         if ((name != null) && name.startsWith(prefix)) {
            return name.substring(prefix.length());
         }
         return null;
      }
   }


   // CHECKSTYLE:OFF

   /** Button type. */
   private final ButtonType button_type;

   // CHECKSTYLE:ON


   /** Reference. */
   private final String button_ref;


   /**
    * Constructor.
    * 
    * @param bt
    * @param ref
    */
   public FormButton(final ButtonType bt, final String ref) {
      // Type is required; the reference may be null.
      if (bt == null) {
         throw new NullPointerException();
      }
      button_type= bt;
      button_ref= ref;
   }


   /**
    * Construct from name if possible.
    * 
    * @param name full name
    * @return button object or {@code null} if not a button
    */
   public static final FormButton fromName(final String name) {
      // A null type means the name is not a button, not an error.
      final ButtonType bt= ButtonType.typeOf(name);
      if (bt == null) {
         return null;
      }
      return new FormButton(bt, bt.refOf(name));
   }


   /**
    * Type accessor.
    * 
    * @return bt
    */
   public final ButtonType getType() {
      return button_type;
   }

   /**
    * Reference accessor.
    * 
    * @return ref
    */
   public final String getReference() {
      return button_ref;
   }


   @Override
   public String toString() {
      // Capacity estimate. The 4 reserves room for "null", which append writes for a missing
      // reference. E.g. REFRESH with "x" sizes 11+7+2+1 = 21, exactly "FormButton.REFRESH: x".
      final StringBuilder sb= new StringBuilder(
            "FormButton.".length() + button_type.name().length() + 2
                  + ((button_ref != null) ? button_ref.length() : 4));
      sb.append("FormButton.").append(button_type.name()).append(": ").append(button_ref);
      return sb.toString();
   }
}
