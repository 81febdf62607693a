package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;

/**
 *  Basic implementation of a ProblemNotice object.
 *
 */
public class NoticeImpl extends LocMessageImpl implements ProblemNotice {


/*
 *  Static variables
 */

@SuppressWarnings("hiding")
private static final String COPYRIGHT = "";


/*
 *  Instance variables
 */
/** Field reference associated with this notice. */ 
private final String field_reference;

/** Link marker associated with this notice. */ 
private String link_marker;


/*
 *  Constructor
 */
/**
 *  Constructs a basic implementation of a ProblemNotice.
 *
 *  @param  msg               message providing the content
 *  @param  ref               field reference associated with this notice
 *  @param  link              link to related element
 */
public NoticeImpl(final LocMessage msg, final String ref, final String link) {
  // Only the message constant and arguments of msg are passed on, and a null msg fails here.
  super(msg.getMessageConst(), msg.getArguments());
  this.field_reference = ref;
  this.link_marker = link;
}


/**
 *  Constructs a basic implementation of a ProblemNotice.
 *
 *  @param  notice            ProblemNotice object to copy
 */
public NoticeImpl(final ProblemNotice notice) {
  // The notice itself serves as the LocMessage source, so the copy takes its constant, arguments,
  // field reference and link.
  this(notice, notice.getFieldReference(), notice.getLink());
}


@Override
public final String getFieldReference() {
  return this.field_reference;
}


@Override
public final String getLink() {
  return this.link_marker;
}


@Override
public final void setLink(final String link) {
  // The link is the only mutable state; the field reference stays fixed after construction.
  this.link_marker = link;
}

}
