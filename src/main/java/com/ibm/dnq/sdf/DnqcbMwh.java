/*
 * Builds store requests for a message-warehouse MQ queue and sends them; the queue name joins two
 * workflow network names with DNI_R_MWH. A constructor connects, by client channel or in bindings
 * mode, and reads the queue manager CCSID, and open() then opens the queue for output. Setters and
 * setBody() fill per-message state, and put() parses an optional body (a FIN block message or an
 * XML MT message) into fields. put() then builds an XML folder, splices it into the caller's
 * Function folder, and writes an RFH2 header plus the body under syncpoint, so commit() is needed
 * before the message is delivered. Failures come back as negative MQ reason codes, also kept in
 * MQXRS.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * This is the interface class to the DNM MWH MQ queue   
 *
 */
public class DnqcbMwh {

 static final String cname  = "DnqcbMwh";
 static final String cid    = "MWH ";
 static final String cvers  = "1.1.0"+"  10/08/2009";
 static final String Copyr  = "\n"+
 "*\n"+
 "* Licensed materials - Property of IBM\n"+
 "* \n"+
 "* 5655-FIN\n"+
 "* 5724-D96\n"+
 "* \n"+
 "* (C) Copyright IBM Corp. 2002, 2009  All Rights Reserved.\n"+
 "* \n"+
 "* US Government Users Restricted Rights - Use, duplication\n"+
 "* or disclosure restricted by GSA ADP Schedule Contract\n"+
 "* with IBM Corp.\n";

 static final String csUTF8  = "UTF-8";
 static final String cs1047  = "IBM-1047";
 /**
  * Suffix of the request queue name; open() builds the name as in.ou.DNI_R_MWH.
  */
 static final String Mwhq    = "DNI_R_MWH";

 // EBCDIC and ASCII values of '{' and '<'
 static final byte Eobr = (byte)0xC0,Aobr = (byte)'{';
 static final byte Elth = (byte)0x4C,Alth = (byte)'<';
 /**
  * Element names of the RFH2 name/value folder that insertFunction() builds; the cif string passed
  * to put() must already contain the closing Function tag.
  */
 static final String XF_DNI = "ComIbmDni";
 static final String XF_FNC = "Function";
 static final String XF_MWH = "DniWarehouse";
 static final String XF_STO = "Store";
 static final String XF_REQ = "Request";
 static final String XF_MFF = "MessageField";
 static final String XF_ADJ = "Adjunct";
 static final String XA_VER = "Version";
 static final String XA_DTM = "TimeStamp";
 static final String XA_STA = "Status";
 static final String XA_MID = "MsgId";
 static final String XA_MOD = "Mode";
 static final String XA_MSG = "Message";
 static final String XA_HFS = "HeaderFields";
 static final String XA_MFS = "MessageFields";
 static final String XA_ADJ = "Name";
 static final String XA_ADA = "Date";
 static final String XA_ATM = "Time";
 static final String XA_VDA = "ValueDate";
 static final String XA_CUR = "Currency";
 static final String XA_AMT = "Amount";
 static final String XA_SEN = "Sender";
 static final String XA_REC = "Receiver";
 static final String XA_REF = "ApplicationReference";
 static final String XA_TYP = "MessageType";
 static final String XA_PRI = "Priority";
 static final String XA_DMO = "DelMon";
 static final String XA_OBS = "ObsPer";
 static final String XA_SRV = "Service";
 static final String XA_REL = "RelRef";
 static final String XA_PDI = "PDIndicator";
 static final String XA_TRN = "TransactionReference";
 static final String XA_APP = "Application";
 static final String XA_USR = "User";
 static final String XA_DOM = "MsgDomain";
 static final String XA_TTP = "TrafficType";
 static final String XA_DIR = "Direction";
 /**
  * Attribute text placed verbatim inside the TimeStamp start tag, giving <TimeStamp
  * dnidt='dateTime'>.
  */
 static final String XA_TSA = "dnidt='dateTime'";

 static final String XD_VER = "1.0";
 static final String XD_MSN ="None";
 static final String XD_MSB ="Body";
 static final String XD_MSC ="Complete";
 static final String XD_ADJ = "DnfMwhFin";
 static final String XD_DOM = "DNIFIN";
 static final String XD_TTP = "FIN";
 static final String XD_DIR = "I";
 static final String XD_TRU = "TRUE";
 static final String XD_FAL = "FALSE";

