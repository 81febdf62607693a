/*
 * Copies, moves or deletes the messages of a source queue, taking its settings from a DnqcbSdf at
 * construction and doing all queue work through the shared DnqcbSds utility. The constructor
 * derives the mode: a move to a target named "void" or "null" becomes a delete. run calls
 * checkParameters first, then checkResources in check mode or processCommand otherwise. Both of
 * those read the source queue into the utility's buffer with getFromQueue before anything else,
 * and processCommand then hands the queue names and copy flag to processQ2Q. Results are 0 for
 * success, -1 for a missing parameter, -2 for a source queue problem, or a negative value passed
 * back from the utility.
 */
package com.ibm.dnq.sdf;

/// Process MQ to MQ transactions.
/// read a message from a source queue,
/// write it to a target queue
/// and delete it from the source queue.
/// 
/// @package com.ibm.dnq.sdf.DnqcbSdy DnqcbSdy
///--------------------------------------------------------------------
public class DnqcbSdy                                      {
 static       final String cname = "DnqcbSdy";             // This class name
 static       final String cid   = "SDY ";                // This class id
 static       final String cvers = "1.1.0  07/20/2009";   // The version
 static       final String Copyr = "\n*\n* Licensed materials - Property of Acme\n* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Acme Corp. 2002, 2009  All Rights Reserved.\n* \n* US Government Users Restricted Rights - Use, duplication\n* or disclosure restricted by GSA ADP Schedule Contract\n* with Acme Corp.\n";
                                                          // FID for message copy
 static       final String fidc  = "copy";                // Copy MQ message
 static       final String fidm  = "move";                // Move MQ message
 static       final String fidd  = "delete";              // Delete MQ message
 /**
  * The constructor picks fid from these capitalized values for its messages, while checkResources
  * later replaces fid with lowercase literals.
  */
 static       final String fidC  = "Copy";                // Copy MQ message
 static       final String fidM  = "Move";                // Move MQ message
 static       final String fidD  = "Delete";              // Delete MQ message

        boolean chk  = false;                             // just check
        boolean qry  = false;                             // query
        boolean ous  = false;
        boolean dxf  = false;
        boolean cpy  = false;                             // copy message
        boolean mov  = false;                             // move message
        /**
         * Not taken from the caller; it is set only by the constructor's "void"/"null" target
         * test.
         */
        boolean del  = false;                             // delete message
        int verb     = 1;                                 // Verbosity level
        long stm;                                         // Start time
        long mtm;                                         // Intermediate time
        long etm;                                         // Endtime

        String argv[] ;                                   // The args to run()
        DnqcbSdf sdf  = null;                             // This Sdf class instance
        DnqcbSdy sdy  = null;                             // This Sdy class instance
        DnqcbSds sds  = null;                             // The Sds util. class
                String wmqm = null;                       // The MQ ManagerName
                String wmqs = null;                       // The MQ Source Queue
                String wqmt = null;                       // The MQ Target Queue Manager
                String wmqt = null;                       // The MQ Target Queue
                /**
                 * Stays 0 when the caller's count does not parse; it is passed as the limit to
                 * getFromQueue, and checkParameters warns about a limit only when it is above 0.
                 */
                int    wmqx = 0;                          // The MQ Max # of msgs
                int    sqrc = 0;                          // IDV element count
                /**
                 * sqcc holds the character count returned by getFromQueue and sqrc the element
                 * count of the utility's buffer, both set after a successful read.
                 */
                int    sqcc = 0;                          // Stored Queue Char.Count
                String wfnin = null;                      // Crt MQ to MQ input file
                String wfnou = null;                      // DNI OrgUnit name
                String fid   = null;                      // mode: copy/move/del

