package com.ibm.dnq.sdf;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Sends DNI event service requests: each put writes one ESR XML folder inside an MQRFH2 header to
 * queue "<in>.<ou>.DNI_R_EVENT". The expected order is construct, open, optionally set service,
 * component and parameters, put, then close or disconnect.
 */
public class DnqcbEvs {

	// Software identification
	static final String cname = "DnqcbEvs";                               // class name
	static final String cid = "EVS ";                                     // EVS mode
	static final String cvers = "1.1.0  05/27/2009";                      // software version
	static final String Copyr =
		"\n" +
		"*" + "\n" +
		"* Licensed materials - Property of IBM" + "\n" +
		"* " + "\n" +
		"* 5655-FIN" + "\n" +
		"* 5724-D96" + "\n" +
		"* " + "\n" +
		"* (C) Copyright IBM Corp. 2002, 2009  All Rights Reserved." + "\n" +
		"* " + "\n" +
		"* US Government Users Restricted Rights - Use, duplication" + "\n" +
		"* or disclosure restricted by GSA ADP Schedule Contract" + "\n" +
		"* with IBM Corp." + "\n";                                      // copyright statement
	static final String csUTF8 = "UTF-8";                                 // ESR codepage
	static final String evsq = "DNI_R_EVENT";                             // DNI event queue suffix

	// ESR folders
	static final String XF_DNI = "ComIbmDni";                             // DNI folder
	static final String XF_FNC = "Function";                              // DNI function folder
	static final String XF_EVT = "DniEvent";                              // DNI event
	static final String XF_STO = "Store";                                 // Requested action
	static final String XF_REQ = "Request";                               // Store request

	// ESR folder attributes
	static final String XA_VER = "Version";                               // version
	static final String XA_OUN = "OU";                                    // operating unit

	// Event folder attributes
	static final String XA_DTM = "TimeStamp";                             // date/time
	static final String XA_EID = "EventId";                               // event ID
	static final String XA_SRV = "Service";                               // service name
	static final String XA_COM = "ComponentName";                         // component name
	static final String XA_P1 = "Parameter1";                             //   1st parameter
	static final String XA_P2 = "Parameter2";                             //   2nd parameter
	static final String XA_P3 = "Parameter3";                             //   3rd parameter
	static final String XA_P4 = "Parameter4";                             //   4th parameter
	static final String XA_P5 = "Parameter5";                             //   5th parameter
	static final String XA_P6 = "Parameter6";                             //   6th parameter
	static final String XA_P7 = "Parameter7";                             //   7th parameter
	static final String XA_P8 = "Parameter8";                             //   8th parameter
	static final String XA_P9 = "Parameter9";                             //   9th parameter
	static final String XA_P10 = "Parameter10";                           //  10th parameter

	// date/time string attribute
	static final String XA_TSA = "dnidt='dateTime'";                      // XSD timestamp type

	// data values
	static final String XD_VER = "1.0";                                   // ESR version

	// EVS
	private int verb = 1;                                                 // verbosity level (2 setup, 3 messages, 4 ESR data)
	private int port = 1414;                                              // WMQ port
	private String sccn = null;                                           // channel
	private String host = null;                                           // host name
	private String qmnm = null;                                           // queue manager
	private int ccs = 0;                                                  // code character set
	private long ctime = 0L;                                              // creation time
	private String evsQ = null;                                           // event queue
	private MQQueueManager qmgr = null;                                   // MQ queue manager: Construct queue manager object for the specified queue manager
	private MQQueue mqq = null;                                           // MQ queue:         Construct queue objects for opened queue
	private MQPutMessageOptions pmo = null;                               // MQ put message options: Define put message options structure
	private MQMessage msg = null;                                         // MQ message:       Construct MQ message object
	private int MQXRS = 0;                                                // MQ reason code for last MQ API made
	private String wfnin = null;                                          // work flow node in
	private String wfnou = null;                                          // work flow node out
	private String eid = null;                                            // event ID
	private String srv = null;                                            // current service
	private String component = null;                                      // current component
	private String paramsText = null;                                     // cumulated parms
	private String param1 = null;                                         // current parm 1
	private String param2 = null;                                         // current parm 2
	private String param3 = null;                                         // current parm 3
	private String param4 = null;                                         // current parm 4
	private String param5 = null;                                         // current parm 5
	private String param6 = null;                                         // current parm 6
	private String param7 = null;                                         // current parm 7
	private String param8 = null;                                         // current parm 8
	private String param9 = null;                                         // current parm 9
	private String param10 = null;                                        // current parm 10
	/**
	 * True when the default charset encodes a blank as 0x40.
	 */
	private boolean ebcdicEncoding = ( " ".getBytes()[0] == 0x40 );       // hosted in EBCDIC?