 /**
  * Element names looked up in XML-form messages (body starting with '<') by extractMtxMsgInfo().
  */
 static final String XF_MTX ="mtmsg:Message";
 static final String XF_ENV ="env:Envelope";
 static final String XF_BHD ="ext:BasicHeader";
 static final String XF_AHD ="ext:ApplicationHeader";
 static final String XF_OHD ="ext:OutputHeader";
 static final String XF_IHD ="ext:InputHeader";
 static final String XF_TRL ="ext:Trailers";
 static final String XF_DOC ="mt:Document";
 static final String XE_AID ="ext:ApplicationIdentifier";
 static final String XE_MTP ="ext:MessageType";
 static final String XE_PRI ="ext:MessagePriority";
 static final String XE_SEN ="env:Sender";
 static final String XE_REC ="env:Receiver";
 static final String XE_103 ="env:F103";
 static final String XE_108 ="env:F108";
 static final String XE_TRL ="ext:Trailer";
 static final String XE_F20 ="mt:F20";
 static final String XE_F21 ="mt:F21";
 static final String XF_32A = "mt:F32A";
 static final String XF_32B = "mt:F32B";
 static final String XE_VDA = "mt:Date";
 static final String XE_CUR = "mt:Currency";
 static final String XE_AMT = "mt:Amount";
 static final String XD_PDE = ">PDE:";
 static final String XD_PDM = ">PDM:";

 /**
  * Block and tag markers searched in FIN block-form messages (body starting with '{') by
  * extractFinApduInfo(); the tag markers include the CR LF before the colon.
  */
 static final String FA_B1 ="{1:";
 static final String FA_B2 ="{2:";
 static final String FA_B3 ="{3:";
 static final String FA_B4 ="{4:";
 static final String FA_B5 ="{5:";
 static final String FA_BE ="}";
 static final char FT_del  =':';
 static final String FT_103 ="{103:";
 static final String FT_108 ="{108:";
 static final String FT_20 ="\r\n:20:";
 static final String FT_21 ="\r\n:21:";
 static final String FT_32 ="\r\n:32";
 static final String FT_32A ="\r\n:32A:";
 static final String FT_32B ="\r\n:32B:";
 static final String FT_PDE ="{PDE:";
 static final String FT_PDM ="{PDM:";

 // Class private variables
 private int verb = 1;

 /**
  * Client port, kept at 1414 when the constructor's port string does not parse as an int.
  */
 private int port = 1414;
 private String sccn = null;
 private String host = null;
 private String qmnm = null;
 /**
  * Queue manager character set, read in initMwh(); writeMsg() uses it as the RFH2 CCSID unless the
  * platform or the body's first byte overrides it.
  */
 private int ccs = 0;
 private long ctime = 0;

 private String mwhQ = null;          // MWH MQ Queue name
 private byte[] body = null;          // Application message
 private boolean xbf = false;         // Body sys fields present
 private MQQueueManager qmgr = null;  // MQ Queue manager
 private MQQueue mqq = null;          // MQ Queue object
 private MQPutMessageOptions pmo = null;
 private MQMessage msg = null;        // MQ message object

