/*
 * Wraps java.util.logging for method tracing. Each trace call checks FINER first and takes the
 * calling method's name from a new stack trace. logDetails writes a string at FINEST as a dump of
 * offsets, text and hex.
 */
package com.ibm.dnq.sdf;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will provide common functionality for java.util.logging.
 */
public final class TraceHelper {
	private final static String LOG_ENTRY = "ENTRY [{0}]";

	public static void traceEntry(final Logger log, final String className) {

		if (log.isLoggable(Level.FINER)) {
			// Index 0 of the stack trace is this helper and index 1 is its caller. Reaching this
			// through another wrapper method would report that wrapper's name instead.
			log.entering(className, new Throwable().getStackTrace()[1]
					.getMethodName());
		}

	}

	public static void traceEntry(final Logger log, final String className,
			Object parm) {

		if (log.isLoggable(Level.FINER)) {
			log.logp(Level.FINER, className, new Throwable().getStackTrace()[1]
					.getMethodName(), LOG_ENTRY, new Object[] { parm });
		}
	}

	public static void traceExit(final Logger log, final String className,
			Object parm) {
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, new Throwable().getStackTrace()[1]
					.getMethodName(), parm);
		}
	}

	public static void traceExit(final Logger log, final String className) {
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, new Throwable().getStackTrace()[1]
					.getMethodName());
		}
	}

	public static void logDetails(final Logger log, final String className,
			final String funcName, String xstr) {
		// Passes null raw bytes, so the dump has only the text column and its UTF-8 hex.
		logDetails(log, className, funcName, xstr, null);

	}

	/**
	 * Logs the string as a dump of 20 characters per line: offset, printable
	 * text, UTF-8 hex and, if given, the hex of the matching raw bytes.
	 */
	public static void logDetails(final Logger log, final String className,
			final String funcName, final String xstr, final byte bin[]) {
		Object oa[] = new Object[2];
		oa[1] = "FLT";
		StringBuilder sb = new StringBuilder();
		Formatter fm = new Formatter(sb);
		int qq;
		int ix = 20;
		// The count of 20-character lines, rounded up. For example, a 41-character string gives
		// (41+19)/20 = 3 lines, and the last line holds 1 character.
		int nl = (xstr.length() + ix - 1) / ix;
		byte ouc[] = null;
		for (int ii = 0; ii < nl; ii++) {
			fm.format("%1$05d ", ii * ix);
			String st = xstr.substring(ii * ix,
					Math.min(xstr.length(), (ii + 1) * ix));
			for (qq = 0; qq < st.length(); qq++) {
				if (!Character.isISOControl(st.charAt(qq))) {
					sb.append(st.charAt(qq));
				} else {
					sb.append(".");
				}
			}
			// Pads the X' marker so the hex starts in the same column on every line. A full
			// 20-character chunk gets width 3; a 1-character chunk gets width 22.
			int sx = ix - st.length() + 3;
			sb.append(String.format("%1$" + sx + "s", "X'"));

			try {
				// Characters outside ASCII encode to more than one byte, so this hex can be longer
				// than two digits per character.
				ouc = st.getBytes("UTF-8");
				for (int jj = 0; jj < ouc.length; jj++) {
					sb.append("0123456789ABCDEF".charAt((ouc[jj] & 0xF0) >> 4))
							.append("0123456789ABCDEF".charAt((ouc[jj] & 0xF)));
				}
			} catch (UnsupportedEncodingException e) {
			}
			if (bin != null) {
				sb.append("' X'");
				for (qq = 0; qq < st.length(); qq++) {
					// bin is indexed by character position, so it needs at least as many bytes as
					// xstr has characters.
					sb.append("0123456789ABCDEF".charAt(
							(bin[ii * ix + qq] & 0xF0) >> 4)).append(
							"0123456789ABCDEF".charAt((bin[ii * ix + qq] & 0xF)));
				}
			}
			sb.append("'\n");
		}
		oa[0] = sb;
		log.logp(Level.FINEST, className, funcName, "\n{0}", oa);
	}

}
