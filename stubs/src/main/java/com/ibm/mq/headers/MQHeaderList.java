/* Stand-in for the MQ classes for Java (com.ibm.mq.headers.MQHeaderList): reads the chain of RFH2
 * headers at the start of a message (as its format fields say), leaving the cursor at the payload. */
package com.ibm.mq.headers;

import com.ibm.mq.MQMessage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MQHeaderList {
    private final List<MQRFH2> headers = new ArrayList<>();

    public MQHeaderList(MQMessage msg) throws MQDataException, IOException {
        for (String fmt = msg.format; fmt != null && fmt.startsWith("MQHRF2") && msg.getDataLength() >= 36; ) {
            MQRFH2 h = new MQRFH2(msg);
            headers.add(h);
            fmt = h.getFormat();
        }
    }

    /** Index of the first header of that type ("MQRFH2"), or -1. */
    public int indexOf(String type) {
        return "MQRFH2".equals(type) && !headers.isEmpty() ? 0 : -1;
    }

    public Object get(int index) {
        return headers.get(index);
    }

    public int size() {
        return headers.size();
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
