package com.ibm.dnq.mpres;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Anchors for special controls.
 * <p>
 * Anchors are request parameters which can hold a character value such as "true", "enable", etc. to select
 * some particular operation / feature.
 */
public enum Anchor {

   /**
    * Request type parameter switches from ordinary message detail view to
    * the display of the message in the "rmcheck" style.
    */
   RM_CHECK("rmcheck"),           // NOSONAR

   /**
    * Request type switches from ordinary message detail view to
    * the display of the message in the "fincopysvc" style.
    */
   FIN_COPY_SERVICE("fincopysvc");// NOSONAR

   /** Map of all elements, indexed by key. */
   private static final Map<String,Anchor> key_to_anchor;

   static {
      // Reverse lookup is built once at class initialisation. Keys must stay distinct, or a later
      // constant would replace an earlier one in the map.
      final Map<String,Anchor> k2a= new HashMap<String,Anchor>();
      for (final Anchor val : values()) {
         k2a.put(val.getKey(), val);
      }
      key_to_anchor= Collections.unmodifiableMap(k2a);
   }

   /** Query parameter name. */
   private final String key_word;

   /**
    * Private constructor.
    *
    * @param key
    */
   private Anchor(final String key) {
      key_word= key;
   }

   /**
    * Anchor key.
    *
    * @return
    */
   public final String getKey() {
      return key_word;
   }

   /**
    * Key match.
    *
    * @param key
    * @return
    */
   public final boolean matches(final String key) {
      // A null key gives false, not an exception.
      return key_word.equals(key);
   }

   /**
    * Returns anchor instance for given key or {@code null}.
    *
    * @param key
    * @return
    */
   public static final Anchor forKey(final String key) {
      // An unknown or null key gives null. Lookup is case-sensitive, so "RMCHECK" is not found.
      return key_to_anchor.get(key);
   }
}
