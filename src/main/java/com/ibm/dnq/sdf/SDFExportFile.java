package com.ibm.dnq.sdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Class is NOT thread-safe
 */
public class SDFExportFile extends SDFile {

    /**
     * Logger name and trace class name are both the class name.
     */
    private static final String CLS = SDFExportFile.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    private File file;	// used for various Java operations
    private String fileName;
    private FileChannel fileChannel;
    private long lCountRecWritten = 0;
    /**
     * Starts with code 0, so getLastError before any open reports no error.
     */
    private SDFileError sdfileErr = new SDFileError(0, null);
    private FileOutputStream outStream;
    private CharsetEncoder encoder = null;
    /**
     * Shared by all instances and filled only when FINEST logging is enabled.
     */
    private static Object[] logParam = new Object[5];
    private byte[] recDelimiter;
    private int iRecDelLen = 0;

    /**
     * Initializes the members of this class.
     */
    public SDFExportFile() {

        // The encoder is set by openFile, which must run before writeRecord.
        encoder = null;
    }

    /**
     * Write the record to the ByteBuffer. If the record does not fit into the
     * remaining buffer, the buffer is written to the file first and a larger
     * buffer is allocated.
     *
     * @param sdfInternalMsg
     * @return always 0
     */
    @Override
    public int writeRecord(SDFInternalMessage sdfInternalMsg) throws SDFileError {
        TraceHelper.traceEntry(LOGGER, CLS, sdfInternalMsg);
        String input = sdfInternalMsg.getPayload();
        int INLEN = (int) Math.ceil(input.length() * (double) encoder.maxBytesPerChar());

        try {
            // room needed for the record and its delimiter
            if ((INLEN + iRecDelLen) > byteBuf.remaining()) {
                // flip sets the limit to the bytes put so far and the position to 0, so the write
                // drains exactly the pending records.
                byteBuf.flip();

                // After the write the position equals the bytes written, so the new capacity is
                // the previous fill plus record plus delimiter; e.g. 100 flushed bytes, a
                // 300-byte record bound and a 2-byte delimiter give 402.
                fileChannel.write(byteBuf);	// empty buffer
                // recreate buffer large enough for the record
                byteBuf = ByteBuffer.allocateDirect(byteBuf.position() + INLEN + iRecDelLen);
            }

            // write the record into ByteBuffer
            // Add record delimiter except before the first one
            if (lCountRecWritten > 0) {
                // A delimiter goes before every record but the first, so the file never ends with
                // one; room for it is still reserved for the first record.
                if (recDelimiter != null) {
                    byteBuf.put(recDelimiter);
                }
            }

            // endOfInput is false because more records follow through the same encoder.
            encoder.encode(CharBuffer.wrap(input), byteBuf, false);

            // The count drives delimiter placement and is reported by getTotalNoMsgs.
            lCountRecWritten++;

        } catch (IOException ioe) {
            // The error is also kept as the last error returned by getLastError.
            sdfileErr = new SDFileError(9, "Write error");
            throw sdfileErr;
        }

        return 0;
    }

    /**
     * Flush any records remaining in the buffer.
     */
    @Override
    public void flush() {

        try {

            // Flush to File
            if (byteBuf.position() > 0) {
                // reset pos to beginning and write all till the end
                byteBuf.flip();

                // File Open may have failed
                if (fileChannel.isOpen()) {
                    fileChannel.write(byteBuf);
                }
                // The buffer is reused from position 0 for the next records.
                byteBuf.clear();
                // reset the pos, lim and mark to the beginning
            }

            outStream.flush();		// should happen on close; forced here if close fails

        } catch (Exception e) {
            // Any failure, including a channel that was never opened, is logged only; flush never
            // throws.
            LOGGER.log(Level.SEVERE, fileName, e);
        }

    }

    /**
     * Closes this file; first flushing any unwritten records in the buffer.
     */
    @Override
    public void close() {

        TraceHelper.traceEntry(LOGGER, CLS);
        try {

            // Flushing must come before closing the channel, or buffered records would never reach
            // the file.
            flush();

            // Both may be null when openFile failed before opening the stream.
            if (fileChannel != null) {
                fileChannel.close();
            }

            if (outStream != null) {
                outStream.close();
            }

        } catch (IOException ioe) {
            // Close errors are logged, not thrown.
            LOGGER.log(Level.SEVERE, fileName, ioe);
        }

    }

