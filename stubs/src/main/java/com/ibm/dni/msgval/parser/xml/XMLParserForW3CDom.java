/* Stand-in for the message-standards engine (not the product): parses an XML message into the
   api's W3C DOM, then identifies the message (default: by its root element). */
package com.ibm.dni.msgval.parser.xml;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.MessageEditingAndValidationUserExits;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dni.msgval.dom.W3CDom;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.parser.MessageEditingAndValidationParser;
import com.ibm.dnp.nlsutil.LocException;

public class XMLParserForW3CDom implements MessageEditingAndValidationParser
{
  protected final MessageEditingAndValidationApi api;
  protected final MessageEditingAndValidationUserExits userExits;
  protected final boolean beautified;

  public XMLParserForW3CDom(MessageEditingAndValidationApi api, MessageEditingAndValidationUserExits exits, boolean beautified)
  {
    this.api = api;
    this.userExits = exits;
    this.beautified = beautified;
  }

  public void parse(String message) throws LocException
  {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      ((W3CDom) api.getDom()).setDocument(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(message.trim()))));
    }
    catch (Exception x) {
      throw new ParseException(ValidationMessages.ERROR_PARSE_1, new Object[] { x.getMessage() }, 0);
    }
    dropBlankText(api.getDom().getDocument().getDocumentElement());
    identifyMessageFromDom();
  }

  private static void dropBlankText(Element e)
  {
    if (W3CDom.children(e, null).isEmpty()) return;
    for (org.w3c.dom.Node c = e.getFirstChild(); c != null; ) {
      org.w3c.dom.Node n = c.getNextSibling();
      if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) e.removeChild(c);
      else if (c instanceof Element) dropBlankText((Element) c);
      c = n;
    }
  }

  /** Names the definition after the root element; a FIN message as its FIN form does (e.g. FIN103). */
  public void identifyMessageFromDom() throws LocException
  {
    Element root = api.getDom().getDocument().getDocumentElement();
    userExits.setDefinition(api.isFin() ? "FIN" + api.read("/FIN/Application_Header/Message_Type") : W3CDom.nameOf(root));
  }
}
