package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SdfAction {

	private final static String CLS = SdfAction.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	private static SDFQueue queueForAction = null;

	private static boolean fRecoveryState = false;

	protected static Options opt = null;
	protected static ResourceBundle res;
	protected static EventService evtSvc;
	protected static ConfigService cfgSvc;
	protected static MWHService mwhSvc;
	protected static SDFControlQueue ctrlQueue;
	protected static QueueManager primaryQM;
	protected static FileFormats ff;

	protected static long lCntProcessed = 0;
	protected static long lCntSkipped = 0;
	
	/**
	 * Uses the action last built by getInstance, so getInstance must run first or act is null. For
	 * the base class createQueue returns null, so no queue is held.
	 */
	public static void initialize(){
		queueForAction = act.createQueue();
	}
	
	protected SdfAction() {
	}


	/**
	 * Creates a queue for the action to use
	 */
	public SDFQueue createQueue() {
		return null;
	}

	/**
	 * Closes the queue for the action
	 */
	public void closeQueue() {
		// The reference is dropped even when closing fails; the failure is only logged as a
		// warning.
		if (queueForAction != null) {
			try {
				queueForAction.closeQueue();
			} catch (MQException e) {
				LOGGER.log(Level.WARNING, e.getMessage());
			}
			queueForAction = null;
		}
	}
	
	/**
	 * Closes the files used by the action
	 */
	public void closeFiles() {
	}

	public static void setRecoveryStatus(boolean fRecovery) {
		fRecoveryState = fRecovery;
	}
	
	public static boolean getRecoveryStatus(){
		return fRecoveryState;
	}


	public int execute(String s, SDFTaskID sdfTask) throws WBIFNServiceException, MQException, SDFQueueException, IllegalAccessException, SDFRestartException {
		return 0;		
	}


	static SdfAction act;
	
	/**
	 * Instantiates and returns the requested action
	 * 
	 * @param iActionCode
	 *            - action code from SDFKeyword with requested action
	 * @return SdfAction - instance of concrete class of SdfAction
	 */
	public static SdfAction getInstance(SDFKeywords iActionCode, Options opt) {
		

		// Codes other than IMPORT and EXPORT get the base class, whose execute does nothing and
		// returns 0.
		switch (iActionCode) {
		case IMPORT:
			act = new Import();
			break;
		case EXPORT:
			act = new Export();
			break;
		default:
			act = new SdfAction();
			break;
		}
    // The counters and recovery flag are static and shared, so each new action resets them and the
    // dot state left by an earlier action.
    lCntProcessed = 0;
    lCntSkipped = 0;
    fRecoveryState = false;
    Util.setPrintingDots(false);
    SdfAction.opt = opt; 
		return act;
	}

	/**
	 * Returns the count of processed elements
	 * 
	 * @return count processed
	 */
	public long getCountProcessed() {
		return lCntProcessed;
	}

	/**
	 * Returns the SDFQueue
	 * 
	 * @return queue being used by the action
	 */
	public SDFQueue getQueue() {
		return queueForAction;
	}

	/**
	 * Returns the count of skipped elements
	 * 
	 * @return count skipped
	 */
	public long getCountSkipped() {
		return lCntSkipped;
	}
	

}
