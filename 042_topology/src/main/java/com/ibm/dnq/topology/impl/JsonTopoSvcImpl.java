/*
 * Supplies this topology service with a config source read from a flat string map, where each OU's
 * config objects are stored as one JSON array. ensureConfigService wraps getConfig() in a
 * ServiceProperties on first use. Its getConfigObjectList reads the "json.<ou>.<cos>" property and
 * passes the text to jsonToCOS, which parses the array and turns each element into a ConfigObject
 * through getConfigObject. Malformed JSON or bad members surface as IllegalArgumentException, not
 * LocException.
 */
package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.misc.Splitter;
import com.ibm.dnp.weblib.json.JsonArray;
import com.ibm.dnp.weblib.json.JsonObject;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.config.ConfigSource;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JsonTopoSvcImpl extends RemoteTopoSvcImpl
{
private static final String CLS = JsonTopoSvcImpl.class.getName();
private static final Logger LOGGER = Logger.getLogger( CLS );

    @Override
  protected void ensureConfigService() throws LocException
  {
    // Built only once; later calls keep the existing source and the map getConfig() returned on
    // that first call.
    if ( configService != null )
      return;
    configService = new ServiceProperties( getConfig() );
  }

  //--------
  // helper classes, functions
  //--------

public static class ServiceProperties implements ConfigSource
{
  public static final String OU_LIST_PROPERTY = "org.units";
  public static final String COS_PROPERTY_PREFIX = "json.";

  protected final Map<String,String> serviceConfig;

  public ServiceProperties( Map<String,String> config )
  {
    if ( config == null )
      throw new NullPointerException( "config" );

    serviceConfig = config;
  }

  public List<String> getAllOUNam()
  {
    // OU names come from the single comma-separated "org.units" property.
    String value = serviceConfig.get( OU_LIST_PROPERTY );
    if ( value != null )
      value = value.trim();
    String[] ounames = Splitter.split( value, Splitter.REGEX_SPLIT_AT_COMMA );
    // Arrays.asList returns a fixed-size list, so callers can't add or remove names.
    return Arrays.asList( ounames );
  }

  // reads the JSON array stored under "json.<ou>.<cos>"
  public List<ConfigObject> getConfigObjectList( String ou, String cos ) throws LocException
  {
    if ( ou  == null )  throw new NullPointerException( "OU" );
    if ( cos == null )  throw new NullPointerException( "COS" );

    String pname;
    // For example, ou "A" and cos "x" read property "json.A.x".
    pname = COS_PROPERTY_PREFIX + ou + "." + cos;
    String value = serviceConfig.get( pname );
    if ( value != null )  value = value.trim();
    // A missing or blank property gives an empty immutable list instead of a parse error.
    if ( value == null || value.length() < 1 )  return Collections.emptyList();
    List<ConfigObject> colist = jsonToCOS( ou, value );
    return colist;
  }

}//ServiceProperties

public static List<ConfigObject> jsonToCOS( String ou, String json ) throws RuntimeException
{
  if ( json == null )  throw new NullPointerException( "JSON" );

  final String MTH = "jsonToCOS";

  JsonArray ja = null;
  try {
    ja = new JsonParser().parse( json ).asArray();
  } catch ( ParseException px ) {
    // The whole JSON text is logged as the message, then rethrown unchecked with the
    // ParseException as cause.
    LOGGER.logp( Level.SEVERE, CLS, MTH, json, px );
    throw new IllegalArgumentException( px );
  }
  // A null from asArray is reported as "not an array".
  if ( ja == null )  throw new IllegalArgumentException( "not an array" );

  List<ConfigObject> result = new ArrayList( ja.getLength() );
  for ( JsonValue jv : ja ) {
    // One non-object element aborts the whole list, so there are no partial results.
    if ( !jv.isObject() )  throw new IllegalArgumentException( "non-object in array" );
    result.add( getConfigObject( ou, jv.asObject() ) );
  }

  return result;
}

public static ConfigObject getConfigObject( String ou, JsonObject jo )
{
  if ( jo == null )  throw new NullPointerException( "JsonObject" );

  // "_CT" and "_CO" must both be present as strings, or an IllegalArgumentException quoting the
  // bad value is thrown.
  JsonValue jv = jo.getMember( "_CT" );
  if ( jv == null || !jv.isString() )
    throw new IllegalArgumentException( "invalid CT: " + jv );
  String ct = jv.asString();
  jv = jo.getMember( "_CO" );
  if ( jv == null || !jv.isString() )
    throw new IllegalArgumentException( "invalid CO: " + jv );
  String co = jv.asString();

  // members starting with "_" or "#" are not attributes
  Map<String,String> attribs = new HashMap();
  for ( String attrib : jo ) {
    // For example, {"_CT":"a","_CO":"b","#n":"x","k":"v"} yields the attributes {k=v}.
    if ( attrib.startsWith( "_" ) || attrib.startsWith( "#" ) )  continue;
    jv = jo.getMember( attrib );
    // Numbers, booleans and nested values are rejected, not converted.
    if ( !jv.isString() )  throw new IllegalArgumentException( "non-string attribute: "+ attrib );
    attribs.put( attrib, jv.asString() );
  }

  return new ConfigObject( ou, ct, co, attribs );
}

}//JsonTopoSvcImpl
