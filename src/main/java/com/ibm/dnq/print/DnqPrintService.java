/*
 * Prints a batch of messages listed in the local environment, as a broker compute node, either to
 * a file in a working directory or to a z/OS print device. evaluate builds a DnqpQueue from the
 * queue parameters and calls printOpen. It then runs doPrint for each PrintMessage sibling, then
 * printClose, then printPostProcOK, which ends in cleanup; cleanup releases what printOpen
 * recorded in the queue parameters, so this order must hold. doPrint writes a header, optional
 * context and history sections, the body and a footer, all through printWrite, which wraps, pages
 * and encodes lines. A per-thread DnqpContext carries output handles, counters, charset coders and
 * a validator cache between these calls.
 */
package com.ibm.dnq.print;

import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbSQLStatement;
import com.ibm.broker.plugin.MbUserException;
import com.ibm.dni.msgstds.MessageDefinitionSet;
import com.ibm.dni.msgstds.MessageDomain;
import com.ibm.dni.msgstds.MessageDomainService;
import com.ibm.dni.msgstds.ibmapi.InternalMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.trc.DnigTraceManager;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.services.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// ---------------------------------------------------------------------------------
public class DnqPrintService extends MbJavaComputeNode {

  static final String copyright =
      "\n* Licensed materials - Property of Acme" +
      "\n*" +
      "\n* (5655-R18) Acme WebSphere Business Integration for Financial Networks" +
      "\n*            for z/OS" +
      "\n* (5724-D96) Acme WebSphere Business Integration for Financial Networks" +
      "\n*            for Multiplatforms" +
      "\n*" +
      "\n* © Copyright Acme 2002, 2009" +
      "\n*" +
      "\n* All rights reserved." +
      "\n*" +
      "\n* US Government Users Restricted Rights - Use, duplication" +
      "\n* or disclosure restricted by GSA ADP Schedule Contract" +
      "\n* with Acme." +
      "\n";

  /**
   * Fully qualified class name. It is the source class in log records and in the MbUserException
   * instances built here. The exception is getMbExceptionForIOException, which passes the failing
   * exception's class instead.
   */
  private static final String CLAZZ = DnqPrintService.class.getName();

  // packages registered at the trace manager
  private static final String[] asPkg = { "com.ibm.dnq.print", "com.ibm.dni.msgval"};

  /**
   * Name of the JVM default charset. evaluate builds each thread's decoder and encoder from it, so
   * the device records written by printWrite are encoded in this charset.
   */
  private String   DEFAULT_CHARSET_NAME         = Charset.defaultCharset().toString();
  /**
   * Sequence number for generated output descriptor and DD names. getDnqpQueue reads and advances
   * it inside a lock on the class and wraps it from 9999 back to 0. At most 10000 distinct name
   * pairs therefore exist before one repeats.
   */
  private int      iOutputId                    = 0;

  /**
   * Result codes are ordered by severity, and evaluate keeps the largest one seen as the overall
   * Response value. Any new code must keep this ordering to be ranked correctly.
   */
  public  static final int       PRINT_OK          = 0;
  public  static final int       PRINT_WARNING     = 1;
  public  static final int       PRINT_ERROR       = 2;

  /**
   * Domain names compared with the domain read from the message header. FIN selects the date-aware
   * definition set lookup and the SWIFTFIN text view. createPrintHeader compares against all
   * three.
   */
  public  static final String    FIN               = "DNIFIN";
  public  static final String    FUN               = "DNIFUNDS";
  public  static final String    DEP               = "DNQDEPRECATED";

  /**
   * Platform value that, together with device type 0, switches printOpen and cleanup to dynamic
   * allocation and zFile output instead of a working-directory file.
   */
  private static final String    PLATFORM_ZOS      = "ZOS";
  private static final String    Swift_Text_View_Name = "SWIFTFIN";
  private static final String    XML_Format_Name      = "XML";
  private static final String    XML_BEAUTIFIED_Format_Name = "XML_BEAUTIFIED";

  /**
   * Separator that printWrite searches for when splitting text into lines. Its length decides how
   * many characters are skipped after each complete line, one or two depending on the platform.
   */
  public  static final String    NL          = System.getProperty("line.separator");

  /**
   * Carriage-control characters put in front of each device record: ASA_FF starts a new page and
   * ASA_NL a single-spaced line. FF is written into paged file output instead, at page breaks.
   */
  private static final String ASA_FF   = "1";
  private static final String ASA_NL   = " ";
  private static final String FF       = "\f";

  /**
   * Joins the working directory or the output directory with the generated file names in printOpen
   * and printPostProcOK.
   */
  private static final String    FS          = System.getProperty("file.separator");

  /**
   * Declaration put in front of the extracted ComIbmDni text in doPrint before the header is
   * parsed. The ComIbmDni, History, Domain and DefinitionSet tags below are used by getSubstr when
   * the header cannot be parsed.
   */
  private static final String    XMLHEADER  = "<?xml version=\"1.0\" standalone=\"yes\"?>";
  private static final String    COMIBMDNI_START  = "<ComIbmDni>";
  private static final String    COMIBMDNI_END    = "</ComIbmDni>";
  private static final String    COMIBMDNI_HISTORY_START  = "<History>";
  private static final String    COMIBMDNI_HISTORY_END    = "</History>";
  private static final String    COMIBMDNI_DOMAIN_START  = "<Domain>";
  private static final String    COMIBMDNI_DOMAIN_END    = "</Domain>";
  private static final String    COMIBMDNI_DEFSET_START  = "<DefinitionSet>";
  private static final String    COMIBMDNI_DEFSET_END    = "</DefinitionSet>";

  /**
   * Names of the queue-parameter elements that printOpen writes into the global environment.
   * cleanup reads them back to know which temporary file, DD name and output descriptor to
   * release.
   */
  private static final String PARM_OUTPUT_DESCRIPTOR = "OutputDescriptor";
  private static final String PARM_ORDER_DD_NAME  = "OrderDDName";
  private static final String PARM_TEMP_FILE = "TempFile";

  // state information kept per thread across invocations
  class DnqpContext {
    /**
     * Runs once per thread, when evaluate creates the context. Setting UTC makes the timestamp in
     * printPostProcOK's target file names independent of the server's time zone.
     */
    protected DnqpContext(){
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Output handles set by printOpen: a zFile object and handle for device output, or a writer
     * and file name for working-directory output. printWrite, printClose and printPostProcOK test
     * which of them is non-null to know where lines go.
     */
    private DnqPrintZFile      zFileObj        = null;
    private Object             zFileHandler    = null;
    private FileWriter         wdFileWriter    = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private String             wdFileName      = null;
    /**
     * Carriage control for the next device record. printOpen and createPrintFooter reset it to
     * ASA_FF, and printWrite switches it to ASA_NL after using it once.
     */
    private String             sASA            = ASA_FF;
    private String             sMsgDomain        = null;         // from Message Header
    private String             sMsgDefinitionSet = null;  // from Message Header
    private String             sMsgFormat        = XML_BEAUTIFIED_Format_Name;
    /**
     * Root element of the parsed header of the message being printed. When it is null, the context
     * and history sections fall back to plain-text extraction with getSubstr.
     */
    private Node               rootMQRFH2        = null;
    private int                iPageCount        = 1;
    private int                iLineCount        = 0;

    private boolean            bDoBICExpansion     = false;
    private String             sBicDBDSN           = null;
    private String             sBicDBSchema        = null;
    private java.util.Date     msgTimeDate         = null;
    /**
     * Print format of the current message. doPrint stores the queue value, reads bits 4 and 8 into
     * the two flags below, then keeps only the lower two bits as the body mode.
     */
    private int                iPrintFormatMsg     = 0;
    private boolean            bCompressOutput     = true;  // ignore lines only containing space characters
    private boolean            bValuesOn10         = true;

    private boolean fTrcPerf                  = false;  // TRUE => trace for performance
    // Note: character set info
    private CharsetDecoder     decoder         = null;
    private CharsetEncoder     encoder         = null;
    /**
     * Replacement string of the decoder and its first code point. printWrite substitutes this code
     * point for each ISO control character it finds in a line.
     */
    private String chSubstituteChar = null;
    private int codePointSubstituteChar;

    /**
     * Cache of message validators keyed by definition set name, kept per thread across evaluate
     * calls. addValidator keeps it at no more than DNQP_MAX_SIZE_VALIDATOR_MAP entries by evicting
     * one before inserting.
     */
    Map<String,MessageValidator> mapValidator = new Hashtable<String, MessageValidator>(DNQP_MAX_SIZE_VALIDATOR_MAP);

  }
  // each thread has an own DnqpContext; this prevents concurrency issues
  private static ThreadLocal<DnqpContext> context = new ThreadLocal<DnqpContext>();

  /** Pattern of a history entry.
    *
    * <ul>
    * <li>%1$s - UTC timestamp
    * <li>%2$s - Service
    * <li>%3$s - Function
    * <li>%4$s - Function result
    * <li>%5$s - User
    * <li>%6$s - Queue name (with queue type)
    * <li>%7$s - Destination
    * </ul>
    * The width of the key column matches HISTORY_INDENT.
    */
  private static final String HISTORY_ENTRY_PATTERN =
      "UTC timestamp: %s" + NL +
      "Service      : %s" + NL +
      "Function     : %s" + NL +
      "Result       : %s" + NL +
      "User         : %s" + NL +
      "Queue        : %s" + NL +
      "Destination  : %s";

  /**
   * Catalog name passed to every MbUserException built in this class. The message key passed with
   * it is characters 4 to 7 of the event code.
   */
  public static final String DNQP_CATALOG = "dnqcpmsg";

  /**
   * Global-environment paths read by setupTracing: the broker name, the per-component trace
   * levels, and the timestamp that decides whether trace levels are reloaded.
   */
  public static final String ENV_PATH_WBIFN_BROKER       = "/ComIbmDni/Properties/Common/Broker";
  public static final String ENV_PATH_WBIFN_TRACE_LEVELS = "/ComIbmDni/Properties/SYSOU/DniLevelsTrace";
  public static final String ENV_PATH_WBIFN_LAST_UPDATE  = "/ComIbmDni/Properties/Common/LastUpdate";

  /**
   * Environment paths: the queue parameters where allocation names are recorded, the processing
   * area that holds CurrentMsgId, and the root of this node's work area with Queue, Messages,
   * Response and Bic.
   */
  public static final String ENV_PATH_QUEUE_PARAMETER  = "Variables/ComIbmDnqPrint/Queue/Parameter";
  public static final String ENV_PATH_PRINT_PROCESSING = "Variables/ComIbmDnqPrint/Processing";
  public static final String LOCAL_ENV_PATH_PRINT = "Variables/ComIbmDnqPrint";

  /**
   * Upper bound of each thread's validator cache. addValidator evicts one entry when the map
   * already holds this many.
   */
  private static final int DNQP_MAX_SIZE_VALIDATOR_MAP = 7;

  // Trace manager
  private   DnigTraceManager trcMgr = DnigTraceManager.getInstance();
  /**
   * Trace component codes. evaluate picks the performance code when performance tracing is active,
   * and setupTracing registers packages under the code chosen.
   */
  public static final String COMPONENT_CODE_PROCESSING = "DNQPP";
  public static final String COMPONENT_CODE_PERFORMANCE = "DNQPPP";

  // Logger
  private static Logger logger;

  // Constructor
  public DnqPrintService() throws MbException
  {
    // The logger is a static field that each new instance assigns. The static helpers
    // insertTextInLine and fileMove log through it, so an instance must exist before they are
    // called.
    trcMgr.initialize(trcMgr, null);
    logger = Logger.getLogger(CLAZZ);
  }

  //--------------------------------------------------------------------------------
  // evaluate()
  //--------------------------------------------------------------------------------
  /**
   * Called when a message is propagated to the compute node.
   *
   * @param assembly
   *          an instance of <code>MbMessageAssembly</code> containing
   *          a message tree (which contains input message, local environment,
   *          global environment and exception list)
   *
   * <br>
   * Prints all messages listed in the local environment and propagates
   * the result to the out terminal.
   */
//---------------------------------------------------------------------------------
  public void evaluate(MbMessageAssembly assembly) throws MbException
  {
    // Processes one batch. IOException and MbException from doPrint close the output through
    // releaseOutput before they are rethrown. A normal run propagates the local environment,
    // carrying the Response element, to the out terminal.
    final String             MTH             = "evaluate";

    // load global trace settings
    Level levelProc        = trcMgr.getComponentLevel(COMPONENT_CODE_PROCESSING);
    Level levelPerf        = trcMgr.getComponentLevel(COMPONENT_CODE_PERFORMANCE);
    String  sCompCode        = COMPONENT_CODE_PROCESSING;

    boolean fTrcPerf = false;
    // Performance tracing is chosen only when processing tracing is coarser than FINE and
    // performance tracing is FINE or finer. For example, INFO (800) for processing and FINE (500)
    // for performance selects it, and the component code becomes COMPONENT_CODE_PERFORMANCE.
    if(levelProc.intValue()>Level.FINE.intValue() && levelPerf.intValue()<=Level.FINE.intValue()){
      fTrcPerf = true;
      sCompCode = COMPONENT_CODE_PERFORMANCE;
    }

    MbElement environmentRoot = assembly.getGlobalEnvironment().getRootElement();
    // Runs before anything is opened. It throws when the broker name is missing, so no output
    // needs closing in that case.
    setupTracing(trcMgr, logger, environmentRoot, asPkg, sCompCode);

    boolean fTrcFct = logger.isLoggable(Level.FINE);
    // Note: we do not want function/method trace, when we want performance trace
    if (fTrcPerf) {
      fTrcFct = false;
    }

    if (fTrcFct || fTrcPerf) {
      logger.entering(CLAZZ, "evaluate");
    }

    // The context survives across evaluate calls on the same thread. It keeps the coders and the
    // validator cache, along with per-message fields that printOpen and doPrint overwrite.
    DnqpContext ctx = context.get();
    if(ctx==null){
      logger.logp(Level.INFO,CLAZZ, "evaluate", "Class: " + CLAZZ + ", release: 1, revision: 1.25, last update: 13/10/31 11:12:16. " + "New context is created now.");
      ctx = new DnqpContext();

      // REPLACE instead of the default REPORT keeps malformed or unmappable input from throwing.
      // The decoder is read here only for its replacement string, which printWrite uses as the
      // substitute for control characters.
      ctx.decoder         = Charset.forName(DEFAULT_CHARSET_NAME).newDecoder();
      ctx.decoder.onMalformedInput(CodingErrorAction.REPLACE);
      ctx.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      ctx.chSubstituteChar = ctx.decoder.replacement();
      ctx.codePointSubstituteChar = ctx.chSubstituteChar.codePointAt(0);

      // The encoder turns device records into bytes in printWrite. With REPLACE, characters the
      // default charset cannot represent become the encoder's replacement bytes instead of raising
      // an exception.
      ctx.encoder         = Charset.forName(DEFAULT_CHARSET_NAME).newEncoder();
      ctx.encoder.onMalformedInput(CodingErrorAction.REPLACE);
      ctx.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      context.set(ctx);
      if(logger.isLoggable(Level.INFO)) {
        logger.logp(Level.INFO, CLAZZ, MTH, "New context was created. [DEFAULT_CHARSET_NAME] [ctx.chSubstituteChar] [ctx.chSubstituteChar_hex] [ctx.codePointSubstituteChar] [ctx.encoder.replacement()] ", new Object[]{DEFAULT_CHARSET_NAME, ctx.chSubstituteChar, getHexString(ctx.chSubstituteChar), ctx.codePointSubstituteChar, ctx.encoder.replacement()});
      }
    }
    // Copied into the context so that printOpen, printWrite, doPrint and the header helpers make
    // the same trace decision as evaluate.
    ctx.fTrcPerf   = fTrcPerf;

    // The assemblies propagated below are built with this localEnv, so they carry the elements
    // added to it here and in doPrint, such as Response, EventID and Parameters.
    MbMessage localEnv = new MbMessage(assembly.getLocalEnvironment());

    int currentResult = PRINT_OK;
    MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
    // Response starts at PRINT_OK and gets one child per message id holding that message's result.
    // Its own value is raised to the worst result seen.
    MbElement response = dnq.createElementAsLastChild(MbElement.TYPE_NAME_VALUE,"Response",currentResult);

    // Queue settings come from the local environment. printOpen and printPostProcOK record
    // allocation names under the global environment's queue parameters, where cleanup later reads
    // them.
    DnqpQueue queue = getDnqpQueue(dnq.getFirstElementByPath("Queue/Parameter"));

    // Initialize for printing
    printOpen(environmentRoot.getFirstElementByPath(ENV_PATH_QUEUE_PARAMETER),
    ctx, queue);

    // go through all messages in local environment
    MbElement printMsg = dnq.getFirstElementByPath("Messages/PrintMessage");
    // Messages are consecutive siblings named PrintMessage. getDnqpMessage returns null at the end
    // of the list or at the first sibling with another name, which ends the loop.
    DnqpMessage message = getDnqpMessage(printMsg);
    while(message!=null){
      int result = PRINT_OK;
      try{
        result = doPrint(ctx, queue, message, assembly, localEnv);
      }
      catch(IOException e){
        // The IOException becomes an MbUserException whose command insert names the queue and the
        // message id, with a question mark for a missing id. The output is closed first, so the
        // writer or zFile is released before the exception leaves.
        logger.severe("IO error during printing.");
        MbUserException mbe = getMbExceptionForIOException(false,
            e,
            "evaluate",
            "WRITE",
            "DNQ_P_PRT: IO error during printing.",
            "doPrint(\"" + queue.getName() + "\", \"" + ((message.getId()==null) ? "?" : message.getId()) + "\")",
            queue);
        releaseOutput(ctx, queue);
        throw mbe;
      }
      catch(MbException e){
        releaseOutput(ctx, queue);
        throw e;
      }
      response.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, message.getId(), result);
      // Keeps the maximum: results 0, 1 and 0 for three messages leave Response at 1,
      // PRINT_WARNING, while each message's own element holds its own code.
      if(result>currentResult){
        response.setValue(result);
        currentResult = result;
      }
      printMsg = printMsg.getNextSibling();

      message = getDnqpMessage(printMsg);
    }

