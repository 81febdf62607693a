/*
 * Works out which funds message schema a parsed XML document follows, by reading the namespace
 * declared on its root element, and records the matching definition name with the user exits.
 * identifyMessageFromDom takes the DOM from the inherited api, finds the prefix of the root tag,
 * and reads the xmlns attribute that binds that prefix. It then strips one of two known URN
 * prefixes and checks the rest against a fixed list of message types. A match calls setDefinition
 * and returns. Every other outcome, including runtime errors, is logged as SEVERE and raised as a
 * ParseException.
 */
package com.ibm.dni.msgval.swiftFunds45;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.MessageEditingAndValidationUserExits;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dni.msgval.dom.W3CDom;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.parser.xml.XMLParserForW3CDom;
import com.ibm.dnp.nlsutil.LocException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Adds only message identification; the api and userExits fields used below are inherited, as this
 * class declares neither.
 */
public class FundsXMLParserForW3Dom extends XMLParserForW3CDom
{
    //Initialize the Logger from the class full name.
    private static final String CLS = FundsXMLParserForW3Dom.class.getName(); private static final Logger LOGGER  = Logger.getLogger(CLS);

    public FundsXMLParserForW3Dom(MessageEditingAndValidationApi api, MessageEditingAndValidationUserExits exits, boolean isAcknowledgment)
    {
        // Passes all three arguments through unchanged, so any setup of api and userExits happens
        // in the superclass.
        super(api,exits,isAcknowledgment);      
    }
    
