package com.ibm.dnq.print;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 *******************************************************************************
 *
 * Class DnqPrintZFile provides wrapper methods to access the JZOS ZFile methods
 * for file output that avoids hard link time requirements for the ZFile class.
 * With this wrapper, the ZFile class is only loaded on demand and without
 * referencing the ZFile class name with the "importer".
 *
 *******************************************************************************
 */
public class DnqPrintZFile
{

private static final String	CLAZZ  = DnqPrintZFile.class.getName();

//Same eye catcher info as in other PRT classes
static final String cid = "PRT ";
static final String cvers = "1.2  12/07/03 07:29:48";

//Define some Character Sets
static final String csUTF8 = "UTF-8";
static final String cs0500 = "IBM-500";   //EBCDIC International
static final String cs1047 = "IBM-1047";   //EBCDIC Latin-1/Open Systems

//Class, Constructor and Method definitions for ZFile
private static Class ZFile = null;
private static Method zFgetFullyQualifiedDSN = null;
private static Method zFbpxwdyn = null;
private Constructor zFcon = null;
private Object zFins = null;
private Method zFclose;
private Method zFwrite;

//Parameter Type (pt) and parameter Value (pv) arrays
private Class[] pt00 = null;
/**
 * The argument arrays are held per instance and reused by every call, so an instance serves one
 * caller at a time.
 */
private Class[] ptba = null;
private Class[] pts2 = null;
private Object[] pv00 = null;
private Object[] pvba = null;
private Object[] pvs2 = null;

/**
 * Constructor for the DnqPrintZFile class.
 * Load the ZFile class.
 * Identify and load the methods of the ZFile class the this methods wrapper
 * will use to do the data set I/O.
 *
 */
public DnqPrintZFile()
{
	//Identify and load the ZFile class dynamically
	try {
		// The class handle is static and loaded once, then shared by every instance and static
		// wrapper. If loading fails here, zFclose and zFwrite stay null.
		if (ZFile == null) ZFile = Class.forName("com.ibm.jzos.ZFile");

			//Arrays of the the parameter types for invoking methods
		pt00 = new Class[0];
		ptba = new Class[1]; ptba[0] = byte[].class;
		pts2 = new Class[2]; pts2[0] = pts2[1] = String.class;

			//Arrays of the the parameter values for invoking methods
		pv00 = new Object[0];
		pvba = new Object[1];
		pvs2 = new Object[2];

			//Prepare method handles for subsequent use
		zFclose = ZFile.getMethod("close", pt00);
		zFwrite = ZFile.getMethod("write", ptba);
	} catch (Throwable e) { printExceptionInfo(e, "DnqPrintZFile"); }
}

/**
 * Main method of the DnqPrintZFile command program: parse the given BPXWDYN
 * return code and optional command, and print an explanation of the return code.
 *
 * @param args the return code, optionally followed by the words of the command
 */
public static void main(String args[])
{
	int    iRc = 0;
	String sCmd = null;

	if (args.length < 1) {
		System.out.println("Usage: " + CLAZZ + " <bpxwdyn_rc> [<bpxwdyn_cmd>]");
		System.out.println("Example: " + CLAZZ + " 263170 FREE OUTDES(OUTDES3T)");
		return;
	}

	// A non-numeric first argument throws NumberFormatException.
	iRc = new Integer(args[0]).intValue();
	if (args.length > 1) {
		sCmd = args[1];
		// The remaining arguments are rejoined with single blanks, so keys can be counted by
		// position.
		for (int i = 2; i < args.length; i++) { sCmd = sCmd + " " + args[i]; }
	}
	getReason(iRc, sCmd);
}

private static void getReason(int ret, String cmd)
{
	System.out.println("PRT BPXWDYN Getting reason for return code " + ret);
	if (ret == 20) {
		System.out.println("\nPRT BPXWDYN Invalid parameter list");

	} else if (ret <= -21 && ret >= -9999) {
		System.out.println("PRT BPXWDYN Command key error");
		String ca[] = (cmd == null) ? new String[0] : cmd.split(" ");
		// Key errors carry a reason and a key position: -421 gives rs 4 and kn 0 (key 1); -635
		// gives rs 6 and kn 14 (key 15). kn indexes the blank-split command.
		int rs = -ret/100;
		int kn = (-ret%100) - 21;
		String rsx = "RS "+rs+" is unknown";
		if (rs == 0) rsx = "key is invalid";
		if (rs == 4) rsx = "key format is invalid";
		if (rs == 6) rsx = "key value is invalid or missing";
		if (rs == 7) rsx = "key value in paranthesis is missing";
		if (rs == 9) rsx = "key value format is invalid";
		if (rs == 10) rsx = "key syntax is invalid";
		if (kn < ca.length) {
			System.out.println("PRT BPXWDYN Key " +(kn+1)+ " '" + ca[kn] + "' not accepted, " + rsx);
		} else {
			System.out.println("PRT BPXWDYN Key " +(kn+1)+ " not accepted, " + rsx);
		}

	} else if (ret <= -10000 && ret >= -10099) {
		System.out.println("PRT BPXWDYN Message processing error found");
		// For -10042 this prints 42.
		System.out.println("PRT IEFDB476 return code is " + (-ret)%10000);

	} else if (ret <= 0 && (ret > -1610612737 || ret < Integer.MIN_VALUE)) {
		System.out.println("PRT BPXWDYN Unknown return code " + ret);

	} else {
		System.out.println("PRT BPXWDYN    Dynamic allocation error");
		System.out.println("PRT         or dynamic output error");
		// Splits into high and low halfwords: 263170 gives rs 4 and ic 1026 (0x402). Division
		// truncates toward zero, so negative input yields negative parts.
		int rs = ret/65536;
		int ic = ret%65536;
		String sRsHex = Integer.toHexString(rs);
		String sIcHex = Integer.toHexString(ic);
		System.out.println("PRT BPXWDYN rs = "+rs+" (hex: "+sRsHex+"), ic = "+ic+" (hex: "+sIcHex+")");
		if (ic == 0x170C) {  //170C = 5900 decimal
			System.out.println("PRT BPXWDYN 0x170C: DSN error, data set exists already");
		} else if (ic == 0x210) {  //0210 = 528 decimal
			System.out.println("PRT BPXWDYN 0x210: Requested data set unavailable");
		} else if (ic == 0x401) {  //0401 = 1025 decimal
			System.out.println("PRT BPXWDYN 0x401: The output descriptor already exists.");
		} else if (ic == 0x402) {  //0402 = 1026 decimal
			System.out.println("PRT BPXWDYN 0x402: The output descriptor does not exist.");
		} else if (ic == 0x403) {  //0403 = 1027 decimal
			System.out.println("PRT BPXWDYN 0x403: Output descriptors created by JCL cannot be deleted by dynamic output.");
		} else if (ic == 0x1708) {  //1708 = 5896 decimal
			System.out.println("PRT BPXWDYN 0x1708: DSN error, data set not found");
		} else {
			System.out.println("PRT BPXWDYN " + ic +" (hex: "+ sIcHex +") is unknown");
			System.out.println("PRT         See section \"Interpreting Error Reason Codes from DYNALLOC\"");
			System.out.println("PRT         in document iea2a840.pdf (MVS Programming Authorized Assembler Services Guide)");
			System.out.println("PRT         for more information.");
		}
	}
}

/**
 * Constructor wrapper for the JZOS ZFile class. It invokes the ZFile
 * constructor indirectly.
 *
 * @param dsn - String containing the name of the data set to be read or written
 * @param dsm - String containing the open and I/O mode for opening the data set
 * @return zFins - the instance handle to the opened ZFile data set
 */
public Object zFile(String dsn, String dsm)
{
	try {
		pvs2[0] = dsn;
		pvs2[1] = dsm;

			//Identify and load the ZFile class dynamically
		if (ZFile == null) ZFile = Class.forName("com.ibm.jzos.ZFile");

			//Use constructor to open the data set and return an instance
		zFcon = ZFile.getConstructor(pts2);
		// On failure zFins is set to null and null is returned. Each successful call replaces
		// zFins, and close() acts only on the latest.
		zFins = zFcon.newInstance(pvs2);
	}
	catch (Throwable e) { zFins = null; printExceptionInfo(e, "zFILE"); }

	return zFins;
}

/**
 * getFullyQualifiedDSN wrapper for the JZOS ZFile method. It invokes the
 * ZFile class method indirectly.
 *
 * @param dsn - String containing the name of the data set to be confirmed
 * @return ret - String containing the fully qualified data set name, or an empty string on error
 */
public static String getFullyQualifiedDSN(String dsn)
{
	String ret = "";
	Class[] pts = new Class[1];
	Object[] pvs = new Object[1];

	try
	{
		//Identify and load the class dynamically
		if (ZFile == null) ZFile = Class.forName("com.ibm.jzos.ZFile");

		//Prepare the parameter values for the getFullyQualifiedDSN method call
		pts[0] = String.class;

		zFgetFullyQualifiedDSN = ZFile.getMethod("getFullyQualifiedDSN", pts);

		//Invoke the method for the given data set name and return the result
		pvs[0] = dsn;
		// Method.invoke ignores the receiver for a static method.
		ret = (String)zFgetFullyQualifiedDSN.invoke(ZFile, pvs);
	} catch (Throwable e) { printExceptionInfo(e,"getFullyQualifiedDSN"); }

	return ret;
}

/**
 * bpxwdyn wrapper for the JZOS dynalloc utility program. It invokes the
 * ZFile class method indirectly.
 * Indirection is used to avoid direct link dependency on the ZFile class.
 *
 * @param cmd - String containing the dynamic allocation command
 * @param logger - logger used for tracing, may be null
 * @return ret - 0 on success, otherwise the return code extracted from the
 *              exception raised by the dynalloc
 */
public static int bpxwdyn(String cmd, Logger logger)
{
	int ret = 0;
	Class[] pts = new Class[1];
	Object[] pvs = new Object[1];

	final	String	MTH = "bpxwdyn";
	boolean fTrcFct = (logger == null)? false: logger.isLoggable(Level.FINE);
	if (fTrcFct) { logger.entering(CLAZZ, MTH); }

	//Perform the dynalloc for the specified allocation/free command
	try
	{
		//Identify and load the ZFile class dynamically
		if (ZFile == null) ZFile = Class.forName("com.ibm.jzos.ZFile");

		//Prepare the parameter values for the bpxwdyn method call
		pts[0] = String.class;

		zFbpxwdyn = ZFile.getMethod("bpxwdyn", pts);

		//Invoke the method for the given dynalloc allocation/free command
		pvs[0] = cmd;
		if (fTrcFct) logger.logp(Level.FINE, CLAZZ, MTH, "Calling zFbpxwdyn.invoke() [cmd] ", cmd);
		// Method.invoke wraps whatever bpxwdyn throws in InvocationTargetException, so
		// printExceptionInfo reads the return code from the cause.
		zFbpxwdyn.invoke(ZFile, pvs);
	} catch (Throwable e) { ret = printExceptionInfo(e,"bpxwdyn"); }

	if (fTrcFct) { logger.exiting(CLAZZ, MTH, ret); }
	return ret;
}


/**
 * Close wrapper for the JZOS ZFile method. It invokes the ZFile class
 * method indirectly.
 *
 */
public void close()
{
	if (zFins == null) return;

	//Close the data set to be sure all data is committed to the data set
	try { zFclose.invoke(zFins, pv00); } catch (Throwable e) { printExceptionInfo(e, "close"); }
}

/**
 * Write wrapper for the JZOS ZFile method. It invokes the ZFile class
 * method indirectly.
 *
 * @param ba byte array to be written
 * @param  lf - boolean indicating if EBCDIC NL (0x15) is to be replaced by LF (0x25) in the data
 * @return 0 on success, -1 if no data set is open, -8 on write error
 */
public int write(byte[] ba, boolean lf)
{
	if (zFins == null) return -1;

	pvba[0] = ba;

	//Use the indirectly invoked zFILE write method to output the given data
	try {
		// With lf set, the caller's array is changed in place.
		if (lf) for (int i = 0; i < ba.length; i++) { if (ba[i] == 0x15) ba[i] = 0x25; }
		zFwrite.invoke(zFins, pvba);
	} catch (Throwable e) { printExceptionInfo(e, "writeB"); return -8; }

	return 0;
}

/**
 * Write wrapper for the JZOS ZFile method. It invokes the ZFile class
 * method indirectly.
 *
 * @param ca - char array to be converted to EBCDIC and written
 * @param lf - boolean indicating if EBCDIC NL (0x15) is to be replaced by LF (0x25) in the data
 * @return 0 on success, -1 if no data set is open, -2 on encoding error, -8 on write error
 */
public int write(char[] ca, boolean lf)
{
	String cs = new String(ca);

	if (zFins == null) return -1;

	//Use the indirectly invoked zFILE write method to output the converted data
	try {
		byte ba[] = cs.getBytes(cs1047);
		pvba[0] = ba;
		// The byte swap runs on the bytes after conversion to IBM-1047.
		if (lf) for (int i = 0; i < ba.length; i++) { if (ba[i] == 0x15) ba[i] = 0x25; }
		zFwrite.invoke(zFins, pvba);
	} catch (UnsupportedEncodingException ue) {
		System.out.println("PRT UnsupportedEncodingException " + ue);
		return -2;
	} catch (Throwable e) { printExceptionInfo(e, "writeC"); return -8; }

	return 0;
}

/**
 * Print the exception details and extract an RC= or errno= value from its cause.
 *
 * @param e the exception
 * @param or name of the originating operation
 * @return the extracted code, or -8 if none was found
 */
public static int printExceptionInfo(Throwable e, String or)
{
		int ret = -8;
		String tx = e.toString();
		String tm = e.getMessage();
		Throwable tc = e.getCause();
		if (tx != null) System.out.println("PRT "+or+" TX: " + tx);
		if (tm != null) System.out.println("PRT "+or+" TM: " + tm);
		if (tc != null) {
			String xcm = tc.toString();
			System.out.println("PRT "+or+" TC: " + xcm);
			// The cause is the exception the reflected call threw. The RC= digits run up to the
			// first non-digit, so "x RC=12 y" yields 12.
			int rco = xcm.indexOf("RC=");
			if (rco > 0) {
				ret = parseCode(xcm, rco+3, ret);
			}
			// errno is parsed second, so when both keys appear the errno value is returned.
			int eno = xcm.indexOf("errno=");
			if (eno > 0) {
				ret = parseCode(xcm, eno+6, ret);
				if (ret == 0x5c) { 	//errno 92
					System.out.println("PRT Output dataset space allocation may be too small");
				}
			}
		}
		return ret;
	}

private static int parseCode(String s, int from, int dflt)
{
	int end = from;
	if (end < s.length() && s.charAt(end) == '-') end++;
	while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
	try { return Integer.parseInt(s.substring(from, end)); }
	catch (NumberFormatException x) { return dflt; }
}

}