	// DnqcbEvs constructor: existing Queue Manager
	public DnqcbEvs( MQQueueManager qm, int vl )
	{
		qmgr = qm;
		initEvs( vl );
		return;
	}


	// DnqcbEvs constructor: local Queue Manager by name
	public DnqcbEvs( String qmn, int vl )
	{
		qmnm = qmn;
		initEvs( vl );
		return;
	}


	// DnqcbEvs constructor: Queue Manager via client channel
	public DnqcbEvs( String qmn, String mqc, String mqh, String mqp, int vl )
	{
		qmnm = qmn;
		sccn = mqc;
		host = mqh;
		try {
			 // On a non-numeric port the default 1414 is kept and only a message is printed.
			 port = Integer.parseInt( mqp );
		} catch (NumberFormatException ne) {
			 System.out.println( "EVS MQ Server port " + mqp + " is invalid, " + port + " is used" );
		}
		initEvs( vl );
		return;
	}


	// initialize EVS
	private void initEvs( int vl )
	{
		// apply verbosity
		verb = vl;

		// use MQ client connection shared channel
		if ( (sccn != null) && (sccn.length() > 0) ) {
			if ( verb >= 2 ) System.out.println( "EVS Use WMQ channel " + sccn + " to host " + host + "(" + port + ")\n" );
			// MQEnvironment fields are static, so they apply to every MQQueueManager created
			// afterwards in this JVM. They must be set before the constructor below, which reads
			// them.
			MQEnvironment.hostname = host;
			MQEnvironment.port = port;
			MQEnvironment.channel = sccn;
		} else {
			MQEnvironment.hostname = null;
			MQEnvironment.channel = null;
		}

		// open Queue Manager
		try {
			// instantiate Queue Manager
			if ( qmnm != null ) qmgr = new MQQueueManager( qmnm );
			// The queue manager's CCSID becomes the RFH2 CodedCharSetId for the MQSTR data after
			// the header. If the queue manager cannot be created, MQXRS keeps the reason code and
			// open refuses to run.
			ccs = qmgr.getCharacterSet();                                     // code character set
			pmo = new MQPutMessageOptions();                                  // put message options
			pmo.options = 2;                                                  // put under syncpoint
		} catch (MQException ex) {
			MQXRS = ex.reasonCode;
			System.out.println( "EVS Create MQ Manager object failed, MQ RC " + MQXRS );
			System.out.println( "EVS MQException " + ex );
		}

		// all done
		return;
	}	

	// open event queue: return 0 ok, neg for error from MQ
	public int open( String in, String ou )
	{
		// MQXRS is never reset to 0, so after any recorded MQ failure open returns that negated
		// reason code without trying again.
		int ret = 0;
		int qoo = 16;                                                         // open for output
		wfnin = in;
		wfnou = ou;

		// check whether queue manager alive
		if ( MQXRS != 0 ) return -MQXRS;

		// build event queue name
		evsQ = wfnin + "." + wfnou + "." + evsq;

		// access event queue
		try {
			// With in "A" and ou "B" the queue name is "A.B.DNI_R_EVENT". A null part shows up as
			// the text "null" in the name.
			mqq = qmgr.accessQueue( evsQ, qoo );
		} catch (MQException ex) {
			MQXRS = ex.reasonCode;
			System.out.println( "EVS Open DNI Event queue '" + evsQ + "' failed" );
			System.out.println( "EVS " + ex );
			return -MQXRS;
		}

		// all done
		return ret;
	}	

