package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstract class provides utility functions, on set operations as well as for the delete operations.
 */
public abstract class AbstractHeaderSetter {

  // ---- fields

  protected final XPathUtil xpath;
  protected final Document doc;

  // ---- construction

  /**
   * Ensures internal state completeness.
   */
  protected AbstractHeaderSetter(final Document doc) {
    super();
    this.xpath = new XPathUtil();

    // Rejecting null here lets every subclass use doc without checking it again.
    if (doc == null) {
      throw new IllegalArgumentException("AbstractHeaderSetter(null): w3c DOM document cannot be null.");
    }
    this.doc = doc;
  }

  // ---- exposed interface

  /**
   * Provides to the child the node/folder which is located at the 'path'. In case any of this fails a DOMException is
   * build with information content using the xpath formated message.
   */
  protected Node getFolder(final HeaderSchema path) throws DOMException {

    Node folder;
    try {
      // A missing node and a failed evaluation both surface as the same DOMException
      // NOT_FOUND_ERR, so callers cannot tell the two apart.
      folder = this.xpath.extractNode(this.doc, path);
      if (folder == null) {
        throw newFolderException(path);
      }
    }
    catch (final DnqHeaderParsingException ex) {
      throw newFolderException(path);
    }

    return folder;
  }

  // ---- private implementation

  private DOMException newFolderException(final HeaderSchema path) {

    final String NOT_CONSTRUCTABLE = "Setter: Error while setting header element";
    final String NOT_RESOLVEABLE = "'could not resolve xpath due to missing element <" + path + ">'";
    // The whole document is serialised into the message, so the message grows with the size of the
    // header.
    final String FORMAT_DOCUMENT = "in document: '" + this.getFormattedDocument() + "'";

    final String msg = NOT_CONSTRUCTABLE + " " + NOT_RESOLVEABLE + " " + FORMAT_DOCUMENT;
    return new DOMException(DOMException.NOT_FOUND_ERR, msg);
  }

  private String getFormattedDocument() {
    String doc;
    // Any failure while serialising is absorbed, so building the error message never throws by
    // itself.
    try {
      doc = this.xpath.transformDom(this.doc);
    }
    catch (final Exception e) {
      doc = "Error while formatting document";
    }
    return doc;
  }

  // ---- shared implementation

  /**
   * Removes a child by name from the given parent node.
   */
  protected Node removeChild(final Node parent, final String name) {
    // Only direct children are scanned, names must match exactly including any prefix, and only
    // the first match is removed. The name must be non-null. Returns the removed node, or null if
    // none matched.
    Node child = parent.getFirstChild();
    while ((child != null) && !name.equals(child.getNodeName())) {
      child = child.getNextSibling();
    }
    if (child != null) {
      child = parent.removeChild(child);
    }
    return child;
  }

} // end of class AbstractHeaderSetter
