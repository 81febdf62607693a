package com.ibm.dnq.sdf;

import com.ibm.mq.MQC;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

/** 
 * SDQ classes and methods are designed to support DNI SDF functions;
 * this class does most of the WebSphere MQ processing.
 * <br><br>
*/
public class DnqcbSdq 
{   
/**
 *   Class constants and variables
*/   
                                                      // What Where                tr                      
      static final String cname = "DnqcbSdq";         // Sdq              All      class name         
      /**
       * cid prefixes every console line this class prints, and explainMqRs puts it in front of its
       * fallback text.
       */
      static final String cid   = "SDQ ";             // "SDQ "                    object id
      static final String cvers = "1.1.0  11/02/2009";// "x.y.z mm/dd/yyyy"        version id 
      static final String Copyr = "\n"                // SDQ                v      copyright notice
        + "*\n"
        + "* Licensed materials - Property of Example Corp\n"
        + "* \n"
        + "* 5655-FIN\n"                  
        + "* 5724-D96\n"                  
        + "* \n"                           
        + "* (C) Copyright Example Corp. 2002, 2009  All Rights Reserved.\n" 
        + "* \n"
        + "* US Government Users Restricted Rights - Use, duplication\n"
        + "* or disclosure restricted by GSA ADP Schedule Contract\n"
        + "* with Example Corp.\n";
      
             // ccsids, tags, and values
      static final String csUTF8   = "UTF-8";           // SdfUTF-8          UTF-8
      static final String cs1047   = "IBM1047";         // SdfEBCDIC         EBCDIC
      /**
       * With move, a target named like either of these two only removes the source messages in
       * processQ2Q.
       */
      static final String tqVd1    = "void";            // SdqVoid           void
      static final String tqVd2    = "null";            // SdqNull           null
             // message formats and dimensions
      static final int MB = 1024*1024;                  // Sds.tzMB          MB in bytes
      static final byte ER = (byte)'\u00d9';             //                  EBCDIC 'R' for EBCDIC records
      static final byte AR = (byte)'R';                  //                  char 'R' for ASCII records
      static final byte Eobr = (byte)'\u00c0';           //                  EBCDIC '{' for EBCDIC obligatory record
      /**
       * writeRfh2 picks payload CCSID 850 only when the first record byte is Aobr or Alth.
       */
      static final byte Aobr = (byte)'{';                //                  char '{' for Ascii obligatory record
      /**
       * putApplMessage tests the first header byte against Elth to decode the header as IBM1047.
       */
      static final byte Elth = (byte)'L';                //                  EBCDIC '<' for EBCDIC record with length xxx4
      static final byte Alth = (byte)'<';                //                  char '<' for Ascii record with length xxx4
             // dates and formats
      static final DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      static final String XF_MCD = "mcd";               // mcd               mcd    MQ content descriptor
      static final String XA_MSD = "Msd";               // mcd-Msd           utf-8  MQ message set
      
      /**
       * "<ComIbmDni></ComIbmDni>" is 23 characters, the minimum getCidFolder looks for.
       */
      static final String XF_DNI = "ComIbmDni";         // ComIbmDni         DniXmlEl top folder
      static final String XF_FNC = "Function";          //   Function        FncXmlEl subcategory of History
      /**
       * The end tag of this name is 10 characters; createMwhBody and createComIbmDniMsg skip it
       * with a fixed +10.
       */
      static final String XF_HLS = "History";           //     History       HisXmlEl company history list
      static final String XF_HLI =   "HistoryEntry";    //       HistoryEntry    list entry
      static final String XF_SRV =   "ServiceInformation";//       HistoryEntry-ServiceInformation    
      static final String XF_DNF = "Dnf";               //   Dnf             DnfFolder
      static final String XF_FIN = "FIN";               //     FIN           FinFolder
      static final String XF_AIN = "ApplicationInformation";//   ApplicationInformation  AinFolder
      
      static final String XA_VER = "Version";           // ComIbmDni-Version utf-8
      static final String XA_OUN = "OU";                //   OU              utf-8
      static final String XA_UID = "UserId";            //     UserId        utf-8
      static final String XA_DTM = "TimeStamp";         //     TimeStamp     utf-8
      static final String XA_QNM = "QueueName";         //     QueueName     utf-8
      static final String XA_QTP = "QueueType";         //     QueueType     utf-8
      static final String XA_QMG = "QueueManager";      //     QueueManager  utf-8
      static final String XA_CNM = "Component";         //     Component     utf-8
      static final String XA_SRV = "Service";           //     Service       utf-8
      static final String XA_SDA = "DataMediumName";    //       ServiceInformation-DataMediumName
      static final String XA_SDN = "DataMediumSeqNum";  //       ServiceInformation-DataMediumSeqNum
      static final String XA_FNC = "Function";          //     Function        utf-8
      static final String XA_FCR =   "FunctionResult";  //     FunctionResult
      static final String XA_APP = "Application";       //   Dnf-ApplicationInformation-Application
      static final String XA_USR = "User";              //   Dnf-ApplicationInformation-User
      static final String XA_ACK = "AcknowledgmentMode";//   Dnf-FIN-AcknowledgmentMode
      static final String XA_RES = "ResponseMode";      //   Dnf-FIN-ResponseMode
      static final String XA_MVI = "MessageValid";      //   Dnf-FIN-MessageValid
      static final String XA_ERR = "ErrorMode";         //   Dnf-FIN-ErrorMode

      static final String XD_VER = "1.0";               // 1.0               utf-8
      static final String XD_QTP = "MQ";                //   MQ              utf-8
      static final String XD_CNM = "DNQ";               //   DNQ             utf-8
      static final String XD_SRV = "SDF";               //   SDF             utf-8 
      static final String XD_FCI =   "IMPORT";          //     IMPORT            
      static final String XD_FCX =   "EXPORT";          //     EXPORT            
      static final String XD_FCR =   "Ok";              //     Ok              utf-8
      static final String XD_ACK =   "Merged";          //     Merged          utf-8
      static final String XD_RES =   "Final";           //     Final           utf-8
      static final String XD_ERR =   "CopyBody";        //     CopyBody        utf-8
      
/**
 *   SDQ private fields
*/
       private Runtime rt  = Runtime.getRuntime();     // get this java environment
       private DnqcbSdf sdf = null;                    // associated SDF connector   
       private DnqcbSds sds = null;                    // associated SDS
       private DnqcbMwh mwh = null;                    // MWH user exit
       private boolean mwhreq = false;                 // mwh update forced?
       private int     mwhcid = 3;                     // mwh CID version
                                                 
