/*
 * Reads an SDF command file through the shared DnqcbSds utility and runs its lines in order. Each
 * line's prefix picks one of four actions: echo a "####" comment, allocate through a new DnqcbSdf
 * with "#alc", run a new DnqcbSdf with the words of a "#sdf" line, or run an operating system
 * command with "#sys". The constructor copies verbosity, the file name and the continue flag from
 * the given DnqcbSdf, so that instance and its static sds must be ready first. run passes the
 * stored lines to executeCommands only when reading returned 0, and the highest line return code
 * comes back negated.
 */
package com.ibm.dnq.sdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/// Process SDF command file.
/// 
/// @package com.ibm.dnq.sdf.DnqcbSdx DnqcbSdx
///---------------------------------------------------------------------------
public class DnqcbSdx                                     {
 static       final String cname = "DnqcbSdx";            // This class name
 static       final String cid   = "SDX ";               // This class id
 static       final String cvers = "1.1.1  10/27/2009";  // The version
 static       final String Copyr = "\n*\n* Licensed materials - Property of Acme\n* \n* 5655-FIN\n* 5724-D96\n* \n* (C) Copyright Acme Corp. 2002, 2009  All Rights Reserved.\n* \n* US Government Users Restricted Rights - Use, duplication\n* or disclosure restricted by GSA ADP Schedule Contract\n* with Acme Corp.\n";
 static       final String fnmcom= " # ";                // Filename comment

 /**
  * Filled by getCommandLines and null until then; run hands it to executeCommands, so
  * executeCommands must not be reached through run before a successful read.
  */
 private            Vector clsv  = null;                 // The command lines read
 private            int verb     = 1;                    // Verbosity level
 private DnqcbSdf   sdf  = null;                         // The Sdf class instance
 private DnqcbSds   sds  = null;                         // The Sds class instance
 private DnqcbSdx   sdx  = null;                         // This class instance
 private            String  isdf = null;                 // SDF command file name
 /**
  * When true a failing line is reported and the loop goes on; when false the loop ends after the
  * first line whose return code is not 0.
  */
 private            boolean con = false;                 // Continue after RC!=0

