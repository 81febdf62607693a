/*
 * Stand-in for the application server's naming service, for runs outside a container: an
 * InitialContextFactory whose java:comp/env entries come from a bindings file (class-path
 * resource or file named by java.naming.provider.url). Names starting with "java:" resolve through
 * the URL context of the class path (Jetty's JNDI), so the entries are bound there, under
 * java:comp/env, unless already bound (in a web application jetty-env.xml binds them first).
 * Each line "name=kind:value" binds java:comp/env/name to
 *   connectionFactory:<broker URL>  an ActiveMQ ConnectionFactory,
 *   queue:<queue name>              a com.ibm.mq.jms.MQQueue,
 *   datasource:<JDBC URL>           an H2 DataSource,
 *   string:<text>                   the text.
 * A line "provider.settings=<resource>" also starts the remote provider server stand-in with
 * those settings (once per JVM).
 */
package standin.naming;

import com.ibm.mq.jms.MQQueue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ReadOnlyContext;
import org.h2.jdbcx.JdbcDataSource;

import standin.provider.RemoteProviderServer;

public class SettingsContextFactory implements InitialContextFactory
{
  public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
    String url = (String) env.get(Context.PROVIDER_URL);
    if (url == null) throw new NamingException(Context.PROVIDER_URL + " names no bindings file");
    Properties p;
    try {
      p = RemoteProviderServer.load(url);
    } catch (Exception x) {
      NamingException nx = new NamingException("cannot read " + url);
      nx.setRootCause(x);
      throw nx;
    }
    Map<String, Object> bindings = new HashMap<String, Object>();
    Context env0 = null;
    for (String name : p.stringPropertyNames()) {
      String v = p.getProperty(name).trim();
      if (name.equals("provider.settings")) {
        try {
          RemoteProviderServer.startFromSettings(v);
        } catch (Exception x) {
          NamingException nx = new NamingException("cannot start the remote provider stand-in");
          nx.setRootCause(x);
          throw nx;
        }
        continue;
      }
      int c = v.indexOf(':');
      String kind = c < 0 ? "" : v.substring(0, c), val = v.substring(c + 1);
      Object o;
      if (kind.equals("connectionFactory")) o = new ActiveMQConnectionFactory(val);
      else if (kind.equals("queue")) o = new MQQueue(val);
      else if (kind.equals("string")) o = val;
      else if (kind.equals("datasource")) {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(val);
        o = ds;
      }
      else throw new NamingException("unknown kind of binding: " + name + "=" + v);
      bindings.put("java:comp/env/" + name, o);
      try {
        if (env0 == null) env0 = subcontext((Context) new InitialContext().lookup("java:comp"), "env");
        String[] path = name.split("/");
        Context ctx = env0;
        for (int i = 0; i < path.length - 1; ++i) ctx = subcontext(ctx, path[i]);
        try {
          bindings.put("java:comp/env/" + name, ctx.lookup(path[path.length - 1]));
        } catch (NameNotFoundException x) {
          ctx.bind(path[path.length - 1], o);
        }
      } catch (NamingException x) {
        // a container context that takes no more entries: its own entries apply
      }
    }
    return new ReadOnlyContext(env, bindings);
  }

  private static Context subcontext(Context ctx, String name) throws NamingException {
    try {
      return (Context) ctx.lookup(name);
    } catch (NameNotFoundException x) {
      return ctx.createSubcontext(name);
    }
  }
}