    try {
      // Closing must come before printPostProcOK, which moves or prints the file. A close failure
      // throws and skips post-processing, leaving the temporary file recorded in the queue
      // parameters.
      printClose(ctx, queue);
    }
    catch(IOException e){
      logger.severe("IO error when closing print output.");
      currentResult = PRINT_ERROR;
      MbUserException mbe = getMbExceptionForIOException(false,
          e,
          "evaluate",
          "CLOSE",
          "DNQ_P_PRT: IO error when closing print output.",
                                "printClose(\"" + queue.getName() + "\")",
          queue);
      throw mbe;
    }

    try {
      // Only failures to delete the temporary file are tolerated here. They are reported on the
      // alternate terminal and the batch still goes to out. Any other MbUserException is rethrown.
      printPostProcOK(environmentRoot.getFirstElementByPath(ENV_PATH_QUEUE_PARAMETER),
      ctx, queue);
    }
    catch(MbUserException mbe){
      Object[] aInserts = mbe.getInserts();
      int     iCntInserts   = aInserts.length;
      // Every insert array built in this class ends with the event code, so the last insert
      // identifies which failure occurred.
      String  sLastInsert   = aInserts[iCntInserts - 1].toString();
      // Note: error could not propagated => use alternate terminal instead
      if (       sLastInsert.compareTo(PrintMessages.ERROR_DEL_TMP_FILE_MP.getMessageCode(MessageConst.CodeType.EVENT).getCode())==0
              || sLastInsert.compareTo(PrintMessages.ERROR_DEL_TMP_FILE.getMessageCode(MessageConst.CodeType.EVENT).getCode())==0) {
        // store event ID and parameters in local environment
        dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", sLastInsert);
        MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
        eltParameters.setName("Parameters");
        String sParm = null;
        // Copies all inserts except the event code as Parameter1, Parameter2 and so on. With five
        // inserts, four parameters are created.
        for (int i=0; i < (iCntInserts-1); i++) {
          sParm = "Parameter" + Integer.toString(i + 1);
          eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, sParm, aInserts[i]);
        }
        // forward output message to alternate terminal
        MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
        // The alternate propagation completes before out is propagated below, so downstream nodes
        // receive both messages for this batch.
        getOutputTerminal("alternate").propagate(alternate);
      } else {
        throw mbe;
      }
    }

    // Built from the same local environment, so Response and any EventID and Parameters added
    // above travel with the output.
    MbMessageAssembly output = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());

    getOutputTerminal("out").propagate(output);

    if (fTrcFct || fTrcPerf) {
      logger.exiting(CLAZZ, "evaluate");
    }
  } // evaluate

  // close print output after a failed run; the flow's failure path (DnqPrintFreeDel) frees the
  // temporary file and allocations
  private void releaseOutput(DnqpContext ctx, DnqpQueue queue) {
    // Close errors are logged and swallowed, so the exception that triggered the release is the
    // one that reaches the caller of evaluate.
    try {
      printClose(ctx, queue);
    } catch (IOException e) {
      logger.logp(Level.WARNING, CLAZZ, "releaseOutput", "Closing print output failed. [exception] ", e);
    }
  } // releaseOutput

  //------------------------------------------------------
  //getDnqpQueue
  //------------------------------------------------------
  private DnqpQueue getDnqpQueue(MbElement msgElement)throws MbException{
    // no queue parameters available
    if (msgElement == null || !msgElement.getName().equals("Parameter")) return null;
    // Returns null when the element is missing or not named Parameter. Otherwise each child
    // element is passed to setProperty by name and value, so the queue settings come entirely from
    // that subtree.
    DnqpQueue queue = new DnqpQueue();
    for (MbElement elt = msgElement.getFirstChild(); elt != null; elt = elt.getNextSibling()) {
      queue.setProperty(elt.getName(), elt.getValue());
    }
    // printing on z/OS: create unique output descriptor and DD name if not yet set
    if (     queue.getPrintDeviceType()==0
             && queue.getPlatform().equals(PLATFORM_ZOS)
    ) {
      // Generated names apply only to z/OS device output without a preset DD name. With iOutputId
      // 42, the pair becomes DNQX0042 for the descriptor and DNQP0042 for the DD.
      String orderDDName = queue.getOrderDDName();
      if (orderDDName == null || orderDDName.length() == 0) {
        // Locking on the class makes concurrent threads read and advance the counter one at a
        // time, so within one cycle of 10000 no two queues receive the same name pair.
        synchronized (DnqPrintService.class) {
          String sOutputDescriptor = String.format("DNQX%1$04d", iOutputId);
          queue.setOutputDescriptor(sOutputDescriptor);

          orderDDName = String.format("DNQP%1$04d", iOutputId);
          queue.setOrderDDName(orderDDName);

          iOutputId++;
          if (iOutputId > 9999) iOutputId = 0;
        }
      }  // if
    }
    // prepare empty line and separators depending upon print line length => once for performance reasons
    int iLen = queue.getPrintLineLength();
    // Separators are one character shorter than the print line length, so a length of 133 gives
    // 132 characters. The print line length must be at least 1, otherwise the array size becomes
    // negative.
    iLen = iLen - 1;  // prevent character in last column
    char[] ca = new char[iLen];
    Arrays.fill(ca, ' ');
    // The blank line and separator strings are built once per batch instead of once per printed
    // line. doBICExpansion cuts its indentation out of the blank line.
    queue.setProperty("lineEmpty", new String(ca));
    Arrays.fill(ca, '-');
    queue.setProperty("lineSeparatorSingle", new String(ca));
    queue.setProperty("lineHistorySeparatorSingle", new String(ca));
    Arrays.fill(ca, '=');
    queue.setProperty("lineSeparatorDouble", new String(ca));
    queue.setProperty("lineHistorySeparatorDouble", new String(ca));

    return queue;

  }  // getDnqpQueue

  //------------------------------------------------------
  //getDnqpMessage
  //------------------------------------------------------
  private DnqpMessage getDnqpMessage(MbElement msgElement)throws MbException{
    // Returns null when msgElement is null or not a PrintMessage, which evaluate uses as its loop
    // end. Otherwise each child becomes a message property by name.
    if (msgElement != null && msgElement.getName().equals("PrintMessage")) {
      DnqpMessage msg = new DnqpMessage();

      for (MbElement e = msgElement.getFirstChild(); e != null; e = e.getNextSibling()) {
        msg.setProperty(e.getName(), e.getValue());
      }
      return msg;
    } else {
      return null;
    }

  }  // getDnqpMessage

//---------------------------------------------------------------------------------
// printOpen()
//---------------------------------------------------------------------------------
/**
 * Open print output.
 *
 * <br>
 * Called for printing initialization .
 * <p>
 * In case of error an exception is thrown.
 * <p>
 * @param queue where to print to
 */
//---------------------------------------------------------------------------------
  public void printOpen(MbElement eltQueueParam,
                        DnqpContext ctx,
                        DnqpQueue queue)throws MbException
  {
    // Opens exactly one output and stores it in the context. A FileWriter is used for device type
    // 1 and for device type 0 off z/OS; otherwise a zFile is opened on a dynamically allocated DD.
    // Each allocation is recorded in the queue parameters as soon as it succeeds, so cleanup can
    // release it even if a later step fails.
    final String             MTH             = "printOpen";

    // define variables
    boolean fTrcInfo   = logger.isLoggable(Level.INFO);
    boolean fTrcFct    = logger.isLoggable(Level.FINE);

    if (ctx.fTrcPerf) {
      fTrcFct = false;
    }

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "printOpen");
    }

    // initialize variables
    ctx.zFileObj      = null;
    ctx.zFileHandler  = null;
    ctx.wdFileWriter  = null;
    ctx.wdFileName    = null;

    // Each batch starts on page 1 with form-feed carriage control, so the first device record
    // begins a new page.
    ctx.sASA       = ASA_FF;
    ctx.iPageCount = 1;
    ctx.iLineCount = 0;

    if (     queue.getPrintDeviceType()==1
             || (     queue.getPrintDeviceType()==0
                      && !queue.getPlatform().equals(PLATFORM_ZOS)
             )
    ) {                                        // => write to file in working directory
      // A missing or blank working directory is rejected with ERROR_NO_WORKING_DIR before any file
      // is created.
      String sWorkingDir = (queue.getWorkingDirectory()==null) ? "" : queue.getWorkingDirectory().trim();
      if (sWorkingDir.length() == 0) {
        logger.logp(Level.SEVERE, CLAZZ, "printOpen", "No working directory is configured. [ou, queue, deviceType, workingDir, platform] ", new Object[] {queue.getOu(), queue.getName(), queue.getPrintDeviceType(), queue.getWorkingDirectory(), queue.getPlatform()});
        String sEvtId = PrintMessages.ERROR_NO_WORKING_DIR.getMessageCode(MessageConst.CodeType.EVENT).getCode();
        String[] errParams = { queue.getName(), queue.getOu(), sEvtId };
        throw new MbUserException(CLAZZ, "printOpen", DNQP_CATALOG, sEvtId.substring(4, 8), "No working directory is configured.", errParams);
      }
      // For directory output, printPostProcOK later moves the file from the working directory into
      // the print device directory, so the two must differ. A print device string identical to the
      // working directory is rejected with ERROR_OUTPUT_DIR.
      if     (     queue.getPrintDeviceType() == 1
                   && queue.getPrintDevice() != null
                   && queue.getPrintDevice().compareTo(sWorkingDir) == 0
      ) {
        logger.logp(Level.SEVERE, CLAZZ, "printOpen", "Output directory is identical with working directory. [ou, queue, output_dir, working_dir] ", new Object[] {queue.getOu(), queue.getName(), queue.getPrintDevice(), sWorkingDir});
        String sEvtId = PrintMessages.ERROR_OUTPUT_DIR.getMessageCode(MessageConst.CodeType.EVENT).getCode();
              String[] errParams = { queue.getName(), queue.getOu(), queue.getPrintDevice(), sEvtId };
              throw new MbUserException(CLAZZ, "printOpen", DNQP_CATALOG, sEvtId.substring(4, 8), "Print command failed.", errParams);
      }
      // The temporary name is built from OU, queue name and order sequence number. For example,
      // working directory /var/wd, OU A1, queue Q1 and order 7 give /var/wd/A1_Q1_7.prt.
      ctx.wdFileName  = new String(sWorkingDir + FS
                                               + queue.getOu() + "_" + queue.getName() + "_" + queue.getOrderSN() + ".prt");
      File     wdFile     = new File(ctx.wdFileName);

      if (fTrcFct) {
        logger.logp(Level.FINE, CLAZZ, "printOpen", "Target file: [file] ", ctx.wdFileName);
      }

      // An existing file with this name is only logged. The FileWriter below opens it without
      // append, which replaces its contents.
      boolean fFileExists = wdFile.exists();
      if (fFileExists) {
        logger.logp(Level.WARNING, CLAZZ, "printOpen", "Temporary file already exists (will be overwritten). [file] ", ctx.wdFileName);
      }

      // open file
      try {
        // TempFile is recorded only after the writer has opened, so cleanup deletes a file that
        // was actually created by this batch.
        ctx.wdFileWriter = new FileWriter(wdFile, false);
        updateElement(false, eltQueueParam, PARM_TEMP_FILE, ctx.wdFileName, logger);
      } catch (IOException e) {
        MbUserException mbe = getMbExceptionForIOException(false,
            e,
            "printOpen",
            "OPEN",
            "DNQ_P_PRT: IO error when opening print output.",
                                    "new FileWriter(\"" + wdFile.getPath() + "\", \"false\")",
            queue);
        throw mbe;
      }
    } else {                                // else use ZFile
      // z/OS path: allocate an output descriptor, then a DD bound to it, then open the DD as a
      // record file. The descriptor must exist first because the ALLOC statement refers to it
      // through OUTDES().
      String outputDD  = queue.getOrderDDName();
      String sOutputDescriptor = queue.getOutputDescriptor();
      String allocParam = queue.getPrintDevice();
      if(allocParam==null) allocParam = "";
                                              // default option for output descriptor
      String sOutdesParameter = queue.getOutdesParameter();
      // Blank or missing OUTDES parameters default to COPIES(1), giving for example
      // OUTDES(DNQX0042) COPIES(1).
      if ((sOutdesParameter == null) || (sOutdesParameter.trim().length() == 0))sOutdesParameter = "COPIES(1)";

      String bpxParameter = "OUTDES(" + sOutputDescriptor + ") "+ sOutdesParameter;

                                              // allocate unique output descriptor
      int iRet = DnqPrintZFile.bpxwdyn(bpxParameter, logger);
      if (iRet != 0) {
        logger.logp(Level.SEVERE, CLAZZ, "printOpen", "DnqPrintZFile.bpxwdyn() failed [RC, bpxParameter] ", new Object[] {iRet, bpxParameter});
        MbUserException mbe = getMbExceptionForIOException(true,
            new IOException("Dynamic allocation OUTDES() failed. BPXWDYN rc="+iRet),
            "printOpen",
            "OPEN",
            "DNQ_P_PRT: IO error when opening print output.",
            bpxParameter,
            queue);
        throw mbe;
      }
      if (fTrcInfo) {
        logger.logp(Level.INFO, CLAZZ, "printOpen", "DnqPrintZFile.bpxwdyn() successful [RC, bpxParameter] ", new Object[] {iRet, bpxParameter});
      }

      // Recorded right after success, so cleanup frees the descriptor even when the DD allocation
      // that follows fails.
      updateElement(false, eltQueueParam, PARM_OUTPUT_DESCRIPTOR, sOutputDescriptor, logger);

      // With DD DNQP0042, line length 133 and descriptor DNQX0042, this yields ALLOC FI(DNQP0042)
      // LRECL(133) OUTDES(DNQX0042) SPIN(UNALLOC) followed by the device parameters from the
      // queue.
      bpxParameter = "ALLOC FI("   + outputDD           + ") "
              + "LRECL("      + queue.getPrintLineLength() + ") "
              + "OUTDES("     + sOutputDescriptor          + ") "
              + "SPIN(UNALLOC) "
              + allocParam;
      // now allocate printer
      iRet = DnqPrintZFile.bpxwdyn(bpxParameter, logger);
      if (iRet != 0 ) {
        logger.logp(Level.SEVERE, CLAZZ, "printOpen", "DnqPrintZFile.bpxwdyn() failed [RC, bpxParameter] ", new Object[] {iRet, bpxParameter});
        MbUserException mbe = getMbExceptionForIOException(true,
            new IOException("Dynamic allocation ALLOC FI() failed. BPXWDYN rc="+iRet),
            "printOpen",
            "OPEN",
            "DNQ_P_PRT: IO error when opening print output.",
            bpxParameter,
            queue);
        throw mbe;
      }
      if (fTrcInfo) {
        logger.logp(Level.INFO, CLAZZ, "printOpen", "DnqPrintZFile.bpxwdyn() successful [RC, bpxParameter] ", new Object[] {iRet, bpxParameter});
      }

      // Recorded so that cleanup issues FREE FI for this DD before freeing the descriptor.
      updateElement(false, eltQueueParam, PARM_ORDER_DD_NAME, outputDD, logger);

      if (ctx.zFileObj == null) {
        ctx.zFileObj = new DnqPrintZFile();
      }
      if (ctx.zFileObj == null) {
        MbUserException mbe = getMbExceptionForIOException(true,
            new IOException("Could not create DnqPrintZFile object"),
            "printOpen",
            "OPEN",
            "DNQ_P_PRT: IO error when opening print output.",
            bpxParameter,
            queue);
        throw mbe;
      }

                                              // open allocated DD as record file
      String param1 = new String( "//DD:"+outputDD );
      // The record length equals the print line length. This is why printWrite pads each record,
      // including its carriage-control character, to exactly that length.
      String param2 = new String( "wb,type=record,recfm=fa,lrecl="+queue.getPrintLineLength()+ ",noseek" );
      ctx.zFileHandler = ctx.zFileObj.zFile(param1, param2);

      // A null handle from zFile means the DD could not be opened. The allocations already
      // recorded stay in the queue parameters for cleanup.
      if (ctx.zFileHandler == null) {
        MbUserException mbe = getMbExceptionForIOException(true,
            new IOException("Could not open zFile"),
            "printOpen",
            "OPEN",
            "DNQ_P_PRT: IO error when opening print output.",
                                    bpxParameter,
            queue);
        throw mbe;
      }

    }  // if

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "printOpen");
    }

  }  // printOpen

  //---------------------------------------------------------------------------------
  // printWrite()
  //---------------------------------------------------------------------------------
  /**
   * Write text to print output.
   *
   * <br>
   * The text is split into lines; long lines are wrapped at the print line length.
   * <p>
   * In case of error an exception is thrown.
   * <p>
   * @param queue where to print to
   */
