package com.ibm.dnq.sdf;

/***************************************************************************
*                                                                           *
*   DnqcbSdi  -  SDF class to import SD input data to a queue               *
*                                                                           *
* Sequential data can be provided on HFS, MVS data set or MVS PDS member.   *
*                                                                           *
* The -chk option just verifies the input data but does not                 *
* start the import process and does not modify the target queue.            *
*                                                                           *
****************************************************************************/


public class DnqcbSdi { 
  //
  static final String cname = "DnqcbSdi"; 
  static final String cid   = "SDI ";
  static final String cvers = "1.1.0  10/26/2009";
  static final String Copyr = "\n*\n* Licensed materials - Property of Examplesoft\n"
        + "* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Examplesoft Ltd. 2002, 2009  All Rights Reserved.\n"
        + "* \n* US Government Users Restricted Rights - Use, duplication\n"
        + "* or disclosure restricted by GSA ADP Schedule Contract\n"
        + "* with Examplesoft Ltd.\n";
  // constants
  static final int   csof = 0;                  // CONTROL_SDF_OFFSET
  static final String fid = "import";           // SDF function id for events
  static final String cos = "DnqSdfCos";        // SDF COS name for MWH attributes
  // command line parameters (command specific)
  boolean chk = false;                          // check requested
  boolean qry = false;                          // query requested
  boolean dxf = false;                          // verbose prefix for DXF
  boolean dni = false;                          // write DNI events
  boolean nst = false;                          // -new => do not re-start task
  boolean mwh = false;                          // -mwh: use MWH attributes
  int     verb = 1;                             // verbose level 
  // control message contents
  int   itst = 0;                               // import task status
  // elapsed time
  long stm;                                     // start system time (nanosec)
  long mtm;                                     // end time after DNI check
  long etm;                                     // end system time (nanosec)
  String     argv [];                           // input parameters
  DnqcbSdf   sdf  = null;                       // parent SDF object
  DnqcbSdi   sdi  = null;                       // this SDI object
  DnqcbSds   sds  = null;                       // contained SDS object
  // formal parameters (common)
  String ifnm = null;                           // input file name (*)
  String iftp = "HFS file";                     // input file type (text)
  boolean isds = false;                         // true if MVS data sets
  int     ifsz = 0;                             // input count, request size
  int     ifrc = 0;                             // sequential data vector size
  int     ifcc = 0;                             // Read request RC
  int     ms1  = 0;                             // MS start index
  int     ms2  = -1;                            // MS number of msgs
  // formal parameters (PSP/DX specific)
  String wmqm = null;                           // queue manager name (*)
  String wmqt = null;                           // target queue name: Q1
  String wqmt = null;                           // target queue manager: QM1
  String wrtq = null;                           // ReplyToQ: SDF.IQ0001
  String wqmr = null;                           // ReplyToQMgr: QM1
  String wfnin= null;                           // DNI Instance name
  String wfnou= null;                           // DNI OrgUnit name
  String ctlqn= null;                           // SDF control queue name: SDF.CTL
  String rld  = null;                           // Lock Resource Directory
  String tid  = "task d/t";                     // task id (info only)
  
/**************************************************
 * new instance
 **************************************************/
  public DnqcbSdi (DnqcbSdf sdf) {
    stm =System.nanoTime();                      // SDF time
    this.sds = DnqcbSdf.sds;
    this.sdi = this;                             // set SDI pass through
    this.sdf = sdf;
    this.chk = sdf.chk;                          // save parameters
    this.qry = sdf.qry;                          // ..
    this.dxf = sdf.dxf;                          // .. 
    this.dni = sdf.dni;                          // ..
    this.mwh = sdf.mwh;                          // .. 
    this.nst = sdf.nst;                          // .. 
    this.verb= sdf.verb;
    this.ifnm= sdf.ifnm;
    this.isds= sdf.isds;
    this.ms1 = sdf.ms1;                          // msg subset start
    this.ms2 = sdf.ms2;                          // 
    // iftp is used only in messages.
    if (isds) {
      if (DnqcbSds.isPdsMember(ifnm)) {
        iftp = "MVS PDS member";
      } else {
        iftp = "MVS data set";
      }
    }
    this.wmqm = sdf.wmqm;
    this.wqmt = sdf.wqmt;
    this.wmqt = sdf.wmqi;                        // sdi uses wmqi, not wmqt
    this.wqmr = sdf.wqmr;
    this.wrtq = sdf.wrtq;
    this.wfnin= sdf.wfnin;
    this.wfnou= sdf.wfnou;
    this.ctlqn= sdf.ctlqn;
    // PSP/DX only: display banner
    if (this.dxf && verb >= 1) {
      StringBuffer s = new StringBuffer(512);
      s.append("\n----------------------------------------------------------------------------");
      if (this.chk) {
        s.append("\n| DNQ MM SD Input Utility  1.1.1  11/03/2009      Check SDF Import Command |");
      } else {
        s.append("\n| DNQ MM SD Input Utility  1.1.1  11/03/2009        Process Import Command |");
      }
      s.append("\n----------------------------------------------------------------------------");
      System.out.println(s.toString());
    }
    if (verb >= 3) sds.showJvmMemory();          // optionally show memory
  } // end new
  //
  /**************************************************
   * run SDF stuff
   * @return int   return code
   **************************************************/
  public int run () {
    int rc = 0;
    try {
      // validate parameters
      rc = checkParameters();
      if (rc == 0) {
        if (chk) {                              // Only check requested
          rc = checkResources();
        } else {
          // Only a task status from 2 to 8 reaches here. checkParameters turns status 9 (normal
          // end) into 1, and does the same for any status under -new, so those runs import
          // everything again.
          if (itst > 1) {
            rc = restartCommand();               // Re-start interrupted task
          } else {
            rc = processCommand();               // Process import
          }
        }
      } // endif input ok
      else if (rc < -1) sds.discFromQMgr();     // close Q open attempt
    } finally // free lock, final message
      {
        // Runs on every exit, also after an exception. It removes the lock only if this run
        // created it, because a failed lock leaves rld null.
        unlockResources();
        if (verb >= 1) {
          String pfx = "SDI I";                  // msg text prefix
          if (qry) pfx = "SDI Query i";
          else if (chk) pfx = "SDI Check i";
          // The prefix ends mid-word, so the line reads SDI Import, SDI Query import or SDI Check
          // import.
          System.out.println("\n" + pfx + "mport SDI to WMQ returns RC " + rc);
        }
      } // end finally
    return rc;
  } // end run() 
  
/**************************************************
 * check parameters
 * @return int   return code
 **************************************************/
  public int checkParameters  () {
    // Every name is tested before returning, so all missing values are reported in one run. Each
    // must be non-null; a name that is empty or starts with a blank counts as missing.
    int rc = 0;                                  // return code
    System.out.println(" ");
      // check defaulted specs for missing values
      // Sequential input name
      if (ifnm.length() ==0 || ifnm.charAt(0)==' ') {
        System.out.println("SDI Input media name must be specified");
        rc = -1;
      }
      // queue manager name
      if (wmqm.length() ==0 || wmqm.charAt(0)==' ') {
        System.out.println("SDI Queue manager name must be specified");
        rc = -1;
      }
      // target queue name is required
      if (wmqt.length() ==0 || wmqt.charAt(0)==' ') {
        System.out.println("SDI Target queue name must be specified");
        rc = -1;
      }
      // same with ReplyToQueue queue name
      if (wrtq.length() ==0 || wrtq.charAt(0)==' ') {
        System.out.println("SDI ReplyToQueue queue name must be specified");
        rc = -1;
      }
      // ReplyToQueue queue manager name is required
      if (wqmr.length() ==0 || wqmr.charAt(0)==' ') {
        System.out.println("SDI ReplyToQueue queue manager name must be specified");
        rc = -1;
      }
      // control queue name is required
      if (ctlqn.length() ==0 || ctlqn.charAt(0)==' ') {
        System.out.println("SDI Control queue name must be specified");
        rc = -1;
      }
      // DNI instance names (wfnin, wfnou) must be specified
      if (wfnin.length() ==0 || wfnin.charAt(0)==' ') {
        System.out.println("SDI DNI Instance name must be specified");
        rc = -1;
      }
      if (wfnou.length() ==0 || wfnou.charAt(0)==' ') {
        System.out.println("SDI DNI OrgUnit name must be specified");
        rc = -1;
      }
      // if not acceptable: return now w/o initialization delay
      if (rc != 0 && dni) {
        // Parameter errors return before the input is inspected or locked, so this event carries
        // no file or queue names.
        sds.setEventOrigin("SDF_IMPORT","DNQ_CB_SDF");
        String em = sds.writeEvent(3,fid);
        if (em != null && verb >= 2) System.out.println(em);
        return rc;
      }
      else if (rc != 0) {
        return rc;
      }
      // write verbose info message
      if (verb >= 1) System.out.println("SDI Message file import process starts, verbose level is "+verb);
      if (verb >= 1) System.out.println(" SD Input from " + iftp + " " + ifnm);
      if (verb >= 1) System.out.println(" SD Output  to " + wqmt + "(" + wmqt +")");
      // Verify sequential input data: inquire dataset/file and check capabilities
      if (sds.existsSeqFile(ifnm)) {
        // The empty branch accepts these three values. Any other positive value is rejected, and
        // zero or less means the medium could not be read.
        if (sds.dsorg==8 || sds.dsorg==3 || sds.dsorg==512) {     // accepted DSORG values
        } else if (sds.dsorg > 0) {
          System.out.println("\nSDI input data not acceptable, DSORG value is " + sds.dsorg);
          rc = -1;
        } else {
          System.out.println("\nSDI input data medium cannot be read");
          rc = -1;
        }
        // The lock is taken only after the input is known to be usable.
        if (rc == 0) rc = lockResources();
      } // endif file exists
      else {
        System.out.println("\nSDI input "+iftp+" does not exist or cannot be read");
        rc = -1;
      }
      // The event is written on failure too, before returning.
      if (rc != 0 && dni) {
        sds.setEventOrigin("SDF_IMPORT","DNQ_CB_SDF");
        String em = sds.writeEvent(1,fid,ifnm,wmqt,sdf.tid);
        if (em != null && verb >= 2) System.out.println(em);
        return rc;                               // break out now
      }
      else if (rc != 0) {
        return rc;
      }
      // message subset specified => do not rename input
      if (ms1 > 0 || ms2 != -1) {
        if (sdf.sfx != null) {                   // if suffix present
          System.out.println("\nSDI Input file will not be renamed, a message subset is specified");
          // Clearing the suffix here is what stops renameAppend in processCommand and
          // restartCommand, since both rename only when sfx is set.
          sdf.sfx = null;
        }
      } else {
        if (chk && verb >= 1 && sdf.sfx != null) {     // when checking
          String tfn = sds.checkRenameSfx(ifnm,sdf.sfx);
          if (tfn != null) System.out.println("SDI Input file will be renamed similar to " + tfn);
        } // endif check
      } // endif subset
      // Read input data if not query request
      if (!qry) this.ifcc = readSeqData(ifnm);
      if (dni) {                                 // if DNI related
        sds.setEventOrigin("SDF_IMPORT","DNQ_CB_SDF");
        String em = sds.writeEvent(1,fid,ifnm,wmqt,sdf.tid);
        if (em != null && verb >= 2) System.out.println(em);
      }
      // A read error stops here, before any control message is created.
      if (ifcc < 0) return ifcc;                 // error from import read
      //
      // Inquire SDF import task status from control queue
      //
      if (verb >= 2) System.out.println("\nSDI Inquire SDF import task status");
      // Each message subset gets its own control message id. With ifnm A.B, ms1 250 gives A.B:250,
      // ms1 3000 gives A.B:3T, and ms1 0 keeps A.B.
      String cmid   = ifnm;                      // control msg id
      if (ms1 > 0) {
          cmid = ifnm + ":" + ms1;               // subset start is part of the id
          if (ms1%1000 == 0) cmid = ifnm + ":" + (ms1/1000) + "T";
      }
      // The raw result is also kept in itst. A negative value is a failure and ends the check with
      // -1.
      int Rc = this.itst = sds.initCtrlMsg(wmqm,ctlqn,cmid,wmqt);
      if (Rc < 0) {
        System.out.println("SDI Initialize control msg returns rc " + Rc );
        if (Rc == -2085) System.out.println("SDI Control queue " + wmqm+"("+ctlqn+") is not defined or cannot be accessed");
        return -1;
      }
      // Only the last digit is the task status, so 42 becomes 2. Digit 0 is a new task, 1 ended
      // before the critical phase, 9 ended normally, and any other digit was interrupted.
      itst = itst % 10;                          // keep task status digit
      tid  = sds.getTaskId();                    // get SDF task id
      if (itst == 0) {
        if (verb >= 2) System.out.println("SDI A new SDF task is initialized");
      } else {
        if (verb >= 2) System.out.println("SDI Previous SDF task found, SDF task id is " + tid);
        if (itst == 9) {                         // sta=9: already normal end
          if (verb >= 1) System.out.println("SDI Previous SDF task with these resources has ended normally");
          // Treated as a finished earlier run, so run() imports again instead of restarting.
          itst = 1;                              // make this a new task
        }
        else if (itst == 1) {                    // ended before critical phase
          if (verb >= 1) System.out.println("SDI Previous SDF task with these resources has ended before");
          if (verb >= 1) System.out.println("    the critical phase was started, it is completely processed again");
        }
        else {
          if (verb >= 1) System.out.println("SDI Previous SDF import task was interrupted, SDI task status is " + itst);
          if (nst) {
            if (verb >= 1) System.out.println("SDI Due to SDI -new, it will not be re-started");
            if (verb >= 1) System.out.println("SDI This SDF task is processed as a new SDI task");
            // -new forces a full import instead of a restart of the interrupted task.
            itst = 1;
          }
          else {
            if (verb >= 1) System.out.println("SDI This SDI task is re-started");
         }
        } // endelse re-start
      } // endif not a new control message
      // Inquire target queue depth
      if (verb >= 2) System.out.println("\nSDI Inquire target queue " + wqmt + "(" + wmqt +")");
      // Depth -1 only means unknown and is accepted. Other negative values are negated reason
      // codes and fail the check with -1.
      int qdp = sds.inquireQueue(wqmt,wmqt);
      if (qdp > 0) {
        if (verb >= 2) System.out.println("SDI Target queue contains " + qdp + " elements");
      } else if (qdp == 0) {
        if (verb >= 2) System.out.println("SDI Target queue " + wqmt + "(" + wmqt + ") is empty");
      } else if (qdp == -1) {
        if (verb >= 2) System.out.println("SDI Depth of target queue " + wqmt + "(" + wmqt + ") is unknown");
      } else {
        if (qdp == -2058) System.out.println("SDI Target queue queue manager " + wqmt +
            " is not defined or cannot be accessed");
        else if (qdp == -2085) System.out.println("SDI Target queue " + wqmt + "(" + wmqt + ")" +
            " is not defined or cannot be accessed");
        else System.out.println("SDI Target queue access failed, WMQ RS is " + (-qdp));
        rc = -1;
        sds.discFromQMgr();                      // close Q open attempt
      }
      return rc;
    } // end checkParameters
  
