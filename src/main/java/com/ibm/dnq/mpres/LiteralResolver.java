package com.ibm.dnq.mpres;

import java.util.Locale;

/**
 * Message resource structure.
 * <p>
 * This API allows to eliminate any dependencies to resource bundles during development, assembly and
 * maintenance of field specifications.<br>
 * When the effective output shall be available, it is possible to resolve the symbolic literal keys using a
 * globally provided {@link LiteralResolver}.
 */
public interface LiteralResolver {

   public static final String COPYRIGHT= "";


   /** Default replacement is just taking the key literally. */
   public static final LiteralResolver DUMMY= new LiteralResolver() {

      @Override
      public final String getLiteral(final String key, final Locale loc) {
         return key;
      }

      @Override
      public final FieldLevelHelp getFieldLevelHelp(final String key) {
         return null;
      }
   };


   /**
    * Resolves the provided literal key and returns a localized string.
    *
    * @param key   key text or {@code null}
    * @param loc   locale
    * @return resolved text (at least the key value)
    */
   public String getLiteral(final String key, final Locale loc);

   /**
    * Returns a help bean for the supplied key.
    *
    * @param key
    * @return bean or {@code null}
    */
   public FieldLevelHelp getFieldLevelHelp(final String key);
}
