package com.ibm.dnq.sdf;

import java.util.Stack;

/**
 * XMLStringBuilder builds an XML string from the tag, data pairs that are added
 * to the instance. Tags can be nested, but the order must be maintained.<br>
 * For example addTag(tag1) addTagValue(tag2, data);endTag(); endTag() results
 * in: <tag1> <tag2>data</tag2> </tag1> <br>
 * The toString method can be used to complete the end tags and the toStringPadded
 * will pad the string to be on a four byte boundary.
 */

public class XMLStringBuilder {
	private StringBuilder sb = null;
	private Stack<String> tagStack = null;

	public XMLStringBuilder() {
		tagStack = new Stack<String>();
		sb = new StringBuilder();
	}
	
	public XMLStringBuilder(int size) {
		tagStack = new Stack<String>();
		sb = new StringBuilder(size);
	}
	
	/**
	 * Changes only the text; tags still open on the stack are kept.
	 */
	public void setLength(int length){
		sb.setLength(length);
	}
	
	public int length(){
		return sb.length();
	}

	public XMLStringBuilder addTag(String tag) {
		sb.append("<").append(tag).append(">");
		tagStack.push(tag);
		return this;
	}

	public XMLStringBuilder addTagValue(String tag, String value) {
		// A null value writes nothing, not even an empty element; the long overload always writes.
		if (value != null) {
			// The value is appended as given, so it must already be valid XML text.
			sb.append("<").append(tag).append(">").append(value);
			appendEndTag(tag);
		}
		return this;
	}

	public XMLStringBuilder addTagValueAttr(String tag, String value, String attr) {
		if (value != null) {
			sb.append("<").append(tag).append(" ").append(attr).append(">").append(value);
			appendEndTag(tag);
		}
		return this;
	}

	public XMLStringBuilder addTagValue(String tag, long value) {
		sb.append("<").append(tag).append(">").append(value);
		appendEndTag(tag);
		return this;
	}

	public XMLStringBuilder endTag() {	
		// Closes the most recent addTag; with no open tag the pop throws EmptyStackException.
		appendEndTag(tagStack.pop());
		return this;
	}

	public void addXMLString(XMLStringBuilder string) {
		// The nested builder's toString closes all of its open tags first.
		sb.append(string.toString());
	}

	public String toString() {
		// Closes every open tag, so text added later follows those end tags.
		while (tagStack.size() > 0) {
			appendEndTag(tagStack.pop());
		}

		return sb.toString();
	}
	
	public String toStringPadded() {
		while (tagStack.size() > 0) {
			appendEndTag(tagStack.pop());
		}

		// Pads with spaces to a multiple of 4; for example, length 13 gets 3 spaces to reach 16.
		int x = sb.length()%4;
		if ( x >0 ) {
			sb.append ( "   ".substring(0, 4-x)); 
		}

		return sb.toString();
	}
	
	private void appendEndTag(String tag) {
		sb.append("</").append(tag).append(">");
	}
}
