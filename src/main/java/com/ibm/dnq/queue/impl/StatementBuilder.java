/*
 * Collects SQL text and an ordered list of typed parameters, then binds those parameters to a
 * prepared statement. Callers append text and add parameters in the order their placeholders
 * appear, prepare the statement from sql(), and then call provideParams. The bind call is chosen
 * by the value's runtime class. The stored SQL type is used only for null values and to choose
 * between date and timestamp binding. Date and time values are bound through a calendar whose zone
 * defaults to zero offset.
 */
package com.ibm.dnq.queue.impl;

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

public class StatementBuilder {
  private static final String CLS = StatementBuilder.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * Pairs a value with a java.sql.Types code. The overloaded constructors take the code from the
   * value's static type. forDate and forTimestamp are needed because a java.util.Date value alone
   * does not decide which of the two bindings provideParams uses.
   */
  public static class SqlParam {
    protected final Object value;
    protected final int sqlType;

    public SqlParam(Object val, int typ) {
      this.value = val;
      this.sqlType = typ;
    }

    public SqlParam(String val) {
      this(val, Types.CHAR);
    }

    public SqlParam(Character val) {
      this(val, Types.CHAR);
    }

    public SqlParam(Integer val) {
      this(val, Types.INTEGER);
    }

    /**
     * Tagged BIGINT; a non-null Long is bound with setLong, the tag matters only when the value
     * is null.
     */
    public SqlParam(Long val) {
      this(val, Types.BIGINT);
    }

    public SqlParam(BigDecimal val) {
      this(val, Types.DECIMAL);
    }

    public SqlParam(Boolean val) {
      this(val, Types.BOOLEAN);
    }

    public static SqlParam forDate(Date d) {
      return new SqlParam(d, Types.DATE);
    }

    public static SqlParam forTimestamp(Date d) {
      return new SqlParam(d, Types.TIMESTAMP);
    }

    public final Object getValue() {
      return this.value;
    }

    public final int getSqlType() {
      return this.sqlType;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder(120);
      sb.append(this.getClass().getName()).append(':').append(this.sqlType).append('/').append(this.value);
      return sb.toString();
    }
  } // SqlParam

  /**
   * Both are handed out live by sql() and params(), so callers may append to them directly.
   */
  protected StringBuilder sql;
  protected List<SqlParam> params;
  /**
   * calendar used to set date/time values in prepared statements
   */
  protected Calendar calendar;

  public StatementBuilder() {
    sql = new StringBuilder(1024);
    params = new ArrayList<SqlParam>();
  }

  public final StringBuilder sql() {
    return this.sql;
  }

  public final List<SqlParam> params() {
    return this.params;
  }

  public final void setCalendar(Calendar c) {
    this.calendar = c;
  }

  /**
   * Created lazily with a zero-offset zone named GMT. Date and time values are therefore bound in
   * UTC unless setCalendar supplied another calendar before the first bind.
   */
  public final Calendar getCalendar() {
    if (this.calendar == null) {
      this.calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
    }
    return this.calendar;
  }

  public final StatementBuilder append(String text) {
    this.sql.append(text);
    return this;
  }

  /**
   * Rejects a null parameter object. add(Object, int), by contrast, accepts a null value, which
   * provideParams later binds with setNull.
   */
  public final StatementBuilder add(SqlParam param) {
    if (param == null) {
      throw new NullPointerException("SqlParam");
    }
    this.params.add(param);
    return this;
  }

  public final StatementBuilder add(Object val, int typ) {
    this.params.add(new SqlParam(val, typ));
    return this;
  }

  public final void addAll(Collection<? extends SqlParam> paramcoll) {
    if (paramcoll == null) {
      throw new NullPointerException("Collection of SqlParam");
    }
    this.params.addAll(paramcoll);
  }

