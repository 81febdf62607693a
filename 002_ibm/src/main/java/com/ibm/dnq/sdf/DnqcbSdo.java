package com.ibm.dnq.sdf;

/**
  * SDF Message to SDO Export Command Class
  */

public class DnqcbSdo {
  final static String cname = "DnqcbSdo" ;
  final static String cid = "SDO " ;
  final static String cvers = "1.1.0  10/01/2009" ;
  final static String Copyr =
    "\n" +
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
    "* with IBM Corp.\n" +
    "" ;

  final static int csof = 10 ;
  final static String fid = "export" ;  /* Task function ID */
  final static String cos = "DnqSdfCos";  /* SDF MWH message CoS */

  DnqcbSds sds ;
  DnqcbSdf sdf ;
  DnqcbSdo sdo ;

  boolean chk = false ;
  boolean qry = false ;
  boolean ous = false ;
  boolean dxf = false ;
  boolean mwh = false ;
  boolean nst = false ;
  boolean xmh = false ;
  int verb = 1 ;
  /**
   * After checkParameters, 0 and 1 lead to processCommand and values above 1 lead to
   * restartCommand.
   */
  int xtst = 0 ;  /* Previous SDF task status */

  long stm, mtm, etm ;  /* Timestamps */
  String[] argv ;

  String ofnm = null ;  /* SDO output file name */
  String oftp = "HFS file" ; 
  boolean osds = false ;  /* SDO output is data set */
  boolean osdx = false ;  /* SDO output exists already */
  boolean osdr = false ;  /* SDO output replacement allowed */
  int ofsz = 0 ;  /* SDO output size */
  int ofrc = 0 ;  /* SDO RC from file writing */
  int ofcc = 0 ;  /* SDO CC */
  String wmqm = null ;  /* SDF Message Queue manager name */
  String wmqo = null ;  /* SDF Message Output Queue name */
  /**
   * A value of 0 in either limit turns off the limit messages in checkParameters.
   */
  int wmqx = 0 ;  /* Max number of messages */
  int wmqz = 0 ;  /* Max SDO batch size in MB */
  int sqrc = 0 ;  /* Number of SD vector elements read */
  int sqcc = 0 ;  /* SDO CC */
  String wfnin = null ; /* SDF DNI Instance name */
  String wfnou = null ; /* SDF DNI OrgUnit name */
  String ctlqn = null ; /* SDF/SDO Control queue name */
  String rld = null ;  // Resource lock directory
  String tid = "task d/t";  // Task ID

  /** Constructor ...........................................................
    * Class name is DnqcbSdo
    * return - Void
    * param sdfobj - SDF Command object
    ......................................................................... */
  public DnqcbSdo (DnqcbSdf sdfobj) {
    /* set initial values, time, objects, flags, filenames, queue names ... */
    stm = System.nanoTime() ;
    sds = DnqcbSdf.sds ;
    sdo = this ;

    sdf = sdfobj ;
    chk = sdf.chk ;
    qry = sdf.qry ;
    ous = sdf.ous ;
    dxf = sdf.dxf ;
    mwh = sdf.mwh ;
    nst = sdf.nst ;
    verb = sdf.verb ;
    xmh = sdf.xmh ;
    ofnm = sdf.ofnm ;
    osds = sdf.osds ;
    // Replacement of an existing output is allowed only by the rep option of sdf.
    osdr = sdf.rep ;
    if (osds) {
      // oftp is used only in messages. It does not affect how the output is written.
      if ( DnqcbSds.isPdsMember(ofnm) ) oftp = "MVS PDS member" ;
      else oftp = "MVS data set" ;
    }
    wmqm = sdf.wmqm ;
    wmqo = sdf.wmqo ;
    wfnin = sdf.wfnin ;
    wfnou = sdf.wfnou ;
    ctlqn = sdf.ctlqn ;
    // A value that parseInt rejects, including null, leaves the field at 0, and that 0 is what the
    // message prints.
    try
      { wmqz = Integer.parseInt(sdf.wmqz) ; }
    catch (NumberFormatException nfe) {
      System.out.println( 
          "SDO Max SDO batch size " + sdf.wmqz + " MB is invalid, " + wmqz
          + " is used") ;
    }
    try
      { wmqx = Integer.parseInt(sdf.wmqx) ; }
    catch (NumberFormatException nfe) {
      System.out.println( 
          "SDO Max # of msgs in SDO batch " + sdf.wmqx + " is invalid, " 
          + wmqx + " is used") ;
    }

    if (dxf && verb >= 1) {
      StringBuffer s = new StringBuffer(512) ;
      s.append("\n----------------------------------------------------------------------------") ;
      if (chk)
        s.append("\n| DNQ MM SD Output Utility  1.1.1  11/03/2009     Check SDF Export Command |") ;
      else
        s.append("\n| DNQ MM SD Output Utility  1.1.1  11/03/2009       Process Export Command |") ;
      s.append("\n----------------------------------------------------------------------------") ;
      System.out.println( s.toString() ) ;
    }

    // The event origin must be set before checkParameters writes its first event.
    sds.setEventOrigin("SDF_EXPORT","DNQ_CB_SDF") ;

    if (verb >= 3) sds.showJvmMemory() ;

  } /* DnqcbSdo - Constructor */


