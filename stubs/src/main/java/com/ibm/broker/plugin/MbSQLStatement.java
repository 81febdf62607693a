/* Stand-in for the message broker's MbSQLStatement (com.ibm.broker.plugin). It runs statements of
 * the form  SET Output<Tree>.<path>[] = PASSTHRU('<sql>');  handing <sql> over JDBC to the data
 * source named by the ODBC name, given by the settings (system properties)
 * broker.dsn.<name>.url, broker.dsn.<name>.user, broker.dsn.<name>.password (e.g. an H2 URL).
 * Each result row becomes one element <path's last name> with one child per column. */
package com.ibm.broker.plugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MbSQLStatement {
    private static final Pattern SET_PASSTHRU = Pattern.compile(
            "(?s)\\s*SET\\s+(OutputLocalEnvironment|OutputRoot)\\.([\\w.]+?)(\\[\\])?\\s*=\\s*PASSTHRU\\s*\\(\\s*'(.*)'\\s*\\)\\s*;?\\s*");
    private final String dataSource;
    private final String statement;
    private boolean throwOnError = true;
    private boolean warningsAsErrors = false;
    private int sqlCode = 0;

    public MbSQLStatement(String dataSource, String statement) {
        this.dataSource = dataSource;
        this.statement = statement;
    }

    public void setThrowExceptionOnDatabaseError(boolean b) { throwOnError = b; }

    public void setTreatWarningsAsErrors(boolean b) { warningsAsErrors = b; }

    public int getSQLCode() { return sqlCode; }

    /**
     * The in assembly is never read here, so the SQL text is used exactly as written. In the
     * broker, the statement's Input correlation names read from in.
     */
    public void select(MbMessageAssembly in, MbMessageAssembly out) throws MbException {
        Matcher m = SET_PASSTHRU.matcher(statement);
        // Only SET ... PASSTHRU statements run in this stub. Any other ESQL is refused, whereas
        // the broker's MbSQLStatement runs general ESQL.
        if (!m.matches()) throw new MbException("Unsupported ESQL statement: " + statement);
        MbMessage tree = m.group(1).equals("OutputRoot") ? out.getMessage() : out.getLocalEnvironment();
        String[] path = m.group(2).split("\\.");
        String sql = m.group(4).replace("''", "'").trim();
        if (sql.endsWith(";")) sql = sql.substring(0, sql.length() - 1);
        sqlCode = 0;
        String url = System.getProperty("broker.dsn." + dataSource + ".url");
        try {
            if (url == null) throw new SQLException("Data source " + dataSource + " is not configured (broker.dsn." + dataSource + ".url)", "IM002", -1);
            try (Connection c = DriverManager.getConnection(url, System.getProperty("broker.dsn." + dataSource + ".user", ""),
                    System.getProperty("broker.dsn." + dataSource + ".password", ""));
                 Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery(sql)) {
                MbElement parent = tree.getRootElement();
                for (int i = 0; i < path.length - 1; i++) {
                    MbElement next = parent.getFirstElementByPath(path[i]);
                    parent = next != null ? next : parent.createElementAsLastChild(MbElement.TYPE_NAME, path[i], null);
                }
                String last = path[path.length - 1];
                for (MbElement old; (old = parent.getFirstElementByPath(last)) != null; ) old.detach();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    MbElement row = parent.createElementAsLastChild(MbElement.TYPE_NAME, last, null);
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        row.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, md.getColumnLabel(i), rs.getObject(i));
                }
                if (warningsAsErrors && (st.getWarnings() != null || rs.getWarnings() != null)) sqlCode = 1;
            }
        } catch (SQLException e) {
            sqlCode = e.getErrorCode() == 0 ? -1 : -Math.abs(e.getErrorCode());
            if (throwOnError) throw new MbException("Database error " + sqlCode + ": " + e.getMessage(), e);
        }
    }
}