  /**
   * Binds the first parameter to index 1, the second to index 2, and so on. For example, the list
   * [String "A", null tagged INTEGER, Date tagged TIMESTAMP] produces setString(1, "A"),
   * setNull(2, INTEGER) and setTimestamp(3, ts, calendar). A BigDecimal, or any other class not
   * matched here, goes through setObject without its tag.
   */
  public void provideParams(PreparedStatement ps) throws SQLException {
    final String MTH = "provideParams";
    boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    int i = 1;
    for (SqlParam param : this.params) {
      if (param.getValue() == null) {
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam[" + i + "] is null");
        }
        ps.setNull(i, param.getSqlType());
      } else if (param.getValue() instanceof Character) {
        String parameter = String.valueOf(param.getValue());
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Character)[" + i + "]" + parameter);
        }
        ps.setString(i, parameter.toString());
      } else if (param.getValue() instanceof String) {
        String parameter = (String) param.getValue();
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(String)[" + i + "]" + parameter);
        }
        ps.setString(i, parameter);
      } else if (param.getValue() instanceof Integer) {
        Integer parameter = (Integer) param.getValue();
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Integer)[" + i + "]" + parameter);
        }
        ps.setInt(i, parameter);
      } else if (param.getValue() instanceof Long) {
        Long parameter = (Long) param.getValue();
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Long)[" + i + "]" + parameter);
        }
        ps.setLong(i, parameter);
      } else if (param.getValue() instanceof Boolean) {
        Boolean parameter = (Boolean) param.getValue();
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Boolean)[" + i + "]" + parameter);
        }
        ps.setBoolean(i, parameter);
      } else if (param.getValue() instanceof java.util.Date) {
        if (param.getSqlType() == Types.TIMESTAMP) {
          Timestamp parameter = convertToTimestamp((Date) param.getValue());
          if (trcfiner) {
            LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Timestamp)[" + i + "]" + parameter);
          }
          ps.setTimestamp(i, parameter, this.getCalendar());
        } else if (param.getSqlType() == Types.DATE) {
          java.sql.Date parameter = convertToDate((Date) param.getValue());
          if (trcfiner) {
            LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Date)[" + i + "]" + parameter);
          }
          ps.setDate(i, parameter, this.getCalendar());
        } else {
          throw new IllegalStateException("[" + i + "]:" + param);
        }
      } else if (param.getValue() instanceof byte[]) {
        byte[] parameter = (byte[])param.getValue();
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(byte[])[" + i + "]" + parameter);
        }
        ps.setBytes(i, parameter);
      } else {
        if (trcfiner) {
          LOGGER.logp(Level.FINER, CLS, MTH, "SqlParam(Object)[" + i + "]" + param.getValue());
        }
        ps.setObject(i, param.getValue());
      }
      // The JDBC index also advances after a null, so later parameters keep their positions.
      i++;
    }
  }

  /**
   * A Timestamp is returned as is and keeps its nanoseconds. Any other Date becomes a Timestamp
   * with the same milliseconds, and null stays null.
   */
  public static Timestamp convertToTimestamp(Date date) {
    Timestamp result = null;
    if (date instanceof Timestamp) {
      result = (Timestamp) date;
    } else if (date != null) {
      result = new Timestamp(date.getTime());
    }
    return result;
  }

  /**
   * An existing java.sql.Date is reused, any other Date is rewrapped from its millisecond value,
   * and null gives null.
   */
  public static java.sql.Date convertToDate(Date date) {
    java.sql.Date result = null;
    if (date instanceof java.sql.Date) {
      result = (java.sql.Date) date;
    } else if (date != null) {
      result = new java.sql.Date(date.getTime());
    }
    return result;
  }

  @Override
  public String toString() {
    // Capacity estimate of 100 characters for the header, plus the SQL, plus 50 per parameter. For
    // example, 200 characters of SQL with 3 parameters gives 450.
    int estlen = 100 + this.sql.length() + 50 * this.params.size();
    StringBuilder sb = new StringBuilder(estlen);
    sb.append(super.toString()).append('\n').append(this.sql);
    for (int i = 0; i < this.params.size(); i++) {
      sb.append('\n').append(i + 1); // params[0] --> parameter[1]
      SqlParam param = this.params.get(i);
      if (param != null) {
        sb.append(':').append(param.getSqlType()).append('/').append(param.getValue());
      } else {
        sb.append("null");
      }
    }
    return sb.toString();
  }
}