  /** run ...................................................................
    * Run Export SDF Command transfer process
    * return - rc from process
    ......................................................................... */
  public int run() {
    int rc = 0 ;
    try {
      /* Check and validate all command parameters */
      rc = checkParameters() ;
      /* Check or process SDF Command */
      if (rc == 0 ) {
        // Check mode is tested first, so -check never restarts or writes anything even when the
        // previous task was interrupted. After a failed parameter check, only rc values below -1
        // disconnect from the queue manager. The -1 results come from the name checks, which run
        // before any queue access.
        if (chk)
          rc = checkResources() ;  /* Check only */
        else
        if (xtst > 1)
          rc = restartCommand() ;  /* Restart previous task */
        else
          rc = processCommand() ;  /* Process new task */
      }
      else
      if (rc < -1) sds.discFromQMgr() ;

    } finally { /* always release resource locks */
      // This runs on every exit path, including exceptions. It does nothing while rld is null, so
      // locks that were never taken, or were already rolled back, are not removed.
      unlockResources() ;
      if (verb >= 1) {
        String pfx = "SDO E" ;
        if (qry) pfx = "SDO Query e" ;
        else
        if (chk) pfx = "SDO Check e" ;
        // The prefix completes the word, so the result reads "SDO Export", "SDO Query export" or
        // "SDO Check export".
        System.out.println("\n" + pfx + "xport WMQ to SDO returns RC " + rc) ;
      }
    } /* try */

    return rc ;
  } /* run */




