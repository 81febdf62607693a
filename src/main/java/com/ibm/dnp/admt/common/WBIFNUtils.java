package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.msg.ActionFolder;
import com.ibm.dnp.admt.msg.ComIbmDniFolder;
import com.ibm.dnp.admt.msg.EventStoreRequest;
import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * This helper class is used to load, validate and write the configuration data for WBIFN deployment.
 *
 */
public class WBIFNUtils
{
  private static final String sourceClass = WBIFNUtils.class.getName();
  private static final Logger logger = Logger.getLogger(sourceClass);

  public static final String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  public static final String TIMEZONE_ID_UTC = "UTC";

  /**
   * This is a utility class that needs no instances.
   */
  private WBIFNUtils() {}

  /**
   * Initialize the {@link WBIFNAttributes} part of some WBIFN configuration data with the values we've preloaded. We'll match our WBIFN keys against the snippet of config data,
   * and initialize the WBIFN config data.
   * 
   * @param wbifn * {@link WBIFNAttributes} object to initialize.
   * @param keyPrefix Text to prepend to WBIFN config keys.
   * @param props Key-value configuration data we have preloaded.
   * @param rawProps Raw key-value configuration data we have preloaded.
   * @throws LocException
   */
  public static final void initialize(
    final WBIFNAttributes wbifn,
    final String          keyPrefix,
    final Properties      props,
    final Properties      rawProps)
    throws LocException
  {
    final String sourceMethod = "initialize";
    logger.entering(sourceClass, "initialize");

    try
    {
      // A key that is absent or empty leaves its field null. rawProps is not read here. The
      // finally block keeps the entering and exiting log entries paired.
      wbifn.setInstance(props.getProperty(keyPrefix+"instance"));
      wbifn.setOu(props.getProperty(keyPrefix+"ou"));

      wbifn.setEventQueueName(props.getProperty(keyPrefix+"event.queueName"));
      wbifn.setCfgProviderQueueName(props.getProperty(keyPrefix+"cfgProvider.queueName"));

      wbifn.setMwhTableName(props.getProperty(keyPrefix+"mwhTable.name"));
      wbifn.setMwhTableSchema(props.getProperty(keyPrefix+"mwhTable.schema"));
    }
    finally
    {
      logger.exiting(sourceClass, "initialize");
    }
  }

  /**
   * Validate the provided WBIFN configuration data.
   * 
   * @param wbifn The WBIFN configuration data to validate.
   * @param keyPrefix Prefix of the configuration keys.
   * @param flags The component flags selecting which parts are validated.
   * @param rawProps Raw property values specified, used for reporting missing properties.
   * @throws WbifnException If anything is wrong.
   */
  public static final void validate(
    final WBIFNAttributes   wbifn,
    final String            keyPrefix,
    final EnumSet<ComponentFlags> flags,
    final Properties        rawProps)
    throws WbifnException
  {
    final String sourceMethod = "validate";
    logger.entering(sourceClass, sourceMethod);

    try
    {
      // The WMQ part is checked under keyPrefix + "wmq." only when the WMQ flag is set. Instance
      // and event queue name are always required. The MWH table name and schema are required only
      // with the MWH flag.
      if (flags.contains(ComponentFlags.WMQ))
      {
        WMQUtils.validate(wbifn.wmq, keyPrefix + "wmq.", rawProps);
      }

      if (wbifn.getInstance() == null)
      {
        CommonUtils.failMissingProperty(keyPrefix + "instance", rawProps);
      }

      if (wbifn.getEventQueueName() == null)
      {
        CommonUtils.failMissingProperty(keyPrefix + "event.queueName", rawProps);
      }

      if (flags.contains(ComponentFlags.MWH))
      {
        if (wbifn.getMwhTableName() == null)
          CommonUtils.failMissingProperty(keyPrefix+"mwhTable.name", rawProps);
        if (wbifn.getMwhTableSchema() == null)
          CommonUtils.failMissingProperty(keyPrefix+"mwhTable.schema", rawProps);
      }
    }
    finally
    {
      logger.exiting(sourceClass, sourceMethod);
    }
  }

