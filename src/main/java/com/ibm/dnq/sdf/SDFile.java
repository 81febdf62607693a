package com.ibm.dnq.sdf;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Base abstract class for all data file handling. Specializations will deal with the platform and the import/export reconciliation.</p>
 * 
 * <p>There will be only one open file at any given point. Currently block control data is disregarded and only used for display purposes.</p>
 * 
 * 
 */
public abstract class SDFile {
	private static final String CLS = SDFile.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	/**
	 * File type
	 */
	public static final int FILE = 1;
	public static final int DATASET = 2;
	public static final int PARTITIONED_DATASET = 3;
	
	public final static  int UNABLE_TO_ACCESS = 100;
	public final static  int GENERAL_ACCESS_ERR = 101;

	/**
	 * Buffer Size to read block segments. Will specialize in constructor. 
	 */
	protected int iBufferSize = 65535;
	
	/**
	 * buffer for use with blocks segments read.
	 */
	protected ByteBuffer byteBuf;
	
	/**
	 * Filename as passed to skeleton constructor or default name. This may be used by the internal file processor.
	 */
	private static String strFilename;
	/**
	 * Flag for replace processing.  ONLY for Load, this will be set to true, if data file can be replaced. 
	 * It means that when open is called, it will create a new one if option is replace.
	 */
	private boolean fReplace = false;
	
	/**
	 * Flag indicating whether or not the dataset was created by SDF. 
	 * It can be removed as part of an error processing or if the user desires.
	 * Used during IMPORT ONLY.
	 */
	private boolean fCreatedSelf = false;
	
	
	/**
	 * Type of file detected. 
	 */
	private static int iFileFormat = SDFile.FILE;
	
	/**
	 * Default format for dataset
	 */
	static private FileFormats defFileFormat = FileFormats.__DEF__;
	
	/**
	 * character  set 
	 */
	private String strCharSet = null;
	
	/**
	 * Static and shared by every instance; each getFileHandler call replaces it.
	 */
	private static SDFileError errOpen;

	
	public SDFile() {
		super();
		// Allocated with the default 65535 bytes. A later change of iBufferSize takes effect only
		// through setBufferSize, which allocates a new buffer.
		byteBuf = ByteBuffer.allocate(iBufferSize);
	}

	/**
	 * Reads a block of data from the file. Creates a block instance and will parse the block. It will also read its control
	 * data.
	 * 
	 * @param iBlockSize int, if 0, navigate to the next block. if >0, jump to that location.
	 * @return long, size of block
	 * @throws OutOfMemoryError
	 * @throws SDFInvalidFileException
	 * @throws IllegalAccessException
	 */
	public abstract long ReadData(long iBlockSize) throws OutOfMemoryError, SDFInvalidFileException, IllegalAccessException;

	public long ReadData() throws OutOfMemoryError, SDFInvalidFileException, IllegalAccessException {
		return ReadData(0);
	}

	/**
	 * Method used to check whether a file or dataset for export exists or not.
	 * @return
	 */
	public abstract boolean queryExists();
	
	/**
	 * Writes a record to the output file.
	 * 
	 * @param sdfMsg SDFInternalMessage
	 * @return int 0 write OK, >0 Error, -1 Not used.
	 * @throws SDFileError with definitive code
	 */
	public abstract int writeRecord(SDFInternalMessage sdfMsg) throws SDFileError;

	/**
	 * Opens the file and perform all its validation. Caller should ensure that block is freed.
	 * 
	 * @param strFilename String
	 * @param fileFormat The format of file using this instance.
	 * @throws SDFileError
	 */
	public abstract void openFile(String strFilename, FileFormats fileFormat, AllocInfo allocInfo) throws SDFileError;

	/**
	 * Returns the filename  
	 * @return String
	 */
    public String getName() {
        return strFilename;
    }

    /**
	 * Sets the buffer size and allocates a new buffer of that size.
	 * @param iBSize the size of buffer to be read for input
	 * 
	 */
	public void setBufferSize(final int iBSize) {
		iBufferSize = iBSize;
		byteBuf = null;
		byteBuf = ByteBuffer.allocate(iBufferSize);
	}
	
	/**
	 * Opens the filename with the specified block size
	 * @param strFilename String
	 * @param iBlockSize  int
	 * @throws SDFileError
	 */
	public void openFile(String strFilename, int iBlockSize) throws SDFileError {
		// Only records the size; byteBuf keeps its current capacity.
		iBufferSize = iBlockSize;
		openFile(strFilename, defFileFormat, null);
	}