//---------------------------------------------------------------------------------
  public int printWrite(DnqpContext ctx, DnqpQueue queue, DnqpMessage message,
                        String text)throws IOException  {
    // Returns PRINT_OK, or for device output the return code of the last zFile write. Lines go to
    // whichever output printOpen set in the context. The header lines written at page breaks
    // re-enter this method through createPrintHeader.
    final String             MTH             = "printWrite";
    // set trace status
    boolean fTrcFct    = logger.isLoggable(Level.FINE);

    if (ctx.fTrcPerf) {
      fTrcFct = false;
      logger.entering(CLAZZ, "printWrite");
    }

    if (fTrcFct) {
      logger.entering(CLAZZ, "printWrite", new Object[]{"Input: [text] [text_hex] ", text, (text == null) ? null : getHexString(text)});
    }

    int iRet = PRINT_OK;
    // A null text writes nothing. NL is appended when missing, so the search loop finds the last
    // line, and a text consisting only of NL prints nothing. Tabs become single spaces before
    // splitting.
    if (text == null) {
      return iRet;
    }

    // text must end with a line separator
    if (!text.endsWith(NL)) text = text + NL;

    // nothing to print
    if (text.equals(NL)) return iRet;

    // replace tabs by spaces
    text = text.replace('\t', ' ');

    // split text into lines; wrap lines longer than the print line length
    int iIndexBeginLine = 0;
    // Each pass takes one line or, when a line is longer than the print line length minus one, a
    // chunk of exactly that many characters. For example, with length 10 and a one-character NL,
    // abcdefghijkl plus NL yields abcdefghi and then jkl: a cut chunk is followed directly by the
    // next one, and only a real separator is skipped.
    int iIndexEndLine = text.indexOf(NL, iIndexBeginLine);
    while (iIndexEndLine >= 0) {
      int iIndexInc = 0;
      if (iIndexEndLine > (iIndexBeginLine + queue.getPrintLineLength() - 1) ) {
        iIndexEndLine = (iIndexBeginLine + queue.getPrintLineLength() - 1);
      } else {
        iIndexInc = NL.length();
      }
      // When the separator sits right at the line start, the empty substring gives an empty sLine,
      // which compression then drops.
      if (iIndexEndLine >= iIndexBeginLine) {
        StringBuffer sbLine = null;

        // After the cut, trailing whitespace is stripped. Lines holding only spaces or form feeds
        // therefore become empty, and a form feed passed in as text never reaches the output.
        String sLine = new String(text.substring(iIndexBeginLine, iIndexEndLine));

        // remove all trailing whitespaces from sLine
        sLine = sLine.replaceAll("\\s+$","");

        if (sLine.length() > 0) {

          if (fTrcFct) {
            logger.logp(Level.FINE, CLAZZ, "printWrite", "Processing sLine now. [sLine] [sLine_hex] ", new Object[]{sLine, getHexString(sLine)});
          }

          int iLen= sLine.length();
          sbLine  = new StringBuffer(iLen);
          // Walks the line by code point so surrogate pairs are appended whole. The ISO-control
          // test looks at the char at i, and each control character found is replaced by the
          // decoder's substitute code point.
          for (int i=0; i < iLen; i += Character.charCount(sLine.codePointAt(i))) {
            int    iCodePoint = sLine.codePointAt(i);
            char   ch         = sLine.charAt(i);
            if (Character.isISOControl (ch)) {
              // replace this (control) character
              if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLAZZ, "printWrite", "ISO control character will be replaced. [char_old_cp_hex] [char_old_cp_int] [char_new] [char_new_cp_hex] [char_new_cp_int] ", new Object[]{getHexString(new String(new char[]{ch})), iCodePoint, ctx.chSubstituteChar, getHexString(ctx.chSubstituteChar), ctx.codePointSubstituteChar});
              }
              iCodePoint = ctx.codePointSubstituteChar;
            }
            sbLine.appendCodePoint(iCodePoint);
          }
          sLine = new String(sbLine);
        }

        // prepare output line
        if (ctx.wdFileWriter != null) { // for file output
          String sLineRec = sLine;

          // With compression on, empty lines are skipped and do not count toward the page. With
          // compression off, they are written as blank lines and counted.
          if (!ctx.bCompressOutput || sLineRec.length() > 0) {

            // Paging applies only when the device type is not 1 and the page length is positive.
            // With page length 60, the 60th counted line ends with FF instead of NL, the page
            // count grows, the line count restarts at 0, and a new page header follows.
            ctx.iLineCount++;
            // Note: Send FF if new page (not for file output)
            if (queue.getPrintDeviceType() != 1 && ctx.iLineCount >= queue.getPrintPageLength() && queue.getPrintPageLength()>0) {
              // output FF
              ctx.wdFileWriter.write(sLineRec + FF);
              ctx.iPageCount++;
              ctx.iLineCount = 0;
              // output page header
              createPrintHeader(ctx, queue, message);
            } else {
              ctx.wdFileWriter.write(sLineRec + NL);
            }
          } // if length>0

        } // if ctx.wdFileWriter

        if (ctx.zFileHandler != null) {  // for printer device
          // The current carriage control is put in front of the line and then switched to ASA_NL,
          // even when the record is dropped by compression below.
          String sLineRec = new String(ctx.sASA + sLine);
          ctx.sASA = ASA_NL;    // next ASA

          // The record counts as non-empty when it is longer than its carriage-control prefix.
          if (!ctx.bCompressOutput || sLineRec.length() > ctx.sASA.length()) {
            ctx.iLineCount++;

            // pad line record with spaces to print line length
            int   iMaxPrintLineLength = queue.getPrintLineLength();
            // Padding fills the record to the print line length. Chunks hold at most the length
            // minus one, so carriage control plus content fits: 1 plus 132 for length 133.
            StringBuilder sbTmp = new StringBuilder(iMaxPrintLineLength);
            for (int iPad = sLineRec.length(); iPad < iMaxPrintLineLength; iPad++) sbTmp.append(" ");
            sLineRec = sLineRec + sbTmp.toString();

            // convert characters to the default charset
            ctx.encoder.reset();
            // The per-thread encoder serves every record and is reset before each one. The
            // remaining bytes of the resulting buffer form the record passed to zFile.
            ByteBuffer byteBuffer = ctx.encoder.encode(CharBuffer.wrap(sLineRec));
            ctx.encoder.flush(byteBuffer);
            byte[] aByte = new byte[byteBuffer.remaining()];
            byteBuffer.get(aByte);

            if (fTrcFct) {
              logger.logp(Level.FINE, CLAZZ, "printWrite", "Calling zFileObj.write() now. [aByte] ", aByte);
            }
            iRet = ctx.zFileObj.write(aByte, true);

            if (fTrcFct) {
              logger.logp(Level.FINE, CLAZZ, "printWrite", "zFileObj.write() returns [RC] ", iRet);
            }

            // After a full page, the next record gets ASA_FF and a page header is written at once,
            // so the header lines begin the new page.
            if (ctx.iLineCount >= queue.getPrintPageLength()&& queue.getPrintPageLength()>0) {
              ctx.sASA       = ASA_FF;    // next ASA is form feed
              ctx.iPageCount++;
              ctx.iLineCount = 0;
              createPrintHeader(ctx, queue, message);
            }
          } // if length>0
        } // if zFileHandler
      } // if iIndexEnd >= iIndexBegin
      // The next line starts after the separator, or right at the cut for a wrapped chunk, since
      // iIndexInc is 0 in that case.
      iIndexBeginLine = iIndexEndLine + iIndexInc;
      iIndexEndLine = text.indexOf(NL, iIndexBeginLine);
    } // while

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "printWrite", iRet);
    }

    return iRet;
  }  // printWrite

  public int printWrite(DnqpContext ctx, DnqpQueue queue, DnqpMessage message,
      StringBuilder text)throws IOException  {
    // Overload for the builders assembled by the header helpers, such as the context and history
    // entries.
    return printWrite(ctx, queue, message, new String(text));
  }

  //---------------------------------------------------------------------------------
  // printClose()
  //---------------------------------------------------------------------------------
  /**
   * Close print output.
   *
   * <p>
   * In case of error an exception is thrown.
   * <p>
   * @param queue where to print to
   */
  //---------------------------------------------------------------------------------
  public void printClose(DnqpContext ctx,
      DnqpQueue queue)throws IOException
  {

    // Closes whichever output printOpen opened. The handles stay set, so printPostProcOK can still
    // tell file output from device output.
    if (ctx.wdFileWriter != null) {
      ctx.wdFileWriter.close();
    }

    if (ctx.zFileHandler != null) {
      ctx.zFileObj.close();
    }

  }  // printClose

  //---------------------------------------------------------------------------------
  // printPostProcOK()
  //---------------------------------------------------------------------------------
  /**
   * Post-process print output after printing: move the output file or
   * run the print command, then clean up.
   *
   * <br>
   */
  //---------------------------------------------------------------------------------
  public void printPostProcOK(MbElement eltQueueParam,
                              DnqpContext ctx,
                              DnqpQueue queue)
    throws MbUserException, MbException
  {
    // Runs after printClose. For file output it either moves the file into the output directory
    // (device type 1) or passes it to a shell print command, and on success it always ends with
    // cleanup. Failures throw before cleanup, so the temporary file and the allocations stay
    // recorded.
    final String   MTH = "printPostProcOK";

    // define variables
    boolean fTrcFct    = logger.isLoggable(Level.FINE);
    if (ctx.fTrcPerf) {
      fTrcFct = false;
    }
    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "printPostProcOK");
    }

    if (ctx.wdFileWriter != null) {
      if (queue.getPrintDeviceType() == 1) {
        // move output file into output directory
        String sPrefix = (queue.getPrintOptions() == null) ? "" : queue.getPrintOptions();

        // The target name adds the print options as a prefix and a UTC timestamp in seconds. For
        // example, directory /out, options P_, OU A1, queue Q1 and order 7 give /out/P_A1_Q1_7_,
        // fourteen digits, then .prt.
        String targetFileName = queue.getPrintDevice() + FS
                    + sPrefix
                    + queue.getOu() + "_" + queue.getName() + "_" + queue.getOrderSN() + "_" + ctx.sdf.format(new Date()) + ".prt";
        try {
          // Removing TempFile after the move keeps cleanup from deleting the file that now sits in
          // the output directory.
          fileMove(ctx.wdFileName, targetFileName, queue);
          if (fTrcFct) {
            logger.logp(Level.FINE, CLAZZ, "printPostProcOK", "Moved output file [from, to] ", new Object[] {ctx.wdFileName, targetFileName});
          }
          // reset value of parameter
          updateElement(true, eltQueueParam, PARM_TEMP_FILE, null, logger);
        }
        catch (IOException e) {
          MbUserException mbe = getMbExceptionForIOException(false,
                   e,
                   "printPostProcOK",
                   "POST_PROCESS",
                    "DNQ_P_PRT: IO error when post processing print output.",
                                    "fileMove(\"" + ctx.wdFileName + "\", \"" + targetFileName + "\")",
                   queue);
          throw mbe;
        }
      } else {// run print command for the output file
            // The print device holds a shell command. $FILE is replaced by the temporary file
            // path; otherwise the path is appended, so printcmd -q becomes printcmd -q
            // /var/wd/A1_Q1_7.prt. The resulting string is run through /bin/sh -c.
            String sCmd = queue.getPrintDevice();
            // support '$FILE' insert
            if (sCmd.contains("$FILE")) {
              sCmd = sCmd.replace("$FILE",ctx.wdFileName);
            } else {
              sCmd = sCmd.concat(" " + ctx.wdFileName);
            }
            String[] cmd = { "/bin/sh", "-c", sCmd };
            if (logger.isLoggable(Level.FINE)){
              logger.logp(Level.FINE,CLAZZ, "printPostProcOK", "Executing print command; command and arguments: " , cmd);
            }
            try {
              ProcessBuilder pb = new ProcessBuilder(cmd);
              // Standard error is merged into standard output, and the output is read to its end
              // before waitFor, so the command cannot block on a full pipe. Its input is closed
              // first, so it never waits for data from this process.
              pb.redirectErrorStream(true);
              Process p = pb.start();
              try {
                p.getOutputStream().close();
                InputStream isOut = p.getInputStream();
                byte[] aBuf = new byte[4096];
                while (isOut.read(aBuf) != -1) {
                  // output of the print command is not used
                }
                isOut.close();
                p.waitFor();
                int iExit = p.exitValue();
                // A non-zero exit status throws ERROR_PRINT_CMD_MP with queue, exit code, OU,
                // order number and command. The temporary file is kept because cleanup is not
                // reached.
                if (iExit != 0) {
                  String sEvtId = PrintMessages.ERROR_PRINT_CMD_MP.getMessageCode(MessageConst.CodeType.EVENT).getCode();
                  String[] errParams = { queue.getName(),
                                         Integer.toString(iExit),
                                         queue.getOu(),
                                         Integer.toString(queue.getOrderSN()),
                                         sCmd,
                                         sEvtId
                  };
                  logger.logp(Level.SEVERE, CLAZZ, "printPostProcOK", "Print command failed. [qName, iExit, OU, ordersn, sCmd, sEvtId] ", errParams);
                  p.destroy();
                  throw new MbUserException(CLAZZ, "printPostProcOK", DNQP_CATALOG, sEvtId.substring(4, 8), "Print command failed.", errParams);
                }
                p.destroy();
              }
              catch (InterruptedException e) {
                // An interrupted wait is reported like an I/O error. getMbExceptionForIOException
                // marks the action as interrupted.
                MbUserException mbe = getMbExceptionForIOException(false,
                         e,
                         "printPostProcOK",
                         "POST_PROCESS",
                            "DNQ_P_PRT: IO error when post processing print output.",
                                                "p.waitFor()",
                         queue);
                throw mbe;
              }
            }  // try exec
            catch (IOException e) {
              MbUserException mbe = getMbExceptionForIOException(false,
                                                e,
                                                "printPostProcOK",
                                                "POST_PROCESS",
                                                "DNQ_P_PRT: IO error when post processing print output.",
                                                Arrays.toString(cmd),
                                                queue);
              throw mbe;
            }

      } // else case

      // Clearing the writer and name ends this batch's file output in the thread's context.
      ctx.wdFileWriter  = null;
      ctx.wdFileName    = "";
    }
    // For a printed temporary file, cleanup finds TempFile still recorded and deletes it. For a
    // moved file the parameter is already gone. On z/OS, cleanup frees the DD and the descriptor.
    cleanup(eltQueueParam, queue, logger);

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "printPostProcOK");
    }

  } // printPostProcOK


  /**
   * Sets ctx.msgTimeDate from an output message's input time and date. It returns true when the
   * date is usable or not needed. It returns false for a date that fails strict parsing, or for
   * any exception such as a header too short for the offsets.
   */
  private boolean queryDate( DnqpContext ctx, String strMsg){
    final String  MTH = "queryDate";

    boolean bDateOK  = false;
    int pos = -1;
    int endpos = -1;

    ctx.msgTimeDate = null;

    String date1 = null;
    try{
      // Block format: the character after {2: marks output with O. Three more characters follow,
      // and the ten characters at offsets 7 to 16 after the block start are read as HHmmyyMMdd.
      if (strMsg.startsWith("{1:")){
        pos = strMsg.indexOf("{2:");
        if (pos != -1){
          if (strMsg.charAt(pos+3) == 'O'){
            date1 = strMsg.substring(pos+7, pos+17);
            if ((date1 != null)
                && (isValidDate(date1, "HHmmyyMMdd"))){
              SimpleDateFormat sdf = new SimpleDateFormat("HHmmyyMMdd");
              ctx.msgTimeDate = sdf.parse(date1);
              bDateOK = true;
            }
            else{
              logger.logp(Level.SEVERE, CLAZZ, MTH, "Invalid date. [date] ", date1);
            }
          }
          else{
            bDateOK = true;
          }
        }
      }
      else{
        // XML format: offset 27 is the first character after <ext:InputOutputIdentifier>, and
        // offset 15 the first after <ext:InputTime> or <ext:InputDate>. Time and date are joined
        // in that order to form HHmmyyMMdd.
        pos = strMsg.indexOf("<ext:InputOutputIdentifier>");
        if (pos != -1){
          if (strMsg.charAt(pos+27) == 'O'){
            pos = strMsg.indexOf("<ext:InputTime>");
            if (pos != -1){
              endpos = strMsg.indexOf("</ext:InputTime>");
              date1 = strMsg.substring(pos+15, endpos);
            }
            pos = strMsg.indexOf("<ext:InputDate>");
            if (pos != -1){
              endpos = strMsg.indexOf("</ext:InputDate>");
              date1 = date1 + strMsg.substring(pos+15, endpos);
            }
            if ((date1 != null)
                && (isValidDate(date1, "HHmmyyMMdd"))){
              SimpleDateFormat sdf = new SimpleDateFormat("HHmmyyMMdd");
              ctx.msgTimeDate = sdf.parse(date1);
              bDateOK = true;
            }
            else{
              logger.logp(Level.SEVERE, CLAZZ, MTH, "Invalid date. [date] ", date1);
            }
          }
          else{
            bDateOK = true;
          }
        }
        else{
          bDateOK = true;
        }
      }
    }
    catch (Exception e){
      bDateOK = false;
    }
    return bDateOK;
  } // queryDate



  /**
   * Strict parsing: with leniency off, out-of-range fields such as hour 25 or month 13 cause a
   * ParseException and a result of false. An invalid pattern also gives false, through
   * IllegalArgumentException.
   */
  private boolean isValidDate(String date, String format) {
    try {
      SimpleDateFormat dformat = new SimpleDateFormat(format);
      dformat.setLenient(false);
      try {
        dformat.parse(date);
        return true;
      }
      catch (ParseException pe) {
        return false;
      }
    }
    catch (IllegalArgumentException iae) {
      return false;
    }
  } // isValidDate()



  private String translateSpecialXMLChars( String sIn)
  {
    // Decodes the five predefined XML entities. &amp; is replaced last, so &amp;lt; becomes the
    // text &lt; rather than <.
    String sRet = sIn;
    sRet = sRet.replace("&lt;","<");
    sRet = sRet.replace("&gt;",">");
    sRet = sRet.replace("&apos;","'");
    sRet = sRet.replace("&quot;","\"");
    sRet = sRet.replace("&amp;","&");

    return sRet;
  }  // translateSpecialXMLChars


  // ----------------------------------------------------------------------
  // doPrint
  // ----------------------------------------------------------------------
  private int doPrint(DnqpContext ctx,
                      DnqpQueue queue,
                      DnqpMessage message,
                      MbMessageAssembly assembly,
                      MbMessage localEnv
                      ) throws IOException, MbException
  {
    // Prints one message and returns its result for the Response element; the value returned is
    // the one from createPrintFooter. Messages in state 5 get the deleted notice. All others get a
    // header, optional context and history sections, and a body chosen by the print format.
    final String        MTH               = "doPrint";
    final boolean       fTrcFct           = logger.isLoggable(Level.FINE) || ctx.fTrcPerf;
    int                 iRet              = PRINT_OK;

    MessageEditingAndValidationApi api    = null;
    DnqPrintMsgOutput          outputMsgBuf      = null;
    boolean bForceLineFormat              = false;

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "doPrint");
    }

    // Later steps assume an id of at least three characters. CurrentMsgId drops the first two
    // characters and the last one, so X'0A1B' is stored as 0A1B.
    String sMsgId   = new String(message.getId().trim());

    // store current message id in global environment
    updateElement(false,
                  assembly.getGlobalEnvironment().getRootElement().getFirstElementByPath(ENV_PATH_PRINT_PROCESSING),
                  "CurrentMsgId",
                  sMsgId.substring(2, sMsgId.length() - 1), logger);

    // decode print format: bit 4 disables output compression, bit 8 disables bValuesOn10,
    // the lower two bits select the message format
    ctx.iPrintFormatMsg = queue.getPrintFormatMsg();
    // Example, format 6: bit 4 is set, so compression is off; bit 8 is clear, so bValuesOn10 stays
    // true; 6 & 3 leaves mode 2. Mode 0 renders all fields, 1 only fields with data, 2 exports the
    // message, and 3 prints no body unless a failure forces line format.
    ctx.bCompressOutput = ((ctx.iPrintFormatMsg & 4) <= 0);
    ctx.bValuesOn10     = ((ctx.iPrintFormatMsg & 8) <= 0);
    ctx.iPrintFormatMsg  = ctx.iPrintFormatMsg & 3;

    // Deleted messages skip header parsing, the context and history sections and the body. Only
    // the deleted notice and the footer are printed.
    if (message.getState()==5) {
        iRet = createPrintDeleted(ctx, queue, message);
    } else {


      if (            message.getHeader() != null) {
        try {

          // The header may carry text around the ComIbmDni element. It is cut to start at
          // <ComIbmDni and end after /ComIbmDni>, a string of 11 characters, which explains the
          // offset.
          String sComIbmDni = new String(message.getHeader());
          // remove all preceding non-xml data
          int iStart = sComIbmDni.indexOf("<ComIbmDni");
          if (iStart>0) {
            sComIbmDni = sComIbmDni.substring(iStart);
          }
          // remove all tailing non-xml data
          int iEnd = sComIbmDni.lastIndexOf("/ComIbmDni>");
          if (iEnd > 0 && (iEnd+11) < sComIbmDni.length() ) {
            sComIbmDni = sComIbmDni.substring(0, iEnd+11);
          }

          // The fixed declaration is put in front of the cut header before parsing.
          InputSource is = new InputSource(new StringReader(XMLHEADER + sComIbmDni));
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          // reject DTDs so that no external entities are resolved
          dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          // Together with the DOCTYPE ban above, entity references are not expanded. A header with
          // a DTD fails to parse and falls back to plain-text processing.
          dbf.setExpandEntityReferences(false);
          Document docHeader = dbf.newDocumentBuilder().parse(is);
          // attach information to context - available for whole processing time of this message
          ctx.rootMQRFH2 = docHeader.getDocumentElement();
        } catch (Exception e) {
          // header is no valid XML => use plain text processing
          ctx.rootMQRFH2 = null;
        }
      } else {
          // Without a header, rootMQRFH2 is cleared, so values from the previous message on this
          // thread are not reused.
          ctx.rootMQRFH2 = null;
      }


      if (ctx.rootMQRFH2!=null) {
        ctx.sMsgDomain = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/MsgStandardInfo/Domain");
        ctx.sMsgDefinitionSet =getValueByFullPath(ctx.rootMQRFH2,  "ComIbmDni/MsgStandardInfo/DefinitionSet");
      } else {
        // The plain-text fallback uses strict extraction, so the domain or definition set is null
        // unless both of its tags are present.
        ctx.sMsgDomain = getSubstr(message.getHeader(), COMIBMDNI_DOMAIN_START,     COMIBMDNI_DOMAIN_END,     false, true);
        ctx.sMsgDefinitionSet =getSubstr(message.getHeader(), COMIBMDNI_DEFSET_START,     COMIBMDNI_DEFSET_END,     false, true);
      }
      if (ctx.sMsgDomain!=null) ctx.sMsgDomain = ctx.sMsgDomain.trim();
      if (ctx.sMsgDefinitionSet!=null) ctx.sMsgDefinitionSet = ctx.sMsgDefinitionSet.trim();
      // get DB settings for BIC code expansion from queue parameters
      ctx.sBicDBDSN        = queue.getBicDBDSN();
      // BIC expansion needs the queue flag set to 1 and both a data source name and a schema. Any
      // missing value leaves expansion off for this message.
      ctx.sBicDBSchema     = queue.getBicDBSchema();

      // set to true if needed
      ctx.bDoBICExpansion = false;
      if (        queue.getBicExpansion() == 1
              &&  ctx.sBicDBDSN        != null && ctx.sBicDBDSN.length()   > 0
              &&  ctx.sBicDBSchema     != null && ctx.sBicDBSchema.length()> 0) {
        ctx.bDoBICExpansion = true;
      }

      // domain could not be determined
      if (ctx.sMsgDomain == null) {
        // No domain found: the event goes to the alternate terminal, then printing continues in
        // line format with the domain set to FIN and no api, which leads to the raw payload.
        MessageCode mcEvtId = PrintMessages.NO_VALID_DOMAIN_FOUND.getMessageCode(MessageConst.CodeType.EVENT);
        // store event ID and parameters in local environment
        MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
        dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", mcEvtId.getCode());
        MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
        eltParameters.setName("Parameters");
        eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter1", sMsgId);

        if (logger.isLoggable(Level.INFO)){
          logger.info(mcEvtId.format(new String[]{sMsgId}));
        }
        // forward output message to alternate terminal
        MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
        getOutputTerminal("alternate").propagate(alternate);
        // Setting FIN here keeps the later domain comparisons in createPrintHeader and in the
        // export branch from running on null.
        ctx.sMsgDomain = FIN; // set for test of sMsgFormat below
        api = null;       // set for test of sMsgFormat below
        bForceLineFormat = true;

      } else {  // sMsgDomain found

        // import structured message format
        try
        {
          // Definition sets are looked up in this order: by the name from the header; for FIN, by
          // type and the input date from the payload; for other domains, by type. As a last
          // resort, the first set from getMessageDefinitionSets that isApplicableTo the trimmed
          // type is used.
          MessageDomainService MDService = MessageDomainService.Lookup.getService();
          MessageDomain        MD        = MDService.getMessageDomain(ctx.sMsgDomain);

          MessageDefinitionSet MDset     = null;
                                              // search definition set based on name if provided
          if (ctx.sMsgDefinitionSet != null && ctx.sMsgDefinitionSet.length() > 0) {
            MDset = MDService.getMessageDefinitionSet(ctx.sMsgDefinitionSet);
          }
                                              // search definition set based on message type if no definition set name
                                              // provided or message definition was not found
          if (MDset==null) {
            if (ctx.sMsgDomain.equals(FIN)) {
              // For FIN without a usable date (queryDate returns false) or without a type, the
              // dated lookup is skipped and the scan below decides.
              if (message.getPayload() != null && queryDate(ctx, message.getPayload()) && message.getType() != null) {
                                              // use date information from body
                MDset = MDService.getMessageDefinitionSet(MD, message.getType().trim(), ctx.msgTimeDate);
              }
            } else {
              if (message.getType() != null) MDset = MDService.getMessageDefinitionSet(MD, message.getType().trim());
            }
            if (MDset==null) {
              List<? extends MessageDefinitionSet> msgdefsets = MDService.getMessageDefinitionSets();
              for (MessageDefinitionSet mds : msgdefsets) {
                if ( message.getType() != null && mds.isApplicableTo(message.getType().trim()))
                {
                  MDset = mds;
                  break;
                }
              }
            }
          }

          // No definition set found: this is reported on the alternate terminal and the message is
          // printed in line format. api stays null, so the raw payload is printed.
          if (MDset == null) {
            // Note: set value(s) of local environment variable(s) (can be used by alternate terminal)
            MessageCode mcEvtId = PrintMessages.NO_VALID_DEFSET_FOUND.getMessageCode(MessageConst.CodeType.EVENT);
            // store event ID and parameters in local environment
            MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
            dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", mcEvtId.getCode());
            MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
            eltParameters.setName("Parameters");
            eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter1", sMsgId);
            if (logger.isLoggable(Level.INFO)){
              logger.info(mcEvtId.format(new String[]{sMsgId}));
            }
                                              // forward output message to alternate terminal
            MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
            getOutputTerminal("alternate").propagate(alternate);
            bForceLineFormat = true;
          } else if (message.getPayload() != null && message.getPayload().length() >= 2) {
                                              // default value - use xml formatter
            ctx.sMsgFormat = XML_Format_Name;
            // Payloads of at least two characters are imported. XML is the default format, and a
            // FIN payload not starting with < is read with the SWIFTFIN text view.
            if (ctx.sMsgDomain.equals(FIN) && !message.getPayload().substring(0,1).equals("<")) {
              ctx.sMsgFormat = Swift_Text_View_Name;

            }

            // The validator is looked up for the definition set's ID and created in batch mode
            // when it is not cached.
            InternalMessageDomainService lmds = (InternalMessageDomainService)ServiceRegistry.getStandalone().getService(InternalMessageDomainService.class);
            MessageDefSetSO ds = lmds.getMessageDefSetSO(MDset.getName());
            MessageDefSetID dsid = ds.getID();

            ValidatorMode valmode = ValidatorMode.BATCH;

            String sMsgDefSetName = MDset.getName();

            MessageValidator mv;

            // reuse cached validator of this definition set
            if (ctx.mapValidator.containsKey(sMsgDefSetName)) {

                // A cached validator is reused for the same definition set name on this thread.
                // Otherwise a new one is created and cached through addValidator, which may evict
                // another entry.
                mv = ctx.mapValidator.get(sMsgDefSetName);

            } else {

        mv = lmds.createMessageValidator(dsid,valmode);

        addValidator(sMsgDefSetName, mv, ctx.mapValidator);

            }

            api = mv.getInternalApi();

            if (ctx.fTrcPerf) {
                logger.entering(CLAZZ,"api_saveObject");
            }

            api.saveObject("ComIbmDni:editorView", "FormattedView");

            if (ctx.fTrcPerf) {
                logger.exiting(CLAZZ,"api_saveObject");
                logger.entering(CLAZZ,"api_importMessage");
            }

            // Import errors arrive as LocException and go to the alternate terminal with the
            // localized text as Parameter2. The message is then printed in line format.
            api.importMessage( ctx.sMsgFormat, message.getPayload() );

            if (ctx.fTrcPerf) {
                logger.exiting(CLAZZ,"api_importMessage");
            }

          } else {  // no payload
            api = null;
            bForceLineFormat = true;
          }
        }
        catch (LocException le) {
                                              // retrieve exception information
          String sErrorText = le.getLocalizedMessage();
          // import error => forward to alternate terminal
          MessageCode mcEvtId = PrintMessages.IMPORTING_ERROR.getMessageCode(MessageConst.CodeType.EVENT);
          // store event ID and parameters in local environment
          MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
          // Each reported problem appends another EventID and Parameters pair under the work area,
          // so several messages in one batch can leave several pairs.
          dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", mcEvtId.getCode());
          MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
          eltParameters.setName("Parameters");
          eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter1", sMsgId);
          eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter2", sErrorText);
          if (logger.isLoggable(Level.INFO)){
            logger.info(mcEvtId.format(new String[] { sMsgId, sErrorText }));
          }
          // forward output message to alternate terminal
          MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
          getOutputTerminal("alternate").propagate(alternate);
          bForceLineFormat = true;
        }

      }  // domain found

      //####### formatted message output
      iRet = createPrintHeader(ctx, queue, message);

      // add RFH2 and History header depending on configuration
      int iPrintFormatHdr = queue.getPrintFormatHdr();
      // Header format 1 adds the history section, 2 the context section and 3 both, with context
      // printed first. iRet is overwritten by each step.
      if (iPrintFormatHdr == 2 || iPrintFormatHdr ==3)
        iRet = createRFH2Header(ctx, queue, message);

      if (iPrintFormatHdr ==1 || iPrintFormatHdr == 3) {
        iRet = createHistoryHeader(ctx, queue, message);
      }

                                              //### field-by-field message print
      if ( !bForceLineFormat && (ctx.iPrintFormatMsg==0 || ctx.iPrintFormatMsg==1) ) {
        // Mode 1 limits rendering to fields that hold data. Mode 0 renders every field of the
        // definition.
        boolean bOnlyFieldsWithData = ctx.iPrintFormatMsg==1;
        try {
          Field startNode = api.getDefinition();
          outputMsgBuf = new DnqPrintMsgOutput();

          if (ctx.fTrcPerf) {
            logger.entering(DnqPrintRenderer.class.getName(),"render_initial");
          }
          DnqPrintRenderer rend = new DnqPrintRenderer(this, ctx.sMsgDomain, ctx.bValuesOn10, ctx.bDoBICExpansion, queue.getLineSeparatorSingle());
          rend.render(api, startNode, null, "",
                      ctx.sBicDBDSN, ctx.sBicDBSchema,
                      outputMsgBuf, 0, 0, bOnlyFieldsWithData, false,
                                                     assembly, localEnv, queue,
                                                     ctx.fTrcPerf);
          if (ctx.fTrcPerf) {
            logger.exiting(DnqPrintRenderer.class.getName(),"render_initial");
          }
          // Rendering collects the whole body in outputMsgBuf, which is printed with a single
          // printWrite call that splits, wraps and pages it.
          iRet = printWrite(ctx, queue, message, outputMsgBuf.toString());
        }
        catch (LocException le) {
                                              // retrieve exception information
          String sErrorText = le.getLocalizedMessage();

          // formatting error => forward to alternate terminal
          MessageCode mcEvtId = PrintMessages.FORMATTING_ERROR_LINE.getMessageCode(MessageConst.CodeType.EVENT);
          // store event ID and parameters in local environment
          MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
          dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", mcEvtId.getCode());
          MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
          eltParameters.setName("Parameters");
          eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter1", sMsgId);
          eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter2", sErrorText);
          if (logger.isLoggable(Level.INFO)){
            logger.info(mcEvtId.format(new String[] { sMsgId, sErrorText }));
          }
                                              // forward output message to alternate terminal
          MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
          getOutputTerminal("alternate").propagate(alternate);
          // A rendering LocException is reported, and bForceLineFormat makes the block below print
          // the exported or raw message instead.
          bForceLineFormat = true;
        }
      } // if, no exception raised

       //############## exported message or raw payload
      if (bForceLineFormat || ctx.iPrintFormatMsg==2) {
        Exception excWrite = null;
        boolean bRaw = false;

        // Without an api, the raw payload is printed and no event is raised. With an api, FIN
        // messages are exported as SWIFTFIN and all others as XML_BEAUTIFIED. An export failure
        // falls back to the raw payload after an EXPORTING_ERROR event.
        if (api==null) {
          bRaw=true;
        } else {


          try {
            if (ctx.sMsgDomain.equals(FIN)) {
              iRet = printWrite(ctx, queue, message, api.exportMessage("SWIFTFIN"));
            } else {
              iRet = printWrite(ctx, queue, message, api.exportMessage("XML_BEAUTIFIED"));
            }
          }
          catch (com.ibm.dni.msgval.ParseException e) {
            bRaw = true;
            excWrite = e;
          }
          catch (LocException e) {
            bRaw = true;
            excWrite = e;
          }
        }

        // provide Payload as Text if any exception
        if (bRaw) {
          // Payloads shorter than two characters are treated as missing and replaced by the notice
          // below.
          if (message.getPayload() != null && message.getPayload().length() >= 2) {
              if (excWrite!=null) {
            String sErrorText = excWrite.getLocalizedMessage();

                                              // export error => forward to alternate terminal
            MessageCode mcEvtId = PrintMessages.EXPORTING_ERROR.getMessageCode(MessageConst.CodeType.EVENT);
            // store event ID and parameters in local environment
            MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
            dnq.createElementAsLastChild(MbElement.TYPE_NAME, "EventID", mcEvtId.getCode());
            MbElement eltParameters = dnq.createElementAsLastChild(MbElement.TYPE_NAME);
            eltParameters.setName("Parameters");
            eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter1", sMsgId);
            eltParameters.createElementAsLastChild(MbElement.TYPE_NAME, "Parameter2", sErrorText);
            if (logger.isLoggable(Level.INFO)){
              logger.info(mcEvtId.format(new String[] { sMsgId, sErrorText }));
            }
                                              // forward output message to alternate terminal
            MbMessageAssembly alternate = new MbMessageAssembly(assembly, localEnv, assembly.getExceptionList(), assembly.getMessage());
            getOutputTerminal("alternate").propagate(alternate);
              }

            iRet = printWrite(ctx, queue, message, message.getPayload());

          } else {  // no payload
            iRet = printWrite(ctx, queue, message, "Message has no payload");
          }
        }
      }

    } // state != 5

    // The footer is written for every message, deleted ones included, and its return value becomes
    // this method's result.
    iRet = createPrintFooter(ctx, queue, message);

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "doPrint", iRet);
    }

    return iRet;

  }  // doPrint

  // split line into lines of maximum length with prefix for first and further lines
  private StringBuilder splitLine(String sLineInput, int iMaxLineLen, int iMaxLineLenFirst, int iMaxLines, String sLinePrefixFirst, String sLinePrefixOther)
  {
    // Splits sLineInput into lines that each end with NL. The first line uses sLinePrefixFirst and
    // at most iMaxLineLenFirst characters, or iMaxLineLen when that is 0 or less; later lines use
    // sLinePrefixOther and iMaxLineLen. An iMaxLines above 0 drops whatever does not fit. Example:
    // ABCDEFGHIJ with maximum 8, first prefix P: and a three-space other prefix gives P: ABCDE,
    // then three spaces plus FGHIJ.
    StringBuilder sbRet = new StringBuilder();

    // An empty input skips the loop and returns an empty builder, without even the prefix.
    int iLineCurLen       = sLineInput.length();
    int iCntLine          = 1;
    String sLinePrefixCur   = sLinePrefixFirst;
    String sLineCur         = sLineInput;
    int    iMaxLineLenCur = 0;

    // Set maximum line length
    if(iMaxLineLenFirst > 0){
      iMaxLineLenCur = iMaxLineLenFirst;
    }
    else{
      iMaxLineLenCur = iMaxLineLen;
    }
    // For security, to prevent loop if prefix is too big
    if(iMaxLineLenCur <= sLinePrefixCur.length()){
      // Use infinitive line length
      sbRet.append(sLinePrefixCur + sLineCur + NL);
      // When the first prefix alone fills the maximum, a split could never advance, so the whole
      // input is returned on one line whatever its length.
      return sbRet;
    }

    // Split sLine into lines
    while(iLineCurLen > 0){

      if(iCntLine > 1){
        sLinePrefixCur  = sLinePrefixOther;
        // second and next lines get their own maximum length
        iMaxLineLenCur = iMaxLineLen;
      }

      if((sLinePrefixCur.length() + iLineCurLen) <= (iMaxLineLenCur)){
        // Append rest of sLine (including prefix)
        sbRet.append(sLinePrefixCur + sLineCur + NL);
        return sbRet;
      }
      else{
        // Append part of sLine (including prefix)
        sbRet.append(sLinePrefixCur + sLineCur.substring(0,iMaxLineLenCur-sLinePrefixCur.length()) + NL);
      }

      // Break if maximum number of lines is reached (iMaxLines)
      if(iMaxLines > 0 && iCntLine >= iMaxLines){
        // With iMaxLines 2, as used for reason strings, a reason longer than two lines loses the
        // rest of its text.
        break;
      }

      // Prepare sLineCur for further split
      sLineCur = sLineCur.substring(iMaxLineLenCur - sLinePrefixCur.length());
      iLineCurLen = sLineCur.length();
      iCntLine++;
    }

    return sbRet;
  } // splitLine






  //------------------------------------------------------------------------------
  //
  // Method: insertTextInLine()
  // Purpose: For given line a string "text" is inserted at position "pos"
  //    If there is not enought space in line than the "text" will be
  //    truncated.
  //    If position is out of range for "line" nothing will be done.
  //
  //------------------------------------------------------------------------------
  public static String insertTextInLine(String line, String text, int pos)
  {
    // Overwrites rather than shifts, so the result keeps the length of line. For a ten-character
    // line of = signs, the 8-character text ' Page 3 ' at position 2 fills the line to its end.
    // The same text at position 5 is cut to its first five characters. A position outside the line
    // returns it unchanged, with a warning.
    final String MTH = "insertTextInLine";
    String sRet;

    // Return line if there is not text to insert
    if(text == null || text.length() == 0){
      return line;
    }

    int ll = line.length();
    // Check if the position is inside the line
    if((pos<0) || (pos>=ll)){
      logger.logp(Level.WARNING, CLAZZ, MTH, "The position to enter text into line is incorrect. [line] [text] [pos] ", new Object[] {"<" + line + ">", "<" + text + ">", Integer.toString(pos)});
      return line;
    }

    int tl = text.length();

    // cut the line in three peaces
    // s1 contains the non-changeable part before position of insertion
    String s1 = new String(line.substring(0,pos));
    String s2;
    String s3;
    // Check if the line has sufficient length for inserting the text
    if(pos+tl <= ll){
      s2 = new String(text);
      // if the line is not full till end
      // then s3 contains the non-changeable part after position of insertion
      // This part starts after the inserted text
      if(pos+tl < ll){
        s3 = new String(line.substring(pos+tl));
      }
      else{
        // no space left after inserted text
        s3 = "";
      }
    }else{
      // truncate the text to fit into line
      logger.logp(Level.WARNING, CLAZZ, MTH, "There is not enough space to insert text into line. [line] [text] [pos] ", new Object[] {"<" + line + ">", "<" + text + ">", Integer.toString(pos)});
      s2 = new String(text.substring(0,ll-pos));
      // No place for non-changeble part on end of line
      s3 = "";
    }

    // put the three parts together
    sRet = s1 + s2 + s3;

    return sRet;
  } // End of insertTextInLine()


  /**
   * Moves the finished temporary file to its target. The source must exist, be a regular file and
   * be readable; otherwise an IOException is thrown. An existing target is never overwritten and
   * raises ERROR_OUTPUT_FILE_EXISTS.
   */
  static void fileMove( String fromFileName, String toFileName, DnqpQueue queue ) throws IOException, MbUserException
  {

    final String MTH = "fileMove";
    File fromFile = new File(fromFileName);
    File toFile = new File(toFileName);

    if (!fromFile.exists()){
      logger.logp(Level.SEVERE, CLAZZ, MTH, "Source file does not exist. [file] ", new Object[] {fromFileName});
      throw new IOException("fileMove: Source file '" + fromFileName + "' does not exist.");
    }
    if (!fromFile.isFile()){
      logger.logp(Level.SEVERE, CLAZZ, MTH, "Source file is not a file. [file] ", new Object[] {fromFileName});
      throw new IOException("fileMove: Source file '" + fromFileName + "' is not a file.");
    }
    if (!fromFile.canRead()){
      logger.logp(Level.SEVERE, CLAZZ, MTH, "Source file is not readable. [file] ", new Object[] {fromFileName});
      throw new IOException("fileMove: Source file '" + fromFileName + "' is not readable.");
    }
    if (toFile.exists()) {
      logger.logp(Level.INFO,CLAZZ, MTH, "Target file already exists. [file] ", new Object[] {toFileName});
      String sEvtId = PrintMessages.ERROR_OUTPUT_FILE_EXISTS.getMessageCode(MessageConst.CodeType.EVENT).getCode();
      String[] errParams = { toFileName,
                             queue.getOu(),
                             queue.getName(),
                             Integer.toString(queue.getOrderSN()),
                             sEvtId
      };
      throw new MbUserException(CLAZZ, MTH, DNQP_CATALOG, sEvtId.substring(4, 8), "Target file already exists.", errParams);
    }

    // renameTo is tried first. When it fails, for example across file systems, the file is copied
    // and the source deleted. A failed delete raises ERROR_DEL_TMP_FILE after the copy has
    // finished, and evaluate routes that event to the alternate terminal.
    boolean bResult = fromFile.renameTo(toFile);
    if (!bResult) {
      // rename failed, e.g. on cross-volume move => copy instead
      fileCopy(fromFile, toFile );
      // delete old file
      if (!fromFile.delete()){
        logger.logp(Level.WARNING, CLAZZ, MTH, "Source file could not be deleted. [file] ", new Object[] {fromFileName});
        String sEvtId = PrintMessages.ERROR_DEL_TMP_FILE.getMessageCode(MessageConst.CodeType.EVENT).getCode();
        String[] errParams = { fromFileName,
                               queue.getOu(),
                               queue.getName(),
                               Integer.toString(queue.getOrderSN()),
                               sEvtId
        };
        throw new MbUserException(CLAZZ, MTH, DNQP_CATALOG, sEvtId.substring(4, 8), "Source file could not be deleted.", errParams);
      }
    }
  } // fileMove


  /**
   * Copies in 4096-byte blocks. Both streams are closed in the finally block even when a read or
   * write throws.
   */
  static void fileCopy(File fromFile, File toFile ) throws IOException
  {
    if (!toFile.exists()){
      toFile.createNewFile();
    }
    FileInputStream from = null;
    FileOutputStream to = null;
    try {
      from = new FileInputStream(fromFile);
      to = new FileOutputStream(toFile);
      byte[] buffer = new byte[4096];
      int bytesRead;

      while ((bytesRead = from.read(buffer)) != -1) {
        to.write(buffer, 0, bytesRead); // write
      }
    }
    finally {
      if (from != null){
        from.close();
      }
      if (to != null){
        to.close();
      }
    }
  } // fileCopy

  // ----------------------------------------------------------------------------
  private int createPrintDeleted(DnqpContext ctx, DnqpQueue queue, DnqpMessage message)
  throws IOException {

    // Writes the same first two lines as createPrintHeader, then a double separator and the
    // deleted notice. %-17s pads the printed flag, so No is followed by 15 spaces before Queue:,
    // and the sequence reads like 3/12 for message 3 of 12.
    int  iRet = PRINT_OK;

    StringBuilder sbAlreadyPrinted = new StringBuilder("");
    StringBuilder sbMsgSN          = new StringBuilder("");

    if (message.getPrinted() > 0) {
      sbAlreadyPrinted.append("Yes (" + message.getPrinted() + "x)");
    } else {
      sbAlreadyPrinted.append("No");
    }
    sbMsgSN.append(String.format("%d/%d", message.getSequenceNumber(), queue.getMsgCount()));
    // write header lines
    iRet = printWrite(ctx, queue, message, String.format("Message already printed: %-17sQueue: %s", sbAlreadyPrinted, queue.getName()));
    iRet = printWrite(ctx, queue, message, String.format("Msg Sequence#: %-17sOrder Sequence#: %d", sbMsgSN, queue.getOrderSN()));
    iRet = printWrite(ctx, queue, message, queue.getLineSeparatorDouble());

    // write printed deleted
    iRet = printWrite(ctx, queue, message, "Message was deleted");

    return iRet;

  } // createPrintDeleted

  // ----------------------------------------------------------------------------
  private int createPrintHeader(DnqpContext ctx, DnqpQueue queue, DnqpMessage message)
  throws IOException {
    final String MTH = "createPrintHeader";
    // define variables
    boolean fTrcFct = logger.isLoggable(Level.FINE);
    if (ctx.fTrcPerf) {
      fTrcFct = false; // otherwise twice
    }

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "createPrintHeader");
    }

    int  iRet = PRINT_OK;

    StringBuilder sbAlreadyPrinted = new StringBuilder("");
    StringBuilder sbMsgSN          = new StringBuilder("");
    StringBuilder sbPageN          = new StringBuilder("");

    // The message type defaults to ???, and a type property takes precedence. Only for the
    // deprecated domain is it taken from the payload: the three characters after {2: and the next
    // character, so {2:I103 gives 103, provided {2: is not at the very start.
    String MT = "???";
    if (message.getType() !=null) {
      MT=message.getType().trim();
    } else if (ctx.sMsgDomain.equals(FIN)) {

    } else if (ctx.sMsgDomain.equals(FUN)) {

    } else if (ctx.sMsgDomain.equals(DEP) && message.getPayload() != null) {
        int iIndexMT = message.getPayload().indexOf("{2:");
        if (iIndexMT > 0) MT = new String(message.getPayload().substring(iIndexMT + 4, iIndexMT + 7));
    }

    if (message.getPrinted() > 0) {
      sbAlreadyPrinted.append("Yes (" + message.getPrinted() + "x)");
    } else {
      sbAlreadyPrinted.append("No");
    }
    sbMsgSN.append(String.format("%d/%d", message.getSequenceNumber(), queue.getMsgCount()));

    // Both lines are padded with %-17s so the Queue and Order Sequence columns line up between the
    // deleted notice and the normal header.
    iRet = printWrite(ctx, queue, message, String.format("Message already printed: %-17sQueue: %s", sbAlreadyPrinted, queue.getName()));
    iRet = printWrite(ctx, queue, message, String.format("Msg Sequence#: %-17sOrder Sequence#: %d", sbMsgSN, queue.getOrderSN()));

    // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so the timestamp is
    // written with a zero offset in either case.
    final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
    utcDateFormat.setTimeZone(TimeZone.getTimeZone("Coordinated Universal Time"));
    String sUtcTimestamp = utcDateFormat.format(new java.util.Date());
    iRet = printWrite(ctx, queue, message, String.format("Msg Type     : %-19sUTC timestamp: %-15s", MT, sUtcTimestamp));

    String endLine = new String(queue.getLineSeparatorDouble());
    // page number on device only
    if (queue.getPrintDeviceType() == 0) {

      // Page numbers appear only for device type 0. With a line length above 20, the text ' Page 3
      // ' is placed five characters before the end of the separator: position 119 in a
      // 132-character separator. Shorter lines get the sequence number at position 0.
      sbPageN.append(String.format("%d", ctx.iPageCount));

      int L = endLine.length();
      if(queue.getPrintLineLength() > 20)
      {
        // text is surrounded by one space on both sides
        String text = new String( " Page " + sbPageN + " ");
        int l = text.length();
        endLine = insertTextInLine(endLine, text, L-l-5);
      }
      else{
        String text = new String( sbMsgSN );
        endLine = insertTextInLine(endLine, text, 0);
      }
    }  // endLine

    // The header lines go through printWrite and count toward the page length just like body
    // lines.
    iRet = printWrite(ctx, queue, message, endLine);

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "createPrintHeader", iRet);
    }

    return iRet;

  }  // createPrintHeader

  // ----------------------------------------------------------------------------
                                              // get single value by specifying the node path in hierarchical format
  private String getValueByFullPath(Node node, String path) {

      // Resolves a slash-separated path case-insensitively. At each level it scans node and its
      // following siblings; on the first match of the leading segment it continues in that node's
      // children and does not try later siblings. The last segment returns the first child's text,
      // an empty string when that child is not text, and null when the element has no children or
      // nothing matches.
      String sRet = null;
      if (node==null) return sRet;

      String sNN = node.getNodeName();
      // Example: from the document root with path ComIbmDni/OU, the root fails the full-path test.
      // It then matches ComIbmDni as the first segment, and the search resumes among its children
      // with OU.
      if (path.equalsIgnoreCase(sNN)) {
        NodeList childs = node.getChildNodes();
          String sNV      = null;
          if (         node.getNodeType() == Node.ELEMENT_NODE
                   && childs.getLength() > 0
          ) {
            Node child = childs.item(0);
            if (child.getNodeType() == Node.TEXT_NODE) {
              sNV      = child.getNodeValue();
              if (sNV==null)  sNV = "";
            } else {
              sNV = ""; // field exists but has no value
            }
          }
          return sNV;
      }

                                              // finish condition; no luck
      int iNextSlash = path.indexOf('/');
      // A single remaining segment that does not match here is searched for only among the
      // following siblings.
      if (iNextSlash == -1) {
          if (node.getNextSibling()!=null) {
            return getValueByFullPath(node.getNextSibling(), path);
          } else {
            return null;
          }
      }

      // current node matches first path element => search remaining path in children
      String pathCurr = new String(path.substring(0, iNextSlash));
      if (pathCurr.equalsIgnoreCase(sNN) ) {
          if (node.getFirstChild()!=null) {
            // search for remaining path
            String pathRest = new String(path.substring(iNextSlash + 1));
            return getValueByFullPath(node.getFirstChild(), pathRest);
          } else {
            return null;
          }
      }

      // try next sibling
      if (node.getNextSibling()!=null) {
          return getValueByFullPath(node.getNextSibling(), path);
      } else {
          return null;
      }

  } // getValueByFullPath

  // ----------------------------------------------------------------------------
                                              // get list of reason strings by specifying the node path in hierarchical format
                                              // each string has the format [code] [value] [explanation]
  private ArrayList<String> getListOfReasonStrings(Node node, String path) {

      // Navigates like getValueByFullPath. At the last segment, it collects the matching element
      // and the siblings directly after it that have the same name, formatting each as code, value
      // and explanation. Returns null when the path is not found.
      if (node==null) return null;

      String sNN = node.getNodeName();
      String sRet = "";
      ArrayList<String> sListRet = null;

      if (path.equalsIgnoreCase(sNN)) {

        sListRet = new ArrayList<String>();
        // Collection stops at the first sibling whose node name differs from the last path
        // segment.
        while (node!=null && path.equalsIgnoreCase(node.getNodeName())){
          sRet = null;

          // By this point path holds only the last segment, so Reason/Code is resolved starting
          // from the Reason element itself.
          String sCode       = getValueByFullPath(node, path + "/Code");
          String sValue       = getValueByFullPath(node, path + "/Value");
          String sExpl    = getValueByFullPath(node, path + "/Explanation");

          sRet = new String();
          // Code and value are left-aligned in nine columns plus a space, so code 12 becomes 12
          // followed by eight spaces. A missing code or value prints n/a padded to the same ten
          // characters, which keeps the columns aligned.
          if (sCode != null) {
              sRet = sRet + String.format("%-9s ", sCode);
          } else {
              sRet = sRet + "n/a       ";
          }

          if (sValue != null) {
              sRet = sRet + String.format("%-9s ", sValue);
          } else {
              sRet = sRet + "n/a       ";
          }

          if (sExpl != null) {
              sRet = sRet + translateSpecialXMLChars(sExpl);
          } else {
              sRet = sRet + "n/a";
          }

          sListRet.add(sRet);
          node=node.getNextSibling();
        }
        return sListRet;
      }

                                              // finish condition; no luck
      int iNextSlash = path.indexOf('/');
      if (iNextSlash == -1) {
          if (node.getNextSibling()!=null) {
            return getListOfReasonStrings(node.getNextSibling(), path);
          } else {
            return null;
          }
      }

      // current node matches first path element => search remaining path in children
      String pathCurr = new String(path.substring(0, iNextSlash));
      if (pathCurr.equalsIgnoreCase(sNN) ) {
          if (node.getFirstChild()!=null) {
            // search for remaining path
            String pathRest = new String(path.substring(iNextSlash + 1));
            return getListOfReasonStrings(node.getFirstChild(), pathRest);
          } else {
            return null;
          }
      }

      // try next sibling
      if (node.getNextSibling()!=null) {
          return getListOfReasonStrings(node.getNextSibling(), path);
      } else {
          return null;
      }

  } // getListOfReasonStrings()

  // ----------------------------------------------------------------------------
  // print context information of the message header
  private int createRFH2Header(DnqpContext ctx, DnqpQueue queue, DnqpMessage message)
  throws IOException {
    // Prints the context section. With a parsed header, it builds OU and ids, FIN details, network
    // data, and send and receive outcomes into sbEntries, each group followed by a single
    // separator when it added lines. Without one, it dumps the raw ComIbmDni text. A double
    // separator closes the section.
    final String MTH = "createRFH2Header";
    // define variables
    boolean fTrcFct = logger.isLoggable(Level.FINE);
    if (ctx.fTrcPerf) {
      fTrcFct = false; // otherwise twice
    }

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "createRFH2Header");
    }

    int  iRet = PRINT_OK;

    StringBuilder sbEntries = new StringBuilder("");
    // lastLen holds the builder length after the last separator, so a separator is added only when
    // the group since then appended something.
    int lastLen = 0;

    String lineSeparatorSingle    = queue.getLineSeparatorSingle();

    iRet = printWrite(ctx, queue, message, "Context Information");

    if (ctx.rootMQRFH2!=null) {

      // header part //
      String sOU         = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/OU");
      String sMsgId     = message.getId();
      String sExtMsgId   = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/ExternalMessageId");
      if (    sOU    != null
              && sMsgId != null) {
                                                          // remove hex notation X'...'
        if (      sMsgId.length() > 3
                  && sMsgId.startsWith("X'")
                  && sMsgId.endsWith("'")
        ) {
          // Ids in hex notation X'...' longer than three characters are shown without the wrapper,
          // so X'0A1B' prints as 0A1B, right-aligned in 48 columns.
          sMsgId=sMsgId.substring(2, sMsgId.length()-1);
        }
        sbEntries.append(String.format("OU: %-19sMsg ID: %48s%s", sOU, sMsgId, NL));
      }
      if ( sExtMsgId != null) {
        sbEntries.append(String.format("              External Msg ID: %48s%s", sExtMsgId, NL));
      }
      if (sbEntries.length()!=lastLen) {
        sbEntries.append((lineSeparatorSingle + NL));
        lastLen = sbEntries.length();
      }

      if (getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN") != null) {

        // FIN part //

        String sMsgDigest            = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN/AuthenticationInformation/MessageDigest");
        String sFINCopyDigest1    = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN/AuthenticationInformation/FINCopydigest1");
        String sFINCopyDigest2    = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN/AuthenticationInformation/FINCopydigest2");
        String sMergedACK            = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN/MergedAcknowledgment");

        // indicate presence of FMT segment
        if (getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnf/FIN/FMT") != null) {
          sbEntries.append(String.format("FIN: Y     FMT: Y%s", NL));
        } else {
          sbEntries.append(String.format("FIN: Y     FMT: N%s", NL));
        }

        if (sMsgDigest    != null) sbEntries.append(String.format(  "MsgDigest     : %-44s%s", sMsgDigest,         NL ));
        if (sFINCopyDigest1 != null) sbEntries.append(String.format("FINCopyDigest1: %-44s%s", sFINCopyDigest1,   NL ));
        if (sFINCopyDigest2 != null) sbEntries.append(String.format("FINCopyDigest2: %-44s%s", sFINCopyDigest2,   NL ));

        // Long values are wrapped by splitLine to the line length minus one, with continuation
        // lines indented under the value column.
        if (sMergedACK      != null) sbEntries.append( splitLine(sMergedACK, queue.getPrintLineLength() - 1, 0, 0, "MergedACK     : ", "               ") );
      } else {
        // Either FIN: Y or FIN: N is written, so with a parsed header this group adds at least one
        // line and its separator.
        sbEntries.append(String.format("FIN: N%s", NL));
      }


      if (sbEntries.length()!=lastLen) {
        sbEntries.append((lineSeparatorSingle + NL));
        lastLen = sbEntries.length();
      }

      // network part //

      String sLocalAddress        = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/DnqPrint/Properties/LocalAddress");
      String sRemoteAddress        = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/DnqPrint/Properties/RemoteAddress");
      String sNetworkCode        = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/DnqPrint/Properties/NetworkInformation/NetworkCode");
      String sNetworkString        = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/DnqPrint/Properties/NetworkInformation/NetworkString");
      String sComment            = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Dnq/ER/Comment");

      // Addresses, network string and comment are wrapped like the merged acknowledgment, under a
      // 16-character key column. The network code is padded to three characters on a single line.
      if (sLocalAddress    != null) { sbEntries.append( splitLine( sLocalAddress,    queue.getPrintLineLength() - 1, 0, 0, "Local Address : ", "                ")); }
      if (sRemoteAddress                != null) { sbEntries.append( splitLine( sRemoteAddress,  queue.getPrintLineLength() - 1, 0, 0, "Remote Address: ", "                ")); }
      if (sNetworkCode                    != null) { sbEntries.append(String.format("Network Code  : %-3s%s", sNetworkCode, NL));}
      if (sNetworkString                != null) { sbEntries.append( splitLine( sNetworkString,  queue.getPrintLineLength() - 1, 0, 0, "Network String: ", "                ")); }
      if (sComment                        != null) { sbEntries.append( splitLine( sComment,        queue.getPrintLineLength() - 1, 0, 0, "Comment       : ", "                ")); }

      if (sbEntries.length()!=lastLen) {
        sbEntries.append((lineSeparatorSingle + NL));
        lastLen = sbEntries.length();
      }

      // request part
      String sSReqTransOptionSet     = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/TransferOptionSet");
      String sSReqTOService         = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/TransferOptions/Service");
      String sSReqTOReqType        = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/TransferOptions/RequestType");

      String sSReqAHMsgRef             = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/AppHdr/MsgRef");
      String sSReqAHDupRef         = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/AppHdr/Dup/Ref");
      String sSReqAHDupInfo         = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Request/AppHdr/Dup/Info");
      // attention -> List here
      ArrayList<String> sSListReasons = getListOfReasonStrings(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/SendMsg/Response/Completion/ReasonList/Reason");

      // one common header line
      if    (     sSReqTransOptionSet != null
          || sSReqTOService     != null
          || sSReqTOReqType    != null
          || sSReqAHMsgRef         != null
          || sSReqAHDupRef     != null
          || sSReqAHDupInfo     != null ) {
        // The group heading is printed only when at least one request value exists; reasons alone
        // do not produce it.
        sbEntries.append(String.format("SendMsg Request/Response :%s", NL));
      }
      if (sSReqTransOptionSet != null) { sbEntries.append(String.format("TransferOptionSet: %-30s%s", sSReqTransOptionSet,  NL ));}
      if (sSReqTOService     != null) { sbEntries.append(String.format("Service       : %-30s%s", sSReqTOService,     NL ));}
      if (sSReqTOReqType    != null) { sbEntries.append(String.format("RequestType   : %-30s%s", sSReqTOReqType,    NL ));}
      if (sSReqAHMsgRef         != null) { sbEntries.append(String.format("MsgRef        : %-30s%s", sSReqAHMsgRef,      NL ));}
      if (sSReqAHDupRef     != null) { sbEntries.append(String.format("Dup Ref       : %-30s%s", sSReqAHDupRef,       NL ));}
      if (sSReqAHDupInfo     != null) { sbEntries.append( splitLine( sSReqAHDupInfo,    queue.getPrintLineLength() - 1, 0, 0, "Dup Info      : ", "                ")); }
      if (sSListReasons     != null) {
        for (int i=0; i < sSListReasons.size(); i++) {
          // Each reason is limited to two printed lines by splitLine's iMaxLines of 2.
          sbEntries.append( splitLine( sSListReasons.get(i),    queue.getPrintLineLength() - 1, 0, 2, "Reason        : ", "                "));
        }
      }

      // notification part
      String sRNotRDetService  = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/ReceiveDetails/Service");
      String sRNotRDetReqType   = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/ReceiveDetails/RequestType");
      String sRNotRDetAHMsgRef  = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/ReceiveDetails/AppHdr/MsgRef");
      String sRNotRDetAHDupRef     = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/ReceiveDetails/AppHdr/Dup/Ref");
      String sRNotRDetAHDupInfo = getValueByFullPath(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/ReceiveDetails/AppHdr/Dup/Info");
      ArrayList<String> sRListReasons = getListOfReasonStrings(ctx.rootMQRFH2, "ComIbmDni/Function/DNF_O_FT/MsgReceived/Notification/Completion/ReasonList/Reason");

      // one common  header line
      if (     sRNotRDetService != null
           || sRNotRDetReqType  != null
           || sRNotRDetAHMsgRef != null
           || sRNotRDetAHDupRef    != null
           || sRNotRDetAHDupInfo != null ) {
          sbEntries.append(String.format("MsgReceived Notification :%s", NL));
      }
      if (sRNotRDetService != null)  { sbEntries.append(String.format("Service       : %-30s%s", sRNotRDetService,    NL ));}
      if (sRNotRDetReqType   != null)  { sbEntries.append(String.format("RequestType   : %-30s%s", sRNotRDetReqType,     NL ));}
      if (sRNotRDetAHMsgRef != null)  { sbEntries.append(String.format("MsgRef        : %-30s%s", sRNotRDetAHMsgRef,    NL ));}
      if (sRNotRDetAHDupRef    != null)  { sbEntries.append(String.format("Dup Ref       : %-30s%s", sRNotRDetAHDupRef,    NL ));}
      if (sRNotRDetAHDupInfo != null)  { sbEntries.append( splitLine( sRNotRDetAHDupInfo,    queue.getPrintLineLength() - 1, 0, 0, "Dup Info      : ", "                ")); }
      if (sRListReasons           != null) {
        for (int i=0; i < sRListReasons.size(); i++) {
          sbEntries.append( splitLine( sRListReasons.get(i),    queue.getPrintLineLength() - 1, 0, 2, "Reason        : ", "                "));
        }
      }

      if (sbEntries.length() > 0) {
          // A single separator comes before the collected entries. printWrite then splits the
          // entries at their NL separators and wraps them.
          iRet = printWrite(ctx, queue, message, lineSeparatorSingle);
          iRet = printWrite(ctx, queue, message, sbEntries);
      } else {
          iRet = printWrite(ctx, queue, message, "*** no context information available ***");
      }

    } else {
      // just dump plain text
      iRet = printWrite(ctx, queue, message, getSubstr(message.getHeader(), COMIBMDNI_START, COMIBMDNI_END, true, false));
    }
    // The double separator is printed in both branches, closing the section whether or not the
    // header could be parsed.
    iRet = printWrite(ctx, queue, message, queue.getLineSeparatorDouble());

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "createRFH2Header", iRet);
    }

    return iRet;
  }  // createRFH2Header


  /**
   * Joins the hexadecimal value of each UTF-16 char without padding or separators, so A followed
   * by a line feed gives 41a. Here it feeds trace records.
   */
  public static String getHexString(String str)
  {
      char[] chars = str.toCharArray();
      StringBuffer strBuffer = new StringBuffer();

      for (int i = 0; i < chars.length; i++) {
          strBuffer.append(Integer.toHexString((int) chars[i]));
      }

      return strBuffer.toString();
  }


  // ----------------------------------------------------------------------------
  // collect all history entries below node
  private StringBuilder getHistoryEntry(Node node, DnqpQueue queue) {
    // Walks the whole tree below node depth first, then node's following siblings. Each
    // HistoryEntry element is formatted as a block of seven labelled lines preceded by a single
    // separator. Other elements contribute only what their descendants and siblings produce.
    final int QUEUE_TYPE_MAX_VALUE_LEN = 8;
    // offset length for history entry value
    final String HISTORY_INDENT = "               ";
                                               // reduce value length to prevent character in last column
    final int HISTORY_VALUE_MAX_LEN = queue.getPrintLineLength() - HISTORY_INDENT.length() - 1;
    // Values longer than HISTORY_VALUE_MAX_LEN, which is the line length minus the 15-character
    // key column minus one, are wrapped below. For a line length of 133 that limit is 117.
    String sNodeName = null;
    String sValue     = null;
    StringBuilder sbRet = new StringBuilder("");

    // A null node ends the recursion with an empty builder, for both the child and the sibling
    // calls.
    if (node==null) return sbRet;

    if ("HistoryEntry".equals(node.getNodeName())) {
        sbRet.append(queue.getLineHistorySeparatorSingle() + NL);

        // value and maximum length of: TimeStamp, Service, Function, FunctionResult,
        // UserId, QueueName, QueueType, Destination
        Object[][] aValues =
          { {"", 15},
            {"", 20},
            {"", 20},
            {"",  9},
            {"", 100},
            {"", 48},
            {"",  QUEUE_TYPE_MAX_VALUE_LEN},
            {"", 20}
          };
        // Each slot pairs a value with its maximum length, in pattern order. Queue type sits in
        // slot 6; it is appended to the queue name rather than printed on its own line.
        final int QUEUE_NAME_INDEX = 5;
        final int QUEUE_TYPE_INDEX = 6;

        NodeList aChildNodes = node.getChildNodes();
        int iCntNode = aChildNodes.getLength();
        for (int i=0; i < iCntNode; i++) {
          int iValue = -1;
          sNodeName = aChildNodes.item(i).getNodeName();
          // Only children whose first child is a text node are read, and their names are matched
          // case-insensitively.
          Node nodeChild = aChildNodes.item(i).getFirstChild();
          if (        nodeChild != null
                  && nodeChild.getNodeType() == Node.TEXT_NODE) {
            if (sNodeName.equalsIgnoreCase("TimeStamp")) {
              sValue = nodeChild.getNodeValue();
              if    (sValue!=null) {
                // Timestamps of at least 19 characters in YYYY-MM-DDTHH:MM:SS form are compacted
                // to YYYYMMDD HHMMSS by dropping the separators. Shorter values are printed as
                // they are, without truncation.
                if (sValue.length() < "YYYY-MM-DDTHH:MM:SS".length()) {
                  aValues[0][0] = sValue;
                } else {
                  aValues[0][0] = sValue.substring(0,4) + sValue.substring(5,7) + sValue.substring(8,10) + " " + sValue.substring(11,13) + sValue.substring(14, 16) + sValue.substring(17, 19);
                }
              }
            } else {
              if        (sNodeName.equalsIgnoreCase("Service"))       iValue = 1;
              else if (sNodeName.equalsIgnoreCase("Function"))     iValue = 2;
              else if (sNodeName.equalsIgnoreCase("FunctionResult"))  iValue = 3;
              else if (sNodeName.equalsIgnoreCase("UserId"))       iValue = 4;
              else if (sNodeName.equalsIgnoreCase("QueueName"))       iValue = 5;
              else if (sNodeName.equalsIgnoreCase("QueueType"))       iValue = 6;
              else if (sNodeName.equalsIgnoreCase("Destination"))  iValue = 7;

              if (iValue > -1) {
                sValue = nodeChild.getNodeValue();
                if (sValue!=null) {
                  // Values are cut to their slot's maximum, so a user id longer than 100
                  // characters keeps only its first 100.
                  aValues[iValue][0] = sValue.substring(0, Math.min(sValue.length(), ((Integer)aValues[iValue][1]).intValue()));
                }
              }
            }
          }
        } // for

        // append queue type to queue name
        String sQueueName = (String)aValues[QUEUE_NAME_INDEX][0];
        String sQueueType = (String)aValues[QUEUE_TYPE_INDEX][0];
        // Both parts must be non-empty to combine, giving for example QNAME - [TYPE]; a type
        // without a name is dropped.
        if ( sQueueName.length() > 0 && sQueueType.length() > 0) {
          sQueueName = sQueueName + " - [" + sQueueType + "]";
          aValues[QUEUE_NAME_INDEX][0] = sQueueName;
        }

        // split values which are too long for one line
        int iValuesMax = aValues.length;
        for (int iValue=0; iValue < iValuesMax; iValue++) {
          // bypass queue type which is contained in queue name already
          if (iValue != QUEUE_TYPE_INDEX) {
            sValue = (String)aValues[iValue][0];
            if (sValue.length() > HISTORY_VALUE_MAX_LEN) {
              StringBuilder sbValue = new StringBuilder("");
              // splitLine gets the line length minus one minus the indent for the first line, and
              // the line length minus one with HISTORY_INDENT as prefix for later lines. Once the
              // key column is printed in front of the first line, every line therefore ends at the
              // same column.
              aValues[iValue][0] = new String(sbValue.append( splitLine( sValue,
                                 queue.getPrintLineLength() - 1,
                                 queue.getPrintLineLength() - 1 - HISTORY_INDENT.length(),
                                 0, "", HISTORY_INDENT)));
            }
          }
        }

        // The pattern takes seven values: slot 6, the queue type, is skipped because it already
        // appears in the queue name.
        sbRet.append(String.format(HISTORY_ENTRY_PATTERN, aValues[0][0], aValues[1][0], aValues[2][0], aValues[3][0], aValues[4][0], aValues[5][0], aValues[7][0] ));
        sbRet.append(NL);
    } // HistoryEntry name


    // Children are searched before siblings, so entries print in document order.
    if (node.hasChildNodes()) {
        sbRet.append(getHistoryEntry(node.getFirstChild(),queue));
    }
    sbRet.append(getHistoryEntry(node.getNextSibling(),queue));

    return sbRet;
  } // getHistoryEntry

  // ----------------------------------------------------------------------------
  // print message history
  private int createHistoryHeader(DnqpContext ctx, DnqpQueue queue, DnqpMessage message)
  throws IOException {

    // Prints the history section: entries from the parsed header, a notice when it has none, or
    // the raw History text when the header could not be parsed. A double history separator closes
    // it.
    final String MTH = "createHistoryHeader";
    // define variables
    boolean fTrcFct = logger.isLoggable(Level.FINE);
    if (ctx.fTrcPerf) {
      fTrcFct = false; // otherwise twice
    }

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "createHistoryHeader");
    }

    int  iRet = PRINT_OK;

    StringBuilder sbEntries = new StringBuilder("");

    iRet = printWrite(ctx, queue, message, "Message History");

    if (ctx.rootMQRFH2 != null) {
      // Starting at the document root lets getHistoryEntry find HistoryEntry elements at any depth
      // of the header.
      sbEntries = getHistoryEntry(ctx.rootMQRFH2, queue);
      if (sbEntries.length() > 0) {
        iRet = printWrite(ctx, queue, message, sbEntries);
      } else {
        iRet = printWrite(ctx, queue, message, "*** no message history entries available ***");
      }
    } else {
      // just dump plain text
      iRet = printWrite(ctx, queue, message, getSubstr(message.getHeader(), COMIBMDNI_HISTORY_START, COMIBMDNI_HISTORY_END, true, false));
    }

    iRet = printWrite(ctx, queue, message, queue.getLineHistorySeparatorDouble());

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "createHistoryHeader", iRet);
    }

    return iRet;

  }  // createHistoryHeader

  // ----------------------------------------------------------------------------
  private int createPrintFooter(DnqpContext ctx, DnqpQueue queue, DnqpMessage message)
  throws IOException {
    // Writes the end line with the sequence number, then closes the message's page. Paged file
    // output gets a form feed, and device output gets ASA_FF on its next record, so the next
    // message starts on a new page.
    final String MTH = "createPrintFooter";

    // define variables
    boolean fTrcFct = logger.isLoggable(Level.FINE);
    if (ctx.fTrcPerf) {
      fTrcFct = false; // otherwise twice
    }

    if (fTrcFct || ctx.fTrcPerf) {
      logger.entering(CLAZZ, "createPrintFooter");
    }

    int  iRet = PRINT_OK;
    StringBuilder sbMsgSN = new StringBuilder("");

    String endLine = new String(queue.getLineSeparatorDouble());

    sbMsgSN.append(String.format("%d/%d", message.getSequenceNumber(), queue.getMsgCount()));
    int L = endLine.length();
    // With a line length above 28, the 18-character text ' End of Msg: 3/12 ' is placed five
    // characters before the end, at 109 in a 132-character separator. Shorter lines get just 3/12
    // at position 0.
    if(queue.getPrintLineLength() > 28)
    {
      // text is surrounded by one space on both sides
      String text = new String( " End of Msg: " + sbMsgSN + " " );
      int l = text.length();
      endLine = insertTextInLine(endLine, text, L-l-5);
    }
    else
    {
        String text = new String( sbMsgSN);
      endLine = insertTextInLine(endLine, text, 0);
    }
    printWrite(ctx, queue, message, endLine);

    // form feed; next message starts on a new page
    printWrite(ctx, queue, message, FF);
    // printWrite trims the FF away; file output that printWrite pages (device type other than 1)
    // gets it here, counted as a new page.
    if (ctx.wdFileWriter != null && queue.getPrintDeviceType() != 1) {
      // The page counters restart as they do in printWrite, so the next header shows the next page
      // number.
      ctx.wdFileWriter.write(FF);
      ctx.iPageCount++;
      ctx.iLineCount = 0;
    }
    // Resetting here makes the first record of the next message start a new page on the device.
    ctx.sASA = ASA_FF;

    if (fTrcFct || ctx.fTrcPerf) {
      logger.exiting(CLAZZ, "createPrintFooter", iRet);
    }

    return iRet;

  }  // createPrintFooter

  // ----------------------------------------------------------------------------
  // get substring between sStart and sEnd (bIncl: including sStart and sEnd; bStrict: both must exist)
  private String getSubstr(String sStr, String sStart, String sEnd, boolean bIncl, boolean bStrict) {
      // Returns the text between the first sStart and the next sEnd. For a<D>x</D>b with <D> and
      // </D>, bIncl true gives <D>x</D> and false gives x. When a tag is missing, bStrict true
      // gives null; otherwise the missing bound falls back to the start or end of the string, and
      // with neither tag the whole string is returned.
      if (sStr==null) return null;

      int iStart = sStr.indexOf(sStart);
      if (iStart >= 0) {
          // found start, now search for end
          if (iStart + sStart.length() < sStr.length()) {
            // The end tag is searched only after the start tag, so an end tag that appears earlier
            // in the string is ignored.
            int iEnd = sStr.indexOf(sEnd, iStart + sStart.length());
            if (iEnd >= 0) {
              if (bIncl) {
                return new String(sStr.substring(iStart, iEnd + sEnd.length()));
              } else {
                return new String(sStr.substring(iStart + sStart.length(), iEnd));
              }
            } else {
              if (bStrict) {
                return null;
              } else {
                if (bIncl) {
                  return new String(sStr.substring(iStart));
                } else {
                  return new String(sStr.substring(iStart + sStart.length()));
                }
              }
            }
          } else {
            // A start tag at the very end of the string leaves nothing after it. Strict mode gives
            // null, inclusive mode the tag itself, and exclusive mode an empty string.
            if (bStrict) {
              return null;
            } else {
              if (bIncl) {
                return new String(sStr.substring(iStart));
              } else {
                return "";
              }
            }
          }
      } else {
          // only search for end
          int iEnd = sStr.indexOf(sEnd);
          if (iEnd >= 0) {
            if (bStrict) {
              return null;
            } else {
              if (bIncl) {
                return new String(sStr.substring(0, iEnd + sEnd.length()));
              } else {
                return new String(sStr.substring(0, iEnd));
              }
            }
          } else {
            if (bStrict) {
              return null;
            } else {
              return new String(sStr);
            }
          }
      }
  }  // getSubstr

  // ----------------------------------------------------------------------------
  private void DumpDOMTree(Node node, int indent){

    // Prints element and text nodes to standard output, indented four spaces per depth level. The
    // 80-space IND string supports a depth of 20 at most.
    final String IND = "                                                                                ";
    if (node==null) return;
    if (node.getNodeType()==Node.ELEMENT_NODE) {
      System.out.println( (IND.substring(0, 4 * indent)) + "ELEMENT: " + node.getNodeName() + " (" + node.getNodeValue() + ")");
    }
    if (node.getNodeType()==Node.TEXT_NODE) {
      System.out.println( (IND.substring(0, 4 * indent)) + "TEXT   : " + node.getNodeName() + " (" + node.getNodeValue() + ")");
    }
    NodeList childs = node.getChildNodes();
    for (int i=0; i<childs.getLength(); i++) {
      DumpDOMTree(childs.item(i),indent+1);
    }
  }  //DumpDOMTree


  /**
   * Copies every child of the input root except the last, which is treated as the body, to the end
   * of the output root. An input with one child or none copies nothing.
   */
  public void copyMessageHeaders(MbMessage inMessage, MbMessage outMessage) throws MbException {
    MbElement outRoot = outMessage.getRootElement();

    // copy all children except the last one (message body)
    MbElement header = inMessage.getRootElement().getFirstChild();
    while (header != null && header.getNextSibling() != null) {
      // Copy the header and add it to the out message
      outRoot.addAsLastChild(header.copy());
      header = header.getNextSibling();
    }
  }

  // ----------------------------------------------------------------------------
  /*
   * setupTracing; logger is assumed to be INITIALIZED already
   */
  protected static void setupTracing(DnigTraceManager trcMgr, Logger logger,
      MbElement envRoot, String[] asPkg, String sCompCode) throws MbException {
    // Checks the broker name, registers trace packages, and reloads trace levels when the
    // configuration is newer. It throws ENVIRONMENT_ERROR when the broker name is missing or
    // empty.
    final String MTH = "setupTracing";
    String sOldBroker    = null;
    String sBroker       = null;
    String sLastUpdate   = null;

    // get broker name from configuration
    MbElement envElemWBIFNBroker = envRoot.getFirstElementByPath(ENV_PATH_WBIFN_BROKER);
    if (envElemWBIFNBroker!=null) sBroker = (String) envElemWBIFNBroker.getValue();

    if (    envElemWBIFNBroker == null
            || sBroker == null
            || sBroker.length() == 0) {
      logger.warning("Input data: Broker is not set");
      String sEvtId = PrintMessages.ENVIRONMENT_ERROR.getMessageCode(MessageConst.CodeType.EVENT).getCode();
      String[] errParams = { ENV_PATH_WBIFN_BROKER, sEvtId };
      throw new MbUserException(CLAZZ, "setupTracing", DNQP_CATALOG, sEvtId.substring(4, 8), "Input data: Broker is not set", errParams);
    }

    // update broker name of trace manager if it differs
    sOldBroker = trcMgr.getBrokerName();
    // The broker name is set only when it differs, which includes the first call, when none is set
    // yet.
    if (sOldBroker == null || !sOldBroker.equals(sBroker)) {
      trcMgr.setBrokerName(sBroker);
    }

    // register path(s) once for specified component code
    if (asPkg!=null) {
      for (int i=0; i<asPkg.length; i++) {
        // Packages that are already registered are skipped. The validation package is not
        // registered when the component code is the performance code.
        if (    !trcMgr.isRegistered(asPkg[i])
                && (     asPkg[i].compareTo("com.ibm.dni.msgval")!=0
                         || sCompCode.compareToIgnoreCase(DnqPrintService.COMPONENT_CODE_PERFORMANCE)!=0)
        ) {
          trcMgr.registerPackage(asPkg[i], sCompCode);
        }
      }
    }

    // if lastupdate value has not been set previously => very first time and
    // if lastupdate value has changed in meanwhile => event driven update
    MbElement envElemWBIFNLastUpdate = envRoot.getFirstElementByPath(ENV_PATH_WBIFN_LAST_UPDATE);
    // Levels are reloaded when no last-update value is configured or the manager was never
    // reconfigured. They are also reloaded when its stored timestamp sorts before the configured
    // one as a string, so the timestamps must use a format that sorts in time order.
    if (envElemWBIFNLastUpdate!=null) sLastUpdate = (String) envElemWBIFNLastUpdate.getValue();

    // reload trace settings
    if (sLastUpdate == null
        || sLastUpdate.length() == 0
        || trcMgr.getTimestampOfLastReconfiguration() == null
        || trcMgr.getTimestampOfLastReconfiguration().compareTo(sLastUpdate) < 0) {

      // set new settings in trace manager
      Map<String, String> levels = new Hashtable<String, String>();
      String sLevelName   = null;
      String sLevelValue  = null;

      logger.info("Check " +  ENV_PATH_WBIFN_TRACE_LEVELS +" for trcMgr.reconfigure()");

      // get trace levels from configuration
      MbElement envElemWBIFNAllTraceLevels   = envRoot.getFirstElementByPath(ENV_PATH_WBIFN_TRACE_LEVELS);
      if (envElemWBIFNAllTraceLevels!=null) {
        MbElement envElemWBIFNTraceLevel= envElemWBIFNAllTraceLevels.getFirstChild();
        MbElement level;
        while (envElemWBIFNTraceLevel!=null) {
          // Each child of the trace-levels element names a component and holds its level in a
          // Level child. Entries with an empty name or an empty value are skipped.
          level               = envElemWBIFNTraceLevel.getFirstElementByPath("Level");
          if (level!=null) {
            sLevelName       = envElemWBIFNTraceLevel.getName();
            sLevelValue     = (String) level.getValue();

                                              // do not add empty values
            if (      (sLevelName!=null  && sLevelName.length() > 0)
                      && (sLevelValue!=null && sLevelValue.length() > 0)
            ) {
              levels.put(sLevelName, sLevelValue);
              logger.info("Add level " + sLevelName + " value " + sLevelValue);
            }
          }
          envElemWBIFNTraceLevel=envElemWBIFNTraceLevel.getNextSibling();
        }

        // do the trace manager reconfigure here
        if (!levels.isEmpty()) {
          // reconfigure runs only when at least one level was collected. An empty trace-levels
          // element only logs that none were found.
          logger.info("Call trcMgr.reconfigure()");
          trcMgr.reconfigure(sLastUpdate, levels);
        } else {
          logger.info("No trace levels found in configuration");
        }
      }  // if
    }  // if lastupdate

    logger.info("Logger initialization done");

  }   // setupTracing


  //-----------------------------------------------------------------------
  // create exception for IO errors
  //-----------------------------------------------------------------------
  private static MbUserException getMbExceptionForIOException(
                                  boolean   fZOS,
                                  Exception e, // also used by InterruptedException
                                  String    sMethod,
                                  String    sAction,
                                  String    sExtraText,
                                  String    sCmd,
                                  DnqpQueue  queue

  ) {
    // check input
    String sActionLocal = (sAction!=null) ? sAction : "";
    // Builds the exception for I/O-like failures. The inserts are action, OU, queue, order number,
    // exception text, command and event code, in that order, and evaluate depends on the event
    // code being last. fZOS selects IO_ERROR_ZOS over IO_ERROR, and an InterruptedException adds
    // (interrupted) to the action.
    if (e instanceof InterruptedException) {
      sActionLocal = sActionLocal + " (interrupted)";
    }

    String sEvtId = null;
    if (fZOS) {
      sEvtId = PrintMessages.IO_ERROR_ZOS.getMessageCode(MessageConst.CodeType.EVENT).getCode();
    } else {
      sEvtId = PrintMessages.IO_ERROR.getMessageCode(MessageConst.CodeType.EVENT).getCode();
    }
                                              // set output params in correct order
    String[] aInserts = { sActionLocal,
                          queue.getOu(),
                          queue.getName(),
                          Integer.toString(queue.getOrderSN()),
                          e.toString(),
                          sCmd,
                          sEvtId
    };
    // The failing exception's class name is passed as the source class in place of CLAZZ.
    return new MbUserException(e.getClass().toString(),
                               (sMethod    != null) ? sMethod    : "",
                               DNQP_CATALOG,
                               sEvtId.substring(4, 8),
                               (sExtraText != null) ? sExtraText : "",
                               aInserts
    );
  } // getMbExceptionForIOException


  //-----------------------------------------------------------------------
  // expand BIC code to institution, location and branch lines
  //-----------------------------------------------------------------------
  public String doBICExpansion(String sBicDBDSN, String sBicDBSchema, String sBicCode, String sBranchCode,
      int iIndentation, MbMessageAssembly assembly, MbMessage localEnv, DnqpQueue queue) {

    // Returns institution, location and branch joined by NL and iIndentation spaces. They are
    // looked up first in the Bic cache of the local environment, then in the DNI_BIC_INFO table.
    // The defaults are a not-found notice split over two lines.
    String sInst = "********* Address not found in";
    String sLoc = "********* SWIFT correspondents file";
    String sBranch = "";

    try
    {
      MbElement dnq = localEnv.getRootElement().getFirstElementByPath(LOCAL_ENV_PATH_PRINT);
      // The cache path is Bic/<BIC code>/<branch code>. On a hit, the stored values are used, with
      // null values replaced by empty strings.
      MbElement bic = dnq.getFirstElementByPath("Bic/" + sBicCode + "/" + sBranchCode);
      if (bic != null) {
        sInst = bic.getFirstElementByPath("Institution").getValueAsString();
        sLoc = bic.getFirstElementByPath("Location").getValueAsString();
        sBranch = bic.getFirstElementByPath("Branch").getValueAsString();

        if (sInst==null) sInst = "";
        if (sLoc==null) sLoc = "";
        if (sBranch==null) sBranch = "";
      } else {
        // get BIC data from appropriate table
        MbMessageAssembly resAssembly = new MbMessageAssembly(assembly, localEnv);
        // quotes are doubled for the SQL literal and again for the ESQL literal
        String sBicCodeEsc    = String.valueOf(sBicCode).replace("'", "''''");
        // One quote in a code becomes four, so O'B is sent as O''''B inside the PASSTHRU literal.
        String sBranchCodeEsc = String.valueOf(sBranchCode).replace("'", "''''");
        String sqlStmt= "SELECT INSTITUTION_NAME, LOCATION, BRANCH_INFORMATION "
                           + "FROM " + sBicDBSchema + ".DNI_BIC_INFO "
                           + "WHERE BIC_CODE=''" + sBicCodeEsc + "'' "
                           + "AND BRANCH_CODE=''" + sBranchCodeEsc + "'';";
        // The query result goes into OutputLocalEnvironment as BicSqlRes, which is read back from
        // resAssembly below.
        String mbSqlStmt= "SET OutputLocalEnvironment.Variables.ComIbmDnqPrint.BicSqlRes[] = PASSTHRU('" + sqlStmt + "');";

        MbSQLStatement state = createSQLStatement(sBicDBDSN, mbSqlStmt);
        // Database errors do not throw, warnings count as errors, and any non-zero SQL code keeps
        // the not-found defaults.
        state.setThrowExceptionOnDatabaseError(false);
        state.setTreatWarningsAsErrors(true);

        state.select(assembly, resAssembly);
        int sqlCode = state.getSQLCode();
        if (sqlCode==0) {
          MbMessage resMsg = new MbMessage(resAssembly.getLocalEnvironment());
                    MbElement resBicSql = resMsg.getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint/BicSqlRes");
          if (resBicSql != null) {
            sInst = resBicSql.getFirstElementByPath("INSTITUTION_NAME").getValueAsString();
            sLoc = resBicSql.getFirstElementByPath("LOCATION").getValueAsString();
            sBranch = resBicSql.getFirstElementByPath("BRANCH_INFORMATION").getValueAsString();

            if (sInst==null) sInst = "";
            if (sLoc==null) sLoc = "";
            if (sBranch==null) sBranch = "";
          }
        }
        // store result in BIC catalogue to use it later
        MbElement bicCat = dnq.getFirstElementByPath("Bic");
        // The result is stored under Bic/<code>/<branch> whether or not it was found. Later fields
        // in this batch with the same BIC and branch then use the cache instead of querying again.
        if (bicCat == null) {
          bicCat = dnq.createElementAsLastChild(MbElement.TYPE_NAME,"Bic",null);
        }
        MbElement bicBic = bicCat.getFirstElementByPath(sBicCode);
        if (bicBic == null) {
          bicBic = bicCat.createElementAsLastChild(MbElement.TYPE_NAME,sBicCode,null);
        }
        MbElement bicBranch = bicBic.getFirstElementByPath(sBranchCode);
        if (bicBranch == null) {
          bicBranch = bicBic.createElementAsLastChild(MbElement.TYPE_NAME,sBranchCode,null);
        }
                                                // create specific branch information catalogue
        bicBranch.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Institution",   sInst);
        bicBranch.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Location",       sLoc);
        bicBranch.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Branch",       sBranch);
      }
    }
    catch (MbException e) {
      // Broker exceptions are printed and swallowed, so the defaults, or whatever values were read
      // so far, are returned.
      e.printStackTrace();
    }

    String sBicLine = "";
    // Empty parts are skipped together with their line breaks. Institution BANK, location CITY, an
    // empty branch and indentation 4 give BANK, NL, four spaces, CITY. iIndentation must not
    // exceed the blank line's length, which is the print line length minus one.
    if (sInst != null && sInst.length() > 0) {
      sBicLine = sBicLine + sInst;
      if (sLoc != null && sLoc.length() > 0) {
        sBicLine = sBicLine + NL + queue.getLineEmpty().substring(0, iIndentation);
      }
    }
    if (sLoc != null && sLoc.length() > 0) {
      sBicLine = sBicLine + sLoc;
      if (sBranch != null && sBranch.length() > 0) {
        sBicLine = sBicLine + NL + queue.getLineEmpty().substring(0, iIndentation);
      }
    }
    if (sBranch != null && sBranch.length() > 0) {
      sBicLine = sBicLine + sBranch;
    }
    return sBicLine;

  }   // doBICExpansion


  //----------------------------------------------------
  // add validator to validator map; if the map is full, one entry is removed first
  public void addValidator(String sKey, MessageValidator validator, Map<String, MessageValidator> mapValidator)
  {
      // Adds a validator to the per-thread cache, evicting one entry first when the map already
      // holds DNQP_MAX_SIZE_VALIDATOR_MAP. The evicted key is the first in the map's iteration
      // order, which for a Hashtable is not insertion order, so the oldest entry is not
      // necessarily the one removed.
      String              MTH             = "addValidator";
      boolean             fTrcFct         = logger.isLoggable(Level.FINE);
      boolean             fTrcInfo        = logger.isLoggable(Level.INFO);

      // Memory figures are formatted and logged only at INFO level, before and after the change,
      // to show the cost of each cached validator.
      Runtime			  rt          	  = Runtime.getRuntime();
      DecimalFormat 	  formatter 	  = new DecimalFormat("###,###,###,###,###");
      final String        sMemoryText 	  = "Total: %s  Max: %s  Free: %s";
      String              sMemory         = null;

      if (fTrcFct) {
        logger.entering(CLAZZ, "addValidator");
      }
      if (fTrcInfo) {
        logger.logp(Level.INFO,CLAZZ, MTH, "Input: ",
                    new Object[] {sKey, validator, mapValidator.toString()});
        sMemory = String.format(sMemoryText,
                                            formatter.format(rt.totalMemory()),
                                            formatter.format(rt.maxMemory()),
                                            formatter.format(rt.freeMemory()));
        logger.logp(Level.INFO,CLAZZ, MTH, "Memory in JVM: ", sMemory);
      }
      // add entry
      if (mapValidator.size() < DNQP_MAX_SIZE_VALIDATOR_MAP) {

          mapValidator.put(sKey, validator);

          if (fTrcInfo) {
              logger.logp(Level.INFO,CLAZZ, MTH, "Validator added [key] [new_size] ",
                          new Object[] {sKey, Integer.valueOf(mapValidator.size())});
          }

      } else {

          // The key array is sized to the cap. This matches the map size in this branch as long as
          // entries are added only through this method.
          String[] asKeys = new String[DNQP_MAX_SIZE_VALIDATOR_MAP];
          int i = 0;

          for (Map.Entry<String, MessageValidator> entry : mapValidator.entrySet()) {
              asKeys[ i++ ] = entry.getKey();
          }
          if (fTrcInfo) {
              logger.logp(Level.INFO,CLAZZ, MTH, "Maximum size of validator map is already reached. [size] [map] ",
                          new Object[] {Integer.valueOf(mapValidator.size()), mapValidator.toString()});
          }


          // throw first entry away
          String sRemoveKey = asKeys[0];
          mapValidator.remove(sRemoveKey);

          if (fTrcInfo) {
              logger.logp(Level.INFO,CLAZZ, MTH, "Validator removed from map [key] ", sRemoveKey);
          }


          // add new one
          mapValidator.put(sKey, validator);

          if (fTrcInfo) {
              logger.logp(Level.INFO,CLAZZ, MTH, "Validator added to map [key] ", sKey);
          }

      }  // if  (mapValidator.size() < DNQP_MAX_SIZE_VALIDATOR_MAP)

      if (fTrcInfo) {
        sMemory = String.format(sMemoryText,
                                            formatter.format(rt.totalMemory()),
                                            formatter.format(rt.maxMemory()),
                                            formatter.format(rt.freeMemory()));
        logger.logp(Level.INFO,CLAZZ, MTH, "Memory in JVM: ", sMemory);

        logger.logp(Level.INFO, CLAZZ, MTH, "Output: ", mapValidator.toString());
      }

      if (fTrcFct) {
        logger.exiting(CLAZZ, "addValidator");
      }

      return;

    }  // addValidator

  /**
   * Deletes the temporary print file if it exists; a missing file is only logged. A failed delete
   * or a SecurityException raises ERROR_DEL_TMP_FILE_MP, which evaluate routes to the alternate
   * terminal.
   */
  public static void deleteTempFile(String sFileName, DnqpQueue queue, Logger logger) throws MbUserException
    {
      String MTH = "deleteTempFile";
      boolean fTrcFct = (logger == null) ? false : logger.isLoggable(Level.FINE);

      logger.entering(CLAZZ, "deleteTempFile", sFileName);

      File fileTemp = new File(sFileName);
        if (fileTemp.exists() == true)
        {
          String sErrDel = null;
          try
          {
              boolean bRc = fileTemp.delete();
              // A false result from delete is recorded as the text false, which then appears in
              // the log message.
              if (!bRc) sErrDel = Boolean.toString(bRc);
          }
          catch (SecurityException e)
          {
              // get exception message
              sErrDel = e.getLocalizedMessage();
          }

          // throw Exception
          if (sErrDel != null)
          {
              String sEvtId = PrintMessages.ERROR_DEL_TMP_FILE_MP.getMessageCode(MessageConst.CodeType.EVENT).getCode();
              String[] errParams = { sFileName,
                      queue.getOu(),
                      queue.getName(),
                      Integer.toString(queue.getOrderSN()),
                      sEvtId
              };
              logger.logp(Level.SEVERE,CLAZZ, MTH, "Deletion of temporary file failed with \"" + sErrDel +"\". [sFileName, OU, queue, ordersn, sEvtId] ", (Object[]) errParams);
              throw new MbUserException(CLAZZ, "deleteTempFile", DNQP_CATALOG, sEvtId.substring(4, 8), "Deletion of temporary file failed.", errParams);
          }
        }
        else {
          logger.logp(Level.INFO, CLAZZ, "deleteTempFile", "Temporary file does not exist; no deletion required [File] " , sFileName);
        }

      if (fTrcFct) {
        logger.exiting(CLAZZ, "deleteTempFile");
      }
    }  // deleteTempFile

  /**
   * Creates, updates or detaches the child sName of elt. With fRemove false, it sets the value and
   * creates the element when absent. With fRemove true, it detaches an existing element and
   * ignores a missing one. Trace records call it updateQueueParameter.
   */
  public static void updateElement(boolean     fRemove,
                                     MbElement elt,
                                     String sName,
                                     String sValue,
                                     Logger  logger
                                     ) throws MbException
    {
      String MTH = "updateQueueParameter";
      // set trace status
      boolean fTrcFct = (logger == null) ? false : logger.isLoggable(Level.FINE);

      if (fTrcFct) {
        logger.entering(CLAZZ, "updateQueueParameter", new Object[] {Boolean.valueOf(fRemove), sName, sValue});
      }

      MbElement eltParameter = elt.getFirstElementByPath(sName);
      if (eltParameter == null) {
        if (!fRemove) {
          eltParameter = elt.createElementAsLastChild(MbElement.TYPE_NAME, sName, sValue);
          if (fTrcFct) {
            logger.logp(Level.FINE, CLAZZ, MTH, "New element created [sName] [sValue] ", new Object[] {sName, sValue});
          }
        }
      }
      else {
        if (fRemove) {
          eltParameter.detach();
          if (fTrcFct) {
            logger.logp(Level.FINE, CLAZZ, MTH, "Element detached [sName] ", sName);
          }
        }
        else {
          eltParameter.setValue(sValue);
          if (fTrcFct) {
            logger.logp(Level.FINE, CLAZZ, MTH, "New value set for element [sName] [sValue] ", new Object[] {sName, sValue});
          }
        }
      }

      if (fTrcFct) {
        logger.exiting(CLAZZ, "updateQueueParameter");
      }
    }  // updateQueueParameter

  //-----------------------------------------------------------------------
  // cleanup of temporary file or z/OS allocations
  //-----------------------------------------------------------------------
  public static void cleanup(MbElement eltQueueParam, DnqpQueue  queue, Logger  logger) throws MbException
  {
      // Releases what printOpen recorded. The same device-type test as in printOpen decides
      // between the temporary file and the z/OS allocations. Each item's parameter is removed
      // right after its release succeeds, so a repeated call frees only what remains.
      String     MTH             = "cleanup";
      boolean    fTrcFct         = logger == null ? false : logger.isLoggable(Level.FINE);
      boolean    fTrcInfo        = logger.isLoggable(Level.INFO);

      if (fTrcFct) {
          logger.entering(CLAZZ, "cleanup");
      }

      if (    queue.getPrintDeviceType() == 1
              || (    queue.getPrintDeviceType() == 0
                      && !queue.getPlatform().equals(PLATFORM_ZOS)
              )
      ) {

        MbElement eltTempFile = eltQueueParam.getFirstElementByPath(PARM_TEMP_FILE);
        // A missing or empty TempFile means there is nothing to delete, for example after
        // printPostProcOK has moved the file.
        if (    eltTempFile==null
             || eltTempFile.getValueAsString()==null
             || eltTempFile.getValueAsString().length()==0) {
          if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "Deletion of temporary file in working directory is not required.");
        } else {
          String sTempFile = eltTempFile.getValueAsString();
          if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "Deletion of temporary file is required [File] ", sTempFile);
          deleteTempFile(sTempFile, queue, logger);
          if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "Temporary file successfully deleted [File] ", sTempFile);
          // reset value of parameter
          updateElement(true, eltQueueParam, PARM_TEMP_FILE, null, logger);

        }
      } else {

          // The DD is freed before the output descriptor it refers to. A failed FREE throws and
          // leaves the descriptor allocated and recorded.
          MbElement eltOrderDDName = eltQueueParam.getFirstElementByPath(PARM_ORDER_DD_NAME);
          if (      eltOrderDDName!=null
                    && eltOrderDDName.getValueAsString()!=null
                    && eltOrderDDName.getValueAsString().length()!=0) {
                  // undo allocation of DD name
                  String sOutputDD = eltOrderDDName.getValueAsString();
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "FREE FI(" + sOutputDD + ") is required");

                  // For DD DNQP0042 this issues FREE FI(DNQP0042).
                  String bpxParameter = "FREE FI(" + sOutputDD + ")";
              int iRc = DnqPrintZFile.bpxwdyn(bpxParameter, logger);
                  if (iRc != 0) {
                          logger.logp(Level.SEVERE, CLAZZ, MTH, "DnqPrintZFile.bpxwdyn() failed [RC, bpxParameter] ", new Object[]  {iRc, bpxParameter});
                          MbUserException mbe = getMbExceptionForIOException(
                                        true,
                                        new IOException("Dynamic unallocation FREE FI() failed. BPXWDYN rc=" + iRc),
                                                                                MTH,
                                                                                "CLEANUP",
                                                        "DNQ_P_PRT: IO error when post processing print output.",
                                                                                bpxParameter,
                                                                                queue
                        );
                        throw mbe;
                  }
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "DnqPrintZFile.bpxwdyn() successful [RC, bpxParameter] ", new Object[] { iRc, bpxParameter });
                  updateElement(true, eltQueueParam, PARM_ORDER_DD_NAME, null, logger);
          } else {
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "FREE FI(<outputDD>) is not required");
          }

          MbElement eltOutputDescriptor = eltQueueParam.getFirstElementByPath(PARM_OUTPUT_DESCRIPTOR);
          if (      eltOutputDescriptor!=null
                    && eltOutputDescriptor.getValueAsString()!=null
                    && eltOutputDescriptor.getValueAsString().length()!=0) {
                  // undo allocation of output descriptor
                  String sOutputDescriptor = eltOutputDescriptor.getValueAsString();
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "FREE OUTDES(" + sOutputDescriptor + ") is required");

                  // For descriptor DNQX0042 this issues FREE OUTDES(DNQX0042). The parameter is
                  // detached only after a zero return code.
                  String bpxParameter = "FREE OUTDES(" + sOutputDescriptor + ")";
              int iRc = DnqPrintZFile.bpxwdyn(bpxParameter, logger);

                  if (iRc != 0) {
                          logger.logp(Level.SEVERE, CLAZZ, MTH, "DnqPrintZFile.bpxwdyn() failed [RC, bpxParameter] ", new Object[]  {iRc, bpxParameter});
                          MbUserException mbe = getMbExceptionForIOException(
                                        true, new IOException("Dynamic unallocation FREE OUTDES() failed. BPXWDYN rc=" + iRc),
                                        MTH, "CLEANUP", "DNQ_P_PRT: IO error when post processing print output.", bpxParameter,
                                        queue
                                        );
                        throw mbe;
                  }
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "DnqPrintZFile.bpxwdyn() successful [RC, bpxParameter] ", new Object[] { iRc, bpxParameter });
                  updateElement(true, eltQueueParam, PARM_OUTPUT_DESCRIPTOR, null, logger);
          } else {
                  if (fTrcInfo) logger.logp(Level.INFO, CLAZZ, "cleanup", "FREE OUTDES(<OutputDescriptor>) is not required");
          }

      }  // else z/OS allocation

      if (fTrcFct) {
          logger.exiting(CLAZZ, "cleanup");
      }

      return;

      }  // cleanup

}

// ---------------------------------------------------------------------------------
// end of class DnqPrintService
// ---------------------------------------------------------------------------------
