/*
 * Copies sequential data from an input name to an output name, where each is an HFS file, an MVS
 * dataset or a PDS member, using settings copied from a DnqcbSdf at construction. run calls
 * checkParameters first and, only if it returns 0, calls either checkResources in check mode or
 * processCommand. Both later steps go through readSeqData, which has the shared sds object read
 * the input. processCommand then has that same object write the output, so the read must come
 * first. Results are 0 on success and negative on failure, and flags such as osdx set while
 * checking steer what the later steps print.
 */
package com.ibm.dnq.sdf;

public class DnqcbSdc
{
  static final String cname = "DnqcbSdc"; // this class name
  static final String cid = "SDC ";       // message prefix
  static final String cvers = "1.1.0  10/01/2009";  // version
   
//*******************************************************************
//* Copy Utility Command Processing
//*******************************************************************

  static final String Copyr = "\n*\n* Licensed materials - Property of Example Vendor\n* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Example Vendor 2002, 2009  All Rights Reserved.\n* \n* US Government Users Restricted Rights - Use, duplication\n* or disclosure restricted by GSA ADP Schedule Contract\n* with Example Vendor.\n";

//============================================================================

  boolean chk = false, qry = false, rje = false;
  /**
   * Verbosity: 1 or more prints banners and progress, and 3 or more adds memory and element-count
   * detail.
   */
  int verb = 1;
  long stm, mtm, etm;
  String[] argv;
  
  com.ibm.dnq.sdf.DnqcbSdf sdf = null;
  com.ibm.dnq.sdf.DnqcbSdc sdc = null;
  com.ibm.dnq.sdf.DnqcbSds sds = null;
  
  /**
   * iftp is a display label only; it stays HFS file unless isds marks the input as an MVS name.
   */
  String ifnm = null, iftp = "HFS file"; boolean isds = false; 
  int ifsz = 0, ifrc = 0, ifcc = 0;
  
  /**
   * osdx is set when checkParameters finds the output already exists; osdr is the replace flag
   * from sdf.rep and must be true for an existing output to pass.
   */
  String ofnm = null, oftp = "HFS file"; boolean osds = false, osdx = false, osdr = false; 
  int ofsz = 0, ofrc = 0, ofcc = 0;
  
  Runtime rt = Runtime.getRuntime();
  String  tt = "task d/t";

//============================================================================

  public DnqcbSdc (com.ibm.dnq.sdf.DnqcbSdf  sdf) {
    // stm records the start time; sds is the static instance held by DnqcbSdf, so reads and writes
    // made here share its state with the caller.
    this.stm = System.nanoTime ();
    this.sds = com.ibm.dnq.sdf.DnqcbSdf.sds;
    this.sdc = this;
    this.sdf = sdf;
    this.chk = sdf.chk;
    this.qry = sdf.qry;
    this.rje = sdf.rje;
    this.verb = sdf.verb;
    
    this.ifnm = sdf.ifnm;
    this.isds = sdf.isds;
    if (this.isds) {
      if (com.ibm.dnq.sdf.DnqcbSds.isPdsMember(this.ifnm))
        this.iftp = "MVS PDS member";
      else
      this.iftp = "MVS dataset";
    }
    
    this.ofnm = sdf.ofnm;
    this.osds = sdf.osds;
    this.osdr = sdf.rep;
    if (this.osds) {
      if (com.ibm.dnq.sdf.DnqcbSds.isPdsMember(this.ofnm))
        this.oftp = "MVS PDS member";
      else
      this.oftp = "MVS dataset";
    }

    if (this.verb >= 1) {
    StringBuffer  s = new StringBuffer (512);
    s.append("\n----------------------------------------------------------------------------");
    if (chk)
    s.append("\n| DNQ MM SD Copy Utility    1.1.1  11/03/2009       Check SDF Copy Command |");
    else
    s.append("\n| DNQ MM SD Copy Utility    1.1.1  11/03/2009         Process Copy Command |");
    s.append("\n----------------------------------------------------------------------------");
    System.out.println(s.toString());
    }
    
    if (this.verb >= 3)
    this.sds.showJvmMemory();
  }

//============================================================================

