/*
 * Named role that maps configuration-object keys to attribute maps in insertion order; put stores
 * each map behind a read-only view and replaces any earlier entry for the same key.
 */
package com.ibm.dnp.jab.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A role as the remote security provider returns it.
 */
public class RoleDef implements RoleDefIf
{
  private final String name;
  /**
   * A LinkedHashMap, so getCOKeys iterates in the order put was first called for each key.
   */
  private final Map<COKey, Map<String, String>> objects = new LinkedHashMap<COKey, Map<String, String>>();

  public RoleDef(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void put(COKey key, Map<String, String> attributes) {
    objects.put(key, Collections.unmodifiableMap(attributes));
  }

  public Set<COKey> getCOKeys() {
    return Collections.unmodifiableSet(objects.keySet());
  }

  /**
   * Null for a key that was never put.
   */
  public Map<String, String> getAttributes(COKey key) {
    return objects.get(key);
  }

  @Override
  public String toString() {
    return "RoleDef[" + name + objects + "]";
  }
}