 /**
  * Last MQ reason code seen; it stays set after a failure, so open() refuses to run and
  * disconnect() skips everything once it holds 2009.
  */
 private int MQXRS = 0;               // MQ return status
 private String wfnin = null;         // Request workflow netw. name
 private String wfnou = null;         // Assert/output workflow netw name
 private String uid = System.getProperty("user.name");
 /**
  * True when the default encoding turns a space into byte 0x40, the ASCII code of '@', as EBCDIC
  * does; writeMsg() then writes 1047 as the RFH2 CCSID.
  */
 private boolean ee = (" ").getBytes()[0] == (byte)'@';

// MWH R_MWH attributes
 private byte[] mwhRmid = null;       // Message identifier
 private String mwhRsta = null;       // Message status
 private String mwhRamt = null;       // Application message amount
 private String mwhRcur = null;       // Application message currency
 private String mwhRvda = null;       // Application message value date
 private String mwhRsen = null;       // Application message sender BIC
 private String mwhRrec = null;       // Application message receiver BIC
 private String mwhRref = null;       // Application reference (tag 108)
 private String mwhRtyp = null;       // Application message type
 private String mwhRpri = null;       // Application message sys priority
 private String mwhRdmo = null;
 private String mwhRobs = null;
 private String mwhRsrv = null;
 private String mwhRrel = null;
 private String mwhRpdi = null;
 private String mwhRtrn = null;
 private String mwhRapp = null;
 private String mwhRusr = null;
 private String mwhRmod = "MODE1";
 private String mwhRmsg = XD_MSC ;
 private String mwhRhfs = "All";
 private String mwhRmfs = "All";


///////////////////////////////////////////////////////
   public DnqcbMwh(MQQueueManager qm,int vl){qmgr = qm; initMwh(vl); }
   public DnqcbMwh(String qmn,int vl){qmnm = qmn; initMwh(vl);}
   /**
    * Client-mode constructor: a non-empty channel name mqc makes initMwh() connect through host
    * mqh and port mqp.
    */
   public DnqcbMwh(String qmn, String mqc, String mqh, String mqp, int vl){
      qmnm = qmn; sccn = mqc; host = mqh;
      // A non-numeric port string prints a message and keeps the default port rather than failing.
      try{port = Integer.parseInt(mqp);}
      catch (NumberFormatException e){System.out.println(
           cid+"MQ Server port "+mqp+" is invalid, "+port+" is used"); };
          initMwh(vl);
     }
// Common MQ Manager initialization
   private void initMwh(int vl){

      // Sets up the connection; on an MQException the reason code is stored in MQXRS, and pmo
      // stays null.
      verb = vl;
      // MQEnvironment fields are static, so they are set, or cleared for bindings mode, before
      // each connection.
      if (sccn != null && sccn.length() > 0) {

       // Verbose output
         if (verb >= 2) System.out.println(cid+
            "Use WMQ channel "+sccn+" to host "+host+"("+port+")\n");

       // Client connection settings
         MQEnvironment.hostname = host;
         MQEnvironment.port = port;
         MQEnvironment.channel = sccn;
      }
      else {
         MQEnvironment.hostname = null;
         MQEnvironment.channel = null;
      }
      try {

        // A manager is created only when the caller did not pass one in.
        if (qmgr == null) qmgr = new MQQueueManager(qmnm);
        ccs = qmgr.getCharacterSet();

        pmo = new MQPutMessageOptions(); // Set by default to MQPMO_NONE
        // Puts run under syncpoint, so a put is only visible on the queue after commit() and can
        // be undone by backout in put().
        pmo.options = 2;                 // MQPMO_SYNCPOINT

     } catch (MQException ex) {MQXRS = ex.reasonCode;
       System.out.println(cid+"Create MQ Manager object failed, MQ RC "+MQXRS);
       System.out.println(cid+"MQException "+ex);
       }
   }
///////////////////////////////////////////////////////
   public int open(String in, String ou) {

   int ret = 0;  
   int qoo = 16;                         // MQOO_OUTPUT
       wfnin = in;
       wfnou = ou;

      if (MQXRS != 0) return -MQXRS;

   // Create MWH request queue name 
      mwhQ = wfnin+"."+wfnou+"."+Mwhq;

   // Open MWH request queue
   try {
      mqq = qmgr.accessQueue(mwhQ, qoo);
      if (verb >= 3)System.out.println(cid+
                             "Request queue "+mwhQ+" was successfully opened");
   } catch (MQException ex) {MQXRS = ex.reasonCode;
       System.out.println(cid+"Open MWH queue MQException "+ex);
       return -MQXRS;
       }
   return ret;
   }
///////////////////////////////////////////////////////
   public int open(String in, String ou, String an, String un) {
    // Check and assign values that will be stored in R_MWH

       if (an !=null && an.length() != 0) mwhRapp = an; 
       if (un !=null && un.length() != 0) mwhRusr = un; 

    // Rest of open function
       return open(in,ou);

    }
///////////////////////////////////////////////////////
   public void setStatus(String sta){
       mwhRsta = sta;
     }
///////////////////////////////////////////////////////
   public void setContent(int cid){
       // Only 1 (None), 2 (Body) and 3 (Complete) change the Message element; any other value
       // keeps the current one, Complete by default.
       if (cid == 1) mwhRmsg = XD_MSN;
       if (cid == 2) mwhRmsg = XD_MSB;
       if (cid == 3) mwhRmsg = XD_MSC;
     }

///////////////////////////////////////////////////////
   public void setBody(byte[] mba, int lgt, boolean xbfr){
         body = new byte[lgt];
         System.arraycopy(mba,0,body,0,lgt);
         xbf = xbfr;
     }
///////////////////////////////////////////////////////
   public void setAparms(String an, String un) {
       if (an !=null && an.length() != 0) mwhRapp = an; 
       if (un !=null && un.length() != 0) mwhRusr = un; 
    }
///////////////////////////////////////////////////////
   public void setFparms(String hf, String mf) {
       mwhRhfs = hf; 
       mwhRmfs = mf; 
    }

///////////////////////////////////////////////////////
   public int put(byte[] mid,String cif,int seq) {

   int ret = 0;
   byte fmb   = 0;
   String hfs = mwhRhfs, mfs = mwhRmfs;
       if (cif == null) return -8;
       if (body != null) {
           if (xbf) extractMsgFields();
           else {mwhRmfs = "None";mwhRhfs = "None";}
           // The body's first byte lets writeMsg() choose the RFH2 CCSID.
           fmb = body[0];
       }

    // Create MWH request message
       try {

          // Every path re-enables logging of reason 2009, also after an exception.
          MQException.logExclude(2009);
          msg = new MQMessage();
          // The message carries an RFH2 header followed by the FIN data, which writeMsg() labels
          // with format MQSTR.
          msg.format = "MQHRF2  ";        // MQFMT_RF_HEADER_2
          msg.persistence = 1;            // MQPER_PERSISTENT
          msg.priority = 1;

       // Insert DNI folder content as the first RFH2 element
          String mwhSR = insertFunction(mid, cif, seq);
          mwhRhfs = hfs; mwhRmfs = mfs;
          // The RFH2 header must be written before the body bytes, because the header's length
          // field covers only the header.
          writeMsg(msg, mwhSR, fmb);

       // Put optional the FIN message as MQSTR string data
          if (body != null) {
            msg.write(body,0,body.length);
            if(verb>=4)System.out.println(cid+
              "Message body is included in the R_MWH message");
            }

       // Send the request message
          if (mqq != null) mqq.put(msg, pmo);
          MQException.logInclude(2009);

     } catch (MQException ex) {MQXRS = ex.reasonCode;
       MQException.logInclude(2009);
       // A broken connection (2009) skips backout, because the manager can no longer be reached;
       // other failures back out uncommitted puts in this unit of work.
       if (MQXRS == 2009) System.out.println("\n"+cid+
                             "Connection to WMQ manager is broken");
       else {
            if (MQXRS == 2051)  System.out.println(cid+
                 "Put inhibited by target queue "+mwhQ);
            else System.out.println(cid+"Put application msg MQException "+ex);
          if (verb >= 3) System.out.println(cid+
                      "Try to backout uncommitted queue modifications");
             // A backout failure is ignored so that the original reason code is still the one
             // returned.
             try {qmgr.backout(); } catch (MQException e) {};  
            }
            return -MQXRS;

       } catch (IOException e) {
            MQException.logInclude(2009);
            System.out.println(cid+"Put application msg IOException "+ e);
            return -8;
       }

       // Clears body and per-message fields so that a following put without setBody() sends only
       // status and control fields.
       body = null;
       mwhRamt = null;
       mwhRcur = null;
       mwhRvda = null;
       mwhRref = null;
       mwhRtyp = null;
       mwhRpri = null;
       mwhRdmo = null;
       mwhRobs = null;
       mwhRsrv = null;
       mwhRrel = null;
       mwhRpdi = null;

    return ret;
    }

///////////////////////////////////////////////////////
   private void extractMsgFields(){

       if (body == null) return;
       String msg = null;
       try {
          // Bytes that start with neither ASCII '{' nor ASCII '<' are decoded as cs1047; otherwise
          // the body is taken as UTF-8.
          if (body[0] != Aobr && body[0] != Alth) msg = new String(body,cs1047);
          else                                    msg = new String(body,csUTF8);

          // A first character of '{' means block-form FIN and '<' means XML; any other text leaves
          // every field as it was.
          if (msg.charAt(0) == '{') extractFinApduInfo(msg);
          else if (msg.charAt(0) == '<') extractMtxMsgInfo(msg);

     } catch (UnsupportedEncodingException ue) {}
   }

