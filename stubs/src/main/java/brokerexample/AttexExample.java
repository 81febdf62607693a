/* Part of the broker stand-in: plays the message flow around the attribute extraction node.
 * Usage: AttexExample <header.xml> <payload>   - the ComIbmDni header becomes Root/MQRFH2/ComIbmDni,
 * an XML payload Root/XMLNSC/<document element>; of a FIN payload each field of the text block becomes
 * Root/XMLNSC/SW<tag> holding the field as written (":32A:...").  */
package brokerexample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.dnq.attex.DnqAttributeExtraction;

public final class AttexExample {
    private AttexExample() {
    }

    public static MbMessageAssembly message(String header, String payload) throws Exception {
        MbMessage msg = new MbMessage();
        MbElement root = msg.getRootElement();
        BrokerRun.addXml(root.createElementAsLastChild(MbElement.TYPE_NAME, "MQRFH2", null), header);
        boolean xml = payload.trim().startsWith("<");
        MbElement body = root.createElementAsLastChild(MbElement.TYPE_NAME, "XMLNSC", null);
        if (xml) BrokerRun.addXml(body, payload.trim());
        else if (payload.contains("{4:") && payload.contains("\n-}"))
            for (String f : payload.substring(payload.indexOf("{4:") + 3, payload.indexOf("\n-}")).split("\r?\n(?=:)"))
                if (f.matches("(?s):\\w+:.*")) body.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SW" + f.substring(1, f.indexOf(':', 1)), f.trim());
        return new MbMessageAssembly(msg, new MbMessage(), new MbMessage());
    }

    public static void main(String[] args) throws Exception {
        BrokerRun.run(new DnqAttributeExtraction(), message(BrokerRun.read(args[0]), BrokerRun.read(args[1])));
    }
}
