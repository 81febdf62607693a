package com.ibm.dnq.sdf;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.constants.MQConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;

/** DnqcbSdf main class
 * Coordinates the import and export operations based on the command line parameters.
 */
public class DnqcbSdf {

	/** Current class name for logging */
	private static final String CLS = DnqcbSdf.class.getName();
	/** sdf parent logger */
	private static Logger rootLOGGER = Logger.getLogger(DnqcbSdf.class.getPackage().getName());
	/** DnqcbSdf class logger*/
	private static Logger LOGGER = Logger.getLogger(CLS);
	/** Function name for main */
	private static final String FCT_MAIN = "main";
	private static final String FCT_EVT_NOT_GENERATED = "Event not generated based on missing parameter";
	private static final String FCT_EVTP = "evtP";
	/** Log file name */
	private static final String CSTR_SDF_LOG = "sdf.log";
	/** Log properties file name */
	private static final String CSTR_SDF_LOG_PROP = "sdf.properties";
	/** used to get resource messages */
    private static ResourceBundle res;
    /** event server object */
    private static EventService evtSvc;
    /** Config server object */
    private static ConfigService cfgSvc;
    /** MWH service object */
    private static MWHService mwhSvc;
    /** Control queue manager services */
    private static SDFControlQueue ctrlQueue;
    /** Operating system name */
    private static String strOSName;
    /** processing exit code */
    private static int iExitCode = 0;
    /** file format state */
    private static FileFormats ff;
    /** Parameters to use in exit message */
    private static Object[] exitMessageParam = null;
    /** Storage alloc failure message */
	private static String strOutOfMemErr;
	/** Log handler used */
	private static FileHandler fh = null;
	/** The OS dependent end of line.*/
	private static String crlf = System.getProperty("line.separator");
	/** Used for connecting to primary queue manager only */
	private static QueueManager primaryQM = null;
	