   /**
    * Reads fixed offsets of a FIN block message; for example, with block 1
    * "{1:F01AAAABBCCXDDD...", charAt(3) is 'F', giving type prefix FIN, and characters 6 to 17
    * give sender AAAABBCCXDDD.
    */
   private void extractFinApduInfo(String msg){

       String fat = "GPA";     // Proprietary, GPA
       int b2s;
       int b3s;
       int b4s;
       int b5s;

       if (verb >= 4) System.out.println(cid+"Extract info from FIN APDU "+msg);

     // Get sub-block starting positions
         b2s = msg.indexOf(FA_B2);   // Header 2
         b3s = msg.indexOf(FA_B3);   // Header 3
         b4s = msg.indexOf(FA_B4);   // Body text
         b5s = msg.indexOf(FA_B5);   // Trailers

     // Logical Terminal
       if (msg.charAt(3) == 'F') fat = "FIN";
       mwhRsen = msg.substring(6,18);

     // Application Header
       if (b2s > 0){
           // In "{2:I103RRRRBBCCXDDDN..." the type is "103" (b2s+4 to +6) and the receiver is the
           // 12 characters after it; b2l, the distance to the block's '}', decides whether the
           // priority, delivery-monitoring and obsolescence characters exist.
           mwhRtyp = fat+msg.substring(b2s+4,b2s+7);
           mwhRrec = msg.substring(b2s+7,b2s+19);
           int b2l = msg.indexOf(FA_BE,b2s)-b2s;
           if (b2l >= 20) mwhRpri = msg.substring(b2s+19,b2s+20);
           if (b2l >= 21) mwhRdmo = msg.substring(b2s+20,b2s+21);
           if (b2l >= 24) mwhRobs = msg.substring(b2s+21,b2s+24);
        }

      // Header 3
        if (b3s > 0){
           int t103s = msg.indexOf(FT_103,b3s);
           if (t103s > 0) {
             int t103e = msg.indexOf((int) '}',t103s+4);
             // Keeps at most three characters of tag 103: for "{103:ABC}" the brace is 8 past the
             // start, so substring(5,8) gives ABC; a longer value is cut at offset 8.
             if (t103e-t103s > 9) t103e = t103s+8;
             mwhRsrv = msg.substring(t103s+5,t103e);
           }
           int t108s = msg.indexOf(FT_108,b3s);
           if (t108s > 0) {
             int t108e = msg.indexOf((int) '}',t108s+4);
             mwhRref = msg.substring(t108s+5,t108e);
          }
        }

      // Body text
          if (b4s > 0){
             int t20s = msg.indexOf(FT_20,b4s);
             if (t20s > 0){
                int t20e = msg.indexOf((int)'\r',t20s+6);
                // The tag 20 value runs from 6 past the CR LF to the next CR, capped at 16
                // characters.
                if (t20e-t20s > 22) t20e = t20s+22;
                mwhRtrn = msg.substring(t20s+6,t20e);
             }
             int t21s = msg.indexOf(FT_21,b4s);
             if (t21s > 0){
                int t21e = msg.indexOf((int)'\r',t21s+6);
                mwhRrel = msg.substring(t21s+6,t21e);
             }
         // Tag 32A or 32B: value date, currency and amount
             int t32s = msg.indexOf(FT_32,b4s);
             int t32e = msg.indexOf((int)'\r',t32s+1);
             int t32l = t32e-t32s;

             if (t32s >= 0 && t32l >= 12){
               // The character at t32s+5 is the letter after ":32"; 32B holds currency and amount,
               // and 32A first holds a six-digit YYMMDD date, written out as 20YY-MM-DD.
               if (msg.charAt(t32s+5) == 'B') {    // Currency+Amount
                    mwhRcur = msg.substring(t32s+7,t32s+10);
                    // A comma decimal becomes a period and a bare trailing period gains a 0; for
                    // example "1234," becomes "1234.0" and ",5" becomes ".5".
                    mwhRamt = msg.substring(t32s+10,t32e).replace(',','.');
                    if (mwhRamt.endsWith(".")) mwhRamt += "0";
               } else if (msg.charAt(t32s+5) == 'A' && t32l > 17) {
                    mwhRvda = "20"+msg.substring(t32s+7,t32s+9)+"-"+
                              msg.substring(t32s+9,t32s+11)+"-"+
                              msg.substring(t32s+11,t32s+13);
                    mwhRcur = msg.substring(t32s+13,t32s+16);
                    mwhRamt = msg.substring(t32s+16,t32e).replace(',','.');
                    if (mwhRamt.endsWith(".")) mwhRamt += "0";
               }
           }
        // Add 0 before period
           if (mwhRamt != null && mwhRamt.charAt(0) == '.') mwhRamt = "0"+mwhRamt;
        }

       // Trailer 5
          mwhRpdi = XD_FAL;
          if (b5s > 0){
            if (msg.indexOf(FT_PDE,b5s) > 0) mwhRpdi = XD_TRU;
            else if (msg.indexOf(FT_PDM,b5s) > 0) mwhRpdi = XD_TRU;
          }

   }