  /** checkParameters .......................................................
    * Check SDF Export Command parameters and environment
    * return - rc from parameter checking
    ......................................................................... */
  public int checkParameters() {
    int rc = 0 ;

    // All six names are checked without returning early, so every missing one is reported in a
    // single run. Each field must be non-null, since length() is called on it; an empty value or a
    // leading blank counts as not specified.
    System.out.println(" ") ;  // Output preceder

    // The rje option of sdf is switched off when xmh is set and the output is not a data set.
    if (xmh && sdf.rje && !osds) sdf.rje = false ;

    /* Check queue manager name specified */
    if (wmqm.length() == 0 || wmqm.charAt(0) == ' ') {
      System.out.println( cid + 
        "Queue manager name must be specified" ) ;
      rc = -1 ;
    }

    /* Check source queue name specified */
    if (wmqo.length() == 0 || wmqo.charAt(0) == ' ') {
      System.out.println( cid + 
        "Source queue name must be specified" ) ;
      rc = -1 ;
    }

    /* Check SDO output name specified */
    if (ofnm.length() == 0 || ofnm.charAt(0) == ' ') {
      System.out.println( cid + 
        "Output media name must be specified" ) ;
      rc = -1 ;
    }

    /* Check control queue name specified */
    if (ctlqn.length() == 0 || ctlqn.charAt(0) == ' ') {
      System.out.println( cid + 
        "Control queue name must be specified" ) ;
      rc = -1 ;
    }

    /* Check instance name specified */
    if (wfnin.length() == 0 || wfnin.charAt(0) == ' ') {
      System.out.println( cid + 
        "DNI Instance name must be specified" ) ;
      rc = -1 ;
    }

    /* Check organization unit name specified */
    if (wfnou.length() == 0 || wfnou.charAt(0) == ' ') {
      System.out.println( cid + 
        "DNI OrgUnit name must be specified" ) ;
      rc = -1 ;
    }

    /* Create task record with input paramters values */
    if (rc != 0) {
      // On a parameter error a type 3 event is written and the method returns before any lock or
      // queue access.
      String em = sds.writeEvent(3, fid) ;
      if (em != null && verb >= 2) System.out.println(em) ;
      return rc ;
    }
    String em = sds.writeEvent(1, fid, wmqo, ofnm, sdf.tid) ;
    if (em != null && verb >= 2) System.out.println(em) ;
    if (verb >= 1)
      System.out.println( cid + "Message export process starts, verbose level is " + verb ) ;

    if (verb >= 1) {
      System.out.println( " SD Input from " + wmqm + "(" + wmqo + ")" ) ;
      System.out.println( " SD Output  to " + oftp + " " + ofnm ) ;
    }

    if (osds) {
      if ( DnqcbSds.isPdsMember(ofnm) ) {
        if ( sds.existsPds(ofnm) ) {  // Check PDS directory
          if ( sds.existsSeqFile(ofnm) ) {  // Check if member exists
            osdx = true ;
          }
        }
        else {
          System.out.println( "\n" + cid + "output PDS " 
            + DnqcbSds.getPdsName(ofnm) + " does not exist" ) ;
          // A missing PDS stops the task even though the member itself was never looked up.
          if (rc >= 0) rc = -2 ;  // Is not accessible
        }
      }
      else {
        if ( sds.existsSeqFile(ofnm) ) {  // Check if file exists
          osdx = true ;
        }
      }
    }  // is data set
    else {
      if ( sds.existsSeqFile(ofnm) ) {  // Check if file exists
        osdx = true ;
      }
    }
    if (osdx) {
      // Only the DSORG values 8, 3 and 512 are accepted for an existing output. A negative value
      // is reported as not accessible rather than not acceptable.
      if (sds.dsorg != 8 && sds.dsorg != 3 && sds.dsorg != 512) {
        if (sds.dsorg >= 0) {
          System.out.println( "\n" + cid
            + "output data set or file not acceptable, DSORG value is " 
            + sds.dsorg ) ;
          rc = -2 ; 
        }
        else {
          System.out.println( "\n" + cid
            + "output data set or file not accessible" ) ;
          rc = -2 ; 
        }  // dsorg negative
      }  // dsorg not acceptable

      // An existing output without -repl is reported in check mode but leaves rc 0. In other modes
      // it stops the task with -2. The test on rc == 0 skips this when the DSORG test already
      // failed.
      if (rc == 0 && !osdr) {
        System.out.println( "\n" + cid
          + "output " + oftp + " exists, specify -repl to replace it" ) ;
        if (rc >= 0 && !chk) rc = -2 ; 
      }
    }  // osdx flag file/member found

    // Parameter and output errors return before lockResources, so no lock files exist for them.
    if (rc < 0) return rc ;

    /* Set resource locks */
    rc = lockResources() ;
    if (rc < 0) return rc ;

    /* Inquire task status from control queue */
    if (verb >= 2) System.out.println( "\n" + cid + 
      "Inquire SDF " + fid + " task status" ) ;
    String cmid = wmqo ;
    // The control message key is the source queue name, or with -ous the queue and OrgUnit joined
    // by a colon. For example, "Q1" and "OU1" give "Q1:OU1".
    if (ous) cmid = wmqo + ":" + wfnou ;
    xtst = sds.initCtrlMsg(wmqm, ctlqn, cmid, ofnm) ;
    if (xtst < 0) {
      System.out.println( cid + 
        "Initialize control msg returns rc " + xtst ) ;
      // Any negative result ends the check with -2. Only -2085 adds the not-defined hint.
      if (xtst == -2085)
        System.out.println( cid + 
          "Control queue " + wmqm + "(" + ctlqn + ") is not defined"
          + " or cannot be accessed" ) ;
      return -2 ;
    }
    // Only the last decimal digit of the control status is used, so a returned 19 becomes 9 and 11
    // becomes 1. From here on xtst is 0 (new), 1 (resume as new), 9 (normal end) or another digit
    // (interrupted).
    xtst = xtst % 10 ;
    tid = sds.getTaskId() ;

    // A task that ended normally is turned into status 1, so run() processes a new task instead of
    // restarting, because restart happens only for xtst > 1.
    if (xtst == 9) {  // Task has completed normally
      if (verb >= 1) System.out.println( cid + 
        "Previous SDF task with the subject resources has ended normally" ) ;
      xtst = 1 ;
    }
    else
    if (xtst == 0) {  // New SDO task is initialized
      if (verb >= 2) System.out.println( cid + 
        "A new SDF task is initialized" ) ;
    }
    else
    if (xtst == 1) {  // Task has ended before the critical phase
      if (verb >= 1) System.out.println( cid + 
        "Previous SDF task with the subject resources has ended before" ) ;
      if (verb >= 1) System.out.println( 
        "    the critical phase was started, it is completely resumed" ) ;
    }
    else {  // Task was interrupted
      if (verb >= 1)
        System.out.println( cid + 
        "Previous SDF export task was interrupted, SDO task status is " + xtst ) ;
      if (nst) {  // Due to SDO -new, restart will not take place
        if (verb >= 1) System.out.println( cid + 
          "Due to SDO -new, it will not be re-started" ) ;
        if (verb >= 1) System.out.println( cid + 
          "This SDF task is processed as a new SDO task" ) ;
        // With -new, an interrupted task is forced to status 1, so run() takes processCommand
        // instead of restartCommand.
        xtst = 1 ;
      }
      else
      if (verb >= 1) System.out.println( cid + 
          "This SDO task is re-started" ) ;
    }

    /* Inquire queue depth */
    if (verb >= 2)
      System.out.println( "\n" + cid + "Inquire source queue" ) ;
    else
    if (verb >= 1) System.out.println("") ;

    // A positive result is the queue depth. 0 means empty, -1 means the depth could not be read,
    // -2 means non-FIFO delivery, and any other negative value is the negated WMQ reason code.
    // Every non-positive result ends with -2 after the locks are taken, and run() then unlocks
    // them.
    int qdp = sds.inquireQueue(wmqm, wmqo, true) ;
    if (qdp > 0) {
      if (verb >= 1)
        System.out.println( cid + "Source queue contains " + qdp + " messages" ) ;
      // These lines are informational only. The limits themselves are applied by getFromQueue.
      if (wmqx > 0 && qdp > wmqx && verb >= 1)
        System.out.println( cid + "A maximum of " + wmqx
          + " messages will be exported, see SDO parameter " + "-export_cnt" ) ;
      if (wmqz > 0 && verb >= 1)
        System.out.println( cid + "The output will not exceed " + wmqz
          + " MB, see SDO parameter " + "-export_size" ) ;
    }
    else
    if (qdp == 0) {
      System.out.println( cid + 
        "Source queue " + wmqm + "(" + wmqo + ") is empty" ) ;
      rc = -2 ;
    }
    else
    if (qdp == -1) {
      System.out.println( cid + 
        "Cannot inquire depth of source queue " + wmqm + "(" + wmqo + ")" ) ;
      rc = -2 ;
    }
    else
    if (qdp == -2) {
      System.out.println( cid + 
        "Delivery sequence of source queue " + wmqm + "(" + wmqo + ") is not FIFO" ) ;
      rc = -2 ;
    }
    else
    {
      if (qdp == -2085)
        System.out.println( cid + "Source queue " + wmqo
            + " is not defined or cannot be accessed" ) ;
      else
        System.out.println( cid + "Source queue access failed, WMQ RS is " + (-qdp) ) ;
      rc = -2 ;
    }

    return rc ;
  } /* checkParameters */