  /**
   * write a dniXml Header message to the writer.
   *
   * @param w
   * @param comIbmDni
   * @throws IOException
   */
  public static final void writeXml(Writer w, ComIbmDniFolder comIbmDni) throws IOException
  {
    // Elements are written in a fixed order: Version, ClientLocale, OU, header fields, Properties,
    // Function. Version and OU are always written, so version and ou must not be null, because
    // writeText calls length() on its text.
    w.write("<Version>");
    writeText(w, comIbmDni.version);
    w.write("</Version>");

    // ClientLocale is written only when at least one of its parts is set, and then contains only
    // the parts that are set.
    if (comIbmDni.country != null || comIbmDni.language != null || comIbmDni.variant != null)
    {
      w.write("<ClientLocale>");
      if (comIbmDni.country != null)
      {
        w.write("<Country>");
        writeText(w, comIbmDni.country);
        w.write("</Country>");
      }
      if (comIbmDni.language != null)
      {
        w.write("<Language>");
        writeText(w, comIbmDni.language);
        w.write("</Language>");
      }
      if (comIbmDni.variant != null)
      {
        w.write("<Variant>");
        writeText(w, comIbmDni.variant);
        w.write("</Variant>");
      }
      w.write("</ClientLocale>");
    }
    w.write("<OU>");
    writeText(w, comIbmDni.ou);
    w.write("</OU>");

    // Optional fields are left out entirely when null, rather than written as empty elements.
    if (comIbmDni.hdrFields != null)
    {
      if (comIbmDni.hdrFields.getBusinessGroup() != null)
      {
        w.write("<BusinessGroup>");
        writeText(w, comIbmDni.hdrFields.getBusinessGroup());
        w.write("</BusinessGroup>");
      }
      if (comIbmDni.hdrFields.getMessageGroup() != null)
      {
        w.write("<MessageGroup>");
        writeText(w, comIbmDni.hdrFields.getMessageGroup());
        w.write("</MessageGroup>");
      }
      if (comIbmDni.hdrFields.getExternalMessageId() != null)
      {
        w.write("<ExternalMessageId>");
        writeText(w, comIbmDni.hdrFields.getExternalMessageId());
        w.write("</ExternalMessageId>");
      }
    }

    if (comIbmDni.properties != null)
    {
      w.write("<Properties>");
      if (comIbmDni.properties.common != null)
      {
        w.write("<Common>");
        if (comIbmDni.properties.common.broker != null)
        {
          w.write("<Broker>");
          writeText(w, comIbmDni.properties.common.broker);
          w.write("</Broker>");
        }
        if (comIbmDni.properties.common.queueManager != null)
        {
          w.write("<QueueManager>");
          writeText(w, comIbmDni.properties.common.queueManager);
          w.write("</QueueManager>");
        }
        if (comIbmDni.properties.common.executionGroup != null)
        {
          w.write("<ExecutionGroup>");
          writeText(w, comIbmDni.properties.common.executionGroup);
          w.write("</ExecutionGroup>");
        }
        if (comIbmDni.properties.common.messageFlow != null)
        {
          w.write("<MessageFlow>");
          writeText(w, comIbmDni.properties.common.messageFlow);
          w.write("</MessageFlow>");
        }
        if (comIbmDni.properties.common.instance != null)
        {
          w.write("<Instance>");
          writeText(w, comIbmDni.properties.common.instance);
          w.write("</Instance>");
        }
        if (comIbmDni.properties.common.schemaEvent != null)
        {
          w.write("<SchemaEvent>");
          writeText(w, comIbmDni.properties.common.schemaEvent);
          w.write("</SchemaEvent>");
        }
        if (comIbmDni.properties.common.schemaConfig != null)
        {
          w.write("<SchemaConfig>");
          writeText(w, comIbmDni.properties.common.schemaConfig);
          w.write("</SchemaConfig>");
        }
        if (comIbmDni.properties.common.service != null)
        {
          w.write("<Service>");
          writeText(w, comIbmDni.properties.common.service);
          w.write("</Service>");
        }
        if (comIbmDni.properties.common.cosName != null)
        {
          w.write("<COSName>");
          writeText(w, comIbmDni.properties.common.cosName);
          w.write("</COSName>");
        }
        if (comIbmDni.properties.common.brokerUID != null)
        {
          w.write("<BrokerUID>");
          writeText(w, comIbmDni.properties.common.brokerUID);
          w.write("</BrokerUID>");
        }
        if (comIbmDni.properties.common.lastUpdate != null)
        {
          w.write("<LastUpdate>");
          writeText(w, comIbmDni.properties.common.lastUpdate);
          w.write("</LastUpdate>");
        }
        if (comIbmDni.properties.common.osType != null)
        {
          w.write("<OSType>");
          writeText(w, comIbmDni.properties.common.osType);
          w.write("</OSType>");
        }
        if (comIbmDni.properties.common.runtimeDir != null)
        {
          w.write("<RuntimeDir>");
          writeText(w, comIbmDni.properties.common.runtimeDir);
          w.write("</RuntimeDir>");
        }
        w.write("</Common>");
      }
      w.write("</Properties>");
    }

    // The request's service and action (the response's, where there is no request) become element
    // names nested inside Function, as Function, then service, then action. They are written
    // without escaping, so both must be valid XML names.
    if (comIbmDni.functionRequest != null || comIbmDni.functionResponse != null)
    {
      ActionFolder function = comIbmDni.functionRequest != null ? comIbmDni.functionRequest : comIbmDni.functionResponse;
      w.write("<Function>");
      w.write("<");
      w.write(function.getService());
      w.write(">");
      w.write("<");
      w.write(function.getAction());
      w.write(">");
      if (comIbmDni.functionRequest != null)
      {
        w.write("<Request>");
        // Only an EventStoreRequest gets a body; any other request type gives an empty Request
        // element. Response is always written empty.
        if (comIbmDni.functionRequest instanceof EventStoreRequest)
        {
          EventStoreRequest eventStoreRequest = (EventStoreRequest)comIbmDni.functionRequest;
          writeXml(w, eventStoreRequest);
        }
        w.write("</Request>");
      }
      if (comIbmDni.functionResponse != null)
      {
        w.write("<Response>");
        w.write("</Response>");
      }
      // Closing tags are written in the reverse order of the opening ones.
      w.write("</");
      w.write(function.getAction());
      w.write(">");
      w.write("</");
      w.write(function.getService());
      w.write(">");
      w.write("</Function>");
    }
  }