       private int     verb  = 1;                      // run in non-verbose mode, accept default                              
       private int     port  = 1414;                   // IBM default port for MQ server
       private int     mqtl  = 0;                      // accept default MQ trace level
       private String  mqtf  = null;                   // Trace file name
       private String  sccn  = null;                   // MQ channel name from SDF invocation, if any
       private String  host  = null;                   // MQ host name from SDF invocation, if any
       private String  qmnm  = null;                   // MQ manager name from SDF invocation, if any
       private String  mqn   = null;                   // MQ queue name for messages from configuration
       private String  tqm   = null;                   // Target MQ manager name for Q2Q processing
       /**
        * Set by inquireQueue when it meets an alias; later depth reads use this base queue.
        */
       private String  bqn   = null;                   // Base MQ queue name if an alias queue is used
       private String  cqn   = null;                   // MQ control queue name from SDF invocation
       private String[] cqa  = null;                   // MQ control queue and alias names   
       private boolean dcm   = false;                  // delete SDF control message on completion ?
       private int     cmx   = 100;                    // MQ max nbr of uncommited msgs 
       private int     csz   = 1;                      // MQ size of uncommitted msgs in MB                                  
       /**
        * Once set, most methods that touch queues return -MQXRS at once without any MQ call. Only
        * inquireCtrlMsg (no control message found) and deleteMessage (truncation accepted) clear
        * it again.
        */
       private int     MQXRS = 0;                      // MQ reason code                                   
       private int     qtp   = 0;                      // MQ Queue type 
       private int     qdp   = 0;                      // MQ Queue depth at time of MQInquire
       private int     qds   = 0;                      // MQ Queue delivery sequence 
       private int     ccs   = 0;                      // MQ local queue manager ccsid 
       private int     msl   = 0;                      // MQ message size
       private int     mhl   = 0;                      // MQ message header length
                                                       // MQ message components
       private int     bcs   = 0;                      //   body ccsid
       private int     ncs   = 0;                      //    NV ccsid
       private int     fhl   = 0;                      //   first header length
       private byte[]  mid   = null;                   // MQ message id for get or put msg
       /**
        * Set by inquireCtrlMsg, and needed before updateCtrlMsg so its get matches this task's
        * message.
        */
       private byte[]  cmsgid = null;                  // MQ message id for SDF control msg  
       private byte[]  cmcoid = null;                  // MQ correlation id for SDF control msg  
       /**
        * The units digit is the phase: 1 started, 2 running, 9 completed. The tens are 0 for
        * import and 10 for export, so 12 is a running export and 19 a completed one.
        */
       private int     cmsta  = 0;                     // task status, 1 for a started task, x9 for a completed task
       private int     cmbsz  = 0;                     // task batch size
       private int     cmcsz  = 0;                     // committed record count
       private long    ctime  = 0;                     // task current time
       private long    ttime  = 0;                     // task start time as task id
       private int     seq    = 0;                     // current put or get message sequence number   
       /**
        * These two belong to imports through putApplMessage; delApplMsgs and processQ2Q use locals
        * of the same names.
        */
       private int     msc    = 0;                     // current UOW message count
       private int     msz    = 0;                     // current UOW total message size in bytes
       private int     ms1    = 0;                     // SDS start file sequence number
       private int     ms2    = -1;                    // SDS end file sequence number
       private long    mts    = 0;                     // time stamp at start of loop
       private long    mpc    = 0;                     // current msg count 
       private long    mbz    = 0;                     // current msg body total size in bytes
       /**
        * The three labels keep progress lines aligned: "10.000: first", "20.000:  next" and
        * "100.000: next" each take 13 characters.
        */
       private String  grp    = ": first";             // group label
       private String  nx1    =":  next";              // group label
       private String  nx2    =": next";               // group label
       private String  wfnin  = null;                  // workflow name to be entered in ComIbmDni folder
       private String  wfnou  = null;                  // workflow OU  to be entered in ComIbmDni folder
       private String  wfnan  = null;                  // application name used in the Dnf/FIN folder
       private String  wfnun  = null;                  // user name used in the Dnf/FIN folder
       private String  wfnmv  = "No";                  // valid message import allowed for this component?
       private String  uid    = System.getProperty ("user.name");
       private boolean ee     = " ".getBytes()[0] == (byte)0x40;// EBCDIC environment detected when using asc(" ")=0x40 
       private String  sdafn  = null;                  // L-qualifier of SDS data set name, used to build the MQ Dni folder
       private String  midpf  = null;                  // Id prefix for message id
       private FileOutputStream mqts = null;           // WMQ trace file output stream
       private MQQueueManager qmgr = null;             // MQ QUEUE MANAGER
       private MQQueue msgQ = null;                    // MQ Message Queue
       private MQQueue ctlQ = null;                    // MQ Control Queue
       private MQMessage msg = null;                   // one message read from the queue
       private MQQueue sQueue = null;                  // Queue2Queue source queue
       private MQQueue tQueue = null;                  // Queue2Queue target queue
       private MQGetMessageOptions gmoM = null;        // used for Get Message
       private MQGetMessageOptions gmoC = null;        // used for Get Control
       private MQPutMessageOptions pmoM = null;        // used for Put Message
       private MQPutMessageOptions pmoC = null;        // used for Put Control
/**
 *  SDQ constructor 
 *  @param sdf SDF object reference
*/
  public DnqcbSdq( DnqcbSdf sdf )
  {                                                    
    // sds stays null here. The access methods, putApplMessage and the debug dumps read sds, so
    // they need the two-argument constructor.
    this.sdf = sdf;                                                            
    initSdq();                                        // initialize variables
  }
/**
 *  SDQ constructor 
 *  @param sdf SDF object reference
 *  @param sds SDS object reference
*/
  public DnqcbSdq( DnqcbSdf sdf, DnqcbSds sds )
  {   
                                                         
    this.sdf = sdf;                                                         
    this.sds = sds;                                                         
    initSdq();                                        // initialize variables
  }
/** 
 *  SDQ init method, retrieves required configuration attributes 
*/
  private void initSdq()
  {
    // Every sdf field read here must be non-null; wfnan, wfnun and wmqc are measured with
    // length().
    verb = sdf.verb;                                  // verb inxd setting from config file
    ms1  = sdf.ms1;                                   // SDS start file sequence number
    ms2  = sdf.ms2;                                   // SDS end file sequence number
    sccn = sdf.wmqc;                                  // channel name from SDF invocation, if any
    host = sdf.wmqh;                                  // MQ host name from SDF invocation, if any 
    qmnm = sdf.wmqm;                                  // MQ manager name from SDF invocation, if any 
    mqtf = sdf.wmqf;                                  // WMQ trace file name 
    cqn  = sdf.ctlqn;                                 // MQ control queue name from SDF invocation
    cqa  = sdf.ctlqa;                                 // MQ control queue and alias names
    dcm  = sdf.dcm;                                   // delete control message on completion ?   
    wfnin = sdf.wfnin;                                // workflow name
    wfnou = sdf.wfnou;                                // OU name
    midpf = sdf.midv;                                 // message id prefix
    // Empty names stay null, and createDnfFolder then leaves those elements out.
    if (sdf.wfnan.length() != 0)
      wfnan = sdf.wfnan;                              // DN application
    if (sdf.wfnun.length() != 0)
      wfnun = sdf.wfnun;                              // DN user   
    if (sdf.val)
      wfnmv = "Yes";                                  // valid message import allowed 
                              
    // A bad port, trace level, commit count or commit size keeps the default shown in the message.
    try
     {port = Integer.parseInt(sdf.wmqp);
     }
    catch (NumberFormatException e)
     {System.out.println(cid+"MQ Server port "+sdf.wmqp+" is invalid, "+port+" is used");
     }    
    try 
      {mqtl = Integer.parseInt(sdf.wmqt);
       // Levels outside -1..5 fall back to 0. -1 is the only level that opens no trace file.
       if (mqtl < -1 || mqtl > 5)
         mqtl = 0;
      } 
      catch (NumberFormatException e)
        {System.out.println(cid+"MQ trace level "+sdf.wmqt+" is invalid, "+mqtl+" is used");
        }                                          
                                                     // message count for commit points
    try
     {cmx = Integer.parseInt(sdf.cmtmx);
     }
    catch (NumberFormatException e)
     {System.out.println(cid+"Max number of uncommitted messages "+sdf.cmtmx+" is invalid, "+cmx+" is used");
     }
                                                     // message size in MB for commit points
    try
     {csz = Integer.parseInt(sdf.cmtsz);
     }
    catch (NumberFormatException e)
     {System.out.println(cid+"Uncommitted messages size "+sdf.cmtsz+" is invalid, "+csz+" is used");
     }
// Optional selection of a specific server; otherwise a local server is used
                                                
    if (sccn.length() > 0)
      {if (verb >= 2)
         System.out.println(cid+"Use WMQ channel "+sdf.wmqc+" to host "+sdf.wmqh+"("+port+")\n");
       // MQEnvironment fields are static. They must be set before the MQQueueManager below is
       // created, and they hold for every later connection in this JVM, including the one in
       // inquireQueue.
       MQEnvironment.hostname = host;
       MQEnvironment.port     = port;
       MQEnvironment.channel  = sccn;
      }
// Optional MqTrace facility
     
    try
      {if (mqtl >= 0)
         {mqts = new FileOutputStream(mqtf);
          MQEnvironment.enableTracing(mqtl, mqts);
          if (verb >= 2)
            System.out.println(cid+"An MQ trace of level "+mqtl+" will be written to file '"+mqtf+"'");
         }
      }
    catch (IOException e) 
      {System.out.println(cid+"Open MQ trace file "+mqtf+" failed");
      }
    try
      {

       // The main connection; every queue handle and every commit or backout of this object goes
       // through it.
       qmgr = new MQQueueManager(qmnm);
       ccs  = qmgr.getCharacterSet();
       if (verb >= 4)
         System.out.println(cid+"Local Queue Manager CCSID is "+ccs);
       
       // The access methods and processQ2Q replace gmoM options, and getMessage uses whatever was
       // set last.
       gmoM = new MQGetMessageOptions(); 
       pmoM = new MQPutMessageOptions(); 
       gmoC = new MQGetMessageOptions(); 
       pmoC = new MQPutMessageOptions(); 
       // All puts wait for an explicit commit, so nothing shows on a queue until qmgr.commit.
       pmoM.options = MQC.MQPMO_SYNCPOINT;
       pmoC.options = MQC.MQPMO_SYNCPOINT;
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       System.out.println(cid+"Create MQ Manager object failed, MQ RC "+MQXRS);
       System.out.println(cid+"MQException "+ex);
       System.out.println(cid+explainMqRs(MQXRS));
      }
   }     
/**
 *  getCMX returns the commit count ( default = 100 ).
 *  @return commit count constant or count from SDF configuration
*/
  public int getCMX()
  {
    return cmx;
  }    
/**
 *  getCSZ returns the commit size in MB ( default = 1 ).
 *  @return commit size constant or size from SDF configuration
*/
  public int getCSZ()
  {
    return csz;
  }    
/**
 *  getMQrc returns an MQ return code from the last operation, or 0 if all is fine.
 *  @return wmq reason code
*/
  public int getMQrc()
  {
     return MQXRS;
  }   
/**
 *  getStatus returns the status of an ongoing import or export task
 *  @return task status
*/
  public int getStatus()
  {
     return cmsta;
  }   
/**
 *  getBatchSize returns the number of records that need to be processed in one request
 *  @return import or export batch size
*/
  public int getBatchSize()
  {
     return cmbsz;
  }   
/**
 *  getCommitted returns the number of records already committed;
 *  the record number can be used to determine the next sequence number
 *  @return the number of records already committed
*/
  public int getCommitted()
  {  
     return cmcsz;
  }   
/**
 *  getRemaining returns the the number of records to be exported
 *  @return the number of records to be exported   
*/
  public int getRemaining()
  {  
     // Moves seq to the committed count so a resumed export continues after the committed
     // messages. Example: batch 1000 with 300 committed returns 700 and sets seq to 300.
     seq = cmcsz;                                     // take committed message count 
     return cmbsz-cmcsz;                              // rest to do 
  }   
/** 
 *  inquireQueue returns the current depth of the specified queue
 *  @param qnm - the queue name
 *  @param qmn - the queue manager name
 *  @param cds - true if the delivery sequence is to be checked 
 *  @return the queue depth of the specified queue;
 *  if the queue is not a local queue or the queue manager is remote, -1 is returned;
 *  if cds is true, then -2 is returned if the delivery sequence is not FIFO;
*/
  public int inquireQueue( String qnm, String qmn, boolean cds )
  {
    int ret = 0;                                      // assume fine return
    int qoo = MQC.MQOO_INQUIRE;                       // queue open options 
    int[] sel = new int[1];                           // queue object attr selector array  
    int[] iac = new int[1];                           // integer attrs of a queue  
             
// Check that inquire queue is possible for the binding client / local WMQ manager
                                                
    if (qmnm != null && !qmn.equals(qmnm))             // no can do in a remote qm
      {if (verb >= 3)
         System.out.println(cid+"Cannot inquire a queue in a remote queue manager");
       return -1;
      } 
// Inquire queue

    MQQueueManager qmgr = null;
    MQQueue mqo = null;
    try
      {qmgr = new MQQueueManager(qmn);

       mqo = qmgr.accessQueue(qnm, qoo);  // MQOO_INQUIRE
       qtp = mqo.getQueueType();                  // all queues 
       if (qtp == MQC.MQQT_LOCAL)
         {qdp = mqo.getCurrentDepth();             // local queues 
          sel[0] = MQC.MQIA_MSG_DELIVERY_SEQUENCE; 
          mqo.inquire(sel, iac, null);
          qds = iac[0];                            
         }
       else if (qtp == MQC.MQQT_ALIAS)              // alias queue 
         {byte[] bac = new byte[MQC.MQ_Q_NAME_LENGTH];
          sel[0] = MQC.MQCA_BASE_Q_NAME;    
          mqo.inquire(sel, null, bac);
          // The base name comes back in a fixed-length field; trim drops trailing blanks and NULs.
          // bqn stays set, and accessGetMsgQueue and accessDelMsgQueue read depth from it.
          bqn = (new String(bac)).trim();          // base queue name is in MQ Cstring format
          if (verb >= 2)
            System.out.println(cid+"Base queue name is "+bqn);
          mqo.close();
          mqo = qmgr.accessQueue(bqn, qoo);        // MQOO_INQUIRE,
          // A local variable; the field qtp keeps the alias type.
          int qtp = mqo.getQueueType();         
          if (qtp == MQC.MQQT_LOCAL)
            {qdp = mqo.getCurrentDepth();          // local queue depth = number of objects for get
             sel[0] = MQC.MQIA_MSG_DELIVERY_SEQUENCE; 
             mqo.inquire(sel, iac, null);
             qds = iac[0];                            
            }
          else
            {qdp = -1; 
             System.out.println(cid+"Base queue type is "+qtp+", cannot inquire queue depth");
            } 
        }
        else
          {qdp = -1;                               // other WMQ queue types
           System.out.println(cid+"WMQ queue type is "+qtp+", cannot inquire queue depth");
          }  
      // Delivery sequence is checked only when a depth was found; any sequence other than FIFO
      // turns the result into -2.
      if (cds && qdp >= 0)                         // and MQ reports a value
        {if (qds == MQC.MQMDS_FIFO)
           {if (verb >= 3)
              System.out.println(cid+"Message delivery sequence FIFO is acceptable");
           }   
         else if (qds == MQC.MQMDS_PRIORITY)
           {if (verb >= 1)
              System.out.println(cid+"Message delivery sequence PRIORITY is not acceptable");
            qdp = -2;
           }
         else
           {if (verb >= 1)
              System.out.println(cid+"Message delivery sequence "+qds+" is unknown");
            qdp = -2;
           }
        }
       mqo.close();
       qmgr.disconnect(); 
       return qdp;
      }
     catch (MQException ex) 
       {MQXRS = ex.reasonCode;
        System.out.println(cid+"Inquire queue "+ex);
        if (MQXRS == MQException.MQRC_Q_MGR_NAME_ERROR)
          {System.out.println(cid+"Queue manager name "+qmn+" is invalid");
          }
        if (mqo != null)
          try {mqo.close();} catch (MQException e) {}
        if (qmgr != null)
          try {qmgr.disconnect();} catch (MQException e) {}
        // MQ failures return the negated reason code, which also stays in MQXRS.
        return -MQXRS;
      } 
  }     
/**
 *  accessGetMsgQueue opens the specified queue; returns -RC, or +depth if succesful.
 *  @param qnm queue name
 *  @return qdepth of opened MQ queue, or -RC
*/
  public int accessGetMsgQueue( String qnm )
  {
    int ret = 0;                                      // assume fine return
    int qoi = MQC.MQOO_INQUIRE;                       // queue open options for depth 
    int qob = MQC.MQOO_BROWSE;                        // queue open options for browse  
    if (MQXRS != 0)
      return -MQXRS;

    mqn = qnm;                                        // save queue name for getMessage()
    // sds.sdafn supplies DataMediumName for the history entries written during this run.
    sdafn = sds.sdafn;                                // save l-qualifier for mwh file names, if available
    try
      {if (bqn != null)                               // alias queue used
         qnm = bqn;                                   // inquire base queue depth
       
       if (verb >= 3)
         System.out.println(cid+"Access queue "+qnm+" to get source queue depth");
       msgQ = qmgr.accessQueue(qnm, qoi);             // MQOO_INQUIRE,
       ret  = msgQ.getCurrentDepth();                 // queue depth

       if (verb >= 3)
         System.out.println(cid+"Access queue "+mqn+" to browse messages");
       // The browse handle replaces the inquire handle and stays open; getMessage walks the queue
       // from its start with MQGMO_BROWSE_NEXT.
       msgQ.close();                                  // release the inquire handle
       msgQ = null;
       msgQ = qmgr.accessQueue(mqn, qob);             // MQOO_BROWSE,
                                                      // and leave opened, to process every message 
       gmoM.options=MQC.MQGMO_BROWSE_NEXT;            // browse the messages in sequence
       return ret;
      }
    catch (MQException ex)
      {MQXRS = ex.reasonCode;
       System.out.println(cid+"Access get msg queue MQException "+ex);
       return -MQXRS;
      } 
  }     
/**
 *  accessDelMsgQueue opens the specified queue; returns -RC, or +depth if succesful.
 *  @param qnm queue name
 *  @return qdepth of opened MQ queue, or -RC
*/
  public int accessDelMsgQueue( String qnm )
  {
    int ret = 0;                                      // assume fine return
    int qoi = MQC.MQOO_INQUIRE;                       // queue open options for depth 
    int qoo = MQC.MQOO_INPUT_EXCLUSIVE;               // queue open options for delete  
    sdafn = sds.sdafn;                                // save l-qualifier for mwh file names, if available
    if (MQXRS != 0)
      return -MQXRS;
    
    mqn = qnm;                                        // save queue name for getMessage()
    try
      {if (bqn != null)                               // alias queue used
         qnm = bqn;                                   // inquire base queue depth
       
       if (verb >= 3)
         System.out.println(cid+"Access queue "+qnm+" to get source queue depth");
       msgQ = qmgr.accessQueue(qnm, qoi);             // MQOO_INQUIRE,
       ret  = msgQ.getCurrentDepth();                 // queue depth
       
       if (verb >= 3)
         System.out.println(cid+"Access queue "+mqn+" to delete messages");
       msgQ.close();                                  // release the inquire handle
       msgQ = null;
       msgQ = qmgr.accessQueue(mqn, qoo);             // need a real open, so explicit syncpoint works.
       // Gets are under syncpoint, so removals become final only when updateCtrlMsg commits.
       // Exclusive input keeps other getters off the queue while it is open.
       gmoM.options=MQC.MQGMO_SYNCPOINT;              // delete the first message
       return ret;
      }
    catch (MQException ex)
      {MQXRS = ex.reasonCode;
       System.out.println(cid+"Access delete msg queue MQException "+ex);
       return -MQXRS;
      } 
  }     
/**
 *  accessPutMsgQueue opens the specified queue; returns MQRC
 *  @param qnm queue name
 *  @param qmn queue manager name
 *  @return 0, or -RC of the MQ queue open
*/
  public int accessPutMsgQueue( String qnm, String qmn )
  {
    int ret = 0;                                      // assume fine return
    int qoo = MQC.MQOO_OUTPUT;                        // queue open options  
    if (MQXRS != 0)
      return -MQXRS;
    // mqn later fills QueueName in the history entries, and tqm fills bytes 8-15 of generated
    // message ids.
    mqn = qnm;                                        // save queue name for putMessage()
    tqm = qmn;                                        // and target queue manager name
    try
      {if (verb >= 3)
         System.out.println(cid+"Open target queue "+qnm+" in qmgr "+qmn);
       msgQ = qmgr.accessQueue(qnm, qoo, qmn, null, null);
       return ret;
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       System.out.println(cid+"Access put msg queue MQException "+ex);
       return -MQXRS;
      } 
  }     
/**
 *  getMessage gets the next message from the current queue;
 *  @return >0 = message length, else -rc
*/
  public int getMessage()
  {
    return getMessage(null);
  }
/**
 *  getMessage gets the next message from the current queue;
 *  @param mi = message id to be read; null means get next
 *  @return >0 = message length, else -rc
*/
  public int getMessage( byte[] mi )
  {
    try
      {mid = mi;                                    // get specific message id, if given
       msg = new MQMessage();
       // A null id takes the next message in the mode set by the last access method; a given id
       // selects that message.
       msg.messageId = mid;
       msgQ.get(msg, gmoM);                         // get or browse the next message
       msl = msg.getMessageLength();
       mid = msg.messageId;
                                                    // peek at MQ header length and nv component
       msg.seek(8);                                 // skip rfh id and version fields 
       mhl = msg.readInt();                         // overall length of all MQ headers
       msg.readInt();                               // skip first header encoding in any case
       bcs = msg.readInt();                         // message body ccsid as set by edit jobs
       msg.seek(32);                                // get first header NameValue ccsid
       ncs = msg.readInt();
       fhl = msg.readInt();                               
       return msl;
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       if (MQXRS == MQException.MQRC_GET_INHIBITED)
         System.out.println(cid+"Get inhibited by source queue "+mqn);
       else
         System.out.println(cid+"getMqMessage: "+ex);
      } 
    catch (EOFException e) 
      {System.out.println(cid+"getMqMessage: "+e);
       // Read errors outside MQ report reason 8.
       MQXRS = 8;
      }
    catch (IOException e) 
      {System.out.println(cid+"getMqMessage: "+e);
       MQXRS = 8;
      }

    return -MQXRS;
  }
/**
 *  getCidFolder returns the ComIbmDni XML folder from the current WMQ message
 *  @param seq the application message sequence number
 *  @return the ComIbmDni folder or an empty string
*/
  public String getCidFolder( int seq )
  {
    String ret = "";
    int thl = mhl;
    int chl = fhl;                                    // NV component length
    // NV data of the first pair starts at 40, right after the fixed part and the 4-byte length
    // already read into fhl.
    int chp = 40;                                     // SdqRfh2Nvp 
  
    if (verb >= 4)
      {System.out.print("\n"+cid+"Scan for "+XF_DNI+" folder in the header of MQ message "+seq+":");
       try
         {byte[] hdr = new byte[thl];
          msg.seek(0);
          msg.readFully(hdr, 0, thl);
          sds.printBaInCxFormat(hdr, 20);
          System.out.print("\n");
         }
       catch (IOException e) 
         {System.out.println(cid+"getMqHeader: "+e);
         }
       }
    if (!msg.format.equals(MQC.MQFMT_RF_HEADER_2))   // message must have RFH2 header
        return "";

    // 23 is the length of "<ComIbmDni></ComIbmDni>", the shortest folder that can match.
    if (chl < 23)                                     // message needs at least a minimal XML beginning
        return "";

    if (verb >= 4)
      System.out.println(cid+"Total MQ header length is "+thl+", first NV data length is "+chl);

    // readStringOfByteLength decodes with the message characterSet, so it must be the
    // NameValueCCSID before any NV string is read.
    msg.characterSet = ncs;                           // set message charset, to read nv component 
    try                                               // scan for nv, knowing that body follows header
      {msg.seek(chp);                                 // setup to read first nv entry

       while (chp < thl)
       {ret = msg.readStringOfByteLength(chl);        // try to read an nv string as CHAR
        if ((ret.indexOf("<"+XF_DNI+">")) == 0)       // message is a ComIbmDni folder
          return ret;

        // chp moves past the current data and the next 4-byte length field, to the next NV data.
        // Example: 200 bytes at 40 give 244, with the length field at 240.
        chp += (chl+4);                               // point to next nv
        // Fewer than 23 bytes left before the header end cannot hold a minimal folder, so the scan
        // ends.
        if (chp+23 >= thl)                            // assume there is no more
          return "";

        // The string read left the stream on the length field that belongs to the data at chp.
        chl = msg.readInt();                          // get the next nv string length
        if (verb >= 4)
          System.out.println(cid+"Next NV data length is "+chl);
       }
       return "";                                      // not found
      }
    catch (EOFException e) 
      {System.out.println(cid+"getCidFolder: "+e);
       return "";
      }
    catch (IOException e) 
      {System.out.println(cid+"getCidFolder: "+e);
       return "";
      }
  }  
/**
 *  getPayload returns the payload portion of the current WMQ message
 *  @param seq the application message sequence number
 *  @return message body or null
*/
  public byte[] getPayload( int seq )
  {
    // Example: 1000 bytes in total with a 440-byte header leave a 560-byte body; 0 or less gives
    // null.
    int mbl = msl-mhl;
    if (mbl <= 0)
      {if (verb >= 4)
         System.out.println(cid+"MQ message body is empty");
       return null;
      }
  
    byte[] ret = new byte[mbl];
    try
      {if (verb >= 4)
         System.out.print("\n"+cid+"Body of MQ message "+seq+" reads:");
       msg.seek(mhl);                              // skip to message body
       msg.readFully(ret);
       if (verb >= 4)
         sds.printBaInCxFormat(ret, 20);
       if (verb >= 4)
         System.out.print("\n");
       return ret;
      }
    catch (IOException e) 
      {System.out.println(cid+"getPayload: "+e);
      }
    return null;
  }  
/**
 *  getMessageId returns the message id from the current WMQ message
 *  @return mid or null
*/
  public byte[] getMessageId()
  {
    return mid;
  }      
/**
 *  getMsgHdrLength returns the total MQ message header length
 *  @return mhl
*/
  public int getMsgHdrLength()
  {
    return mhl;
  }      
/**
 *  getMsgBodyCCSID returns the message body ccsid
 *  @return ccsid of the MQ message, as set by edit jobs
*/
  public int getMsgBodyCCSID()
  {
    return bcs;
  }      
/**
 *  deleteMessage deletes an existing message on the current queue without reading its data;
 *  the syncpoint level is kept back for program controlled commits;
 *  the resulting MQRC_TRUNCATED_MSG_ACCEPTED is regarded as success.
 *  @param mi message id, if known, else null 
 *  @return error indicator 
*/
  private int deleteMessage( byte[] mi )
  {
    int ret = 0;

    // Keeps that expected reason out of the MQ exception log until the get is done.
    MQException.logExclude(MQException.MQRC_TRUNCATED_MSG_ACCEPTED);
    try
      {gmoM.options=MQC.MQGMO_SYNCPOINT|MQC.MQGMO_ACCEPT_TRUNCATED_MSG; // delete the message, accept truncation
       mid = mi;                                        // get specific message id, if given
       msg = new MQMessage();
       msg.messageId = mid;
       // A maximum length of 0 with MQGMO_ACCEPT_TRUNCATED_MSG removes the message without moving
       // its data. MQ then reports MQRC_TRUNCATED_MSG_ACCEPTED, which is taken as success.
       msgQ.get(msg, gmoM, 0);
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       if (MQXRS == MQException.MQRC_TRUNCATED_MSG_ACCEPTED)
         MQXRS = 0;
       else        
         {if (MQXRS == MQException.MQRC_GET_INHIBITED)
            System.out.println(cid+"Get inhibited by source queue "+mqn);
          else
            System.out.println(cid+"Delete MQException "+ex);
          ret = -MQXRS;
         }
      } 

    MQException.logInclude(MQException.MQRC_TRUNCATED_MSG_ACCEPTED);
    return ret;
  }
/**
 *  delApplMsgs removes the application messages represented by the id vector from their MQ queue
 *  @param sdv = selection id vector
 *  @return  -rc or number of messages removed
*/
  public int delApplMsgs( DnqcbSdv sdv )
  {
    int ret = 0;
    int sta = 0;
    int num = sdv.getIdvSize();
    int msc  = 0;
    int msz  = 0;
    int cnt  = 0;
    long mts = System.nanoTime();
    long mtm = mts;

    String cidf = null;
    byte[] bdy  = null;
    int    bdyl = 0;
    
    if (verb >= 2)
      System.out.println("\n"+cid+"Remove "+num+" messages from source queue "+
                                 qmnm+"("+mqn+")");
    if (verb >= 3)
      if (mwhreq)
        System.out.println(cid+"Process ComIbmDni headers for MWH update");
      else                                       
        System.out.println(cid+"Get/Delete MQ message without reading message data");       
    if (verb >= 3)
      System.out.println(cid+"UOW size is "+cmx+" messages or "+csz+"MB");
         
    for (int i=0; i < num; i++) 
      {if (DnqcbSdf.fIShouldStop)                   // a stop request has been detected 
         { System.out.println("\n"+cid+"Delete application messages loop stops "
                            +  "immediately upon request from JVM");
           // -10 marks a stop request; the code after the loop backs out the unit in progress.
           ret = -10;
           break;                                   // stop immediately
         }

       mid = sdv.getFromIDV(i);
      
       // getMessage uses the current gmoM options; after accessDelMsgQueue that is a syncpoint
       // get, so the message is removed as well as read.
       if (mwhreq)
         {ret = getMessage(mid);
          if (ret > 0)
            {cidf = createMwhBody(i+1);
             bdy  = getPayload(i+1);
             bdyl = (bdy == null) ? 0 : bdy.length;  // header only, no message body
            }
         }
       else
         ret = deleteMessage(mid);

       // Backout puts back only the uncommitted removals; units already committed through
       // updateCtrlMsg stay removed.
       if (ret < 0)                                 // exception
         {if (verb >= 3)
            System.out.println(cid+"Try to backout uncommitted queue modifications");
          try
           {qmgr.backout();
           } 
           catch (MQException e) {}                 // continue, get message in error
          return ret;
         }
                                                 
       if (mwhreq && cidf != null)                  // have a mwh body - cidf is null only if none was created from current message
         {if (mwh == null)                          // initialize mwh put
            {mwh = new DnqcbMwh(qmgr, verb); 
             mwh.open(wfnin, wfnou, wfnan, wfnun);
            }
          mwh.setStatus("SDF_EXPORT");
          mwh.setContent(mwhcid);
          if (bdy != null) mwh.setBody(bdy, bdyl, false);
          mwh.put(msg.messageId, cidf, i+1);
         }
       // getTotalMessageLength is the length of the message on the queue, so the size limit counts
       // whole messages even though deleteMessage moves no data.
       msz += msg.getTotalMessageLength();

       msc++;                                       // count committable message
       cnt++;
       if (cnt%10000 == 0 && verb >= 2)             // DelCount, 'first', 'next'
         {String txt = cid+cnt/1000+".000"+grp+" 10.000 messages deleted in";  
          sds.printTimeInterval(mtm, txt);
          if (cnt < 90000) grp = nx1;
          else             grp = nx2;
          mtm = System.nanoTime();
         } 
       // Commit when either limit is reached. msz/MB is integer division, so only whole megabytes
       // count: with csz 1 the size limit is met at 1,048,576 bytes. A cmx or csz of 0 ends the
       // unit after every message.
       if (cmx <= msc || csz <= msz/MB) 
         {if (verb >= 4)
            System.out.println(cid+"UOW contains "+msc+" messages with "+msz+" characters");
          if (cmx <= msc && verb >= 4)
            System.out.println(cid+"UOW end due to a commit count of "+cmx+" messages");
          else if (csz <= msz/MB && verb >= 4)
            System.out.println(cid+"UOW end due to a commit size of "+csz+" MB");
                                                    // export task: 19 = completed, 12 = running
          if (i+1 == num)
            sta = 19;
          else
            sta = 12;
            
          // updateCtrlMsg performs the commit. Status 19 marks the last selected message, 12 any
          // earlier one.
          updateCtrlMsg(sta, 0, msc);
          // A failed update ends the loop; the code after the loop returns -MQXRS.
          if (MQXRS != 0)
            i = num;
          msc = 0;
          msz = 0;
         }
      }                        
    
    if (ret < 0)                                    // exception
      {if (verb >= 3)
         System.out.println(cid+"Try to backout uncommitted queue modifications");
       try
        {qmgr.backout();
        } 
        catch (MQException e) {}                    // continue, get message in error
       return ret;
      }  
    if (msc > 0)                                    // still something to commit
      {if (verb >= 3)
         System.out.println("\n"+cid+"Final UOW has "+msc+" messages with "+msz+" characters");
       updateCtrlMsg(19, 0, msc);
      }
    String txt = cid+cnt+" messages deleted in groups of "+cmx+" msgs in";  
    if (MQXRS == 0 && num > cmx && verb >= 2)       // get timer if some real work was done
      sds.printTimeInterval(mts, txt);
    if (MQXRS != 0)
      return -MQXRS;

    return cnt;
  }     
/**
 *  putApplMessage puts one application message into the defined queue;
 *  the syncpoint level is kept back for program controlled commits.
 *  @param rec content of acurrent application message 
 *  @param seq message sequence number
 *  @return >0 = message length, else -rc
*/
  public int putApplMessage( byte[] rec, int seq )
  {
    int ret = 0;    
    return putApplMessage(null, rec, seq);
  }
/**
 *  putApplMessage puts one application message into the defined queue;
 *  the syncpoint level is kept back for program controlled commits.
 *  @param hdr WebSphere MQ message header as read from CP/4 file 
 *  @param rec content of acurrent application message 
 *  @param seq message sequence number
 *  @return >0 = message length, else -rc
*/
  public int putApplMessage( byte[] hdr, byte[] rec, int seq )
  {
    int ret = 0;    
    int sta = 0;
    MQMessage msg = null;
    int recl = 0;

    String mhcs = csUTF8;                             // assume UTF-8 Java format w/ Sdf default
    String mhdr = null;                               // DNI message header iff available
    String cidf = null;                               // ComIbmDni folder to be written
        
    // mts 0 means no import is being timed. The first put starts the clock and the closing call
    // resets it.
    if (mts == 0)
      {mts = System.nanoTime();
       mpc = 0;
      }  
    if (hdr != null)
      mhdr = new String( hdr );                       // default to platform charset
    sdafn = sds.sdafn;                                // fully qualified archive data set name 

    try
      {if (hdr != null)
         {if (hdr[0] == Elth)                         // EBCDIC header detected
            mhcs = cs1047;
          mhdr = new String( hdr, mhcs );             // set charset from source medium
         }
       // A null record closes the import: whatever is still uncommitted is committed with status
       // 9.
       if (rec == null)                               // if this was the last message put in a group
         {ret = updateCtrlMsg( 9, 0, msc );           // import task completed
          if (ret >= 0)
            {String txt = cid+mpc+" messages put in groups of "+cmx+" msgs in";  
             if (mpc > cmx && verb >= 2)  
               {sds.printTimeInterval(mts, txt);
                System.out.println(cid+"Average SD message length was "+mbz/mpc+" characters");
               }
             ret = 0;
            }
          mts = 0;
         }
       else     
         {MQException.logExclude( 2009 );
          msg = new MQMessage();
          msg.format = MQC.MQFMT_RF_HEADER_2;         // initialize message header
          msg.messageId = mid = generateMsgId();      // generate new message id or MQ will do that
          msg.messageType = MQC.MQMT_REQUEST;
          msg.persistence = MQC.MQPER_PERSISTENT;
          msg.priority    = sds.prty;
          msg.replyToQueueName = sds.wrtq;
          msg.replyToQueueManagerName = sds.wqmr;
                                                      // assemble the target message
          writeRfh2(msg, sds.msdv, mhdr, wfnou, seq, rec[0]);

          recl = rec.length;
          msg.write(rec, 0, recl);                    // put file record as msg body

          msgQ.put(msg, pmoM);
          msz += recl;                                // count committable message
          mbz += recl;
          msc++;
          mpc++;
          if (mwhreq)
            {if (mwh == null)                         // initialize mwh put
               {mwh = new DnqcbMwh(qmgr, verb); 
                mwh.open(wfnin, wfnou, wfnan, wfnun);
               }
             // History sequence numbers are shifted by the SDS start file number: seq 3 with ms1 5
             // records 8.
             cidf = createCidFolder(createImportHistoryFolder(seq+ms1)+createDnfFolder());
             mwh.setStatus("SDF_IMPORT");
             mwh.setContent(mwhcid);
             mwh.setBody(rec, recl, true);
             mwh.put(msg.messageId, cidf, seq);
            }
          if (cmx <= msc || csz <= msz/MB) 
            {if (verb >= 4)
               System.out.println(cid+"UOW contains "+msc+" messages with "+msz+" characters");
             if (cmx <= msc && verb >= 4)
               System.out.println(cid+"UOW end due to a commit count of "+cmx+" messages");
             else if (csz <= msz/MB && verb >= 4)
               System.out.println(cid+"UOW end due to a commit size of "+csz+" MB");
             // Status 2 records a running import and commits this unit of work.
             ret = updateCtrlMsg( 2, 0, msc );        // import task running
             msc = 0;
             msz = 0;
            }
         MQException.logInclude( 2009 );
         // A failed control update leaves its negative code as the result instead of the record
         // length.
         if (ret >= 0)
           ret = recl;                                // no exception, return message size as fm putMessage
        } 
      return ret;
     }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       MQException.logInclude( 2009 );
       // With a broken connection no backout is tried.
       if (MQXRS == 2009)
         System.out.println("\n"+cid+"Connection to WMQ manager is broken");
       else
         {if (MQXRS == MQException.MQRC_PUT_INHIBITED)
           System.out.println(cid+"Put inhibited by target queue "+mqn);
          else
           System.out.println(cid+"Put application msg MQException "+ex);
          if (verb >= 3)
           System.out.println(cid+"Try to backout uncommitted queue modifications");
          try
           {qmgr.backout();
           } 
           catch (MQException e) {}                   // continue with code below, get message in error
         }
      } 
    catch (IOException e) 
      {MQException.logInclude( 2009 );
       System.out.println(cid+"Put application msg IOException "+e);
       return -8;
      }
    