    /***********************************************************
     * process SDF lock resources (sds.sdafn)
     * @return int   return code, negative if locked
     ***********************************************************/
    public int lockResources () {
      int rc = 0;
      // Without a lock resource directory no lock is taken: rc stays 0 and rld stays null, so
      // nothing is unlocked at the end.
      if (sdf.rld != null) {
          // Lock service is available
          this.rld = sdf.rld;                    // set lock resource dir
          if (verb >= 3) {
              sds.printTimeStamp("\nSDI Lock SDI resources at");
          }
          rc = sds.lockSD(sds.sdafn,rld);        // lock SD Input resources
          if (rc < 0) {
              // A negative rc means another task holds the lock. rld is then cleared so the
              // finally block in run() leaves that lock alone.
              System.out.println("SDI Input "+iftp+" "+ifnm+" is locked by another SDF task");
              this.rld = null;                   // no unlock at end
          } else {
              // Built the same way as in unlockResources and used only for the message. With rld
              // /tmp/lk and sdafn a/b it is /tmp/lk/DNQ_CB_SDLOCK.a_b.
              String rfp = this.rld + "/"+"DNQ_CB_SDLOCK."+sds.sdafn.replace('/','_');     // resource lock file name
              if (verb >= 3) System.out.println("SDI Resource lock file "+rfp+" has been created");
          }
      }
      return rc;
    }
  
