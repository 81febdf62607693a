/*
 * Reads a record-format dataset through ZFileClass and turns its records into SDFInternalMessage
 * objects. openFile must succeed first, because it opens the dataset and sets the file formats and
 * char buffer that ReadData uses. ReadData decodes each record with a decoder picked from the
 * first byte. It then stores each record as one message, or joins segmented records flagged '0' to
 * '3' in their first char into one message. getMessageInfo and getTotalNoMsgs then expose the kept
 * messages and the count, and close releases the dataset.
 */
package com.ibm.dnq.sdf;

import com.ibm.dnx.common.ZFileClass;
import com.ibm.dnx.common.ZFileOptions;

import java.lang.reflect.InvocationTargetException;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal object that is a holder for information about an SDF that
 * is a MVS Dataset
 *
 */
public class SDFInputDataSet extends SDFile {
  private static final String CLS = SDFInputDataSet.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String FCT_NOTEXISTS = "notexist"; //$NON-NLS-1$

  /**
   * Mode string passed to the ZFileClass constructor in openFile.
   */
  private static final String CSTR_OPENMODE = "rb,type=record,noseek"; //$NON-NLS-1$

  /** DSNAME */
  private String fn;

  /**
   * Options of the open dataset; size() reads the record length from here, so it stays null and
   * size() returns -1 until openFile succeeds.
   */
  private ZFileOptions zopt;

  private ZFileClass zFile = null;

  /** Holds an SDFile error */
  private SDFileError sdfileErr = new SDFileError(0, null);

  /** Current position at any given time */
  long lCurrentPosition;

  /** Number of records read */
  private long lCount = 0;

  /** chars decoded */
  private CharBuffer chars;

  private FileFormats ff;

  /** A list to hold the SDFInternalMessages from a dataset. */
  private ArrayList<SDFInternalMessage> msgList = new ArrayList<SDFInternalMessage>();

  /**
   * Chosen from the flag char of the first record ever read and never reset by openFile or
   * ReadData, so it holds for every later read on this instance.
   */
  private enum Segmented {
    YES,
    NO,
    NOT_SET
  };
  private Segmented segState = Segmented.NOT_SET;

  /**
   * True from a '1' record until its closing '2' record; the segment helpers use it to reject
   * records out of order with reason 9.
   */
  private boolean fInSegment;

  /** The record number to start processing data from */
  private long lFirstRecToRead = 0;

  /**
   * One exception object is reused: each throw site sets its reason code just before throwing it.
   */
  private SDFInvalidFileException ex = new SDFInvalidFileException(CLS);

