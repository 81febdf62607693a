/*
 * Builds the help texts of a command-line sequential data tool, one text line at a time, in
 * StringBuffers. There are four help variants: classic, extended, environment-variable and
 * list/display. A fifth builder produces a sample main-class text. The constructor records three
 * request flags and reads os.name; printHelpInfo picks one variant by a fixed priority, prints it,
 * and the JVM then ends with exit status 3. writeSdfHelp instead joins the classic help and the
 * sample text, writes them to a file in the working directory, and also exits with status 3. Every
 * builder stores its result in the static txt field before returning it, so txt holds whichever
 * text was built last.
 */
package com.ibm.dnq.sdf;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Provides the Help information texts of the DNQ Sequential Data Facility
 * (SDF): the classic, extended, environment variable and list/display Help,
 * and the sample Java main class code.
 */


public class DnqcbSdh
{
  /** the class name */
  static final String cname = "DnqcbSdh";   
  /** the class id */
  static final String cid = "SDH ";
  /** the class version (1.1.0 - 10/27/2009) */
  static final String cvers = "1.1.0  10/27/2009";
  /** the copyright message */
  static final String Copyr = 
"\n*\n" +
"* Licensed materials - Property of IBM\n* \n" +
"* 5655-FIN\n" +
"* 5724-D96\n" +
"* \n" +
"* (C) Copyright IBM Corp. 2002, 2009  All Rights Reserved.\n* \n" +
"* US Government Users Restricted Rights - Use, duplication\n" +
"* or disclosure restricted by GSA ADP Schedule Contract\n" +
"* with IBM Corp.\n";  
  
  /** the system property key to determine the platform */
  static final String prosnm = "os.name";
  /** the SDS program host system name AIX */  
  static final char osnaix='A';
  /** the SDS program host system name zOS */
  static final char osnzos='z';
  /** the SDS program host system name Windows */
  static final char osnwin='W';

  /** the help text message string */
  static String txt = null;
  /** the file name of the help documentation text file */
  static String fnm = "DnqcbSdf.hlp";

  /** flag indicating that the -dxf command has been specified */
  private boolean dxf=false;
  /** flag indicating that the -ehelp command has been specified */
  private boolean ehl=false;
  /** flag indicating that the -lhelp command has been specified */
  private boolean lhl=false;

  /** the host environment name or null if not set */
  private String osname = " ";  

  
  /**
   * The class constructor
   * with the external Help information switch settings
   * @param dxf specifies whether -dxf (extended SDF function) has been requested
   * @param ehl specifies whether -ehelp (env var) has been requested
   * @param lhl specifies whether -lhelp (list) has been requested
   */
  public DnqcbSdh(boolean dxf, boolean ehl, boolean lhl) {
  
    String es = "";    
    
    // The three flags are stored once and never changed afterwards. printHelpInfo reads all three
    // to choose a variant; inside the builders, printSdfHelp and printSdfEHelp read only dxf.
    this.dxf = dxf; // save the extended function request status
    this.ehl = ehl; // save the SDF ehelp request status
    // The os.name lookup that follows replaces the initial single-blank value of osname. The
    // builders compare only its first character with 'z' (osnzos). For example, "z/OS" selects the
    // host paragraphs, while "Windows XP", "Linux" or "AIX" start with another character and take
    // the other branch.
    this.lhl = lhl; // save the SDF lhelp request status
    
    // get the operating system name
    osname = System.getProperty(prosnm);
  
  }

  /**
   * Prints the SDF command line help information.
   * The flag settings provided to the class constructor select
   * the Help info subset to be printed.
   */
  public void printHelpInfo()
  {
    // The flags are tested in a fixed order: environment help first, then list help, then extended
    // help, then classic. With both -ehelp and -dxf set, only the environment-variable text is
    // printed, although dxf still adds its extended section inside that text. Every branch passes
    // true, so the chosen builder prints its text and calls System.exit(3); control never comes
    // back here.
    if(ehl) {  // env var specific help
      printSdfEHelp(true);
    }
    else if(lhl) {  // list/display specific help
      // Reached only when ehl is false and lhl is true. The list/display text reads neither flag
      // nor osname, so this output is the same whatever dxf is.
      printSdfLHelp(true);
    }
    else if(dxf) {  // extended function help
      // Reached when dxf is true and both ehl and lhl are false. The extended text prints its own
      // banner unconditionally and does not consult dxf again.
      printSdfXHelp(true);
    }
    else {   // print the classic Help information
      // The classic text is printed only when all three flags are false. On this path printSdfHelp
      // therefore never sees dxf true and prints no banner.
      printSdfHelp(true);
    }
  }
  
