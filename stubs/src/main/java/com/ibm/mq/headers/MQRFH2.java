/* Stand-in for the MQ classes for Java (com.ibm.mq.headers.MQRFH2): the RFH version 2 header, a
 * fixed 36-byte part and name/value folders (XML strings, each padded to a multiple of 4 bytes),
 * written and read in big-endian integer order. */
package com.ibm.mq.headers;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Node;

public class MQRFH2 {
    private int encoding = 273;
    private int codedCharSetId = 1208;
    private String format = "        ";
    private int flags;
    private int nameValueCCSID = 1208;
    private final List<String> folders = new ArrayList<>();

    /** One folder: its name and the XML inside its outer element. */
    public static class Element {
        private final String name;
        private final String content;

        Element(String name, String content) {
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }

    public MQRFH2() {
    }

    public MQRFH2(DataInput in) throws MQDataException, IOException {
        read(in);
    }

    /**
     * encoding and characterSet are ignored, so integers are always read big-endian, unlike MQ's
     * MQRFH2, which reads them in the given encoding.
     */
    public MQRFH2(DataInput in, int encoding, int characterSet) throws MQDataException, IOException {
        read(in);
    }

    public void read(DataInput in) throws MQDataException, IOException {
        byte[] b4 = new byte[4];
        in.readFully(b4);
        if (!"RFH ".equals(new String(b4, StandardCharsets.US_ASCII)) || in.readInt() != 2) {
            throw new MQDataException(2142, "no RFH2 header");
        }
        int length = in.readInt();
        encoding = in.readInt();
        codedCharSetId = in.readInt();
        byte[] f = new byte[8];
        in.readFully(f);
        format = new String(f, StandardCharsets.US_ASCII);
        flags = in.readInt();
        nameValueCCSID = in.readInt();
        folders.clear();
        for (int done = 36; done < length; ) {
            int n = in.readInt();
            if (n < 0 || done + 4 + n > length) {
                throw new MQDataException(2142, "bad RFH2 folder length " + n);
            }
            byte[] b = new byte[n];
            in.readFully(b);
            // Folders are always decoded as UTF-8 whatever nameValueCCSID says, where MQ decodes
            // them in that CCSID.
            folders.add(new String(b, StandardCharsets.UTF_8).trim());
            done += 4 + n;
        }
    }

    public int size() {
        int n = 36;
        for (String s : folders) {
            n += 4 + padded(s).length;
        }
        return n;
    }

    private static byte[] padded(String s) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.toString().getBytes(StandardCharsets.UTF_8).length % 4 != 0) {
            sb.append(' ');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void write(DataOutput out) throws IOException {
        out.write("RFH ".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(2);
        out.writeInt(size());
        out.writeInt(encoding);
        out.writeInt(codedCharSetId);
        out.write((format + "        ").substring(0, 8).getBytes(StandardCharsets.US_ASCII));
        out.writeInt(flags);
        out.writeInt(nameValueCCSID);
        for (String s : folders) {
            byte[] b = padded(s);
            out.writeInt(b.length);
            out.write(b);
        }
    }

    /**
     * The arguments are ignored and output stays big-endian, unlike MQ, which writes in the given
     * encoding.
     */
    public void write(DataOutput out, int encoding, int characterSet) throws IOException {
        write(out);
    }

    public void setEncoding(int v) { encoding = v; }
    public int getCodedCharSetId() { return codedCharSetId; }
    public void setCodedCharSetId(int v) { codedCharSetId = v; }
    public String getFormat() { return format; }
    public void setFormat(String v) { format = v; }
    public void setNameValueCCSID(int v) { nameValueCCSID = v; }

    public void setNameValueData(String data) {
        folders.clear();
        folders.add(data);
    }

    public String[] getFolderStrings() {
        return folders.toArray(new String[0]);
    }

    public void setFolderStrings(String[] data) {
        folders.clear();
        for (String s : data) {
            folders.add(s);
        }
    }

    /** The folder whose outer element has this name, or (create) a new empty one, else null. */
    public Element getFolder(String name, boolean create) {
        String open = "<" + name + ">", close = "</" + name + ">";
        for (String s : folders) {
            String t = s.trim();
            if (t.startsWith(open) && t.endsWith(close)) {
                return new Element(name, t.substring(open.length(), t.length() - close.length()));
            }
        }
        if (create) {
            folders.add(open + close);
            return new Element(name, "");
        }
        return null;
    }

    /** Text of the element field directly inside the folder, or null. */
    public String getStringFieldValue(String folder, String field) throws MQDataException {
        Element e = getFolder(folder, false);
        if (e == null) {
            return null;
        }
        try {
            Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<" + folder + ">" + e.getContent() + "</" + folder + ">")
                    .getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (field.equals(n.getNodeName())) {
                    return n.getTextContent();
                }
            }
            return null;
        } catch (Exception ex) {
            throw new MQDataException(2142, "folder " + folder + " is not XML: " + ex.getMessage());
        }
    }

    @Override
    public String toString() {
        return "MQRFH2 " + folders;
    }
}
