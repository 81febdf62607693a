package com.ibm.dnq.mpres;

/**
  * This class represents a typed form field. Form fields can be of different type, 
  * related to the suffix of a field name. The actual purpose of a particular
  * field is mostly dependent on its type.
  * The field type returned from typeOf() is one of FieldType.PLAIN, 
  * FieldType.STRUCTURAL, FieldType.EMPTYFICANT, FieldType.SELECTOR, FieldType.RETYPE 
  * or FieldType.OCCURRENCES.
  *   
  */
public class FormField {
  
  /**
    * Enum type represents all known form field types. Field type is either PLAIN, 
    * STRUCTURAL, EMPTYFICANT, SELECTOR, RETYPE or OCCURRENCES, representing the data 
    * field type.
    */
  public enum FieldType {
    /**
     * Every suffix is exactly two characters starting with "_". Hence typeOf() requires a length
     * of at least 2, and a bare "_p" is PLAIN with an empty reference.
     */
    PLAIN("_p"), STRUCTURAL("_s"), EMPTYFICANT("_e"), SELECTOR("_c"), RETYPE("_r"), 
      OCCURRENCES("_o");
    
    private final String suffix; //the type's field name suffix associated to type
    
    /**
      * Constructor
      */
    private FieldType(String suffix) {
      this.suffix = suffix;
    }
    
    /**
      * This method built a field name from a given field reference in order to produce
      * an instance of this type.
      *
      * @param ref field reference
      * @return field name with suffix belonging to this type
      */
    public final String buildFieldName(String ref) {
      // The ref must be non-null or ref.length() throws. Example:
      // SELECTOR.buildFieldName("msg.amt") gives "msg.amt_c".
      StringBuilder sb = new StringBuilder(ref.length() + suffix.length());
      sb.append(ref).append(suffix);
      return sb.toString();
    }
    
    /**
      * This method finds the form field type of a given field name string or null 
      * if the field name type is not known.
      * 
      * @param name field name: string at least two chars long
      * @return field type or null
      */
    public static final FieldType typeOf(String name) {
      //ensure name has at least length 2
      if (name == null || name.length() < 2)
        return null;
      
      //loop over all values and return type if name has field type suffix
      for (FieldType ft : values()) {
        // Suffixes are distinct and equal in length, so at most one matches. Only the last two
        // characters decide, so "x_s_p" is PLAIN with reference "x_s".
        if (name.endsWith(ft.suffix))
          return ft;
      }
      
      //not found
      return null;
    }
    
    /**
      * This method extracts the field reference from a given field name or null
      * if the field name is not of this type. An empty reference yields an empty 
      * string.
      * 
      * @param name field name string
      * @return reference part of given field name or null if name is not of this type
      */
    public final String refOf(String name) {
      // Example: SELECTOR.refOf("msg.amt_c") gives "msg.amt", while STRUCTURAL.refOf("msg.amt_c")
      // gives null.
      if (name != null && name.endsWith(suffix))
        return name.substring(0, name.length() - suffix.length());
      return null;
    }
  } 
  
  //public field name prefix constant
  public static final String OCC_NO = "occ_no_";

  private final FieldType field_type; //the field type
  private final String field_ref; //the optional field reference
  
  /**
    * Constructor
    * 
    * @param ft field type instance: not null
    * @param ref field (data) reference or null
    */
  public FormField(FieldType ft, String ref) {
    // Fails fast with NullPointerException on a null type; a null reference is allowed.
    if (ft == null)
      throw new NullPointerException("FieldType");
    field_type = ft;
    field_ref = ref;
  }
  
  /**
    * Constructor: creates field from FormField instance from given name string. The 
    * returned field is null if the field name type is not known.
    *
    * @param name field name string
    * @return field instance or null
    */
  public static final FormField fromName(String name) {
    FieldType ft = FieldType.typeOf(name);
    if (ft == null)
      return null;
    // refOf() cannot return null here, because typeOf() has just matched this type's suffix.
    return new FormField(ft, ft.refOf(name));
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - operation section  
  //////////////////////////////////////////////////////////////////////////////////////
  
  /**
    * This method returns the form field type.
    *
    * @return form field type
    */
  public final FieldType getType() {
    return field_type;
  }
  
  /**
    * This method returns the field field reference.
    *
    * @return field field reference or null
    */
  public final String getReference() {
    return field_ref;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - java.lang.Object  
  //////////////////////////////////////////////////////////////////////////////////////
  
  /**
    * This method composes a string representation of this object. It is for 
    * development / debugging scenarios only.
    */
  public String toString() {
    //length: "FormField." +type.length+ ": " +ref.length
    StringBuilder sb = new StringBuilder(10 + field_type.name().length() + 2 + 
        (field_ref != null ? field_ref.length() : 4));
    // The capacity above is 10 for "FormField.", 2 for ": " and 4 for "null" when there is no
    // reference.
    sb.append("FormField.").append(field_type.name()).append(": ").append(field_ref);
    return sb.toString();
  }
}