  /**
   * Prints the classic SDF command line help information.<p>
   *
   * There is a different set of arguments for z/OS and for other platforms
   * for SDF Import and Export file and queue handling.
   */
  private String printSdfHelp(boolean print)
  {
    // allocate a buffer for the Help info lines
    StringBuffer s = new StringBuffer(2000);
    
    // The banner is added only when dxf is true. Through printHelpInfo that cannot happen, because
    // dxf routes to printSdfXHelp. It appears only in the file written by writeSdfHelp when the
    // object was built with dxf true.
    if(dxf){
      s.append("\n----------------------------------------------------------------------------");
      s.append("\n| DNQ MM Sequential Data Facility (SDF)     1.1.1  11/03/2009         Help |");
      s.append("\n----------------------------------------------------------------------------");
    }

    // Every text line begins with a newline instead of ending with one. Appending a lone "\n"
    // therefore yields exactly one blank line between sections, e.g. "-v4 ..." followed by "\n"
    // and "\n    -new ..." prints an empty line before -new.
    s.append("\n");
    // The initial capacity of 2000 characters is only a starting size; StringBuffer enlarges
    // itself as the appended lines exceed it, so adding lines here needs no size change.
    s.append("\nUsage: java -cp dnqcbsdf.jar com.ibm.dnq.sdf.DnqcbSdf [keywords] [arguments]");
    s.append("\n");
    s.append("\nSDF keywords include:");
    s.append("\n    -version    print SDF version info and exit, must be the first keyword");
    s.append("\n    -?          print this Help info, must be the first keyword/argument");
    s.append("\n    -help       print this Help info, high priority command");
    s.append("\n    -v0 .. -v4  verbose level 0 .. 4, asks for min .. max SDF command info");

    s.append("\n");
    s.append("\n    -new        SDF request modifier, process as new SDF task, do not re-start");
    s.append("\n    -valid      SDI request modifier, imported messages have been validated");

    s.append("\n");
    s.append("\n    -keep       SDO request modifier, keep exported messages in source queue");
    s.append("\n    -replace    SDO request modifier, replace existing output data set or file");
    
    s.append("\n");
    s.append("\nSDF arguments include:");
        
    // Only the first character of os.name decides the branch, and the test is case-sensitive.
    // "z/OS" gives 'z' and gets the data set wording plus the -alloc argument. A name starting
    // with 'W', 'A', 'L' or an uppercase 'Z' gets the hierarchical-file-only wording.
    if(osname.charAt(0)==osnzos) { // z/OS file name

      // In this branch -import also accepts data set names and member names. -export refers back
      // to -import for its format, so any change to the accepted name forms belongs in the -import
      // lines only.
      s.append("\n    -import sd  import messages from a sequential data set or file");
      s.append("\n                The input medium sd contains a sequence of FIN messages.");
      s.append("\n                The argument value sd can be a fully qualified HFS file name");
      s.append("\n                starting with '/', a HFS file in the current directory starting");
      s.append("\n                with './' or with a lower case character 'a' - 'z', the name of");
      s.append("\n                a HFS file in the parent directory starting with '../', a fully");
      s.append("\n                qualified MVS data set in the format HLQ.DSN or //'HLQ.DSN', or");
      s.append("\n                a fully qualified MVS PDS member in the format 'HLQ.PDS(MN)'.");
      s.append("\n                An MVS PDS member name MN must consist of 2 - 8 characters.");
      s.append("\n                An input HFS file must be encoded in ASCII.");
      s.append("\n");
      s.append("\n    -export sd  export messages to a sequential data set or file");
      s.append("\n                For the format and content of argument value sd, see -import.");
      s.append("\n    -alloc alc  SDF output MVS data set allocation command in quotes");
      s.append("\n                The argument value alc is similar to a TSO ALLOCATE command.");
      s.append("\n                The command is executed before the output data set is opened.");
      s.append("\n                The ds name dsn() can be specified as keyword 'sdo' or 'SDO'");
      s.append("\n                and refers to the -export sd argument value.");
      s.append("\n                The space values can be specified as 'space' or 'SPACE'.");
      s.append("\n                These keywords refer to the disk space of the export data set.");
      s.append("\n                Both keywords 'sdo' and 'space' are dynamically replaced by the");
      s.append("\n                actual values before the ALLOCATE command is executed.");
      s.append("\n                A sample SDF output MVS data set allocation command reads:");
      s.append("\n                'alloc sdo lrecl(12000) blksize(28000) space new keep'");

    } else {          // non z/OS file name

      // The non-host text offers only hierarchical file names. No -alloc entry appears, because
      // that argument is described only in the host branch above.
      s.append("\n    -import sd  import  messages from a HFS file");
      s.append("\n                The sequential data input sd contains a sequence of FIN messages.");
      s.append("\n                The argument value sd can be a fully qualified HFS file name");
      s.append("\n                starting with '/', a HFS file in the current directory starting");
      s.append("\n                with './' or with a lower case character 'a' - 'z',");
      s.append("\n                or a HFS file in the parent directory starting with '../'");
      s.append("\n                An input HFS file must be encoded in ASCII.");
      s.append("\n");
      s.append("\n    -export sd  export messages to a HFS file");
      s.append("\n                For the format and content of argument value sd, see -import.");
    }
    // From here on the text is common to all platforms. Neither branch ends with a blank line,
    // because this append supplies the separator for both.
    s.append("\n");
    s.append("\n    -i   inst   Instance name, a mandatory parameter");
    s.append("\n    -ou  org    Organizational Unit (OU) name or 'all', a mandatory parameter");

    s.append("\n");
    s.append("\n    -qmgr qm    Primary queue manager, a mandatory parameter");
    s.append("\n    -channel cn Channel to primary queue manager");
    s.append("\n    -host hn    Primary queue manager host name");
    s.append("\n    -port pn    Primary queue manager TCP/IP port number, default is 1414");

    s.append("\n");
    s.append("\n    -mqtlv tl   MQ trace at level tl (0 - 5), default -1 (no MQ trace)");
    s.append("\n    -mqtfn fn   MQ trace file name, default ./mqtrace");
    
    s.append("\n");
    s.append("\n    -cntrl cqn  SDF control queue name");
    s.append("\n                The SDF control queue name is a mandatory parameter.");
    s.append("\n    -commit_cnt cc  SDF commit window size, commit after [cc] messages");
    s.append("\n                The default SDF commit window size is 1000.");
    s.append("\n    -commit_size z  SDF commit message size, commit after [z] MB message data");
    s.append("\n                The default SDF commit message size is 1 MB.");
    
    s.append("\n");
    s.append("\n    -queue qn   SDF import target queue name or SDF export source queue name");
    s.append("\n                Target or source queue names are mandatory parameters.");
    s.append("\n                The SDF export source queue must be a local FIFO queue.");
    s.append("\n    -tqmgr tqm  The name of the target queue manager, home of the target queue");     
    s.append("\n                The default target queue manager is the primary queue manager.");
    s.append("\n    -reply rtq  The name of a ReplyToQueue that receives DNI info messages");
    s.append("\n                A default ReplyToQueue is not applicable, it must be specified.");
    s.append("\n    -rqmgr rqm  The name of the ReplyToQueue qmgr, home of the ReplyToQueue");
    s.append("\n                The default RTQ queue manager is the primary queue manager.");
    s.append("\n    -priority p The priority of a message put to the target queue");
    s.append("\n                Valid priority values are 0 - 9. Default message priority is 5.");
    s.append("\n    -msd value  SDI imported queue message <mcd> header Msd value, eg., NONE");
    s.append("\n                An <mcd> header is generated with the specified Msd value when");
    s.append("\n                this parameter is specified with a non-empty Msd value.");
    s.append("\n    -appl app   The Application value to be set in the <ApplicationInformation>");
    s.append("\n                element in the <ComIbmDni> header of an imported message.");
    s.append("\n    -user usr   The User value to be set in the <ApplicationInformation>");
    s.append("\n                element in the <ComIbmDni> header of an imported message.");
    
    s.append("\n");
    s.append("\n    -export_cnt nm  SDO maximum message batch size in number of messages");
    s.append("\n                The default max batch size is 0 (all messages in source queue).");
    s.append("\n    -export_size z  SDO maximum message batch size in MB");
    s.append("\n                The default SDO max batch size is 0 MB (unlimited).");
    s.append("\n    -v   vl     SDF verbose level, vl can be 0 - 4, same as v0 - v4");
      
    s.append("\n");
    // This remark links the "mandatory parameter" markers above to the DNQ_CB_xxx variables. Their
    // full list is the text built by printSdfEHelp.
    s.append("\nAll SDF arguments are optional, mandatory parameters can be provided");
    s.append("\nin SDF environment variables (DNQ_CB_xxx).");
    
    s.append("\n");
    s.append("\nAdditional notes:");
    
    s.append("\n");
    s.append("\n  SDF Import Hints");
    s.append("\n    An SDI HFS input file must have the format of a SWIFT RJE file.");
    s.append("\n    An RJE file is a stream of ASCII FIN messages separated by a '$'.");

    s.append("\n");
    s.append("\n    The SDI target queue can be located in the primary queue manager or in");
    s.append("\n    a remote queue manager (-tqmgr). An MQ connection between the primary");
    s.append("\n    and the target queue manager must be defined in the latter case.");
    
    s.append("\n");
    s.append("\n  SDF Export Hints");
    s.append("\n    The SDO source queue may contain messages that are associated with various");
    s.append("\n    Org Units (OUs).  Only the messages associated with the specified OU are");
    s.append("\n    exported. Specify '-ou none' or '-ou all' to export all messages in the");
    s.append("\n    source queue independent of the OU they are associated with.  The MWH");
    s.append("\n    entries of the exported messages are not updated in the latter case.");
    
    s.append("\n");
    s.append("\n    The maximum number of messages to be exported from the SDO source queue");
    s.append("\n    can be limited by the export_cnt (maximum number of messages) and");
    s.append("\n    export_size (maximum output file size in MB) parameters.");
    
    // The same first-character test is repeated at each of the three platform-dependent places in
    // this method, not cached. The three results still agree because osname is assigned only in
    // the constructor.
    if(osname.charAt(0)==osnzos) { // z/OS file name
      s.append("\n");
      s.append("\n    The SDO data set can be an MVS PDS member. The MVS PDS itself must");
      s.append("\n    exist before the PDS member can be created by an SDF export command.");
      s.append("\n    The SDF program does not allocate an MVS PDS.");
    }
    
    // The memory paragraph is printed on every platform; the example ratio it gives is 48MB of JVM
    // memory for a 16MB input file, i.e. three times the file size.
    s.append("\n");
    s.append("\n  JVM Memory Requirements");
    s.append("\n    The Java Virtual Machine (JVM) must be able to increase it processing");
    s.append("\n    memory as required by the amount of input data. The JVM must be allowed");
    s.append("\n    to increase memory to 48MB to handle an SDI file of 16MB, for example.");
    s.append("\n    An SDF task terminates when it comes close to the allowed maximum.");
    s.append("\n    Use the JVM start parameter -Xmxnnnm to specify the maximum memory nnn");
    s.append("\n    in MB and re-start the SDF task.");
    
    // The -Xms/-Xmx/-Xmaxe tuning example is added only in the host branch; other platforms see
    // just the -Xmx advice above.
    if(osname.charAt(0)==osnzos) { // z/OS file name
      s.append("\n");
      s.append("\n    To avoid an unnecessary JVM memory extension you may wish to specify the");
      s.append("\n    initial JVM memory size and the maximum extension value, for example,");
      s.append("\n    for a 16MB file, '-Xms20m -Xmx48m -Xmaxe4m'.");
    }
        
    s.append("\n");
  
    // The text is both stored in the static txt and returned, so any later builder call overwrites
    // txt. writeSdfHelp concatenates the return values, not txt, so that overwrite does not affect
    // its result.
    txt = s.toString(); // convert StringBuffer to String
  
    // With print true the text goes to standard output and System.exit(3) ends the JVM, so the
    // return below is reached only when print is false. writeSdfHelp is the caller that passes
    // false.
    if(print) {
      System.out.println(txt);
      System.exit(3);  
    }
  
    return txt;    
  
  } // printSdfHelp

