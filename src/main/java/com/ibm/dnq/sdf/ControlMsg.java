package com.ibm.dnq.sdf;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Control message as hinting the context of the import/export like type,
 * name of import data
 * 
 */


public class ControlMsg {

	private static final String CLS = ControlMsg.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// details about job
	private SDFTaskID sdfTaskID;
	private String strName;
	private String strPath;
	private String strQueue;
	private String strOU;
	private int iStatus;
	private long lCurrentCommitted;
	private long lTotalMessages; 
	private byte bOperation;
	private byte bVersion = 1;
	
	/**
	 * One digest is shared by all instances, so update and digest calls from different objects act
	 * on the same state.
	 */
	private static MessageDigest md = null;
	// store msgID for the message
	private byte[] barrMsgID = null;
	// store last processed msgID
	private byte[] barrLastID = new byte[24];
	// indicator if msgID was set or not.
	private boolean fLastIDSet = false;

	// types of operation
	public static final byte TYPE_IMPORT = -1;
	/**
	 * These codes go into byte 3 of the message id and into the second byte of the written record.
	 */
	public static final byte TYPE_EXPORT = -52;

	// possible states
	public static final int STATE_OK = 0;
	public static final int STATE_IMPORTING = 2;
	public static final int STATE_PHASE_I = 5;
	public static final int STATE_PHASE_II = 6;
	public static final int STATE_PHASE_III = 7;

