/*
 * Requests configuration over IBM MQ and extracts two MWH settings from the XML reply. A
 * constructor connects to a queue manager or adopts one, open names the request and reply queues,
 * and setCosName supplies request values. get then puts an RFH2 message carrying hand-built XML,
 * waits for the reply matched by correlation ID, disconnects, and searches the reply text by plain
 * tag matching. The two getters return the values found, or their defaults if any step fails, and
 * MQ errors are kept in one reason-code field and returned negated.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DnqcbRcp {

    static final String cname = "DnqcbRcp";
    static final String cid = "RCP ";
    static final String cvers = "1.1.0  05/08/2009";
    static final String Copyr = "\n" +
            "*\n" +
            "* Licensed materials - Property of IBM\n" +
            "* \n" +
            "* 5655-FIN\n" +
            "* 5724-D96\n" +
            "* \n" +
            "* (C) Copyright IBM Corp. 2002, 2009  All Rights Reserved.\n" +
            "* \n" +
            "* US Government Users Restricted Rights - Use, duplication\n" +
            "* or disclosure restricted by GSA ADP Schedule Contract\n" +
            "* with IBM Corp.\n";

    static final String csUTF8 = "UTF-8";
    static final String rcpq = "SYSOU.DNI_RCP";

    static final String XF_DNI = "ComIbmDni";
    static final String XF_FNC="Function";
    static final String XF_RCP="DNI_RCP";
    static final String XF_CFG="reqCfg";
    static final String XF_REQ="Request";
    static final String XF_OUN="OU";

    static final String XA_VER = "Version";
    static final String XA_OUN = "OU";
    static final String XA_COS = "COSName";
    static final String XA_QNM = "QueueName";
    static final String XA_QMG = "QmgrName";
    static final String XA_NAM = "Name";
    static final String XA_RMF = "MessageFlow";
    static final String XA_DIR = "RuntimeDir";

    static final String XD_VER = "1.0";
    static final String XD_SOU = "SYSOU";

    static final String XF_PRO = "Properties";
    static final String XF_COM = "Common";
    static final String XF_COL = "ConfigObjectList";
    static final String XF_COB = "ConfigObject";
    static final String XF_ATL = "AttributeList";
    static final String XF_ATB = "Attribute";
    static final String XA_CTP = "Type";
    static final String XA_VAL = "Value";
    static final String XD_DOM = "DnqOptionsMwh";
    static final String XD_DMO = "DnqMwhOptionsSdf";
    static final String XD_DCM = "DnqContentMwh";
    static final String XD_DFM = "DnqFlagMwh";
    static final String XD_FMY = "Yes";

    private int verb = 1;                      //  Verbosity level, debug output
    private int port = 1414;                   //  WMQ channel port number
    private String sccn = null;                //  Caller's channel name
    private String host = null;                //  WMQ host name
     
    private String qmnm = null;                //  Caller's Queue Manager name
    private int ccs=0;                         //  WMQ Coded Char Set

    /**
     * In milliseconds, used as the get wait interval; 10000 is reported as 10 seconds.
     */
    private int tmo = 10000;                   //  Response timeout, max wait
    private String rcpQ = null;                //  DNI RCP queue name
    private String rtoQ = null;                //  Caller's reply-to queue name

    private MQQueueManager qmgr = null;        //  Callers Queue Manager
    private MQQueue mqq = null;                //  DNI RCP request queue
    private MQPutMessageOptions pmo = null;    //  Put msg options
    private MQMessage msg = null;              //  WMQ message for msg parts

    /**
     * Once set by a failure, open refuses to run and the code is returned negated, so one object
     * does not recover from an MQ error.
     */
    private int MQXRS = 0;                     //  MQ exceptional response state
    private String wfnin = null;               //  Caller's WF name
    private String wfnou = null;               //  Caller's OU name, per RCP

    private String cos = null;                 //  Caller's config object set name

    /**
     * These defaults stay when get fails or the reply lacks the attributes.
     */
    private String mwhcav = "IndexAndMessage"; //  MWH Content attribute value
    private boolean mwhfav = false;            //  MWH Flag attribute value

    /**
     * Message ID the put gave the request; getRes asks for the reply whose correlation ID equals
     * it.
     */
    private byte[] correl = null;              //  Request response correl ID
    private String rcpR = null;                //  RCP response message buffer
    private String rcpUid = null;              //  RCP UID from response message

    /**
     * Adopts a connection made by the caller; qmnm stays null, so disconnect leaves it open and
     * the request carries an empty QmgrName element.
     */
    public DnqcbRcp (MQQueueManager qm, int vl) {
        qmgr = qm ;
        initRcp(vl);
    }
    /**
     * With no channel, initRcp clears host and channel before connecting by name.
     */
    public DnqcbRcp (String qmn, int vl) {
        qmnm = qmn ;
        initRcp(vl);
    }
    /**
     * Client connection over channel mqc to host mqh; a non-numeric port keeps 1414 after printing
     * a note.
     */
    public DnqcbRcp (String qmn, String mqc, String mqh, String mqp, int vl) {
        qmnm = qmn ;
        sccn = mqc ;
        host = mqh ;
        try {
            port = Integer.parseInt(mqp);
        }
        catch (NumberFormatException e) {
            System.out.println("RCP MQ Server port "+ mqp +" is invalid, "+ port +" is used");
        }
        initRcp(vl);
    }
    /**
     * MQEnvironment fields are static, so these settings apply to every later connection made in
     * this JVM, not just this one. A channel name of at least one character sets host, port and
     * channel, otherwise host and channel are cleared. On failure the reason code goes to MQXRS,
     * and qmgr stays null unless one was passed in.
     */
    private void initRcp(int vl) {

        verb = vl;

        if ((sccn != null) && (sccn.length() > 0)) {
            if (verb >= 2) System.out.println("RCP Use WMQ channel " + sccn +
                                             " to host " + host +
                                             "(" + port + ")\n");
            MQEnvironment.hostname = host;
            MQEnvironment.port = port;
            MQEnvironment.channel = sccn;
        } else {
            MQEnvironment.hostname = null;
            MQEnvironment.channel = null;
        }
        try {
            // Connects only when no queue manager was passed to the constructor.
            if (qmgr == null) qmgr = new MQQueueManager(qmnm);

            // The manager's CCSID is written into the RFH2 header by writeMsg.
            ccs = qmgr.getCharacterSet();                          
            pmo = new MQPutMessageOptions() ;                                 //  put msg options
            // Puts go under syncpoint, so a request becomes visible only after putReq commits.
            pmo.options = MQC.MQPMO_SYNCPOINT;
        }
        catch (MQException ex) {
            MQXRS = ex.reasonCode;
            System.out.println("RCP Create MQ Manager object failed, MQ RC " + MQXRS);
            System.out.println("RCP MQException " + ex);
        }
    }

    /**
     * Opens wfnin plus ".SYSOU.DNI_RCP" for output, e.g. "WF1" gives "WF1.SYSOU.DNI_RCP", and
     * records rt as the reply queue. Returns 0, or the negated reason code of an earlier failure
     * or of this open. Must come before get, since putReq puts only when this queue is open.
     */
    public int open(String in, String rt) {

        int ret = 0;
        int qoo = MQC.MQOO_OUTPUT;                             //  MQ queue put option

        wfnin = in;
        rtoQ = rt;

        if (MQXRS != 0)  return -MQXRS;

        //  Open target/remote queue for put message

        rcpQ = wfnin + "." + rcpq;

        try {
            mqq = qmgr.accessQueue(rcpQ, qoo);
        }
        catch (MQException ex) {
            MQXRS = ex.reasonCode ;
            System.out.println("RCP Open DNI RCP queue '"+ rcpQ +"' failed");
            System.out.println("RCP " + ex);
            return -MQXRS;
        }
        return ret;
    }
    /**
     * Both values go into the request built by createRCR, and oun also selects the OU folder in
     * the reply, so this must be called before get; a null becomes an empty element.
     */
    public void setCosName(String cos, String oun) {

        this.cos = cos;                                           //  Caller's COS name
        wfnou = oun;                                              //  set Caller's OU name
    }
    /**
     * Puts the request, waits for the reply, then always disconnects. Returns 0 on success, -2 if
     * the reply lacks the config object, or the code from putReq or the last getRes.
     */
    public int get() {                                            //  Get DNI OD "configuration" info

        int ret = 0;
        int cnt = 0;

        //  Request DNI RCP, get required configuration info

        ret = putReq();
        // putReq returns 0 without putting when no queue is open; correl then stays null and the
        // stored reason code is used.
        if (ret == 0 && correl == null) ret = -MQXRS;
        if (ret == 0) ret = getRes();
        // Only getRes's -1, reply queue in use, is retried, up to ten more times with no pause; a
        // timeout or other error ends the loop at once.
        while (cnt++ < 10 && ret == -1) {
            ret = getRes();
        }
        // Runs on every path past the put; a manager connected by name is closed here and qmgr
        // becomes null.
        disconnect();

        // ret is then a negated reason code, -8 or -1; once a reply is present the method returns
        // only 0 or -2.
        if (rcpR == null) return ret;                             //  No response received

        if (verb >= 3) {
            String rmf = getDataElementData(XA_RMF, rcpR, 0);
            String dir = getDataElementData(XA_DIR, rcpR, 0);
            System.out.println("RCP Response from "+ rmf +" in "+ dir);
        }

        //  Get required configuration data

        String prop = getFolder(XF_PRO, rcpR);                    //  Properties folder
        // Each lookup returns null for null input, so a missing outer folder makes the inner ones
        // null; with wfnou null the first OU folder is taken.
        String ouf = getFolder(XF_OUN, prop, null, wfnou);        //  OU folder
        // Takes the ConfigObject whose first Type is DnqOptionsMwh and first Name is
        // DnqMwhOptionsSdf.
        String cfgo = getFolder(XF_COB, ouf, XD_DOM, XD_DMO);     //  Config Object folder
        if (prop == null) {
            System.out.println("RCP Properties folder not found in DNI RCP response message");
        }
        else if (ouf == null) {
            System.out.println("RCP Properties for OU "+ wfnou +" not found in DNI RCP response message");
        }
        // Only a missing config object fails the call; the two messages above only explain which
        // level was absent.
        if (cfgo == null) {
            System.out.println("RCP CO folder not found in DNI RCP response message");
            if (rcpUid != null)
                System.out.println("RCP Check whether UID '"+ rcpUid +"' is authorized to retrieve DNI config info");
            if (verb >= 4) System.out.println("RCP CSR: " + rcpR);
            return -2;
        }
        if (verb >= 4) System.out.println("RCP CO folder reads: " + cfgo);
        String type = getDataElementData(XA_CTP, cfgo, 0);
        String conm = getDataElementData(XA_NAM, cfgo, 0);
        if (verb >= 4) System.out.println("RCP CO type "+ type +", CO name "+ conm);
        String attl = getFolder(XF_ATL, cfgo);                    //  List of attributes
        if (verb >= 4) System.out.println("RCP ATL " + attl);

        // Reads Value from the Attribute named DnqContentMwh; if any level is missing,
        // IndexAndMessage stays.
        String mwhcv = getDataElementData(XA_VAL, getFolder(XF_ATB, attl, null, XD_DCM), 0);
        if (mwhcv != null) mwhcav = new String(mwhcv);
        String mwhfv = getDataElementData(XA_VAL, getFolder(XF_ATB, attl, null, XD_DFM), 0);
        // The flag becomes true only for the exact text Yes; any other value, or none, leaves it
        // false.
        if (mwhfv != null && mwhfv.equals(XD_FMY)) mwhfav = true;
        if (verb >= 3) System.out.println("RCP MWH flag "+ mwhfav +", MWH content "+ mwhcav);

        return 0;
    }
    public String getContentMwh() {                 //  Getter method MWH Content property

        return mwhcav;
    }
    public boolean getFlagMwh() {                 //  Getter method MWH Flag property

        return mwhfav;
    }
    /**
     * Builds the request, puts it under syncpoint, closes the queue and commits. Returns 0 on
     * success, and also when no queue was open and nothing was put. On an MQ error it closes the
     * queue, backs out unless the connection broke, and returns the negated reason code.
     */
    private int putReq() {
        int ret = 0;                                //  Return code

        try {
            //  Exclude 2009 response, we handle specific responses prior check queue availability
            MQException.logExclude(MQException.MQRC_CONNECTION_BROKEN);

            msg = new MQMessage();
            // The format marks the body as starting with the RFH2 header that writeMsg writes.
            msg.format = MQC.MQFMT_RF_HEADER_2;
            msg.persistence = MQC.MQPER_PERSISTENT;        //  MQ msg persistency
            msg.priority = 9 ;                             //  MQ msg priority
            //  MQ reply msg data
            msg.replyToQueueName = rtoQ;
            // The reply is expected on rtoQ at this manager; qmnm is null when the manager was
            // passed in.
            msg.replyToQueueManagerName = qmnm;
            //  Write RFH and format XML message

            writeMsg();

            if (mqq != null) {
                mqq.put(msg, pmo);
                // The put fills messageId; keeping it lets getRes select the matching reply.
                correl = msg.messageId;                 //  Get response correlation ID

                // Clearing mqq after the close keeps the error path from closing it a second time.
                mqq.close();
                mqq = null;
                // The commit releases the syncpoint put to the queue.
                qmgr.commit();
                if (verb >= 3) System.out.println("RCP DNI RCP service request was put to "+ rcpQ +" and committed");
            }
            // Logging of 2009 is restored on both the success and the error path.
            MQException.logInclude(MQException.MQRC_CONNECTION_BROKEN);
        }
        catch (MQException ex) {
            MQXRS = ex.reasonCode ;
            MQException.logInclude(MQException.MQRC_CONNECTION_BROKEN);
            try {
                if (mqq != null) mqq.close();
            }
            catch (MQException cex) { }
            mqq = null;
            // A broken connection skips the backout; other errors back out the uncommitted put.
            if (MQXRS == MQException.MQRC_CONNECTION_BROKEN) {
                System.out.println("\nRCP Connection to WMQ manager is broken");
            }
            else {
                if (MQXRS == MQException.MQRC_PUT_INHIBITED) {
                    System.out.println("RCP Put inhibited by target queue " + rcpQ);
                }
                else {
                    System.out.println("RCP Put application msg MQException "+ ex);
                }
                //  Backout properly in case of transaction failure
                if (verb >= 3) System.out.println("RCP Try to backout uncommitted queue modifications");
                try {
                    qmgr.backout();
                }
                catch (MQException e) { }
            }
            return -MQXRS;
        }

        return ret;
    }
    /**
     * Writes an RFH2 header followed by the UTF-8 request XML into msg. The fixed part is 40
     * bytes: 4 for StrucId, 8 for Format and 4 for each of the seven ints, so StruLength is 40
     * plus the XML byte length, e.g. 156 bytes of XML give 196. Returns that length, or -8 when
     * there is no message or a write fails.
     */
    private int writeMsg() {

        int rfhv = MQC.MQRFH_VERSION_2;
        int enc = 785;
        int ccsh = ccs;                  //  MQ QMGR char coded set
        int ccsv = 1208;                 //  UTF-8 char set
        int flag = 0;
        
        if (msg == null) return -8;

        int thl, dnil;

        //  Format RFH2 structure

        try {
            byte[] rfh = "RFH ".getBytes();
            byte[] fmid = "MQSTR   ".getBytes();

            //  Get RCP XML request message bytes

            String rcpm = createRCR();
            // Counted in UTF-8 bytes, the form written to the message; createRCR pads this to a
            // multiple of four.
            byte[] dnir = rcpm.getBytes(csUTF8);
            dnil = dnir.length;
            thl = 40 + dnil;

            msg.write(rfh);                 //  StrucId
            msg.writeInt(rfhv);             //  Version
            msg.writeInt(thl);              //  StruLength
            msg.writeInt(enc);              //  Encoding
            msg.writeInt(ccsh);             //  CodedCharacterSetId
            msg.write(fmid);                //  Format
            msg.writeInt(flag);             //  Flags
            msg.writeInt(ccsv);             //  CCSID
            msg.writeInt(dnil);             //  NameValueLenght
            msg.write(dnir);                //  Name+Value pairs
        }
        catch (UnsupportedEncodingException ue) {
            System.out.println("RCP UnsupportedEncodingException "+ ue);
            return -8;
        }
        catch (IOException e) {
            System.out.println("RCP Write RFH2 elements IOException " + e);
            return -8;
        }
        return thl;
    }
    /**
     * Opens the reply queue, waits up to tmo milliseconds for the message whose correlation ID is
     * correl, and keeps its user ID and XML body in fields. Returns the body length after the
     * 40-byte header, -1 when the queue is in use so get retries, -8 on a read error, and the
     * negated reason code for other MQ errors.
     */
    private int getRes() {
        int ret = 0;
        int qoo = MQC.MQOO_INPUT_SHARED;        //  Open reply queue for shared input

        MQQueue mqq = null;
        MQMessage msg = new MQMessage();
        MQGetMessageOptions gmo = new MQGetMessageOptions();

        gmo.options = MQC.MQGMO_SYNCPOINT | MQC.MQGMO_WAIT;
        gmo.waitInterval = tmo;

        int respl;

        try {
            if (verb >= 3) System.out.println("RCP Access queue "+ rtoQ +" to get RCP response msg") ; 
            mqq = qmgr.accessQueue(rtoQ, qoo);

            //  Exclude 2033 response, no message available

            MQException.logExclude(MQException.MQRC_NO_MSG_AVAILABLE);

            // Matching on correlation ID passes over other messages on the reply queue.
            msg.correlationId = correl;
            mqq.get(msg, gmo);
            mqq.close();

            // Kept for the authorization hint get prints when no config object is found.
            rcpUid = msg.userId;
            respl = msg.getDataLength();               //  Message length

            MQException.logInclude(MQException.MQRC_NO_MSG_AVAILABLE);

            byte[] resp = new byte[respl];
            msg.readFully(resp);

            //  get XML string from response message body

            byte[] resb = new byte[respl-40];
            System.arraycopy(resp, 40, resb, 0, respl-40);
            if (resb[0] == '<') {
                rcpR = new String(resb, csUTF8);
            }
            else {
                // This text still sets rcpR, so get continues, finds no folders and returns -2.
                rcpR = "resb does not start with \'<\'";
            }
            if (verb >= 4) System.out.println("RCP RES " + rcpR);
        }
        catch (MQException ex) {
            MQXRS = ex.reasonCode ;
            ret = -MQXRS;
            MQException.logInclude(MQException.MQRC_NO_MSG_AVAILABLE);
            if (MQXRS == MQException.MQRC_NO_MSG_AVAILABLE) {
                System.out.println("RCP RCP response msg not found within "
                                                       + tmo/1000 +" seconds");
            }
            else {
                if (MQXRS == MQException.MQRC_OBJECT_IN_USE) {
                    System.out.println("RCP RCP response queue "+ rtoQ +" is in use");
                    // The only case that returns -1, the value get retries on.
                    ret = -1;
                }
                else if (MQXRS == MQException.MQRC_GET_INHIBITED) {
                    System.out.println("RCP Get inhibited from RCP reply to queue " + rtoQ);
                }
                else {
                    System.out.println("RCP Get RCP response msg MQException "+ ex);
                }
            }
            try {
                if (mqq != null) mqq.close();                                 //  Handle Get message error
            }
            catch (MQException cex) { }
            return ret;
        }
        catch (IOException e) {
            System.out.println("RCP Get RCP response msg IOException " + e);
            return -8;
        }
        // E.g. a 236-byte reply returns 196.
        return (respl-40);
    }
    /**
     * Skipped after a broken connection. Disconnects only a manager connected by name here; one
     * passed to the constructor stays connected for the caller.
     */
    private int disconnect() {
        int ret = 0;                                           //  Return code

        if (MQXRS == MQException.MQRC_CONNECTION_BROKEN) return -MQXRS;

        try {
            if (qmgr != null && qmnm != null) {
                if (verb >= 3) System.out.println("RCP Disconnect from own queue manager " + qmnm);
                qmgr.disconnect();
                qmgr = null;
            }
        }
        catch (MQException ex) {
            MQXRS = ex.reasonCode ;
            System.out.println("RCP MQException " + ex);
            System.out.println("RCP Disconnect from Queue Manager failed");
            return -MQXRS;
        }
        return ret;
    }
    /**
     * Builds the request XML with this nesting: ComIbmDni holds Version 1.0, OU SYSOU and
     * Function/DNI_RCP/reqCfg/Request, which carries COSName, QueueName, QmgrName and an OU folder
     * with Name. Null values become self-closing elements.
     */
    private String createRCR() {                               //  Create XML request message

        String msg = createFolderBegin(XF_DNI)
                   + createDataElement(XA_VER, XD_VER)
                   + createDataElement(XA_OUN, XD_SOU)
                   + createFolderBegin(XF_FNC)
                   + createFolderBegin(XF_RCP)
                   + createFolderBegin(XF_CFG)
                   + createFolderBegin(XF_REQ)
                   + createDataElement(XA_COS, cos)
                   + createDataElement(XA_QNM, rtoQ)
                   + createDataElement(XA_QMG, qmnm)
                   + createFolderBegin(XF_OUN)
                   + createDataElement(XA_NAM, wfnou)
                   + createFolderEnd(XF_OUN)
                   + createFolderEnd(XF_REQ)
                   + createFolderEnd(XF_CFG)
                   + createFolderEnd(XF_RCP)
                   + createFolderEnd(XF_FNC)
                   + createFolderEnd(XF_DNI);

        // Adding 3 spaces and dropping blanks until the UTF-8 length is a multiple of 4 rounds the
        // length up with blanks. For example, 153 bytes become 156 and 152 stay 152.
        msg = msg + "   ";
        int msgl = msg.length() - (msg.getBytes(java.nio.charset.StandardCharsets.UTF_8).length % 4);
        if (verb >= 4) System.out.println("RCP "+ XF_DNI +" folder has "+ msgl +" characters");
        if (verb >= 4) System.out.println("RCP RCR: " + msg);
        // Only appended blanks are cut, since the remainder is at most 3 and each blank is one
        // UTF-8 byte.
        return msg.substring(0, msgl);
    }
    private String createFolderBegin(String tag) {

        return "<" + tag + ">";
    }
    private String createFolderEnd(String tag) {

        return "</" + tag + ">";
    }
    private String createDataElement(String tag, int data) {

        return "<" + tag + ">" + data + "</" + tag + ">";
    }
    private String createDataElement(String tag, String data) {

        if (data == null) return "<" + tag + "/>";
        return "<" + tag + ">" + data + "</" + tag + ">";
    }
    private String createDataElement(String tag, String att, String data) {

        if (data == null)  return "<" + tag + "/>";
        return "<" + tag + " " + att + ">" + data + "</" + tag + ">";
    }
    private int locateDataElement(String tag, String msg) {

        if (msg == null) return -1;
        int of= msg.indexOf("<" + tag + ">");
        return of;
    }
    /**
     * Finds the next exact "<tag>" at or after mof; an opening tag that carries attributes does
     * not match.
     */
    private int locateDataElement(String tag, String msg, int mof) {

        if (msg == null) return -1;
        int of= msg.indexOf("<" + tag + ">", mof);
        return of;
    }
    private String getFolder(String tag, String msg) {

        return getFolder(tag, msg, null, null);
    }
    /**
     * Returns the first tag element whose first Type and Name children match typ and nam; a null
     * filter is not checked, so with both null the first element is returned. E.g. tag Attribute
     * and nam DnqFlagMwh skips every Attribute until one has Name DnqFlagMwh. Returns null when
     * msg is null or nothing matches.
     */
    private String getFolder(String tag, String msg, String typ, String nam) {

        int of = 0;
        String ret = null;
        String fo = null;
        String tv = null;
        String nv = null;

        if (msg == null) return null;
        while (of >= 0 && ret == null) {
            of = locateDataElement(tag, msg, of);
            if (of >= 0) {
                fo = getDataElement(tag, msg, of);
                tv = getDataElementData(XA_CTP, fo, 0);
                nv = getDataElementData(XA_NAM, fo, 0);
                if (typ != null && nam != null) {
                    if (typ.equals(tv) && nam.equals(nv)) ret = fo;
                }
                else if (typ != null) {
                    if (typ.equals(tv)) ret = fo;
                }
                else if (nam != null) {
                    if (nam.equals(nv)) ret = fo;
                }
                else {
                    ret = fo;
                }
                // No match: starting one past this opening tag makes the next search find the
                // following one; the loop ends when none is left and of becomes -1.
                if (ret == null) of++;
            }
        }
        return ret;
    }
    private String getDataElement(String tag, String msg) {

        if (msg == null) return null;
        int of= msg.indexOf("<" + tag + ">");
        if (of == -1) return null;
        String et = "</" + tag + ">";
        int ef = msg.indexOf(et, of);
        if (ef == -1) return null;
        return msg.substring(of, ef+et.length());
    }
    /**
     * The element runs from the opening tag to the first closing tag after it, so a same-named
     * element nested inside ends it early.
     */
    private String getDataElement(String tag, String msg, int mof) {

        if (msg == null) return null;
        String bt = "<" + tag + ">";
        int of= msg.indexOf(bt, mof);
        if (of == -1) return null;
        String et = "</" + tag + ">";
        int ef = msg.indexOf(et, of);
        if (ef == -1) return null;
        return msg.substring(of, ef+et.length());
    }
    /**
     * Returns only the text between the tags, e.g. "<Name>X</Name>" gives "X"; null when either
     * tag is missing.
     */
    private String getDataElementData(String tag, String msg, int mof) {

        if (msg == null) return null;
        String bt = "<" + tag + ">";
        int of= msg.indexOf(bt, mof);
        if (of == -1) return null;
        String et = "</" + tag + ">";
        int ef = msg.indexOf(et, of);
        if (ef == -1) return null;
        return msg.substring(of+bt.length(), ef);
    }
}