  /**
   * Prints the extended SDF command help information.
   */
  private String printSdfXHelp(boolean print)
  {
    // allocate a buffer for the Help info lines
    StringBuffer s = new StringBuffer(2000);
      
    // Unlike printSdfHelp, the banner here is unconditional. The only call comes from
    // printHelpInfo when dxf is true and the other two flags are false.
    s.append("\n----------------------------------------------------------------------------");
    s.append("\n| DNQ MM Sequential Data Facility (SDF)    1.1.1  11/03/2009         XHelp |");
    s.append("\n----------------------------------------------------------------------------");

    // The usage line and the classic keywords are repeated here; any change to them in
    // printSdfHelp has to be repeated in this method, since the two texts share no code.
    s.append("\n");
    s.append("\nUsage: java -cp dnqcbsdf.jar com.ibm.dnq.sdf.DnqcbSdf [keywords] [arguments]");
    s.append("\n");
    s.append("\nSDF keywords include:");
    s.append("\n    -version    print SDF version info and exit, must be the first keyword");
    s.append("\n    -?          print Help info, must be the first keyword/argument");
    s.append("\n    -help       print Help info, high priority command");
    s.append("\n    -xhelp      print extended Help info, high priority command");
    s.append("\n    -lhelp      print Help info concerning the -list and -display commands");
    s.append("\n    -ehelp      print environment variables Help info, highest priority cmd");

    s.append("\n");
    s.append("\n    -v0         verbose level 0: very few output information");
    s.append("\n    -v1         verbose level 1: minimum information  ");
    s.append("\n    -v2         verbose level 2: medium information   ");
    s.append("\n    -v3         verbose level 3: maximum information  ");
    s.append("\n    -v4         verbose level 4: max info + test data ");

    s.append("\n");
    s.append("\n    -import     import  messages from sequential data set or file");
    s.append("\n    -export     export  messages to   sequential data set or file");
    s.append("\n    -copy       copy    sequential data (F2F) or queue messages (Q2Q)");
    s.append("\n    -move       move    messages from source to target queue (Q2Q)");
    s.append("\n    -display    display SDF control messages info in a graphical window");
    s.append("\n    -list       print   SDF control messages info in this text window");
    s.append("\n    -alloc      execute standalone MVS data set allocation command, see -alc");

    s.append("\n");
    s.append("\n    -check      SDF request modifier, check SDF command, read input, no execution");
    s.append("\n    -query      SDF request modifier, query SDF command, no read, no execution");
    s.append("\n    -new        SDF request modifier, process as new SDF task, do not re-start");
    s.append("\n    -dcm        SDF request modifier, delete ctrl msg of a complete SDF task");
    s.append("\n    -mwh        SDF request modifier, write messages to DNI Message Warehouse");
    
    s.append("\n");
    s.append("\n    -cfa        SDI request modifier, check FIN APDU structure");
    s.append("\n    -rsr        SDI request modifier, reduce storage requirements");
    s.append("\n    -valid      SDI request modifier, imported messages have been validated");

    s.append("\n    -xmh        SDO request modifier, export message header and payload");
    s.append("\n    -replace    SDO request modifier, replace existing output file or data set");
    s.append("\n    -keep       SDO request modifier, keep exported messages in source queue");
    s.append("\n    -seq        SDO request modifier, export FIN APDUs in sequence, not RJE");

    s.append("\n    -delete     SDL request modifier, list and delete all control messages");
    
    s.append("\n    -continue   SDX request modifier, continue SDF command file execution");
    s.append("\n");
    // The doubled backslashes in the Java literal print as the visible two-character sequences
    // backslash-r and backslash-n. The user therefore sees the escape notation, not an actual
    // carriage return or line break.
    s.append("\n    -crlfs      use standard CRLF \\r \\n in SDO output");

    s.append("\n");
    // -dxf is the keyword whose flag, given to the constructor, selects this very text in
    // printHelpInfo. The same flag adds the banner in printSdfHelp and the extended variables
    // section in printSdfEHelp.
    s.append("\n    -dxf        disclose extended SDF function set");
    
    s.append("\n");
    s.append("\nSDF arguments include:");
    // The argument entries in this extended text use three-letter names with an [av] placeholder,
    // such as -sdf, -sdi, -sdo and -mqm. The classic text built by printSdfHelp uses long names
    // such as -import, -export and -qmgr instead.
    s.append("\n    -sdf [av]   SDF command file");
    s.append("\n                This parameter asks for the execution of an SDF command file.");
    s.append("\n                The SDF command file contains a set of SDF commands that are executed");
    s.append("\n                sequentially. The keywords -vx, -repl, -query, and -check can also be");
    s.append("\n                specified with -sdf. All other SDF keywords and parameters must be");
    s.append("\n                specified in the SDF command file.");
    s.append("\n                The default SDF command file name is sdf.cmd");
    s.append("\n");
    
    // This is the same case-sensitive first-character test as in printSdfHelp. The host branch
    // describes data sets, EBCDIC input and the -lrl, -blk, -fmo and -alc output options, none of
    // which appear in the other branch.
    if(osname.charAt(0)==osnzos) { // z/OS file name
      
      s.append("\n    -sdi [av]   sequential data input containing a sequence of SWIFT FIN APDUs or a");
      s.append("\n                sequence of SWIFT MX messages (one message per line in a HFS file).");
      s.append("\n                The argument value av can be a fully qualified HFS file name");
      s.append("\n                starting with '/', the name of a HFS file in the current directory");
      s.append("\n                starting with './' or with a lower case character 'a' - 'z', the name");
      s.append("\n                of a HFS file in the parent directory starting with '../', a fully");
      s.append("\n                qualified MVS data set name in the format HLQ.DSN or //'HLQ.DSN', or");
      s.append("\n                a fully qualified MVS PDS member name in the format 'HLQ.PDS(MN)'.");
      s.append("\n                An MVS PDS member name MN must consist of 2 - 8 characters.");
      s.append("\n                The default input file name is ");
      s.append("\n                An input HFS file can be encoded in ASCII or EBCDIC. ASCII input is");
      s.append("\n                accepted in the zOS USS environment, EBCDIC input in Windows.");
      s.append("\n                All EBCDIC input data must have the IBM-1047 view (CCSID IBM-1047).");

      // The -sds format ms1:ms2 is described identically in both branches. For example, 10:5 skips
      // ten input messages and imports the next five, and 0 alone means all messages. A wording
      // change here must be repeated in the non-host branch.
      s.append("\n    -sds [av]   sequential data message subset, av has the format ms1:ms2.");
      s.append("\n                ms1 specifies the number of input messages to skip (default 0).");
      s.append("\n                ms2 specifies the number of input messages to import (default -1, all msgs).");
      s.append("\n                The default sds value is 0 (import all messages in the input medium).");
      s.append("\n");
      s.append("\n    -sdo [av]   sequential data output file or data set");
      s.append("\n                For the format and content of argument value, see -sdi.");
      
      s.append("\n    -lrl [av]   MVS output data set logical record length and maximum SDO segment size");
      s.append("\n                The argument value av is a number between 1024 and the block size.  The");
      s.append("\n                lrecl parameter is not applicable when -mode or -alloc is specified.");
      s.append("\n                The default lrecl value is 12000.");
      s.append("\n    -blk [av]   MVS output data set block size");
      s.append("\n                The argument value av is a number between 4096 and 28100.");
      s.append("\n                The blk parameter is not applicable when -fmo, -mode, -alc, or");
      s.append("\n                -alloc is specified. The default blk value is 28000.");
      s.append("\n    -fmo [av]   MVS output data set file mode string");
      s.append("\n                The argument value fms is a syntactically correct file mode string");
      s.append("\n                to be used when an MVS SDO data set is opened. It provides for");
      s.append("\n                specifying the MVS DS parameters RECFM, LRECL, BLKSIZE, and SPACE.");
      s.append("\n                The default RECFM, LRECL, and BLKSIZE are VB, 12000, and 28000.");
      s.append("\n                The default SPACE parameter is calculated as appropriate.");
      s.append("\n                The SPACE parameter applies when an SDO MVS data set is written.");

      s.append("\n    -alc [av]   SDF MVS data set allocation command in quotes");
      s.append("\n                The argument value av is a command similar to a TSO ALLOCATE command.");
      s.append("\n                The command is executed before the SDO output data set is opened.");
      s.append("\n                The data set name dsn() can be specified as keyword 'sdo' or SDO' and");
      s.append("\n                refers to the -sdo argument value.");
      s.append("\n                The space allocation values can be specified as 'space' or 'SPACE'.");
      s.append("\n                These keywords refer to the disk space required for the export data set.");
      s.append("\n                Both keywords 'sdo' and 'space' are dynamically replaced by actual");
      s.append("\n                values before the MVS data set allocation command is executed.");
      s.append("\n                A sample SDF MVS data set allocation command reads:");
      s.append("\n                'alloc sdo lrecl(12000) blksize(28000) space new keep'");
      
    } else {          // non z/OS file name
      
      // The non-host branch drops the data set options and adds -sfx, the rename-after-import
      // suffix, which appears only in this branch.
      s.append("\n    -sdi [av]   sequential data input containing a sequence of SWIFT FIN APDUs or a");
      s.append("\n                sequence of SWIFT MX messages (one message per line in a HFS file).");
      s.append("\n                The argument value av can be a fully qualified HFS file name");
      s.append("\n                starting with '/', the name of a HFS file in the current directory");
      s.append("\n                starting with './' or with a lower case character 'a' - 'z', or the");
      s.append("\n                name of a HFS file in the parent directory starting with '../'.");
      s.append("\n                An input HFS file can be encoded in ASCII or EBCDIC.");

      s.append("\n    -sds [av]   sequential data message subset, av has the format ms1:ms2.");
      s.append("\n                ms1 specifies the number of input messages to skip (default 0).");
      s.append("\n                ms2 specifies the number of input messages to import (default -1, all msgs).");
      s.append("\n                The default sds value is 0 (import all messages in the input medium).");

      // The worked rename rule is old name plus the suffix, e.g. "in.txt" becomes
      // "in.txt.imported" with the default suffix.
      s.append("\n    -sfx [av]   rename input file after a complete SDI task requested");
      s.append("\n                The input file is renamed when this parameter is specified and the");
      s.append("\n                SDI task was successfully completed. The new file name is the old");
      s.append("\n                file name with .sfx appended. The default rename suffix is '.imported'.");
      s.append("\n                Rename input file is not applicable when -msubset is specified.");
      
      s.append("\n");
      s.append("\n    -sdo  [av]  sequential data output HFS file");
      s.append("\n                For the format and content of argument value, see -sdi.");
      
    }
    
    // The -crlf entry follows both platform branches, so it is printed on every platform.
    s.append("\n    -crlf [av]  Representation of carriage return CR and line feed LF in SDI and SDO");
    s.append("\n                SD FIN APDUs. The argument value can be, for example, '^~'.");
    s.append("\n                The default sequential data CRLF value is X'0D25'. This parameter can");
    s.append("\n                overruled for SDO output by the SDF keyword -crlfs.");
    // As at -crlfs, the doubled backslash makes the help show the characters backslash and n
    // literally.
    s.append("\n                -crlf without an argument value means that the SDI HFS file does not");
    s.append("\n                contain isolated \\n characters.");

    s.append("\n");
    // From here the queue and connection arguments are the same for every platform; only the
    // file-related entries above depend on osname.
    s.append("\n    -in  [av]   Instance name");
    s.append("\n    -ou  [av]   Organizational Unit (OU) name, 'none', or 'all'");

    s.append("\n");
    s.append("\n    -mqm [av]   Primary queue manager, a mandatory parameter");
    s.append("\n    -mqc [av]   Channel to the primary queue manager");
    s.append("\n    -mqh [av]   Primary queue manager host name");
    s.append("\n    -mqp [av]   Primary queue manager TCP/IP port number, default is 1414.");

    s.append("\n");
    s.append("\n    -mqt [av]   MQ trace at level av (0 - 5) requested, default -1 (no MQ trace)");
    s.append("\n    -mqf [av]   MQ trace file name, default ./mqtrace");
    
    s.append("\n");
    s.append("\n    -cqn [av]   SDF control queue name");
    s.append("\n    -cmx [av]   SDF commit window size, commit after [av] messages.");
    s.append("\n                The default SDF commit window size is 1000");
    s.append("\n    -csz [av]   SDF commit message size, commit after [av] MB of message data.");
    s.append("\n                The default SDF commit message size is 1 MB");
    
    s.append("\n");
    s.append("\n    -mqi [av]   SDI target queue name, alias -tq");
    s.append("\n    -qmi [av]   SDI target queue manager name, alias -tqm");
    s.append("\n                The default SDI target queue manager is the primary queue manager.");
    s.append("\n    -rtq [av]   The name of a ReplyToQueue that receives DNI info messages");
    s.append("\n    -qmr [av]   The name of the ReplyToQueue qmgr, home of the ReplyToQueue");
    s.append("\n                The default RTQ queue manager is the primary queue manager.");
    s.append("\n    -pri [av]   SDI target queue message priority 0 - 9");
    s.append("\n                The default SDI target queue message priority is 5.");
    s.append("\n    -mid [av]   SDI imported message MQ Message Id (mid) parameter value");
    s.append("\n                WMQ asks for mid generation by WMQ, default if -mid not specified.");
    s.append("\n                DNQ asks for mid generation by SDF with prefix 'DNQ SDF '.");
    s.append("\n                Any other [av] value (1 - 8 charaters) specifies the prefix of");
    s.append("\n                the MQ Message Id generated by DNQ SDF (pfx.tqm.nano_time).");
    s.append("\n    -msd [av]   SDI imported queue message <mcd> header Msd value");
    s.append("\n                An <mcd> header is generated with [av] as <Msd> value when");
    s.append("\n                this parameter is specified with a non-empty Msd value.");
    s.append("\n    -an  [av]   The Application value to be set in the <ApplicationInformation>");
    s.append("\n                element in the <ComIbmDni> header of an imported message.");
    s.append("\n    -un  [av]   The User value to be set in the <ApplicationInformation>");
    s.append("\n                element in the <ComIbmDni> header of an imported message.");
    
    s.append("\n");
    s.append("\n    -mqo [av]   SDO source queue name, alias -sq");
    s.append("\n    -mqx [av]   SDO maximum message batch size in number of messages");
    s.append("\n                The default SDO max batch size is 0 (all messages in source queue).");
    s.append("\n    -mqz [av]   SDO maximum message batch size in MB");
    s.append("\n                The default SDO max batch size is 0 MB (unlimited).");
    s.append("\n    -sqs [av]   source queue message subset, av is a keyword for the requested subset:");
    s.append("\n                mt      handle only MT messages (FIN APDUs)");
    s.append("\n                mx      handle only MX messages (MTXML messages)");
    s.append("\n                mtx     handle only MT and MX messages (FIN APDUs and MTXML msgs)");
    s.append("\n                inv     handle only messages with an invalid body");
    s.append("\n                void    handle only messages without a body, an empty message");
    s.append("\n                invoid  handle only invalid and empty messages");
    s.append("\n                all     handle all messages including empty and invalid msgs");
    s.append("\n                The default queue message subset value is mt (FIN APDUs).");
    
    s.append("\n");
    s.append("\n    -v   [vl]   SDF verbose level, vl can be 0 - 4, same as v0 - v4");
      
    s.append("\n");
    // This short reminder replaces the longer DNQ_CB_xxx sentence of the classic text; the
    // variable names themselves are listed only by printSdfEHelp.
    s.append("\nAll arguments are optional, mandatory parameters can be provided in env variables.");
    
    s.append("\n");
    s.append("\nAdditional notes:");
    
    s.append("\n");
    s.append("\n  SDF Basic and Extended Function Sets");
    s.append("\n    The DNQ Sequential Data Facility supports a basic set of functions by default.");
    s.append("\n    The DNQ SDF extended function set can be disclosed via -dxf in an SDF command,");
    s.append("\n    or by specifying Unix shell environment variable DNQ_CB_DXF=1.");

    s.append("\n");
    s.append("\n  SDF Task Query and Check Functions");
    s.append("\n    The resources affected by an SDF command can be checked using the command");
    s.append("\n    modifiers -check or -query. An SDF command with -check performs all read-only");
    s.append("\n    steps and provides info about the resources involved. When -query is specified,");
    s.append("\n    an input file or an input queue are not read. The provided info is based upon");
    s.append("\n    queries of the resources (e.g., file size, number of records, queue depth).");

    s.append("\n");
    s.append("\n  SDF Import Hints");
    s.append("\n    An SDI HFS input file can have the format of a SWIFT RJE file.");
    s.append("\n    An RJE file is a stream of ASCII FIN messages separated by a '$'.");

    s.append("\n    The standard SDI format is a sequence of messages, each starting at the");
    s.append("\n    begin of a line or record in ASCII or EBCDIC encoding.");
    s.append("\n    In the standard SDI format, all or none of the messages are preceded by");
    s.append("\n    a <ComIbmDni> header, each header in a line/record of its own.");

    s.append("\n");
    s.append("\n    An SDI HFS input file can contain a NL character optionally followed by blanks");
    s.append("\n    instead of the standard or surrogate CRLF characters. Any number of blanks and");
    s.append("\n    NL characters may precede and follow a FIN APDU block. The character sequence");
    s.append("\n    '{1:' starts a new FIN APDU.");
    
    s.append("\n");
    s.append("\n    The SDI JVM storage requirements can be reduced by about 40% for large SDI files");
    s.append("\n    in SWIFT RJE format and for large SDI files containing MTXML messages.");
    s.append("\n    The SDI -rsr flag (reduce storage requirements) has little or no effect for other");
    s.append("\n    input files and for input from MVS data sets.");
    s.append("\n    The duration of an SDI task working with the -rsr flag is reasonably longer,");
    s.append("\n    for example, 25% for MTXML messages and 200% for RJE files in the WIN environment.");

    s.append("\n");
    s.append("\n    The SDI target queue can be located in the primary queue manager (-qmgr) or in");
    s.append("\n    a remote target queue manager (-tqmgr). An MQ connection between the primary and");
    s.append("\n    the target queue manager must be defined in the latter case.");
    
    s.append("\n");
    s.append("\n  SDF Export Hints");
    s.append("\n    The SDO source queue may contain messages that are associated with various");
    s.append("\n    Org Units (OUs).  Only the messages associated with the specified OU are");
    s.append("\n    exported. Specify '-ou none' or '-ou all' to export all messages in the");
    s.append("\n    source queue independent of the OU they are associated with.  The MWH");
    s.append("\n    entries of the exported messages are not updated in the latter case.");
    
    s.append("\n");
    s.append("\n    The maximum number of messages to be exported from the SDO source queue");
    s.append("\n    can be limited by the -mqx (maximum number of messages) and -mqz (maximum output");
    s.append("\n    file size in MB) parameters.");
    
    s.append("\n");
    s.append("\n    The SDO source queue may contain different kinds of messages, messages");
    s.append("\n    with a FIN APDU or an MTXML message in its body, messages with other data");
    s.append("\n    in their body (considered as invalid messages), and message without a body.");
    s.append("\n    The -sqs parameter specifies which kind of messages should be exported.");
    
    // The host-only note on partitioned data set members uses the same first-character test as the
    // argument section, so both platform views stay consistent within one printout.
    if(osname.charAt(0)==osnzos) { // z/OS file name
      s.append("\n");
      s.append("\n    The SDO data set can be an MVS PDS member. The MVS PDS itself must exist before");
      s.append("\n    the PDS member can be created by an SDF copy or export command.");
      s.append("\n    The SDF program does not allocate an MVS PDS.");
    }
    
    s.append("\n");
    s.append("\n  SDF Command File Execution Facility");
    s.append("\n    An SDF command file can contain SDF and System command lines, and comments.");
    s.append("\n    An SDF command is a line starting with '#sdf ' (optionally preceded by blanks).");
    s.append("\n    A System command is a line starting with '#sys ' (optionally preceded by blanks).");
    s.append("\n    A Comment line is a line starting with '#### ' (optionally preceded by blanks).");
    s.append("\n    All other lines are SDF cmd file comments.  An SDF cmd line reads, for example,");
    s.append("\n    '   #sdf -import -sdi sdifile -mqm MYMQM -mqi SDI.INPUT.QUEUE'");
    s.append("\n    A System command line reads, for example, ' #sys cmp sdifile sdofile'");
    s.append("\n    A Comment line reads, for example, ' #### This test may take some seconds'");
    s.append("\n    A System command is not executed when -check or -query is specified with -sdf.");

    s.append("\n");
    s.append("\n    The execution of an SDF command file ends when a command ends with RC != 0.");
    s.append("\n    Specify -cont or -continue to continue SDF command file execution despite a");
    s.append("\n    non-zero return code of an SDF or System command.");
    s.append("\n    Specify -cont or -continue at the end of a #sdf or #sys command line to continue");
    s.append("\n    SDF command file execution despite a non-zero return code of this command.");

    s.append("\n");
    s.append("\n  SDF Queue Handling Facility");
    s.append("\n    The SDF queue handling commands -copy and -move provide for copying or moving");
    s.append("\n    queue elements from the SDF source queue to the SDF target queue.");
    s.append("\n    When SDF -copy is requested and a target queue is specified, the -copy queue");
    s.append("\n    to queue (Q2Q) function is executed rathe than copy file to file (F2F).");
    s.append("\n    When SDF -move is requested and the target queue is 'void' or 'null',");
    s.append("\n    messages are deleted from the source queue.");
    s.append("\n    The SDF export source queue subset selection parameters -ou, -mqx, and -sqs");
    s.append("\n    apply also for the SDF copy and move Q2Q commands. Parameter -mqz is ignored.");
    s.append("\n    The SDF task restart facility is not enabled in SDF Q2Q tasks.");
    s.append("\n    MWH entries are not updated and DNI events are not written in SDF Q2Q tasks.");
    
    s.append("\n");
    s.append("\n  SDF Resource Locking");
    s.append("\n    SDF import and export data resources are protected against unintended concurrent");
    s.append("\n    modification by parallel SDF tasks as specified by Java, WMQ, and the applicable");
    s.append("\n    operating system.  In addition, the SDF data resources can be locked using the");
    s.append("\n    SDF SD and MQ resource locking mechanism.");
    s.append("\n    To activate this mechanism, specify the same resource lock directory, a HFS dir,");
    s.append("\n    in SDF environment variable DNQ_CB_RLD, for example, export DNQ_CB_RLD=./lock ");
    s.append("\n    The RLD HFS directory must exist before an SDF task is started in this case.");

    s.append("\n");
    s.append("\n  SDF Size of Recoverable Units of Work");
    s.append("\n    SDF import and export support recoverable units of work when writing messages");
    s.append("\n    to a target queue (import) or deleting messages from a source queue (export).");
    s.append("\n    The size of a UOW is determined by the parameters cmx and csz.");
    s.append("\n    Parameter cmx specifies the maximum number of messages in a UOW. A UOW ends");
    s.append("\n    also when the accumulated number of message bytes (in MB) exceeds csz.");
    s.append("\n    Recoverable UOWs and the cmx parameter apply also for SDF Q2Q tasks.");
    
    s.append("\n");
    s.append("\n  JVM Memory Requirements");
    s.append("\n    The Java Virtual Machine (JVM) must be able to increase it processing memory as");
    s.append("\n    required by the amount of input data. The JVM must be allowed to increase memory");
    s.append("\n    to 48MB to handle an SDI file of 16MB, for example. An SDF task terminates when");
    s.append("\n    it comes close to the allowed maximum. Use the JVM start parameter -Xmxnnnm");
    s.append("\n    to specify the allowed maximum memory nnn (in MB) and re-start the SDF task.");
    
    // The tuning example is printed here without quotes, whereas printSdfHelp quotes it. Both use
    // the same -Xms20m -Xmx48m -Xmaxe4m values for a 16MB file, so a change to the values belongs
    // in both places.
    if(osname.charAt(0)==osnzos) { // z/OS file name
      s.append("\n");
      s.append("\n    To avoid an unnecessary JVM memory extension you may wish to specify the initial");
      s.append("\n    JVM memory size and the maximum extension value, for example, for a 16MB file,");
      s.append("\n    -Xms20m -Xmx48m -Xmaxe4m");
    }
        
    s.append("\n");
    // The queue-to-queue memory note is unconditional and follows the optional host-only paragraph
    // on every platform.
    s.append("\n    For SDF Q2Q tasks, JVM memory requirements are significantly lower.");
    s.append("\n    About 20MB JVM memory is required to copy or move 100.000 queue elements.");
    s.append("\n");
      
    // As in the other builders, txt is overwritten with this text.
    txt = s.toString();  // convert StringBuffer to String
      
    // With print true, the JVM exits with status 3 right after printing, so printHelpInfo never
    // regains control from this call.
    if(print) {
      System.out.println(txt);
      System.exit(3);
    }
      
    return txt;
      
  } // printSdfXHelp

