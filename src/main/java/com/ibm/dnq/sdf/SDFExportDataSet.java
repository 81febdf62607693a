package com.ibm.dnq.sdf;

import com.ibm.dnx.common.ZFileClass;
import com.ibm.dnx.common.ZFileOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDFExportDataSet extends SDFile {
	
	private enum SegmentIDs {ONLY, FIRST, MIDDLE, LAST;
								/**
								 * A segment id is the byte at the constant's ordinal, so
								 * reordering the constants changes the ids written. getBytes uses
								 * the platform default charset.
								 */
								private static byte[] IDs = "0132".getBytes();
								public byte getValue() {
									return IDs[this.ordinal()];
								}
	}

	private static final String CLS = SDFExportDataSet.class.getName();
	/** The local logger */
	private static final Logger LOGGER = Logger.getLogger(CLS);
	private static final String CSTR_ALLOC = "ALLOC";
	private static final String CSTR_ALLOC_WRT = "wb,type=record,noseek";
	private static final String CSTR_ALLOC_RD = "rb";
	private static final String CSTR_BLANK = " ";
	private static final String CSTR_EDC = "EDC";
	
	private String fn;
	private long lCountRecWritten = 0;
	private SDFileError sdfileErr = new SDFileError(0,null);
	private ZFileClass zFile;
	private Long longDatasetSize = null;
	private int iLRECL = 0;
	private boolean fWriteSegmented = false;
	private ZFileOptions zopt;
	private OutputStream outStream = null;
	private CharsetEncoder encoder = null;
	private int iMax = 1000;

    /**
     * Open the dataset for output
     * 
     * @param path
     * @param fmtBytes
     * @param info
     * @throws SDFileError
     */
	@Override
	public void openFile(String path, FileFormats fmtBytes, AllocInfo info) throws SDFileError {
		
 		TraceHelper.traceEntry(LOGGER, CLS, path);
 		this.fn = path;
 		this.lCountRecWritten = 0;
 		boolean createdSelf = false;
 		setCreatedSelf(createdSelf);
 		sdfileErr.reset();
 		try {
			encoder = fmtBytes.getEncoder(getCharSet(), 2);
	 		if (ZFileClass.exists(path)) {
	 			if (LOGGER.isLoggable(Level.FINEST))
	 				LOGGER.log(Level.FINEST, "Exists " + canReplace()); 
	 			if (canReplace()) {
	 				sdfileErr.setErrorInfo(0, "Replaced");
	 				// An existing dataset is removed only for dynamic allocation; otherwise it is
	 				// opened for write as it stands.
	 				if (info != null && info.isDynamicAlloc()) 
	 			   		ZFileClass.remove(path);
	 			} else 
	 				sdfileErr.setErrorInfo(3, "Already exists");
	 		} else
	 			createdSelf = true;
	 		if (sdfileErr.getErrCode() == 0) {	
 				StringBuilder modeStr1 = new StringBuilder();
 				modeStr1.append(CSTR_ALLOC_WRT);
 				if (info != null) {
 					// If the info object is provided, work out the allocation attributes 
 					modeStr1.append(",recfm=").append(info.getRecMode());
 					if (info.isDynamicAlloc()) {
 						String str = allocateDynamic(path, AllocInfo.getAllocString(path));  // the output of this is something like: lrecl=...,blksize=...
 						modeStr1.append(",").append(str);
 					} else {
						// Static allocation: the attributes are added to the open string 
 						modeStr1.append(",").append(info.getLRECL());
 						modeStr1.append(",").append(info.getBLKSize());
 	 					if (info.getSpaceCmd(iMax).length() > 0)
 	 						modeStr1.append(",").append(info.getSpaceCmd(iMax)); 
 					}
 					// If the info object is supplied, the dataset is created by this process
 					createdSelf = true;
 				}
 				LOGGER.log(Level.FINEST, modeStr1.toString());
 				zFile = new ZFileClass(path, modeStr1.toString(), true);
 				zopt = zFile.getOptions();
 				if (zopt != null) {
		 			longDatasetSize = zopt.getLength();
		 			iLRECL = zopt.getLRecl();
		 			// LRECL must exceed 5. writeSegmented uses LRECL-4 bytes per buffer, one of
		 			// them for the segment id, so each segment then carries at least one data
		 			// byte. Without that, its loop would not advance.
		 			if (iLRECL > 5) {
		 				// Without 'S' in the record format, the limit is block size minus 4, or
		 				// 32760 without a block size. With 'S', any LRECL passes.
		 				if (iLRECL <= getMaxLRECL(zopt.getRecFm(), zopt.getBlockSize())) {
		 					// Records are segmented when a payload of the maximal length iMax
		 					// would not fit in one record. Example: with iMax 1000, LRECL 1003
		 					// segments and LRECL 1004 does not.
		 					if (iLRECL < (iMax+4))
		 						fWriteSegmented = true;
		 					outStream = zFile.getOutputStream();
		 					// Created-self is reported only after the stream is obtained; any
		 					// earlier failure leaves it false as set at entry.
		 					setCreatedSelf(createdSelf);
		 				} else {
			 				sdfileErr.setErrorInfo(2, "LRECL MAX="+iLRECL);
		 				}
		 			} else {
		 				sdfileErr.setErrorInfo(2, "LRECL="+iLRECL);
		 			}
 				}
	 		}
 		} catch (InvocationTargetException ite) {
 			sdfileErr.setErrorInfo(7);
 			LOGGER.log(Level.SEVERE, "", ite);
 			Throwable cause = ite.getCause();
 			if (cause != null) {
	 			String errTxt = cause.getMessage();
	 			if (errTxt != null) {
		 			// The text is cut to start at the first "EDC" when present. Codes: 7 for
		 			// invocation failures, 8 for allocation failures, 2 for anything else.
		 			int iPos = errTxt.indexOf(CSTR_EDC);
		 			if (iPos > -1)
		 				errTxt = errTxt.substring(iPos);
		 			sdfileErr.setErrorTxt(errTxt); 
	 			}
 			}
 		} catch (DynAllocException de) { 
 			sdfileErr.setErrorInfo(8);
 			LOGGER.log(Level.SEVERE, "", de);
 			if (de.getMessage() != null)
 				sdfileErr.setErrorTxt(de.getMessage()); 
 			sdfileErr.initCause(de);
 		} catch (Exception e) {
 			sdfileErr.setErrorInfo(2);
 			LOGGER.log(Level.SEVERE, "", e);
 			if (e.getMessage() != null)
 				sdfileErr.setErrorTxt(e.getMessage()); 
 		}
 		// Error info with code 0, such as "Replaced", does not throw.
 		if (sdfileErr.getErrCode() != 0)
 			throw sdfileErr;
	}

	
	/**
	 * Write a record to the dataset
	 * @param msg
	 * @return recLen
	 * @throws SDFileError
	 */
	@Override
	public int writeRecord(SDFInternalMessage msg) throws SDFileError {
	
		TraceHelper.traceEntry(LOGGER, CLS);
		String payload = msg.getPayload();
		// iLen is set to the encoded byte count. It is also the number of bytes written
		// from byteBuf and the value returned.
		int iLen = payload.length();
 		try {
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, payload);
 			// room for the whole encoded record, else the encoder stops at the end of the buffer
 			int iMaxBytes = (int) Math.ceil(payload.length() * (double) encoder.maxBytesPerChar());
 			if (iMaxBytes > byteBuf.capacity())
 				setBufferSize(iMaxBytes);
 			encoder.encode(CharBuffer.wrap(payload), byteBuf, true);
 			iLen = byteBuf.position();
 			if (fWriteSegmented) 
 				writeSegmented(byteBuf.array(), iLen);
			else {
 				outStream.write(byteBuf.array(), 0,iLen);
			}
 			lCountRecWritten++;
 			byteBuf.clear();
		} catch (IOException ioe) {
			LOGGER.log(Level.SEVERE, "", ioe);
			String errTxt = ioe.getMessage();
			if (errTxt != null) {
				int iPos = errTxt.indexOf(CSTR_EDC);
				if (iPos > -1)
					errTxt = errTxt.substring(iPos);
			}
			sdfileErr.setErrorInfo(1, errTxt);
			throw sdfileErr;
		} 	
 		return iLen;
	}

	
	/**
	 * Write a record to the dataset in segments, each prefixed with a segment id
	 * @param abRec
	 * @param iRecLen
	 * @throws IOException
	 */
	private void writeSegmented(byte[] abRec, int iRecLen) throws IOException {
	
   		int iSize = iLRECL-4;
		byte[] abBuf = new byte[iSize];
		int iOffset = 0;
		int iSegLen = 0;
		// An empty record writes nothing, yet writeRecord still counts it.
		if (iRecLen > 0) {
			// Example: LRECL 104 gives a 100-byte buffer. A 99-byte record is written as one ONLY
			// segment of 100 bytes. A 250-byte record becomes FIRST, MIDDLE and LAST segments
			// carrying 99, 99 and 52 data bytes.
			if ((iRecLen+1) > iSize) {
				abBuf[0] = SegmentIDs.FIRST.getValue();
				iSize--;
				while (iRecLen > 0) {
					if (iRecLen > iSize)
						iSegLen = iSize;
					else 
						iSegLen = iRecLen;
					System.arraycopy(abRec, iOffset, abBuf, 1,iSegLen);
					outStream.write( abBuf,0, iSegLen+1);
					iRecLen -= iSegLen;
					iOffset += iSegLen;
					if (iRecLen > 0) {
						abBuf[0] = SegmentIDs.MIDDLE.getValue();
						if (iRecLen <= iSize)
							abBuf[0] = SegmentIDs.LAST.getValue();
					}
				}
			} else {
				abBuf[0] = SegmentIDs.ONLY.getValue();
				System.arraycopy(abRec, 0, abBuf, 1, iRecLen);
				outStream.write(abBuf, 0, iRecLen+1);
			}
		}
	}
	
	
	/**
	 * Flush the output stream
	 */
	@Override
	public void flush() {
		
		TraceHelper.traceEntry(LOGGER, CLS);
		try {
			if (outStream != null)
				outStream.flush();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
	}
	

	/**
	 * Close the SDFile instance
	 */
	@Override
	public void close() {
	
		TraceHelper.traceEntry(LOGGER, CLS);
 		try {
			// Close never throws; flush and close failures are only logged.
			flush();
 			if (this.zFile != null)
 				this.zFile.close();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
	}
	
	
	/**
	 * Not used
	 */
	@Override
	public String getPath() {
		
		return null; 
	}
	
	
	/**
	 * File exists 
	 */
	@Override
	public boolean queryExists() {
 		
 		boolean blnExists = false;
		TraceHelper.traceEntry(LOGGER, CLS);
 		try {
			blnExists = ZFileClass.exists(getName());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
		return blnExists;
	}

	
	/**
	 * @return filesize or -1
	 */
	@Override
	public long size() {
	
		// Stays -1 until openFile has read the dataset options.
		long iSize = -1;
		if (longDatasetSize != null)
			iSize = longDatasetSize;
		return iSize; 
	}
	

	/**
	 * Not supported in this specialisation
	 * @param iMaxBuffer
	 * @return never returns
	 * @throws OutOfMemoryError
	 * @throws SDFInvalidFileException
	 */
	@Override
	public long ReadData(long iMaxBuffer) throws OutOfMemoryError, SDFInvalidFileException {
		
		// Always fails, with an unchecked exception rather than the declared ones.
		throw new IllegalStateException();
	}
	
	
	/**
	 * @return lCountRecWritten
	 */
	@Override
	public long getTotalNoMsgs() {
		
		return lCountRecWritten;
	}


	/**
	 * @return lastError 
	 */
	@Override
	public SDFileError getLastError() {
		
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.log(Level.FINEST, "", this.sdfileErr);
		return this.sdfileErr;
	}
	

	/**
	 * Get the full qualified name of this object
	 * @return fully qualified name
	 */
	@Override
	public String getAbsoluteFilename() {
	
		TraceHelper.traceEntry(LOGGER, CLS, this.fn);
		String fqname = this.fn;
		try {
			// Falls back to the name as given when the lookup fails.
			fqname = ZFileClass.getFullyQualifiedDSN(this.fn);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
		return fqname;
	}

	
	/**
	 * Delete the dataset 
	 */
	@Override
	public void delete() {
	
		TraceHelper.traceEntry(LOGGER, CLS);
		try {
			ZFileClass.remove(this.fn); 
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "", e);
		}
	}
	
	
	/**
	 * Issue a dynamic allocation 
	 * @param dsn
	 * @param str
	 * @return allocstring
	 * @throws InvocationTargetException
	 * @throws DynAllocException
	 * @throws Exception
	 */
	public String allocateDynamic(String dsn, String str)
		  				 throws InvocationTargetException, DynAllocException,
		                        Exception {
		
		TraceHelper.traceEntry(LOGGER, CLS);
		StringBuilder sbuilder = new StringBuilder();	
		StringBuilder sbuilderDyn = new StringBuilder(CSTR_ALLOC);
		
		sbuilderDyn.append(CSTR_BLANK);
		sbuilderDyn.append(str);
		try {
			LOGGER.log(Level.FINER, str);
			ZFileClass.dynamicAlloc(sbuilderDyn.toString());
			
			ZFileClass zf = new ZFileClass(dsn, CSTR_ALLOC_RD, true);
			ZFileOptions options = zf.getOptions();
			zf.close();	
			
			// Either attribute is left out when the dataset does not report it; with neither, the
			// result is empty.
			if (options.getLRecl() != null) {
				sbuilder.append("lrecl=");
				sbuilder.append(options.getLRecl());
			}
			
			if (options.getBlockSize() != null) {
				if (sbuilder.length() > 0)
					sbuilder.append(",");
				sbuilder.append("blksize=").append(options.getBlockSize());
			}
		} catch (InvocationTargetException ie) {
			LOGGER.log(Level.FINEST, "", ie);
			Throwable cause = ie.getCause();
			if (cause != null) {
				// The exception carries the full ALLOC command. An InvocationTargetException
				// without a cause is rethrown as is.
				DynAllocException de = new DynAllocException(cause.getMessage(), sbuilderDyn.toString());
				throw de;
			}
			throw ie;
		}
		return sbuilder.toString();
	}
	

	/***
	 * Set the max message length. This 'message' length represents the payload length before enconding (and segmentation) 
	 * @param iMax
	 */
	public void setMaxMessageLen(int iMax) {
		// Read only by openFile, for the segmenting decision and the space request, so it must be
		// set before openFile to take effect.
		this.iMax = iMax;
	}
	
	
	/**
	 * Internal LRECL logic 
	 * @param recfm
	 * @param blocksize
	 * @return maximum LRECL
	 */
	private int getMaxLRECL(String recfm, Integer blocksize) {
 			
		int iMaxLrecl = 32760;
		if (recfm.indexOf('S') == -1) {
			if (blocksize != null) { 
				// Non segmented  
				iMaxLrecl = blocksize-4;
			}
		} else {
			iMaxLrecl = iLRECL;
		}

		return iMaxLrecl;
	}
}