 public DnqcbSdy(DnqcbSdf ipl) {                          // The constructor
  // stm is set here; mtm and etm are not assigned anywhere in this class.
  stm = System.nanoTime();                                // Collect establish time
  sds = DnqcbSdf.sds;                                     // The utility class
  sdy = this;                                             // This instance
  sdf = ipl;                                              // The calling instance
  chk = sdf.chk;                                          // check only
  qry = sdf.qry;                                          // query only
  ous = sdf.ous;
  dxf = sdf.dxf;
  cpy = sdf.cpy;                                          // copy messages
  mov = sdf.mov;                                          // move messages
  verb= sdf.verb;                                         // Verbosity level
  wmqm = sdf.wmqm;                                        // The Crt MQ Manager
  wmqs = sdf.wmqo;                                        // The Crt MQ Source queue
  wqmt = sdf.wqmt;                                        // The MQ Target Queue Manager
  wmqt = sdf.wmqi;                                        // The Crt MQ Target queue
  wfnin= sdf.wfnin;                                       // Crt MQ to MQ input file
  wfnou= sdf.wfnou;                                       // DNI OrgUnit name
  try {
    // A null or non-numeric count throws NumberFormatException, which leaves wmqx at 0; the
    // message then reports 0 as the value used, for example "abc" gives 0.
    wmqx = Integer.parseInt(sdf.wmqx);                    // # of msgs
  } catch (NumberFormatException e) {
    System.out.println("SDY Max # of msgs in SDY batch "+sdf.wmqx+
                                         " is invalid, "+wmqx+" is used"); 
  }
  // Only a move can turn into a delete, so copy mode never sets del even with a "void" target.
  if (mov && (wmqt.equals("void") || wmqt.equals("null")))
    del = true;
  if (del)
    fid = fidD;
  else if (mov)
    fid = fidM;
  else
    fid = fidC;

  // The banner is printed only when dxf is set and verbosity is 1 or more; the four variants
  // differ only in padding and in the words Check or Process.
  if (dxf && verb >= 1) {
    StringBuffer s = new StringBuffer(512) ;              // Msg buffer
    s.append("\n----------------------------------------------------------------------------");
    if (chk && del) {
     s.append("\n| DNQ MM MQ "+fid+" Utility     "+"1.1.1  11/03/2009"+
                                       "       Check SDF MQ "+fid+" |");
    } else if (chk) {
     s.append("\n| DNQ MM MQ "+fid+" Utility       "+"1.1.1  11/03/2009"+
                                         "         Check SDF MQ "+fid+" |");
    } else if (del) {
     s.append("\n| DNQ MM MQ "+fid+" Utility     "+"1.1.1  11/03/2009"+
                                     "     Process SDF MQ "+fid+" |");
    } else {
     s.append("\n| DNQ MM MQ "+fid+" Utility       "+"1.1.1  11/03/2009"+
                                       "       Process SDF MQ "+fid+" |");
    }
    s.append("\n----------------------------------------------------------------------------");
    System.out.println(s.toString());                     // Print message
  }
}
//---------------------------------------------------------------------------
public int run()                                          {   
  int   rc  = 0;                                          // Return code
  String pfx = null;
  try {
    rc = checkParameters();                               // Check parameters
    if (rc == 0) {
      if (chk) {
        rc = checkResources();                            // Check resources
      } else {
        rc = processCommand();}
    } else if (rc < -1) {                                 // terminate
      sds.discFromQMgr();
    }
  } finally {
    if (verb >= 1) {
      if (qry)                                            // query
        pfx = "SDY Query ";
      else if (chk)                                       // check
        pfx = "SDY Check ";
      else
        pfx = "SDY ";
      if (cpy)
        pfx = pfx + "Copy ";
      else if (del)
        pfx = pfx + "Delete ";
      else
        pfx = pfx + "Move ";
      System.out.println("\n"+pfx+
                      "WMQ to WMQ returns RC "+rc);
    }
  }
  return rc;
}
//---------------------------------------------------------------------------
public int checkParameters()                            {   
  int   rc  = 0;                                          // Return code
  System.out.println(" ");      
  if (wmqm.length() == 0 || wmqm.charAt(0) == ' ') {
    System.out.println("SDY Queue manager name must be specified");
    rc  = -1;
  }
  if (wmqs.length() == 0 || wmqs.charAt(0) == ' ') {
    System.out.println("SDY Source queue name must be specified");
    rc  = -1;
  }
  if (wmqt.length() == 0 || wmqt.charAt(0) == ' ') {
    System.out.println("SDY Target queue name must be specified");
    rc  = -1;
  }
  if (wfnou.length() == 0 || wfnou.charAt(0) == ' ') {
    System.out.println("SDY DNI OrgUnit name must be specified");
    rc  = -1;
  }

  if (verb >= 1)
    System.out.println("SDY MQ message "+fid+" process starts, verbose level is "+ 
                                        verb);
  if (verb >= 1) {
    System.out.println(" MQ Input from "+wmqm+"("+wmqs+")");
    System.out.println(" MQ Output  to "+wqmt+"("+wmqt+")");
  }
  if (rc < 0)
    return rc;

  if (verb >= 2)
    System.out.println("\nSDY Inquire source queue");
  else if (verb >= 1)
    System.out.println("");
  int qdp = sds.inquireQueue(wmqm,wmqs, true);            // inquire source Q
  if (qdp > 0) {                                          // messages pending
    if (verb >= 1)
      System.out.println("SDY Source queue contains "+qdp+
                                                " messages");
    // The limit warning appears only when a limit is set and the depth is larger, for example a
    // depth of 500 with a limit of 100.
    if (wmqx > 0 && qdp > wmqx) {
      if (verb >= 1)
        System.out.println("SDY A maximum of "+
                  wmqx+ " messages will be processed,"+
        " see SDF parameter "+"-export_cnt");
    }
  } else if (qdp == 0) {
    System.out.println("SDY Source queue "+wmqm+"("+
                                  wmqs+") is empty");
    rc = -2;
  } else if (qdp == -1) {
    System.out.println("SDY Cannot inquire depth of"+
       " source queue "+wmqm+"("+wmqs+")");
    rc = -2;
  } else if (qdp == -2) {
    System.out.println("SDY Delivery sequence of"+
      " source queue "+wmqm+"("+wmqs+") is not FIFO");
    rc = -2;
  } else if (qdp == -2085) {
    System.out.println("SDY Source queue "+wmqs+
                                 " is not defined or cannot be accessed");
    rc = -2;
  } else {
    System.out.println("SDY Source queue access failed, WMQ RS is "+
                                         (-qdp));
    rc = -2;
  }
  return rc;
}
//---------------------------------------------------------------------------
public int checkResources()                               {   
  int   rc  = 0;                                          // Return code
  if (del)
    fid = "delete";
  else if (mov)
    fid = "move";
  else
    fid = "copy";
  if (qry) {
    if (verb >= 1)
      System.out.println("SDY Query SDF "+fid+
      " command was requested, source queue is not read");
  } else {
    sqcc = sds.getFromQueue(wmqm,wmqs,-1, wmqx);          // dump source Q
    if (sqcc < 0) {
      System.out.println("\nSDY source queue input error "+ sqcc);
      return sqcc;
    }
    sqrc = sds.sdvsz;
    if (verb >= 3)
      System.out.println("SDY Read source queue returns "+ 
                                            sqcc+" characters"); 
    if (verb >= 3)
      System.out.println("SDY The IDV contains "+ 
                                            sqrc+" elements"); 
  }
  if (qry)
    System.out.print("SDY Query ");
  else
    System.out.print("SDY Check ");
  System.out.print("SDF "+fid+" MQ was requested, no message is ");
  if (del)
    System.out.println("deleted");
  else
    System.out.println("put to the target queue");
  return rc;
}
//---------------------------------------------------------------------------
public int processCommand()                               {                     
  int   rc  = 0;                                          // Return code
  if (verb >= 2 && mov)
    System.out.println("\nSDY Process SDF move MQ to MQ task");
  else if (verb >= 2)
    System.out.println("\nSDY Process SDF copy MQ to MQ task");
  sqcc = sds.getFromQueue(wmqm,wmqs,-1,wmqx);             // dump source Q
  if (sqcc < 0) {
    System.out.println("\nSDY Source queue input error "+ sqcc);
    rc = sqcc;
    return rc;
  }
  sqrc = sds.getIdvSize();                                // IDV element count
  if (verb >= 3)
    System.out.println("SDY Read message queue returns "+ 
                                          sqcc+" characters"); 
  if (verb >= 3)
    System.out.println("SDY The IDV contains "+ 
                                          sqrc+" elements"); 
  rc = sds.processQ2Q(wmqm,wmqs,wqmt,wmqt,cpy); // copy/move/del
  if (rc >= 0) {
    // Checked in the order copy, delete, move, so a result of 12 in copy mode prints "12 messages
    // copied" to the target queue.
    if (cpy)
      System.out.println("SDY "+rc+
                        " messages copied to "+wmqt);
    else if (del)
      System.out.println("SDY "+rc+
                        " messages deleted from "+wmqs);
    else
      System.out.println("SDY "+rc+
                        " messages moved to "+wmqt);
    rc = 0;
  } else {
    if (cpy)
      System.out.print("SDY Copy ");
    else if (del)
      System.out.print("SDY Delete ");
    else
      System.out.print("SDY Move ");
    System.out.println("queue elements failed, rc "+rc);
  }
  return rc;
}
//---------------------------------------------------------------------------
} // End class DnqcbSdy