  /**
   * Prints the SDF perform syntax (Java call) sample code
   */
  private static String printSdfSample(boolean print)
  {
    // allocate a buffer for the Help info lines
    StringBuffer s = new StringBuffer(1000);
    
    // The method is static and touches only the static txt, so it needs neither the flags nor
    // osname and produces the same text on every platform. Placed after the classic help, the text
    // is "...task." then "\n" then these two newlines then "\n//". That is four newlines, giving
    // three blank lines before the sample banner.
    s.append("\n\n");
   
    // Each banner line starts with // and would therefore be a line comment if the sample part
    // were pasted into a Java source file.
    s.append("\n//--------------------------------------------------------------------------");
    s.append("\n//| DNQ MM SD Facility                         Java Main Class Sample Code |");
    s.append("\n//--------------------------------------------------------------------------");

    // The wildcard import makes every public class of the package visible to the sample, including
    // the one constructed below.
    s.append("\nimport com.ibm.dnq.sdf.*;");

    s.append("\n");
    // Because the sample class is declared public, Java requires it to be saved in a file named
    // DnqcbSdfMain.java for it to compile.
    s.append("\npublic class DnqcbSdfMain { ");

    s.append("\n");
    s.append("\n  public static void main(String[] args) {");
    // The sample constructs the object from the unmodified command-line args array and then calls
    // run() on it, in that order.
    s.append("\n    DnqcbSdf sdf = new DnqcbSdf(args); // create sdf instance");
    s.append("\n    sdf.run ();    // process MERVA SD Facility request");
    s.append("\n  }");

    s.append("\n");
    s.append("\n}");

    s.append("\n");
   
    // Like the instance builders, this one replaces the shared static txt with its own text.
    txt = s.toString(); // convert StringBuffer to String
   
    // writeSdfHelp passes false, so there the text is returned instead of being printed and
    // followed by exit status 3.
    if(print) {
      System.out.println(txt);
      System.exit(3);  
    }
   
    return txt;
   
  } // printSdfSample