  public int run ( ) {
    int  rc=0;
    
    // Check or process runs only when the parameters pass; the final RC line is printed either way
    // at verbosity 1.
    rc = checkParameters ();
    if (rc == 0) {
      if (chk)
      rc = checkResources ();
      else
      rc = processCommand ();
    }
    
    if (verb >= 1)
    System.out.println ("\nSDC Copy SDI to SDO returns RC "+rc);
    
    return rc;
  }

//*******************************************************************
//* Check Parameters
//*******************************************************************

  private int checkParameters () {
    int     rc=0;

    System.out.println (" ");

    // A name that is empty or begins with a blank counts as missing. Both names are checked before
    // returning, so two blank names print two messages and return -1.
    if (this.ifnm.length()==0 || this.ifnm.charAt(0)==' ') {
      System.out.println ("SDC Input media name must be specified");
      rc = -1;
    }

    if (this.ofnm.length()==0 || this.ofnm.charAt(0)==' ') {
      System.out.println ("SDC Output media name must be specified");
      rc = -1;
    }
    
    if (rc != 0)
    return rc;
    
    if (this.verb >= 1)
    System.out.println ("SDC Message file copy process starts, verbose level is "+this.verb);
    
    if (this.verb >= 1) {
    System.out.println (" SD Input from "+this.iftp+" "+this.ifnm);
    System.out.println (" SD Output  to "+this.oftp+" "+this.ofnm);
    }
    
//  Check Input SDI data
    
    if (this.sds.existsSeqFile (this.ifnm)) {
      // dsorg is read from sds as left by the existsSeqFile call just made. Only 8, 3 or 512 pass;
      // any other positive value is reported with its number.
      if (this.sds.dsorg == 8 || this.sds.dsorg == 3 || this.sds.dsorg == 512)
      ;
      else {
        if (this.sds.dsorg > 0) {
          System.out.println ("\nSDC input data not acceptable, DSORG value is "+this.sds.dsorg);
          rc = -1;
        }
        else {
          System.out.println ("\nSDC input data not acceptable");
          rc = -1;
        }
      }
      
//    Check Output SDO data
      
      if (this.osds) {
        // For a PDS member the containing PDS must exist or the copy fails; if the member itself
        // is absent, osdx stays false.
        if (com.ibm.dnq.sdf.DnqcbSds.isPdsMember(this.ofnm)) {
          if (this.sds.existsPds (this.ofnm)) {
            if (this.sds.existsSeqFile (this.ofnm))
            this.osdx = true;
            }
          else {
          System.out.println ("\nSDC output PDS "+com.ibm.dnq.sdf.DnqcbSds.getPdsName(this.ofnm)+" does not exist");
          rc = -1;
          }
        }
        else {
          if (this.sds.existsSeqFile (this.ofnm))
          this.osdx = true;
        }
      }
      else {
        if (this.sds.existsSeqFile (this.ofnm))
        this.osdx = true;
      }
      
      // Here dsorg belongs to the output, because the last existsSeqFile call that returned true
      // was made on ofnm.
      if (this.osdx) {
        if (this.sds.dsorg == 8 || this.sds.dsorg == 3 || this.sds.dsorg == 512)
        ;
        else {
          if (this.sds.dsorg >= 0) {
            System.out.println ("\nSDC output dataset/file not acceptable, DSORG value is "+this.sds.dsorg);
            rc = -1;
          }
          else {
            System.out.println ("\nSDC output dataset/file not acceptable");
            rc = -1;
          }
        }

        // An existing, acceptable output is refused unless -repl set osdr.
        if (rc == 0 && this.osdr == false) {
        System.out.println ("\nSDC output "+this.oftp+" exist, specify -repl to replace it");
        rc = -1;
        }
      }
    }
    else {
      System.out.println ("\nSDC input "+this.iftp+" does not exist");
      rc = -1;
    }
    
    return rc;
  }

//*******************************************************************
//* Check Resources
//*******************************************************************

