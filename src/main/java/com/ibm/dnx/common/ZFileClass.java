/*
 * Wraps the JZOS ZFile class entirely through reflection, so this code compiles and loads without
 * that class and fails only when a call needs it. A constructor loads the class once into a shared
 * static field, opens a ZFile for a data set name and mode, and either reads the opened file's
 * attributes into a ZFileOptions or keeps options supplied by the caller. Instance methods look up
 * the matching ZFile method by name and parameter types on each call and invoke it on the wrapped
 * object, while the static helpers resolve the class afresh and invoke static ZFile methods.
 * Reflection exceptions, including InvocationTargetException carrying ZFile's own errors, reach
 * the caller as thrown, except method lookup failures, which getMethod rewraps.
 */
package com.ibm.dnx.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZFileClass {

	private final static String sourceClass = ZFileClass.class.getName();
	private final static transient Logger logger = Logger.getLogger( ZFileClass.class.getName() );
	
	/**
	 * The ZFile instance opened by the constructor; every instance method invokes on it.
	 */
	protected Object zFileObject;
	/**
	 * Loaded on the first construction and shared by all instances; instance methods depend on it,
	 * and any constructor sets it before they can run.
	 */
	protected static Class zFileClass;
	protected static Class MVSConsoleC;
	protected Object MVSConsole;
	protected ZFileOptions options;

	/**
	 * The name and mode go to ZFile's (String, String) constructor; with loadOpts true the opened
	 * file's attributes are then read into options, with false options is left for the caller to
	 * set.
	 */
	public ZFileClass(String pDSN, String pMode, boolean loadOpts) throws ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {

		if( logger.isLoggable( Level.FINER ) ) { logger.entering( sourceClass, "ZFileClass", new Object[] {pDSN, pMode} ); }		
		
		
		if (zFileClass == null) {
			zFileClass = Class.forName("com.ibm.jzos.ZFile");
		}
		Constructor con;

		con = zFileClass.getConstructor(new Class[] { String.class, String.class });
	
		if( logger.isLoggable( Level.FINER ) ) { logger.finer( "Constructor: [" +con+ "]" ); }
		
		zFileObject = con.newInstance(new Object[] { pDSN, pMode });


		if( logger.isLoggable( Level.FINER ) ) { logger.finer( "Object: [" + zFileObject + "} for record [" + pDSN + "]" ); }			

		if (loadOpts) {
			loadOptions(pMode);
		}
		
		if( logger.isLoggable( Level.FINER ) ) { logger.exiting( sourceClass, "ZFileClass", new Object[] {con, zFileObject} ); }				
	}

	public ZFileClass(String pDSN, String pMode) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		this(pDSN, pMode, true);
	}

	public ZFileClass(ZFileOptions options, boolean input) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// The mode string is built from options before any object exists, which is why
		// getOptionString is static; attributes are not reloaded, and the supplied object is
		// stored only after the open succeeds.
		this(options.getFileName(), getOptionString(options, input), false);
		this.options = options;
	}

	public void close() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method mthod;
		// A null parameter-type array selects the no-argument method.
		mthod = getMethod(zFileClass, "close", null);
		mthod.invoke(zFileObject, (Object[]) null);
	}

	public void delrec() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Method mthod;
		mthod = getMethod(zFileClass, "delrec", null);
		mthod.invoke(zFileObject, (Object[]) null);
	}

	public static Boolean exists(String dsName) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, ClassNotFoundException {
		Method mthod = getZFileMethod("exists", new Class[] { String.class });
		// A static ZFile method, so the receiver is null; the Boolean is returned as ZFile gives
		// it.
		return (Boolean) mthod.invoke(null, dsName);
	}

	public InputStream getInputStream() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Method mthod;
		mthod = getMethod(zFileClass, "getInputStream", null);
		return (InputStream) mthod.invoke(zFileObject, (Object[]) null);
	}

	public OutputStream getOutputStream() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Method mthod;
		mthod = getMethod(zFileClass, "getOutputStream", null);
		return (OutputStream) mthod.invoke(zFileObject, (Object[]) null);
	}

	public static void remove(String name) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		Method mthod = getZFileMethod("remove", new Class[] { String.class });
		mthod.invoke(null, name);
	}

	public static void rename(String oldname, String newname) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		Method mthod = getZFileMethod("rename", new Class[] { String.class, String.class });
		mthod.invoke(null, new Object[] { oldname, newname });
	}

	public void seek(final long offset, final int whence) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		Method mthod;
		// Long.TYPE and Integer.TYPE select the primitive long and int signature; reflection
		// unboxes the boxed arguments on the call.
		mthod = getMethod(zFileClass, "seek", new Class[] { Long.TYPE, Integer.TYPE });
		mthod.invoke(zFileObject, new Object[] { new Long(offset), new Integer(whence) });
	}

	public int read(final byte[] buffer) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Method mthod;
		mthod = getMethod(zFileClass, "read", new Class[] { byte[].class });
		// The count ZFile returns arrives boxed as an Integer and is unwrapped here.
		return ((Integer) mthod.invoke(zFileObject, new Object[] { buffer })).intValue();
	}

	public long tell() throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		Method mthod;
		mthod = getMethod(zFileClass, "tell", null);
		return ((Long) mthod.invoke(zFileObject, (Object[]) null)).longValue();
	}

	/**
	 * Unlike getMethod, this resolves the class by name on every call instead of using the cached
	 * field, so static helpers work before any instance has been constructed.
	 */
	public static Method getZFileMethod(String name, Class[] parms) throws SecurityException, NoSuchMethodException, ClassNotFoundException {
		Method mthod;
		Class zFileClass = Class.forName("com.ibm.jzos.ZFile");
		mthod = zFileClass.getMethod(name, parms);

		if( logger.isLoggable( Level.FINER ) ) { logger.finer( "Method: " + mthod ); }		
		
		return mthod;
	}

	public ZFileOptions getOptions() {
		return options;
	}

	/**
	 * Class.getMethod finds only public methods; a missing one is rethrown with a message adding
	 * the package text and class name to the original message.
	 */
	private Method getMethod(Class clazz, String method, Class[] parms) throws SecurityException, NoSuchMethodException {
		Method mthod = null;
		String p1 = "com.ibm.jzos.ZFile.";
		try {
			mthod = clazz.getMethod(method, parms);
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("Method [" + e.getMessage() + "] is not existent in the named package " + p1 + clazz.getName());
		}
		return mthod;
	}

	/**
	 * Each attribute comes from the matching no-argument ZFile getter invoked on the open file.
	 */
	private void loadOptions(String pMode) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if( logger.isLoggable( Level.FINER ) ) { logger.entering( sourceClass, "loadOptions" ); }
		
		ZFileOptions options = new ZFileOptions();
		options.setBlockSize((Integer) getMethod(zFileClass, "getBlksize", null).invoke(zFileObject, (Object[]) null));
		options.setDevice((Integer) getMethod(zFileClass, "getDevice", null).invoke(zFileObject, (Object[]) null));
		options.setDsorg((Integer) getMethod(zFileClass, "getDsorg", null).invoke(zFileObject, (Object[]) null));
		options.setFileName((String) getMethod(zFileClass, "getFilename", null).invoke(zFileObject, (Object[]) null));
		options.setLRecl((Integer) getMethod(zFileClass, "getLrecl", null).invoke(zFileObject, (Object[]) null));
		options.setModeFlags((Integer) getMethod(zFileClass, "getModeFlags", null).invoke(zFileObject, (Object[]) null));
		options.setOpenMode((Integer) getMethod(zFileClass, "getOpenMode", null).invoke(zFileObject, (Object[]) null));
		options.setOptions((String) getMethod(zFileClass, "getOptions", null).invoke(zFileObject, (Object[]) null));
		// The position is fetched only when the mode does not contain "noseek" in any letter case
		// and the mode flags equal MODE_FLAG_READ exactly; "rb,byteseek" opened for reading loads
		// it, "wb,...,noseek" does not.
		if (pMode.toLowerCase().indexOf("noseek") < 0 && options.getModeFlags().intValue() == ZFileConstants.MODE_FLAG_READ)
			options.setPos((byte[]) getMethod(zFileClass, "getPos", null).invoke(zFileObject, (Object[]) null));
		options.setRecFm((String) getMethod(zFileClass, "getRecfm", null).invoke(zFileObject, (Object[]) null));
		options.setRecFmBits((Integer) getMethod(zFileClass, "getRecfmBits", null).invoke(zFileObject, (Object[]) null));
		options.setVsamKeyLength((Integer) getMethod(zFileClass, "getVsamKeyLength", null).invoke(zFileObject, (Object[]) null));
		options.setVsamKeyRBA((Long) getMethod(zFileClass, "getVsamRBA", null).invoke(zFileObject, (Object[]) null));
		options.setVsamType((Integer) getMethod(zFileClass, "getVsamType", null).invoke(zFileObject, (Object[]) null));
		// Assigned only after every getter succeeds, so a failure part way leaves the previous
		// options in place.
		this.options = options;

		if( logger.isLoggable( Level.FINER ) ) { logger.exiting( sourceClass, "loadOptions", options.toString() ); }		
	}

	private static String getOptionString(ZFileOptions options, boolean input) {
		// Input opens as "rb,byteseek". Output opens as "wb" with attributes from options,
		// followed by ",noseek". Example with openMode null, recfm FB, lrecl 84, blksize 8400 and
		// length 1000: "wb,recfm=FB,lrecl=84,blksize=8400,space=(8400,(1,0)),noseek".
		StringBuilder sb = new StringBuilder(input ? "rb" : "wb");
		if (!input) {
			if (options.getOpenMode() != null) {
                            // Any open mode value, not a particular one, adds type=record.
                            sb.append(",type=record");
                        }
			sb.append(",recfm=").append(options.getRecFm());
			if (options.getLRecl() != null) {
                            sb.append(",lrecl=").append(options.getLRecl());
                        }
			if (options.getBlockSize() != null) {
                            sb.append(",blksize=").append(options.getBlockSize());
                        }
			// Space is requested only when lrecl, length and blksize are all present; otherwise
			// the mode has no space clause.
			if (options.getLRecl() != null && options.getLength() != null && options.getBlockSize() != null) {
				// primary space in blocks, rounded up
				long records = options.getLength() / (options.getLRecl() - 4);
				// A remainder adds one record: length 1000 with lrecl 84 gives 1000 / 80 = 12
				// remainder 40, so 13 records.
				if ((options.getLength() % (options.getLRecl() - 4)) != 0) {
                                    records++;
                                }
				// whole records per block, less the 4-byte block descriptor
				int perBlock = Math.max(1, (options.getBlockSize() - 4) / options.getLRecl());
				// Ceiling division of records by perBlock; with blksize 8400 and lrecl 84,
				// perBlock is 8396 / 84 = 99, and 13 records need (13 + 98) / 99 = 1 block. The
				// max of 1 keeps perBlock above zero when lrecl exceeds blksize less 4, so this
				// division cannot be by zero.
				int blocks = (int) ((records + perBlock - 1) / perBlock);
                                sb.append(",space=(").append(options.getBlockSize()).append(",(").append(blocks).append(",0))");
			}
                        // Every output mode ends in noseek, every input mode in byteseek.
                        sb.append(",noseek");
		} else {
                    sb.append(",byteseek");
                }
		return sb.toString();
	}

	public static void dynamicAlloc(String allocScript) throws IllegalAccessException, IllegalArgumentException, SecurityException,
			InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		// Invoked as a static ZFile call with the given allocation text as its single argument.
		getZFileMethod("bpxwdyn", new Class<?>[] { String.class }).invoke(zFileClass, allocScript);
	}
	
	 public static String getFullyQualifiedDSN(String dsName) throws SecurityException,
             NoSuchMethodException, IllegalArgumentException,
             IllegalAccessException, InvocationTargetException,
             ClassNotFoundException {
     Method zfileMethod = getZFileMethod("getFullyQualifiedDSN", new Class<?>[] { String.class });
     // Returns the qualified name exactly as ZFile produces it.
     return (String)zfileMethod.invoke(zFileClass, dsName);
	 }

}
