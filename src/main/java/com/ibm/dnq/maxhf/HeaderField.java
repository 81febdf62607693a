package com.ibm.dnq.maxhf;

import java.util.List;

/**
 * A field of the ComIbmDni header shown (and possibly edited) with a message, e.g. a property of
 * its domain.
 */
public interface HeaderField
{
  /** Identifier of the field (the header property name). */
  String getID();

  /** XPath of the field in the header document. */
  String getXPath();

  /** Further XPaths written with the same value. */
  List<String> getAlternateXPaths();

  boolean isEditable();

  boolean isSet(HeaderFieldFlag flag);
}
