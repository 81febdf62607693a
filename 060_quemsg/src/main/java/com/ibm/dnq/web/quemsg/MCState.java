/*
 * Holds the serializable, per-session state of Message Creator: the target queue, the template
 * list, the table columns, whether creation goes through templates, and the lists and current
 * selections of message domains, senders and message definition sets, plus a message type catalog.
 * The lists and the catalog are transient, but the queue, the columns and the three selections are
 * not. After deserialization the selections therefore remain while the lists and the catalog are
 * null until they are set again. The static helpers return false or "" on null input instead of
 * throwing, so they can be called with a missing state.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MtcCatalog;
import com.ibm.dni.msgstds.ibmapi.MtcEntry;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.topology.Sender;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Interactive state of Message Creator.
 */
public class
MCState
implements Serializable
  {

    // Instance
    // --------------------------------------------------------------------------

    /** Simple flag name to lookup instance, for example, in FacesContext. */
    public static final String LOOKUP_KEY = MCState.class.getName();

    // member fields
    private QueueMO queue_mo;
    /**
     * Transient, like the domain, sender and definition set lists and the catalog below, so it is
     * not written with the state and reads back as null after deserialization.
     */
    private transient List<? extends MInfo> template_list;
    /**
     * Not transient, unlike the template list, so the chosen columns survive serialization of the
     * state.
     */
    private List<MLColumn> table_columns;

    public
    MCState()
     {
      super();
     }

    // getters & setters
    // -------------------------

    public final QueueMO getQueue()
     { return this.queue_mo; }

    public final void setQueue(QueueMO val)
     { this.queue_mo = val; }

    // queue

    public static final boolean isTemplateQueue( MCState mlstate ) {
      // A missing state or an unset queue yields false instead of a NullPointerException.
      if ( mlstate==null || mlstate.getQueue()==null ) return(false);
      // The constant is the receiver of equals, so a queue whose ID has a null type gives false
      // rather than throwing.
      if ( QueueType.TEMPLATE.equals( mlstate.getQueue().getID().getType()) )
        return(true);
      else
        return(false);
    }

    // message (templates) list

    public final List<? extends MInfo> getTemplateList()
     { return this.template_list; }

    public final void setTemplateList( List<? extends MInfo> infos )
     { this.template_list = infos; }

    // message table columns

    public final List<MLColumn> getColumns()
     { return this.table_columns; }

    public final void setColumns( List<MLColumn> columns_list )
     { this.table_columns = columns_list; }

    // selected creation method

    private boolean via_templates;

    /**
     * The field is a plain boolean, so a new state reports false until setViaTemplates is called.
     */
    public final boolean isViaTemplates()
     { return this.via_templates; }

    public final void setViaTemplates( boolean val )
     { this.via_templates = val; }

    // message domains list

    private transient List<? extends MessageDomainSO> msgdomain_list;
    /**
     * Not transient, while the list it was picked from is, so after deserialization this selection
     * is kept and getMessageDomainList returns null.
     */
    private MessageDomainSO selected_msgdomain;

    public final List<? extends MessageDomainSO> getMessageDomainList() {
      return this.msgdomain_list;
    }
    public final void setMessageDomainList( List<? extends MessageDomainSO> defs_list ) {
      this.msgdomain_list = defs_list;
    }

    public final MessageDomainSO getSelectedMessageDomain() {
      return this.selected_msgdomain;
    }
    public final void setSelectedMessageDomain( MessageDomainSO def_selected ) {
      this.selected_msgdomain = def_selected;
    }

    /**
     * Compares through equalsMO on the model object passed in, against the stored SO, and gives
     * false when the model object, the state or its selection is null.
     */
    public static final boolean isSelectedMessageDomain( MCState mlstate, MessageDomainMO checked_mo )
     {
      if ( checked_mo!=null && mlstate!=null && mlstate.getSelectedMessageDomain()!=null )
        return( checked_mo.equalsMO(mlstate.getSelectedMessageDomain()) );
      else
        return(false);
     }

    // message domains senders

    private transient List<? extends Sender> sender_list;
    private Sender selected_sender;

    public final List<? extends Sender> getSenderList() {
      return this.sender_list;
    }
    public final void setSenderList( List<? extends Sender> senders_list )
     { this.sender_list = senders_list; }

    public final Sender getSelectedSender() {
      return this.selected_sender;
    }
    public final void setSelectedSender( Sender senders_selected )
     { this.selected_sender = senders_selected; }

    /**
     * Uses plain equals on the Sender, unlike the equalsMO comparison in the domain and definition
     * set checks.
     */
    public static final boolean isSelectedSender( MCState mlstate, Sender checked_mo )
     {
      if ( checked_mo!=null && mlstate!=null && mlstate.getSelectedSender()!=null )
        return( checked_mo.equals(mlstate.getSelectedSender()) );
      else
        return(false);
     }

    // message definitions (for message domain)

    private transient List<? extends MessageDefSetSO> msgdefset_list;
    private MessageDefSetSO selected_msgdefset;

    public final List<? extends MessageDefSetSO> getMessageDefSetList() {
      return this.msgdefset_list;
    }
    public final void setMessageDefSetList( List<? extends MessageDefSetSO> defsets_list ) {
      this.msgdefset_list = defsets_list;
    }

    public final MessageDefSetSO getSelectedMessageDefSet() {
      return this.selected_msgdefset;
    }
    public final void setSelectedMessageDefSet( MessageDefSetSO defset_selected ) {
      this.selected_msgdefset = defset_selected;
    }

    /**
     * Same null handling as isSelectedMessageDomain: false unless the model object, the state and
     * its selected definition set are all non-null, then equalsMO decides.
     */
    public static final boolean isSelectedMessageDefSet( MCState mlstate, MessageDefSetMO checked_mo )
     {
      if ( checked_mo!=null && mlstate!=null && mlstate.getSelectedMessageDefSet()!=null )
        return( checked_mo.equalsMO(mlstate.getSelectedMessageDefSet()) );
      else
        return(false);
     }

    // message type catalog (SO)

    private transient MtcCatalog msg_type_catalog;

    /**
     * Transient, so it returns null after deserialization until setCatalog is called again.
     */
    public final MtcCatalog getCatalog()
     { return this.msg_type_catalog; }

    public final void setCatalog( MtcCatalog catalog_so )
     { this.msg_type_catalog = catalog_so; }

    // localized helpers

    public static final String getTitle( MtcEntry entry, Locale locale )
     {
      // A null entry gives an empty string, so callers get text, never null, for a missing entry.
      if ( entry==null ) return("");
      // A null locale falls back to the JVM default before the entry is asked for its localized
      // title.
      if ( locale==null ) locale = Locale.getDefault();
      return( entry.getTitle(locale) );
     }

  }