    return -MQXRS;
  }   
/** 
 *  generateMsgId returns the byte array for a generated message id;
 *  if the DNQ prefix is specified, our SDF abbreviation is used;
 *  if no prefix or the WMQ prefix is specified, null is returned. 
 *  @return message id for a ComIbmDni MQ message or null
*/
  private byte[] generateMsgId()
  {
     String wmq = "WMQ";                              // MQI default message id prefix
     String dnq = "DNQ";                              // ComIbmDni default message id prefix
     String mip = "DNQ SDF ";                         // SDF message id prefix
     // The eight blanks let substring(0,8) work for short prefixes: "AB" becomes "AB      ".
     String pfx = midpf + "        ";                 // string length insurance
     long ntm = System.nanoTime();                    // generated msgId low order part

     // No prefix, or the MQI prefix, leaves messageId null on the put.
     if (midpf == null)                               // string missing
        return null;
     if (midpf.equals(wmq))                           // MQI default 
        return null;
     if (midpf.equals(dnq))                           // ComIbmDni default
        pfx = mip;                                    // DNQ SDF

     pfx = pfx.substring(0,8);                        // 8 char prefix
     // tqm comes from accessPutMsgQueue and is padded with blanks or cut to 8 characters. Example:
     // "ABC" with "QM1" gives "ABC     QM1     ".
     pfx = pfx + tqm + "        ";                    // append a target queue manager name, and
     pfx = pfx.substring(0,16);                       // limit to 16 chars
     // The 24-byte id is laid out as 8 bytes of prefix, 8 bytes of target queue manager name, then
     // 8 bytes of time.
     byte[] ret = new byte[MQC.MQ_MSG_ID_LENGTH];
     // Copying exactly 16 bytes relies on a single-byte platform charset, where 16 characters give
     // 16 bytes.
     System.arraycopy( pfx.getBytes(), 0, ret, 0, 16 );
                                                      // append the byte unique part
     int i = 8;                                       // only moving the low order 8 bytes
     // Bytes 16-23 take the low 8 bytes of nanoTime, high byte first. Example: 0x0102030405060708
     // gives 01 02 03 04 05 06 07 08. Ids differ only while successive calls see different
     // nanoTime values.
     while (--i >= 0)
       {ret[16+i] = (byte) ntm;
        ntm >>= 8;                    
       }
     return ret;
  }   
