package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.DataCollector;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.util.DomHelper;

import java.util.EnumMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds static helpers only.
 */
public final class PrintRenderUtil
{
    /**
     * Private, so no instances can be created.
     */
    private PrintRenderUtil()
    {
    }

    /**
    * Used to take selected Map properties and create/populate
    * a copy of the given DOM with given input values and return the resultant
    * service element.
    * <p> Consumes: The input Map may contain some of these header elements:
    *      <ul><li>
    *          erpropremaddr 
    *          <li>oftsmreqtos
    *          <li>oftsmreqahmr = oftmrnotahmr = oftsmresahmr
    *          <li>oftsmreqahdr = oftmrnotahdr = oftsmresahdr
    *          <li>oftsmreqahdi = oftmrnotahdi = oftsmresahdi
    *      </ul>
    * <br>
    * @param hfldsVals Map of HeaderFields and their values
    * <br>
    * @param about about data, receives the remote address
    * <br>
    * @param header_contents header document to copy
    * <br>
    * @param collector  used to locate the service element in the copy
    * <br>
    * @return populated service Element from header and about info
    * @see HeaderField
    */
    public static Element createOnTheFlyServiceInfo(final Map<HeaderField, String>hfldsVals,
                                                    final EnumMap<AboutKey, String> about,
                                                    final Document header_contents,
                                                    final DataCollector collector)
    {
        Document newdoc = null;
        Element svcinfo = null;

        try {
            // A new builder is created on each call. Its checked configuration exception is
            // rethrown unchecked below.
            final DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            newdoc = db.newDocument();
            // get the root of the incoming doc and populate the out going now
            final Node node = newdoc.importNode(header_contents.getDocumentElement(), true);
            // All later edits go to this deep copy, so header_contents itself is left unchanged.
            newdoc.appendChild(node);
            // only the first ComIbmDni element is used
            final Element comibmdniCpy = (Element) newdoc.getElementsByTagName("ComIbmDni").item(0);
            // The located service element is the root under which every path below is created.
            svcinfo = collector.locateService(comibmdniCpy);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }

        // populate msg header stuff
        String functionName ="";
        String reqResName ="";

        // functionName and reqResName carry over between iterations. Every oft key sets both
        // before use, since each starts with oftsm or oftmr.
        for (HeaderField key : hfldsVals.keySet()) {

            final String keyId = key.getID();
            final String value = hfldsVals.get(key);

            if (keyId.startsWith("oftsm")) {
                functionName = "SendMsg";
            } else if (keyId.startsWith("oftmr")) {
                functionName = "MsgReceived";
            }

            // Offset 5 skips the five-character prefix, e.g. "oftmrnotahdr" gives MsgReceived and
            // Notification.
            if (keyId.startsWith("req", 5)) {
                reqResName = "Request";
            } else if (keyId.startsWith("not", 5)) {
                reqResName = "Notification";
            } else if (keyId.startsWith("res", 5)) {
                reqResName = "Response";
            }

            // The remote address goes into the about map, not into the document.
            if (keyId.equals("erpropremaddr")) {
                about.put(AboutKey.RemoteAddress, value);
            } else if (keyId.equals("oftsmreqtos")) {
                // the transfer option set is always part of the request
                reqResName = "Request";
                setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "TransferOptionSet");
            } else if (keyId.equals("oftsmreqahmr")
                       || keyId.equals("oftmrnotahmr")
                       || keyId.equals("oftsmresahmr"))
            {
                // Notifications nest under ReceiveDetails, e.g. path
                // MsgReceived/Notification/ReceiveDetails/AppHdr/MsgRef.
                if (reqResName.equalsIgnoreCase("Notification")) {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "ReceiveDetails", "AppHdr", "MsgRef");
                } else {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "AppHdr", "MsgRef");
                }
            } else if (keyId.equals("oftsmreqahdr")
                       || keyId.equals("oftmrnotahdr")
                       || keyId.equals("oftsmresahdr"))
            {
                if (reqResName.equalsIgnoreCase("Notification")) {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "ReceiveDetails", "AppHdr", "Dup", "Ref");
                } else {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "AppHdr", "Dup", "Ref");
                }
            } else if (keyId.equals("oftsmreqahdi")
                       || keyId.equals("oftmrnotahdi")
                       || keyId.equals("oftsmresahdi"))
            {
                if (reqResName.equalsIgnoreCase("Notification")) {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "ReceiveDetails", "AppHdr", "Dup", "Info");
                } else {
                    setValueInDnfOFt(newdoc, svcinfo, value, functionName, reqResName, "AppHdr", "Dup", "Info");
                }
            }
        }

        return svcinfo;
    }


    /**
     * This method is used to set a value for a potentially "missing/optional" element
     * in the DOM based on the Element list. Missing elements along the path
     * are created so that the value can be set. An empty or {@code null}
     * value clears the text of an existing element.
     * @param doc Document/DOM used to create missing elements
     * @param root root element of the path
     * @param val value to be set on element which is the last Element in the array
     * @param path List of Element Strings
     */
    public static void setValueInDnfOFt(final Document doc,
                                        final Element root, 
                                        String val, 
                                        final String ... path
                                       )
    {
        // Because of the trim, a whitespace-only value counts as empty and clears the element.
        if (val != null) {
            val = val.trim();
        }

        Element hf;

        // If the full path already exists, no element is created.
        hf = DomHelper.getDescendant(root, path);

        if ((val != null) && (val.length() >= 1)) {
            if (hf == null) {
                hf = root;

                // Walks the path step by step and creates only the missing elements, each appended
                // as the parent's last child.
                for (int i = 0; i < path.length; i++) {
                    Element tmpHf = DomHelper.getDescendant(hf, path[i]);
                    if (tmpHf == null) {
                        tmpHf = doc.createElement(path[i]);

                        hf.appendChild(tmpHf);
                    }
                    hf = tmpHf;
                }
            }

            // setTextContent replaces all children of the target, including child elements.
            hf.setTextContent(val);
        } else if (hf != null) {
            // An empty value never creates elements; it only clears an existing target.
            hf.setTextContent("");
        }
    }
}
