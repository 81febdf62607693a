package com.ibm.dnq.mpres;

/**
* Provides a uniform representation of filled-in form fields. Fields come in different
* kinds that are coded by a suffix in the field name. This class provides functions to
* generate these names and to decode field names into their constituents.
*/
public class FormField {
  
  /**
   * Each constant carries a distinct two-character suffix, and none is the tail of another. So
   * typeOf finds at most one match and declaration order does not matter. A new suffix that ends
   * with an existing one would make the first declared constant win.
   */
  public enum FieldType {
    /** The field is a plain field, representing a tag that contains data, not markup. */
    PLAIN("_p"),
    /** The field is a "structural" field, representing markup of an empty element. */
    STRUCTURAL("_s"),
    /** The field is an "emptyfican", representing markup of an empty element. */
    EMPTYFICANT("_e"),
    /** The field represents the selector of a CHOICE element. */
    SELECTOR("_c"),
    /** The field is a retype box. */
    RETYPE("_r"),
    /** The field is an occurrences box. */
    OCCURRENCES("_o");

    private final String suffix;
  
    /**
    * Constructs a FieldType.
    */
    FieldType(String sfx) {
      suffix = sfx;
    } // FieldType

    /**
    * Returns the field name for this field type.
    * @param ref the field reference (= the field name / question number) without suffix
    * @return the field name, including the suffix
    */
    public final String buildFieldName(String ref) {
      // Sized for the exact result length. A null ref throws NullPointerException here.
      StringBuilder sb = new StringBuilder(ref.length() + suffix.length());
      sb.append(ref).append(suffix);
      return sb.toString();
    } // buildFieldName

    /**
    * Deduces the field type by examining a field name. The field type is returned,
    * if the name has its conventional shape, otherwise null.
    * @param name the complete field name, with suffix
    * @return if <code>name</code> has a valid suffix, the corresponding FieldType;
    *  otherwise null
    */
    public static final FieldType typeOf(String name) {
      // Every suffix is two characters, so shorter names cannot match. A name that is only a
      // suffix, such as "_p", still matches, and its reference is the empty string.
      if ((name == null) || (name.length() < 2))
        return null;

      for (FieldType ft : values()) {
        if (name.endsWith(ft.suffix))
          return ft;
      }

      return null;
    } // typeOf

    /**
    * Extracts the reference part of a field name, if a valid suffix is present.
    * @param name the complete field name, with suffix
    * @return the reference part of <code>name</code>, if it has a valid suffix of
    *  <i>this</i> FieldType; otherwise null
    */
    public final String refOf(String name) {
      // Example: PLAIN.refOf("Q12_p") gives "Q12". A different type's suffix gives null.
      if ((name != null) && name.endsWith(suffix))
        return name.substring(0, name.length() - suffix.length());

      return null;
    } // refOf

  } // enum FieldType

  /**
  * the type of this field.
  */
  private final FieldType field_type;
  /**
  * the reference / question number.
  */
  private final String field_ref;


  /**
  * Creates a FormField for a given field name. The field name must end in a
  * conventional suffix such as "_p", "_e" etc. If it has no such suffix, this
  * method returns null.
  * @param name the field name, with suffix
  * @return a new FormField of the corresponding type, if the name indicates a FormField;
  *  otherwise null
  */
  public static final FormField fromName(String name) {

    FieldType ft = FieldType.typeOf(name);
    if (ft == null)
      return null;

    // typeOf has already confirmed the suffix, so refOf here never returns null.
    return new FormField(ft, ft.refOf(name));
  } // fromName


  /**
  * Constructs a FormField of the given type with the given reference.
  * @throws NullPointerException if the type <code>ft</code> is null
  */
  public FormField(FieldType ft, String ref) {

    if (ft == null)
      throw new NullPointerException("FieldType");

    field_type = ft;
    // ref is not checked and may be null; toString prints it as "null".
    field_ref = ref;
  } // FormField


  /**
  * Returns the type of this FormField.
  */
  public final FieldType getType() {
    return field_type;
  }

  /**
  * Returns the reference of this FormField.
  */
  public final String getReference() {
    return field_ref;
  }

  /**
  * Returns a string representation of this FormField, primarily for debugging.
  */
  public String toString() {
    // 10 is the length of "FormField.", 2 of ": ", and 4 of "null" when there is no reference.
    // Example: PLAIN with "Q12" gives 10 + 5 + 2 + 3 = 20.
    StringBuilder sb = new StringBuilder(
      10 + field_type.name().length() + 2 + (field_ref != null ? field_ref.length() : 4));

    sb.append("FormField.").append(field_type.name()).append(": ").append(field_ref);
    return sb.toString();
  } // toString

} // class FormField