    /**
     * Opens an Export File for writing. An existing file is only replaced if
     * replacing is allowed.
     *
     * @param fName - File name
     * @param formats file formats
     * @param allocInfo
     */
    @Override
    public void openFile(String fName, FileFormats formats, AllocInfo allocInfo)
            throws SDFileError {
        TraceHelper.traceEntry(LOGGER, CLS, fName);

        // Every open resets name, error, created flag and counters, so one instance can be
        // reopened for another file.
        this.fileName = fName;
        sdfileErr.reset();
        file = new File(fileName);
        // assume no file will be created
        setCreatedSelf(false);
        // reset rec counts
        lCountRecWritten = 0;
        iRecDelLen = 0;

        if (LOGGER.isLoggable(Level.FINEST)) {
            logParam[0] = fileName;
            logParam[1] = file.exists();
            logParam[2] = file.canRead();
            logParam[3] = file.canWrite();
            logParam[4] = file.isFile();

            LOGGER.log(Level.FINEST, "N=[{0}] EX=[{1}] RD=[{2}] WR=[{3}] F=[{4}]", logParam);
        }

        try {
            // Record delimiter may be specified
            if (formats.getRecDelimiters() != null) {
                // use a String around it- to interpret the hex byte[]
                byte[] delims = formats.getRecDelimiters().valueOf();
                if (delims != null) {
                    if (getCharSet() != null) {
                        // The delimiter bytes are decoded with the platform default charset and
                        // re-encoded in the output charset, so they match the encoding of the
                        // records.
                        recDelimiter = new String(delims).getBytes(getCharSet());
                    } else {
                        recDelimiter = delims;   // platform default
                    }
                    // Reserved in every room check of writeRecord.
                    iRecDelLen = recDelimiter.length;
                }

            }
            // create an encoder from incoming charset to output in use, action for unmappable chars
            encoder = formats.getEncoder(getCharSet(), -1);

            // createNewFile creates the file only if it is absent; true means this call made it.
            if (file.createNewFile()) {
                // File created; proceed with open for write
                setCreatedSelf(true);
            } else {
                // file exists; or could not be created
                if (file.exists()) {
                    if (!file.canWrite()) {
                        // file may exist; but no write access
                        sdfileErr.setErrorInfo(4, "Readonly");
                    } else {
                        // Code 0 lets the open below proceed; the file then counts as created
                        // here.
                        if (canReplace()) {
                            sdfileErr.setErrorInfo(0, "Replaced");
                            setCreatedSelf(true);
                        } else {
                            sdfileErr.setErrorInfo(3, "Already exists");
                        }
                    }
                } else {
                    sdfileErr.setErrorInfo(2, "Cannot create");
                }
            }
        } catch (UnsupportedEncodingException ue) {
            // Raised by getBytes when the output charset name is unknown.
            sdfileErr.setErrorInfo(10, ue.getMessage());
        } catch (IOException ioe) {
            sdfileErr.setErrorInfo(9, ioe.getLocalizedMessage());
        }

        // Only code 0 opens the file; 2 cannot create or open, 3 exists without replace, 4
        // read-only, 9 I/O error and 10 unknown charset all end in the throw below.
        if (sdfileErr.getErrCode() == 0) {
            try {
                // FileOutputStream truncates an existing file, so a replaced file starts empty.
                outStream = new FileOutputStream(fileName);
                fileChannel = outStream.getChannel();
            } catch (Exception fnf) {
                LOGGER.log(Level.SEVERE, fileName, fnf);
                sdfileErr.setErrorInfo(2, "cannot open");
                throw sdfileErr;
            }
        } else {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST, fileName, sdfileErr);
            }

            // The thrown object is the same one getLastError returns.
            throw sdfileErr;
        }

    }

    /**
     * @return path of the file; null if no file is set
     */
    @Override
    public String getPath() {

        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    /**
     * @return flag indicating existence of file
     */
    @Override
    public boolean queryExists() {

        boolean fileExists = false;
        if (file != null) {
            fileExists = file.exists();
        }

        TraceHelper.traceExit(LOGGER, CLS, fileExists);
        return fileExists;
    }

    /**
     * @return flag indicating whether the file can be written
     */
    public boolean isWritable() {

        if (file != null) {
            return file.canWrite();
        }
        return false;
    }

    /**
     * @return size of file if it exists; else 0
     */
    @Override
    public long size() {
        if (file != null) {
            return file.length();
        }

        return 0;
    }

    /**
     * Not applicable for Export
     *
     * @param remainingWrites
     * @return
     */
    @Override
    public long ReadData(long remainingWrites) throws OutOfMemoryError, SDFInvalidFileException {

        // Export files are write-only; any read attempt throws.
        throw new IllegalStateException();
    }

    /**
     * @return Number of records written
     */
    @Override
    public long getTotalNoMsgs() {
        return lCountRecWritten;
    }

    /**
     * Last error in access
     *
     * @return SDFileError
     */
    @Override
    public SDFileError getLastError() {
        return sdfileErr;
    }

    /**
     * Get canonical file name
     *
     * @return
     */
    @Override
    public String getAbsoluteFilename() {

        TraceHelper.traceEntry(LOGGER, CLS);
        // An empty string is returned when no file is set or the canonical path cannot be
        // resolved.
        String afName = "";
        if (file != null) {
            try {
                afName = file.getCanonicalPath();
            } catch (IOException ioe) {
                LOGGER.log(Level.SEVERE, file.getName(), ioe);
            }
        }
        return afName;
    }

    /**
     * Closes and deletes the file
     *
     */
    @Override
    public void delete() {

        TraceHelper.traceEntry(LOGGER, CLS);
        if (file != null) {
            // Closing first flushes pending records and releases the stream before the file is
            // removed.
            close();
            file.delete();
        }
    }
}
