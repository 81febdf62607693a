/*
 * Null-tolerant string equality helper where two nulls count as equal.
 */
package com.ibm.dnp.util.model.misc;

public final class DataUtil {

  private DataUtil() {}
  
  public static final boolean same(String s1, String s2) {
    // Identity covers both-null; a null s1 with non-null s2 yields false.
    return (s1==s2) || (s1!=null&&s1.equals(s2));
  }

}
