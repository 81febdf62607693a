/*
 * Wraps the ZFile record-file class, which is loaded by name at run time, so this code refers to
 * it only through reflection. The static methods exists, remove, rename and bpxwdyn look up a
 * static ZFile method on each call and invoke it. The instance path runs in order: the constructor
 * loads the class and resolves the instance methods, zFile opens a file, then read, write, seek,
 * tell or the attribute getters work on it, and close ends it. Failures inside the reflective
 * calls are caught, printed through printExceptionInfo and turned into sentinel returns. The
 * loaded Class and the static Method fields are shared by all instances, while the open file
 * object and the argument arrays belong to one instance.
 */
package com.ibm.dnq.sdf;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

//***************************************************************************
//*                                                                         *
//* Name:  DnqcbSdr  ...reflective access to com.ibm.jzos.ZFile             *
//*                                                                         *
//* Env:   USS                                                              *
//*                                                                         *
//***************************************************************************
public class DnqcbSdr
{
final static String cname = "DnqcbSdr" ;
final static String cid   = "SDR " ;
final static String cvers = "1.1.0  07/06/2009" ;
final static String Copyr = "\n"
                +"*\n"
				+"* Licensed materials - Property of Example Corp\n"
				+"* \n"
				+"* 5655-FIN\n"
				+"* 5724-D96\n"
				+"* \n"
				+"* (C) Copyright Example Corp. 2002, 2009  All Rights Reserved.\n"
				+"* \n"
				+"* US Government Users Restricted Rights - Use, duplication\n"
				+"* or disclosure restricted by GSA ADP Schedule Contract\n"
				+"* with Example Corp.\n" ;

final static String csUTF8  = "UTF-8" ;
final static String cs0500  = "IBM-500" ;
/**
 * cs1047 is the code page that read() and write(char[]) use to convert between bytes and chars, so
 * text written by one reads back unchanged through the other.
 */
final static String cs1047  = "IBM-1047" ;

//** Fields
private        boolean   isEbcdic = (" ".getBytes()[0] == 0x40) ;

/**
 * Shared by all instances and loaded at most once while it stays set; every method that needs it
 * loads it if still null, so whichever method runs first fills it for the others.
 */
private static Class     ZFile   = null ;
/**
 * These static Method fields are overwritten by a fresh lookup on every static call, so they act
 * only as scratch storage.
 */
private static Method    zFexists = null ;
private static Method    zFremove = null ;
private static Method    zFrename = null ;
private static Method    zFbpxwdyn = null ;
/**
 * zFins is the open ZFile object set by zFile(); while it is null every instance method returns
 * its no-file value without calling ZFile.
 */
private        Constructor zFcon = null ;
private        Object      zFins = null ;
/**
 * These are resolved by the constructor and invoked only while zFins is set.
 */
private        Method      zFgetActualFilename ;
private        Method      zFgetDsorg ;
private        Method      zFgetModeFlags ;
private        Method      zFgetByteCount ;
private        Method      zFgetBlksize ;
private        Method      zFgetLrecl ;
private        Method      zFclose ;
private        Method      zFread ;
private        Method      zFseek ;
private        Method      zFtell ;
private        Method      zFwrite ;

/**
 * Parameter-type lists for getMethod: none, one byte array, one String, two Strings, and long plus
 * int for seek.
 */
private Class[] pt00 = null ;
private Class[] ptba = null ;
private Class[] pts1 = null ;
private Class[] pts2 = null ;
private Class[] ptli = null ;

/**
 * Argument arrays that match the type lists above; each call fills their slots just before
 * invoking, so they are reused by every call on this instance.
 */
private Object[] pv00 = null ;
private Object[] pvba = null ;
private Object[] pvs1 = null ;
private Object[] pvs2 = null ;
private Object[] pvli = null ;


//***************************************************************************
//*                                                                         *
//* Name:cbSdr  ...constructor                                              *
//*                                                                         *
//***************************************************************************
public DnqcbSdr()
{
    // Only the forName call is guarded by the null test; the array setup and all method lookups
    // run on every construction, so each instance gets its own arrays and Method references.
    try
    {
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
			pt00 = new Class[0] ;
			ptba = new Class[1] ;
				ptba[0] = (new byte[2]).getClass() ;
			pts1 = new Class[1] ;
				pts1[0] = "sample string".getClass() ;
			pts2 = new Class[2] ;
				pts2[0] = pts2[1] = "sample string".getClass() ;
			ptli = new Class[2] ;
				ptli[0] = long.class ;
				ptli[1] = int.class ;
			pv00 = new Object[0] ;
			pvba = new Object[1] ;
			pvs1 = new Object[1] ;
			pvs2 = new Object[2] ;
			pvli = new Object[2] ;
			zFgetActualFilename = ZFile.getMethod("getActualFilename",pt00) ;
			zFgetDsorg = ZFile.getMethod("getDsorg",pt00) ;
			zFgetModeFlags = ZFile.getMethod("getModeFlags",pt00) ;
			zFgetByteCount = ZFile.getMethod("getByteCount",pt00) ;
			zFgetBlksize = ZFile.getMethod("getBlksize",pt00) ;
			zFgetLrecl = ZFile.getMethod("getLrecl",pt00) ;
			zFclose = ZFile.getMethod("close",pt00) ;
			zFread = ZFile.getMethod("read",ptba) ;
			zFseek = ZFile.getMethod("seek",ptli) ;
			zFtell = ZFile.getMethod("tell",pt00) ;
			zFwrite = ZFile.getMethod("write",ptba) ;
			zFbpxwdyn = ZFile.getMethod("bpxwdyn",pts1) ;
	}
    catch (Throwable e)
    {
		// If the class or a method is missing, the error is printed and the later fields stay
		// null; zFile() then fails into its catch and returns null, and the instance methods see
		// no open file.
		printExceptionInfo(e,"cbSdr") ;
	}
}  //end cbSdr


//***************************************************************************
//*                                                                         *
//* Name:zFile  ...rtns an instance of a zFile class to the caller          *
//*                                                                         *
//***************************************************************************
public Object zFile(String fspecs   //file specs
				,   String opns)    //open file options
{
    try
    {
		// Opens the file through the two-String ZFile constructor, passing the spec and the open
		// options; a new call replaces any earlier zFins without closing it.
		pvs2[0] = fspecs ; pvs2[1] = opns ;
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
		// On failure zFins is cleared, so the result is null whenever this call fails.
		zFcon = ZFile.getConstructor(pts2) ;
		zFins = zFcon.newInstance(pvs2) ;
	}
	catch (Throwable e)
	{
		zFins = null ;
		printExceptionInfo(e,"zFILE") ;
	}
	return(zFins) ;

}  //zFile


//***************************************************************************
//*                                                                         *
//* Name:exists  ...true if the file exists                                 *
//*                                                                         *
//***************************************************************************
public static boolean exists(String dsn)   //data set name
{
	// false covers both a file that does not exist and any failure of the lookup or the call.
	boolean ret = false ;
	Boolean rto = null ;
	Class[] pts = new Class[1] ;
	Object[] pvs = new Object[1] ;

	try
	{
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
		pts[0] = "sample string".getClass() ;
		// invoke ignores its receiver argument for a static method, so passing the Class object
		// works.
		zFexists = ZFile.getMethod("exists",pts) ;
		pvs[0] = dsn ;
		rto = (Boolean)zFexists.invoke(ZFile,pvs) ;
		ret = rto.booleanValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"exists") ;
	}
	return(ret) ;

}  //zFexists


