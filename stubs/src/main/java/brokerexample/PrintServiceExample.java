/* Part of the broker stand-in: plays the message flow around the print service node.
 * Usage: PrintServiceExample <order.xml>   (-Dbroker.name=..., -Dbroker.dsn.<DSN>.url=... for BIC expansion)
 * order.xml is a <ComIbmDnqPrint> element with Queue/Parameter/* and Messages/PrintMessage/*; it becomes
 * LocalEnvironment Variables/ComIbmDnqPrint, its queue parameters are also put into the global environment. */
package brokerexample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.dnq.print.DnqPrintService;

public final class PrintServiceExample {
    private PrintServiceExample() {
    }

    public static MbMessageAssembly order(String orderXml) throws Exception {
        MbMessage local = new MbMessage(), global = new MbMessage();
        MbElement print = BrokerRun.addXml(local.getRootElement().createElementAsLastChild(MbElement.TYPE_NAME, "Variables", null), orderXml);
        MbElement g = global.getRootElement();
        g.createElementAsLastChild(MbElement.TYPE_NAME, "ComIbmDni", null).createElementAsLastChild(MbElement.TYPE_NAME, "Properties", null)
                .createElementAsLastChild(MbElement.TYPE_NAME, "Common", null)
                .createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Broker", new com.ibm.broker.plugin.MbBroker().getName());
        MbElement gp = g.createElementAsLastChild(MbElement.TYPE_NAME, "Variables", null).createElementAsLastChild(MbElement.TYPE_NAME, "ComIbmDnqPrint", null);
        gp.createElementAsLastChild(MbElement.TYPE_NAME, "Queue", null).addAsLastChild(print.getFirstElementByPath("Queue/Parameter").copy());
        gp.createElementAsLastChild(MbElement.TYPE_NAME, "Processing", null);
        return new MbMessageAssembly(new MbMessage(), local, global);
    }

    public static void main(String[] args) throws Exception {
        BrokerRun.run(new DnqPrintService(), order(BrokerRun.read(args[0])));
    }
}
