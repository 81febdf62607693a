/*
 * Read-only Blob over an in-memory byte array kept by reference: reads and searches use 1-based
 * positions, free does nothing, and every writer throws a logged SQLException.
 */
package com.ibm.dnq.queue.util.jdbc;

import com.ibm.dnq.queue.impl.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class SimpleBlob implements Blob {
	byte [] bytes_ = null;
	
	public SimpleBlob(byte [] bytes) {
		bytes_ = bytes;
	}

	public long length() throws SQLException {
		return bytes_.length;
	}

	// positions are 1-based, as in JDBC
	public byte[] getBytes(long  pos, int count) throws SQLException {
		if (pos > bytes_.length ) return new byte [0];
		// With 5 bytes, pos 4 and count 10 give min(5-4+1, 10) = 2 bytes, taken from indexes 3 and
		// 4.
		long len = Math.min( bytes_.length - pos + 1, count);
		byte[] result = new byte[(int)len];
		System.arraycopy( bytes_, (int)pos -1, result, 0, (int)len);
		return result;
	}

	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream( bytes_,0 ,  bytes_.length);
	}

	// JDBC 4 members: a part of the array, and nothing to release.
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		// The offset is pos-1, and ByteArrayInputStream stops at the array end when length runs
		// past it.
		return new ByteArrayInputStream( bytes_, (int)pos - 1, (int)length);
	}

	public void free() throws SQLException {
	}

	public long position(byte[] pattern, long  start) throws SQLException {
		return binaryStringPosition( pattern, start);
	}

	public long position(Blob blob, long start) throws SQLException {
		// The other blob is read whole, then searched like a byte pattern.
		return binaryStringPosition(blob.getBytes(1, (int)blob.length()), start);
	}

	public int setBytes(long  pos, byte[] bytes) throws SQLException {
		throw LogUtil.logSevere(new SQLException("jdbc 3 method not yet implemented") );
	}

	public int setBytes(long  pos, byte[] bytes, int offset, int len) throws SQLException {
		throw LogUtil.logSevere(new SQLException("jdbc 3 method not yet implemented") );
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw LogUtil.logSevere(new SQLException("jdbc 3 method not yet implemented") );
	}

	public void truncate(long len) throws SQLException {
		throw LogUtil.logSevere(new SQLException("jdbc 3 method not yet implemented") );
	}
	private  long binaryStringPosition( byte[] pattern, long  start ) {
		    // Tries each start from start-1 while the pattern still fits; with bytes {1,2,3,2,3},
		    // pattern {2,3} and start 3, index 2 gives {3,2}, index 3 matches and 4 is returned,
		    // and -1 means not found.
		    for (int i = (int)start-1; i + pattern.length <= bytes_.length; i++) {
		      if (isSubString(pattern, i)) {
		        return i + 1;
		      }
		    }
		    return -1;
	}
	private boolean isSubString( byte[] pattern, int start ){
	    // The caller's loop bound keeps start plus pattern length within the array, so this never
	    // reads past the end.
	    for( int index = 0 ; index < pattern.length ; index++ ) {
	      if (pattern[index] != bytes_[start++]) {
	        return false;
	      }
	    }
	    return true;
	}
}