    /***********************************************************
       * unlock SDI SDF resources: called in "finally" processing
       ***********************************************************/
      public void unlockResources () {
        // test whether lock has been created, i.e. lock dir was available
        if (rld != null && ifnm != null) {
          // rld stays set only after a successful lockSD, so this releases only a lock this run
          // created.
          String rfp = rld + "/"+"DNQ_CB_SDLOCK."+sds.sdafn.replace('/','_');     // resource lock file name
          if (verb >= 3) sds.printTimeStamp("\nSDI Unlock SDI resources at");
          if (sds.unlockSD(sds.sdafn,rld) == 0) {
              if (verb >= 3) System.out.println("SDI Resource lock file "+rfp+" has been removed");
          } else {
              if (verb >= 3) System.out.println("SDI Delete resource lock file "+rfp+" failed");
          }
        }
      } // end unlockResources
    
  /***********************************************************
   * check resources (sds.sdafn)
   ***********************************************************/
  public int checkResources () {
    int rc = 0;                                  // return code
    // Inform about check processing 
    if (qry) {
      if (verb >= 1) System.out.println("\nSDI Query SDF import command was requested, input file is not read");
    } else {
      // ifcc is positive here, since checkParameters returns on a read error. The final rc comes
      // from checkRemaining.
      if (verb >= 1 && ifcc > 0) System.out.println("SDI Check SDF import command was requested, target queue is not modified");
      else rc = ifcc;
      // if successful otherwise: check for remaining control message
      if (rc >= 0) rc = sds.checkRemaining();
    }
    sds.discFromQMgr();                          // close Q
    return rc;
  } // end checkResources()
  