//***************************************************************************
//*                                                                         *
//* Name:remove  ...removes the file if exists                              *
//*                                                                         *
//***************************************************************************
public static int remove(String dsn)   //data set name
{
	// 0 once the ZFile call returns and -1 if the lookup or the call throws; nothing is checked
	// beforehand, so how a missing file is handled is left to ZFile.
	int ret = 0;
	Class[] pts = new Class[1] ;
	Object[] pvs = new Object[1] ;

	try
	{
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
		pts[0] = "sample string".getClass() ;
		zFremove = ZFile.getMethod("remove",pts) ;
		pvs[0] = dsn ;
		zFremove.invoke(ZFile,pvs) ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"remove") ;
		ret = -1;
	}
	return(ret) ;

}  //zFremove


//***************************************************************************
//*                                                                         *
//* Name:rename  ...renames the file if from file exists                    *
//*                                                                         *
//***************************************************************************
public static int rename(String ffn        //fromFileName
                       , String tfn)       //toFileName
{
	// The two names are passed in from-then-to order; the result codes match remove: 0 or -1.
	int ret = 0;
	Class[] pts = new Class[2] ;
	Object[] pvs = new Object[2] ;

	try
	{
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
		pts[0] = "sample string".getClass() ;
		pts[1] = "sample string".getClass() ;
		zFremove = ZFile.getMethod("rename",pts) ;
		pvs[0] = ffn ;
		pvs[1] = tfn ;
		zFremove.invoke(ZFile,pvs) ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"rename") ;
		ret = -1;
	}
	return(ret) ;

}  //zFrename


