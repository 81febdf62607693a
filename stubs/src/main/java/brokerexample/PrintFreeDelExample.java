/* Part of the broker stand-in: plays the failure path of the print flow. The order goes to the print
 * service first; when that throws (as the broker hands the exception to the flow's catch path), the
 * same assembly goes to DnqPrintFreeDel, which removes what the failed order left behind.
 * Usage: PrintFreeDelExample <order.xml>   (e.g. an order whose print command fails) */
package brokerexample;

import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.dnq.print.DnqPrintFreeDel;
import com.ibm.dnq.print.DnqPrintService;

public final class PrintFreeDelExample {
    private PrintFreeDelExample() {
    }

    public static void main(String[] args) throws Exception {
        MbMessageAssembly in = PrintServiceExample.order(BrokerRun.read(args[0]));
        try {
            new DnqPrintService().evaluate(in);
            System.out.println("print order succeeded, nothing to clean up");
            return;
        } catch (MbException e) {
            System.out.println("print service failed: " + e.getMessage() + "\nleft behind: " + in.getGlobalEnvironment()
                    .getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint/Queue/Parameter/TempFile"));
        }
        BrokerRun.run(new DnqPrintFreeDel(), in);
    }
}
