/*
 * Holds one org unit's options as fixed values: the test-type bypass flag, the FIN reference
 * extraction strategy and an optional retype fields path, each set once by the constructor and
 * returned as stored.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.OUOptions;

public final class OUOptionsImpl implements OUOptions
{
  protected final boolean ttBypass;
  protected final FINRefExtract finRefEx;
  protected final String crfResourcePath;

  public OUOptionsImpl(boolean ttBypass, FINRefExtract finRefEx,
      String crfResourcePath)
  {
    // The strategy is required so getFINRefExtract never returns null, while the retype path may
    // be null.
    if (finRefEx == null)
      throw new NullPointerException("FINRefExtract");
    this.ttBypass = ttBypass;
    this.finRefEx = finRefEx;
    this.crfResourcePath = crfResourcePath;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.topology.OUOptions#isTTBypass()
   */
  public final boolean isTTBypass()
  {
    return ttBypass;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.topology.OUOptions#getFINRefExtract()
   */
  public final FINRefExtract getFINRefExtract()
  {
    return finRefEx;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.topology.OUOptions#getRetypeFieldsPath()
   */
  public final String getRetypeFieldsPath()
  {
    return crfResourcePath;
  }

  @Override
  public final String toString()
  {
    StringBuilder sb = new StringBuilder(80);
    String cn = getClass().getName();
    // If the name has no dot, lastIndexOf gives -1, so the whole name is kept.
    cn = cn.substring(cn.lastIndexOf('.') + 1); // get short name less package
    // For example, true, F20 and a null path give "OUOptionsImpl(ttby,F20)".
    sb.append(cn).append('(');
    if (ttBypass)
      sb.append("ttby,");
    sb.append(finRefEx);
    if (crfResourcePath != null)
      sb.append(",Retype:").append(crfResourcePath);
    sb.append(')');
    return sb.toString();
  }
}