	// set service name
	public void setService( String sn )
	{
		srv = sn;
		return;
	}

	// set component name
	public void setComponent( String cn )
	{
		component = cn;
		return;
	}

	// set event parameters
	public void setParms( String ps )
	{
		// check elements
		if ( ps == null ) return;
		// Null or empty input returns early and leaves the current parameters untouched.
		if ( ps.length() == 0 ) return;

		// split parameters into parameter array
		// process array
		String[] pa = ps.split( " " );
		// The split is on single blanks, so two adjacent blanks yield an empty parameter. Tokens
		// after the tenth are dropped.
		setParms( pa );
		return;
	}

	// set event parameters
	public void setParms( String[] pa )
	{
		// check elements
		if ( pa == null ) return;
		if ( pa.length == 0 ) return;
		// The reset happens only for a non-empty array, so parameters not supplied become null
		// rather than keeping old values.
		resetParms();

		// copy parameters
		if ( pa.length > 0 ) param1 = pa[0];
		if ( pa.length > 1 ) param2 = pa[1];
		if ( pa.length > 2 ) param3 = pa[2];
		if ( pa.length > 3 ) param4 = pa[3];
		if ( pa.length > 4 ) param5 = pa[4];
		if ( pa.length > 5 ) param6 = pa[5];
		if ( pa.length > 6 ) param7 = pa[6];
		if ( pa.length > 7 ) param8 = pa[7];
		if ( pa.length > 8 ) param9 = pa[8];
		if ( pa.length > 9 ) param10 = pa[9];
		return;
	}

	// get event parameters
	public String[] getParms()
	{
		String[] pw = new String[10];
		// i ends as one past the highest non-null parameter, so gaps stay as null entries. For
		// example, with param1 and param3 set the result has length 3 and element 1 is null. The
		// values are printed whatever the verbosity.
		int i = 0;
		if ( param1 != null  ) { pw[0] = param1; i = 1; }
		if ( param2 != null  ) { pw[1] = param2; i = 2; }
		if ( param3 != null  ) { pw[2] = param3; i = 3; }
		if ( param4 != null  ) { pw[3] = param4; i = 4; }
		if ( param5 != null  ) { pw[4] = param5; i = 5; }
		if ( param6 != null  ) { pw[5] = param6; i = 6; }
		if ( param7 != null  ) { pw[6] = param7; i = 7; }
		if ( param8 != null  ) { pw[7] = param8; i = 8; }
		if ( param9 != null  ) { pw[8] = param9; i = 9; }
		if ( param10 != null ) { pw[9] = param10; i = 10; }
		String[] pa = new String[i];
		while ( i > 0 ) { i--; pa[i] = pw[i]; }
		for ( i = 0; i < pa.length; i++ ) System.out.println( "EVS Event parameter " + (i+1) + " : " + pa[i] );
		return pa;
	}