	/**
	 * Opens the current filename with the current block size and format
	 * @throws SDFileError
	 */
	public void openFile() throws SDFileError {
		// Uses the static filename last set by getFileHandler.
		openFile(strFilename, defFileFormat, null);
	}
	
	public void openFile(FileFormats iFormat) throws SDFileError {
		openFile(strFilename, iFormat, null);
	}
	
	public void openFile(FileFormats iFormat, AllocInfo allocInfo) throws SDFileError {
		openFile(strFilename, iFormat, allocInfo);
	}

	public void openFile(String strFilename, FileFormats iFormat) throws SDFileError {
		openFile(strFilename, iFormat, null);
	}

	/**
	 * This method is used to indicate that a dataset should be replace instead of created new.
	 * 
	 * @param fReplace
	 */
	public void setReplace(boolean fReplace) {
		this.fReplace = fReplace;
	}
	
	/**
	 * Indicates if the dataset can be replaced.
	 * @return boolean
	 */
	public boolean canReplace () { return this.fReplace; }
	
	/**
	 * Is provided to override the default character set regardless of the platform.
	 * @param strCharSet
	 */
	public void setCharSet (String strCharSet) {
		this.strCharSet = strCharSet;
	}
	
	public String getCharSet () {
		return strCharSet;
	}
	
	/**
	 * Validates the dataset name in accordance with z/OS rules. Names starting with DD: are accepted as they are.
	 * @throws IllegalArgumentException if it does not comply with the rules
	 * @param strName - name of dataset to validate
	 */
	private static void checkDSName (final String strName) {
		TraceHelper.traceEntry(LOGGER, CLS, strName );
		boolean fError = false;
		// Rules: not empty; a "DD:" prefix is taken as is; otherwise no trailing dot, at most 44
		// characters, each qualifier 1 to 8 characters and not starting with a digit. "A.B1.C"
		// passes; "A..B" and "A.1B" fail.
		if (strName == null || strName.length() <= 0) {
			fError = true;
			
		} else {
			/*
			 * Skip full check for //DD: This is special and should only be used with JCL but
			 * cannot detect in every use case from a script outside of it.
			 * Can use &&DD or ' 
			 */
			if (strName.startsWith("DD:")) {
				fError = false;
			} else {
				String[] asParts = strName.split("\\.");
				// split drops trailing empty strings, so a trailing dot would slip past the
				// per-qualifier loop without this check.
				if (strName.charAt(strName.length() -1) == '.') {
					fError = true;
				} else if (strName.length() > 44) {
					fError = true;
				} else {
					for (int iIndex = 0; iIndex < asParts.length; iIndex++) {
						if (asParts[iIndex].length() == 0) {
							fError = true;
						} else if (asParts[iIndex].length() > 8) {
							fError = true;
						} else if (Character.isDigit(asParts[iIndex].charAt(0))) {
							fError = true;
						}
					}
				}
			}
		}
		if (fError) {
			throw new java.lang.IllegalArgumentException("Invalid data set name");
		}
	} //checkDSName

	/**
	 * Used for output to get information about restart mid-process.
	 * @return
	 */
	public ArrayList<SDFInternalMessage> getMessageInfo() {
		// Returns null unless a subclass overrides it.
		return null;
	}
	
	
	/**
	 * Gets the total number of identified messages 
	 */
	public abstract long getTotalNoMsgs();
	
	/**
	 * Must be implemented after the write occurs.
	 */
	public void close() {}
	/**
	 * Returns the file format
	 * @return the file type
	 */
	public static int getFileFormat() {
		return iFileFormat;
	}
	/**
	 * to be implemented 
	 */
	public void flush() { }
	
	/**
	 * The current file or dataset can be deleted if it was created by SDF.
	 */
	public void delete() {
		
	}
	
	/**
	 * Indicates whether or not the file or dataset under these conditions was created by SDF.
	 * @return
	 */
	public boolean isCreatedbySDF() {
		return fCreatedSelf;
	}
	
	/**
	 * Method used internally to report on whether the file  created for export was created or 
	 * was replaced by data.
	 * @param fNotCreated control flag that must be set to true to work. It will otherwise
	 * assume that file was replaced
	 */
	protected void setCreatedSelf(boolean fNotCreated) {
		// true marks the file as created by SDF; false means existing data was replaced.
		fCreatedSelf = fNotCreated;
	}
	