/** 
 *  writeRfh2 assembles an RHF2 header for the ComIbmDni folder;
 *  the ccsid of the payload is set in the header, the NV folders are UTF-8;
 *  @param msg message object
 *  @param msd message set name
 *  @param hdr header as from source medium
 *  @param ou organization unit 
 *  @param sn message sequence number 
 *  @param fb first record byte: ASCII '{' or '<' selects ccsid 850, else 1047
 *  @return header length or -8
*/
  private int writeRfh2(MQMessage msg, String msd, String hdr, String ou, int sn, byte fb)
  {            
    int rfhv  = MQC.MQRFH_VERSION_2;            
    int enc   = 785;                                 // numeric encoding
    int ccsv  = 1208;                                // UTF-8 xml 
    int ccsp  = 1047;                                // EBCDIC payload
    int flag  = 0;                                  // used to indicate PL is in MCD folder, default = no
    try
      {byte[] rfh  = "RFH ".getBytes();
       byte[] fmid = "MQSTR   ".getBytes();

       String mcds = null;
       byte[] mcdf = null;
       int    mcdl = 0;

       if (msd != null)
         {mcds = createMcdHeader(msd);
          mcdf = mcds.getBytes(csUTF8);            // in UTF-8 as the ComIbmDni nvp folder
          mcdl = mcdf.length;
         }
       String dnim = createComIbmDniMsg(hdr, ou, sn);
       byte[] dnif = dnim.getBytes(csUTF8);          // in UTF-8 as the ComIbmDni nvp folder
       int    dnil = dnif.length;
                                             
       // Only these two ASCII record markers give 850. Every other first byte, including the
       // EBCDIC markers, keeps 1047.
       if (fb == Aobr || fb == Alth)                 // ascii record
         {ccsp = 850;                                // put typical ascii 850
         }
       if (verb >= 4)
         {System.out.println(cid+"RFH2: PL CCSID "+ccsp+", NV CCSID "+ccsv+", NameValue Data: "); 
          DnqcbXml xml = new DnqcbXml(mcds);
          if (mcdl > 0)
            System.out.println(xml.format("   "));
          System.out.print(xml.format("|  ", dnim));
          System.out.print("\n");
         }
       // Example: a ComIbmDni folder of 400 bytes gives 440; a 32-byte mcd folder adds 36 more,
       // for 476. getMessage reads this back as mhl, and getPayload uses it as the body offset.
       int thl = 8+32+dnil;                          // 36 bytes fixed RFH2 part, 4 bytes NV length, NV data
       if (mcdl > 0)
         thl += 4+mcdl;                              // and length of message set header
       
       // The write order must match the offsets getMessage reads. When the mcd folder is present
       // it comes first, so getCidFolder meets ComIbmDni as the second NV pair.
       msg.write(rfh);                               // RFH
       msg.writeInt(rfhv);                           // VERSION
       msg.writeInt(thl);                            // LENGTH
       msg.writeInt(enc);                            // ENCODING
       msg.writeInt(ccsp);                           // CODED CHARACTER SET
       msg.write(fmid);                              // FORMAT
       msg.writeInt(flag);                           // FLAGS
       msg.writeInt(ccsv);                           // NAME VALUE CCSID
       if (mcdl > 0)
         {msg.writeInt(mcdl);                        // NVP LENGTH - optional MCD folder
          msg.write(mcdf);                           // NVP DATA
         }
       msg.writeInt(dnil);                           // NVP LENGTH - obligatory ComIbmDni folder
       msg.write(dnif);                              // NVP DATA
       return thl;
      }
    catch (UnsupportedEncodingException ue) 
      {System.out.println(cid+"UnsupportedEncodingException "+ue);
       return -8;
      }
    catch (IOException e) 
      {System.out.println(cid+"Write RFH2 elements IOException "+e);
       return -8;
      }
  }  
