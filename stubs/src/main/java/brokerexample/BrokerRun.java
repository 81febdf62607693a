/* Part of the broker stand-in: what the message broker would do around a JavaCompute node in these
 * examples - build trees from XML files, run a node's evaluate, print what it propagated. */
package brokerexample;

import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class BrokerRun {
    private BrokerRun() {
    }

    public static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    /** Parses an XML text and adds its document element, as broker elements, as last child of parent. */
    public static MbElement addXml(MbElement parent, String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
        return add(parent, root);
    }

    private static MbElement add(MbElement parent, Element el) throws MbException {
        String name = el.getLocalName() != null ? el.getLocalName() : el.getNodeName();
        boolean leaf = true;
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) leaf &= n.getNodeType() != Node.ELEMENT_NODE;
        MbElement e = parent.createElementAsLastChild(leaf ? MbElement.TYPE_NAME_VALUE : MbElement.TYPE_NAME, name,
                leaf && el.hasChildNodes() ? el.getTextContent() : null);
        e.setNamespace(el.getNamespaceURI());
        for (int i = 0; i < el.getAttributes().getLength(); i++) {
            Node a = el.getAttributes().item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
                e.createElementAsLastChild(MbElement.TYPE_NAME_VALUE | MbElement.XMLNSC_ATTRIBUTE_BIT, a.getNodeName(), a.getNodeValue());
        }
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) add(e, (Element) n);
        return e;
    }

    /** Runs the node on the assembly and prints each propagated assembly's trees, per terminal. */
    public static void run(MbJavaComputeNode node, MbMessageAssembly in) throws Exception {
        try {
            node.evaluate(in);
        } catch (MbException e) {
            System.out.println("evaluate threw " + e);
        }
        for (String t : new String[] {"alternate", "out"}) {
            MbOutputTerminal term = node.getOutputTerminal(t);
            for (MbMessageAssembly a : term.getPropagated()) {
                System.out.println("=== propagated to '" + t + "'");
                System.out.println("--- LocalEnvironment\n" + a.getLocalEnvironment());
                System.out.println("--- Environment\n" + a.getGlobalEnvironment());
            }
        }
    }
}