  /** lockResources ..........................................................
    * Lock resources (source queue, output .. )
    * return - rc from resource locking
    ......................................................................... */
  public int lockResources() {
    int rc = 0 ;

    // Without a lock directory no locks are taken and rld stays null, so unlockResources returns
    // at once.
    if (sdf.rld == null) return rc ;  // No locking required

    if (ofnm == null || wmqo == null) return rc ;  // Error already
    rld = sdf.rld ;
    // Lock file paths are built only for the messages. For example, rld "L" and queue "Q1" give
    // "L/DNQ_CB_MQLOCK.Q1".
    String rqp = rld + "/" + "DNQ_CB_MQLOCK." + wmqo ;  // MQ resource path
    // Slashes in the output name become underscores so the lock is one file directly under rld.
    // For example, "a/b" gives "DNQ_CB_SDLOCK.a_b".
    String rfp = rld + "/" + "DNQ_CB_SDLOCK." + sds.sdafn.replace('/', '_') ;
                                                   // SDA resource path

    if (verb >= 3) sds.printTimeStamp("\n" + cid + 
      "Lock SDO resources at") ;

    rc = sds.lockMQ(wmqo, rld) ; // Set MQ resource lock
    if (rc < 0) {
      System.out.println( cid + "Source queue " + wmqo 
        + " is locked by another SDF task" ) ;
      // Clearing rld keeps the finally block in run() from deleting lock files owned by the other
      // task.
      rld = null ;  // No unlocking has to happen
      return rc ;
    }
    else {
      if (verb >= 3) System.out.println( cid + "Resource lock file " + rqp
        + " has been created" ) ;
    }

    rc = sds.lockSD(sds.sdafn, rld) ;
    if (rc < 0) {
      System.out.println( cid + "Output " + oftp + " " + ofnm 
        + " is locked by another SDF task" ) ;
      // The MQ lock is taken first, so it is released here when the output lock fails. The task
      // then holds either both locks or none.
      if (sds.unlockMQ(wmqo, rld) == 0) {
        if (verb >= 3) System.out.println( cid + "Resource lock file " + rqp
          + " has been removed" ) ;
      }
      else
        if (verb >= 3) System.out.println( cid + "Delete resource lock file " + rqp
          + " failed" ) ;
      rld = null ;  // No unlocking has to happen
    }
    else {
        if (verb >= 3) System.out.println( cid + "Resource lock file " + rfp
          + " has been created" ) ;
    }

    return rc ;
  } /* lockResources */



