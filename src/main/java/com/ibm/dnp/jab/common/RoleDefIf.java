package com.ibm.dnp.jab.common;

import java.util.Map;
import java.util.Set;

/**
 * One security role of a user: the configuration objects it covers, each with the attributes
 * (rights) the role grants on it.
 */
public interface RoleDefIf
{
  Set<COKey> getCOKeys();

  /**
   * @return the attributes granted on the object, or null if the role does not cover it
   */
  Map<String, String> getAttributes(COKey key);
}
