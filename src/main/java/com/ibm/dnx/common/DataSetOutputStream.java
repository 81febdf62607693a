/*
 * Passes written bytes straight to a wrapped output stream and, on close, first drains any bytes
 * still held in an internal buffer before closing that stream. Single-byte writes go through the
 * array write, and the length and record-length values are only stored and returned.
 */
package com.ibm.dnx.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSetOutputStream extends OutputStream {

	private final static String sourceClass = DataSetOutputStream.class.getName();
	private final static transient Logger logger = Logger.getLogger( sourceClass );

	protected OutputStream outputStream;	
	protected long inputFileLength = 0;
	protected int recLength = 0;
	protected byte[] internalBuffer = null;
	protected int watermark = 0;

	protected String datasetName;

	@Override
	public void write(int b) throws IOException {
		// The int is narrowed to its low eight bits by the byte cast.
		write(new byte[] {(byte)b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		outputStream.write(b, off, len);
	}

	public void close() throws IOException {
		// A positive watermark counts the leading bytes of internalBuffer not yet written; close
		// writes exactly those, for example watermark 30 writes bytes 0 to 29, then resets it to
		// zero.
		if (watermark > 0) {
			try {
				if( logger.isLoggable( Level.FINE ) ) { logger.logp( Level.FINE, sourceClass, "close", "Still " + watermark + " bytes left to write." ); }
				
				outputStream.write(internalBuffer, 0, watermark);
				watermark = 0;
				outputStream.flush();
			} catch(IllegalArgumentException iae) {
				// The IllegalArgumentException itself is dropped; only its cause is kept on the
				// IOException.
				throw (IOException)new IOException().initCause(iae.getCause());
			}  finally {
				// Placed in finally so the stream is closed even when the drain or flush throws.
				try {
					outputStream.close();
				} catch(IllegalArgumentException iae) {
					throw (IOException)new IOException().initCause(iae.getCause());
				}
			}
		} else {
			try {
				outputStream.close();
			} catch(IllegalArgumentException iae) {
				throw (IOException)new IOException().initCause(iae.getCause());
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
