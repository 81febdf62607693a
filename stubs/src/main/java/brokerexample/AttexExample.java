/* Part of the broker stand-in: plays the message flow around the attribute extraction node.
 * Usage: AttexExample <header.xml> <payload>   - the ComIbmDni header becomes Root/MQRFH2/ComIbmDni,
 * an XML payload Root/XMLNSC/<document element>, a FIN payload the engine's XML form of it (parsed with the
 * header's definition set) under Root/XMLNSC. */
package brokerexample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.dni.msgstds.ibmapi.InternalMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.ServiceRegistry;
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
        else if (root.getFirstElementByPath("MQRFH2/ComIbmDni/MsgStandardInfo/DefinitionSet") != null) {
            // the broker's FIN parser: the engine's XML form of the message
            String defset = root.getFirstElementByPath("MQRFH2/ComIbmDni/MsgStandardInfo/DefinitionSet").getValueAsString();
            InternalMessageDomainService mds = (InternalMessageDomainService) ServiceRegistry.getStandalone().getService(InternalMessageDomainService.class);
            MessageEditingAndValidationApi api = mds.createMessageValidator(mds.getMessageDefSetSO(defset).getID(), ValidatorMode.BATCH).getInternalApi();
            try {
                api.importMessage("SWIFTFIN", payload);
                BrokerRun.addXml(body, api.exportMessage("XML"));
            } catch (LocException notParsable) {
                System.out.println("payload does not parse, XMLNSC stays empty: " + notParsable.getMessage());
            }
        }
        return new MbMessageAssembly(msg, new MbMessage(), new MbMessage());
    }

    public static void main(String[] args) throws Exception {
        BrokerRun.run(new DnqAttributeExtraction(), message(BrokerRun.read(args[0]), BrokerRun.read(args[1])));
    }
}
