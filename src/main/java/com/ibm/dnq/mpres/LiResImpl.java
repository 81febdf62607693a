package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.general.LiteralKey;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Very simple literal resolver.
 * <p>
 * The implementation uses a simple map to link literal keys to {@link LiteralKey} values.
 */
public class LiResImpl implements LiteralResolver {

   private static final String COPYRIGHT= "";

   private static final String CLS= LiResImpl.class.getName();

   private static final Logger LOGGER= Logger.getLogger(CLS);

   private static final String MTHgli= "getLiteral";


   /** Backend map containing literal keys under their public literal key strings. */
   protected final Map<String,LiteralKey> literal_keys;

   /** Maps literal keys to their associated field level help keys. */
   protected final Map<String,FieldLevelHelp> field_lvl_hlp;

   /** Resource bundle classloader. */
   protected final ClassLoader bundle_loader;


   /**
    * Constructor.
    *
    * @param lkm   supplied backend map
    * @param cl    class loader, the thread's context class loader if {@code null}
    * @param flh   map containing help link keys; may be {@code null}
    */
   public LiResImpl(final Map<String,LiteralKey> lkm,
                       final ClassLoader cl,
                       final Map<String,FieldLevelHelp> flh) {
      // The literal key map is required. The help map may be null, in which case getFieldLevelHelp
      // always returns null.
      if (lkm == null) {
         throw new NullPointerException();
      }
      ClassLoader cl_loc= cl;
      if (cl_loc == null) {
         // The loader is fixed at construction, so later changes to the thread's context class
         // loader do not affect bundle lookup.
         cl_loc= Thread.currentThread().getContextClassLoader();
      }
      literal_keys= lkm;
      bundle_loader= cl_loc;
      field_lvl_hlp= flh;
   }

   @Override
   public String getLiteral(final String key, final Locale loc) {
      // A null or empty key is passed back unchanged.
      if ((key == null) || (key.length() < 1)) {
         return key;
      }
      String literal= key;
      // A key absent from the map is returned as the literal text itself.
      final LiteralKey likey= literal_keys.get(key);    // NLS-1
      if (likey != null) {
         literal= LiResImpl.getLiteral(likey, loc, bundle_loader);
      }
      return literal;
   }

   @Override
   public FieldLevelHelp getFieldLevelHelp(final String key) {
      if ((key == null) || (key.length() < 1) || (field_lvl_hlp == null)) {
         return null;
      }
      return field_lvl_hlp.get(key);
   }


   /**
    * Resolves the provided literal key value and returns a localized answer.
    *
    * @param likey literal key object
    * @param loc   locale
    * @param cl    class loader
    * @return text message snippet
    */
   public static String getLiteral(final LiteralKey likey, final Locale loc, final ClassLoader cl) {
      if (likey == null) {
         throw new NullPointerException();
      }
      String literal= likey.getKey();
      // With no locale, or with a null or empty key in the LiteralKey, the raw key is returned and
      // no bundle is loaded.
      if ((loc == null) || (literal == null) || (literal.length() <= 0)) {
         return literal;
      }
      ResourceBundle bundle= null;
      try {
         // A missing bundle is only logged at CONFIG, not rethrown. bundle then stays null and the
         // key text is returned.
         bundle= ResourceBundle.getBundle(likey.getResourceBundleBaseName(), loc, cl);
      }
      catch (final MissingResourceException mrx) {
         // The level guard avoids building the message string when CONFIG is off.
         if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, MTHgli,    //NOSONAR
                  "bundle not found: " + likey.getResourceBundleBaseName(), mrx);
         }
      }
      // getString throws MissingResourceException for an absent key and ClassCastException for a
      // non-string value. Both are RuntimeExceptions, so the key text is returned instead.
      try {
         if (bundle != null) {
            literal= bundle.getString(likey.getKey());
         }
      }
      catch (final RuntimeException rtx) {
         if (LOGGER.isLoggable(Level.CONFIG)) {
            LOGGER.logp(Level.CONFIG, CLS, MTHgli, //NOSONAR
                  "literal not found: " + likey.getKey(), rtx);
         }
      }
      return literal;
   }
}
