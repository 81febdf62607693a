package com.ibm.dnp.admt.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One Domain entry of the migration configuration (DnqAdmUtilityConfig.xml): its name, the old
 * definition sets whose messages are migrated, and the new definition set.
 */
public class Domain
{
  private final String name;
  private final List<String> oldDefSets = new ArrayList<String>();
  private final String newDefSet;

  public Domain(String name, List<String> oldDefSets, String newDefSet)
  {
    this.name = name;
    this.oldDefSets.addAll(oldDefSets);
    this.newDefSet = newDefSet;
  }

  public String getName() { return name; }
  public String getNewDefSet() { return newDefSet; }
  public List<String> getOldDefset() { return oldDefSets; }
  public int getLengthOldDefSet() { return oldDefSets.size(); }
}
