package com.ibm.dnp.admt.common;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the migration configuration (DnqAdmUtilityConfig.xml): validation against its schema,
 * then the list of Domain entries. Also parses header XML held in strings.
 */
public class XmlConfigParser
{
  private final MerInternalConfigAttributes tags = new MerInternalConfigAttributes();

  public static Document loadXMLFromString(String xml) throws Exception
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /** True if the file is valid against the schema; a fault throws (SAXException, IOException). */
  public boolean validateXMLSchema(InputStream xsd, String xmlPath) throws Exception
  {
    SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    factory.newSchema(new StreamSource(xsd)).newValidator().validate(new StreamSource(new File(xmlPath)));
    return true;
  }

  public List<Domain> parse(String path) throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    List<Domain> domains = new ArrayList<Domain>();
    NodeList list = doc.getElementsByTagName(tags.getDomain());
    for (int i = 0; i < list.getLength(); i++)
    {
      Element d = (Element) list.item(i);
      List<String> old = new ArrayList<String>();
      NodeList olds = d.getElementsByTagName(tags.getOlddefset());
      for (int j = 0; j < olds.getLength(); j++)
        old.add(olds.item(j).getTextContent().trim());
      domains.add(new Domain(text(d, tags.getDomainNameTag()), old, text(d, tags.getNewdefset())));
    }
    return domains;
  }

  private static String text(Element e, String tag)
  {
    NodeList l = e.getElementsByTagName(tag);
    return l.getLength() > 0 ? l.item(0).getTextContent().trim() : null;
  }

  /** The text as one CDATA section (a "]]>" inside is split over two sections). */
  public static String createCData(String text)
  {
    return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
  }
}
