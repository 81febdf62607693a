/*
 * Lists the messages on the SDF control queue and, when -delete is set, deletes all of them. The
 * constructor copies the settings it needs from the DnqcbSdf object, builds its own DnqcbSds
 * helper and prints a banner. run() then calls that helper in a fixed order: list the messages,
 * open the control queue, delete the messages, and finally disconnect. It turns the queue
 * manager's negative reason codes into readable messages and returns a code for the whole run.
 */
package com.ibm.dnq.sdf;

/***************************************************************************
 *                                                                          *
 *     DnqcbSdl  -  list SDF control messages and optionally delete all     *
 *                                                                          *
 ****************************************************************************
 */

public class DnqcbSdl {
    //
    static final String cname = "DnqcbSdl"; 
    static final String cid   = "SDL ";
    static final String cvers = "1.1.0  05/06/2009";
    static final String Copyr = "\n*\n* Licensed materials - Property of Examplesoft\n"
      + "* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Examplesoft Ltd. 2002, 2009  All Rights Reserved.\n"
      + "* \n* US Government Users Restricted Rights - Use, duplication\n"
      + "* or disclosure restricted by GSA ADP Schedule Contract\n"
      + "* with Examplesoft Ltd.\n";
    // command line parameters (command specific)
    boolean del = false;                        // -delete specified
    boolean qry = false;                        // -query requested
    int     verb = 1;                           // verbose level
    // objects
    DnqcbSdf   sdf  = null;                     // formal SDF/SDL object
    DnqcbSdl   sdl  = null;                     // this SDL object
    DnqcbSds   sds  = null;                     // actual SDS    object
    // basic parameters and default values
    String wmqm = null;                         // queue manager name
    String ctlqn= null;                         // control queue name: SDF.CTL
    
/**************************************************
 * constructor
 **************************************************/
    public DnqcbSdl (DnqcbSdf sdf) {
        // Each list run gets its own DnqcbSds built from the same DnqcbSdf, so the connection it
        // opens belongs to this object and is closed at the end of run().
        this.sds  = new DnqcbSds(sdf);          // create SDS object
        this.sdf  = sdf;                        // weak pass-through
        this.sdl  = this;                       // strong ..   back
        this.del  = sdf.del;
        this.qry  = sdf.qry;
        this.verb = sdf.verb;
        this.wmqm  = sdf.wmqm;
        this.ctlqn= sdf.ctlqn;
        // display banner
        if (verb >= 1) {
        StringBuffer sb = new StringBuffer(512);
        sb.append("\n----------------------------------------------------------------------------");
        sb.append("\n| DNQ MM SD List Utility      1.1.1  11/03/2009          List Control Info |");
        sb.append("\n----------------------------------------------------------------------------");
        System.out.println(sb.toString());
        }
    }
        
/**************************************************
 * run
 * @return int   return code
 **************************************************/
    public int run ( ) {
        // return RC = -8: control queue access failed
        int rc = 0;
        // Holds the message count from initCtrlQueue, because rc is overwritten by the delete call
        // before the count is reported.
        int nm = 0;
        // Inform about start of processing
        if (verb >= 1) System.out.print("\nSDL List SDF control queue process starts, verbose level is " + verb);
        // Inform about list processing 
        if (verb >= 0) System.out.println("\nSDL List all messages in the SDF control queue "+ctlqn+"\n");
        // A return of -1 means the queue is empty, as the else branch shows; any other negative
        // value is a negated WMQ reason code. Deletion is tried only when the listing succeeded.
        rc = sds.listCtrlMsgs();                // list all control msgs
        if (rc >= 0 && del) {
            // announce to be deleted
            if (verb >= 1) System.out.println("\nSDL Prepare to delete control messages");
            // A positive return is the number of control messages found, and only then is deletion
            // tried. For example, rc 3 prints "Delete all 3" and later "3 SDF control messages
            // have been deleted".
            rc = sds.initCtrlQueue(wmqm,ctlqn);
            if (rc > 0) {
                nm = rc;
                if (verb >= 1) System.out.println("SDL Delete all "+nm+" control messages in "+ctlqn);
                rc = sds.deleteCtrlMsgs();
                if (verb >= 1) {
                    if (rc < 0) {
                        System.out.println("SDL Delete SDF control messages failed, RC "+rc);
                    } else {
                        // The count saved in nm picks the plural or singular wording, since rc now
                        // holds the result of the delete.
                        if (nm > 1) System.out.println("SDL "+nm+" SDF control messages have been deleted");
                        else        System.out.println("SDL One SDF control message has been deleted");
                    }
                }    
            } else {
                // An init result of 0 leaves rc at 0, so an empty queue during -delete still
                // returns success.
                if (rc == 0) {} // no control messages to delete
                else if (rc == -2042) System.out.println("\nSDL Control queue "+ctlqn+" is in use, cannot delete messages");
                else System.out.println("\nSDL Initialize control queue handling failed, RC "+rc);
            }
        } else {
            // An empty queue with no deletion returns -1 as it is, not -8.
            if (rc == -1) {
                System.out.println("SDL SDF control queue is empty");
            } else if (rc < 0) {
                System.out.println("\nSDL Access SDF control queue failed");
                if (rc == -2042) System.out.println("SDL Control queue "+ctlqn+" is in use, cannot delete messages");
                else if (rc == -2009) System.out.println("SDL WMQ connection channel is broken, channel name may be invalid");
                else if (rc == -2058) System.out.println("SDL WMQ queue manager "+wmqm+" is unknown");
                else if (rc == -2059) System.out.println("SDL Connect socket failed, host name or port number is invalid");
                else if (rc == -2085) System.out.println("SDL Control queue "+ctlqn+" is not defined or cannot be accessed");
                else System.out.println("SDL WMQ Exception Reason Code is " + (-rc));
                // Every access failure other than the empty case is mapped to -8, whatever reason
                // code was reported above.
                rc = -8;
            }
        }
        // Runs on every path, including a failed open, so a partial connection is always released.
        sds.discFromQMgr();                     // close Q, or open failed
        if (verb >= 0) System.out.println("\nSDL List SDF control messages returns RC " + rc);
        return rc;
    } // end run() //
    
} // end class DnqcbSdl