  /**
   * Writes the SDF command line help and the sample Java Main class code to the disk.
   */
  public void writeSdfHelp()
  {
    // retrieve help information text and Java sample program code
    txt = printSdfHelp(false) + printSdfSample(false) + "\n";
  
    // write the Help information and the sample Java code
    writeFile(fnm,txt);

    // issue message with essential information about the created file   
    System.out.println("\nDnqcbSdf Help info and sample Java code written to "+fnm+"\n");

    // The file content is printSdfHelp(false) followed by printSdfSample(false) and a final
    // newline, evaluated left to right. The help part uses this object's dxf flag and the local
    // os.name, so its banner and platform paragraphs depend on both. writeFile reports errors by
    // printing instead of throwing. The confirmation message above and this exit with status 3
    // therefore follow even when the file could not be written.
    System.exit(3);
      
  } // writeSdfHelp
  
  /**
   * Writes the provided message string ms to the file specified by fn
   */
  private void writeFile(String fn,String ms)
  {
    // Both exception types are handled in one outer try, so a failure in opening, writing or
    // closing ends this method normally after printing a message.
    try {
      // The second argument false opens in overwrite mode, so an existing file of that name is
      // truncated. A relative name such as DnqcbSdf.hlp resolves against the JVM working
      // directory, and FileWriter encodes the text with the platform default charset.
      FileWriter fw = new FileWriter(fn,false);
      // The inner try/finally closes the writer whether or not write throws. An exception from
      // write or close then propagates to the outer catch clauses.
      try {
        fw.write(ms);
      } finally {
        // Closing flushes FileWriter's buffer, so the data reaches the file only here; a failure
        // in this call is also caught below.
        fw.close();
      }
    }
    catch(FileNotFoundException e){
      // FileNotFoundException extends IOException, so it must be caught before IOException for
      // this to compile. It arises when the file cannot be created or opened, e.g. a missing
      // directory or no write permission. The message is prefixed with the class name from cname.
      System.out.println(cname+": "+e.toString());    
    }
    catch(IOException e) {
      // Any other I/O failure, from write or close, lands here. Nothing is rethrown, so
      // writeSdfHelp cannot tell that writing failed.
      System.out.println(cname+": "+e.toString());    
    } 

  } // writeFile

