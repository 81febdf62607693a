/*
 * Static helpers that edit or read a ComIbmDni header held as UTF-8 bytes. The three editing
 * methods decode the bytes and check with plain substring tests that their guard tags exist. They
 * then parse the text into a DOM through XmlConfigParser and change or add elements. Finally they
 * serialize with no XML declaration, strip every CR and LF, and encode back to UTF-8; when a guard
 * tag is missing they return null instead of the input. appendHistoryComIbmDniHeader adds a
 * HistoryEntry, replaceDefinitionSet overwrites the DefinitionSet text, and
 * updateComIbmDniHeaderUnparsable marks the message as a parse error with a failed completion.
 * lookupCommentInComIbmDniHeader uses string search alone, and the class holds no state beyond
 * constants and the logger.
 */
package com.ibm.dnp.admt.msg;

import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.admt.common.XmlConfigParser;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComIbmDniFolderHandler {
	private static String XML_HISTORY_START_TAG = "<History>";
	private static String XML_HISTORY_END_TAG = "</History>";
	/**
	 * Bare name, unlike the bracketed tags, because it is passed to createElement rather than used
	 * in a substring test.
	 */
	private static String XML_HISTORY_ENTRY_TAG = "HistoryEntry";
	private static String XML_DEFSET_ENTRY_TAG = "<DefinitionSet>";
	private static String XML_DEFSET_END_TAG = "</DefinitionSet>";
	private static String XML_ER_ENTRY_TAG = "<ER>";
	private static String XML_ER_END_TAG = "</ER>";
	private static String XML_COMMENT_ENTRY_TAG = "<Comment>";
	private static String XML_COMMENT_END_TAG = "</Comment>";
	/**
	 * The same charset decodes the incoming header and encodes the result.
	 */
	private static String DATABASE_ENCODING = "UTF-8";

    private static final String CLASS = ComIbmDniFolderHandler.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);


    /**
     * Adds one HistoryEntry holding UserId, TimeStamp, QueueType, QueueName, Component, Service,
     * Function and FunctionResult, in that order. It throws WbifnException(12) if any of the eight
     * values is null, and returns null if the raw header lacks the <History> or </History> text.
     */
    public static byte[] appendHistoryComIbmDniHeader(
    		byte[] header, String user, String timestamp,
    		String queuetype, String queue, String component, String service,
    		String function, String result) throws Exception {
    	final String METHOD = "appendHistoryComIbmDniHeader";
    	LOGGER.entering(CLASS,METHOD);

		if ( LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLASS, METHOD, "header [" + new String(header, DATABASE_ENCODING) + "]"  +
		                    " User[" + user + "]"  + " timestamp [" + timestamp + "]" + " queuetype [" + queuetype + "]"
		                    + " queue [" + queue + "]" + " component [" + component + "]" + " service [" + service + "]"
		                    + " function [" + function + "]"
		                    + " result [" + result + "]" );
		}

		String xmlComIbmDniHeader = new String(header, DATABASE_ENCODING);
    	// The null check runs before the header is examined, so a null value throws even when the
    	// header has no History.
    	if((user != null)
    	&& (timestamp != null)
    	&& (queuetype != null)
    	&& (queue != null)
    	&& (component != null)
    	&& (service != null)
    	&& (function != null)
    	&& (result != null)) {
	    	Document document = null;

			// This is a raw substring test, so a self-closing <History/> does not match and the
			// method returns null.
			if (xmlComIbmDniHeader.contains(XML_HISTORY_START_TAG)
			&& xmlComIbmDniHeader.contains(XML_HISTORY_END_TAG)) {

		    	document = XmlConfigParser.loadXMLFromString(xmlComIbmDniHeader);
		    	Element dataTag = document.getDocumentElement();
				// Takes the first History element in document order, at any depth below the root.
				Element historyTag = (Element)dataTag.getElementsByTagName("History").item(0);
				Element newHistoryEntry = document.createElement(XML_HISTORY_ENTRY_TAG);
				Element userId = document.createElement("UserId");
				userId.setTextContent(user);
				Element timeStampEl = document.createElement("TimeStamp");
				timeStampEl.setTextContent(timestamp);
				Element queueTypeEl = document.createElement("QueueType");
				// Stored as a word: "M" becomes MAIN, and "T" or any other value becomes TEMPLATE.
				queueTypeEl.setTextContent(matchQueueType(queuetype));
				Element queueEl = document.createElement("QueueName");
				queueEl.setTextContent(queue);
				Element componentEl = document.createElement("Component");
				componentEl.setTextContent(component);
				Element serviceEl = document.createElement("Service");
				serviceEl.setTextContent(service);
				Element functionEl = document.createElement("Function");
				functionEl.setTextContent(function);
				Element functionResEl = document.createElement("FunctionResult");
				functionResEl.setTextContent(result);
				newHistoryEntry.appendChild(userId);
				newHistoryEntry.appendChild(timeStampEl);
				newHistoryEntry.appendChild(queueTypeEl);
				newHistoryEntry.appendChild(queueEl);
				newHistoryEntry.appendChild(componentEl);
				newHistoryEntry.appendChild(serviceEl);
				newHistoryEntry.appendChild(functionEl);
				newHistoryEntry.appendChild(functionResEl);
				// The new entry goes after any existing entries, so the history stays in call
				// order.
				historyTag.appendChild(newHistoryEntry);



				if ( LOGGER.isLoggable(Level.FINER)) {
						LOGGER.finer("UserId ["+user+"] "
					+"Timestamp ["+timestamp+"] "
					+"QueueType ["+queuetype+"] "
					+"QueueName ["+queue+"] "
					+"Component ["+component+"] "
					+"Service ["+service+"] "
					+"Function ["+function+"] "
					+"FunctionResult ["+result+"]"
					);
				}
			}
			else {
				// Callers get null, not the original header, and must handle it.
				return null;
			}

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// With no declaration, the output starts directly at the root element.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			// Removing every CR and LF keeps the header on one line, but it also removes line
			// breaks inside text values, such as a user value that contains a newline.
			String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
			LOGGER.exiting(CLASS,METHOD);
			LOGGER.logp(Level.FINE, CLASS, METHOD, output);
			return output.getBytes(DATABASE_ENCODING);
		}
		else {
			throw new WbifnException(12);
		}
	}


	/**
	 * Replaces the whole content of the first DefinitionSet element with the given text. For
	 * example, <DefinitionSet>v1</DefinitionSet> with "v2" becomes
	 * <DefinitionSet>v2</DefinitionSet>. It returns null when the raw header lacks <DefinitionSet>
	 * or </DefinitionSet>.
	 */
	public static byte[] replaceDefinitionSet(byte[] header, String definitionset) throws Exception {
		final String METHOD = "replaceDefinitionSet";
		LOGGER.entering(CLASS,METHOD);

		String xmlComIbmDniHeader = new String(header, DATABASE_ENCODING);
		Document document = null;

	  if (xmlComIbmDniHeader.contains(XML_DEFSET_ENTRY_TAG)
		  && xmlComIbmDniHeader.contains(XML_DEFSET_END_TAG)) {

			document = XmlConfigParser.loadXMLFromString(xmlComIbmDniHeader);
			Element dataTag = document.getDocumentElement();
			Element defSet = (Element)dataTag.getElementsByTagName("DefinitionSet").item(0);
			// setTextContent drops any child elements, and the serializer escapes the text, so
			// "a&b" is written as a&amp;b.
			defSet.setTextContent(definitionset);

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			String output = writer.getBuffer().toString().replaceAll("\n|\r", "");

			if ( LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLASS, METHOD, output);
			}

			LOGGER.exiting(CLASS,METHOD);
			return output.getBytes(DATABASE_ENCODING);

		} else {

			return null;
		}
	}

	/**
	 * Marks a header as unparsable. It sets the first Type and LocalAddress to DNIUNPARSABLE and
	 * the first State to ParseError, and for domain DNIFIN only it sets MessageValid to No. It
	 * also records a Failed completion with one reason under MQRFH2, then ComIbmDni, then Dnq. Any
	 * of these elements that is absent is skipped silently.
	 */
	public static byte[] updateComIbmDniHeaderUnparsable(
    		byte[] header, String msgdomain, String reason, Object[] args) throws Exception {
		final String METHOD = "updateComIbmDniHeaderUnparsable";
		LOGGER.entering(CLASS,METHOD);

		if ( LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLASS, METHOD, "header [" + new String(header, DATABASE_ENCODING) + "]"  +
		                    " MsgDomain[" + msgdomain + "]"  + " Reason [" + reason + "]" + " args [" + args + "]"
		                    );
		}

		String xmlComIbmDniHeader = new String(header, DATABASE_ENCODING);

   	Document document = null;

    // The guard is the DefinitionSet text, even though this method never touches that element, so
    // a header without it returns null.
    if(xmlComIbmDniHeader.contains(XML_DEFSET_ENTRY_TAG)
		&& xmlComIbmDniHeader.contains(XML_DEFSET_END_TAG)){

        document = XmlConfigParser.loadXMLFromString(xmlComIbmDniHeader);
        Element dataTag = document.getDocumentElement();

        //now get the "MessageValid" tag
				if(msgdomain.equals("DNIFIN")){
						Element msgValid = (Element) dataTag.getElementsByTagName("MessageValid").item(0);
		   	    	//Replace the messagevalid if it exists
		   	    	if ( msgValid != null ) {
		   	    		msgValid.setTextContent("No");
		   	    	}
		   	}

   	    	//now get the "Type" tag
   	    	Element msgtype = (Element) dataTag.getElementsByTagName("Type").item(0);

   	    	//Replace the type tag
   	    	if ( msgtype != null ) {
   	    		msgtype.setTextContent("DNIUNPARSABLE");
   	    	}

   	    	// Like the other lookups, this takes the first State anywhere below the root.
   	    	Element stateTag = (Element) dataTag.getElementsByTagName("State").item(0);

   	    	if ( stateTag != null ) {
   	    		stateTag.setTextContent("ParseError");
   	    	}


   	    	// Stays null unless an MQRFH2 containing a ComIbmDni is found, and a null here later
   	    	// causes the whole completion to be discarded.
   	    	Element dnqTag = null;

   	    	//Now get the DNQ tag in order to replace the completion status
   	    	Element mqrfh2Tag = (Element) dataTag.getElementsByTagName("MQRFH2").item(0);
   	    	if ( mqrfh2Tag != null ) {

   	    		// Searches only inside the first MQRFH2, at any depth.
   	    		Element comibmdniTag = (Element) mqrfh2Tag.getElementsByTagName("ComIbmDni").item(0);

   	    		if ( comibmdniTag != null && mqrfh2Tag != null ) {

   	      			//Get the dnq node
   	      			dnqTag = (Element) comibmdniTag.getElementsByTagName("Dnq").item(0);

   	      			//If the dniq node doesn't exist then we have to create it
   	      			if ( dnqTag == null ) {
   	    	  			// The new Dnq is appended as the last child of ComIbmDni and gets its
   	    	  			// Version 1.0 child before any Completion, so Version comes first.
   	    	  			Element valueTag = document.createElement("Dnq");
   	    	  			comibmdniTag.appendChild(valueTag);

   	    	  			//version of dni
   	    	  			Element versionTag = document.createElement("Version");
   	    	  			versionTag.setTextContent("1.0");
   	    	  			valueTag.appendChild(versionTag);
   	    	  			dnqTag = valueTag;

   	    			}
   	      		}
   	    	}

   	    	//Is there a Completion tag already defined
   	    	Element completionTag = dnqTag == null ? null : (Element) dnqTag.getElementsByTagName("Completion").item(0);

   	    	//set the code tag and add a new reason list to this tag
   	    	if ( completionTag != null ) {

   	    		// An existing Code is updated in place, and a missing one is created. Either way
   	    		// it is appended below, and since DOM appendChild moves a node that is already in
   	    		// the tree, Code ends up after any earlier Completion content.
   	    		Element codeTag = (Element)completionTag.getElementsByTagName("Code").item(0);
   	    		if ( codeTag != null ) {
   	    			codeTag.setTextContent("Failed");
   	    		} else {
      	    		codeTag = document.createElement("Code");
     	    		codeTag.setTextContent("Failed");
   	    		}

   	    		// A fresh ReasonList is built on every call, so repeated calls leave several
   	    		// ReasonLists in one Completion.
   	    		Element reasonList = document.createElement("ReasonList");

   	    		//now create the reason tag
   	    		Element reasonTag = document.createElement("Reason");
   	    		// The MPU attribute and the Value child both hold the DNIY code found in reason:
   	    		// "DNIY0123E bad tag" gives "DNIY0123E", and a reason with no code gives "".
   	    		reasonTag.setAttribute("MPU", returnErrorCode(reason));

   	    		Element reasonCodeTag = document.createElement("Code");
   	    		reasonCodeTag.setTextContent("Failed");
   	    		reasonTag.appendChild(reasonCodeTag);

   	    	  	Element valueTag = document.createElement("Value");
   	    	  	valueTag.setTextContent(returnErrorCode(reason));
   	    	  	reasonTag.appendChild(valueTag);

   	    	  	Element refTag = document.createElement("Reference");

   	    	  	// Reference is the first argument cast to String, so a non-String first argument
   	    	  	// throws ClassCastException. With no arguments, Reference is "0".
   	    	  	if ( args != null && args.length >= 1 )
   	    	  		refTag.setTextContent((String)args[0]);
   	    	  	else
   	    	  	  	refTag.setTextContent("0");

   	    	  	reasonTag.appendChild(refTag);

   	    	  	Element expTag = document.createElement("Explanation");
   	    	  	expTag.setTextContent(reason);
   	    	  	reasonTag.appendChild(expTag);

   	    	  	//Add one ParameterN tag per argument
   	    	  	if ( args != null )  {
   	        		// Numbering starts at 1: args {"A","B"} give Parameter1=A and Parameter2=B, so
   	        		// the first argument appears both as Reference and as Parameter1. A null
   	        		// element throws on toString.
   	        		for ( int i = 0; i < args.length; i++ ) {
   	        			Object parameter = args[i];

   	    	  			Element paramTag = document.createElement("Parameter"+(i+1));
   	    	  			paramTag.setTextContent(parameter.toString());

   	    	  			reasonTag.appendChild(paramTag);
   	        		}
   	    	  	}

   	    			//append the reason to the list and then append the list to the completion tag
   	    			reasonList.appendChild(reasonTag);
   	    			// After these two calls, Code and then ReasonList are the last two children of
   	    			// Completion.
   	    			completionTag.appendChild(codeTag);
   	    			completionTag.appendChild(reasonList);
   	    	}

   	    	//The completion tag doesn't already exist, so we create one
   	    	else {

   	    	    // Builds the same reason as the branch above, but inside a new Completion that has
   	    	    // Code as its first child.
   	    	    Element completionTagNew = document.createElement("Completion");
   	    	    Element codeTagNew = document.createElement("Code");
 	    		codeTagNew.setTextContent("Failed");
 	    		completionTagNew.appendChild(codeTagNew);
 	    		Element reasonList = document.createElement("ReasonList");

 	    		//now create the reason tag
 	    		Element reasonTag = document.createElement("Reason");
 	    		reasonTag.setAttribute("MPU", returnErrorCode(reason));

 	    		Element reasonCodeTag = document.createElement("Code");
 	    		reasonCodeTag.setTextContent("Failed");
 	    		reasonTag.appendChild(reasonCodeTag);

 	    	  	Element valueTag = document.createElement("Value");
 	    	  	valueTag.setTextContent(returnErrorCode(reason));
 	    	  	reasonTag.appendChild(valueTag);

 	    	  	Element refTag = document.createElement("Reference");

   	    	  	if ( args != null && args.length >= 1 )
   	    	  		refTag.setTextContent((String)args[0]);
   	    	  	else
   	    	  	  		refTag.setTextContent("0");

 	    	  	reasonTag.appendChild(refTag);

 	    	  	Element expTag = document.createElement("Explanation");
 	    	  	expTag.setTextContent(reason);
 	    	  	reasonTag.appendChild(expTag);

 	     	  	//Add one ParameterN tag per argument
   	    	  	if ( args != null )  {

   	      		for ( int i = 0; i < args.length; i++ ) {
   	      			Object parameter = args[i];

 		  			Element paramTag = document.createElement("Parameter"+(i+1));
 		  			paramTag.setTextContent(parameter.toString());

 		  			reasonTag.appendChild(paramTag);

   	      		}
   	    	  	}


 	    			//append the reason to the list and then append the list to the completion tag
 	    			reasonList.appendChild(reasonTag);
 	    			completionTagNew.appendChild(codeTagNew);
 	    			completionTagNew.appendChild(reasonList);
 	    			// With no Dnq found, the Completion built here is discarded and only the other
 	    			// edits remain.
 	    			if ( dnqTag != null ) {
 	    				dnqTag.appendChild(completionTagNew);
 	    			}
   	    	}

      	    	//Now do the local address
     	    	Element localAdd = (Element) dataTag.getElementsByTagName("LocalAddress").item(0);
     	    	//Replace the local address
      	    	if ( localAdd != null ) {
      	    		localAdd.setTextContent("DNIUNPARSABLE");
      	    	}

     	    	// Serializes the same way as the other editing methods, with no declaration and no
     	    	// line breaks.
     	    	TransformerFactory tf = TransformerFactory.newInstance();
     	    	Transformer transformer = tf.newTransformer();
     	    	transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
     	    	StringWriter writer = new StringWriter();
     	    	transformer.transform(new DOMSource(document), new StreamResult(writer));
     	    	String output = writer.getBuffer().toString().replaceAll("\n|\r", "");

     	    	if ( LOGGER.isLoggable(Level.FINER)) {
     	    	    LOGGER.logp(Level.FINER, CLASS, METHOD, output);
     	    	}

     	    	LOGGER.exiting(CLASS,METHOD);
     	    	return output.getBytes(DATABASE_ENCODING);

    } else {
    	 return null;
    }

	}



	/**
	 * Extracts the code DNIY, then digits, then E, from a message. The greedy leading .* means
	 * that when several codes share a line, the last one is returned. For example, "DNIY1E then
	 * DNIY2E" gives "DNIY2E", and [0-9]* also accepts "DNIYE". A null message throws.
	 */
	public static String returnErrorCode(String errormessage) {

	    String regex = ".*(DNIY([0-9]*)E).*";
	    Pattern pattern = Pattern.compile(regex);

	    Matcher matcher = pattern.matcher(errormessage);

	    if (matcher.find()) {

	    	// Group 1 is the whole code, including the DNIY prefix and the E suffix.
	    	return matcher.group(1);

	    } else {
	    	return "";
	    }

	}

	/**
	 * Case-sensitive, so a lowercase "m" also gives TEMPLATE. A null queue type throws.
	 */
	public static String matchQueueType(String queuetype) {

		if(queuetype.equals("T")) {
			return "TEMPLATE";
		} else if (queuetype.equals("M")) {
			return "MAIN";
		} else {
			return "TEMPLATE";
		}
	}

	/**
	 * Returns the raw text between the first <Comment> and the first </Comment>, with no entity
	 * decoding, so "a&amp;b" stays as written. <ER> must come before </ER>, but the Comment need
	 * not sit inside ER. Returns "" otherwise.
	 */
	public static String lookupCommentInComIbmDniHeader(byte[] header)
	throws UnsupportedEncodingException {
		final String METHOD = "lookupCommentInComIbmDniHeader";
		LOGGER.entering(CLASS,METHOD);

		if ( LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLASS, METHOD, "header [" + new String(header, DATABASE_ENCODING) + "]"
		                   );
		}

		String xmlComIbmDniHeader = new String(header, DATABASE_ENCODING);
		String output = "";
		// indexOf compares only first occurrences. For example,
		// "<ER></ER></Comment><Comment>x</Comment>" fails the order check and yields "", even
		// though a full pair follows.
		if (       xmlComIbmDniHeader.contains(XML_ER_ENTRY_TAG)
				&& xmlComIbmDniHeader.contains(XML_ER_END_TAG)
			    && xmlComIbmDniHeader.indexOf(XML_ER_ENTRY_TAG) < xmlComIbmDniHeader.indexOf(XML_ER_END_TAG)
			    && xmlComIbmDniHeader.contains(XML_COMMENT_ENTRY_TAG)
			    && xmlComIbmDniHeader.contains(XML_COMMENT_END_TAG)
			    && xmlComIbmDniHeader.indexOf(XML_COMMENT_ENTRY_TAG) < xmlComIbmDniHeader.indexOf(XML_COMMENT_END_TAG)
		) {
	    	// The start index skips the 9 characters of <Comment>, and the end index is the first
	    	// </Comment>.
	    	output = xmlComIbmDniHeader.substring(xmlComIbmDniHeader.indexOf(XML_COMMENT_ENTRY_TAG) + XML_COMMENT_ENTRY_TAG.length(),
	    			xmlComIbmDniHeader.indexOf(XML_COMMENT_END_TAG));
	    }

	    if ( LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.logp(Level.FINER, CLASS, METHOD, output);
	    }

	    LOGGER.exiting(CLASS,METHOD);
    	return output;
	}




}