/** 
 *  closeMsgQueue closes a queue 
 *  @return  RC=0 
*/
   public int closeMsgQueue()
   {
    int ret = 0;
    try
      {msgQ.close();
       msgQ = null;
       return ret;
      } 
     catch (MQException ex) 
       {MQXRS = ex.reasonCode;
        System.out.println(cid+"Close msg queue MQException "+ex);
        return -MQXRS;
      } 
   }  
/** 
 *  processQ2Q moves or copies MQ messages 
 *  @param sdv selection MQ msg id vector of messages to be moved
 *  @param sqn source queue name
 *  @param tqm target queue manager name
 *  @param tqn target queue name
 *  @param cpy false = move, true = copy messages
 *  @return  number of handled elements, or -RC 
*/
   public int processQ2Q( DnqcbSdv sdv, String sqn, String tqm, String tqn, boolean cpy )
   {
    int ret = 0;
    int qgo = 0;
    int qpo = MQC.MQOO_OUTPUT;
    int mlg = 0;
    int num = 0;                                      // number of handled MQ elements of the batch
    int msc = 0;                                      // number of handled elements since last commit
    String grp = ": first";
    String nx1 = ":  next";
    String nx2 = ": next";
    int cnt  = 0;
    long mts = System.nanoTime();
    long mtm = mts;
    boolean del = false;
    String fid = null;

    if (cpy)                                          // command id
      fid = "Copy ";
    else
      fid = "Move ";
                                                      // delete requested?
    if (!cpy && (tqn.equals(tqVd1) || tqn.equals(tqVd2)))
        del = true;
    MQMessage msg = null;
    gmoM.options = MQC.MQGMO_SYNCPOINT;

    num = sdv.getIdvSize();                           // get element count of subset MQ vector
    if (MQXRS != 0)
      return -MQXRS;
    mqn = tqn;                                        // target queue
    try   
      {if (verb >=3)
         System.out.println(cid+fid+num+" queue elements, UOW size is "+cmx+" elements");

       if (verb >=3)
         System.out.println(cid+"Open source queue "+sqn+" to get messages");
       // With MQGMO_BROWSE_NEXT each get searches forward from the browse cursor for the given id,
       // so copy finds ids only in queue order, and source messages stay.
       if (cpy)                                       // copy browses, move gets
         {qgo = MQC.MQOO_BROWSE;
          gmoM.options = MQC.MQGMO_BROWSE_NEXT;
         }
       else
         {qgo = MQC.MQOO_INPUT_EXCLUSIVE;
          gmoM.options = MQC.MQGMO_SYNCPOINT;
         }
       // Move uses exclusive input and syncpoint gets, so removals wait for the commit.
       sQueue = qmgr.accessQueue(sqn, qgo);
       if (del)
         {if (verb >= 2)
            System.out.println(cid+"The source queue elements in the selected subset will be deleted");
         }
       else
         {if (verb >= 3)
            System.out.println(cid+"Open target queue "+tqn+" in qmgr "+tqm+" to put messages");
          tQueue = qmgr.accessQueue(tqn, qpo, tqm, null, null);
         }
       for (int i=0; i < num; i++) 
        {if (DnqcbSdf.fIShouldStop)                   // a stop request has been detected 
         { System.out.println("\n"+cid+"Handle queue elements loop stops "
                            +  "immediately upon request from JVM");
           ret = -10;
           break;                                   // stop immediately
         }
         msg = new MQMessage( );
         msg.messageId = sdv.getFromIDV(i);          // get msg id from selection
         if (verb >= 4)
           {System.out.print("\n"+cid+"Get queue element "+(i+1));
            sds.printBaInCxFormat(msg.messageId, 20);
           }
         sQueue.get(msg, gmoM);
         if (del)
           {if (verb >= 4)
              System.out.println(cid+"Queue element "+(i+1)+" was deleted");
           }
         else
           {if (verb >= 4)
              System.out.println(cid+"Put queue element "+(i+1));
            if (cpy)                                 // let put generate a new message id
               msg.messageId = null;
            // pmoM puts are under syncpoint, so target messages appear only after a commit.
            tQueue.put(msg, pmoM);
           }
         msc++;                                      // memorize an uncommitted element
         cnt++;                                      // and a total element handled
         // ret counts handled elements and becomes the result unless an error or stop replaces it.
         ret++;
         if (cnt%10000 == 0 && verb >= 2)            // DelCount 'first', 'next'
           {String txt = cid+cnt/1000+".000"+grp+" 10.000 queue elements handled in";  
            sds.printTimeInterval(mtm, txt, rt.totalMemory()/MB);
            if (cnt < 90000) grp = nx1;
            else             grp = nx2;
            mtm = System.nanoTime();
           } 
         // Only the count limit applies here; csz is not checked.
         if (cmx <= msc)                             // need to commit
           {if (verb >= 4)
              System.out.println(cid+"UOW contains "+msc+" messages");
            // One commit covers both the source gets and the target puts of this unit.
            qmgr.commit();
            if (MQXRS != 0)
              i = num;
            msc = 0;
           }
        }
      }  
    catch (MQException ex) 
     {MQXRS = ex.reasonCode;
      if (MQXRS == MQException.MQRC_TRUNCATED_MSG_ACCEPTED)
        System.out.println(cid+"Message was truncated");
      else if (MQXRS == MQException.MQRC_GET_INHIBITED)
        System.out.println(cid+"Get inhibited by source queue "+sqn);
      else if (MQXRS == MQException.MQRC_NO_MSG_AVAILABLE)
        {System.out.println(cid+"Message not found, MQ msgId is");
         sds.printBaInCxFormat(msg.messageId, 20);
        }
      else
        System.out.println(cid+"Move Q2Q MQException "+ex);
      ret = -MQXRS;
     } 
    
    // On error or stop only the current unit is backed out; earlier committed units stay done.
    if (ret < 0)                                 // exception
      {if (verb >= 3)
         System.out.println(cid+"Try to backout uncommitted queue modifications");
       try
        {qmgr.backout();
        }
        catch (MQException e) {}                 // continue with code below, get message in error
       try
         {if (sQueue != null)                         // cleanup the resources
            {sQueue.close();
             sQueue = null;
            }
          if (tQueue != null)
            {tQueue.close();
             tQueue = null;
            }
         }
         catch (MQException ex) 
           {System.out.println(cid+"Close source or target queue MQException");}
       return ret;
      }  
    // A failed final commit is reported as -RC instead of the handled count.
    if (msc > 0)                                 // still something to commit
      {if (verb >= 3)
         System.out.println("\n"+cid+"Final UOW has "+msc+" messages");
       try
        {qmgr.commit();
        } 
        catch (MQException e)                     // commit failed
         {MQXRS = e.reasonCode;
          System.out.println(cid+"Final commit MQException "+e);
          ret = -MQXRS;
         }
      }
    String txt = cid+cnt+" queue elements handled in groups of "+cmx+" elements in";  
    if (MQXRS == 0 && num > cmx && verb >= 2)         // get timer if some real work was done
      sds.printTimeInterval(mts, txt);
    try
      {if (sQueue != null)                            // cleanup the resources
         {sQueue.close();
          sQueue = null;
         }
       if (tQueue != null)                  
         {tQueue.close();
          tQueue = null;
         }
      }
      catch (MQException ex) 
        {System.out.println(cid+"Close source or target queue MQException");}

    return ret;
  }     