	// put event message: return 0 ok, neg for error from MQ
	public int put( String id )
	{
		int ret = 0;
		eid = id;

		// write ESR
		try {
			// disable MQ reason code 2009 logging
			MQException.logExclude( 2009 );
			// create the message, set properties, write ESR to message buffer
			msg = new MQMessage();                                            // build new message
			// MQ format names are 8 characters, padded with blanks.
			msg.format = "MQHRF2  ";                                          // set format to MQRFH2
			msg.persistence = 1;                                              // set persistent
			// The int returned by writeMsg is not checked here, so an encoding or I/O failure
			// still reaches the put below.
			writeMsg( msg );                                                  // fill message RFH2

			// put message to event queue
			if ( mqq != null ) {                                          // check whether queue exists
				// Without an open queue the message is built but not put, and 0 is still returned.
				mqq.put( msg, pmo );                                      // put to message queue
				// Only a queue manager created from a name is committed here. With a
				// caller-supplied one the put stays under syncpoint until the caller commits or
				// backs out.
				if ( qmnm != null ) {                                     // check whether we own the queue manager
					qmgr.commit();                                        // our queue manager: we own it, so we can commit
					if ( verb >= 3 ) System.out.println( "EVS DNI event service request was put to " + evsQ + " and committed" );
				} else {                                                  // caller's queue manager: we cannot
					if ( verb >= 3 ) System.out.println( "EVS DNI event request msg was put to " + evsQ );
				}
			}
			// re-enable MQ reason code 2009 logging
			MQException.logInclude( 2009 );
		} catch (MQException ex) {
			// re-enable MQ reason code 2009 logging
			MQException.logInclude( 2009 );
			MQXRS = ex.reasonCode;
			// Reason 2009 means the connection is gone, so no backout is tried; every other reason
			// backs out the uncommitted put.
			if ( MQXRS == 2009 ) {
				System.out.println( "\nEVS Connection to WMQ manager is broken" );
			} else {
				if ( MQXRS == 2051 ) {                                        // MQRC_PUT_INHIBITED
					System.out.println( "EVS Put inhibited by target queue " + evsQ );
				} else {
					System.out.println( "EVS Put " + "application msg" + " MQException " + ex );
				}
				if ( verb >= 3 ) System.out.println( "EVS Try to backout uncommitted queue modifications" );
				// roll back uncommitted change: queue manager or connection might be broken, so don't panic
				try {
					// A failing backout is ignored, so the original reason code is still what gets
					// returned.
					qmgr.backout();
				} catch (MQException mqe2) {
					// nothing to do
				}
			}
			// Errors are returned as the negated MQ reason code, e.g. 2051 gives -2051.
			return -MQXRS;
		}

		// all done
		return ret;
	}


	// put event message: return 0 ok, neg for error from MQ
	public int put( String id, String p1 )
	{
		// Every put overload clears all ten parameters first, so values from setParms are
		// discarded; only put(id) sends them.
		resetParms();
		param1 = p1;
		return put( id );
	}


	// put event message: return 0 ok, neg for error from MQ
	public int put( String id, String p1, String p2 )
	{
		resetParms();
		param1 = p1;
		param2 = p2;
		return put( id );
	}


	// put event message: return 0 ok, neg for error from MQ
	public int put( String id, String p1, String p2, int p3 )
	{
		resetParms();
		param1 = p1;
		param2 = p2;
		// The int is sent as its decimal text.
		param3 = "" + p3;
		return put( id );
	}


	// put event message: return 0 ok, neg for error from MQ
	public int put( String id, String p1, String p2, String p3 )
	{
		resetParms();
		param1 = p1;
		param2 = p2;
		param3 = p3;
		return put( id );
	}


	// put event message: return 0 ok, neg for error from MQ
	public int put( String id, String p1, String p2, String p3, String p4 )
	{
		resetParms();
		param1 = p1;
		param2 = p2;
		param3 = p3;
		param4 = p4;
		return put( id );
	}


	// reset parameters
	public void resetParms()
	{
		param1 = null;
		param2 = null;
		param3 = null;
		param4 = null;
		param5 = null;
		param6 = null;
		param7 = null;
		param8 = null;
		param9 = null;
		param10 = null;
		return;
	}


