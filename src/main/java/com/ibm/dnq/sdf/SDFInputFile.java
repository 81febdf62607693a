package com.ibm.dnq.sdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDFInputFile extends SDFile {
  private static final String CLS = SDFInputFile.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String LOG_POSITION = "Pos: "; //$NON-NLS-1$

  private File file;

  /** DSNAME */
  private String fn;

  /*Input channel which transfers bytes from a file into a buffer*/
  private FileChannel channel;

  /** To hold single MT message */
  private char[] bcarrMTMsg = new char[4096];

  /**Length of message including any padding and extra blanks */
  private int msglength = 0;

  private long lCurrentPosition;

  private long lCount = 0;

  private MTblock blk = new MTblock();

  private FileFormats ff;

  private SDFInternalMessage internalMsg;

  /** A list to hold the SDFInternalMessages from a dataset. */
  private ArrayList<SDFInternalMessage> msgList = new ArrayList<SDFInternalMessage>();

  /** Holds an SDFile error */
  private SDFileError sdfileErr = new SDFileError(0, null);

  /**
   * True while a message opened by a type-1 block is being collected. It survives buffer refills.
   */
  private boolean fHaveBlock1 = false;

  private CharBuffer chars = null;

  private CharsetDecoder decoder = null;

  private RecordDelimiter rdel;

  /** The record number to start processing data from */
  private long lFirstRecToRead = 0;

  /** Default Constructor */
  public SDFInputFile() {
    // The logger is shared by all instances, so the filter is installed only once.
    if (LogFilter.isConfigured() && (LOGGER.getFilter() == null)) {
      LOGGER.setFilter(new LogFilter("FLT")); //$NON-NLS-1$
    }
  }

  /**
   * Open a file.
   *
   * @param fn
   * - name of the file
   *
   * @param ff
   * - FileFormats object
   *
   * @param al
   * - Allocation Info object
   *
   * @throws SDFileError if the file does not exist
   */
  @Override
  public void openFile(String fn,
                       FileFormats ff,
                       AllocInfo al)
    throws SDFileError {
    TraceHelper.traceEntry(LOGGER, CLS);

    // Clears the error from any earlier open, so getLastError reflects this file only.
    sdfileErr.reset();
    this.fn = fn;
    file = new File(this.fn);

    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.log(Level.FINEST, getFileInfo());
    }

    if (file.exists()) {
      this.ff = ff;
      rdel = this.ff.getRecDelimiters();
    } else {
      sdfileErr.setErrorInfo(5, this.fn);
      throw sdfileErr;
    }
  }

  /**
   * Get the filename of an SDF dataset.
   *
   * @returns the filename of the dataset
   */
  @Override
  public String getName() {
    return file != null ? file.getName() : null;
  }

  /* (non-Javadoc)
   * @see com.ibm.dnq.sdf.SDFile#getPath()
   */
  @Override
  public String getPath() {
    return file != null ? file.getPath() : null;
  }

  /**
   * Check if an SDF dataset exists or not.
   *
   * @returns true if the SDF dataset exists
   *          false if the SDF dataset does not exist
   */
  @Override
  public boolean queryExists() {
    return file != null ? file.exists() : false;
  }

  /**
   * Get the size of the SDF dataset.
   *
   * @returns the length of an SDF dataset
   */
  @Override
  public long size() {
    return file != null ? file.length() : -1;
  }

  /**
   * Get the information related to the messages in the dataset.
   *
   * @returns a reference to the ArrayList that contains all
   *          the messages in the dataset.
   */
  @Override
  public ArrayList<SDFInternalMessage> getMessageInfo() {
    return msgList;
  }

  /**
   * Reads the messages of the file, keeping those from the given
   * record number on.
   *
   * @param lFirstRecToRead
   *
   * @returns the number of messages counted
   */
  @Override
  public long ReadData(long lFirstRecToRead)
    throws OutOfMemoryError,
           SDFInvalidFileException {
    TraceHelper.traceEntry(LOGGER, CLS, lFirstRecToRead);

    msgList.clear();
    lCount = 0;
    msglength = 0;
    fHaveBlock1 = false;
    lCurrentPosition = 0;
    this.lFirstRecToRead = lFirstRecToRead;

    // A missing file (size -1) or an empty file is reason 3.
    if (size() > 0) {
      try {
        channel = new FileInputStream(fn).getChannel();
        // Counts file positions from 1, advanced by one per char. This assumes one byte per char,
        // and the scan stops once it passes size().
        lCurrentPosition = 1;
        readAndDecodeBuffer();
        scanMessage();

        // Are we storing the last block read in the file? Yes
        if (msglength > 0) {
          if (lCount >= this.lFirstRecToRead) {
            internalMsg = new SDFInternalMessage(bcarrMTMsg, msglength);
            msgList.add(internalMsg);
          }

          lCount++;
        }
      } catch (IOException iox) {
        LOGGER.log(Level.SEVERE, "", iox); //$NON-NLS-1$

        SDFInvalidFileException sdfx = new SDFInvalidFileException(iox.getMessage(),
                                                                   lCurrentPosition);

        sdfx.initCause(iox);
        throw sdfx;
      } finally {
        try {
          if (channel != null) {
            channel.close();
          }
        } catch (IOException cex) {
          LOGGER.log(Level.FINE, "", cex); //$NON-NLS-1$
        }
      }
    } else {
      throwInvFileException(3, null);
    }

    // Returns the running total, including messages before lFirstRecToRead, not just those kept in
    // msgList.
    return lCount;
  }

  /**
   * Creates a SDFInvalidFileException and throws it.
   *
   * @param reasonCode
   *
   * @param obj
   *
   * @throws SDFInvalidFileException
   */
  private void throwInvFileException(int reasonCode,
                                     Object obj)
    throws SDFInvalidFileException {
    // The exception carries the position reached, so the error can be located in the file.
    SDFInvalidFileException e = new SDFInvalidFileException(reasonCode, lCurrentPosition, obj);

    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.log(Level.FINE, LOG_POSITION + lCurrentPosition, e);
    }

    throw e;
  }

  /**
   * Get the total number of messages in the dataset.
   *
   * @returns the total number of messages in the dataset
   */
  @Override
  public long getTotalNoMsgs() {
    return lCount;
  }

  /**
   * Returns a string that contains info about the file, used for
   * trace output.
   *
   */
  private String getFileInfo() {
    StringBuilder buf = new StringBuilder();

    buf.append("FS name=").append(fn).append(" RD=").append(file.canRead()).append(" WR=")
        .append(file.canWrite()).append(" FILE=").append(file.isFile()).append(" EXIST=")
        .append(file.exists());

    return buf.toString();
  }

  /**
   * Get the last error that occurred while fetching the SDF dataset.
   *
   * @returns the last fetch error that occurred
   */
  @Override
  public SDFileError getLastError() {
    TraceHelper.traceEntry(LOGGER, CLS, sdfileErr);
    return sdfileErr;
  }

  /**
   * Get the absolute filename of an SDF dataset.
   *
   * @returns the absolute name of the SDF dataset
   */
  @Override
  public String getAbsoluteFilename() {
    return file != null ? file.getAbsolutePath() : null;
  }

  /**
   * This method is not required for SDFInputFile and will always
   * be seen returning 0 in all the situations
   *
   * @param ints
   */
  @Override
  public int writeRecord(SDFInternalMessage ints) {
    return 0;
  }

  /**
   * Reads data into the buffer and decodes it.
   *
   * @throws IOException
   *
   * @throws SDFInvalidFileException
   */
  private void readAndDecodeBuffer()
    throws IOException,
           SDFInvalidFileException {
    TraceHelper.traceEntry(LOGGER, CLS);

    if (channel != null) {
      /*Reads from the channel into the byteBuf container*/
      if (channel.read(byteBuf) != -1) {
        /*reset byteBuf to position zero*/
        byteBuf.flip();

        if (decoder == null) {
          // The decoder is chosen once, from the first byte of the first buffer, and reused for
          // later refills.
          decoder = ff.getDecoder(byteBuf.get(0), getCharSet());
        }

        chars = decoder.decode(byteBuf);

        if (LOGGER.isLoggable(Level.FINEST)) {
          TraceHelper.logDetails(LOGGER, CLS, decoder.charset().displayName(), chars.toString(),
                                 byteBuf.array());
        }
      } else {
        // Running out of file while the scan expects more data is reason 4.
        throwInvFileException(4, null);
      }
    } else {
      throwInvFileException(4, null); //error occurred
    }

    TraceHelper.traceExit(LOGGER, CLS);
  }

  /**
   * Scans the decoded data for blocks and splits it into messages.
   * A message starts with a block of type 1; only record delimiters
   * are allowed between blocks.
   *
   * @throws SDFInvalidFileException
   *
   * @throws IOException
   */
  private void scanMessage()
    throws SDFInvalidFileException,
           IOException {
    TraceHelper.traceEntry(LOGGER, CLS);

    int i = 0;
    int offset = 0;
    int start;
    char zw;

    start = chars.position();

    /* While the current position is within the length of the file */

    while (lCurrentPosition <= size()) {
      try {
        // Marks the position of the character about to be read, i.e. the opening brace when a
        // block starts.
        start = chars.position();
        zw = chars.get();

        if (zw == '{') {
          MTblock msgblock = readBlock(start);

          if (!msgblock.isValidBlock()) {
            throwInvFileException(6, null);
          }

          if (msgblock.isBlkType('1')) {
            // A new type-1 block closes the previous message. This is only allowed where the
            // record delimiter rules require no delimiter first; otherwise it is reason 5.
            if (fHaveBlock1) {
              if (!rdel.isRequired((int) lCurrentPosition)) {
                if (lCount >= lFirstRecToRead) {
                  internalMsg = new SDFInternalMessage(bcarrMTMsg, i);
                  msgList.add(internalMsg);
                }

                lCount++;

                fHaveBlock1 = true;
                i = 0;
              } else {
                throwInvFileException(5, null);
              }
            } else {
              fHaveBlock1 = true;
              i = 0;
            }
          } else {
            // A block of any other type is only valid inside a message started by a type-1 block;
            // otherwise it is reason 2.
            if (i == 0) {
              throwInvFileException(2, null);
            }
          }

          offset = i;
          wrtData(msgblock.getData(), offset, msgblock.length());
          i += msgblock.length();
          msglength = i;
          lCurrentPosition += msgblock.length();
        } else {
          // Any character outside a block ends the open message, which is stored before the
          // character is checked.
          if (fHaveBlock1) {
            if (lCount >= lFirstRecToRead) {
              internalMsg = new SDFInternalMessage(bcarrMTMsg, i);
              msgList.add(internalMsg);
            }

            lCount++;

            rdel.reset();
            fHaveBlock1 = false;
            i = 0;
            msglength = i;
          }

          // Only record delimiters may appear between blocks. Others are reason 1 with their hex
          // value, e.g. a tab gives "0x9".
          if (!rdel.isValidDelimiter(zw)) {
            throwInvFileException(1,
                                  "0x" + Integer.toHexString(zw));
          } else {
            lCurrentPosition++;
          }
        }
      } catch (BufferUnderflowException bufex) {
        byteBuf.clear();
        readAndDecodeBuffer();
        byteBuf.flip();
      }
    }

    byteBuf.clear();
    TraceHelper.traceExit(LOGGER, CLS);
  }

  /**
   * Read a block up to its matching closing brace.
   * Assumes that the opening brace has already been read from the buffer.
   *
   * @param pos - The current position in the buffer
   *
   * @returns a block of data.
   *
   * @throws IOException
   *
   * @throws SDFInvalidFileException
   */
  private com.ibm.dnq.sdf.MTblock readBlock(int pos)
    throws IOException,
           SDFInvalidFileException {
    TraceHelper.traceEntry(LOGGER, CLS, pos);

    // Starts at 1 for the brace already consumed. For "{4:{20:X}}" the count goes 1, 2, 1, 0 and
    // stops at the last brace, which is kept in the block.
    int open = 1;
    char ch = 0;
    boolean done = false;

    // The same MTblock is reused by every call. Its data must be copied out, as scanMessage does
    // with wrtData, before the next block is read.
    blk.init();

    while (!done) {
      try {
        ch = chars.get();
        blk.add(ch);

        if (ch == '{') {
          open++;
        }

        if (ch == '}') {
          open--;
        }

        if (open == 0) {
          done = true;
        }
      } catch (BufferUnderflowException bufex) {
        byteBuf.clear();
        readAndDecodeBuffer();
        byteBuf.flip();

        //falls through while loop to get
        //next character to check
      }
    }

    return blk;
  }

  /**
   * Copies the data of a block into the message buffer at the given offset,
   * enlarging the buffer first if it is too small.
   *
   * @param block - The block read from channel. Which needs to be appended
   *                to the buffer.
   *
   * @param offset - Offset for appending the data to the buffer
   *
   * @param length - Number of characters to copy from the block
   */
  private void wrtData(char[] block,
                       int offset,
                       int length) {
    try {
      System.arraycopy(block, 0, bcarrMTMsg, offset, length);
    } catch (IndexOutOfBoundsException ioex) {
      // Doubles the buffer, or if that is still too small, adds the block length. For example,
      // with 4096 chars, offset 4000 and length 5000, doubling gives 8192, which is less than
      // 9000, so the new size is 9096.
      int n = bcarrMTMsg.length * 2;

      if (n < offset + length) {
        n = bcarrMTMsg.length + length;
      }

      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.log(Level.FINEST, "o={0,number,#} blk={1,number,#} n={2,number,#}", //$NON-NLS-1$
                   new Object[] {bcarrMTMsg.length, length, n});
      }

      char zres[] = new char[n];
      /*Copies old data into the new array*/
      System.arraycopy(bcarrMTMsg, 0, zres, 0, offset);
      bcarrMTMsg = zres;
      /*Appends the data in block to the buffer*/
      System.arraycopy(block, 0, bcarrMTMsg, offset, length);
    }
  }
} //end class