  /**
   * Prints the SDF environment variables information.
   */
  private String printSdfEHelp(boolean print)
  {
    // allocate a buffer for the Help info lines
    StringBuffer s = new StringBuffer(2000);
      
    // The environment help always starts with its own banner; only the first section below depends
    // on a flag.
    s.append("\n----------------------------------------------------------------------------");
    s.append("\n| DNQ MM Sequential Data Facility (SDF)     1.1.1  11/03/2009        EHelp |");
    s.append("\n----------------------------------------------------------------------------");

    s.append("\n");
    
    // DNQ_CB_DXF, DNQ_CB_MWH and DNQ_CB_DNI are listed only when dxf is true. With -ehelp alone
    // the text starts directly with the process parameters section; with -ehelp and -dxf together,
    // printHelpInfo still chooses this text and it includes the extra section.
    if(dxf) {
      s.append("\nEnvironment variables to provide SDF XF parameters include:");
      s.append("\n    DNQ_CB_DXF disclose extended functions see SDF keyword  -dxf");
      s.append("\n    DNQ_CB_MWH DNI message warehouse       see SDF keyword  -mwh");
      s.append("\n    DNQ_CB_DNI tells whether WBI-FN services are available");
      s.append("\n");
    }
    
    // The remaining sections are printed unconditionally. This builder never reads osname, so its
    // text is the same on every platform.
    s.append("\nEnvironment variables to provide SDF process parameters include:");
    s.append("\n    DNQ_CB_DCM delete control message      see SDF keyword  -dcm");
    s.append("\n    DNQ_CB_CFA check FIN APDU structure    see SDI keyword  -cfa");
    s.append("\n    DNQ_CB_RSR reduce storage reqirements  see SDI keyword  -rsr");
    s.append("\n    DNQ_CB_RLD specifies an SDF resource lock directory");

    s.append("\n");
    s.append("\nEnvironment variables to provide SDF task arguments include:");
    s.append("\n    DNQ_CB_IN  DNI instance                see SDF argument -instance");
    s.append("\n    DNQ_CB_OU  DNI organizational unit     see SDF argument -ou      ");

    s.append("\n");
    s.append("\n    DNQ_CB_MQM primary queue manager       see SDF argument -qmgr    ");
    s.append("\n    DNQ_CB_MQC channel to primary qmgr     see SDF argument -channel ");
    s.append("\n    DNQ_CB_MQH primary qmgr host           see SDF argument -host    ");
    s.append("\n    DNQ_CB_MQP primary qmgr TCP/IP port    see SDF argument -port    ");

    s.append("\n");
    s.append("\n    DNQ_CB_MQT MQ trace level              see SDF argument -mqtlv   ");
    s.append("\n    DNQ_CB_MQF MQ trace file name          see SDF argument -mqtfn   ");

    s.append("\n");
    s.append("\n    DNQ_CB_CQN control queue               see SDF argument -cntrl   ");
    s.append("\n    DNQ_CB_CMX commit count                see SDF argument -commit_cnt");
    s.append("\n    DNQ_CB_CSZ commit size                 see SDF argument -commit_size");

    s.append("\n");
    // These cross-references use the long argument names of the classic text, such as -import and
    // -queue, rather than the three-letter extended forms such as -sdi and -mqi.
    s.append("\n    DNQ_CB_SDI input file or data set      see SDI argument -import  ");
    s.append("\n    DNQ_CB_SDS seq data message subset     see SDI argument -msubset ");
    s.append("\n    DNQ_CB_QMI target queue manager        see SDI argument -tqmgr   ");
    s.append("\n    DNQ_CB_MQI target queue                see SDI argument -queue   ");
    s.append("\n    DNQ_CB_QMR reply-to queue manager      see SDI argument -rqmgr   ");
    s.append("\n    DNQ_CB_RTQ reply-to queue              see SDI argument -reply   ");
    s.append("\n    DNQ_CB_MID MQMessageId prefix          see SDI argument -mid     ");
    s.append("\n    DNQ_CB_MSD <mcd> header Msd value      see SDI argument -msd     ");
    s.append("\n    DNQ_CB_AN  application name            see SDI argument -appl    ");
    s.append("\n    DNQ_CB_UN  user name                   see SDI argument -user    ");
    s.append("\n    DNQ_CB_PRI MQ msg priority             see SDI argument -priority");
    s.append("\n    DNQ_CB_SFX rename input file suffix    see SDI argument -rename  ");
    s.append("\n    DNQ_CB_VAL messages already validated  see SDI keyword  -valid   ");

    s.append("\n");
    s.append("\n    DNQ_CB_SDO output file or data set     see SDO argument -export  ");
    s.append("\n    DNQ_CB_MQO source queue                see SDO argument -queue   ");
    s.append("\n    DNQ_CB_SQS source queue message subset see SDO argument -qsubset ");
    s.append("\n    DNQ_CB_ALC data set alloc command      see SDO argument -alloc   ");
    s.append("\n    DNQ_CB_MQX export count                see SDO argument -export_cnt");
    s.append("\n    DNQ_CB_MQZ export size                 see SDO argument -export_size");
    s.append("\n    DNQ_CB_REP replace output file         see SDO keyword  -replace ");
    s.append("\n    DNQ_CB_RJE SWIFT RJE file indicator    see SDO keyword  -seq");
    s.append("\n    DNQ_CB_XMH export MQ message header    see SDO keyword  -xmh     ");

    s.append("\n");
    // These three alternates name the same settings as DNQ_CB_MQO, DNQ_CB_MQI and DNQ_CB_QMI. They
    // mirror the -sq, -tq and -tqm aliases listed in the extended text.
    s.append("\n    DNQ_CB_SQ  source queue                alternate of DNQ_CB_MQO   ");
    s.append("\n    DNQ_CB_TQ  target queue                alternate of DNQ_CB_MQI   ");
    s.append("\n    DNQ_CB_TQM target queue manager        alternate of DNQ_CB_QMI   ");
    
    s.append("\n");
    s.append("\nAll env vars must be specified in the format 'export DNQ_CB_xxx=value' in");
    s.append("\n    a UNIX shell or 'set DNQ_...' in Windows before the JVM is started.");
    // Keyword variables act as on/off switches that, per this text, take effect only with the
    // value 1, e.g. DNQ_CB_DCM=1.
    s.append("\nThe keyword variables must be specified with value 1 to become active.");
    
    s.append("\n");
    // The documented precedence is built-in default, then environment variable, then command-line
    // argument, with the last one winning.
    s.append("\nSDF environment variables replace the corresponding SDF default values.");
    s.append("\nSDF arguments overwrite the values specified in environment variables.");
  
    s.append("\n");
      
    // As in the other builders, txt is overwritten with the environment-variable text.
    txt = s.toString();  // convert StringBuffer to String
      
    // With print true, this call ends the JVM with status 3 after printing, so printHelpInfo does
    // not continue past its first branch.
    if(print) {
      System.out.println(txt);
      System.exit(3);
    }
      
    return txt;
      
  } // printSdfEHelp