	public abstract String getAbsoluteFilename();
	
	/**
	 * Returns the file path via the FQFN
	 * @return String
	 */
	public abstract String getPath();
	
	public abstract long size();
	
	/**
	 * Returns the last error that occured.
	 * @return
	 */
	public abstract SDFileError getLastError();
	
	
	/**
	 * Resolves the file to be used for Process based on the configured options.  
	 * @param opt
	 * @param osType
	 * @param direction
	 * @param res
	 * @return
	 */
	public static SDFile getFileHandler(Options opt, String osType, SDFKeywords direction, ResourceBundle res) {
		TraceHelper.traceEntry(LOGGER, CLS );
		SDFile theFile = null;
		// Static state is overwritten on every call and shared by all handlers.
		strFilename = opt.getFilename();

		iFileFormat = FILE;
		String strBase = null;
		String strClassName = null;

		StringBuilder sb = new StringBuilder();
		// Reset to code 0 so queryOpenError reports only this call.
		errOpen = new SDFileError(0, null);

		if (opt.getCustomHandler() == null) {
			sb.append("com.ibm.dnq.sdf.");
			// Outside z/OS the name is always treated as a plain FILE.
			if ("z/OS".equals(osType)) {
				if (strFilename.startsWith("//")) {
					iFileFormat = DATASET;
					strBase = strFilename.substring(2);
				} else if (strFilename.startsWith("'")) {
					iFileFormat = DATASET;
					strBase = strFilename.substring(1, strFilename.length() - 1);
				} else if (strFilename.startsWith("&") || strFilename.startsWith("&&")) {
					iFileFormat = DATASET;
					strBase = null;
				} else if (strFilename.indexOf('(') > 0) {
					iFileFormat = PARTITIONED_DATASET;
				} else if (strFilename.startsWith("DD:")) {
					iFileFormat = DATASET;
					strBase = null;
				}
			}
	        // validation of dataset name format
	        if (strBase != null) {
	            // Only the last piece after '/', quote or '&' is checked. An invalid name throws
	            // IllegalArgumentException out of this method.
	            String[] lName = strBase.split("([/])|(['])|([&])");
	            checkDSName(lName[lName.length-1]);
	        }
	        // Only EXPORT and IMPORT are accepted. setEnv changes the shared default format used
	        // by later openFile calls.
	        switch (direction) {
	            case EXPORT:
	                defFileFormat.setEnv(osType, FileFormats.operationType.EXPORT);
	                if (iFileFormat == FILE) {
	                    strClassName = "SDFExportFile";
	                } else {
	                    strClassName = "SDFExportDataSet";
	                }
	                break;
	            case IMPORT:
	                defFileFormat.setEnv(osType, FileFormats.operationType.IMPORT);
	                if (iFileFormat == FILE) {
	                    strClassName = "SDFInputFile";
	                } else {
	                    strClassName = "SDFInputDataSet";
	                }
	                break;
	            default:
	                throw new java.lang.IllegalArgumentException("Invalid operation " + direction);
	        }
		} else {
			// The package prefix is not added here, so a custom handler must be a fully qualified
			// class name.
			strClassName  = opt.getCustomHandler();
			// The handler name is printed only above verbose level 1 and only when a bundle is
			// given.
			if (opt.getVerboseLevel() > 1 && res != null) {
				MessageFormat msgFmt = new MessageFormat(res.getString(DnqcbSdfRes.msg.DNQB0104I.name()));
				Object[] args = {strClassName};
				System.out.println(msgFmt.format(args));
			}
		}
		/*
		 * User defined class loading.
		 */
		try {
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.log(Level.FINER, "Loading {0}", strClassName);	
			sb.append(strClassName);
			// The class needs a public no-argument constructor and must extend SDFile. Any
			// failure, including a failed cast, returns null with UNABLE_TO_ACCESS in
			// queryOpenError.
			theFile = (SDFile)Class.forName(sb.toString()).newInstance();
		} catch (Exception e) {
			errOpen.setErrorInfo(UNABLE_TO_ACCESS, e.getMessage());
			LOGGER.log(Level.SEVERE, strClassName, e);	
		}
		TraceHelper.traceExit(LOGGER, CLS, theFile);
		return theFile;
	} //getFileHandler
	
	public static SDFile getFileHandler(Options opt, String osType, SDFKeywords direction) {
		return getFileHandler(opt, osType, direction, null);
	}

	public static SDFileError queryOpenError() {
		return errOpen;
	}
}