  /**
   * Takes all settings from ipl and the utility from the static DnqcbSdf.sds; the banner with the
   * file name is printed only at verbosity 1 or more.
   */
  public DnqcbSdx(DnqcbSdf ipl)  {                       // The constructor
    sdf = ipl;
    sdx = this;                                          // This instance
    sds = DnqcbSdf.sds;                                  // The utility class
    verb = sdf.verb;                                     // Verbosity level
    isdf= sdf.isdf;                                      // SDF command file name
    con = sdf.con;                                       // Continue after RC!=0
    if (verb >= 1) {
      StringBuffer s = new StringBuffer(512) ;           // Msg buffer
      s.append("\n----------------------------------------------------------------------------");
      s.append("\n| DNQ MM SD Facility  "+"1.1.1  11/03/2009"+
                                      "           Process SDF Command File |");
      s.append("\n----------------------------------------------------------------------------");
      s.append("\nSDX SDF Command File execution process starts"+
              ", verbose level is "+verb);
      s.append("\nSDX The SDF command file name is "+isdf);
      System.out.println(s.toString());
    }                                                    // endif
  }
//---------------------------------------------------------------------------
public int run()                                              { 
  int rc = 0;

  rc = getCommandLines();                                     // Read command file

  if (rc == 0) {
    rc = executeCommands(clsv);                               // Execute the commands
  }
  System.out.println("SDX Command File execution returns RC "+rc);
  return rc;
}
//---------------------------------------------------------------------------
public int getCommandLines()                                  {
  int rc = 0;
  if (sds.existsSeqFile(isdf)) {                              // SDF command file exists
    if (verb >= 3)
      System.out.println("SDX read SDF command file "+isdf);
    clsv = sds.readSdfCmdFile(isdf);                          // Read the SDF comm file
    if (clsv != null && clsv.size() > 0) {
      int ncl = clsv.size();                                  // The commands read
      if (verb >= 1)
        System.out.println("SDX The SDF command file contains "+ncl+
                                                     " command lines"); 
      if (verb >= 2)
        printCommands(clsv);                                  // Print for debug
    } else {
      System.out.println("\nSDX SDF command file "+isdf+
                               " contains no SDF or SYS commands");
      rc = -1;
    }
  } else {                                                    // SDF command file is missing
    System.out.println("\nSDX SDF command file "+isdf+
                                          " does not exist");
    rc = -1;
  }
  return rc;
}
//---------------------------------------------------------------------------
public void printCommands(Vector sa)                          {  
  int sasz = sa.size();
  String line = "";
  System.out.println("\nSDX The normalized SDF and SYS commands read:");
  for (int i=0; i < sasz; i++) {
    System.out.println((String)sa.elementAt(i));
  }
}
//---------------------------------------------------------------------------
public int executeCommands(Vector sa)                         {  
  int ret = 0;
  int rc = 0;
  int sasz = sa.size();
  String line = "";
  boolean cont = false;                                        // Flag
  int coff = 0;
  if (verb >= 0)
    System.out.println(" ");
  for (int i=0; i < sasz; i++) {
    line = (String)sa.elementAt(i);
    // The cut at "-cont" happens before the comment cut, so any comment after "-cont" is dropped
    // with it; cont is reset for each line.
    if ((coff = line.indexOf("-cont")) > 0) {                  // skip -cont
      line = line.substring(0,coff);
      cont = true;                                             // don't fail
    } else
      cont = false;
    if ((coff = line.indexOf(fnmcom)) > 0)                     // skip comment
      line = line.substring(0,coff);
    // Every prefix includes its trailing blank, so a bare "#sdf" with nothing after it is not
    // matched and ends as an unidentified line with RC 4.
    if (line.startsWith("#### ")) {                            // comment  ####
      if (verb >= 0)
        System.out.println("SDX cmd "+(i+1)+": "+line);
    } else if (line.startsWith("#alc ")) {                     // allocate #alc
      // The allocation gets a two-element argument array, "-alloc" and the rest of the line, with
      // flag value 0, so the caller's replace, query and check settings are not passed on.
      String pa[] = new String[2];
      pa[0] = "-alloc";
      pa[1] = line.substring("#alc ".length());
      if (verb >= 0)
        System.out.println("SDX cmd "+(i+1)+": "+line);
      DnqcbSdf xsdf =  new DnqcbSdf(pa,0,sdf.verb);
      rc = xsdf.exec();
      System.out.println("SDX cmd "+(i+1)+
                   " ends with RC "+rc+"\n");
    } else if (line.startsWith("#sdf ")) {                     // SDF.
      // Splitting on single blanks leaves empty strings where blanks repeat. The first pass counts
      // the real words and the second copies them, so "#sdf a  b" gives pc = {"a","b"}.
      String pa[] = line.substring("#sdf ".length()).split(" ");
      int np = 0;
      for (int j=0; j < pa.length; j++)
        if (pa[j].length() > 0 && pa[j].charAt(0) > ' ')
          np++;
      String pc[] = new String[np];
      np = 0;
      for (int j=0; j < pa.length; j++)
        if (pa[j].length() > 0 && pa[j].charAt(0) > ' ')
          pc[np++] = pa[j];
      String px = " ";
      // xf packs the caller's flags as bits: replace adds 4, query 2, and otherwise check 1, so
      // query wins over check. With replace and check set, xf is 5. px is only echoed in the log
      // line.
      int xf = 0;
      if (sdf.rep) {                                           // replace
        xf += 4;                                               // bit 2
        px = px + "-repl"+" ";
      }
      if (sdf.qry) {                                           // Bit 1
        xf += 2;
        px = px + "-query"+" ";
      } else if (sdf.chk) {                                    // Bit 0
        xf += 1;
        px = px + "-check"+" ";
      }
      px = px + "-v"+sdf.verb;
      if (verb >= 0)
        System.out.println("SDX cmd "+(i+1)+": "+line+px);
      if (cont && verb >= 1)
        System.out.println(
        "SDX RC != 0 is ignored for this command");
      DnqcbSdf xsdf =  new DnqcbSdf(pc, xf, sdf.verb);
      rc = xsdf.exec();
      System.out.println("SDX cmd "+(i+1)+" ends with RC "+rc+"\n");
    } else if (line.startsWith("#sys ")) {                     // SYS
      // In check mode the system command is only listed and not run, so its RC stays 0.
      rc = 0;
      try {
        if (sdf.chk) {                                         // check only
          System.out.println("\nSDX check command "+(i+1)+": "+line+" n/a");
        } else {
          System.out.println("SDX cmd "+(i+1)+": "+line);
          if (cont && verb >= 1)
            System.out.println(
            "SDX RC != 0 is ignored for this command");
          if (verb >= 1) {
            StringBuffer s = new StringBuffer(512) ;
            s.append("\n----------------------------------------------------------------------------");
            s.append("\n| DNQ MM SD Facility      "+"1.1.1  11/03/2009"+
                                         "           Issue System Command |");
            s.append("\n----------------------------------------------------------------------------\n");
            System.out.println(s.toString());
          }
          Runtime rt = Runtime.getRuntime();
          // Runtime.exec with one string splits the command at whitespace, so quoted arguments
          // with blanks are not kept together.
          Process scp = rt.exec(line.substring("#sys ".length())); // exec
          final BufferedReader err = new BufferedReader
            (new InputStreamReader(scp.getErrorStream()));
          final Vector ev = new Vector();                      // stderr lines
          // stderr is drained on its own thread while this thread reads stdout, so the child
          // cannot block on a full pipe while the other pipe is being read.
          Thread et = new Thread() {
            public void run() {
              try {
                String el;
                while ((el = err.readLine()) != null)
                  ev.addElement(el);
              } catch (IOException e) {
                ev.addElement(e.toString());
              }
            }
          };
          et.start();
          BufferedReader out = new BufferedReader
            (new InputStreamReader(scp.getInputStream()));
          Vector ov = new Vector();                            // stdout lines
          try {
            String ol;
            while ((ol = out.readLine()) != null)
              ov.addElement(ol);
          } finally {
            out.close();
            try {
              et.join();
            } finally {
              err.close();
            }
          }
          // Waiting only after both streams are drained. A nonzero exit prints stderr then stdout
          // and becomes the line's RC; exit 0 prints only stdout and drops stderr.
          scp.waitFor();                                       // wait
          int rs = scp.exitValue();                            // get RC
          if (rs != 0) {                                       // print stderr and stdout
            for (int k=0; k < ev.size(); k++)
              System.out.println(ev.elementAt(k));
            for (int k=0; k < ov.size(); k++)
              System.out.println(ov.elementAt(k));
            rc = rs;
          } else {
            for (int k=0; k < ov.size(); k++)
              System.out.println(ov.elementAt(k));
          }
          System.out.println("SDX cmd "+(i+1)+
                   " ends with RC "+rc+"\n");
        }
      } catch (InterruptedException e) {
        System.out.println("\n");
        System.out.println(e.toString());
        rc = 8;
      } catch (IOException e) {
        System.out.println("\n");
        System.out.println(e.toString());
        rc = 8;
      }
    } else {
      System.out.println("SDX command "+(i+1)+" not identified:");
      System.out.println("    "+line);
      rc = 4;
    }

    // Forcing 0 here, before the max and failure tests, means a "-cont" line never raises the
    // result and never stops the file.
    if (cont)                                                  // -cont ignores the RC
      rc = 0;
    // ret keeps the highest RC seen. A negative RC from DnqcbSdf.exec does not change ret, but it
    // still counts as a failure in the next test.
    if (rc > ret)
      ret = rc;

    if (rc != 0) {
      if (con) {                                               // RC!=0 contin
        System.out.println(
                  "SDX command "+(i+1)+" failed, command file exec continues"); 
      } else {
        System.out.println(
                  "SDX command "+(i+1)+" failed, command file exec is stopped"); 
        // Setting i to the size ends the loop after this pass, as a break would.
        i = sasz;                                              // break
      }
    }
  }
  // ret is never negative, so the caller gets 0 or a negative value; a highest line RC of 8
  // returns -8.
  return -ret;
}
//--------------------------------------------------------------------------- 
} // End class DnqcbSdx