//***************************************************************************
//*                                                                         *
//* Name:bpxwdyn  ...tells the underlying OS to perform the syntaxed cmd    *
//*                                                                         *
//***************************************************************************
public static int bpxwdyn(String cmd)   //the system command
{
	// 0 on success; on failure the RC or errno value that printExceptionInfo parses from the
	// exception's cause, or -8 when it finds neither.
	int ret = 0;
	Class[] pts = new Class[1] ;
	Object[] pvs = new Object[1] ;

	try
	{
		if (ZFile == null)
			ZFile = Class.forName("com.ibm.jzos.ZFile") ;
		pts[0] = "sample string".getClass() ;
		zFbpxwdyn = ZFile.getMethod("bpxwdyn",pts) ;
		pvs[0] = cmd ;
		zFbpxwdyn.invoke(ZFile,pvs) ;
	}
	catch (Throwable e)
	{
		ret = printExceptionInfo(e,"bpxwdyn") ;
	}
	return(ret) ;

}  //zFbpxwdyn


//***************************************************************************
//*                                                                         *
//* Name:getActualFilename  ...returns file name                            *
//*                                                                         *
//***************************************************************************
public String getActualFilename()
{
	// null means no file is open, while an empty string means the call failed.
	String ret = "" ;
	if (zFins == null)
		return(null) ;
	try
	{
		ret = (String)zFgetActualFilename.invoke(zFins,pv00) ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getAF") ;
	}
	return(ret) ;

}  //getActualFilename


//***************************************************************************
//*                                                                         *
//* Name:getDsorg  ...returns data set organization                         *
//*                                                                         *
//***************************************************************************
public int getDsorg()
{
	// -1 without an open file, and 0 if the call fails, since ret keeps its start value.
	int ret = 0;
	Integer rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Integer)zFgetDsorg.invoke(zFins,pv00) ;
		ret = rvo.intValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getDo") ;
	}
	return (ret) ;

}  //getDsorg

//***************************************************************************
//*                                                                         *
//* Name:getModeFlags  ...returns file access mode                          *
//*                                                                         *
//***************************************************************************
public int getModeFlags()
{
	// Same result codes as getDsorg: -1 for no file, 0 for a failed call.
	int ret = 0;
	Integer rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Integer)zFgetModeFlags.invoke(zFins,pv00) ;
		ret = rvo.intValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getMF") ;
	}
	return ret ;

}  //getModeFlags


//***************************************************************************
//*                                                                         *
//* Name:getByteCount  ...returns byte count                                *
//*                                                                         *
//***************************************************************************
public long getByteCount()
{
	// The ZFile result is unboxed from a Long; -1 for no file and 0 on failure.
	long ret = 0;
	Long rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Long)zFgetByteCount.invoke(zFins,pv00) ;
		ret = rvo.longValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getBC") ;
	}
	return ret ;

}  //getByteCount


