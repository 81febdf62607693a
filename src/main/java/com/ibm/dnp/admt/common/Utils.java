package com.ibm.dnp.admt.common;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Message display, hex and time stamp helpers of the administration tool.
 */
public final class Utils
{
  private Utils() {}

  /** The text with its arguments filled in (MessageFormat). */
  public static String getMessage(String pattern, Object... args)
  {
    return MessageFormat.format(pattern, args);
  }

  public static void displayMessage(String pattern, Object... args)
  {
    System.out.println(getMessage(pattern, args));
  }

  public static void displayMessageErr(String pattern, Object... args)
  {
    System.err.println(getMessage(pattern, args));
  }

  /** True on z/OS, where the database is reached through the z/OS specific SQL forms. */
  public static boolean isMvs()
  {
    String os = System.getProperty("os.name", "");
    return os.equals("z/OS") || os.equals("OS/390");
  }

  /** Two upper-case hex digits per byte; "" for null. */
  public static String getHex(byte[] bytes)
  {
    if (bytes == null)
      return "";
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes)
      sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
        .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
    return sb.toString();
  }

  /** The UTF-8 text whose bytes the hex string gives (as stored in the header columns). */
  public static String convertHexToString(String hex)
  {
    byte[] b = new byte[hex.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return new String(b, StandardCharsets.UTF_8);
  }

  /** Now as UTC wall-clock time, the way the message tables keep STORETIME. */
  public static Timestamp getCurrentTimestamp()
  {
    return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
  }

  /** A UTC wall-clock time stamp in the ISO form of the header (yyyy-MM-dd'T'HH:mm:ss). */
  public static String convertsTimestampUTC(Timestamp ts)
  {
    return new SimpleDateFormat(WBIFNUtils.ISO_DATETIME_FORMAT).format(ts);
  }

  /** A stored time stamp as yyyy-MM-dd HH:mm:ss. */
  public static String convertsTimestamp(Timestamp ts)
  {
    return ts == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
  }
}
