/* Stand-in for the MQ classes for Java (com.ibm.mq.headers.MQHeaderIterator): steps over the headers. */
package com.ibm.mq.headers;

import com.ibm.mq.MQMessage;
import java.io.IOException;

public class MQHeaderIterator {
    private final MQMessage msg;

    public MQHeaderIterator(MQMessage msg) {
        this.msg = msg;
    }

    /** Moves the message cursor past the headers, to the payload. */
    public void skipHeaders() throws MQDataException, IOException {
        new MQHeaderList(msg);
    }
}