  /**
   * Write the event data of an event store request as XML to the writer.
   *
   * @param w Writer to write to.
   * @param request * {@link EventStoreRequest} request describing the event.
   * @throws IOException If anything goes wrong writing.
   */
  public static final void writeXml(Writer w, EventStoreRequest request) throws IOException
  {
    w.write("<TimeStamp dnidt='dateTime'>");
    // A new SimpleDateFormat is created on each call because instances are not thread-safe. The
    // time is written in UTC without milliseconds, so 13:05:09.500 UTC becomes ...T13:05:09.
    // TimeStamp, EventId and OU are always written, so the date, event id and OU must be set.
    DateFormat dateFormat = new SimpleDateFormat(ISO_DATETIME_FORMAT);
    dateFormat.setTimeZone(TimeZone.getTimeZone(TIMEZONE_ID_UTC));
    String timeStampStr = dateFormat.format(request.data.getDate());
    w.write(timeStampStr);
    w.write("</TimeStamp>");

    w.write("<EventId>");
    writeText(w, request.data.getEventId().getMessageCode(null).getCode());
    w.write("</EventId>");

    w.write("<OU>");
    writeText(w, request.data.getOu());
    w.write("</OU>");

    if (request.data.getService() != null)
    {
      w.write("<Service>");
      writeText(w, request.data.getService());
      w.write("</Service>");
    }

    if (request.data.getSystemId() != null)
    {
      w.write("<SystemId>");
      writeText(w, request.data.getSystemId());
      w.write("</SystemId>");
    }

    if (request.data.getComponent() != null)
    {
      w.write("<ComponentName>");
      writeText(w, request.data.getComponent());
      w.write("</ComponentName>");
    }

    if (request.messageFlow != null)
    {
      w.write("<MessageFlow>");
      writeText(w, request.messageFlow);
      w.write("</MessageFlow>");
    }

    if (request.executionGroup != null)
    {
      w.write("<ExecutionGroup>");
      writeText(w, request.executionGroup);
      w.write("</ExecutionGroup>");
    }

    if (request.broker != null)
    {
      w.write("<Broker>");
      writeText(w, request.broker);
      w.write("</Broker>");
    }

    //data to be entered in DNP Header
    if (request.data.getHeaderFields() != null)
    {
      if (request.data.getHeaderFields().getBusinessGroup() != null)
      {
        w.write("<BusinessGroup>");
        writeText(w, request.data.getHeaderFields().getBusinessGroup());
        w.write("</BusinessGroup>");
      }

      if (request.data.getHeaderFields().getMessageGroup() != null)
      {
        w.write("<MessageGroup>");
        writeText(w, request.data.getHeaderFields().getMessageGroup());
        w.write("</MessageGroup>");
      }
    }

    if (request.data.getSearchKey() != null)
    {
      w.write("<SearchKey>");
      writeText(w, request.data.getSearchKey());
      w.write("</SearchKey>");
    }

    if (request.data.getParameters() != null)
    {
      for (int i = 0; i < request.data.getParameters().length; i++)
      {
        // Parameters are numbered from 1 in element names, so the first array entry becomes
        // Parameter1. Non-string values are written through toString().
        String name = "Parameter" + (i+1);
        Object value = request.data.getParameters()[i];
        String strValue;

        if (value instanceof String)
          strValue = (String)value;
        else
          strValue = value.toString();

        w.write("<");
        w.write(name);
        w.write(">");
        writeText(w, strValue);
        w.write("</");
        w.write(name);
        w.write(">");
      }
    }
  }

  /**
   * Write text as XML character data to the writer.
   *
   * @param w Writer to write to.
   * @param text Text to write.
   * @throws IOException If anything goes wrong writing.
   */
  private static void writeText(Writer w, String text) throws IOException
  {
    // Escapes the five XML special characters, so the output fits both element content and quoted
    // attribute values. All other characters pass through unchanged. text must not be null.
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '<': w.write("&lt;"); break;
        case '>': w.write("&gt;"); break;
        case '&': w.write("&amp;"); break;
        case '"': w.write("&quot;"); break;
        case '\'': w.write("&apos;"); break;
        default: w.write(c);
      }
    }
  }
}
