package com.ibm.dnq.mpres.mugen;

/**
 * MuGen form icons as enum type.
 */
public enum Icons {
  /**
   * Each constant carries only its image file name. getFilename returns it unchanged, and no path
   * is attached here.
   */
  SECTION_OPENED("Opened.gif"),           // opened section (view)
  SECTION_CLOSED("Closed.gif"),           // closed section (view)
  NEW("New.gif"),                         // add new item (view)
  DELETE("Delete.gif"),                   // delete selected items (edit)
  REFRESH("Refresh.gif"),                 // refresh section content (view)
  WARNING("Warn.gif"),                    // warning message (edit)
  CODEWORDS("CodeWords.gif");             // show code words (edit)

  private static final String COPYRIGHT = "";
  /***** constructor **************************************************/
  private Icons(String file) { this.file_name = file; }
  /***** get file name ************************************************/
  public final String getFilename() { return file_name; }
  /***** members ******************************************************/
  private final String file_name;
  /*******************************************************************/
}