/** 
 *  inquireCtrlMsg browses the SDF control message of another SDF instance; 
 *  if mi is null, the queue is accessed just to check its depth;
 *  if mi is a valid SDF message id, msg attributes are returned.
 *  @param qnm MQ queue name for ctlQ message browse
 *  @param mi MQ message id for ctlQ message to browse, or null for queue depth check only
 *  @param ci MQ correlation id for ctlQ message to browse, or null for queue depth check only
 *  @return the queue depth if only the depth is asked for or the queue is empty,
 *  -rc in case of errors, or the status of the control message 
*/
  public int inquireCtrlMsg( String qnm, String mi, String ci )
  {
    int ret = 0;
    int qoo = MQC.MQOO_OUTPUT;                       // open queue for put
    int qio = MQC.MQOO_INPUT_EXCLUSIVE | MQC.MQOO_INQUIRE; // open queue exclusively with inquire
    if (MQXRS != 0)
      return -MQXRS;

    try
      {if (mi != null)                               // convert ids to internal UTF-8
         cmsgid = mi.getBytes(csUTF8);
       if (ci != null)
         cmcoid = ci.getBytes(csUTF8);   
      }
    catch (UnsupportedEncodingException ue) 
      {System.out.println(cid+"UnsupportedEncodingException "+ue);
       return -8;
      }
    // ctime keeps the current time when no control message is found.
    ctime = System.currentTimeMillis ();             // set default current time
    
    MQQueue cqb = null;
    String sbq = bqn;                                // keep the message queue base name
    try
      {int qdp = inquireQueue( qnm, qmnm, false );   // may be -1 for alias or cluster queues
       bqn = sbq;
       if (verb >= 3)
         System.out.println(cid+"SDF control queue contains "+qdp+" elements");
       if (mi == null || qdp == 0)                   // only depth is asked for
         return qdp;

       int qbo = MQC.MQOO_BROWSE | MQC.MQOO_INQUIRE;
       cqb = qmgr.accessQueue( qnm, qbo );

       // Reason 2033 (no message available) is expected and handled below, so it is kept out of
       // the MQ log.
       MQException.logExclude( 2033 );               // caller knows to handle 'end of q'
       MQMessage msg = new MQMessage( );
       // The browse matches both ids, so only this task's control message is read.
       msg.messageId     = cmsgid;                   // set msg id and correl id 
       msg.correlationId = cmcoid; 
       gmoC.options = MQC.MQGMO_BROWSE_NEXT;
       cqb.get(msg, gmoC);                           // browse the control message
                                                 // read the message, SDS does not
       msg.getDataLength();
       // The control message body is 28 bytes: int status, int batch size, int committed count,
       // long last-update time and long task start time, both in milliseconds. updateCtrlMsg
       // writes the same order.
       cmsta = msg.readInt();
       cmbsz = msg.readInt();
       cmcsz = msg.readInt();
       ctime = msg.readLong();
       ttime = msg.readLong();
       if (verb >= 3)
         System.out.println(cid+"Old SDF task start time was "+dfm.format(ttime));
       if (verb >= 3)
         System.out.println(cid+"Old SDF task status is "+cmsta+", "+
                                cmcsz+" of "+cmbsz+" messages were committed");
       cqb.close();
       cqb = null;
       ret = cmsta;
      } 
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       // No control message yet is normal before a first import or export: the reason is cleared
       // and 0 returned.
       if (MQXRS == MQException.MQRC_NO_MSG_AVAILABLE)
         MQXRS = 0;                                 // this is fine, for initial import and export
       else if (MQXRS == MQException.MQRC_OBJECT_IN_USE)
         System.out.println("\n"+cid+"SDF control queue is used by another task");
       else if (MQXRS == MQException.MQRC_GET_INHIBITED)
         System.out.println("\n"+cid+"Get inhibited by control queue "+cqn);
       else if (MQXRS == MQException.MQRC_UNKNOWN_ALIAS_BASE_Q)
         System.out.println("\n"+cid+"Base queue of Alias queue "+qnm+" is unknown");
       else         
         {System.out.println("\n"+cid+"Inquire ctrl msg MQException "+ex);
         }
       ret = -MQXRS;
      } 
    catch (IOException e) 
      {System.out.println(cid+"Inquire control msg IOException "+e);
       ret = -8;
      }
    finally
      {if (cqb != null)
         try {cqb.close();} catch (MQException e) {}
      }

    return ret; 
  }     
/**
 *  getTaskStartTime returns the task start time as date and time string 
*/
  public String getTaskStartTime()
  {
    String ret = "n/a";
    if (ttime != 0)
      ret = dfm.format(ttime); 
    return ret;
  }
/**
 *  listCtrlMsgs browses the SDF control queue;
 *  up to the queue depth, as of get time, the messages are enumerated, and some relevant data displayed.
 *  @return -1 if the queue is empty, -RC in case of errors, else 0
*/
  public int listCtrlMsgs()
  {
    String fnc = "";
    if (MQXRS != 0)
      return -MQXRS;

    try
      {int qbo = MQC.MQOO_BROWSE | MQC.MQOO_INQUIRE; // open queue for browse to know the depth
       MQQueue cqb = qmgr.accessQueue(cqn, qbo);

       int qdp = cqb.getCurrentDepth();
       gmoC.options = MQC.MQGMO_BROWSE_NEXT;
       // -1 marks an empty control queue, distinct from the 0 of a completed listing.
       if (qdp == 0)
         {cqb.close();
          return -1;
         }

       MQMessage msg = null;
       // Exactly the depth read at open is browsed; each get moves the browse cursor on.
       for (int i=0; i < qdp; i++) 
        {msg = new MQMessage( ); 
         cqb.get(msg, gmoC);
                                                // read the message, SDS does not, to get its values
         msg.getDataLength();
         int cmsta = msg.readInt();
         int cmbsz = msg.readInt();
         int cmcsz = msg.readInt();
         long ctime = msg.readLong();
         long ttime = msg.readLong();
         
         String mid = "message id";
         String cor = "correl id";
         try
           {mid = new String(msg.messageId, csUTF8);
            cor = new String(msg.correlationId, csUTF8);
           } 
         catch (UnsupportedEncodingException ue) 
           {System.out.println(cid+"UnsupportedEncodingException "+ue);
           }
         
         // The tens digit tells export from import; only the units digit is shown as status.
         if (cmsta/10 > 0)
           fnc = "Export ";                        // status 10 and above for export tasks
         else
           fnc = "Import ";                        // status 1-9 for import tasks
           
         if (verb >= 3)
           {System.out.println(cid+"SDF "+fnc+
                               "task "+dfm.format(ttime)+" "+mid.trim()+" > "+cor.trim());
            System.out.println("    Status "+cmsta%10+", Batch Size "+cmbsz+", committed "+cmcsz+" at "+dfm.format(ctime));
           }
          else if (verb >= 2)
            System.out.println(cid+fnc+mid.trim()+" > "+cor.trim()+" "+cmcsz+"/"+cmbsz+" committed at "+dfm.format(ctime));
          else                
            System.out.println(cid+fnc+mid.trim()+" in status "+cmsta%10+" at "+dfm.format(ctime));
        }

       cqb.close();
       return 0;
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       if (MQXRS == MQException.MQRC_GET_INHIBITED)
         System.out.println(cid+"Get inhibited by control queue "+cqn);
       else
         System.out.println(cid+"MQException "+ex);
       System.out.println(cid+"Browse control queue failed");
       return -MQXRS;
      } 
    catch (IOException e) 
      {System.out.println(cid+"List control msgs IOException "+e);
       return -8;
      }
  }
/**
 *  getCtrlMsgs collects queued subset status and message data
 *  The function can be the import or export flag.
*/
  public Vector getCtrlMsgs( int fs, String ds )
  {
    String fnc = "";
    int fni = 0;
    Vector v = new Vector(0, 10);                    // returned vector of vectors
    String cmsta = null;
    String cmbsz = null;
    String cmcsz = null;
    String ctime = null;
    
    try
    {
      // At most eight control queue names are scanned, stopping at the first null; cqa needs eight
      // slots or a null after the last name.
      for(int q=0;q<8;q++)                           // all control queues
        {if (cqa[q] == null) break;
         
         int qbo = MQC.MQOO_BROWSE | MQC.MQOO_INQUIRE; // open queue for browse to know the depth
         MQQueue cqb = qmgr.accessQueue(cqa[q], qbo);
         int qdp = cqb.getCurrentDepth();
         
         if (verb >= 4)
            System.out.println("\n"+cid+"SDF control queue "+cqa[q]+" contains "+qdp+" elements"); 
         
         gmoC.options = MQC.MQGMO_BROWSE_NEXT;
         if (qdp > 0)
           {MQMessage msg = null;
            
            if (verb >= 4)
              System.out.println(cid+"Collect control messages info, func subset "+fs+", date subset "+ds);
            for (int i=0; i < qdp; i++) 
             {Vector row = new Vector();         // vector of columns
              msg = new MQMessage( ); 
              cqb.get(msg, gmoC);
                    
              int sta = msg.readInt();           // read the message, SDS does not, to get its values
              cmsta = ""+sta%10;
              cmbsz = ""+msg.readInt();
              cmcsz = ""+msg.readInt();
              ctime = dfm.format(msg.readLong());
              // Read only to step past the task start time.
              dfm.format(msg.readLong());        // discard task start time
                  
              String mid = "message id";
              String cor = "correl id";
              try
                 {mid = new String(msg.messageId, csUTF8);
                  cor = new String(msg.correlationId, csUTF8);
                 } 
              catch (UnsupportedEncodingException ue) 
                 {System.out.println(cid+"UnsupportedEncodingException "+ue);
                 }
              if (sta/10 > 0) 
                 {fnc = "Export ";
                  fni = 2;
                 }
              else
                 {fnc = "Import ";
                  fni = 1;
                 }
              row.add(fnc+"task status "+sta%10);    // col 0 
              row.add(mid.trim());                   // col 1
              row.add(cor.trim());                   // col 2
              row.add(ctime);                        // col 3
              row.add(cmbsz+" / "+cmcsz);            // col 4
              row.add(cqa[q]);                       // col 5 

              // ds is a leading part of the "yyyy-MM-dd HH:mm:ss" last-update time; null keeps
              // every date.
              boolean mds = true;                    // no date check chosen
              if (ds != null)                        // or it applies
                mds = ctime.startsWith(ds);

              // fs 1 keeps imports, 2 exports, 3 both.
              if (mds && (fs == 3 || fs == fni))     // 3 selects both functions
                v.add(row);
              }
         }
         cqb.close();
       }
    } 
    catch (MQException ex) 
     {MQXRS = ex.reasonCode;
      if (MQXRS == MQException.MQRC_GET_INHIBITED)
        System.out.println(cid+"Get inhibited by control queue "+cqn);
      else
        System.out.println(cid+"MQException "+ex);
      System.out.println(cid+"Browse control queue failed");
     } 
    catch (IOException e) 
      {System.out.println(cid+"List control msgs IOException "+e);
       MQXRS = 8;
      }
    // Rows collected before an MQ error are still returned; the error stays in MQXRS.
    return v;
  }
/** 
 * getCtrlHdr returns the column headers for the control message table
 */
  public Vector getCtrlHdr()
  {
    Vector header = new Vector();
    header.add("Im- or Export Status");
    header.add("From Source");
    header.add("To Target");
    header.add("Date Time");
    header.add("Batch Size / Commit");
    header.add("Control Queue Name");
    return header;
  }
/**
 *  deleteCtrlMsgs deletes ALL control messages on the SDF control queue.
 *  This is a rather destructive call, as no restriction is made as to the end date, or to the start or end key.
 *  @return MQ error RC resp 0
*/
  public int deleteCtrlMsgs()
  {
    int ret = 0;
    int qoo = MQC.MQOO_INPUT_EXCLUSIVE | MQC.MQOO_INQUIRE;

    try
      {
       if (verb >= 3)
         System.out.println(cid+"Access queue "+cqn+" to delete messages");
       
       ctlQ = qmgr.accessQueue( cqn, qoo );
       int qdp = ctlQ.getCurrentDepth();
       if (qdp == 0)                                 // nothing to delete
         {closeCtrlQueue();
          return ret;
         } 
       
       System.out.println("\n"+cid+"Delete all control message was requested");
       System.out.println(cid+"Control queue depth is "+qdp+"\n");

       MQMessage msg = null;
       // Removals wait for the commit after the loop.
       gmoC.options = MQC.MQGMO_SYNCPOINT;
       String mid = "message id";
       String cor = "correl id";
       
       // Exactly the depth read at open is removed; messages arriving later stay.
       for (int i=0; i < qdp; i++) 
        {msg = new MQMessage( ); 
         ctlQ.get(msg, gmoC);
                                                    // read the message, SDS does not
         if (verb >= 4)
            {cmsta = msg.readInt();
             cmbsz = msg.readInt();
             cmcsz = msg.readInt();
             ctime = msg.readLong();
             
             try                                    // cmsgid may be different from current task
               {mid = new String(msg.messageId, csUTF8);
                cor = new String(msg.correlationId, csUTF8);
               } 
             catch (UnsupportedEncodingException ue) 
               {System.out.println(cid+"UnsupportedEncodingException "+ue);
               }
             System.out.println(cid+"DEL "+mid+" > "+cor+" ...");
             System.out.println("    sta "+cmsta+", bsz "+cmbsz+", csz "+cmcsz+", date "+dfm.format(ctime));
            }
        }
       if (verb >= 4)                              // just some polishing 
         System.out.println("");
       // The queue is closed before the commit; the commit acts on the connection, so the removals
       // still take effect.
       closeCtrlQueue();
       qmgr.commit();
      }
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       if (MQXRS == MQException.MQRC_GET_INHIBITED)
         System.out.println(cid+"Get inhibited by control queue "+cqn);
       else
         System.out.println(cid+"Delete ctrl messages MQException "+ex);
       ret = -MQXRS;
      }
    catch (IOException e) 
      {System.out.println(cid+"Delete control msgs IOException "+e);
       ret = -8;
      }
    
    return ret;
  }