   /**
    * Same field mapping as extractFinApduInfo(), but values come from element lookups through
    * DnqcbXml.getData() on the XML message.
    */
   private void extractMtxMsgInfo(String msg){

        String fat = "GPA";     // Proprietary, GPA
        DnqcbXml mtx = new DnqcbXml(msg);

        if (verb >= 4) System.out.println(cid+"Extract info from MTX MSG "+msg);

           String dAID = mtx.getData(XE_AID);
           String dMTP = mtx.getData(XE_MTP);
           String dPRI = mtx.getData(XE_PRI);
           String dSEN = mtx.getData(XE_SEN);
           String dREC = mtx.getData(XE_REC);
           String d103 = mtx.getData(XE_103);
           String d108 = mtx.getData(XE_108);
           String fTRL = mtx.getData(XF_TRL);

           String dF20 = mtx.getData(XE_F20);
           String dF21 = mtx.getData(XE_F21);
           mtx.getData(XF_32A);
           mtx.getData(XF_32B);
           String dVDA = mtx.getData(XE_VDA);
           String dCUR = mtx.getData(XE_CUR);
           String dAMT = mtx.getData(XE_AMT);

          // An application identifier starting with 'F' gives the FIN prefix; otherwise the type
          // is prefixed GPA.
          if (dAID.charAt(0) == 'F') fat = "FIN";
           mwhRsen = dSEN;
           mwhRtyp = fat+dMTP;
           mwhRrec = dREC;
           if (dPRI != null)      mwhRpri = dPRI;
           mwhRsrv = d103;
           mwhRref = d108;
           mwhRtrn = dF20;
           mwhRrel = dF21;
           if (dVDA != null) {
                // The mt:Date value is read as YYMMDD; for example, YY=24, MM=01, DD=15 gives
                // "2024-01-15".
                mwhRvda = "20"+dVDA.substring(0,2)+"-"+
                          dVDA.substring(2,4)+"-"+
                          dVDA.substring(4,6);
           }
           if (dCUR != null) mwhRcur = dCUR;
           if (dAMT != null) {
                mwhRamt = dAMT.replace(',','.');
                if (mwhRamt.endsWith("."))mwhRamt += "0";
           }
       // Add leading 0 before period
           if (mwhRamt != null && mwhRamt.charAt(0) == '.') mwhRamt = "0"+mwhRamt;

       // Trailer 5
          mwhRpdi = XD_FAL;
          // Here the PD markers are searched as ">PDE:" and ">PDM:" inside the trailers text,
          // because in XML form they follow an element tag.
          if (fTRL != null) {
            if (fTRL.indexOf(XD_PDE) > 0) mwhRpdi = XD_TRU;
            else if (fTRL.indexOf(XD_PDM) > 0) mwhRpdi = XD_TRU;
          }
          
   }
///////////////////////////////////////////////////////
    public int writeMsg(MQMessage msg,String mms,byte fmb) {
    // Method: Write provided Strings as RFH2 format message
      int rfhv = 2;
      int enc  = 785;
      int ccsp = ccs;
      int ccsv = 1208;
      int flag = 0;
      byte[] fmid = null;

    // Write Strings with defined CharacterSets
      try {
          // The "RFH " tag and the MQSTR format use the default encoding; on an EBCDIC platform ee
          // also makes the CCSID 1047, so the header's own CCSID field matches these bytes.
          byte[] rfh = "RFH ".getBytes();
                 fmid = "MQSTR   ".getBytes();
          byte[] dnir = mms.getBytes(csUTF8);
          if (ee) ccsp = 1047;
          // A body starting with ASCII '{' gets CCSID 850 in the header, overriding both the queue
          // manager value and the EBCDIC choice.
          if (fmb == Aobr) ccsp = 850;
          int   dnil = dnir.length;
          // 40 fixed bytes: tag 4, version 4, length 4, encoding 4, CCSID 4, format 8, flags 4,
          // name/value CCSID 4 and folder length 4, followed by the folder data.
          int    thl = 40+dnil;
     // RFH2 SYNTAX element
          msg.write(rfh);
          msg.writeInt(rfhv);
          msg.writeInt(thl);
          msg.writeInt(enc);
          msg.writeInt(ccsp);
          msg.write(fmid);
     // RFH2 NameValue element DNI folder
          msg.writeInt(flag);
          // The folder bytes are UTF-8 (CCSID 1208) whatever CCSID the following body has; dnil
          // counts bytes, not characters.
          msg.writeInt(ccsv);
          msg.writeInt(dnil);
          msg.write(dnir);
          return thl;
      } catch (UnsupportedEncodingException ue) {
              System.out.println(cid+"UnsupportedEncodingException "+ue);
              return -8;
      } catch (IOException e) {
              System.out.println(cid+"Write RFH2 elements IOException "+e);
              return -8;
     }
    }
/////////////////////////////////////////////////////////////
   public int commit(){
     try{
         if (qmgr   == null) return -1;           
         qmgr.commit();
        } catch (MQException ex) {
           MQXRS = ex.reasonCode;
           System.out.println(cid+"Commit MQException "+ex);
           return -MQXRS;
       }
      return 0;
   }
/////////////////////////////////////////////////////////////
   public int close(){
     // mqq is cleared only after a successful close, so a failed close leaves the handle for a
     // later retry.
     try{if (mqq != null) mqq.close(); mqq = null;
        } catch (MQException ex) {
           MQXRS = ex.reasonCode;
           System.out.println(cid+"Close queue MQException "+ex);
           return -MQXRS;
       }
      return 0;
   }

/////////////////////////////////////////////////////////////
   public int disconnect(){
      int ret = 0;
      if (MQXRS == 2009) return -MQXRS;
      try {
         ret = close();
         // Reached with a non-null mqq only when close() failed; this second close throws into the
         // catch if it fails again.
         if (mqq != null){
              if (verb >= 3) System.out.println(cid+
                 "Close MWH service request message queue");
              mqq.close(); mqq = null;
             }
         // Only managers created by this class from a name (qmnm set) are disconnected; a manager
         // passed into the constructor stays with its caller.
         if (qmgr   != null &&
             qmnm != null) {
            if (verb >= 3) System.out.println(cid+
                "Disconnect from queue manager "+qmnm);
            qmgr.disconnect();
            qmgr = null;
         }
        } catch (MQException ex) {
           MQXRS = ex.reasonCode;
           System.out.println(cid+"MQException "+ex);
           System.out.println(cid+"Disconnect from Queue Manager failed");
           return -MQXRS;
       }
      return ret;
   }
////////////////////////////////////////////////////////
   private String insertFunction(byte[] mid,String cif, int seq) {

    // Local variables
      TimeZone tz = TimeZone.getTimeZone("UTC");
      DateFormat ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                 ts.setTimeZone(tz);
      // UTC timestamp in yyyy-MM-ddTHH:mm:ss form; characters 0 to 9 give the Adjunct date and 11
      // to 18 give the time.
      String dtm = ts.format(System.currentTimeMillis());

      StringBuffer s = new StringBuffer(1000);

      s.append(createFolderBegin(XF_MWH));
      s.append(createFolderBegin(XF_STO));
      s.append(createFolderBegin(XF_REQ));
        s.append(createDataElement(XA_DTM,XA_TSA,dtm));
        // A null or empty status is left out, while a null mid still gives an empty <MsgId/>
        // element.
        s.append(createDataElement(XA_STA,mwhRsta));
        s.append(createDataElement(XA_MID,mid));
        s.append(createDataElement(XA_MOD,mwhRmod));
        s.append(createDataElement(XA_MSG,mwhRmsg));
        s.append(createDataElement(XA_HFS,mwhRhfs));
        s.append(createDataElement(XA_MFS,mwhRmfs));

     // MessageField and Adjunct folders are added only when the body was parsed, meaning xbf is
     // true and a body is present.
     if (xbf && body != null){
        s.append(createFolderBegin(XF_MFF));
          if (mwhRamt != null)
             s.append(createDataElement(XA_AMT,mwhRamt));
          if (mwhRcur != null)
             s.append(createDataElement(XA_CUR,mwhRcur));
          if (mwhRvda != null)
             s.append(createDataElement(XA_VDA,mwhRvda));
          if (mwhRsen != null)
             s.append(createDataElement(XA_SEN,mwhRsen));
          if (mwhRrec != null)
             s.append(createDataElement(XA_REC,mwhRrec));
          if (mwhRref != null)
             s.append(createDataElement(XA_REF,mwhRref));
          if (mwhRtyp != null)
             s.append(createDataElement(XA_TYP,mwhRtyp));
          if (mwhRpri != null)
             s.append(createDataElement(XA_PRI,mwhRpri));
          if (mwhRpdi != null)
             s.append(createDataElement(XA_PDI,mwhRpdi));
          if (mwhRtrn != null)
             s.append(createDataElement(XA_TRN,mwhRtrn));
          if (mwhRapp != null)
             s.append(createDataElement(XA_APP,mwhRapp));
          if (mwhRusr != null)
             s.append(createDataElement(XA_USR,mwhRusr));
          // Domain, traffic type and direction are constant values.
          s.append(createDataElement(XA_DOM,XD_DOM));
          s.append(createDataElement(XA_TTP,XD_TTP));
          s.append(createDataElement(XA_DIR,XD_DIR));
        s.append(createFolderEnd(XF_MFF));

        s.append(createFolderBegin(XF_ADJ));
          s.append(createDataElement(XA_ADJ,XD_ADJ));

          s.append(createFolderBegin(XF_MFF));
            s.append(createDataElement(XA_ADA,dtm.substring(0,10)));
            s.append(createDataElement(XA_ATM,dtm.substring(11,19)));
           if (mwhRdmo != null)
              s.append(createDataElement(XA_DMO,mwhRdmo));
           if (mwhRobs != null)
              s.append(createDataElement(XA_OBS,mwhRobs));
           if (mwhRsrv != null)
              s.append(createDataElement(XA_SRV,mwhRsrv));
           if (mwhRrel != null)
              s.append(createDataElement(XA_REL,mwhRrel));
          s.append(createFolderEnd(XF_MFF));

        s.append(createFolderEnd(XF_ADJ));
      }
      s.append(createFolderEnd(XF_REQ));
      s.append(createFolderEnd(XF_STO));
      s.append(createFolderEnd(XF_MWH));

    // Insert R_MWH content 
       int cidFe = cif.indexOf("</"+XF_FNC+">");
       String cidFp1 = cif.substring(0,cidFe);
       String cidFp2 = cif.substring(cidFe);

    // String length must be divisible by 4  
       String msg = cidFp1+s.toString()+cidFp2+"   ";
       // Three padding spaces are added, then trimmed so the length is a multiple of 4 for ASCII
       // text: 101 characters plus 3 gives 104 and keeps all three spaces, 102 plus 3 gives 105
       // and trims to 104, and 100 plus 3 gives 103 and trims to 100.
       int msgl = msg.length()-(msg.getBytes(java.nio.charset.StandardCharsets.UTF_8).length%4);

       if (verb >= 4) {
            System.out.println(cid+
               XF_DNI+" folder has "+msgl+" characters");
        }

       if(verb>=4)
           {
            DnqcbXml xml = new DnqcbXml(msg);
            System.out.print("\n"+cid+"DNI MWH Store Request "+seq+" reads:\n"+
                xml.format("|   "));
           }

       return msg.substring(0,msgl);
    }
////////////////////////////////////////////////////////
   private String createFolderBegin(String tag) {return("<"+tag+">");}
   private String createFolderEnd(String tag) {return("</"+tag+">");}
   private String createDataElement(String tag, int data) {return(
               "<"+tag+">"+data+"</"+tag+">");}
   private String createDataElement(String tag, String data) {
           // Null or empty data gives an empty string, so the element is left out entirely.
           if(data == null || data.length() == 0) {return("");}
           else {return("<"+tag+">"+escapeXml(data)+"</"+tag+">");}}
   private String createDataElement(String tag, byte[] data) {
           if (data == null) return("<"+tag+"/>");
   else {return("<"+tag+">"+convertBaToXs(data)+"</"+tag+">");}}