	// write RFH2 to message buffer
	public int writeMsg( MQMessage msg )
	{
		// prepare MQ MQRFH2 v2 header: 36 fixed bytes, 4 byte folder length, folder data
		int rfhv = 2;
		// MQ numeric encoding value placed in the RFH2 Encoding field.
		int enc = 785;
		int ccsh = ccs;
		int ccsv = 1208;                                                         // UTF-8 folder data
		int flag = 0;
		try {
			// The StrucId and Format literals use the platform default charset.
			byte[] rfh = "RFH ".getBytes();
			byte[] fmid = "MQSTR   ".getBytes();                                  // structure
			// dnil counts UTF-8 bytes, as does the padding in createESR.
			byte[] dnir = createESR().getBytes( csUTF8 );
			int dnil = dnir.length;

			// build header
			int thl = 40 + dnil;

			// write to MQ message buffer
			msg.write( rfh );
			// Fields are written in MQRFH2 order (StrucId, Version, StrucLength, Encoding,
			// CodedCharSetId, Format, Flags, NameValueCCSID, then NameValueLength and the folder),
			// so reordering them breaks the header. thl is the 36 fixed bytes plus the 4-byte
			// length plus the folder, e.g. a 200-byte folder gives 240.
			msg.writeInt( rfhv );
			msg.writeInt( thl );
			msg.writeInt( enc );
			msg.writeInt( ccsh );
			msg.write( fmid );
			msg.writeInt( flag );
			msg.writeInt( ccsv );
			msg.writeInt( dnil );
			msg.write( dnir );

			// all done
			return thl;
		} catch (UnsupportedEncodingException ue) {
			System.out.println( "EVS UnsupportedEncodingException " + ue );
			return -8;
		} catch (IOException e) {
			System.out.println( "EVS Write RFH2 elements IOException " + e );
			return -8;
		}
	}


	// close event queue: return 0: ok, neg for uncorrectible error from MQ
	public int close()
	{
		int ret = 0;

		// close event queue
		try {
			// On success mqq is cleared, so the check in disconnect only finds a queue if this
			// close failed.
			if ( mqq != null ) mqq.close();
			mqq = null;
		} catch (MQException ex) {
			MQXRS = ex.reasonCode;
			System.out.println( "EVS Close queue MQException " + ex );
			return -MQXRS;
		}

		// all done
		return ret;
	}


	// disconnect from queue manager:  return 0: ok, neg for uncorrectible error from MQ
	public int disconnect()
	{
		int ret = 0;

		// check
		if ( MQXRS == 2009 ) return -MQXRS;                                           // stop working without MQ connection
		// close event queue and message queue
		try {
			// close reports failure by a negative return rather than by throwing, so mqq is then
			// still set and is closed once more below.
			ret = close();                                                            // close event queue
			if ( mqq != null ) {                                                      // close any open queue
				if ( verb >= 3 ) System.out.println( "EVS Close event message queue" );
				mqq.close();
				mqq = null;                                                           // avoid reusing queue
			}
			// disconnect Queue Manager object that we created ourselves
			if ( ( qmgr != null ) && ( qmnm != null ) ) {                             // disconnect the queue manager connection at end of run
				if ( verb >= 3 ) System.out.println( "EVS Disconnect from queue manager " + qmnm );
				qmgr.disconnect();
				qmgr = null;                                                          // discard queue manager: avoid re-using
			}
			// all done
			return ret;
		} catch (MQException ex) {
			MQXRS = ex.reasonCode;
			System.out.println( "EVS MQException " + ex );
			System.out.println( "EVS Disconnect from Queue Manager failed" );
			return -MQXRS;
		}
	}


