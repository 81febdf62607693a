/* Stand-in for the MQ classes for Java (com.ibm.mq.headers.CCSID): coded character set ids and their Java charsets. */
package com.ibm.mq.headers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class CCSID {
    private static final Map<Integer, String> PAGES = new LinkedHashMap<>();
    static {
        PAGES.put(1208, "UTF-8");
        PAGES.put(819, "ISO-8859-1");
        PAGES.put(367, "US-ASCII");
        PAGES.put(437, "Cp437");
        PAGES.put(850, "Cp850");
        PAGES.put(37, "Cp037");
        PAGES.put(500, "Cp500");
        PAGES.put(1047, "Cp1047");
        PAGES.put(1200, "UTF-16");
        PAGES.put(1252, "Cp1252");
    }

    /** The CCSIDs known here (Integer elements). */
    public static Enumeration<Integer> getCCSIDs() {
        return Collections.enumeration(PAGES.keySet());
    }

    public static String getCodepage(int ccsid) throws UnsupportedEncodingException {
        // Only ten CCSIDs are mapped here, and any other id falls back to "Cp" plus the number,
        // while the MQ classes carry a much larger table.
        String name = PAGES.getOrDefault(ccsid, "Cp" + ccsid);
        if (!Charset.isSupported(name)) {
            throw new UnsupportedEncodingException("CCSID " + ccsid);
        }
        return name;
    }
}
