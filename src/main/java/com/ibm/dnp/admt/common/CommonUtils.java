/*
 * Static helpers for the admin tool. They flatten Properties into sorted string maps and printable
 * text, expand ${name} references from system properties or environment variables, parse
 * day/hour/minute periods into milliseconds, and format numbers, timestamps and bytes. They also
 * raise argument and property errors. resolveProperties rewrites values with one scanning scheme,
 * and getFirstVar and getMissingVar walk values the same way to find the variable to blame when
 * failMissingProperty or failInvalidProperty reports a bad raw value. Each fail method prints a
 * message from the en_US bundle, logs it at WARNING and then throws, so none of them returns
 * normally.
 */
package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.AdminToolMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonUtils {
	
	/**
	 * Messages come from the bundle for en_US, whatever the platform default locale is.
	 */
	static Locale loc = new Locale("en","US");
	static ResourceBundle res = java.util.ResourceBundle.getBundle(
			"com.ibm.dnp.admt.AdminToolMessages", loc);
	
    private static final String CLASS = CommonUtils.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);

    public static final String PERIOD_FORMAT_M = "P{0,number,integer}DT{1,number,integer}H{2,number,integer}M";
    public static final String PWD_MASK = "********";

    private CommonUtils() {
        // static utility class, not instantiable
    }

    /**
     * Return a stack trace for the specified exception.
     * 
     * @param throwable
     *            the exception (or error) with the stack trace
     * @return the stack trace as a string
     */
    public static final String getStackTraceAsString(Throwable throwable) {
        StringWriter w = new StringWriter();
        throwable.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    /**
     * Copies string-keyed entries into a TreeMap, so callers get them sorted by key. propertyNames
     * also yields names from the defaults, but get reads only this object's own table, so those
     * names map to null. Entries whose key or value is not a String are dropped.
     */
    public static final Map<String, String> getPropertiesMap(Properties props) {
        Map<String, String> allprops = new TreeMap<String, String>();
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof String) {
                Object value = props.get(name);
                if ((value instanceof String) || (value == null)) {
                    allprops.put((String) name, (String) value);
                }
            }
        }
        return allprops;
    }

    /**
     * Builds one "key=value" line per entry, in key order. An entry whose key ends with pwdKey1 or
     * pwdKey2 is left out completely, not masked, and a null pwdKey turns that check off. Example:
     * with keys db.user and db.password and pwdKey1 "password", only the "db.user=..." line is
     * produced.
     */
    public static final String propsToString(Properties props,
            String pwdKey1, String pwdKey2) {
        Map<String,String> map = getPropertiesMap(props);
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String,String> prop : map.entrySet()) {
            String key = prop.getKey();
            if (((pwdKey1 == null) || !key.endsWith(pwdKey1)) && ((pwdKey2 == null) || !key.endsWith(pwdKey2))) {
                sb.append(key);
                sb.append('=');
                sb.append(prop.getValue());
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Checks for a system property first, then an environment variable of the same name, and
     * returns "" if neither exists. Callers therefore cannot tell an unset name from one set to
     * "".
     */
    public static final String resolveVar(String name) {
        String value = System.getProperty(name);
        if (value == null) {
            value = System.getenv(name);
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    /**
     * Expands ${name} references in place, for every value. Each value must be a String or the
     * cast fails. Unknown names expand to "", and a "${" with no later "}" is left as it is.
     */
    public static final void resolveProperties(Properties props) {
        for (Map.Entry<Object,Object> entry : props.entrySet()) {
            String value = (String) entry.getValue();
            int start = value.indexOf("${");
            if (start >= 0) {
                while (true) {
                    // When another "${" starts before the closing brace, the inner reference is
                    // resolved first. For example, "${A${B}}" becomes "${A" + value of B + "}",
                    // and the composed name is resolved on the next pass.
                    int nextStart = value.indexOf("${", start + 1);
                    int end = value.indexOf("}", start + 1);
                    if (end < 0) {
                        break;
                    }
                    if (nextStart < 0) {
                        value = value.substring(0, start) + resolveVar(value.substring(start + 2, end)) + value.substring(end + 1);
                        // Searching again from the same start position finds the next reference,
                        // including one that the substituted value itself brought in.
                        start = value.indexOf("${", start);
                        if (start < 0) {
                            break;
                        }
                        continue;
                    }
                    // With sibling references such as "${A}x${B}", end (3) comes before nextStart
                    // (5), so A is replaced first. start stays where it is, so a later pass
                    // reaches B through the nextStart branch.
                    if (end < nextStart) {
                        value = value.substring(0, start) + resolveVar(value.substring(start + 2, end)) + value.substring(end + 1);
                    } else {
                        value = value.substring(0, nextStart) + resolveVar(value.substring(nextStart + 2, end)) + value.substring(end + 1);
                    }
                }
                // Only values that contained "${" are written back, under the same key.
                props.put(entry.getKey(), value);
            }
        }
    }

    /**
     * Returns the name of the first reference the expansion scheme would resolve, without
     * resolving anything. "${A}${B}" gives "A", and "${A${B}}" gives "B". Returns null when there
     * is no "${" or no "}" after the first one.
     */
    public static final String getFirstVar(String value) {
        String var = null;
        int start = value.indexOf("${");
        if (start >= 0) {
            int nextStart = value.indexOf("${", start + 1);
            int end = value.indexOf("}", start + 1);
            if (end < 0) {
                var = null;
            } else if (nextStart < 0) {
                var = value.substring(start + 2, end);
            } else if (end < nextStart) {
                var = value.substring(start + 2, end);
            } else {
                var = value.substring(nextStart + 2, end);
            }
        }
        return var;
    }

    /**
     * Repeats the resolveProperties expansion on a local copy and stops at the first reference
     * whose value resolves to "", returning that name. Returns null when every reference resolves
     * or a "}" is missing. Example: with A set to "x" and B unset, "${A}/${B}" becomes "x/${B}"
     * and then returns "B".
     */
    public static final String getMissingVar(String value) {
        String var = null;
        String resvar = null;
        int start = value.indexOf("${");
        if (start >= 0) {
            while (true) {
                int nextStart = value.indexOf("${", start + 1);
                int end = value.indexOf("}", start + 1);
                if (end < 0) {
                    var = null;
                    break;
                }
                if (nextStart < 0) {
                    var = value.substring(start + 2, end);
                    resvar = resolveVar(var);
                    if (resvar.length() == 0) {
                        break;
                    }
                    value = value.substring(0, start) + resvar + value.substring(end + 1);
                    start = value.indexOf("${", start);
                    if (start < 0) {
                        var = null;
                        break;
                    }
                    continue;
                }
                if (end < nextStart) {
                    var = value.substring(start + 2, end);
                    resvar = resolveVar(var);
                    if (resvar.length() == 0) {
                        break;
                    }
                    value = value.substring(0, start) + resvar + value.substring(end + 1);
                } else {
                    var = value.substring(nextStart + 2, end);
                    resvar = resolveVar(var);
                    if (resvar.length() == 0) {
                        break;
                    }
                    value = value.substring(0, nextStart) + resvar + value.substring(end + 1);
                }
            }
        }
        return var;
    }

    /**
     * Accepts only the fixed form P{days}DT{hours}H{minutes}M. Text that does not match makes
     * MessageFormat.parse throw a ParseException. Example: "P1DT2H30M" gives 86400000 + 7200000 +
     * 1800000 = 95400000 ms.
     */
    public static long periodToMillis(String period) throws Exception {
        /**
         * WARNING: could throw ParseException, but we just let the call stack unwind
         */
        MessageFormat mf = new MessageFormat(PERIOD_FORMAT_M);
        Object[] numbers = mf.parse(period);

        long millis = 0;
        // Days have no upper bound (limit -1). Hours must be 0 to 23 and minutes 0 to 59, or
        // numberToMillis throws.
        millis += numberToMillis(numbers[0], -1, 86400000L);
        millis += numberToMillis(numbers[1], 23, 3600000L);
        millis += numberToMillis(numbers[2], 59, 60000L);

        return millis;
    }

    /**
     * Multiplies a parsed field by factor, and a field that is not a Number counts as 0. A
     * negative value, or one above a non-negative limit, raises an Exception that names the
     * allowed range.
     */
    private static final long numberToMillis(Object number, long limit, long factor) throws Exception {

        if (!(number instanceof Number)) {
            return 0;
        }

        long num = ((Number) number).longValue();
        if ((num < 0) || ((limit >= 0) && (num > limit))) {
            throw new Exception("number " + num + " out of range [0," + limit + "]");
        }

        return num * factor;
    }

    /**
     * Writes the last len decimal digits of a non-negative i, padded with leading zeros. (7,3)
     * gives "007" and (1234,2) gives "34"; a len of 0 gives "".
     */
    public static final String intToString(int i, int len) {
        char[] buf = new char[len];

        while (len > 0) {
            buf[--len] = Character.forDigit(i % 10, 10);
            i /= 10;
        }

        return new String(buf);
    }

    /**
     * Formats millis in the default time zone as 14 digits, year through second, with no
     * separators.
     */
    public static final String getSimpleDateTimeString(long millis) {
        String timestampPattern = "yyyyMMddHHmmss";
        SimpleDateFormat timestampFormat = new SimpleDateFormat(timestampPattern);
        return timestampFormat.format(new Date(millis));
    }

    /**
     * Shows DNPT0011E with the argument name, logs the same text at WARNING, then throws.
     */
    public static final void failMissingArgument(String arg) throws WbifnException {
        WbifnException wbifnex = new WbifnException(); 
        Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0011E.name()), arg);
        LOGGER.logp(Level.WARNING, CLASS, "failMissingArgument", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0011E.name()),arg));
        throw wbifnex;
    }

    /**
     * Same pattern with DNPT0013E, which carries both the argument and its rejected value.
     */
    public static final void failInvalidArgument(String arg, String value) throws WbifnException {
    	WbifnException wbifnex = new WbifnException(); 
    	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0013E.name()), arg, value);
        LOGGER.logp(Level.WARNING, CLASS, "failInvalidArgument", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0013E.name()), arg, value));
        throw wbifnex;
    }

    /**
     * Same pattern with DNPT0021E for an argument whose syntax is wrong.
     */
    public static final void failInvalidSyntax(String arg) throws WbifnException {
    	WbifnException wbifnex = new WbifnException(); 
    	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0021E.name()), arg);
        LOGGER.logp(Level.WARNING, CLASS, "failInvalidSyntax", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0021E.name()), arg));
        throw wbifnex;
    }

    /**
     * If the raw, unexpanded value holds a reference that resolves to nothing, the error names
     * that variable with DNPT0019E. Otherwise it names the property with DNPT0009E, including when
     * the property is absent from rawProps.
     */
    public static final void failMissingProperty(String prop, Properties rawProps) throws WbifnException {
        String rawProp = rawProps.getProperty(prop);
        String var = null;
        if (rawProp != null) {
            var = getMissingVar(rawProp);
        }
        WbifnException wbifnex;
        if (var != null) {
        	wbifnex = new WbifnException(); 
        	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0019E.name()), var);
        	LOGGER.logp(Level.WARNING, CLASS, "failMissingVar", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0019E.name()), var));
        } else {
        	wbifnex = new WbifnException();
        	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0009E.name()), prop);
        	LOGGER.logp(Level.WARNING, CLASS, "failMissingProperty", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0009E.name()), prop));
        }
        throw wbifnex;
    }

    /**
     * Works like failMissingProperty, but blames the first reference getFirstVar finds, whether or
     * not it resolves, and pairs it with the bad value in DNPT0020E. With no reference, it reports
     * the property with DNPT0010E.
     */
    public static final void failInvalidProperty(String prop, String value, Properties rawProps) throws WbifnException {
        String rawProp = rawProps.getProperty(prop);
        String var = null;
        if (rawProp != null) {
            var = getFirstVar(rawProp);
        }
        WbifnException wbifnex;
        if (var != null) {
        	wbifnex = new WbifnException();
        	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0020E.name()), var, value);
        	LOGGER.logp(Level.WARNING, CLASS, "failInvalidVar", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0020E.name()), var, value));
        } else {
        	wbifnex = new WbifnException();
        	Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT0010E.name()), prop, value);
        	LOGGER.logp(Level.WARNING, CLASS, "failInvalidProperty", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0010E.name()), prop, value));
        }
        throw wbifnex;
    }

    /**
     * Renders bytes as lowercase hex, two characters per byte, with "null" for a null array and
     * "[]" for an empty one. The & 0x0F removes sign extension: byte 0xFF shifts to -1, masks to
     * 15 and prints "ff". So {0x0A, 0xFF} gives "0aff".
     */
    public static final String bytes2hex(byte[] ba) {

        if (ba == null) {
            return "null";

        } else if (ba.length < 1) {
            return "[]";

        } else {
            StringBuilder sb = new StringBuilder(ba.length * 2);

            String HEX = "0123456789abcdef";
            for (byte b : ba) {
                sb.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
            }

            return sb.toString();
        }
    }
    
}