  private SDFInternalMessage internalMsg;

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#openFile(java.lang.String, com.ibm.dnq.sdf.FileFormats, com.ibm.dnq.sdf.AllocInfo)
   */
  @Override
  public void openFile(String fn,
                       FileFormats ff,
                       AllocInfo ai)
    throws SDFileError {
    TraceHelper.traceEntry(LOGGER, CLS, fn);

    // Only openFile resets the record count, so record numbers in ReadData run on from here.
    lCount = 0;
    sdfileErr = new SDFileError(0, null);
    this.fn = fn;
    this.fInSegment = false;

    try {
      if (ZFileClass.exists(fn)) {
        zFile = new ZFileClass(fn, CSTR_OPENMODE, true);
        zopt = zFile.getOptions();

        chars = CharBuffer.allocate(iBufferSize);
        this.ff = ff;
      } else {
        LOGGER.log(Level.SEVERE, FCT_NOTEXISTS);
        sdfileErr.setErrorInfo(5, fn);
      }
    } catch (InvocationTargetException x) {
      LOGGER.log(Level.SEVERE, fn, x);
      sdfileErr.setErrorInfo(7, fn);
    } catch (Exception x) {
      LOGGER.log(Level.SEVERE, fn, x);

      sdfileErr.setErrorInfo(6, fn);
    }

    // Throws the same object that getLastError returns, so callers can read the code either way.
    if (sdfileErr.getErrCode() != 0) {
      throw sdfileErr;
    }

    TraceHelper.traceExit(LOGGER, CLS);
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#queryExists()
   */
  @Override
  public boolean queryExists() {
    TraceHelper.traceEntry(LOGGER, CLS);

    boolean b = false;

    try {
      b = ZFileClass.exists(getName());
    } catch (Exception x) {
      LOGGER.log(Level.SEVERE, getName(), x);
    }

    return b;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#ReadData(long)
   */
  @Override
  public long ReadData(long lFirstRecToRead)
    throws OutOfMemoryError,
           SDFInvalidFileException,
           IllegalAccessException {
    TraceHelper.traceEntry(LOGGER, CLS, lFirstRecToRead);

    CharsetDecoder decoder = null;
    int numBytesRead;

    // lCount is not reset here, so lFirstRecToRead is compared against the count kept since
    // openFile.
    msgList.clear();
    lCurrentPosition = 0;
    this.lFirstRecToRead = lFirstRecToRead;

    char[] middleBlock = null;

    try {
      // Each read puts one record into byteBuf's backing array, and the loop ends when read
      // returns a negative value.
      while ((numBytesRead = zFile.read(byteBuf.array())) >= 0) {
        if (decoder == null) {
          decoder = ff.getDecoder(byteBuf.get(0), getCharSet());
        }

        // The whole buffer is decoded. Setting the position to the byte count and flipping limits
        // chars to that record, assuming one char per byte: an 80-byte record gives position 0 and
        // limit 80.
        chars = decoder.decode(byteBuf);
        chars.position(numBytesRead);
        chars.flip();

        if (LOGGER.isLoggable(Level.FINEST)) {
          LOGGER.log(Level.FINEST, "{0} {1}", new Object[] {decoder.charset().displayName(), null }); //$NON-NLS-1$
        }

        char flag = chars.get(0);

        if (segState == Segmented.NOT_SET) {
          segState = Segmented.NO;
          // Chars greater than '/' and less than '4' are the flags '0' to '3'.
          if ((flag > '/') && (flag < '4')) {
            segState = Segmented.YES;
          }
        }

        if (segState == Segmented.NO) {
          if ((flag > '/') && (flag < '4')) {
            ex.setReasonCode(7);
            throw ex;
          }

          if (chars.get(0) != '{') {
            ex.setReasonCode(6);
            throw ex;
          }

          // Earlier records are counted but not kept: with lFirstRecToRead 2, records 0 and 1 are
          // skipped and record 2 is the first stored.
          if (lCount >= this.lFirstRecToRead) {
            SDFInternalMessage msg = new SDFInternalMessage(chars.array(), numBytesRead);
            msgList.add(msg);
          }
          lCount++;
        } else {
          // '0' is a whole message in one record, '1' starts a segmented message, '3' continues it
          // and '2' ends it.
          switch (chars.get(0)) {
            case '0':
              onlyBuffer(numBytesRead);

              break;
            case '1':
              middleBlock = firstBlock(middleBlock, numBytesRead);

              break;
            case '2':
              middleBlock = endBlock(middleBlock, numBytesRead);

              break;
            case '3':
              middleBlock = middleBlock(middleBlock, numBytesRead);

              break;
            default:
              ex.setReasonCode(7);
              throw ex;

          }
        }

        byteBuf.clear();
      } //end outer while

      // Reaching end of data while a segment is still open gives reason 8.
      if (fInSegment) {
        ex.setReasonCode(8);
        throw ex;
      }

    } catch (IllegalAccessException iax) {
      throw iax;
    } catch (Exception x) {
      // Reason-coded exceptions pass through unchanged, and any other exception is wrapped with
      // its message.
      if (x instanceof SDFInvalidFileException) {
        throw (SDFInvalidFileException) x;
      }
      throw new SDFInvalidFileException(x.getMessage());
    }

    // Returns only the kept messages; getTotalNoMsgs also counts the skipped ones.
    return msgList.size();
  }

  /**
   * Appends the last segment to the collected data and stores the message.
   *
   * @param mtMsg the data collected so far
   * @param numBytesRead
   */
  private char[] endBlock(char[] mtMsg, int numBytesRead) throws SDFInvalidFileException {
    char[] nb;
    if (fInSegment) {
      fInSegment = false;
      int n = mtMsg.length;
      // Drops the flag char of this record: 100 chars collected plus an 81-byte record gives 180
      // chars.
      nb = new char[n + numBytesRead - 1];

      System.arraycopy(mtMsg, 0, nb, 0, n);
      System.arraycopy(chars.array(), 1, nb, n, numBytesRead - 1);

      // The finished message gets the same first-record check as single records, and the count
      // rises whether it is kept or not.
      if (lCount >= lFirstRecToRead) {
        internalMsg = new SDFInternalMessage(nb, nb.length);
        msgList.add(internalMsg);
      }

      lCount++;
    } else {
      ex.setReasonCode(9);
      throw ex;
    }

    return nb;
  }

  /**
   * Appends a middle segment to the collected data.
   *
   * @param mtMsg the data collected so far
   * @param numBytesRead
   */
  private char[] middleBlock(char[] mtMsg, int numBytesRead) throws SDFInvalidFileException {
    char[] nb;
    if (fInSegment) {
      int n = mtMsg.length;
      nb = new char[n + numBytesRead - 1];
      System.arraycopy(mtMsg, 0, nb, 0, n);
      System.arraycopy(chars.array(), 1, nb, n, numBytesRead - 1);
    } else {
      ex.setReasonCode(9);
      throw ex;
    }

    return nb;
  }

  /**
   * Starts collecting a segmented message.
   *
   * @param mtMsg not used
   * @param numBytesRead
   */
  private char[] firstBlock(char[] mtMsg, int numBytesRead) throws SDFInvalidFileException {
    char[] nb;
    if (!fInSegment) {
      // Any data passed in is discarded; a new message starts from this record minus its flag
      // char.
      nb = new char[numBytesRead - 1];
      System.arraycopy(chars.array(), 1, nb, 0, numBytesRead - 1);

      fInSegment = true;
    } else {
      ex.setReasonCode(9);
      throw ex;
    }

    return nb;
  }

  /**
   * Stores a message that fits in a single record.
   * @param numBytesRead
   * @throws SDFInvalidFileException
   */
  private void onlyBuffer(int numBytesRead) throws SDFInvalidFileException {
    if (!fInSegment) {
      // Skips the flag char, and compact moves the rest to index 0 so the message starts at the
      // array's start.
      chars.get();
      chars.compact();

      if (lCount >= lFirstRecToRead) {
        internalMsg = new SDFInternalMessage(chars.array(), numBytesRead - 1);
        msgList.add(internalMsg);
      }

      lCount++;
    } else {
      ex.setReasonCode(9);
      throw ex;
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getMessageInfo()
   */
  @Override
  public ArrayList<SDFInternalMessage> getMessageInfo() {
    return msgList;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getPath()
   */
  @Override
  public String getPath() {
    // Always returns null.
    TraceHelper.traceEntry(LOGGER, CLS);
    return null;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getTotalNoMsgs()
   */
  @Override
  public long getTotalNoMsgs() {
    return lCount;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getLastError()
   */
  @Override
  public SDFileError getLastError() {
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.log(Level.FINEST, "glerr", sdfileErr); //$NON-NLS-1$
    }
    return sdfileErr;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#writeRecord(com.ibm.dnq.sdf.SDFInternalMessage)
   */
  @Override
  public int writeRecord(SDFInternalMessage msg) {
    // Input datasets cannot be written.
    throw new IllegalStateException();
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getAbsoluteFilename()
   */
  @Override
  public String getAbsoluteFilename() {
    TraceHelper.traceEntry(LOGGER, CLS, fn);
    String saveName = fn;

    try {
      // Falls back to the given name if the lookup fails.
      saveName = ZFileClass.getFullyQualifiedDSN(fn);
    } catch (Exception x) {
      LOGGER.log(Level.SEVERE, saveName, x);
    }

    return saveName;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#size()
   */
  @Override
  public long size() {
    TraceHelper.traceEntry(LOGGER, CLS, zopt);
    long lrecl = -1;

    if (zopt != null) {
      // Returns the record length, not a byte count.
      lrecl = zopt.getLRecl().intValue();
    }

    TraceHelper.traceExit(LOGGER, CLS, lrecl);

    return lrecl;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getCharSet()
   */
  @Override
  public String getCharSet() {
    TraceHelper.traceEntry(LOGGER, CLS);

    String charSet = super.getCharSet();

    if (charSet == null) {
      // Default used when the superclass has no charset set.
      charSet = "IBM1047_LF"; //$NON-NLS-1$
    }

    TraceHelper.traceExit(LOGGER, CLS, charSet);

    return charSet;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#close()
   */
  @Override
  public void close() {
    TraceHelper.traceEntry(LOGGER, CLS);

    try {
      // Does nothing if openFile never opened the dataset, and failures here are only logged.
      if (zFile != null) {
        zFile.close();
      }
    } catch (Exception x) {
      LOGGER.log(Level.SEVERE, "close", x); //$NON-NLS-1$
    }
  }
}