  /** unlockResources ........................................................
    * Unlock resources
    ......................................................................... */
  public void unlockResources() {

    if (rld == null || ofnm == null || wmqo == null) return ;

    if (verb >= 3) sds.printTimeStamp("\n" + cid + 
      "Unlock SDO resources at") ;

    // Locks are released in the reverse order of lockResources: the output lock first, then the MQ
    // lock.
    String rfp = rld + "/" + "DNQ_CB_SDLOCK." + sds.sdafn.replace('/', '_') ;
    if (sds.unlockSD(sds.sdafn, rld) == 0) {
      if (verb >= 3) System.out.println( cid + "Resource lock file " + rfp
        + " has been removed" ) ;
    }
    else
      if (verb >= 3) System.out.println( cid + "Delete resource lock file " + rfp
        + " failed" ) ;

    String rqp = rld + "/" + "DNQ_CB_MQLOCK." + wmqo ;
    if (sds.unlockMQ(wmqo, rld) == 0) {
      if (verb >= 3) System.out.println( cid + "Resource lock file " + rqp
        + " has been removed" ) ;
    }
    else
      if (verb >= 3) System.out.println( cid + "Delete resource lock file " + rqp
        + " failed" ) ;
    
  } /* unlockResources */



  /** checkResources ........................................................
    * Check SDF resources (queue, file,) and re-execution option
    * return - rc from processing
    */
  public int checkResources() {
    int rc = 0 ;

    /* Check if read is requested */
    if (qry) {
      if (verb >= 1) System.out.println( cid + 
        "Query SDF " + fid + " command was requested, source queue is not read" ) ;
    }
    else {
      /* Get SD messages from specified queue */
      sqcc = sds.getFromQueue(wmqm, wmqo, wmqz, wmqx) ;
      if (sqcc < 0) {
        System.out.println( "\n" + cid + 
          "source queue input error " + sqcc ) ;
        sds.discFromQMgr() ;
        return sqcc ;
      }
      sqrc = sds.sdvsz ;
      if (verb >= 3) System.out.println( cid + 
        "Read source queue returns " + sqcc + " characters" ) ;
      if (verb >= 3) System.out.println( cid + 
        "The SDV contains " + sqrc + " elements" ) ;
      if (verb >= 3) sds.showJvmMemory() ;
      if (verb >= 4) sds.printMsgVector() ;
    }



    /* Informational messages for Check command */
    if (verb >= 1) {
      if (xtst > 1) {
        System.out.print( cid + 
          "Output " + oftp + " " + sds.sdafn ) ;
        if (osdx)
          System.out.println( " has already been created, " +
            "\n    it will not be created again" ) ;
        else
          System.out.println( " was not found, " +
            "\n    it will not be created again" ) ;
      }
      else {  // xtst
        System.out.print( "\n" + cid + 
          "Output " + oftp + " " + sds.sdafn ) ;
        if (osdx)
          System.out.println( " exists already" ) ;
        else
          System.out.println( " does not exist" ) ;
        if (osds) {
          // The suggested -fmo value is derived from the vector read above and is offered only for
          // data set output.
          String fmo = sds.editSdoFileModeDp(ofnm, sds.sdvbc) ;
          if (fmo != null) {
            System.out.println( cid + "Suggested output format parameter reads:" ) ;
            System.out.println( cid + "-fmo " + fmo ) ;
          }
        }
        if (qry)
          System.out.print( cid + "Query " ) ;
        else
          System.out.print( cid + "Check " ) ;
        System.out.println( "SDF "
          + fid + " command was requested, output file is not written" ) ;
      }
    }

    /* Disconnect queue manager if active */
    sds.discFromQMgr() ;

    return rc ;
  } /* checkResources */



