package com.ibm.dnq.topology.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.weblib.json.JsonArray;
import com.ibm.dnp.weblib.json.JsonObject;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.config.ConfigSource;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A topology service reading its configuration objects from JSON properties.
 */
public class JsonTopoSvcImpl 
    extends RemoteTopoSvcImpl
{
    // Abbreviations: CO=ConfigObject, CT=ConfigType, OU=OrgUnit
    
    private static final String CLS = JsonTopoSvcImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /**
     * Create the config service from the service configuration, unless already present.
     * @throws LocException
     */
    @Override protected void ensureConfigService()
         throws LocException
    {
        // Created once on first use; later calls keep that instance.
        if (configService != null) return;
        
        // Just a wrapper around the configuration map
        configService = new JsonTopoSvcImpl.ServiceProperties(getConfig());
    }
    
    /**
     * An implementation reading from a set of key-value pairs.
     */
    public static class ServiceProperties
            implements ConfigSource
    {
        /**
         * Holds a JSON array of org-unit objects; it is required, see getOrgUnitList.
         */
        public static final String OU_LIST_PROPERTY = "json.ous";
        
        /** Constant string prefix property name for config-object lookup.
         * <br>"json.cos.{OU}.{COS}"
         */
        public static final String COS_PROPERTY_PREFIX = "json.cos.";
        
        protected final Map<String,String> serviceConfig;
        
        /**
         * 
         * @param config -- a non-null map of JSON properties
         */
        public ServiceProperties(Map<String,String> config)
        {
            if (config == null) throw new NullPointerException("config");
            // Kept by reference and read again on every lookup, so changes to the map show up in
            // later calls.
            serviceConfig = config;
        }
        
        @Override public List<ConfigObject> getOrgUnitList()
        {
            String p = serviceConfig.get(OU_LIST_PROPERTY);
            if (p != null) p = p.trim();
            // A missing or blank OU list is a configuration error. A missing config-object list
            // only yields an empty result, see getConfigObjectList.
            if (p == null || p.length() < 1) throw new IllegalStateException(OU_LIST_PROPERTY);
            
            // The JSON carries no OU, so every org-unit object gets "SYSOU" as its OU.
            List<ConfigObject> oulist = jsonToCOS("SYSOU", p);
            
            return oulist;
        }
        
        @Override public List<ConfigObject> getConfigObjectList(String ou, String cos)
                throws LocException
        {
            // Argument checks
            if (ou == null) throw new NullPointerException("OU");
            if (cos == null) throw new NullPointerException("COS");

            // Example: ou "X" and cos "Y" give the key "json.cos.X.Y".
            String pname = COS_PROPERTY_PREFIX + ou + "." + cos;
            String p = serviceConfig.get(pname);
            if (p != null) p = p.trim();
            // An unset or blank property means no objects of this kind; it is not an error.
            if (p == null || p.length() < 1) return Collections.emptyList();
            
            List<ConfigObject> colist = jsonToCOS(ou, p);
            
            return colist;
        }
    }// end public static class ServiceProperties
    
    /**
     * Translate JSON text to a list of config-objects.
     * The translation needs an up-front OU, since it's not in the JSON.
     * @param ou (not verified by this implementation)
     * @param json a JSON array of objects
     * @return a (non-null) list of config-objects
     */
    public static List<ConfigObject> jsonToCOS(String ou, String json)
         throws RuntimeException  // NPEx or IAEx
    {
        // Argument checks
        if (json == null) throw new NullPointerException("JSON");
        
        final String MTH="jsonToCOS";
        
        JsonArray ja=null;
        try
        {
            // A parse error is logged together with the full JSON text and rethrown unchecked, as
            // the throws clause notes.
            ja = new JsonParser().parse(json).asArray();
        }
        catch (ParseException px)
        {
            LOGGER.logp(Level.SEVERE,CLS,MTH, json, px);
            throw new IllegalArgumentException(px);
        }
        
        // Rejects a null array so the loop below never dereferences it.
        if (ja == null) throw new IllegalArgumentException("not an array");
        
        List<ConfigObject> result = new ArrayList<ConfigObject>(ja.getLength());
        // A single non-object element fails the whole call; no partial list is returned.
        for (JsonValue jv : ja)
        {
            if (jv.isObject()) result.add(getConfigObject(ou, jv.asObject()));
            else throw new IllegalArgumentException("non-object in array");
        }
        
        return result;
    }
    
    /**
     * Requires string members "_CT" and "_CO". The remaining members, except those starting with
     * "_" or "#", become attributes and must all be strings, otherwise IllegalArgumentException.
     */
    public static ConfigObject getConfigObject(String ou, JsonObject jo)
    {
        // Argument checks
        if (jo == null) throw new NullPointerException("JsonObject");
        
        JsonValue jv;
        
        jv = jo.getMember("_CT");
        if (jv == null || jv.isString() == false) 
            throw new IllegalArgumentException("invalid CT: "+jv);
        String ct = jv.asString();
        
        jv = jo.getMember("_CO");
        if (jv == null || jv.isString() == false) 
            throw new IllegalArgumentException("invalid CO: "+jv);
        String co = jv.asString();
        
        Map<String,String> attribs = new HashMap<String,String>();
        // Iterating the object yields its member names.
        for (String attrib : jo)
        {
            // "_" and "#" members are not attributes
            if (attrib.startsWith("_")) continue;
            if (attrib.startsWith("#")) continue;
            
            jv = jo.getMember(attrib);
            if (jv.isString() == false) 
                throw new IllegalArgumentException("non-string attribute: "+attrib);
            
            attribs.put(attrib, jv.asString());
        }
        
        // The OU is passed through as given, without checks.
        return new ConfigObject(ou, ct, co, attribs);
    }
    
}// end public class JsonTopoSvcImpl