	/** Runs the requested import or export operation, or shows help or version information.
	 * @param args command line arguments
	 */
	public static void main(String [] args) {
		strOSName = System.getProperty("os.name");
		exitMessageParam = null;
		// This buffer is held only so it can be released on OutOfMemoryError, leaving room to log
		// and show the message.
		byte[] bytes = new byte[8192];
		SDFTaskID stid = new SDFTaskID();
		// Exit code 4 stays in force for option errors and for the DNQB2000E path, which end
		// without processing. 0 marks success, 8 an MQ, configuration or restart failure, and 12
		// an out-of-memory or unexpected error.
		setExitCode(4);
		Locale loc = new Locale("en", "US");
		// The default locale is set before logging is prepared and the resource bundle is loaded,
		// so messages come out in en_US.
		Locale.setDefault(loc);
		Object[] errMsgs = prepLogging(CSTR_SDF_LOG_PROP);
		LOGGER.entering(CLS, FCT_MAIN);
		// Preset in case the MQEnvironment is loaded
		MQException.log = null;
		SDFKeywords operation = SDFKeywords.IMPORT;
		Options oo = new Options(strOSName);
		// create services object(s)
		evtSvc = new EventService(stid);
		cfgSvc = new ConfigService(stid);
		mwhSvc = new MWHService();
		ctrlQueue = new SDFControlQueue(stid);
		try {
			res = ResourceBundle.getBundle(DnqcbSdf.class.getPackage().getName()+".DnqcbSdfRes", loc);
			Util.displayMessage(res.getString("appName"), "- Version 3.1.1", crlf);
	        System.out.println();
	        strOutOfMemErr = res.getString(DnqcbSdfRes.msg.DNQB0036E.name());
			// display any error from the logging setup
	        if (errMsgs != null)
	        	Util.displayMessage(res.getString((String)errMsgs[0]), errMsgs);
			oo.readEnvVars();
			SDFOptionError oe = oo.parseCmdLine(args);
			// OU, instance and component are set before any option error is thrown, so a later
			// event can still carry them.
			if (!oo.wantHelp() && !oo.wantVersion()){
				WBIFNService.setOU(oo.getOU());
				WBIFNService.setWBIFNInstance(oo.getInstance());
				WBIFNService.setComponent("DNQ_CB_SDF");
				if (oe != null)
					throw new OptionException(oe.getErrorNo(), oe.getMsgArgs());
				// A keyword from getError(1) stops the run with DNQB2001E. A keyword from
				// getError(0) only shows DNQB2000E with its environment variable, and the run then
				// ends with the preset code 4.
				SDFKeywords opt = SDFKeywords.getError(1);
				if (opt != null)
					throw new OptionException(DnqcbSdfRes.msg.DNQB2001E.name(), new Object[] {opt.name(), opt.getValue()});
				if ((opt = SDFKeywords.getError(0)) != null){
					Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB2000E.name()), opt.getEnvVarName(), opt.getValue());
				}else{
					if ((oe = oo.CrossCheckErrors()) != null)
						throw new OptionException(oe.getErrorNo(), oe.getMsgArgs());
					// get the requested operation (EXPORT or IMPORT)
					operation = oo.getOperation();
					if (operation == null)
						throw new OptionException(DnqcbSdfRes.msg.DNQB0031E.name(), null);
					// set up based on EXPORT or IMPORT
					String oper;
					if (operation == SDFKeywords.EXPORT){
						evtSvc.setService("SDF_EXPORT");
						oper  = res.getString(DnqcbSdfRes.msg.DNQB2009I.name());
					}else{
						evtSvc.setService("SDF_IMPORT");
						oper  = res.getString(DnqcbSdfRes.msg.DNQB2008I.name());
					}
					oe = oo.checkMandatoryOptions();
					if (oe != null){
						OptionException oep =  new OptionException(DnqcbSdfRes.msg.DNQB0003E.name(), oe.getMsgArgs());
						// Only this error asks for an event, and the outer OptionException handler
						// sends it.
						oep.setEventRequired();
						throw oep;
					}
					// display the configuration options and indicate getting started
					String oou = oo.getOU();
					Object[] msgParams = new Object[] {stid.getCurrentID(), oo.getFilename(), oo.getPrimaryQueueManager(), oo.getQueueName(), oou, res.getString("msg")};
					// Slot 5 holds the "msg" text unless template info is present, in which case
					// it shows "tmpl".
					if (oo.getTemplateInfo() != null)
						msgParams[5] = res.getString("tmpl");
					Util.displayMessage(oper, msgParams);
					// handle any format transformation
					ff = (FileFormats)SDFKeywords.FORMAT.getObjValue();
					if (ff != null){
						if (operation == SDFKeywords.IMPORT)
							ff.setEnv(strOSName, FileFormats.operationType.IMPORT);
						else
							ff.setEnv(strOSName, FileFormats.operationType.EXPORT);
					}
					// run without the remote configuration services if they are not available
					if (!oo.isRemoteSVCAvailable()){
						LOGGER.config("Testing with no remote services");
						cfgSvc.setRCP_available(false);
					}
					String resMsgDesc;
					if (operation == SDFKeywords.IMPORT){
						resMsgDesc = res.getString("imported");
					}else{
						resMsgDesc = res.getString("exported");
					}
					SdfAction sa = null;
					Object[] mqErrParms = new Object[] {null, null, null};
					try {
						// The hook runs when System.exit is called at the end of main. It backs
						// out pending work only when the exit code is above zero.
						if ("z/OS".equals(strOSName)){
							// back out pending work if the process ends with an error
							Runtime.getRuntime().addShutdownHook(new Thread() {
								   public void run() {
									   // primaryQM is still null if the connect itself failed.
									   if (primaryQM != null && getExitCode() > 0){
										   try{
										       primaryQM.backout();
										   }catch (MQException no ) {
										   }
									   }
								   }
								});
							LOGGER.log(Level.CONFIG, "Hook installed");
						}
						primaryQM = connectQM(oo);
				    	evtSvc.bind(primaryQM, oo.getQueueName());
						evtSvc.issueEventStarted(operation.name(), oo.getFilename(), oo.getQueueName());
						cfgSvc.bind(primaryQM);
						cfgSvc.setStrCOSName("DnqSdfCos");
						cfgSvc.queryConfiguration(oo.getPrimaryQueueManager(), oo.getControlQueue());
						sa = SdfAction.getInstance(operation, oo);
						// These shared statics are assigned before initialize() and execute() run.
						SdfAction.ff = ff;
						SdfAction.primaryQM = primaryQM;
						SdfAction.cfgSvc = cfgSvc;
						SdfAction.evtSvc = evtSvc;
						SdfAction.mwhSvc = mwhSvc;
						SdfAction.ctrlQueue = ctrlQueue;
						SdfAction.res = res;
						SdfAction.initialize();
						setExitCode(sa.execute(strOSName, stid));
					}catch(OutOfMemoryError ofer){
						// Dropping the reserve and collecting gives the logger and message display
						// some free heap.
						bytes = null;
						System.gc();
						setExitCode(12);
						LOGGER.log(Level.SEVERE, "OOM", ofer);
						Util.displayMessage(strOutOfMemErr);
					}catch(SDFQueueException qex){
						if (qex.getReason() == 2042 && qex.getStrQueue() == oo.getControlQueue()) {
							printMQError(DnqcbSdfRes.msg.DNQB0019E, 2, qex.getReason(), mqErrParms);
						}else{
							mqErrParms[0] = qex.getStrQueue();
							printMQError(null, 2, qex.getReason(), mqErrParms);
						}
						Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB2010I.name()), sa.getCountProcessed(), resMsgDesc, sa.getCountSkipped());
						primaryQM.backout();
						setExitCode(8);
					}catch (WBIFNConfigDataException fex){
						int type = fex.getReason();
						String resParm;
						switch (type){
						case 1:
							resParm = res.getString(DnqcbSdfRes.msg.DNQB0014E.name());
							break;
						case 4:
							resParm = res.getString(DnqcbSdfRes.msg.DNQB0015E.name());
							break;
						default:
							resParm = res.getString(DnqcbSdfRes.msg.DNQB0016E.name());
						}
						Util.displayMessage(resParm, fex.getMsgParm());
						setExitCode(8);
					}catch (WBIFNServiceException qex){
						mqErrParms[0] = qex.getStrQueue();
						mqErrParms[2] = qex.getServiceName();
						printMQError(DnqcbSdfRes.msg.DNQB0013E, 2, qex.getReason(), mqErrParms);
						primaryQM.backout();
						setExitCode(8);
					}catch (MQException qex){
						// Basic connection error issued
						LOGGER.log(Level.SEVERE, "MQex", qex);
						mqErrParms[0] = oo.getPrimaryQueueManager();
						printMQError(DnqcbSdfRes.msg.DNQB0012E, qex.completionCode, qex.reasonCode, mqErrParms);
						setExitCode(8);
					}catch (SDFRestartException rex){
						Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0028E.name()));
						setExitCode(8);
					}finally{
						// A zero exit code means execute() returned 0, so sa was assigned.
						if (getExitCode() == 0)
							Util.displayMessage( res.getString(DnqcbSdfRes.msg.DNQB2010I.name()),  sa.getCountProcessed(), resMsgDesc, sa.getCountSkipped());
						else{
							if (primaryQM != null)
								primaryQM.backout();
							// When recovery status is set, the files are left open and DNQB0029E
							// is shown instead.
							if (SdfAction.getRecoveryStatus())
								Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0029E.name()));
							else
								if (sa != null)
									sa.closeFiles();
							// set up message to display on exit
							exitMessageParam = new Object[] {operation, stid.getCurrentID(), null};
						}
						if (sa != null)
							sa.closeQueue();
						// The control queue is nulled after close so it is closed only once.
						if (ctrlQueue != null){
							ctrlQueue.close();
							ctrlQueue = null;
						}
						// A stopped event is sent only if the event service got connected.
						if (evtSvc.isConnected())
							if (operation != null)
								evtSvc.issueEventStopped(operation.name(), getExitCode());
					}
				}
			}else{
				// print usage message and shutdown
				if (oo.wantVersion()) {
					Util.displayMessage(res.getString("SYSPROP"), crlf, "3501");
					System.getProperties().list(System.out);
					System.out.println();
					Util.displayMessage(res.getString("MQINFO"), crlf);
					System.out.println(MQEnvironment.getVersionNotice());
				}else{
					System.out.println(res.getString("usage_1"));
					if (!"z/OS".equals(strOSName))
						System.out.println();
					Util.displayMessage(res.getString("actions"), crlf);
					if (!"z/OS".equals(strOSName))
						System.out.println();
					Util.displayMessage(res.getString("options"), crlf);
					if (strOSName.toUpperCase().startsWith("WIN")){
						Util.displayMessage(res.getString("usage_2"), crlf);
					}else{
						if (!"z/OS".equals(strOSName))
							System.out.println();
						System.out.println("See printed documentation for more options.");
					}
				}
				// Help and version output always end with exit code 0.
				setExitCode(0);
			}
		}catch (OptionException oex){
			// For DNQB0003E the message id is also printed in front of the text.
			if ("DNQB0003E".equals(oex.getMessage()))
				Util.displayMessage(oex.getMessage() + " " + res.getString(oex.getMessage()), (Object[])oex.getErrorInfo());
			else
				Util.displayMessage( res.getString(oex.getMessage()), (Object[])oex.getErrorInfo());
			if (oex.isEventRequired()){
				// An event can be sent only when OU, primary queue manager and instance are all
				// known. Otherwise the error is only logged.
				if (oo.getOU() != null && oo.getPrimaryQueueManager() != null && oo.getInstance() != null){
					WBIFNService.setOU(oo.getOU());
					WBIFNService.setWBIFNInstance(oo.getInstance());
					// wrap the event call in its own try/catch
					try{
						if (primaryQM == null)
							primaryQM = connectQM(oo);
				    	evtSvc.bind(primaryQM, null);
				    	Object [] eobj = (Object[])oex.getErrorInfo();
				    	// operation is preset to IMPORT, so it is not null here. eobj[1] comes
				    	// from the message arguments of the mandatory-option check.
				    	evtSvc.issueEventParams(operation.name(), (String)eobj[1]);
						primaryQM.commit();
			    		primaryQM.close();		
					}catch (Exception iex){
						// a failed event is only logged
						LOGGER.log(Level.SEVERE, FCT_EVTP, iex);
					}
				}else{
					// You need the ou, primaryQueueManager and instance parameters available to send an event message
					LOGGER.log(Level.SEVERE, FCT_EVT_NOT_GENERATED, oex);
				}
			}else{
				LOGGER.log(Level.WARNING, res.getString(oex.getMessage()), oex.getErrorInfo());
			}
		}catch (Exception ex){
			// Any other exception ends with exit code 12.
			setExitCode(12);
			LOGGER.log(Level.SEVERE, FCT_MAIN, ex);
			Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0035E.name()));
		}catch(OutOfMemoryError or){
			Util.displayMessage(strOutOfMemErr);
			System.exit(12);
		}finally{
			if (exitMessageParam != null){
				exitMessageParam[2] = getExitCode();
				Util.displayMessage(DnqcbSdfRes.msg.DNQB0008E.toString() + " " + res.getString(DnqcbSdfRes.msg.DNQB0008E.name()), exitMessageParam);
			}
			LOGGER.exiting(CLS, FCT_MAIN, getExitCode());
			if (fh != null)
				fh.close();
			// System.exit also starts the z/OS backout hook, which reads this exit code.
			System.exit(getExitCode());
		}
	}
	
	/**
	 * get java logging configured for run
	 * If a logging properties file exists, use it, otherwise log to sdf.log in the trace directory
	 * @param fullPropFileName name of the logging properties file
	 * @return an object[] of error messages
	 */
	private static Object [] prepLogging(final String fullPropFileName){
		Object [] retobj = null;
		/* check whether the jvm was started with a logging configuration file,
		 * otherwise attempt to load the properties file
		*/
		String fileNameValidate = System.getProperty("java.util.logging.config.file");
		if (fileNameValidate == null){
			// the jvm did not specify a logging parm
			File de = new File (fullPropFileName);
			if (de.exists()){
				System.setProperty("java.util.logging.config.file", fullPropFileName);
				LogManager lm=LogManager.getLogManager();
				String strPattern = null;
				try {
					lm.readConfiguration();
					strPattern = lm.getProperty("java.util.logging.FileHandler.pattern");
					if (strPattern != null){
						// The handler is opened and closed at once only to prove the pattern is
						// usable. A failure is reported as DNQB0017I.
						fh = new FileHandler(strPattern);
						fh.close();
						fh = null;
					}
				} catch (Exception reset) {
					// report the failure to the user
					retobj = new Object[] {DnqcbSdfRes.msg.DNQB0017I.name(), strPattern, reset.getMessage()};
					// After a failure, records stop going to the parent handlers.
					rootLOGGER.setUseParentHandlers(false);
				}
			}else{
				// the sdf properties file was not found - log to sdf.log in the trace directory
				StringBuilder stf = new StringBuilder();
				try {
					String strConfDir = queryLogFileLocation();
					if (strConfDir != null){
						// quoteReplacement is needed because a backslash separator is special in a
						// replacement string. For example, "/a/b" becomes "\a\b" on Windows.
						stf.append(strConfDir.replaceAll("/", Matcher.quoteReplacement(File.separator)));
						stf.append(File.separator);
					}else
						stf.append("/var/dni_03_01/run/trace/".replaceAll("/", Matcher.quoteReplacement(File.separator)));
					stf.append(CSTR_SDF_LOG);
					// The limit is 100000 bytes with one file and no append, so each run
					// overwrites sdf.log.
					fh = new FileHandler(stf.toString(), 100000, 1, false);
					// The root logger passes everything, but this file keeps only WARNING and
					// above.
					fh.setLevel(Level.WARNING);
					rootLOGGER.addHandler(fh);
					rootLOGGER.setLevel(Level.ALL);
					rootLOGGER.setUseParentHandlers(false);
					SimpleFormatter formatter = new SimpleFormatter();  
			        fh.setFormatter(formatter); 
					
				} catch (Exception waf) {
					// log file could not be set up
					rootLOGGER.setUseParentHandlers(false);
					retobj = new Object[] {DnqcbSdfRes.msg.DNQB0018I.name(),stf.toString(), waf.getMessage()};
				}
			}
		}else{
			// jvm loaded java.util.logging.config.file
			LOGGER.log(Level.CONFIG, "Using log properties [{0}]", fileNameValidate);
			// validate the file exists
			File de = new File (fileNameValidate);
			if (!de.exists()){
				retobj = new Object[] {DnqcbSdfRes.msg.DNQB0017I.name(), fileNameValidate, "File not found"};
			}
		}
		// Without DNI_CONFPATH the file looked for is "/etc/dni.conf" on a "/" separator system.
		if (LogFilter.isConfigured())
			LOGGER.config("Filter active");
		return retobj;
	}
	
	/**
	 * Reads the trace directory from the dnitrace entry of dni.conf
	 * @return the trace directory, or null if not found
	 */
	private static String queryLogFileLocation(){
		StringBuilder strF = new StringBuilder();
		String tRetval = null;
		String strConf = System.getenv("DNI_CONFPATH");
		if (strConf != null)
			strF.append(strConf);
		else{
			strF.append(File.separator);
			strF.append("etc");
		}
		strF.append(File.separator);
		strF.append("dni.conf");
		File dnconf = new File(strF.toString());
		if (dnconf.exists()){
			// process dni.conf
			BufferedReader bufr = null;
			try{
				bufr = new BufferedReader(new FileReader(dnconf));
				while (bufr.ready()) {
					String line = bufr.readLine();
					if (line != null)
						if (line.indexOf("dnitrace") == 0){
							String[] tval = line.split(" ", 3);
							if (tval.length > 1){
								String trv = tval[1].trim();
								File dt = new File(trv);
								if (dt.exists() && dt.isDirectory()){
									tRetval = trv;
								}
							}
							break;
						}
				}
			}catch (Exception e) {
			}finally{
				try {
					if (bufr != null)
						bufr.close();
				} catch (IOException un) {
				}
			}
		}
		return tRetval;
	}
	
	/**
	 * Connect to the primary queue manager through a channel if requested, otherwise connect locally
	 * @param pos Options object used to get the channel parameters (if needed)
	 * @return the primary queue manager object
	 * @throws MQException
	 */
	private static QueueManager connectQM(Options pos) throws MQException {
		QueueManager qm;
		if (pos.isChannelConnection()){
			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, "PrimQM {0} Channel {1} Host {2} Port {3}",  
				new Object[] {pos.getPrimaryQueueManager(), pos.getChannel(), pos.getHost(), pos.getPort()});
			qm = new QueueManager(pos.getPrimaryQueueManager(), pos.getChannel(), pos.getHost(), pos.getPort());
		}else{
			LOGGER.log(Level.FINEST, "Non channel connect {0}", pos.getPrimaryQueueManager());
			qm = new QueueManager(pos.getPrimaryQueueManager());
		}
		return qm;
	}

	/** set the 0 based exit code for the program
	 * @param exitCode
	 */
	private static void setExitCode(int exitCode) {
		iExitCode = exitCode;
	}

	/**
	 * @return exit code of the program
	 */
	private static int getExitCode() {
		return iExitCode;
	}

	
	/**
	 * generate a standard formatted MQ error
	 * @param resMsg message id to write out prior to mq parameters
	 * @param cc mq completion code
	 * @param reason mq reason code
	 * @param srcMsg source message parameters
	 */
	private static void printMQError(DnqcbSdfRes.msg resMsg, int cc, int reason, Object[] srcMsg){
		StringBuilder strb = new StringBuilder(40);
		// Example: cc 2 and reason 2085 give "(2;2085", plus "-" and the MQRC_ constant name if
		// lookup finds one, then ")".
		strb.append("(").append(cc).append(";").append(reason);
		try{
			String val = MQConstants.lookup(reason, "MQRC_.*");
			if (val != null)
				strb.append("-").append(val);
		}catch (Exception conv){
			// ignore it
		}finally{
			// The closing bracket is added even if lookup throws.
			strb.append(")");
		}
		// generate the message
		String msgStr;
		// Without a message id, only two reason codes get their own text and every other code gets
		// DNQB0022E.
		if (resMsg == null){
			switch (reason){
			// only a few codes have particular explanations
			case 2195:
				msgStr = res.getString(DnqcbSdfRes.msg.DNQB0020E.name());
				break;
			case 2085:
				msgStr = res.getString(DnqcbSdfRes.msg.DNQB0021E.name());
				break;
			default:
				msgStr = res.getString(DnqcbSdfRes.msg.DNQB0022E.name());
			}
		}else
			msgStr = res.getString(resMsg.name());
		// Slot 1 of srcMsg is always overwritten with the formatted codes, so callers keep it
		// free.
		srcMsg[1] = strb.toString();
		Util.displayMessage(msgStr, srcMsg);
	}
}