  /** restartCommand .........................................................
    * Restart Export Command after interruption
    * return - rc from processing
    ......................................................................... */
  public int restartCommand() { 
    int rc = 0 ;

    /* Write event and log message with task id */
    sdf.tid = tid ;
    // A restart writes a type 2 event that carries the task id of the interrupted task, taken from
    // the control queue.
    String em = sds.writeEvent(2, fid, sdf.tid) ;
    if (em != null && verb >= 2) System.out.println(em) ;

    /* Get MWH environment options from DNI configuration record */
    if (mwh) {
      if (verb >= 3) System.out.println( "\n" + cid +
        "Get SDF MWH attributes from DNI configuration" ) ;
      rc = sds.getSdfCos(cos) ;
    }
    else
    {
      if (verb >= 3) System.out.println( "\n" + cid +
        "DNI MWH processing is disabled in this SDF task" ) ;
    }
    // rc is still 0 here when MWH processing is disabled, so only a failed getSdfCos stops the
    // task.
    if (rc != 0) {
      System.out.println( "\n" + cid +
        "Get SDF attributes from DNI config failed, RC " + rc ) ;
      sds.discFromQMgr() ;
      return rc ;
    } 

    /* Informational message about termination */
    if (verb >= 1) {
      System.out.println("\n" + cid +
        "Re-start old SDF " + fid + " task") ;
      System.out.print( cid + 
          "Output " + oftp + " " + sds.sdafn ) ;
        if (osdx)
          System.out.println( " has already been created, " +
            "\n    it will not be created again" ) ;
        else
          System.out.println( " was not found, " +
            "\n    it will not be created again" ) ;
    }

    /* Delete messages used in previous original command */
    if (sdf.keep) {  // Keep messages , reset task only 
      if (verb >= 1) System.out.println( cid + 
        "Exported messages are kept in the source queue " + wmqo ) ;
    }
    else {  // remove old undeleted messages from source queue
      System.out.println( cid + 
        "Delete remaining source queue messages" ) ;
      sqcc = sds.delRemaining(wmqm, wmqo) ;
      // A result of 0 deleted messages is treated like an error and becomes the return code.
      if (sqcc > 0) {
        if (verb >= 1) System.out.println( cid +
          sqcc + " messages deleted from " + wmqo ) ;
      }
      else {
        System.out.println( "\n" + cid + 
          "Delete messages from SDO source queue failed, rc " + sqcc ) ;
        System.out.println( cid + 
          "Correct the error and re-submit the SDO job ..." ) ;
        System.out.println( "    " +
            "to delete the remaining messages from the SDO source queue" ) ;
        rc = sqcc ;
      }
    }

    /* Disconnect queue manager if active */
    sds.discFromQMgr() ;

    return rc ;
  } /* restartCommand */



