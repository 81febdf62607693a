package com.ibm.dnq.mpres;

/**
  * This class represents a submittable form button. Form buttons can cause different 
  * actions. If the button type is OCC_CREATE, its reference must be the prefix of the 
  * non-occurred structure/selector expected to be expanded.
  *   
  */
public class FormButton {
  private static final String COPYRIGHT = ""; //Source File Copyright Statement
  
  /**
    * Enum type represents all known form buttons. Button type is either OCC_CREATE,
    * OCC_APPEND, OCC_REMOVE or REFRESH, representing the action to perform.
    */
  public enum ButtonType {
    /**
     * Every prefix is exactly four characters and starts with "fb"; typeOf() relies on both facts.
     */
    OCC_CREATE("fbC_"), OCC_APPEND("fbA_"), OCC_REMOVE("fbD_"), REFRESH("fbR_");
    
    private final String prefix; //the button prefix
    
    /**
      * Constructor
      */
    private ButtonType(String p) {
      prefix = p;
    }
    
    /**
      * This method gets the button prefix associated to the buttons type.
      * @return button prefix string
      */
    public final String getPrefix() {
      return prefix;
    }
    
    /**
      * This method builds the button name for a field with certain reference.
      *
      * @param ref non null reference string
      * @return name for button
      */
    public final String buildName(String ref) {
      // The ref must be non-null or ref.length() throws. Example: OCC_REMOVE.buildName("a.b")
      // gives "fbD_a.b".
      StringBuilder sb = new StringBuilder(prefix.length() + ref.length());
      sb.append(prefix).append(ref);
      return sb.toString();
    }
    
    /**
      * This method finds the button type given by its name prefix or null if the
      * button prefix is not known. Note that a name with no reference tail is still
      * a valid button name.
      *
      * @param name button name string
      * @return button type or null
      */
    public static final ButtonType typeOf(String name) {
      // Reject early anything that cannot carry a four-character prefix. A name of exactly "fbC_"
      // is still accepted, with an empty reference.
      if (name == null || name.length() < 4 || !name.startsWith("fb"))
        return null;
      for (ButtonType bt : values()) {
        // The prefixes are distinct and of equal length, so at most one matches and the loop order
        // does not matter.
        if (name.startsWith(bt.prefix))
          return bt;
      }
      return null;
    }
    
    /**
      * This method extracts the button reference from a given button name or null
      * if the button name is not of this type. An empty reference tail yields an 
      * empty string.
      * 
      * @param name button name string
      */
    public final String refOf(String name) {
      // Example: OCC_APPEND.refOf("fbA_a.b") gives "a.b", while OCC_APPEND.refOf("fbD_a.b") gives
      // null.
      if (name != null && name.startsWith(prefix))
        return name.substring(prefix.length());
      return null;
    }
  }
  
  private final ButtonType button_type; //the button type
  private final String button_ref; //the optional button reference
  
  /**
    * Constructor
    *
    * @param bt button type instance
    * @param ref button  reference or null
    */
  public FormButton(ButtonType bt, String ref) {
    // Fails fast with NullPointerException on a null type; a null ref is allowed.
    bt.getClass(); //throws NPE if bt is null
    button_type = bt;
    button_ref = ref;
  }
  
  /**
    * Constructor: creates button form FormButton instance from given name string. The 
    * returned button is null if the button name type is not known.
    *
    * @param name button name string
    * @return button instance or null
    */
  public static final FormButton fromName(String name) {
    ButtonType bt = ButtonType.typeOf(name);
    if (bt == null)
      return null;
    // refOf() cannot return null here, because typeOf() has just matched this type's prefix.
    return new FormButton(bt, bt.refOf(name));
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - operation section  
  //////////////////////////////////////////////////////////////////////////////////////
  
  /**
    * This method returns the form button type.
    *
    * @return form button type
    */
  public final ButtonType getType() {
    return button_type;
  }
  
  /**
    * This method returns the button field reference.
    *
    * @return button field reference or null
    */
  public final String getReference() {
    return button_ref;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - java.lang.Object  
  //////////////////////////////////////////////////////////////////////////////////////
  
  /**
    * This method composes a string representation of this object. It is for 
    * development / debugging scenarios only.
    */
  public String toString() {
    //length: "FormButton." +type.length+ ": " +ref.length
    StringBuilder sb = new StringBuilder(11 + button_type.name().length() + 2 + 
        (button_ref != null ? button_ref.length() : 4));
    // The capacity above is 11 for "FormButton.", 2 for ": " and 4 for "null" when there is no
    // reference.
    sb.append("FormButton.").append(button_type.name()).append(": ").append(button_ref);
    return sb.toString();
  }
}
