package com.ibm.dnq.mpres;

/**
 * A symbol is either a {@link FormField} designation or a reference to a form value.
 * <p>
 * The helper class {@link FormField.FieldType} determines the correspondence between the visible reference
 * and the actual HTML input parameter name.
 */
public class FormField {

   private static final String COPYRIGHT= "";


   /** FormField types. */
   public enum FieldType {
      
      /** Plain field. */
      PLAIN("_p"),               // NOSONAR

      /** Structural field. */
      STRUCTURAL("_s"),          // NOSONAR

      /** Selector/switch. */
      SELECTOR("_c"),            // NOSONAR

      /** Retype area. */
      RETYPE("_r"),              // NOSONAR

      /** Number of occurrences field. */
      OCCURRENCES("_o");         // NOSONAR


      /** Reference suffix. */
      private final String suffix;

      /**
       * Constructor.
       * 
       * @param s
       */
      private FieldType(final String s) {
         suffix= s;
      }


      /**
       * Creates name from reference and type.
       * 
       * @param ref
       * @return
       */
      public final String buildFieldName(final String ref) {
         // Name is reference then suffix, e.g. PLAIN with "f20" gives "f20_p". ref must not be
         // null.
         final StringBuilder sb= new StringBuilder(ref.length() + suffix.length());
         sb.append(ref).append(suffix);
         return sb.toString();
      }

      /**
       * Field type from name.
       * 
       * @param name designation
       * @return type or {@code null}
       */
      public static final FieldType typeOf(final String name) {
         // Names shorter than a two-character suffix cannot match. A name equal to a suffix, e.g.
         // "_p", yields an empty reference.
         if ((name == null) || (name.length() < 2)) {
            return null;
         }
         // Checked in declaration order. The suffixes are distinct and equally long, so at most
         // one can match.
         for (final FieldType ft : values()) {
            if (name.endsWith(ft.suffix)) {
               return ft;
            }
         }
         return null;
      }

      /**
       * Reference from name and type.
       * 
       * @param name
       * @return
       */
      public final String refOf(final String name) {
         // Gives null when the name lacks this type's suffix.
         if ((name == null) || !name.endsWith(suffix)) {
            return null;
         }
         // Strips the suffix, e.g. OCCURRENCES with "f20_o" gives "f20".
         return name.substring(0, name.length() - suffix.length());
      }
   }


   // CHECKSTYLE:OFF

   /** Field type. */
   private final FieldType field_type;

   // CHECKSTYLE:ON


   /** Reference. */
   private final String field_ref;


   /**
    * Constructor.
    * 
    * @param ft
    * @param ref
    */
   public FormField(final FieldType ft, final String ref) {
      // Type is required; the reference may be null.
      if (ft == null) {
         throw new NullPointerException();
      }
      field_type= ft;
      field_ref= ref;
   }


   /**
    * Construct from name if possible.
    * 
    * @param name full name
    * @return field object or {@code null} if not a field
    */
   public static final FormField fromName(final String name) {
      final FieldType ft= FieldType.typeOf(name);
      if (ft == null) {
         return null;
      }
      return new FormField(ft, ft.refOf(name));
   }


   /**
    * Type accessor.
    * 
    * @return ft
    */
   public final FieldType getType() {
      return field_type;
   }

   /**
    * Reference accessor.
    * 
    * @return ref
    */
   public final String getReference() {
      return field_ref;
   }


   @Override
   public String toString() {
      // Same sizing as FormButton, with 4 covering "null" for a missing reference. E.g. PLAIN with
      // "f20" sizes 10+5+2+3 = 20, exactly "FormField.PLAIN: f20".
      final StringBuilder sb= new StringBuilder("FormField.".length() + field_type.name().length() + 2
            + ((field_ref != null) ? field_ref.length() : 4));
      sb.append("FormField.").append(field_type.name()).append(": ").append(field_ref);
      return sb.toString();
   }
}