    /**
     * Must run after the api already holds a populated W3CDom. On success it returns with the
     * definition set; otherwise it always throws ParseException.
     */
    public void identifyMessageFromDom() throws LocException
    {
        // If the DOM is not a W3CDom, the ClassCastException is caught below, as is a
        // NullPointerException from a null DOM or document, so both end as the same
        // ParseException.
        W3CDom dom = (W3CDom) api.getDom();
        try
        {
            // The document element is taken as the root element, so comments or processing
            // instructions around it are not considered.
            Node root = dom.getDocument().getDocumentElement();
            String startTag = root.getNodeName();
            // lastIndexOf means that for a name with several colons, everything before the last
            // colon is treated as the prefix.
            int colonPosition = startTag.lastIndexOf(':');
            String attributeName;
            // "Document" has no colon, so the default namespace attribute "xmlns" is read;
            // "sw:Document" gives colonPosition 2 and the attribute "xmlns:sw".
            if(colonPosition == -1)
            {
                attributeName = "xmlns";
            }
            else
            {
                attributeName = "xmlns:"+startTag.substring(0,colonPosition);
            }
            Node attributeNode = root.getAttributes().getNamedItem(attributeName);
            // A root with no matching namespace declaration skips both checks and falls through to
            // the throw below.
            if(attributeNode != null)
            {
                String namespace = attributeNode.getNodeValue();
                // The prefix is 14 characters, and the strict greater-than rejects a namespace
                // that is exactly the prefix, which would leave an empty message type.
                if(namespace.length()> 14 && namespace.substring(0,14).equals("urn:swift:xsd:"))
                {
                    // "urn:swift:xsd:setr.010.001.03" gives "setr.010.001.03", which the list
                    // below accepts.
                    String messageType = namespace.substring(14,namespace.length());
                    // Exact, case-sensitive match against the accepted list; a listed family with
                    // a different version number is rejected.
                    if (messageType.equals("acmt.001.001.03") || messageType.equals("acmt.002.001.03") || messageType.equals("acmt.003.001.03")
                        || messageType.equals("acmt.004.001.02") || messageType.equals("acmt.005.001.02")
                        || messageType.equals("acmt.006.001.03") || messageType.equals("camt.040.001.03")
                        || messageType.equals("camt.041.001.03") || messageType.equals("camt.042.001.03")
                        || messageType.equals("camt.043.001.03") || messageType.equals("camt.044.001.02")
                        || messageType.equals("camt.045.001.02") || messageType.equals("reda.001.001.04")
                        || messageType.equals("reda.002.001.04") || messageType.equals("semt.001.001.02")
                        || messageType.equals("semt.002.001.02") || messageType.equals("semt.003.001.02")
                        || messageType.equals("semt.004.001.02") || messageType.equals("semt.005.001.02")
                        || messageType.equals("semt.006.001.02") || messageType.equals("semt.007.001.02")
                        || messageType.equals("sese.001.001.04") || messageType.equals("sese.002.001.04")
                        || messageType.equals("sese.003.001.04") || messageType.equals("sese.004.001.04")
                        || messageType.equals("sese.005.001.04") || messageType.equals("sese.006.001.04")
                        || messageType.equals("sese.007.001.04") || messageType.equals("sese.008.001.04")
                        || messageType.equals("sese.009.001.03") || messageType.equals("sese.010.001.03")
                        || messageType.equals("sese.011.001.03") || messageType.equals("sese.012.001.04")
                        || messageType.equals("sese.013.001.04") || messageType.equals("sese.014.001.04")
                        || messageType.equals("sese.018.001.03") || messageType.equals("sese.019.001.02")
                        || messageType.equals("setr.001.001.03") || messageType.equals("setr.002.001.03")
                        || messageType.equals("setr.003.001.03") || messageType.equals("setr.004.001.03")
                        || messageType.equals("setr.005.001.03") || messageType.equals("setr.006.001.03")
                        || messageType.equals("setr.007.001.03") || messageType.equals("setr.008.001.03")
                        || messageType.equals("setr.009.001.03") || messageType.equals("setr.010.001.03")
                        || messageType.equals("setr.011.001.03") || messageType.equals("setr.012.001.03")
                        || messageType.equals("setr.013.001.03") || messageType.equals("setr.014.001.03")
                        || messageType.equals("setr.015.001.03") || messageType.equals("setr.016.001.03")
                        || messageType.equals("setr.017.001.03") || messageType.equals("setr.018.001.03")
                        || messageType.equals("setr.047.001.01") || messageType.equals("setr.048.001.01")
                        || messageType.equals("setr.049.001.01") || messageType.equals("setr.050.001.01")
                        || messageType.equals("setr.051.001.01") || messageType.equals("setr.052.001.01")
                        || messageType.equals("setr.053.001.01") || messageType.equals("setr.054.001.01")
                        || messageType.equals("setr.055.001.01") || messageType.equals("setr.056.001.01")
                        || messageType.equals("setr.057.001.01") || messageType.equals("setr.058.001.01")) 
                    {
                        // The definition name is the namespace with colons turned into dots, e.g.
                        // "urn.swift.xsd.setr.010.001.03".
                        userExits.setDefinition("urn.swift.xsd." + messageType);
                        return;
                    }
                }     
                 	     
                // Reached when the first prefix did not match or its type was not listed; this
                // prefix is 31 characters and is checked the same way.
                if(namespace.length()> 31 && namespace.substring(0,31).equals("urn:iso:std:iso:20022:tech:xsd:"))
                {
                    String messageType = namespace.substring(31,namespace.length());
                    if (messageType.equals("reda.004.001.02") || messageType.equals("reda.005.001.02") || messageType.equals("semt.012.001.01")
                        || messageType.equals("setr.059.001.01") || messageType.equals("setr.060.001.01")
                        || messageType.equals("setr.061.001.01") || messageType.equals("setr.062.001.01")
                        || messageType.equals("setr.064.001.01") || messageType.equals("setr.065.001.01")
                        || messageType.equals("setr.066.001.01")) 
                    {
                        // Same naming rule, e.g. "urn:iso:std:iso:20022:tech:xsd:reda.004.001.02"
                        // becomes "urn.iso.std.iso.20022.tech.xsd.reda.004.001.02".
                        userExits.setDefinition("urn.iso.std.iso.20022.tech.xsd." + messageType);
                        return;
                    }
                }     
                 
		    }
                 
            // Sends every unrecognised case into the catch block below, so all failures share one
            // log entry and one exception.
            throw new Exception("");
        }
        
        
        catch(Exception e)
        {
            // Logs the text of the shared "message not determined" code, whatever the failure was.
            LOGGER.logp(Level.SEVERE, CLS, "identifyMessageFromDom", ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0.getMessageCode(null).msg());
            // The caught exception is not passed on, so callers see the same ParseException for
            // every cause.
            throw new ParseException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0,0);
        }
        
    }

 }