	// create event service request
	private String createESR()
	{
		// set date/time to UTC (Zulu)
		TimeZone tz = TimeZone.getTimeZone( "UTC" );
		// UTC time to the second, with no zone suffix in the text.
		DateFormat ts = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
		ts.setTimeZone( tz );
		String dtm = ts.format( Long.valueOf( System.currentTimeMillis() ) );
		String msg;

		// start ESR
		paramsText = "";
		// OU is written twice, once in the ComIbmDni folder and once in the Request folder.
		msg = createFolderBegin( XF_DNI )
			+ createDataElement( XA_VER, XD_VER )
			+ createDataElement( XA_OUN, wfnou )
// function
			+ createFolderBegin( XF_FNC )
// event
			+ createFolderBegin( XF_EVT )
// store
			+ createFolderBegin( XF_STO )
// request
			+ createFolderBegin( XF_REQ )
			+ createDataElement( XA_DTM, XA_TSA, dtm )
			+ createDataElement( XA_EID, eid )
			+ createDataElement( XA_OUN, wfnou )
		;

		// add various optional parameters
		if ( ( srv != null ) && ( srv.length() > 0 ) ) msg += createDataElement( XA_SRV, srv );
		// Service and component are left out entirely when null or empty, while null parameters
		// are skipped and null core values become empty elements.
		if ( ( component != null ) && ( component.length() > 0 ) ) msg += createDataElement( XA_COM, component );
		// add all event [formatting] data elements
		if ( param1 != null ) { msg += createDataElement( XA_P1, param1 ); paramsText += param1; }
		// paramsText joins the parameters with blanks. If param1 is null, the text starts with a
		// blank.
		if ( param2 != null ) { msg += createDataElement( XA_P2, param2 ); paramsText += " " + param2; }
		if ( param3 != null ) { msg += createDataElement( XA_P3, param3 ); paramsText += " " + param3; }
		if ( param4 != null ) { msg += createDataElement( XA_P4, param4 ); paramsText += " " + param4; }
		if ( param5 != null ) { msg += createDataElement( XA_P5, param5 ); paramsText += " " + param5; }
		if ( param6 != null ) { msg += createDataElement( XA_P6, param6 ); paramsText += " " + param6; }
		if ( param7 != null ) { msg += createDataElement( XA_P7, param7 ); paramsText += " " + param7; }
		if ( param8 != null ) { msg += createDataElement( XA_P8, param8 ); paramsText += " " + param8; }
		if ( param9 != null ) { msg += createDataElement( XA_P9, param9 ); paramsText += " " + param9;}
		if ( param10 != null ) { msg += createDataElement( XA_P10, param10 ); paramsText += " " + param10; }
		// close all folders
		msg += createFolderEnd( XF_REQ )
			+ createFolderEnd( XF_STO )
			+ createFolderEnd( XF_EVT )
			+ createFolderEnd( XF_FNC )
			+ createFolderEnd( XF_DNI )
			+ "   "
		;

		// pad with blanks to a multiple of four UTF-8 bytes
		int msgl = msg.length() - ( msg.getBytes( StandardCharsets.UTF_8 ).length % 4 );
		// msgl drops trailing blanks, of the three added above, until the UTF-8 length is a
		// multiple of four, so only blanks are dropped: 101+3=104 bytes keeps 104, 100+3=103 keeps 100.
		if ( verb >= 4 ) System.out.println( "EVS " + XF_DNI + " folder has " + msgl + " characters" );
		if ( verb >= 4 ) System.out.println( "EVS ESR: " + msg );

		// all done
		return msg.substring( 0, msgl );
	}


	// create folder begin label
	private String createFolderBegin( String tag )
	{
		return ( "<" + tag + ">" );
	}


	// create folder end label
	private String createFolderEnd( String tag )
	{
		return ( "</" + tag + ">" );
	}


	// create an XML data element
	private String createDataElement( String tag, int data )
	{
		// Decimal digits need no escaping.
		return ( "<" + tag + ">" + data + "</" + tag + ">" );
	}


	// create an XML data element
	private String createDataElement( String tag, String data )
	{
		// check
		if ( data == null ) {
			// create an empty element without data
			return ( "<" + tag + "/>" );
		} else {
			// create a regular element with data
			return ( "<" + tag + ">" + escapeXml( data ) + "</" + tag + ">" );
		}
	}


	// create an XML data element with attribute
	private String createDataElement( String tag, String att, String data )
	{
		// check
		if ( data == null ) {
			// create an empty element without data
			return ( "<" + tag + "/>" );
		} else {
			// create a regular element with data
			return ( "<" + tag + " " + att + ">" + escapeXml( data ) + "</" + tag + ">" );
		}
	}


	// escape XML markup characters in element data
	private static String escapeXml( String data )
	{
		// "&" must be replaced first; otherwise the "&" in "&lt;" and "&gt;" would be escaped
		// again into "&amp;lt;" and "&amp;gt;".
		return data.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}


}
