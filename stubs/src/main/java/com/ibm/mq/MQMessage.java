/* Stand-in for the MQ classes for Java (com.ibm.mq.MQMessage): message descriptor fields and a
 * data buffer with one cursor, readable and writable as DataInput/DataOutput. */
package com.ibm.mq;

import java.io.*;
import java.util.Arrays;

public class MQMessage implements DataInput, DataOutput {
    public String format = MQC.MQFMT_NONE;
    public int encoding = MQC.MQENC_NATIVE;
    public int characterSet = 1208;
    public int persistence = MQC.MQPER_PERSISTENT;
    public int priority = 5;
    public int messageType = MQC.MQMT_DATAGRAM;
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
    public String replyToQueueName = "";
    public String replyToQueueManagerName = "";
    public String userId = System.getProperty("user.name", "");

    byte[] buf = new byte[256];
    int len;
    int pos;
    private final DataInputStream din = new DataInputStream(new InputStream() {
        public int read() {
            return pos < len ? buf[pos++] & 0xff : -1;
        }
    });
    private final DataOutputStream dout = new DataOutputStream(new OutputStream() {
        public void write(int b) {
            if (pos >= buf.length) {
                buf = Arrays.copyOf(buf, buf.length * 2);
            }
            buf[pos++] = (byte) b;
            len = Math.max(len, pos);
        }
    });

    /** Empties the data buffer; descriptor fields stay. */
    public void clearMessage() {
        len = 0;
        pos = 0;
    }

    /**
     * Both lengths equal the buffer length here, while in the MQ classes the total length can
     * exceed the message length after a truncated get.
     */
    public int getTotalMessageLength() { return len; }
    public int getMessageLength() { return len; }
    public int getDataLength() { return len - pos; }

    /** The whole data buffer. */
    byte[] data() { return Arrays.copyOf(buf, len); }

    void setData(byte[] b) {
        buf = b.length == 0 ? new byte[16] : b.clone();
        len = b.length;
        pos = 0;
    }

    // DataInput
    public void readFully(byte[] b) throws IOException { din.readFully(b); }
    public void readFully(byte[] b, int off, int n) throws IOException { din.readFully(b, off, n); }
    public int skipBytes(int n) throws IOException { return din.skipBytes(n); }
    public boolean readBoolean() throws IOException { return din.readBoolean(); }
    public byte readByte() throws IOException { return din.readByte(); }
    public int readUnsignedByte() throws IOException { return din.readUnsignedByte(); }
    public short readShort() throws IOException { return din.readShort(); }
    public int readUnsignedShort() throws IOException { return din.readUnsignedShort(); }
    public char readChar() throws IOException { return din.readChar(); }
    /**
     * Integers are read big-endian whatever encoding holds; the MQ classes follow the byte order
     * that encoding names.
     */
    public int readInt() throws IOException { return din.readInt(); }
    public long readLong() throws IOException { return din.readLong(); }
    public float readFloat() throws IOException { return din.readFloat(); }
    public double readDouble() throws IOException { return din.readDouble(); }
    /**
     * Bytes become characters one to one here; the MQ classes convert from characterSet first.
     */
    @SuppressWarnings("deprecation")
    public String readLine() throws IOException { return din.readLine(); }
    public String readUTF() throws IOException { return din.readUTF(); }

    // DataOutput
    public void write(int b) throws IOException { dout.write(b); }
    public void write(byte[] b) throws IOException { dout.write(b); }
    public void write(byte[] b, int off, int n) throws IOException { dout.write(b, off, n); }
    public void writeBoolean(boolean v) throws IOException { dout.writeBoolean(v); }
    public void writeByte(int v) throws IOException { dout.writeByte(v); }
    public void writeShort(int v) throws IOException { dout.writeShort(v); }
    public void writeChar(int v) throws IOException { dout.writeChar(v); }
    public void writeInt(int v) throws IOException { dout.writeInt(v); }
    public void writeLong(long v) throws IOException { dout.writeLong(v); }
    public void writeFloat(float v) throws IOException { dout.writeFloat(v); }
    public void writeDouble(double v) throws IOException { dout.writeDouble(v); }
    public void writeBytes(String s) throws IOException { dout.writeBytes(s); }
    public void writeChars(String s) throws IOException { dout.writeChars(s); }
    public void writeUTF(String s) throws IOException { dout.writeUTF(s); }
}
