package com.ibm.dnq.maxhf.impl;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.nlsutil.MessageImpl;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.util.FieldRef;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SwiftFinAnalyzer extends AbstractAnalyzer
{
  private static final String COPYRIGHT =
    "Licensed materials - Property of IBM, 5655-FIN, 5724-D96," +
    " (C) Copyright IBM Corp. 2002, 2009" +
    "   All Rights Reserved." +
    " US Government Users Restricted Rights -" +
    " Use, duplication or disclosure restricted by GSA ADP Schedule" +
    " Contract with IBM Corp.";

  private static final String CLS = SwiftFinAnalyzer.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String MTHpex = "performExtraction";

  /** Generic walker over MEAV message trees. When extracting information from
  a known message type, perform a recursive descent through the message tree and
  report data fields and node names to the implementor's 'visit' methods.

  <p> Methods {@link #beginWalk} and {@link #finishWalk} can be overridden to add
  initialization and clean-up code to the process.
  */
  public static class MessageWalker
  {
    private static final String COPYRIGHT =
      "Licensed materials - Property of IBM, 5655-FIN, 5724-D96," +
      " (C) Copyright IBM Corp. 2002, 2009" +
      "   All Rights Reserved." +
      " US Government Users Restricted Rights -" +
      " Use, duplication or disclosure restricted by GSA ADP Schedule" +
      " Contract with IBM Corp.";

    private static final String MTHwnd = "walkNode";
    private static final String MTHgda = "getData";
    protected static final String MTHvda = "visitData";
    protected static final String MTHvfl = "visitField";

    protected MessageEditingAndValidationApi message_validator;

    /** Perform message walk on given input. */
    public final void walk( MessageEditingAndValidationApi msgval ) throws LocException
    {
      // The input is stored in the instance before beginWalk so that overrides can already read
      // from it. One walker therefore holds one input at a time.
      message_validator = msgval;

      beginWalk();

      MsgDef msgdef = msgval.getDefinition();
      // The root reference is the definition name under "/", with index 1.
      FieldRef ref = new FieldRef("/"+msgdef.getName(),1);
      walkNode(msgdef,ref);

      // This is reached only when the walk completes. A LocException from the tree skips
      // finishWalk.
      finishWalk();
    }

    /** Called before start of walking tree. This method is a no-op by default
    but may be overridden by extending classes to do pre-walk set-up. */
    protected void beginWalk()
      throws LocException
    {  }

    /** Called after completion of walking tree. This method is a no-op by default
    but may be overridden by extending classes to do post-walk clean-up. */
    protected void finishWalk()
      throws LocException
    {  }

    /** Recursively walk the message tree, visiting the data elements available for each field.
    {@code ref} contains a node reference. */
    private final void walkNode( MsgDef def, FieldRef ref )
      throws LocException
    {
      final boolean trcfiner = LOGGER.isLoggable(Level.FINER);

      if ( trcfiner ) {
        LOGGER.entering( CLS, MTHwnd, new Object[]{ def, ref });
      }

      // A node that is not a Field is reported, but subtree stays true, so its children are still
      // walked.
      boolean subtree = true;

      if ( def instanceof Field ) {

        // Have the extending class' code handle the node. If it wants, it can override
        // this method to add processing code.
        subtree = visitField((Field)def,ref);
      }
      else {
        Message msg = new MessageImpl(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2,
                                      new Object[]{ def.getClass().getName(), ref.toString() });
        LogUtil.log(LOGGER,CLS,MTHwnd,msg);
        reportProblem(msg);
      }

      // Returning false from visitField only prunes this node's subtree. Siblings and the rest of
      // the tree are still walked and visited.
      if ( ! subtree ) {
        if ( trcfiner ) {
          LOGGER.exiting(CLS,MTHwnd,"skip subtree");
        }
        return;
      }

      String refstr = ref.toString();

      // Parent reference: the node reference without its last path segment.
      String parentrefstr = refstr.substring(0,refstr.lastIndexOf('/'));

      // getChildren is given the reference without its last path segment, so "/A/B" is looked up
      // under "/A". The node's own reference is still used below for data children and instance
      // counts.
      List children = def.getChildren( message_validator, parentrefstr );
      if ( children == null || children.size() < 1 ) {
        if ( trcfiner ) {
          LOGGER.exiting(CLS,MTHwnd,"no children");
        }
        return;
      }

      // Visit all children; instances of 'Data' represent the field's data.
      Iterator iter = children.iterator();
      // Only Data children advance this counter, so Field children in between do not shift the
      // data numbering. It starts at 1, which matches the "#text(n)" index that getData builds.
      int dataindex = 0;
      while ( iter.hasNext() ) {
        MsgDef child = (MsgDef)iter.next();

        // Data children are visited with a running index, starting at 1.
        if ( child instanceof Data ) {
          ++dataindex;
          if ( trcfiner ) {
            LOGGER.logp(Level.FINER,CLS,MTHwnd,"data child "+dataindex);
          }
          visitData(ref,dataindex);
          continue;
        }

        // For a Field, walk each of its instances with increasing index.

        String childrelativeref = child.getRelativeReference(refstr);

        int count = message_validator.numberOf( childrelativeref, refstr );
        if ( count > 0 ) {
          if ( trcfiner ) {
            LOGGER.logp(Level.FINER,CLS,MTHwnd,"child "+childrelativeref+" with "+count+" instances");
          }
          // One child reference is created per child definition and re-indexed before each
          // recursive call. The same FieldRef object is therefore passed to every instance, so an
          // override must not keep a ref past its call.
          FieldRef chref = ref.createChildRef(childrelativeref,-1);
          // Instances are numbered from 1 to count. A count of zero or less skips the child
          // entirely, and no visit is made for it.
          for ( int bidx = 1 ; bidx <= count ; bidx++ ) {
            chref.setIndex(bidx);
            walkNode(child,chref);
          }
        }
        else {
          if ( trcfiner ) {
            LOGGER.logp(Level.FINER,CLS,MTHwnd,"no instances of "+child.getName());
          }
        }
      }

      if ( trcfiner ) {
        LOGGER.exiting(CLS,MTHwnd);
      }
    }

    /** Convenience method for collecting field data. Reads the data child number
    {@code idx} (counted from 1) of the field at {@code ref}. */
    protected final String getData( FieldRef ref, int idx )
      throws LocException
    {
      // Data child of Field is suffixed by the index number within parentheses.
      String absref = ref.toString()+"/#text("+idx+")";

      // For data index 2 the reference read is the field reference followed by "/#text(2)".
      String value = message_validator.read( absref );

      if ( LOGGER.isLoggable(Level.FINER) ) {
	LOGGER.logp(Level.FINER,CLS,MTHgda,absref+"="+value);
      }

      return( value );
    }

    /** Visit a data element. This can be overridden by an implementing class.
    {@code message_validator} is already set to the input to be walked.

    <p> This can be used for taking appropriate action based on {@code ref} and {@code idx}.
    {@link #getData} can be used here for retrieving field data.
    */
    protected void visitData( FieldRef ref, int idx )
      throws LocException
    {
      // Only traces by default, extending classes will implement this method.

      if ( LOGGER.isLoggable(Level.FINER) ) {
        LOGGER.logp(Level.FINER,CLS,MTHvda,""+ref+", "+idx);
      }
    }

    /** Visit a field. This can be overridden by an implementing class.
    {@code message_validator} is already set to the input to be walked.
    If this method returns false, the subtree starting at {@code ref} is not visited.

    <p> This can be used for taking appropriate action based on {@code def} and {@code ref}.
    {@link #getData} can be used here for retrieving field data.
    */
    protected boolean visitField( Field def, FieldRef ref )
      throws LocException
    {
      // Only traces by default, extending classes will implement this method.

      if ( LOGGER.isLoggable(Level.FINER) ) {
        LOGGER.logp(Level.FINER,CLS,MTHvfl,""+def+'\n'+ref);
      }

      return( true );
    }

    /** Report a problem. No-op by default; implementing classes may collect it. */
    protected void reportProblem(Message msg)
    {  }
  }

  /** FIN walker implementation. Collects message outline information from FIN message trees.
  */
  public static final class FINWalker extends MessageWalker
  {
    private static final String COPYRIGHT =
      "Licensed materials - Property of IBM, 5655-FIN, 5724-D96," +
      " (C) Copyright IBM Corp. 2002, 2009" +
      "   All Rights Reserved." +
      " US Government Users Restricted Rights -" +
      " Use, duplication or disclosure restricted by GSA ADP Schedule" +
      " Contract with IBM Corp.";

    private static final String MTHtdt = "toDate";
    private static final String MTHuol = "updateOutline";

    // The number of values that need to be collected to fully update
    // the Message Outline.
    private static final int NUM_VALUES = 11;

    // Formats for parsing date strings like "061201" (yyMMdd).
    private static final MessageFormat VALUE_DATE_FORMAT = new MessageFormat("{0,date,yyMMdd}");
    private static final MessageFormat VALUE_DATE_HEADER_FORMAT = new MessageFormat("{0,date,yyyy-MM-dd}");

    //
    // Fields here correlate to entries in a message outline.
    //

    // Message type, prefixed with "FIN".
    private String msg_type;

    // Local LT address.
    private String local_lt;

    // Receiver's LT address. Remote.
    private String remote_lt;

    // Message priority, null if not found.
    private String msg_priority;

    // Session number.
    private String session_id;

    // Sequence number and input/output identifier ("I" or "O").
    private String sequence_num, io_indicator;

    // Amount of message, numeric string; the decimal separator may be a comma.
    private String msg_amount;
    // Currency code.
    private String msg_currency;
    // Value date given with amount, yymmdd.
    private String value_date;

    // Application reference string, from SW20 or, preferably, SW108.
    private String app_ref;

    // Number of collected fields. When this reaches NUM_VALUES, no further fields are needed.
    private int values_collected;

    // Whether SW108 has set the application reference, overriding SW20.
    private boolean appref_strong;

    /** Problems found are added to this list. If this is null, they are not added. */
    private List<Message> problem_list;

    /** Constructor. Assign problem collector.

    <p> Collected values are kept between walks; values already found are not
    collected again, so a new instance should be used for each message. */
    public FINWalker( List<Message> problems )
    {
      problem_list = problems;
    }

    /** beginWalk override. */
    protected void beginWalk()
    {
      // Only the counter and the SW108 flag are reset here. Collected strings survive, so
      // already-found values are not read again in a later walk.
      values_collected = 0;
      appref_strong = false;
    }

    /** visitField override.

    <p> Problems parsing a collected value are reported from {@link #updateOutline}. */
    protected boolean visitField( Field def, FieldRef ref )
      throws LocException
    {
      final boolean trcfine = LOGGER.isLoggable(Level.FINE);

      if ( LOGGER.isLoggable(Level.FINE) )
      {
        LOGGER.entering( CLS, MTHvfl, new Object[]{ def, ref });
      }

      String name = def.getName();
      // The '"":' prefix is three characters long, hence substring(3).
      if ( name != null && name.startsWith("\"\":") ) {
        // Strip the '"":' prefix.
        name = name.substring(3);
      }

      if ( msg_type == null && "Message_Type".equals(name) ) {
        // The null checks make each field take its first occurrence only. Later instances of the
        // same name are ignored.
        msg_type = "FIN"+getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+msg_type);
	}
      }
      else if ( local_lt == null && "LT_Address".equals(name) ) {
	local_lt = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+local_lt);
	}
      }
      else if ( remote_lt == null && "Receivers_Address".equals(name) ) {
	remote_lt = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+remote_lt);
	}
      }
      else if ( msg_priority == null && "Message_Priority".equals(name) ) {
	msg_priority = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+msg_priority);
	}
      }
      else if ( session_id == null && "Session_Number".equals(name) ) {
	session_id = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+session_id);
	}
      }
      else if ( sequence_num == null && "Sequence_Number".equals(name) ) {
	sequence_num = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+sequence_num);
	}
      }
      else if ( io_indicator == null && "Input_Output_Identifier".equals(name) ) {
	io_indicator = getData(ref,1);
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+io_indicator);
	}
      }
      else if ( app_ref == null && "SW20".equals(name) ) {
	// SW20 is taken only if SW108 has not already set app_ref. If SW108 comes later, it overwrites
	// this value, so the result does not depend on tag order.
	app_ref = getData(ref,1);
	// Above is app_ref preliminary at best. Tag 108 might override it.

	// Note: this does not update values_collected.

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+app_ref+" (preliminary)");
	}
      }
      else if ( msg_amount == null && "SW32A".equals(name) ) {

	// Each component is a child field whose value is its first data element.
	msg_amount = getData( ref.createChildRef("/AMOUNT",1), 1 );
	msg_currency = getData( ref.createChildRef("/CURRENCY",1), 1 );
	value_date = getData( ref.createChildRef("/DATE",1), 1 );

        // Amount, currency and value date count as three of the NUM_VALUES. Seven header values,
        // these three and SW108 make the 11; SW20 is not counted.
        values_collected += 3;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='
	    +"{"+msg_amount+" "+msg_currency+" "+value_date+"}");
        }
      }
      else if ( msg_amount == null && "SW32B".equals(name) ) {

	msg_amount = getData( ref.createChildRef("/AMOUNT",1), 1 );
	msg_currency = getData( ref.createChildRef("/CURRENCY",1), 1 );
	// SW32B carries no date, so value_date stays null and updateOutline sets no value date. It
	// still adds 3, like SW32A, so that the total can reach NUM_VALUES.
	value_date = null;

	values_collected += 3;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+"{"+msg_amount+" "+msg_currency+"}");
	}
      }
      else if ( ! appref_strong && "SW108".equals(name) ) {
        // SW108 is only taken once; after that, neither another SW108 nor SW20 changes app_ref.
        app_ref = getData(ref,1);   // Strong: overrides Tag 20.
        appref_strong = true;
	++values_collected;

	if ( trcfine ) {
	  LOGGER.logp(Level.FINER,CLS,MTHvfl,name+'='+app_ref);
	}
      }

      // Once all 11 values are in, every further field returns false and its subtree is not
      // descended.
      boolean further = values_collected < NUM_VALUES;

      if ( LOGGER.isLoggable(Level.FINE) ) {
        LOGGER.exiting(CLS,MTHvfl,further);
      }

      return( further );
    }

    /** Translate value date string to date object. Value Date format yymmdd. */
    private final Date toDate( String vds )
    {
      Date valdate = null;

      try {
	// The format is static and shared by all walkers, and MessageFormat is not thread-safe, so
	// parsing is serialized on it. parse returns an Object array whose first element is the Date;
	// "061201" gives 1 December 2006.
	synchronized ( VALUE_DATE_FORMAT ) {
	  valdate = (Date)VALUE_DATE_FORMAT.parse(vds)[0];
	}
      }
      catch(Exception x) {
	// Any parse failure, including null input, yields a null return plus a logged and recorded
	// problem rather than an exception.
	LocException e = new LocException(MsgInfoMessages.INVALID_VALUE_DATE_1,new Object[]{vds},x);
	LogUtil.log(MessageAnalyzer.EXTRACTION_LOGGER,CLS,MTHtdt,e);
	if ( problem_list != null ) {
	  ((List)problem_list).add(e);
	}
      }

      return( valdate );
    }

    /** Add problem object to list of problems. */
    protected void reportProblem(Message msg)
    {
      if ( problem_list != null ) {
        problem_list.add(msg);
      }
    }

    /** Update the given message outline with the collected values.
    Values that cannot be converted are reported as problems. */
    public final void updateOutline( MsgOutlineImpl moi )
    {
      if ( msg_type != null ) {
	moi.setMessageType(msg_type);
      }
      if ( local_lt != null ) {
	moi.setLocalAddress(local_lt);
      }
      if ( remote_lt != null ) {
	moi.setRemoteAddress(remote_lt);
      }
      if ( msg_priority != null ) {
	moi.setPriority(msg_priority);
      }
      if ( msg_amount != null ) {
        try {
          // A comma decimal separator is turned into a point: "1234,56" becomes 1234.56. Input
          // with grouping, such as "1.234,56", becomes "1.234.56", which BigDecimal rejects, so it
          // is reported instead.
          BigDecimal bd = new BigDecimal(msg_amount.replace(',','.'));
          moi.setAmount(bd);
        }
        catch( Exception x ) {
	  LocException e = new LocException(MsgInfoMessages.INVALID_AMOUNT_1,new Object[]{msg_amount},x);
	  LogUtil.log(MessageAnalyzer.EXTRACTION_LOGGER,CLS,MTHuol,e);
	  if ( problem_list != null ) {
	    ((List)problem_list).add(e);
	  }
        }
      }
      if ( msg_currency != null ) {
	moi.setCurrency(msg_currency);
      }
      // value_date is only converted here, so a bad date is reported at outline time, not during
      // the walk.
      if ( value_date != null ) {
        Date vd = toDate(value_date);
        if ( vd != null ) {
	  moi.setValueDate(vd);
        }
      }
      if ( app_ref != null ) {
	moi.setApplicationReference(app_ref);
      }

      // I/O sequence number; the I/O indicator selects ISN or OSN.

      if ( sequence_num != null )
      {
        try {
          int seqnum = Integer.parseInt(sequence_num);
          // equalsIgnoreCase on a null indicator is false, so a missing indicator ends up reported
          // as invalid. The indicator is only checked after the sequence number parses.
          if ( "I".equalsIgnoreCase(io_indicator) ) {
            moi.setISN(seqnum);
          }
          else if ( "O".equalsIgnoreCase(io_indicator) ){
            moi.setOSN(seqnum);
          }
          else {
	    LocException e = new LocException(MsgInfoMessages.INVALID_IO_INDICATOR_1,new Object[]{io_indicator});
	    LogUtil.log(MessageAnalyzer.EXTRACTION_LOGGER,CLS,MTHuol,e);
	    if ( problem_list != null ) {
	      ((List)problem_list).add(e);
            }
          }
        }
        catch( Exception x ) {
          LocException e =
              new LocException(MsgInfoMessages.INVALID_SEQUENCE_NUMBER_1,new Object[]{sequence_num},x);
          LogUtil.log(MessageAnalyzer.EXTRACTION_LOGGER,CLS,MTHuol,e);
          if ( problem_list != null ) {
            ((List)problem_list).add(e);
          }
        }
      }

      // Session number.

      if ( session_id != null )
      {
        try {
          // parseInt accepts leading zeros, so "0012" becomes 12. A value that does not fit an int
          // is reported.
          int sid = Integer.parseInt(session_id);

	  moi.setSession(sid);
        }
        catch( Exception x ) {
          LocException e =
              new LocException(MsgInfoMessages.INVALID_SESSION_ID_1,new Object[]{session_id},x);
          LogUtil.log(MessageAnalyzer.EXTRACTION_LOGGER,CLS,MTHuol,e);
          if ( problem_list != null ) {
            ((List)problem_list).add(e);
          }
        }
      }
    }

    /** toString override. Lists the collected values, one per line. */
    public final String toString()
    {
      StringBuilder sb = new StringBuilder(1024);

      // The first line is the default object identity from the superclass.
      sb.append(super.toString()).append('\n')
        .append("msg type   : ").append(msg_type).append('\n')
        .append("local addr : ").append(local_lt).append('\n')
        .append("remote addr: ").append(remote_lt).append('\n')
        .append("priority   : ").append(msg_priority).append('\n')
        .append("amount     : ").append(msg_amount).append('\n')
        .append("currency   : ").append(msg_currency).append('\n')
        .append("value date : ").append(value_date).append('\n')
        .append("appl ref   : ").append(app_ref).append('\n')
        .append("sequence   : ").append(sequence_num).append('\n')
        .append("io         : ").append(io_indicator).append('\n')
        .append("session    : ").append(session_id).append('\n')
        ;

      return( sb.toString() );
    }

  }


  /** Perform FIN extraction by walking over the message tree. */
  protected void performExtraction(List<Message> problems)
  {
    // Without a message API the outline is left untouched and nothing is reported.
    if ( meav_api == null ) {
      return;
    }

    FINWalker finw = new FINWalker(problems);

    try {
      // A walk failure is recorded as a problem, but the outline is still updated below with
      // whatever was collected before the failure.
      finw.walk(meav_api);
    }
    catch( LocException lx ) {
      ((List)problems).add(lx);
      LogUtil.log(LOGGER,CLS,MTHpex,lx);
    }

    finw.updateOutline(msg_outline);
  }
}
