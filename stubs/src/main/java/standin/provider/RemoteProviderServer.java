/*
 * Stand-in for the remote provider server on the far side of the JMS queues (configuration proxy,
 * security proxy, event store). It answers configuration object set and security role requests
 * from a data file and keeps the events it receives.
 *
 * Settings (properties): broker.url, queue.rcp, queue.rsp, queue.event, data (resource or file),
 * events.file (optional: each event's ComIbmDni folder is appended as one line).
 * Data file lines:
 *   cfg/<OU>/<COS>/<CT>/<CO>/<attribute>=<value>    a configuration object of a set
 *   role/<role>/<OU>/<CT>/<CO>/<attribute>=<value>  a right a role grants on an object
 *   user/<user>=<role>,<role>...                    the roles of a user
 * Requests and replies are BytesMessages holding an MQRFH2 whose folder is the ComIbmDni XML;
 * a reply goes to the request's reply-to queue with the request's message ID as correlation ID.
 */
package standin.provider;

import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.was.impl.DniXml;
import com.ibm.mq.headers.MQRFH2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.w3c.dom.Element;

public class RemoteProviderServer implements MessageListener
{
  private static RemoteProviderServer running;

  private final Properties settings;
  private final Properties data;
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  private Connection connection;
  private Session session;

  public RemoteProviderServer(Properties settings) throws Exception {
    this.settings = settings;
    this.data = load(settings.getProperty("data"));
  }

  /** Reads properties from a class-path resource or else a file. */
  public static Properties load(String name) throws Exception {
    Properties p = new Properties();
    InputStream in = RemoteProviderServer.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    if (in == null) in = new FileInputStream(name);
    try {
      p.load(in);
    } finally {
      in.close();
    }
    return p;
  }

  /** Starts the server with the settings resource unless one runs already; returns the running one. */
  public static synchronized RemoteProviderServer startFromSettings(String name) throws Exception {
    if (running == null) {
      RemoteProviderServer s = new RemoteProviderServer(load(name));
      s.start();
      running = s;
    }
    return running;
  }

  public static synchronized RemoteProviderServer getRunning() {
    return running;
  }

  public synchronized void start() throws JMSException {
    connection = new ActiveMQConnectionFactory(settings.getProperty("broker.url")).createConnection();
    // one session per listener: JMS sessions are single-threaded
    for (String q : new String[] { "queue.rcp", "queue.rsp", "queue.event" }) {
      Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageConsumer c = s.createConsumer(s.createQueue(settings.getProperty(q)));
      c.setMessageListener(this);
    }
    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    connection.start();
  }

  /** The ComIbmDni folders of the events received so far. */
  public List<String> getEvents() {
    synchronized (events) {
      return new ArrayList<String>(events);
    }
  }

  public void onMessage(Message msg) {
    try {
      BytesMessage bm = (BytesMessage) msg;
      byte[] body = new byte[(int) bm.getBodyLength()];
      bm.readBytes(body);
      String dni = null;
      for (String f : new MQRFH2(new DataInputStream(new ByteArrayInputStream(body))).getFolderStrings())
        if (f.startsWith("<ComIbmDni")) dni = f;
      if (dni == null) return;
      Element root = DniXml.parse(dni);
      String ou = DniXml.text(root, "OU");
      if (DniXml.find(root, "DniEvent") != null) {
        events.add(dni);
        String file = settings.getProperty("events.file");
        if (file != null) {
          try (Writer w = new FileWriter(file, true)) {
            w.write(dni + System.lineSeparator());
          }
        }
        return;
      }
      String reply;
      Element req = DniXml.find(root, "Request");
      if (DniXml.find(root, "DniConfig") != null)
        reply = DniXml.folder(ou, "DniConfig", "GetCOS", "Response", configObjects(ou, DniXml.text(req, "COS")));
      else if (DniXml.find(root, "DniSecurity") != null) {
        List<COspec> specs = new ArrayList<COspec>();
        for (Element e : DniXml.children(req, "COspec")) specs.add(new COspec(e.getAttribute("CT"), e.getAttribute("Name")));
        reply = DniXml.folder(ou, "DniSecurity", "GetRoles", "Response", roles(ou, DniXml.text(req, "User"), specs));
      }
      else reply = DniXml.folder(ou, "Dni", "Unknown", "Response", "<Error>unknown request</Error>");
      reply(msg, reply);
    } catch (Exception x) {
      System.err.println("remote provider stand-in: " + x);
    }
  }

  private synchronized void reply(Message request, String dni) throws Exception {
    if (request.getJMSReplyTo() == null) return;
    MQRFH2 rfh2 = new MQRFH2();
    rfh2.setFolderStrings(new String[] { dni });
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    rfh2.write(new DataOutputStream(bo));
    BytesMessage m = session.createBytesMessage();
    m.writeBytes(bo.toByteArray());
    m.setJMSCorrelationID(request.getJMSMessageID());
    MessageProducer p = session.createProducer(request.getJMSReplyTo());
    p.send(m);
    p.close();
  }

  /** {@code <CO OU CT Name><Attr Name>value</Attr>...</CO>...} of the objects of a set. */
  private String configObjects(String ou, String cos) {
    return objects("cfg/" + ou + "/" + cos + "/", ou, null);
  }

  /** The objects under the prefix (".../CT/CO/attribute"), narrowed to those a spec selects. */
  private String objects(String prefix, String ou, List<COspec> specs) {
    Map<String, Map<String, String>> cos = new TreeMap<String, Map<String, String>>();
    for (String k : data.stringPropertyNames()) {
      if (!k.startsWith(prefix)) continue;
      String[] p = k.substring(prefix.length()).split("/", 3);
      if (p.length < 3) continue;
      boolean selected = specs == null;
      for (int i = 0; !selected && i < specs.size(); ++i) selected = specs.get(i).matches(p[0], p[1]);
      if (!selected) continue;
      String key = p[0] + "/" + p[1];
      if (!cos.containsKey(key)) cos.put(key, new TreeMap<String, String>());
      cos.get(key).put(p[2], data.getProperty(k));
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Map<String, String>> co : cos.entrySet()) {
      String[] tn = co.getKey().split("/", 2);
      sb.append("<CO OU=\"").append(DniXml.esc(ou)).append("\" CT=\"").append(DniXml.esc(tn[0]))
        .append("\" Name=\"").append(DniXml.esc(tn[1])).append("\">");
      for (Map.Entry<String, String> a : co.getValue().entrySet())
        sb.append("<Attr Name=\"").append(DniXml.esc(a.getKey())).append("\">").append(DniXml.esc(a.getValue())).append("</Attr>");
      sb.append("</CO>");
    }
    return sb.toString();
  }

  /** {@code <Role Name><CO ...>...</Role>...}: the user's roles with the objects of the OU the specs select. */
  private String roles(String ou, String user, List<COspec> specs) {
    StringBuilder sb = new StringBuilder();
    String roles = data.getProperty("user/" + user, "");
    for (String r : Arrays.asList(roles.split(","))) {
      r = r.trim();
      if (r.length() == 0) continue;
      String cos = objects("role/" + r + "/" + ou + "/", ou, specs);
      if (cos.length() > 0) sb.append("<Role Name=\"").append(DniXml.esc(r)).append("\">").append(cos).append("</Role>");
    }
    return sb.toString();
  }

  /** Runs the server with the settings resource or file given as argument until the process ends. */
  public static void main(String[] args) throws Exception {
    startFromSettings(args.length > 0 ? args[0] : "/dnp-provider.properties");
    System.out.println("remote provider stand-in running");
    Thread.currentThread().join();
  }
}