  /** processCommand .........................................................
    * Process Export Command up to termination or interruption
    * return - rc from processing
    ......................................................................... */
  public int processCommand() {
    int rc = 0 ;

    /* Possibly get MWH environment options from DNI configuration message */
    if (mwh) {
      if (verb >= 3) System.out.println( "\n" + cid +
        "Get SDF MWH attributes from DNI configuration" ) ;
      rc = sds.getSdfCos(cos) ;
    }
    else {
      if (verb >= 3) System.out.println( "\n" + cid +
        "DNI MWH processing is disabled in this SDF task" ) ;
    }
    if (rc != 0) {
      System.out.println( "\n" + cid +
        "Get SDF attributes from DNI config failed, RC " + rc ) ;
      sds.discFromQMgr() ;
      return rc ;
    } 

    if (verb >= 2) System.out.println( "\n" + cid + 
        "Process new SDF " + fid + " task" ) ;
    
        /* Get SD messages from msg queue */
    sqcc = sds.getFromQueue(wmqm, wmqo, wmqz, wmqx) ;
    if (sqcc >= 0) {
      sqrc = sds.sdvsz ;
      if (verb >= 3) System.out.println( cid + 
        "Read message queue returns " + sqcc + " characters" ) ;
      if (verb >= 3) System.out.println( cid + 
        "The SDV contains " + sqrc + " elements of max " + sds.sdvxl + " characters." ) ;
      if (verb >= 3) sds.showJvmMemory() ;
      if (verb >= 4) sds.printMsgVector() ;

      /* Write SDO data to selected file */
      if (verb >= 1) {
        System.out.print( "\n" + cid + 
          "Output " + oftp + " " + sds.sdafn ) ;
        if (osds && sdf.dacmd != null) {
          if (osdx)
            System.out.println( " exists already, " +
              "\n    the specified ALLOC command will be executed" ) ;
          else
            System.out.println( " does not exist, " +
              "\n    it will be allocated using the specified ALLOC command" ) ;
        }
        else {
          if (osdx)
            System.out.println( " exists already, " +
              "\n    it will be deleted and re-created" ) ;
          else
            System.out.println( " will be created" ) ;
        }
      }

      // The output is written completely before any message is removed from the source queue. If
      // the write fails, the queue is left untouched and the negative result is returned.
      ofcc = sds.writeSeqData(ofnm) ;
      if (ofcc >= 0) {
        if (verb >= 1)
          System.out.println( cid
            + "Output " + oftp + " " + sds.sdafn + " contains all exported messages" ) ;

        /* Possibly remove messages sucessfully sent from source queue */
        if (sdf.keep) {  // Keep messages , reset task only 
          if (verb >= 1) System.out.println( cid + 
            "Exported messages are kept in the source queue " + wmqo ) ;
        }
        else {  // Save task status before delete, delete originals
          if (verb >= 3) System.out.println( "\n" + cid +
            "Create or reset SDF " + fid + " task control message, sta is " + xtst ) ;
          // The control message is stored with status xtst + 10 (0 gives 10, 1 gives 11) before
          // any message is deleted. Deletion runs only when this call returns 0 or more, so a
          // failure here leaves every exported message in the source queue.
          rc = sds.setCtrlMsg(xtst + 10, sqrc) ;
          // The task id is read again because setCtrlMsg may create or reset the control message.
          tid = sds.getTaskId() ;
          if (rc >= 0) {
            if (verb >= 1) System.out.println( cid + 
                "Exported messages are about to be removed from " + wmqo ) ;
            sqcc = sds.delFromQueue(wmqm, wmqo) ;
            // As on restart, a deletion count of 0 is reported as a failure and returned as rc.
            if (sqcc > 0) {
              if (verb >= 1) System.out.println( cid + 
                sqcc + " messages removed from " + wmqo ) ;
            }
            else {
              System.out.println( "\n" + cid + 
                "Delete messages from SDO source queue failed, rc " + sqcc ) ;
              System.out.println( cid + 
                "Correct the error and re-submit the SDO job ..." ) ;
              System.out.println( "    " +
                  "to delete the remaining messages from the SDO source queue" ) ;
              rc = sqcc ;
            }
          }
          else {
            System.out.println( "\n" + cid + 
              "Create or reset control msg failed, rc " + rc ) ;
            System.out.println( cid + 
              "Correct the error and re-submit the SDO job ..." ) ;
            System.out.println( "    " +
              "to delete the exported messages from the SDO source queue" ) ;
          }
        }
      }  // ofcc >= 0
      else {  // Cannot write output
        System.out.println( "\n" + cid + 
          "Write output " + oftp + " " + sds.sdafn + " failed" ) ;
        if (osdx)
          System.out.println( cid + 
            "Existing output " + oftp + " " + sds.sdafn + " may have been removed" ) ;
        else
          System.out.println( cid + 
            "Output " + oftp + " " + sds.sdafn + " was not created" ) ;
        System.out.println( "\n" + cid + 
          "Correct the error and re-submit the SDO job" ) ;
        rc = ofcc ;
      }
    }  // sqcc >= 0
    else {  // Queue input error
      System.out.println( "\n" + cid + 
        "Source queue input error " + sqcc ) ;
      System.out.print( cid + 
        "Output " + oftp + " " + sds.sdafn ) ;
      if (osdx)
        System.out.println( " was not modified, " +
          "\n    it still contains the messages of the previous SDO task." ) ;
      else
        System.out.println( " was not created" ) ;
      System.out.println( "\n" + cid + 
        "Correct the error and re-submit the SDO job" ) ;
      rc = sqcc ;
    }

    // Every path through processCommand, successful or not, ends by disconnecting from the queue
    // manager.
    sds.discFromQMgr() ;

    return rc ;
  } /* processCommand */


} /* DnqcbSdo */