   /**
    * Unlike the two-argument String form, null data here gives an empty element, but empty data
    * still gives a full start and end tag.
    */
   private String createDataElement(String tag, String att, String data) {
           if(data == null) {return("<"+tag+"/>");}
           else {return("<"+tag+" "+att+">"+escapeXml(data)+"</"+tag+">");}}

   /**
    * Replaces the five XML special characters so that field values taken from message text cannot
    * break the folder markup.
    */
   private String escapeXml(String data) {
           StringBuffer sb = new StringBuffer(data.length());
           for (int i=0;i<data.length();i++) {
               char c = data.charAt(i);
               switch (c) {
                   case '&':  sb.append("&amp;");  break;
                   case '<':  sb.append("&lt;");   break;
                   case '>':  sb.append("&gt;");   break;
                   case '"':  sb.append("&quot;"); break;
                   case '\'': sb.append("&apos;"); break;
                   default:   sb.append(c);
               }
           }
           return sb.toString();
       }

   private String convertBaToXs (byte[] ba) {
           return (convertBaToXs(ba,0,ba.length));}

   /**
    * Clamps the range: a negative offset becomes 0, an offset past the end gives "", and the
    * length is at least 1 but never beyond the array end. For an empty array, lg becomes 1, then
    * 0, and the result is "".
    */
   private String convertBaToXs (byte[] ba,int of, int lg){
           String xs = "";

       // Trivial cases
           if (of < 0) of=0;
           if (of > ba.length) return xs;
           if (lg < 1)  lg=1;

           if (of+lg > ba.length) lg = ba.length-of;
           for (int i=0;i<lg;i++) xs += convertByteToXs(ba[i+of],csUTF8);
           return xs;
       }


   private String convertByteToXs(byte ib,String cs) {

           byte[] xctt = {'0','1','2','3','4','5','6','7',
                          '8','9','A','B','C','D','E','F'};
           String ret = null;
           // Maps a signed byte to 0..255, for example -1 becomes 255 and gives "FF", while 10
           // gives "0A"; the digits are upper case.
           int c = ( ib + 256 ) % 256;
           byte[] ba = {xctt[c/16],xctt[c%16]};
           // UTF-8 is a charset every Java platform must support, so for the callers here ret is
           // set and not left null.
           try {if (cs != null) ret = new String(ba,cs);
                    else ret = new String(ba);
               } catch (UnsupportedEncodingException ue) {
               System.err.println(ue);
           }
           return ret;
       }

}