  /**
   * Prints the SDF LHelp information
   */
  private String printSdfLHelp(boolean print)
  {
  	     // allocate a buffer for the Help info lines
    StringBuffer s = new StringBuffer(2000);
      
    // The list/display text reads neither dxf nor osname, so every call produces the same string.
    s.append("\n----------------------------------------------------------------------------");
    s.append("\n| DNQ MM Sequential Data Facility (SDF)     1.1.1  11/03/2009        LHelp |");
    s.append("\n----------------------------------------------------------------------------");

    s.append("\n");
    s.append("\nThe DNQ MM Sequential Data Facility (SDF) provides two functions that show");
    s.append("\ninformation from the SDF control messages in the SDF control queue:");
    s.append("\n    -list       prints a list of control info items in the text window");
    s.append("\n    -display    shows  a table of control info items in a graphical window");
    
    s.append("\n");
    // The verbose level changes the -list layout: levels 1 and 2 use one line per control message,
    // level 3 uses two.
    s.append("\nThe information subset and the layout of the -list output depends on the");
    s.append("\nverbose level specified with the -list command:");
    s.append("\n    -v1 show SDF task data, one line for each control message");
    s.append("\n    -v2 show SDF task and process data, one line for each control message");
    s.append("\n    -v3 show all available SDF control data, two lines for each control message");

    s.append("\n");
    s.append("\nThe -list function modifier -delete asks to delete all control messages from");
    s.append("\nthe control queue after printing the list.  Control messages are not deleted");
    s.append("\nwhile any SDF task uses the subject control queue in that moment.");

    s.append("\n");
    s.append("\n");
    // Up to eight control queue names may follow -cqn for -display; for example, "-cqn UID.CQ1
    // UID.CQ2" scans two queues.
    s.append("\nThe display function provides for displaying infos from up to eight control");
    s.append("\nqueues in a graphical window. If more than one control queue is to be scanned,");
    s.append("\nthe list of control queue names must be specified after parameter keyword -cqn ");
    s.append("\nwhen sdf -display is started, for example, sdf -display -cqn UID.CQ1 UID.CQ2 ");

    s.append("\n");
    s.append("\nThe data displayed in the graphical SDF Control Info table is independent");
    s.append("\nof the verbose level specified with the -display command.");
    s.append("\nTwo SDF control info subsets are defined to display only a subset of the");
    s.append("\navailable control messages:");
    s.append("\n  - A left mouse button click into the first column (Import or Export)");
    s.append("\n    sets the SDF function subset to Import or Export only.");
    s.append("\n  - A left mouse button click into the 4th column (Date Time)");
    s.append("\n    sets the SDF date subset to the subject date.");
    // The two display subsets combine with AND: when both are set, a message must match both the
    // function filter and the date filter to appear.
    s.append("\nIf both subsets are set, the control message must qualify for both subsets");
    s.append("\nto be displayed.");
    
    s.append("\n");
    s.append("\nPress the Print button to print the displayed control info table");
    s.append("\nPress the All button to reset the display subsets to all messages");
    s.append("\nPress the Refresh button to refresh the display of the current subset");
    s.append("\nPress the Exit button to end the SDF display application");
    
    s.append("\n");
      
    // The shared static txt is replaced with this text, like in every other builder.
    txt = s.toString();  // convert StringBuffer to String
      
    // With print true the text is printed and System.exit(3) follows, so the return below is
    // reached only when print is false.
    if(print) {
      System.out.println(txt);
      System.exit(3);
    }
      
    return txt;
      
  } // printSdfLHelp


} // class DnqcbSdh