	public ControlMsg(SDFTaskID task) {
		sdfTaskID = task;
		fLastIDSet = false;
		// Created once per class. If MD5 is missing, md stays null, each new instance retries, and
		// getMessageID takes the fallback.
		if (md == null) {
			barrMsgID = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
		        LOGGER.warning(e.getMessage());
			}
		}
		// Default OU; isRestart compares it ignoring case.
		strOU = "ALL";
	}

	/**
	 * 
	 * @param name
	 */
	public void setName(String name) {
		strName = name;
	}

	/**
	 * 
	 * 
	 * @param q
	 */
	public void setQueueName(String q) {
		strQueue = q;
	}

	/**
	 * 
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		strPath = path;
	}

	/**
	 * 
	 * 
	 * @param ou
	 */
	public void setOU(String ou) {
		strOU = ou;
	}

	/**
	 * 
	 * @return
	 * @throws IllegalArgumentException
	 */
	public byte[] getMessageID() throws IllegalArgumentException {
	    TraceHelper.traceEntry(LOGGER, CLS, barrMsgID);
		if (strName == null)
			throw new IllegalArgumentException();

		// The id is built once and cached, so later setName or setQueueName calls do not change
		// it. strQueue must be set as well; a null there is not caught.
		if (barrMsgID == null) {
			barrMsgID = new byte[24];
			try {
				// prefix "DNI"
				barrMsgID[0] = 'D';
				barrMsgID[1] = 'N';
				barrMsgID[2] = 'I';
				// operation code
				barrMsgID[3] = bOperation;
				// MD5 hash of strName and strQueue
				if (md == null) {
					throw new DigestException("md=null");
				}
				synchronized (ControlMsg.class) {
					md.update(strName.getBytes());
					md.update(strQueue.getBytes());
					// MD5 yields 16 bytes, so bytes 4-19 hold the digest and 20-23 stay zero: 3 prefix
					// + 1 operation + 16 digest bytes.
					md.digest(barrMsgID, 4, (24 - 4));
				}
			} catch (DigestException DEx) {
		        LOGGER.warning(DEx.getMessage());
				// Fallback: up to 24 bytes of the name overwrite the start. E.g. name "AB" gives
				// 'A', 'B', 'I', the operation byte, then zeros.
				if (strName != null) {
					int strName_len = strName.length();
					if (strName_len > 24)
						strName_len = 24;
					System.arraycopy(strName.getBytes(), 0, barrMsgID, 0,
							strName_len);
				}
			}
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest(Util.getHex(barrMsgID));
			}
		}
		TraceHelper.traceExit(LOGGER, CLS);
		return barrMsgID;
	}

	/**
	 * 
	 * 
	 * @param dataOut
	 * @throws IOException
	 */
	public void write(DataOutput dataOut) throws IOException {
	    // Field order must match read exactly. The fixed head is 22 bytes (1+1+4+8+8), followed by
	    // UTF strings, 24 raw bytes of the last id, and the OU. The version byte is always 1,
	    // whatever bVersion holds, and a null path is written as "", so it reads back as "".
	    TraceHelper.traceEntry(LOGGER, CLS);
		// write version
		dataOut.writeByte(1);
		// write operation
		dataOut.writeByte(bOperation);
		dataOut.writeInt(iStatus);
		// write total messages
		dataOut.writeLong(lTotalMessages);
		// write the committed counter as dirty
		dataOut.writeLong(lCurrentCommitted);
		// task hint
		dataOut.writeUTF(sdfTaskID.getCurrentID());
		// write name of task
		dataOut.writeUTF(strName);
		// write the path
		if (strPath == null)
			dataOut.writeUTF("");
		else
			dataOut.writeUTF(strPath);
		// write name of queue
		dataOut.writeUTF(strQueue);

		// read takes exactly 24 bytes here, so the last id must be 24 bytes long for the record to
		// read back.
		dataOut.write(barrLastID);
		dataOut.writeUTF(strOU);
		TraceHelper.traceExit(LOGGER, CLS);
	}

	/**
	 * 
	 * @param dataIn
	 * @throws IOException
	 */
	public void read(DataInput dataIn) throws IOException {
	    TraceHelper.traceEntry(LOGGER, CLS);
		bVersion = dataIn.readByte();
		bOperation = dataIn.readByte();
		iStatus = dataIn.readInt();
		lTotalMessages = dataIn.readLong();
		lCurrentCommitted = dataIn.readLong();
		sdfTaskID = new SDFTaskID(dataIn.readUTF());
		strName = dataIn.readUTF();
		strPath = dataIn.readUTF();
		strQueue = dataIn.readUTF();
		dataIn.readFully(barrLastID);
		strOU = dataIn.readUTF();
		// Marked as set even when the stored id is all zeros.
		fLastIDSet = true;
		TraceHelper.traceExit(LOGGER, CLS);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// build TaskID; I/E;name;path;queue
		sb.append("CtrlM [").append(sdfTaskID.getCurrentID()).append(";O=");
		switch (bOperation) {
		case TYPE_IMPORT:
			sb.append(Constants.strIMPORT.toUpperCase());
			break;
		case TYPE_EXPORT:
			sb.append(Constants.strEXPORT.toUpperCase());
			break;
		default:
			sb.append("?");
		}
		sb.append(";N=").append(strName);
		sb.append(";P=").append(strPath);
		sb.append(";Q=").append(strQueue);
		sb.append(";Sta=").append(iStatus);
		sb.append(";OU=").append(strOU);
		sb.append(";Tot=").append(lTotalMessages);
		sb.append(";CCom=").append(lCurrentCommitted);
		sb.append(";V=").append(bVersion);
		sb.append("]");
		return (sb.toString());
	}

	/**
	 * 
	 * @param i
	 */
	public void setStatus(int i) {
		iStatus = i;
	}

	/**
	 * 
	 * @return
	 */
	public int getStatus() {
		return (iStatus);
	}

	/**
	 * 
	 * @param num
	 */
	public void increaseCommitted(int num) {
		lCurrentCommitted += num;
	}

	/**
	 * 
	 * @return
	 */
	public long getCountCommitted() {
		return (lCurrentCommitted);
	}

	/**
	 * 
	 * @param b
	 */
	public void setType(byte b) {
		bOperation = b;
	}

	/**
	 * 
	 * @param val
	 */
	public void setTotal(long val) {
		// 0 means not yet known. A different later value is logged as a warning but still replaces
		// the old one.
		if (lTotalMessages == 0) {
			lTotalMessages = val;
		} else {
			if (lTotalMessages != val) {
				LOGGER.log(Level.WARNING, "total # different");
				lTotalMessages = val;
			}
		}
	}

	/**
	 * 
	 * @param val
	 */
	public void resetTotal(long val) {
		lTotalMessages = val;
	}

	/**
	 * 
	 * 
	 * @return
	 */
	public long getTotal() {
		return (lTotalMessages);
	}

	/**
	 * get the current requestor id
	 * 
	 * @return
	 */
	public String getTaskID() {
		return (sdfTaskID.getCurrentID());
	}

	/**
	 * 
	 * @param strQueueName
	 * @param ou
	 * @return
	 */
	public boolean isRestart(String strQueueName, String ou) {

		boolean fret = false;

		if (strQueueName != null) {
			// The queue name is matched ignoring case; a null queue name never matches.
			if (strQueueName.equalsIgnoreCase(strQueue)
					&& strOU.equalsIgnoreCase(ou)) {
				fret = true;
			}
		}
		TraceHelper.traceExit(LOGGER, CLS, Boolean.valueOf(fret));
		return (fret);
	}

	/**
	 * 
	 * 
	 * @return
	 */
	public byte[] getLastID() {
		return (barrLastID);
	}

	/**
	 * 
	 * @param konv
	 */
	public void setLastID(byte[] konv) {
		// Keeps the caller's array itself, so clearLastID later zeroes that same array.
		barrLastID = konv;
		// indicator that we have now a value
		fLastIDSet = true;
	}

	public void clearLastID() {
		// reset the last processed message id
		Arrays.fill(barrLastID, (byte) 0);
		fLastIDSet = false;
	}

	/**
	 * 
	 * 
	 * @return
	 */
	public boolean isLastProcessedSet() {
		TraceHelper.traceExit(LOGGER, CLS, Boolean.valueOf(fLastIDSet));
		return (fLastIDSet);
	}

}
