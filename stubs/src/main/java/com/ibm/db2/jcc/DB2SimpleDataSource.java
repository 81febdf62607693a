/* Stand-in for the DB2 JDBC driver's com.ibm.db2.jcc.DB2SimpleDataSource: hands its connections on
 * to an H2 database in DB2 mode. databaseName "mem:x", "file:path", "./path" etc. name the H2
 * database directly (a full "jdbc:..." URL is taken as is); with serverName and portNumber set and
 * a plain name, it connects to an H2 TCP server at //server:port/name; otherwise to the file
 * database ./name. Without a user, H2's default user "sa" is used. */
package com.ibm.db2.jcc;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.sql.DataSource;

public class DB2SimpleDataSource implements DataSource {
    private String serverName;
    private int portNumber;
    private String databaseName;
    private String user;
    private String password;
    private int loginTimeout;
    private PrintWriter logWriter;
    private String description;
    private String ssid;
    private int driverType = 4;
    private String traceFile;
    private int traceLevel;

    public void setServerName(String v) { serverName = v; }
    public void setPortNumber(int v) { portNumber = v; }
    public void setDatabaseName(String v) { databaseName = v; }
    public void setUser(String v) { user = v; }
    public void setPassword(String v) { password = v; }
    public void setDescription(String v) { description = v; }
    public String getDescription() { return description; }
    public void setSsid(String v) { ssid = v; }
    public void setDriverType(int v) { driverType = v; }
    public void setTraceFile(String v) { traceFile = v; }
    public void setTraceLevel(int v) { traceLevel = v; }

    /** The H2 URL these settings name. */
    public String getUrl() {
        String db = databaseName == null ? "dnq" : databaseName;
        String url;
        if (db.startsWith("jdbc:")) {
            url = db;
        } else if (db.contains(":") || db.startsWith(".") || db.startsWith("/") || db.startsWith("~")) {
            url = "jdbc:h2:" + db;
        } else if (serverName != null && portNumber > 0) {
            url = "jdbc:h2:tcp://" + serverName + ":" + portNumber + "/" + db;
        } else {
            url = "jdbc:h2:./" + db;
        }
        // TIME ZONE=UTC is added along with DB2 mode unless the URL already names a MODE, so
        // "jdbc:h2:mem:x;MODE=MySQL" is left as it is.
        return url.toUpperCase().contains("MODE=") ? url : url + ";MODE=DB2;TIME ZONE=UTC";
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String u, String p) throws SQLException {
        DriverManager.setLoginTimeout(loginTimeout);
        Connection con = DriverManager.getConnection(getUrl(), u == null ? "sa" : u, p == null ? "" : p);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
            (proxy, m, args) -> {
                // Only prepare calls are rewritten. An UPDATE or DELETE ending in an isolation
                // clause, such as "DELETE FROM T WITH UR", becomes "DELETE FROM T". The real DB2
                // driver sends SQL as written.
                if (args != null && args.length > 0 && args[0] instanceof String && m.getName().startsWith("prepare")) {
                    args[0] = dropIsolationOnChange((String) args[0]);
                }
                try {
                    return m.invoke(con, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    static String dropIsolationOnChange(String sql) {
        String s = sql.trim();
        String verb = s.length() > 6 ? s.substring(0, 6).toUpperCase() : s;
        return verb.equals("UPDATE") || verb.equals("DELETE") ? s.replaceAll("(?i)\\s+WITH\\s+(UR|CS|RS|RR)$", "") : sql;
    }

    public PrintWriter getLogWriter() { return logWriter; }
    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
    public int getLoginTimeout() { return loginTimeout; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("not a wrapper for " + iface);
    }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
