package com.ibm.dnp.admt.common;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for building {@link PreparedStatement} objects.
 *
 */
public class StatementBuilder
{
  private static final String CLS = StatementBuilder.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * Defines a parameter, providing the value and type information.
   */
  public static class SqlParam
  {
    protected final Object value;
    protected final int sqlType;

    /**
     * A parameter value and the java.sql.Types code it is bound with. The value may be null, and
     * the type code is then the one passed to setNull. The typed constructors pick the code from
     * the Java class.
     */
    public SqlParam(Object val, int typ) { value = val; sqlType = typ; }
    public SqlParam(String val) { this(val, Types.CHAR); }
    public SqlParam(Character val) { this(val, Types.CHAR); }
    public SqlParam(Integer val) { this(val, Types.INTEGER); }
    public SqlParam(Long val) { this(val, Types.BIGINT); }
    public SqlParam(BigDecimal val) { this(val, Types.DECIMAL); }
    public SqlParam(Boolean val) { this(val, Types.BOOLEAN); }

    /**
     * A java.util.Date alone does not tell DATE from TIMESTAMP, so these factories set the type;
     * provideParams throws IllegalStateException for a Date value with any other type code.
     */
    public static SqlParam forDate(Date d) { return new SqlParam(d, Types.DATE); }
    public static SqlParam forTimestamp(Date d) { return new SqlParam(d, Types.TIMESTAMP); }

    public final Object getValue() { return value; }
    public final int getSqlType() { return sqlType; }

    public String toString()
    {
      StringBuilder sb = new StringBuilder(120);
      sb.append(this.getClass().getName()).append(':').append(sqlType).append('/').append(value);
      return sb.toString();
    }
  }

  protected StringBuilder sql = new StringBuilder(1024);
  protected List<SqlParam> params = new ArrayList<SqlParam>();

  protected Calendar calendar;

  public final StringBuilder sql() { return sql; }
  public final List<SqlParam> params() { return params; }

  /**
   * Optional method for providing a {@link Calendar} object for date and timestamp values.
   * 
   * @param cal Source of time zone to use, as well as DST when appropriate.
   */
  public final void setCalendar(Calendar cal) { calendar = cal; }
  /**
   * Without setCalendar, a GMT calendar is created on first use and reused, so date and timestamp
   * values are bound in GMT rather than the JVM default zone.
   */
  public final Calendar getCalendar()
  {
    if (calendar == null)
      calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
    return calendar;
  }

  public final StatementBuilder append(String text) { sql.append(text); return this; }
  /**
   * Null is refused here because provideParams reads getValue() on every element.
   */
  public final StatementBuilder add(SqlParam param)
  { if (param == null) throw new NullPointerException("SqlParam");
    params.add(param); return this; }
  public final StatementBuilder add(Object val, int typ) { params.add(new SqlParam(val, typ)); return this; }
  public final void addAll(Collection<? extends SqlParam> paramcoll)
  { if (paramcoll == null) throw new NullPointerException("Collection of SqlParam");
    params.addAll(paramcoll); }

