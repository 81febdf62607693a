package com.ibm.dnx.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Convenience-Class for developers. 
 * 
 * Quickly read the contents of an MVS data set by providing a file name and reading from the created object. 
 * 
 * @see java.io.InputStream
 */
public class DataSetInputStream extends InputStream {
	
	private final static String sourceClass = DataSetInputStream.class.getName();
	private final static transient Logger logger = Logger.getLogger( sourceClass );	

	protected InputStream inputStream;
	protected long inputFileLength = 0;
	protected int recLength = 0;
	
	/**
	 * Constructor: creates an InputStream object with a fixed record length. 
	 * @param filename String reference of the filename to be accessed.
	 * @param fixedLength Fixed record length.
	 * @param length Length of the dataset.
	 * @throws IOException Is thrown when something went wrong.
	 */
	@SuppressWarnings("unchecked")
	public DataSetInputStream(String filename, int fixedLength, long length) throws IOException {
		// fixedLength and length are stored as given and only returned by getRecLength and
		// getLength; reads never consult them.
		recLength = fixedLength;
		inputFileLength = length;
		
		try {
			 // The mode "rb,byteseek" opens the data set for binary reading with byte-offset
			 // seeking.
			 this.inputStream = (new ZFileClass(filename, "rb,byteseek")).getInputStream();			
		} catch(Exception e) {
			if(e.getCause() instanceof IOException || e.getCause() instanceof FileNotFoundException) {
				if( logger.isLoggable( Level.SEVERE ) ) { logger.severe("Exception: " + e); }
				throw (IOException) e.getCause();
			} 
			throw (e instanceof IOException) ? (IOException) e : (IOException) new IOException().initCause(e);
		} 
	}

	@Override
	public int read() throws IOException {
		byte[] buffer = new byte[1];
		
		int count = read(buffer, 0, 1);
		if (count < 0) {
			return -1;
		}
		
		// Masking maps the signed byte to 0..255, so a data byte of 0xFF is not mistaken for the
		// -1 end-of-stream marker.
		return buffer[0] & 0xFF;
	}
	
	public int read(byte[] buffer, int offset, int length) throws IOException {
		
		try {
			return inputStream.read(buffer, offset, length);
		} catch(IllegalArgumentException iae) {
			// Only the cause of the IllegalArgumentException is kept, and that cause may be null.
			throw (IOException)new IOException().initCause(iae.getCause());
		}
	}

	public void close() throws IOException {
		
		try {
			inputStream.close();
		} catch(IllegalArgumentException iae) {
			throw (IOException)new IOException().initCause(iae.getCause());
		}  finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	public long getLength() {
		return inputFileLength;
	}
	
	public int getRecLength() {
		return recLength;
	}

}
