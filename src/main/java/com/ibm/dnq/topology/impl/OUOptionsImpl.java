/*
 * Immutable holder of one OU's option settings. The constructor checks the required options, the
 * getters return the stored values, and toString prints a compact summary.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.OUOptions;

/** Options of an OU.
*/
public final class OUOptionsImpl implements OUOptions
{
protected final boolean				ttBypass;
protected final OUOptions.LineWrapMode	lineWrap;
protected final boolean				uppercaseMT;
protected final OUOptions.FINRefExtract		finRefEx;
protected final String						crfResourcePath;

public OUOptionsImpl( boolean ttby, OUOptions.LineWrapMode lwm, boolean mtup, OUOptions.FINRefExtract frx, String crfpath )
{
  super();
  // Line wrap and FIN reference modes are required. The retype path may be null, in which case
  // getRetypeFieldsPath returns null and toString leaves it out.
  if ( lwm == null )  throw new NullPointerException( "LineWrapMode" );
  if ( frx == null )  throw new NullPointerException( "FINRefExtract" );

  ttBypass = ttby;
  lineWrap = lwm;
  uppercaseMT = mtup;
  finRefEx = frx;
  crfResourcePath = crfpath;
}//ctor

public final boolean isTTBypass()
  { return ttBypass; }

public final OUOptions.LineWrapMode getLineWrapMode()
  { return lineWrap; }

public final boolean isAllUpperMT()
  { return uppercaseMT; }

public final OUOptions.FINRefExtract getFINRefExtract()
  { return finRefEx; }

public final String getRetypeFieldsPath()
  { return crfResourcePath; }

@Override
public final String toString()
{
  // For example, bypass true, NO, F20, no upper-casing and no path give
  // "OUOptionsImpl(ttby,wrap:NO,F20)".
  StringBuilder sb = new StringBuilder( 80 );
  String cn = getClass().getName();
  cn = cn.substring( cn.lastIndexOf( '.' ) + 1 );
  sb.append( cn ).append( '(' );
  // Flags that are false and a null path are omitted rather than printed.
  if( ttBypass )
    sb.append( "ttby," );
  sb.append( "wrap:" ).append( lineWrap ).append( ',' ).append( finRefEx );
  if( uppercaseMT )
    sb.append( ",mtUP" );
  if( crfResourcePath != null )
    sb.append( ",Retype:" ).append( crfResourcePath );
  sb.append( ')' );
  return sb.toString();
}

}//OUOptionsImpl
