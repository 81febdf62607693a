/*
 * Serializable per-session state for one edit of an unparsable message, stored in the HTTP session
 * under LOOKUP_KEY. The constructor fixes the mode, the org unit, the message domain and the
 * proceed and quit links, and rejects a null for any of them. The servlet later fills the
 * remaining fields from form submits and parse attempts. The org unit and the domain ID are kept
 * as ModelBuilder normalizes them.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.io.Serializable;
import java.util.Date;

/**
 * Session object carrying the state of the unparsable message servlet.
 */
public class UMState implements Serializable {
   private static final String COPYRIGHT = "";
// ---------------------------------------------------------------------------
   public static final String LOOKUP_KEY 
							= UMState.class.getName();
   /**
    * ANYTHING lets the form edit the date and message type as well as the content; CONTENTS lets
    * it edit only the content.
    */
   public enum UMMode {
		ANYTHING, CONTENTS
   } // .public enum UMMode {
// ---------------------------------------------------------------------------
   private final UMMode edit_mode;
   private final OrgUnitMO org_unit;
   private final MessageDomainID msg_domain_id;
   private String proceed_uri;
   private String quit_uri;
// ---------------------------------------------------------------------------
   private Date msg_date;
   /**
    * Already-formatted text, set only once, on the initial call in ANYTHING mode.
    */
   private String example_date;
   private String msg_type;
   /**
    * When non-null, a parse succeeds only if the message resolves to exactly this local address.
    */
   private String local_address;
   private String msg_content;
   /**
    * Result of the latest parse or proceed attempt; false until one has run.
    */
   private boolean parsing_state;
// ---------------------------------------------------------------------------
   public UMState(UMMode mode, OrgUnitMO oumo, MessageDomainID mdid, String prcduri, String quituri) {
	super();
	if (mode==null) 
		throw new NullPointerException();
	if (oumo==null) 
		throw new NullPointerException();
	if (mdid==null) 
		throw new NullPointerException();
	if (prcduri==null) 
		throw new NullPointerException();
	if (quituri==null) 
		throw new NullPointerException();
	this.edit_mode=mode;
	this.org_unit=ModelBuilder.MO.normalMO(oumo);
	this.msg_domain_id=ModelBuilder.SID.normalID(mdid);
	this.proceed_uri=prcduri;
	this.quit_uri = quituri;
   }
   public final UMMode getMode() {
	return edit_mode;
   }
   public final OrgUnitMO getOU() {
	return org_unit;
   }
   public final MessageDomainID getMessageDomainID() {
	return msg_domain_id;
   }
   public final String getProceedLink() {
	return proceed_uri;
   }
   public final String getQuitLink() {
	return quit_uri;
   } 
// ---------------------------------------------------------------------------
   public final Date getMessageDate() {
	return msg_date;
   }
   public final void setMessageDate(Date d) {
	this.msg_date=d;
   }
   public final String getExampleDate() {
	return example_date;
   }
   public final void setExampleDate(String s) {
	this.example_date=s;
   }
   public final String getMessageType() {
	return msg_type;
   }
   public final void setMessageType(String mt) {
	this.msg_type=mt;
   }
   public final String getLocalAddress() {
	return this.local_address;
   }
   public final void setLocalAddress(String laddr) {
	this.local_address=laddr;
   }
   public final String getMessageContent() {
	return msg_content;
   }
   public final void setMessageContent(String ctnt) {
	this.msg_content=ctnt;
   }
   public final boolean getParsingState() {
	return parsing_state;
   }
   public final void setParsingState(boolean state) {
	this.parsing_state=state;
   }
} // .public class UMState implements Serializable {
