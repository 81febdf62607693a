/*
 * Implements the remote provider by exchanging XML folders built with DniXml over sessions from
 * one JmsAdapter. init may first give the adapter a lookup context built from the "jndi."
 * settings. Each public call builds a request, opens a session, sends or calls through it, and
 * closes the session in finally. store sends without reading a reply, while the configuration and
 * security queries parse the Response element of the reply into maps or RoleDef objects. Other
 * LocExceptions are rewrapped as each method's own type, but EventException and TimeoutException
 * pass through unchanged.
 */
package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.ConfigurationException;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.common.EventException;
import com.ibm.dnp.jab.common.JabMessages;
import com.ibm.dnp.jab.common.RoleDef;
import com.ibm.dnp.jab.common.SecurityException;
import com.ibm.dnp.jab.common.TimeoutException;
import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.services.AbstractPermService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Element;

/**
 * Remote provider over JMS (JmsAdapter/JmsSession): events go to the remote event queue,
 * configuration object sets are asked of the remote configuration proxy (RCP), security roles of
 * the remote security proxy (RSP). The JMS objects are looked up under java:comp/env/jms/dni/*;
 * settings "jndi.&lt;property&gt;" give the InitialContext environment (e.g.
 * jndi.java.naming.factory.initial) when the container provides none.
 */
public class RemoteProviderServiceImpl extends AbstractPermService implements RemoteProviderService
{
  private static final String CLS = RemoteProviderServiceImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  public static final String JNDI_PREFIX = "jndi.";

  /**
   * A single adapter shared by all calls; each call gets its own session from it.
   */
  protected final JmsAdapter jms_adapter = new JmsAdapter();

  /**
   * The InitialContext environment from the "jndi." settings, or null when there are none.
   */
  public static Hashtable<String, Object> jndiEnvironment(Map<String, String> cfg) {
    // Example: {"jndi.java.naming.provider.url"="x", "schema"="S"} gives
    // {java.naming.provider.url=x}, with the prefix cut off and other keys ignored.
    Hashtable<String, Object> env = new Hashtable<String, Object>();
    for (Map.Entry<String, String> e : cfg.entrySet())
      if (e.getKey().startsWith(JNDI_PREFIX)) env.put(e.getKey().substring(JNDI_PREFIX.length()), e.getValue());
    // Null instead of an empty table, so callers can tell that no setting had the prefix.
    return env.isEmpty() ? null : env;
  }

  @Override
  public void init() throws LocException {
    Hashtable<String, Object> env = jndiEnvironment(getConfig());
    // Without "jndi." settings, setLookupContext is never called.
    if (env != null) {
      try {
        jms_adapter.setLookupContext(new InitialContext(env));
      } catch (NamingException nx) {
        // Logged as well as thrown, so the failure appears in this class's log.
        LocException lx = new LocException(JabMessages.JNDI_INIT_FAILED_0, nx);
        LogUtil.log(LOGGER, CLS, "init", lx);
        throw lx;
      }
    }
  }

  public void store(String ou, EventData data, boolean transactional) throws IllegalArgumentException, EventException {
    // Preconditions: the OU argument, the data and its event ID must be set. A missing parameter
    // list or missing optional fields are fine.
    if (ou == null || data == null || data.getEventId() == null)
      throw new IllegalArgumentException("OU, event data and event ID are required");
    StringBuilder sb = new StringBuilder(400);
    // Created per call because SimpleDateFormat is not thread-safe; set to UTC so the stamp does
    // not depend on the server's time zone.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    df.setTimeZone(TimeZone.getTimeZone("UTC"));
    sb.append("<TimeStamp dnidt='dateTime'>").append(df.format(data.getDate())).append("</TimeStamp>");
    // The event ID is written as its message code's code, not as the constant's name.
    DniXml.elem(sb, "EventId", data.getEventId().getMessageCode(null).getCode());
    // The event's own OU takes precedence here; the folder's OU element at the request level still
    // uses the ou argument.
    DniXml.elem(sb, "OU", data.getOu() != null ? data.getOu() : ou);
    DniXml.elem(sb, "Service", data.getService());
    DniXml.elem(sb, "SystemId", data.getSystemId());
    DniXml.elem(sb, "ComponentName", data.getComponent());
    if (data.getHeaderFields() != null) {
      DniXml.elem(sb, "BusinessGroup", data.getHeaderFields().getBusinessGroup());
      DniXml.elem(sb, "MessageGroup", data.getHeaderFields().getMessageGroup());
    }
    DniXml.elem(sb, "SearchKey", data.getSearchKey());
    Object[] params = data.getParameters();
    // Numbered from 1: three parameters give Parameter1 to Parameter3. A null entry becomes the
    // text "null" through String.valueOf, because elem only skips null objects.
    for (int i = 0; params != null && i < params.length; ++i)
      DniXml.elem(sb, "Parameter" + (i + 1), String.valueOf(params[i]));
    String dni = DniXml.folder(ou, "DniEvent", "Store", "Request", sb);
    MessagingSession session = null;
    try {
      session = jms_adapter.createSession();
      session.sendEventRequest(dni);
    } catch (EventException ex) {
      throw ex;
    } catch (LocException lx) {
      throw new EventException(JabMessages.EVENT_SEND_FAILED_0, lx);
    } finally {
      // Closed before any nested event is stored, so the recursion never holds two sessions at
      // once.
      close(session);
    }
    // the event an event is about follows it
    if (data.getNested() != null) store(ou, data.getNested(), transactional);
  }