/** 
 *  updateCtrlMsg updates the SDF control message during an import or export task;
 *  status 1 starts a task, 9 completes it, 10 is added for export tasks;
 *  if dcm is set, the control message is deleted when the task completes.
 *  @param sta task status
 *  @param bsz MQ batch size, to be entered when the task starts
 *  @param nms number of new committed messages for this UOW
 *  @return RC=0, or negative MQ RC
*/
  public int updateCtrlMsg( int sta, int bsz, int nms )
  {
    // Example: 19 gives stan 9 and stao 10; 2 gives stan 2 and stao 0.
    int stan = sta%10;                                // get status in the range 1-9
    int stao = (sta/10)*10;                           // get function, 0 or 10 for import or export
    int qoo  = MQC.MQOO_OUTPUT;                       // open queue for put
    int qio  = MQC.MQOO_INPUT_EXCLUSIVE | MQC.MQOO_INQUIRE; // and exclusive get with inquire
    // A sticky error from an earlier call skips the update and also the commit it would perform.
    if (MQXRS != 0)
      return -MQXRS;

    try
      {if (ctlQ == null)                              // need a control queue
         {if (verb >= 2)
            System.out.println(cid+"Access and lock control queue "+cqn+" for update");
          // The open options are distinct bits, so + acts as |. Exclusive input keeps other SDF
          // tasks off the control queue while ctlQ is open; they get MQRC_OBJECT_IN_USE.
          ctlQ = qmgr.accessQueue( cqn, qoo+qio ); 
         }
       MQMessage msg = new MQMessage();
       msg.messageId     = cmsgid;                    // set or reset desired msg id 
       msg.correlationId = cmcoid; 
       msg.characterSet  = 850;

       // These starting values survive only for phases 0 and 1; later phases replace them from the
       // stored message.
       cmsta = 1 + stao;                              // initially 1 for import, 11 for export
       cmbsz = bsz;                                   // batch size
       cmcsz = 0;
       
       // Phases 1-9 remove this task's control message, matched by cmsgid and cmcoid, under
       // syncpoint, so the put below replaces it in the same unit of work. If none matches, the
       // get throws and everything uncommitted is backed out.
       if (stan > 0)                                  // import or export in progress 
        {gmoC.options = MQC.MQGMO_SYNCPOINT;          // read the message to be moved forward 
         ctlQ.get(msg, gmoC);

         // At phase 1 the old contents are dropped and the counters restart at zero.
         if (stan != 1)                               // don't need it for the init msg
           {                                          // read the message, SDS does not, to set up put
            cmsta = msg.readInt();
            cmbsz = msg.readInt();
            cmcsz = msg.readInt();
            ctime = msg.readLong();
            ttime = msg.readLong();
            cmsta = sta;
            // Example: 300 committed so far plus nms 100 give 400.
            cmcsz += nms;  
           }
        }
       ctime = System.currentTimeMillis ();           // update actual time
       // Phases 0 and 1 take the task id from sdf.tst; later phases keep the id read from the
       // stored message.
       if (stan <= 1)                                 // start of new SDF task
         {ttime = sdf.tst;                            // complete and report task id
          if (verb >= 2)
            System.out.println(cid+"SDF task start time (task id) is "+dfm.format(ttime));  
         }
       // With dcm the completed control message is not put back, so the commit leaves it removed.
       if (dcm && stan == 9)                          // final release is to be deleted
         {if (verb >= 3) 
            System.out.println(cid+"Control message of this SDF task is deleted");
         }
       else
         {
          // Rewinds to overwrite the 28 bytes just read with the new values in the same layout.
          msg.setDataOffset(0);                         // write the message again
          msg.writeInt(cmsta);
          msg.writeInt(cmbsz);                          
          msg.writeInt(cmcsz);                           
          msg.writeLong(ctime);
          msg.writeLong(ttime);

          ctlQ.put(msg, pmoC);
         }
       // This commit also commits every application message got or put under syncpoint on qmgr
       // since the last commit. The messages and the committed count therefore change together.
       qmgr.commit();
       if (verb >= 4 && cmcsz > 0)
         System.out.println("\n"+cid+"UOW committed, "+cmcsz+" of "+cmbsz+
                                    " messages at "+dfm.format(ctime));
       // After the final phase the control queue is closed, which releases the exclusive lock.
       if (cmsta%10 == 9)                                // this was final release
         closeCtrlQueue();
      }

    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       if (MQXRS == MQException.MQRC_GET_INHIBITED)
         System.out.println("\n"+cid+"Get inhibited by control queue "+cqn);
       else if (MQXRS == MQException.MQRC_PUT_INHIBITED)
         System.out.println("\n"+cid+"Put inhibited by control queue "+cqn);
       else if (MQXRS == MQException.MQRC_OBJECT_IN_USE)
         System.out.println("\n"+cid+"SDF control queue is used by another task");
       else         
         System.out.println("\n"+cid+"Update ctrl msg MQException "+ex);
       if (verb >= 3)
         System.out.println(cid+"Try to backout uncommitted queue modifications");
       try
        {qmgr.backout();
        } 
        catch (MQException e) {}              // continue with code below, get msg in error
      }
    catch (IOException e) 
      {System.out.println(cid+"Update control msg IOException "+e);
       MQXRS = 8;
      }
    
    return -MQXRS;
  }     
/** 
 *  closeCtrlQueue closes a control queue 
 *  @return  RC=0 
*/
   public int closeCtrlQueue()
   {
     int ret = 0;
     // With a broken connection no close is tried, and ctlQ stays set.
     if (MQXRS == MQException.MQRC_CONNECTION_BROKEN)
       return -MQXRS;
     if (ctlQ == null)
       return 0;

     try
       {if (verb >= 3)
          System.out.println(cid+"Close the control queue");
        
       ctlQ.close();
       ctlQ = null;
       return ret;
      } 
     catch (MQException ex) 
       {MQXRS = ex.reasonCode;
        System.out.println(cid+"Close control queue MQException "+ex);
	return -MQXRS;
      } 
   }  
/** 
 *  backoutQM backs out the work done by the current queue manager 
 *  @return  RC=0 
*/
   public int backoutQM()
   {
    int ret = 0;
    if (qmgr != null)
        {if (verb >= 3)
           System.out.println(cid+"Try to backout uncommitted queue modifications");
         try
          {qmgr.backout();
          } 
         catch (MQException ex) 
          {MQXRS = ex.reasonCode;
           System.out.println(cid+"MQException "+ex);
           System.out.println(cid+"Queue Manager backout failed");
           return -MQXRS;
          } 
        }
    else
      if (verb >= 2)
        System.out.println(cid+"Queue manager object not available, cannot backout queue modifications");

    return ret;
   }  
/** 
 *  disconnectQM disconnects from the queue manager after closing the control queue, if necessary 
 *  @return  RC=0 
*/
   public int disconnectQM()
   {
    int ret = 0;
    if (MQXRS == MQException.MQRC_CONNECTION_BROKEN)
      return -MQXRS;
    try
      {ret = closeCtrlQueue();                       // keep results separated
       if (msgQ != null)  
        {if (verb >= 3)
           System.out.println(cid+"Close message queue");        
         
         msgQ.close();
         msgQ = null;
        }
      if (qmgr != null)  
         {if (verb >= 3)
            System.out.println(cid+"Disconnect from queue manager "+qmnm);
          
          qmgr.disconnect();
          qmgr = null;
         }
       if (mqts != null)
         {MQEnvironment.disableTracing();
          try
            {mqts.close();
            }
          catch (IOException e) {}
          mqts = null;
         }
       return ret;
      } 
    catch (MQException ex) 
      {MQXRS = ex.reasonCode;
       System.out.println(cid+"MQException "+ex);
       System.out.println(cid+"Disconnect from Queue Manager failed");
       return -MQXRS;
      } 
   }  
/** 
 *  setMwhInfo keeps the mwh status and content id 
 *  @param req true, if import or export needs to be memorized
 *  @param cid mwh content id
*/
  public void setMwhInfo( boolean req, int cid )
  {
    // While req is true, each import put and each export removal also sends a history record
    // through mwh.
    mwhreq = req;
    mwhcid = cid;
  }
/** 
 * createMwhBody extends the ComIbmDni folder from a message read from a queue
 * by an empty Function folder and an export history entry.
 * @param seq current sequence number
 * @return CID to be put to the MWH work queue, or null
*/
  private String createMwhBody( int seq )
  {
      String cidf = null;  
      String text = getCidFolder(seq);

      int cidFb  = text.indexOf( "<"+XF_DNI+">");
      int cidHb  = text.indexOf( "<"+XF_HLS+">");
      int cidHe  = text.indexOf( "</"+XF_HLS+">");
      int cidFe  = text.indexOf( "</"+XF_DNI+">");
      // cidFb may be 0 because the NV string starts with the folder; the other tags must follow
      // it. Any missing tag (-1) skips the MWH update for this message.
      if ((cidFb >= 0) && (cidHb > 0) && (cidHe > 0) && (cidFe > 0))
       {String cidFp1 = text.substring(cidFb, cidHb);   // folder begin up to History
        String cidFp2 = text.substring(cidHb, cidHe);   // History up to its end tag
        // "</History>" is 10 characters, so cidHe+10 is the first character after that end tag.
        // The new export entry goes after all existing entries. Renaming XF_HLS needs this offset
        // changed.
        String cidFp3 = text.substring(cidHe+10,cidFe); // after History up to the folder end tag
   
          cidf = cidFp1 + createFolderBegin(  XF_FNC )             // |<Function></Function>|
                        + createFolderEnd(    XF_FNC )               
               + cidFp2 + createExportHistoryItem(seq)             // create
               + createFolderEnd(XF_HLS)                           // </History>
               + cidFp3 + createFolderEnd(XF_DNI);                  // </ComIbmDni>
       }
      else 
       {cidf = null;
        if (verb >= 4)
          System.out.println("\n"+cid+"Mandatory ComIbmDni elements not found in NV data of "
          +text.length()+" bytes:\n    "+text);
        else
          System.out.println("\n"+cid+"Mandatory ComIbmDni elements not found in MQ message, cannot update MWH");
       }
      
    return cidf;
  }     