//***************************************************************************
//*                                                                         *
//* Name:getBlksize  ...returns blocksize                                   *
//*                                                                         *
//***************************************************************************
public int getBlksize()
{
	// -1 for no file, 0 on failure, else the ZFile block size.
	int ret = 0;
	Integer rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Integer)zFgetBlksize.invoke(zFins,pv00) ;
		ret = rvo.intValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getBS") ;
	}
	return ret ;

}  //getBlksize


//***************************************************************************
//*                                                                         *
//* Name:getLrecl  ...returns logical record length                         *
//*                                                                         *
//***************************************************************************
public int getLrecl()
{
	// -1 for no file, 0 on failure, else the ZFile record length.
	int ret = 0;
	Integer rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Integer)zFgetLrecl.invoke(zFins,pv00) ;
		ret = rvo.intValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"getLR") ;
	}
	return ret ;

}  //getLrecl


//***************************************************************************
//*                                                                         *
//* Name:close  ...closes file                                              *
//*                                                                         *
//***************************************************************************
public void close()
{
	// zFins is not cleared here, so the other methods still treat the file as open after close.
	if (zFins == null)
		return ;
	try
	{
		zFclose.invoke(zFins,pv00) ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"close") ;
	}
	return ;

}  //close


//***************************************************************************
//*                                                                         *
//* Name:seek  ...positions file pointer to record/position                 *
//*                                                                         *
//***************************************************************************
public void seek(long of
               , int  or)
{
	// Offset and origin are boxed into pvli before the no-file check; reflection unboxes them to
	// the long and int seek parameters.
	pvli[0] = of ; pvli[1] = or ;
	if (zFins == null)
		return ;
	try
	{
		zFseek.invoke(zFins,pvli) ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"seek") ;
	}
	return ;

}  //seek


//***************************************************************************
//*                                                                         *
//* Name:tell  ...returns the current position                              *
//*                                                                         *
//***************************************************************************
public long tell()
{
	// -1 for no file, 0 on failure, else the position ZFile reports.
	long ret = 0 ;
	Long rvo = null ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Long)zFtell.invoke(zFins,pv00) ;
		ret = rvo.longValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"tell") ;
	}
	return ret ;

}  //tell


//***************************************************************************
//*                                                                         *
//* Name:read  ...returns the result of the ZFile read, -1 if no file       *
//*                                                                         *
//***************************************************************************
public int read(byte[] ba)
{
	// The read fills the caller's array directly; -1 is returned both when no file is open and
	// when ZFile itself returns -1, which read() treats as the end of data, and 0 also covers a
	// failed call.
	int ret = 0;
	Integer rvo = null ;
	pvba[0] = ba ;
	if (zFins == null)
		return -1 ;
	try
	{
		rvo = (Integer)zFread.invoke(zFins,pvba) ;
		ret = rvo.intValue() ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"readB") ;
	}
	return ret ;

}  //read


//***************************************************************************
//*                                                                         *
//* Name:read  ...returns bytes read as a char array...null if none         *
//*                                                                         *
//***************************************************************************
public char[] read()
{
	char[]  ca = null ;
	int     cal = 0 ;
	Integer rvo = null ;
	// A fresh buffer is allocated on each call, so one call returns at most one ZFile read's worth
	// of bytes.
	byte[]  ba = new byte[32760];
	pvba[0] = ba ;
	if (zFins == null)
		return null ;
	try
	{
		rvo = (Integer)zFread.invoke(zFins,pvba) ;
		cal = rvo.intValue() ;
		// A -1 from ZFile ends the data, and null then matches the no-file case.
		if (cal == -1)
			return null ;
		// IBM-1047 is single-byte, so cal bytes give cal chars; for example 80 bytes become 80
		// chars. write(char[]) encodes with the same code page.
		String cs = new String(ba,0,cal,cs1047) ;
		ca = cs.toCharArray() ;
	}
	catch (Throwable e)
	{
		// On failure ca stays null, so a caller cannot tell an error from the end of data.
		printExceptionInfo(e,"readC") ;
	}
	return ca ;

}  //read