  public Map<String, Map<String, String>> getConfigurationObjectSet(String ou, String cos)
    throws ConfigurationException, TimeoutException
  {
    StringBuilder sb = new StringBuilder();
    DniXml.elem(sb, "COS", cos);
    try {
      String reply = call(true, DniXml.folder(ou, "DniConfig", "GetCOS", "Request", sb));
      // A null reply is handed back as null, whereas getSecurityRoles treats it as invalid data.
      if (reply == null) return null;
      Element rsp = response(reply);
      Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
      // Only direct CO children of Response are read. A repeated key keeps its first position in
      // the map but takes the later attributes.
      for (Element co : DniXml.children(rsp, "CO"))
        result.put(key(co).toString(), attributes(co));
      return result;
    } catch (TimeoutException tx) {
      throw tx;
    } catch (LocException lx) {
      throw ConfigurationException.wrap(lx);
    }
  }

  public List<RoleDef> getSecurityRoles(String ou, String user, Collection<? extends COspec> criteria)
    throws SecurityException, TimeoutException
  {
    StringBuilder sb = new StringBuilder();
    DniXml.elem(sb, "User", user);
    // criteria must not be null; each entry becomes an empty COspec element whose CT and Name
    // attributes are escaped.
    for (COspec c : criteria)
      sb.append("<COspec CT=\"").append(DniXml.esc(c.getType())).append("\" Name=\"").append(DniXml.esc(c.getName())).append("\"/>");
    try {
      String reply = call(false, DniXml.folder(ou, "DniSecurity", "GetRoles", "Request", sb));
      if (reply == null) throw new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0);
      List<RoleDef> roles = new ArrayList<RoleDef>();
      for (Element r : DniXml.children(response(reply), "Role")) {
        // getAttribute returns an empty string, not null, when Name is missing.
        RoleDef role = new RoleDef(r.getAttribute("Name"));
        for (Element co : DniXml.children(r, "CO"))
          role.put(key(co), attributes(co));
        roles.add(role);
      }
      return roles;
    } catch (TimeoutException tx) {
      throw tx;
    } catch (LocException lx) {
      throw SecurityException.wrap(lx);
    }
  }

  /** Opens a session, asks the remote configuration proxy (rcp) or security proxy, closes the session. */
  private String call(boolean rcp, String dni) throws LocException {
    MessagingSession session = null;
    try {
      session = jms_adapter.createSession();
      // true asks the configuration proxy, false the security proxy; the session is closed even
      // when the call throws.
      return rcp ? session.callRCP(dni) : session.callRSP(dni);
    } finally {
      close(session);
    }
  }

  /** The Response element of a reply; an Error in it becomes an exception. */
  protected static Element response(String reply) throws LocException {
    Element rsp;
    try {
      // find searches at any depth, so the first Response anywhere in the reply is used; parse
      // errors become INVALID_DATA_IN_RESPONSE_0.
      rsp = DniXml.find(DniXml.parse(reply), "Response");
    } catch (Exception x) {
      throw new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0, x);
    }
    if (rsp == null) throw new LocException(JabMessages.INVALID_DATA_IN_RESPONSE_0);
    String err = DniXml.text(rsp, "Error");
    // Any Error element counts, even an empty one, since its text is then "" rather than null.
    if (err != null) throw new LocException(JabMessages.PROVIDER_ERROR_1, new Object[] { err }, null);
    return rsp;
  }

  protected static COKey key(Element co) {
    // Missing attributes become empty strings in the key.
    return new COKey(co.getAttribute("OU"), co.getAttribute("CT"), co.getAttribute("Name"));
  }

  protected static Map<String, String> attributes(Element co) {
    Map<String, String> attrs = new HashMap<String, String>();
    for (Element a : DniXml.children(co, "Attr"))
      attrs.put(a.getAttribute("Name"), a.getTextContent());
    return attrs;
  }

  protected static void close(MessagingSession session) {
    // Null when createSession itself failed.
    if (session == null) return;
    try {
      // Close failures are swallowed so they cannot replace the call's result or exception.
      session.closeSession();
    } catch (LocException lx) {
      // already logged by the session
    }
  }
}