  /**
   * Provide parameter values and type information to the provided prepared statement.
   * 
   * @param ps The statement to be used.
   * 
   * @throws SQLException Pass through whatever happens in the JDBC calls.
   */
  public void provideParams(PreparedStatement ps) throws SQLException
  {
    final String MTH = "provideParams";
    boolean trcfiner = LOGGER.isLoggable(Level.FINER);

    // JDBC parameter indexes start at 1 and advance once per list entry, so params must be added
    // in the same order as the '?' markers in sql.
    int i = 1;
    for (SqlParam param : params)
    {
      // Null is tested first because a null value has no runtime class to dispatch on, so the
      // declared type code is what setNull receives.
      if (param.getValue() == null)
      {
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam["+i+"] is null");
        ps.setNull(i, param.getSqlType());
      }
      else if (param.getValue() instanceof Character)
      {
        // A Character is bound as a one-character string.
        String parameter = String.valueOf(param.getValue());
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Character)["+i+"]"+parameter);
        ps.setString(i, parameter.toString());
      }
      else if (param.getValue() instanceof String)
      {
        String parameter = (String)param.getValue();
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(String)["+i+"]"+parameter);
        ps.setString(i, parameter);
      }
      else if (param.getValue() instanceof Integer)
      {
        Integer parameter = (Integer)param.getValue();
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Integer)["+i+"]"+parameter);
        ps.setInt(i, parameter);
      }
      else if (param.getValue() instanceof Long)
      {
        Long parameter = (Long)param.getValue();
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Long)["+i+"]"+parameter);
        ps.setLong(i, parameter);
      }
      else if (param.getValue() instanceof Boolean)
      {
        Boolean parameter = (Boolean)param.getValue();
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Boolean)["+i+"]"+parameter);
        ps.setBoolean(i, parameter);
      }
      else if (param.getValue() instanceof Date)
      {
        // The declared type code, not the runtime class, chooses the binding, so a Timestamp
        // declared as DATE is bound as a date.
        if (param.getSqlType() == Types.TIMESTAMP)
        {
          Timestamp parameter = convertToTimestamp((Date)param.getValue());
          if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Timestamp)["+i+"]"+parameter);
          ps.setTimestamp(i, parameter, getCalendar());
        }
        else if (param.getSqlType() == Types.DATE)
        {
          java.sql.Date parameter = convertToDate((Date)param.getValue());
          if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Date)["+i+"]"+parameter);
          ps.setDate(i, parameter, getCalendar());
        }
        else
          throw new IllegalStateException("["+i+"]:"+param);
      }
      else if (param.getValue() instanceof byte[])
      {
        byte[] parameter = (byte[]) param.getValue();
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(byte[])["+i+"]"+parameter);
        ps.setBytes(i, parameter);
      }
      else
      {
        if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Object)["+i+"]"+param.getValue());
        // Other values, such as BigDecimal, go to setObject without the declared type code, so the
        // driver chooses the mapping.
        ps.setObject(i, param.getValue());
      }

      i++;
    }
  }

  /**
   * Convert generic {@link Date} objects to {@link Timestamp}.
   * Will not convert if the specified date is already an instance of {@link Timestamp}.
   * 
   * @param date The generic date.
   * 
   * @return A (converted) {@link Timestamp}; null if generic date is null.
   */
  public static Timestamp convertToTimestamp(Date date)
  {
    Timestamp result = null;
    // instanceof is false for null, so null falls through both branches and is returned. An
    // existing Timestamp is returned as is, not copied.
    if (date instanceof Timestamp)
      result = (Timestamp)date;
    else if (date != null)
      result = new Timestamp(date.getTime());
    return result;
  }

  /**
   * Convert generic {@link Date} objects to {@link java.sql.Date}.
   * Will not convert if the specified date is already an instance of {@link java.sql.Date}.
   * 
   * @param date The generic date.
   * 
   * @return A (converted) {@link java.sql.Date}; null if generic date is null.
   */
  public static java.sql.Date convertToDate(Date date)
  {
    java.sql.Date result = null;
    if (date instanceof java.sql.Date)
      result = (java.sql.Date)date;
    else if (date != null)
      result = new java.sql.Date(date.getTime());
    return result;
  }

  /**
   * Format this object for logging, etc.
   *
   * @return The formatted string that represents this object.
   */
  public String toString()
  {
    // Capacity is estimated as 100 for the header, plus the SQL length, plus 50 per parameter. A
    // 200-character statement with 3 parameters reserves 450.
    final int estlen = 100 + sql.length() + (50 * params.size());
    StringBuilder sb = new StringBuilder(estlen);
    sb.append(super.toString()).append('\n').append(sql);
    for (int i = 0; i < params.size(); i++)
    {
      sb.append('\n').append(i + 1);
      SqlParam param = params.get(i);
      // addAll does not check the elements of its collection, so null entries can occur and are
      // printed as "null".
      if (param != null)
        sb.append(':').append(param.getSqlType()).append('/').append(param.getValue());
      else
        sb.append("null");
    }

    return sb.toString();
  }
}