//***************************************************************************
//*                                                                         *
//* Name:write  ...returns 0 if no error                                    *
//*                                                                         *
//***************************************************************************
public int write(byte[] ba, boolean lf)
{
	// Returns 0 once the write call returns, -1 with no open file, and -8 if the call throws.
	pvba[0] = ba;
	if (zFins == null)
		return -1 ;
	try
	{
		// When lf is set, every NL byte in the caller's own array is swapped in place before
		// writing, so the caller sees the changed array afterwards.
		if (lf)
		{
			for (int i=0; i<ba.length; i++)
			{
				if (ba[i] == 0x15)      // EBCDIC NL
					ba[i] = 0x25 ;      // EBCDIC LF
			}
		}
		zFwrite.invoke(zFins,pvba) ;
		return 0 ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"writeB") ;
	}
	return -8 ;

}  //write


//***************************************************************************
//*                                                                         *
//* Name:write  ...returns 0 if no error                                    *
//*                                                                         *
//***************************************************************************
public int write(char[] ca, boolean lf)
{
	// Same codes as write(byte[]), plus -2 if the code page is not supported.
	String cs = new String(ca) ;
	if (zFins == null)
		return -1 ;
	try
	{
		byte[] ba = cs.getBytes(cs1047) ;
		pvba[0] = ba ;
		// The swap works on the encoded copy, so ca itself is never changed.
		if (lf)
		{
			for (int i=0; i<ba.length; i++)
			{
				if (ba[i] == 0x15)      // EBCDIC NL
					ba[i] = 0x25 ;      // EBCDIC LF
			}
		}
		zFwrite.invoke(zFins,pvba) ;
		return 0 ;
	}
	catch (UnsupportedEncodingException ue)
	{
		System.out.println("SDR UnsupportedEncodingException "+ue) ;
		return -2 ;
	}
	catch (Throwable e)
	{
		printExceptionInfo(e,"writeC") ;
	}
	return -8 ;

}  //write

//***************************************************************************
//*                                                                         *
//* Name:prtExc  ...prints exception info, rtns RC/errno if found, else -8  *
//*                                                                         *
//***************************************************************************
public static int printExceptionInfo(Throwable e
                                   , String    or)
{

	// -8 is the result whenever the cause has no RC= or errno= value.
	int ret = -8;

	System.out.println("") ;
	String tx = e.toString() ;
	String tm = e.getMessage() ;
	Throwable tc = e.getCause() ;
	// Each line is prefixed with SDR and the caller's tag or, which shows which method reported
	// it.
	if (tx != null)
		System.out.println("SDR "+or+" TX: " + tx) ;
    if (tm != null)
		System.out.println("SDR "+or+" TM: " + tm) ;
	if (tc != null)
	{
		String xcm = tc.toString() ;
		System.out.println("SDR "+or+" TC: " + xcm) ;
		int rco = xcm.indexOf("RC=") ;
		// The number ends at the next space or at the end of the text. For example, "RC=8 " yields 8.
		if (rco > 0)
		{
			int rce = xcm.indexOf(' ', rco) ;
			if (rce < 0)
				rce = xcm.length() ;
			ret = Integer.parseInt(xcm.substring(rco + 3, rce)) ;
		}
		// errno is parsed after RC, so when both appear the errno value wins; for example a cause
		// text of "IOException RC=4 errno=12" returns 12.
		int eno = xcm.indexOf("errno=") ;
		if (eno > 0)
		{
			int ene = xcm.indexOf(' ', eno) ;
			if (ene < 0)
				ene = xcm.length() ;
			ret = Integer.parseInt(xcm.substring(eno + 6, ene)) ;
		}
	}
	return (ret) ;

}  //printExceptionInfo


}   //end DnqcbSdr