  /***********************************************************
   * re-start command
   ***********************************************************/
  public int restartCommand () {
    int rc = 0;                                  // return code
    // same tid as from ctl msg
    sdf.tid = tid;
    if (dni) {
      String em = sds.writeEvent(2,fid,sdf.tid);
      if (em != null && verb >= 2) System.out.println(em);
    }
    if (verb >= 1) System.out.println("\nSDI Re-start old SDF import task");
    if (ifcc > 0) {
      rc = sds.putRemaining(wqmt,wmqt);
      if (rc >= 0) {
        if (verb >= 1) System.out.println("SDI " + rc + " messages put to " + wmqt);
        // The count has been reported, so rc is reset to 0 before the optional rename.
        rc = 0;
        // rename requested: append suffix to file
        if (sdf.sfx != null) rc = sds.renameAppend(ifnm,sdf.sfx);
      }
      else {
        if (verb >= 3) System.out.println("SDI Put remaining messages to the SDI target queue failed, rc " + rc);
        System.out.println("SDI Correct the error and re-submit the SDI job.");
        System.out.println("SDI Do not modify the sequential input data.");
      }
    }
    else {
      rc = ifcc;
    }
    // Disconnects on every path, including a failed put.
    sds.discFromQMgr();
    return rc;
  } // end re-start
  
/**************************************************
 * process command
 * @return int   return code: see checkParameters()
 **************************************************/
  public int processCommand () {
    int rc = 0;                                  // return code
    // Perform actual import processing
    if (ifcc > 0) {  
    	if (mwh) {
    		if (verb >= 3) System.out.println("\nSDI Get SDF MWH attributes from DNI configuration");
    		// Any nonzero rc from getSdfCos skips the import. Without -mwh, rc stays 0.
    		rc = sds.getSdfCos(cos);             // Get SDF attributes
    	} else {
    		if (verb >= 3) System.out.println("\nSDI DNI MWH processing is disabled in this SDF task");
    	}
    	if (rc == 0) {
        // create new or reset old import control message
      	if (verb >= 3) System.out.println("\nSDI Create or reset SDF import task control message, sta is " + itst);
        // itst is 0 or 1 here, because run sends higher statuses to restartCommand. With csof 0
        // the status is passed unchanged, and ifrc is the vector size set by readSeqData.
        rc = sds.setCtrlMsg(csof + itst, ifrc);
        // Read again after setCtrlMsg, because the control message may have just been created or
        // reset.
        tid = sds.getTaskId();                   // get new SDF task id
        if (rc >= 0) {
          // Put message list to target queue, RC = message count
          rc = sds.putToQueue(wqmt,wmqt);
          if (rc >= 0) {
            if (verb >= 1) System.out.println("SDI " + rc + " messages put to " + wmqt);
            // The put returned a message count, not a return code, so success is reset to 0 before
            // the optional rename.
            rc = 0;
            // rename requested: append suffix to file
            if (sdf.sfx != null) rc = sds.renameAppend(ifnm,sdf.sfx);
          }
          else {
            if (verb >= 3) System.out.println("SDI Put all messages to the SDI target queue failed, rc " + rc);
            System.out.println("SDI Correct the error and re-submit the SDI job.");
            System.out.println("SDI Do not modify the sequential input data.");
          }
        }
        else {
          if (verb >= 3) System.out.println("SDI Create new or reset old control message failed, rc " + rc);
          System.out.println("SDI Correct the error and re-submit the SDI job.");
          System.out.println("SDI Do not modify the sequential input data.");
        }
      } else {
        System.out.println("\nSDI Get SDF attributes from DNI config failed, RC " + rc);
      }
    }
    else {
      rc = ifcc;
    }
    // Disconnects on every path, including a failed put or control message error.
    sds.discFromQMgr();                          // close Q
    return rc;
  } // end process
  
