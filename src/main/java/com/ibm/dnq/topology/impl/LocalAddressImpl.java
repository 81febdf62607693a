/*
 * Immutable local address that adds a format, a required key and an optional display name to the
 * inherited address id. COMPARATOR orders addresses by key, and toString(StringBuilder) rewrites
 * the text already in the builder to show the key, format and display name.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageAddressModelObject;
import com.ibm.dnq.topology.LocalAddress;

public class LocalAddressImpl extends MessageAddressModelObject implements LocalAddress
{
private final AddressFormat addrFormat;
private final String		addrKey;
private final String		dispName;

//--------
// support
//--------

public static class Comparator implements java.util.Comparator<LocalAddress>
{
  public int compare( LocalAddress la1, LocalAddress la2 )
  {
    // A null address sorts before any other, and the same reference compares equal.
    if ( la1 == la2 )  return 0;
    if ( la1 == null )  return -1;
    if ( la2 == null )  return 1;
    return la1.getKey().compareTo( la2.getKey() );
  }
}//Comparator
public static Comparator COMPARATOR = new Comparator();

//--------
//LocalAddress
//--------

public LocalAddressImpl( MessageAddressID id, AddressFormat af, String key, String disp )
{
    super( id );

    // The key is required because compare and toString use it without a null check; the format and
    // display name may be null.
    if ( key == null )  throw new NullPointerException( "key" );
    addrFormat = af;
    addrKey = key;
    dispName = disp;
}//ctor

public final AddressFormat getAddressFormat()
  { return addrFormat; }

public final String getKey()
  { return addrKey; }

public final String getDisplayName()
  { return dispName; }

protected void toString( StringBuilder sb )
{
  // Removes as many leading characters as this class's package prefix is long.
  sb.delete( 0, getClass().getName().lastIndexOf( '.' ) + 1 );

  // insert "@"+key before "::", then the address format between its two colons
  int dblcln = sb.indexOf( "::" );
  sb.insert( dblcln, '@');
  sb.insert( dblcln + 1, addrKey );
  // For "LocalAddressImpl::x" with key "K", the "::" moves from 16 to 18 and the format lands at
  // 19, giving "LocalAddressImpl@K:<format>:x".
  dblcln += 1 + addrKey.length();

  if ( addrFormat != null )  sb.insert( dblcln + 1, addrFormat );

  // The display name, when set, is appended after a slash.
  if ( dispName != null )  sb.append( '/' ).append( dispName );
}

}//LocalAddressImpl