  private int checkResources () {
    String  fmo;
    int     rc=0;

    // With verbosity below 1 the check does nothing and returns 0.
    if (this.verb < 1)
    return rc;
    
    if (this.qry) {
      if (this.verb >= 1)
      System.out.println ("\nSDC Query SDF copy command was requested, input file is not read");
    }
    else {
      // Unless qry is set, the input is still read in check mode. A positive character count
      // leaves rc at 0 and reports that nothing is written; a failed read, already made negative
      // by readSeqData, becomes rc.
      this.ifcc = readSeqData (this.ifnm); 
      if (this.verb >= 1 && this.ifcc > 0)
      System.out.println ("SDC Check SDF copy command was requested, output file is not written");
      else
      rc = this.ifcc;
    }
    
    System.out.print ("\nSDC Output "+this.oftp+" "+this.sds.sdafn);
    if (this.osdx)
    System.out.println (" exists already");
    else
    System.out.println (" does not exist");
    
    if (this.osds) {
      // For MVS output a suggested -fmo value is built from the output name and sds.sdvbc; nothing
      // is printed when it returns null.
      fmo = this.sds.editSdoFileModeDp (this.ofnm, this.sds.sdvbc);
      if (fmo != null) {
      System.out.println ("SDC Suggested output format parameter reads:");
      System.out.println ("SDC -fmo "+fmo);
      }
    }
    
    return rc;
  }

//*******************************************************************
//* Process Command
//*******************************************************************

  private int processCommand () {
    int rc=0;
    
    // Output is written only after a successful read, and a positive result from writeSeqData is
    // turned into rc 0.
    this.ifcc = readSeqData (this.ifnm); 
    
    if (this.ifcc > 0) {
        if (this.verb >= 1) {
          System.out.print ("\nSDC Output "+this.oftp+" "+this.sds.sdafn);
          if (this.osds && this.sdf.dacmd != null) {
            if (this.osdx)
            System.out.println (" exists already, \n    the specified ALLOC command will be executed");
            else
            System.out.println (" does not exist, \n    it will be allocated using the specified ALLOC command");
          }
          else {
            if (this.osdx)
            System.out.println (" exists already, \n    it will be deleted and re-created");
            else
            System.out.println (" will be created");
          }
        }
        
        // rje is copied back to the shared sdf before writing. writeSeqData receives only the
        // output name, so it works from the data the read left in sds.
        this.sdf.rje = this.rje;
        
        this.ofcc = this.sds.writeSeqData (this.ofnm); 
        if (this.ofcc > 0)
        rc = 0;
        else
        rc = this.ofcc;
    }
    else {
      rc = this.ifcc;
    }
    
    return rc;
  }
  
//*******************************************************************
//* Read Sequential Data
//*******************************************************************
   
  private int readSeqData (String fn) {
    int rc;
    
    // A positive rc is the number of characters read; ifrc then takes the element count of the
    // data vector in sds.
    rc = this.sds.readSeqData (fn);
    
    if (rc > 0) {
      this.ifrc = this.sds.sdvsz;
      if (this.verb >= 3)
      System.out.println ("SDC Read sequential file returns "+rc+" characters");
      if (this.verb >= 3)
      this.sds.showJvmMemory();
      if (this.verb >= 3)
      System.out.println ("SDC Sequential data vector contains "+this.ifrc+" elements");
    }
    else
    if (rc == 0) {
      System.out.println ("\nSDC input "+this.iftp+" "+fn+" is empty or not acceptable");
      System.out.println ("SDC Provide correct input data and re-submit the SDC job");
      rc = -1;
    }
    else {
      // Other negative codes pass through unchanged, and -10 and -12 also get an explanatory hint.
      System.out.println ("\nSDC Request to read input "+this.iftp+" "+fn+" returns rc "+rc);
      if (rc == -10)
      System.out.println ("SDC Read input data may have been interrupted due to JVM shutdown"); 
      if (rc == -12)
      System.out.println ("SDC The input data may be too large for the available JVM memory"); 
      System.out.println ("SDC Correct the error and re-submit the SDC job"); 
    }

    return rc;
  }
}
