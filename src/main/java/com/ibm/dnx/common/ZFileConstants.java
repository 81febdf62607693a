/*
 * Fills public int constants at class initialization by reading the same-named public static
 * fields of the JZOS ZFileConstants class through reflection, so callers such as ZFileClass
 * compare against them without a compile-time dependency on JZOS.
 */
package com.ibm.dnx.common;

import java.lang.reflect.Field;
import java.util.logging.Logger;

/**
 * Wraps zFile constants, read via reflection; a constant that cannot be read yields -1.
 */
public abstract class ZFileConstants {
	
	private final static String sourceClass = ZFileConstants.class.getName();
	private final static transient Logger logger = Logger.getLogger( sourceClass );	
	
	/**
	 * Must stay declared above the constants: static initializers run in textual order, so
	 * declared below them its "= null" would run last and clear the class they cached.
	 */
	@SuppressWarnings("unchecked")
	protected static Class zFileConst = null;
	
	public static final int OPEN_MODE_TEXT =  getConstValue ("OPEN_MODE_TEXT");
    public static final int OPEN_MODE_BINARY =  getConstValue ("OPEN_MODE_BINARY");
    public static final int OPEN_MODE_RECORD = getConstValue ("OPEN_MODE_RECORD");
    public static final int MODE_FLAG_READ = getConstValue ("MODE_FLAG_READ");
    public static final int MODE_FLAG_WRITE = getConstValue ("MODE_FLAG_WRITE");
    public static final int MODE_FLAG_APPEND = getConstValue ("MODE_FLAG_APPEND");
    public static final int MODE_FLAG_UPDATE = getConstValue ("MODE_FLAG_UPDATE");
    public static final int SEEK_SET = getConstValue ("SEEK_SET");
    public static final int SEEK_CUR = getConstValue ("SEEK_CUR");
    public static final int SEEK_END = getConstValue ("SEEK_END");
	
	@SuppressWarnings("unchecked")
	private static int getConstValue(String fieldname) {
		try {
			if( zFileConst == null) {
				zFileConst = Class.forName("com.ibm.jzos.ZFileConstants");
			} 
			
			Field field = zFileConst.getField(fieldname);
			// For a static field the object argument is ignored, so passing the Field itself
			// works.
			return field.getInt(field);
			
		} catch (Exception e) {
			logger.severe(e.getMessage() + e.getClass() + " " + fieldname);
		}
		return -1;
	}
	
	/**
	 * Together with abstract, the private constructor keeps the class from being instantiated.
	 */
	private ZFileConstants() {
	}

}