  /**************************************************
   * read sd Seq Data
   * @param fn    sequential file name
   * @return int   return code
   **************************************************/
  private int readSeqData (String fn) {
    // return RC 
    //  < 0  error
    //  > 0  characters read
    int rc = 0;                               // return code
    rc = sds.readSeqData(fn);                 // read sequential data
    if (rc > 0) {
      // ifrc is set only on a successful read; processCommand later passes it to setCtrlMsg.
      ifrc = sds.sdvsz;                       // set sequential data vector size
      if (verb >= 3) System.out.println("SDI Read sequential file returns " + rc + " characters");
      if (verb >= 3) sds.showJvmMemory();     // optionally show memory
      if (verb >= 3) System.out.println("SDI Sequential data vector contains " + ifrc + " elements");
    }
    else if (rc == 0) {
      System.out.println("\nSDI input "+iftp+" "+fn +" is empty or not acceptable");
      System.out.println("SDI Provide correct input data and re-submit the SDI job");
      // Empty input becomes -1 so the caller stops on it like a read error. Only a positive count
      // lets the import go on.
      rc = -1;
    }
    else {
      System.out.println("\nSDI Request to read input "+iftp+" "+fn +" returns rc " + rc);
      if (rc == -10) System.out.println("SDI Read input data may have been interrupted due to JVM shutdown");
      if (rc == -12) System.out.println("SDI The input data may be too large for the available JVM memory");
      System.out.println("SDI Correct the error and re-submit the SDI job");
    }
    return rc;
  } // end readSeqData()
  
} // end DnqcbSdi
