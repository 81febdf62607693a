package com.ibm.dnq.mpres.mugen;

/**
 * struct-like holder for option-list item.
 */
public final class OptionInfo {
  private static final String COPYRIGHT = "";
  /*******************************************************************/
  /******* constructor ***********************************************/
  /**
   *  creates a holder for an option with ID and title key.
   *  @param optid option ID
   *  @param titlekey title key for option 
   *  @param omitted omitted option
   */
  public OptionInfo(String optid, String titlekey, boolean omitted) { 
    // No argument is checked, so null IDs or keys are stored as given. All fields are final, so an
    // instance never changes after construction.
    this.option_id = optid; this.title_key = titlekey; this.is_omitted = omitted; 
  }
  /*******************************************************************/
  /******* get info *******************************************************/
  /*** option ID */
  public final String getOptionID() { return option_id; }
  /*** title-key */
  public final String getTitleKey() { return title_key; }
  /*** omitted option */
  public final boolean getOmitted() { return is_omitted; }
  /****** members ********************************************************/
  private final String option_id;     // option ID
  private final String title_key;     // NLS key (item title)
  /**
   * True when the option should be left out. It is set only through the constructor.
   */
  private final boolean is_omitted;   // option should be omitted
  /***********************************************************************/
}
