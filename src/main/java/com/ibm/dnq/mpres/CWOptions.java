package com.ibm.dnq.mpres;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Code word list specification.
 * <p>
 * This class specifies values which are used to construct code word selection lists on the client in
 * order to choose a given value from such a list.
 */
public interface CWOptions {

   /** Merge mode definition. */
   enum MergeMode {

      /**
       * Replace current value in target field by list selection (single select field).
       */
      SINGLE_REPLACE("sr"),      // NOSONAR

      /**
       * Append list selection to current entry list in target field.
       */
      SINGLE_APPEND("sa"),       // NOSONAR

      /**
       * Reinitialize current value of target field to list selection (multi select field).
       */
      MULTI_REPLACE("mr"),       // NOSONAR

      /**
       * Append list selection to target value.
       */
      MULTI_APPEND("ma");        // NOSONAR

      private static final String COPYRIGHT= "";

      /** Map between shortcuts and merge modes. */
      private static final Map<String,MergeMode> sc_to_mm;

      static {
         // Reverse map from shortcut to mode, built once. Shortcuts must stay distinct, e.g. a
         // second "sr" constant would shadow SINGLE_REPLACE.
         final Map<String,MergeMode> sc2mm= new HashMap<String,MergeMode>();
         for (final MergeMode mm : values()) {
            sc2mm.put(mm.getShortcut(), mm);
         }
         // Wrapped unmodifiable so the shared lookup table cannot be altered through the map
         // reference.
         sc_to_mm= Collections.unmodifiableMap(sc2mm);
      }

      /** Shortcut. */
      private final String short_cut;

      /**
       * Internal constructor.
       *
       * @param shortcut
       */
      private MergeMode(final String shortcut) {
         short_cut= shortcut;
      }

      /**
       * Short mnemonic.
       *
       * @return
       */
      public final String getShortcut() {
         return short_cut;
      }

      /**
       * Map from shortcut search.
       *
       * @param shortcut
       * @return instance or {@code null}
       */
      public static final MergeMode forShortcut(final String shortcut) {
         // An unknown or null shortcut gives null. Matching is case-sensitive, e.g. "SR" is not
         // found.
         return sc_to_mm.get(shortcut);
      }
   }


   /** Technical item key value list. */
   public List<? extends CWItem> getItems();

   /** Mode for merging list contents with target field contents. */
   public MergeMode getMergeMode();


   public static final String COPYRIGHT= "";
}