/**
 *  explainMqRs returns the reason text of some selected MQ reason codes
 *  @param mqrs MQ reason code
 *  @return explanation of the MQ reason code as a string
*/
  public static String explainMqRs( int mqrs )
  {
    // Accepts the negated codes the other methods return.
    if (mqrs < 0) mqrs *= -1;                 // always take MQ rs
    
    String ret = cid+"cannot explain this MQ RS";
        
    if      (mqrs == 2009) ret = "Connection is broken";
    else if (mqrs == 2012) ret = "Remote MQ connection not supported in the zOS USS environment";
    else if (mqrs == 2016) ret = "Get inhibited";
    else if (mqrs == 2018) ret = "Host connection not available";
    else if (mqrs == 2019) ret = "Host connection object invalid";
    else if (mqrs == 2024) ret = "Syncpoint limit reached";
    else if (mqrs == 2033) ret = "No message available, expected message not found";
    else if (mqrs == 2037) ret = "Queue not open for input";
    else if (mqrs == 2038) ret = "Queue not open for inquire";
    else if (mqrs == 2042) ret = "Object in use";
    else if (mqrs == 2051) ret = "Put inhibited";
    else if (mqrs == 2058) ret = "Queue manager name error";
    else if (mqrs == 2059) ret = "Queue manager not available or port number invalid";
    else if (mqrs == 2063) ret = "Security error";
    else if (mqrs == 2067) ret = "Selector error";
    else if (mqrs == 2068) ret = "Selector invalid for this queue type";
    else if (mqrs == 2079) ret = "Truncated message is accepted";
    else if (mqrs == 2082) ret = "Base queue of alias queue is unknown";
    else if (mqrs == 2085) ret = "Unknown object name";
    else if (mqrs == 2087) ret = "Unknown remote queue manager";
    else if (mqrs == 2092) ret = "Transmission queue usage error";
    else if (mqrs == 2142) ret = "Error in message header";
    else if (mqrs == 2161) ret = "Queue manager is about to shut down";
    else if (mqrs == 2195) ret = "Unexpected error, I/O error";
    
    return "MQ RS "+mqrs+": "+ret;
  }   
/**
 *  createMcdHeader creates the xml header for message set definition
 *  @param msd message set name
 *  @return MQ message content descriptor as xml string
*/
  private String  createMcdHeader( String msd )
    {
     StringBuffer s = new StringBuffer(500);
     s.append(createFolderBegin(  XF_MCD ));
     s.append(createDataElement(  XA_MSD, msd ));
     s.append(createFolderEnd(    XF_MCD ));
     // RFH2 NV data lengths are multiples of 4. Up to three blanks are added, then blanks are cut
     // until the UTF-8 byte count is a multiple. Example: 37 bytes plus 3 give 40, kept whole; 40
     // plus 3 give 43, cut to 40.
     s.append("   ");
     String msg = s.toString();
     int msgl = msg.length()-(msg.getBytes(StandardCharsets.UTF_8).length%4);
     return msg.substring(0, msgl);
    }
/**
 *  createComIbmDniMsg creates the dni header with the character data
 *  @param hdr header as read from CP/4 file
 *  @param ou  OU  
 *  @param sn  message sequence number 
 *  @return xml with characters for the ComIbmDni subcategory
*/                                        
  private String  createComIbmDniMsg( String hdr, String ou, int sn )
    {
     String cidf = null;

     if (hdr != null)                                  // try to update input ComIbmDni folder
       {if (verb >= 4)
          System.out.println(cid+"Insert HistoryEntry into existing message header");
        
        int cidFb  = hdr.indexOf( "<"+XF_DNI+">");
        int cidHb  = hdr.indexOf( "<"+XF_HLS+">");
        int cidHe  = hdr.indexOf( "</"+XF_HLS+">");
        int cidFe  = hdr.indexOf( "</"+XF_DNI+">");
        // A header without all four tags is not patched; a new folder is built from scratch below.
        if ((cidFb >= 0) && (cidHb > 0) && (cidHe > 0) && (cidFe > 0))
         {String cidFp1 = hdr.substring(cidFb, cidHb);
          String cidFp2 = hdr.substring(cidHb, cidHe);
          // The same fixed skip over "</History>" as in createMwhBody. The new import entry is
          // appended after the existing entries.
          String cidFp3 = hdr.substring(cidHe+10,cidFe);

          cidf = cidFp1 + cidFp2 + createImportHistoryItem(sn+ms1)
                        + createFolderEnd(XF_HLS) + cidFp3 + createFolderEnd(XF_DNI)+"   ";
          // Same multiple-of-4 rule: 101 characters plus 3 give 104, kept whole.
          int msgl = cidf.length()-(cidf.getBytes(StandardCharsets.UTF_8).length%4);
          return cidf.substring(0, msgl);
         } 
         else
           {if (verb >= 4)
              System.out.println("\n"+cid+"Mandatory elements not found in input message header of "
              +hdr.length()+" bytes:\n    "+hdr);
            else
              System.out.println("\n"+cid+"Mandatory elements not found in input message header, cannot update");
            System.out.println(cid+"A new message header will be created from scratch");
           }
       }
     
     if (verb >= 4)                                   // create from scratch
        System.out.println(cid+"Create ComIbmDni message header from scratch");
     StringBuffer s = new StringBuffer(500);
     s.append(createFolderBegin(  XF_DNI ));
     s.append(createDataElement(  XA_VER, XD_VER ));
     s.append(createDataElement(  XA_OUN, ou     ));
     s.append(createImportHistoryFolder(sn+ms1));
     s.append(createDnfFolder());
 
     s.append(createFolderEnd(    XF_DNI ));
     s.append("   ");
     cidf = s.toString();
     // Same multiple-of-4 rule as the patched folder above.
     int msgl = cidf.length()-(cidf.getBytes(StandardCharsets.UTF_8).length%4);
     return cidf.substring(0, msgl);
    }
/**
 *  createImportHistoryFolder creates the History and the import history xml header subcategory for ComIbmDni folder
 *  @param sn message sequence number - log
 *  @return the History folder as xml string
*/
  private String  createImportHistoryFolder( int sn )
    {
     StringBuffer s = new StringBuffer(1000);
     s.append(createFolderBegin(  XF_HLS ));
     s.append(createImportHistoryItem(sn)); 
     s.append(createFolderEnd(    XF_HLS ));
     return s.toString();
    }
/**
 *  createImportHistoryItem creates the import history item for the History category of the xml header ComIbmDni folder
 *  @param sn message sequence number 
 *  @return the HistoryEntry as xml string
*/
  private String  createImportHistoryItem( int sn )
    {
    // History timestamps are UTC with milliseconds, from a fresh formatter on every call.
    TimeZone tz = TimeZone.getTimeZone("UTC");
    DateFormat ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    ts.setTimeZone(tz);
    String dtm = ts.format(System.currentTimeMillis ());

    StringBuffer s = new StringBuffer(1000);
     s.append(createFolderBegin(  XF_HLI ));       // HistoryEntry

     s.append(createDataElement(  XA_UID, uid ));  // UserId
     s.append(createDataElement(  XA_DTM, dtm ));  // TimeStamp
     s.append(createDataElement(  XA_QTP, XD_QTP));// QueueType
     s.append(createDataElement(  XA_QNM, mqn )); // QueueName
     s.append(createDataElement(  XA_QMG, qmnm));  // QueueManager
     s.append(createDataElement(  XA_CNM, XD_CNM));// Component
     s.append(createDataElement(  XA_SRV, XD_SRV));// Service
     s.append(createFolderBegin(  XF_SRV)) ;       // ServiceInformation
     s.append(createDataElement(  XA_SDA, sdafn));  // DataMediumName
     s.append(createDataElement(  XA_SDN, sn));     // DataMediumSeqNum
     s.append(createFolderEnd(    XF_SRV ));        // /ServiceInformation
     s.append(createDataElement(  XA_FNC, XD_FCI));// Function
     s.append(createDataElement(  XA_FCR, XD_FCR));// FunctionResult

     s.append(createFolderEnd(    XF_HLI));        // /HistoryEntry
     return s.toString();
    }
/**
 *  createExportHistoryItem creates the export history item for the History category of the xml header ComIbmDni folder
 *  @param sn message sequence number 
 *  @return the HistoryEntry as xml string
*/
  public String  createExportHistoryItem( int sn )
    {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    DateFormat ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    ts.setTimeZone(tz);
    String dtm = ts.format(System.currentTimeMillis ());

    StringBuffer s = new StringBuffer(1000);
     s.append(createFolderBegin(  XF_HLI ));       // HistoryEntry

     s.append(createDataElement(  XA_UID, uid ));  // UserId
     s.append(createDataElement(  XA_DTM, dtm ));  // TimeStamp
     s.append(createDataElement(  XA_QTP, XD_QTP));// QueueType
     s.append(createDataElement(  XA_QNM, mqn ));  // QueueName
     s.append(createDataElement(  XA_QMG, qmnm));  // QueueManager
     s.append(createDataElement(  XA_CNM, XD_CNM));// Component
     s.append(createDataElement(  XA_SRV, XD_SRV));// Service
     s.append(createFolderBegin(  XF_SRV)) ;       // ServiceInformation
     s.append(createDataElement(  XA_SDA, sdafn));  // DataMediumName
     s.append(createDataElement(  XA_SDN, sn));     // DataMediumSeqNum
     s.append(createFolderEnd(    XF_SRV ));        // /ServiceInformation
     s.append(createDataElement(  XA_FNC, XD_FCX));// Function
     s.append(createDataElement(  XA_FCR, XD_FCR));// FunctionResult

     s.append(createFolderEnd(    XF_HLI));        // /HistoryEntry
     return s.toString();
    }
/**
 *  createDnfFolder creates the initial dni function folder
 *  @return the Dnf folder as xml string
*/
  private String  createDnfFolder( )
    {
     StringBuffer s = new StringBuffer(500);
     s.append(createFolderBegin(  XF_DNF ));       // Dnf
     s.append(createDataElement(  XA_VER, XD_VER));// Version

     s.append(createFolderBegin(  XF_FIN));        // FIN

     s.append(createDataElement(  XA_VER, XD_VER));// Version
     
     if (wfnan != null || wfnun != null)
       {s.append(createFolderBegin(  XF_AIN));     // ApplicationInformation
        if (wfnan != null)
          s.append(createDataElement(  XA_APP, wfnan));// ApplicationInformation-Application
        if (wfnun != null)
          s.append(createDataElement(  XA_USR, wfnun));// ApplicationInformation-User
        s.append(createFolderEnd(    XF_AIN));      // /ApplicationInformation
       }
     s.append(createDataElement(  XA_ACK, XD_ACK));// AcknowledgmentMode
     s.append(createDataElement(  XA_RES, XD_RES));// ResponseMode
     s.append(createDataElement(  XA_MVI, wfnmv));   // MessageValid
     s.append(createDataElement(  XA_ERR, XD_ERR));// ErrorMode
     
     s.append(createFolderEnd(    XF_FIN));        // /FIN
     s.append(createFolderEnd(    XF_DNF));        // /Dnf
     return s.toString();
    }
/**
 *  createCidFolder creates the ComIbmDni folder
 *  @param in ComIbmDni contents as one string, or null
 *  @return ComIbmDni folder as one string
*/
  private String  createCidFolder( String in )
    {
     DateFormat ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
     ts.format(System.currentTimeMillis ());
     
     StringBuffer s = new StringBuffer(4000);
     
     s.append(createFolderBegin(  XF_DNI ));
     s.append(createDataElement ( XA_VER, XD_VER ));

     s.append(createDataElement ( XA_OUN, wfnou ));
     s.append(createFolderBegin(  XF_FNC));        // Function
     s.append(createFolderEnd(    XF_FNC));        // /Function

     // in carries the History and Dnf folders; this folder gets no multiple-of-4 padding.
     if (in != null) s.append(in);

     s.append(createFolderEnd(    XF_DNI ));
     return s.toString();
    }
/**
 *  folder tags - simple assembly of data elements with tags
*/
  private String  createFolderBegin( String tag )
    {
     return "<"+tag+">"; 
    }
  private String  createFolderEnd( String tag )
    {
     return "</"+tag+">";
    }            
  private String  createDataElement( String tag, int data )
    {
     return "<"+tag+">"+data+"</"+tag+">";
    }            
  private String  createDataElement( String tag, String data )
    {
     // A null value gives an empty element, such as "<DataMediumName/>" when sdafn is unset.
     if (data == null)
       return "<"+tag+"/>";
     return "<"+tag+">"+data+"</"+tag+">";
    }
}
