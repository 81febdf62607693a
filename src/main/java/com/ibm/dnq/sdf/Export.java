/*
 * Copies the messages of a FIFO queue into a file and tracks progress in a control message so that
 * an interrupted run can resume. The export sequence is: execute opens the queue, checks for a
 * control message left by an earlier run, opens the output file, browses each message into it and
 * periodically saves the last message ID, then either deletes the exported messages or leaves them
 * on the queue. createQueue must run before execute because execute uses the queue it builds. The
 * file handler is held in a static field, so closeFiles can delete a file this code created after
 * a failure.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Export extends SdfAction {

	private static final String CLS = Export.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	private SDFExportQueue source;
	/**
	 * Static, so it is shared by every Export instance; execute assigns it and closeFiles reads
	 * and clears it.
	 */
	private static SDFile sdo;
	
	@Override
	public SDFQueue createQueue() {
		// execute relies on this queue being built first; it does not create it itself.
		source = new SDFExportQueue(primaryQM);
		return source;
	}

	@Override
	public int execute(String filename, SDFTaskID id) throws WBIFNServiceException, MQException, SDFQueueException,
			IllegalAccessException, SDFRestartException {
		
		int warning = 0;
		int rc;

		long ts = System.currentTimeMillis();
		int commitCount = 5;
		
		String msgid = null;
		String taskId = null;
				
		// open options 60 = input exclusive | browse | output | inquire
		source.open(opt.getQueueName(), 60);
			
		// Only a FIFO queue is exported; any other queue gets message DNQB0027E and return code 4
		// without a file being opened.
		if (source.isFIFO()) {

			sdo = SDFile.getFileHandler(opt, filename, SDFKeywords.EXPORT, res);
			sdo.setCharSet(opt.getCharSet());
			
			ctrlQueue.open(primaryQM, opt.getControlQueue(), sdo.getName(), null, opt.getQueueName(),
					(byte) 0xCC);
			
			ControlMsg ctrmsg = ctrlQueue.browse();
	
			// A control message with any status other than 6 (the status this method writes once
			// the file is open) is handled as left over from an earlier run: it is either resumed
			// or discarded.
			if ((ctrmsg != null) && (ctrmsg.getStatus() != 6)) {
				if (!opt.isNewRequest()) {
					// we are restarting a failed process
					if (ctrmsg.isRestart(opt.getQueueName(), opt.getOU())) {
						// On a restart, messages already committed are deleted up to the saved
						// last ID so the resumed browse does not write them again.
						evtSvc.issueEventReStarted(SDFKeywords.EXPORT.name(), ctrmsg.getTaskID());
						Util.displayMessage(res.getString("DNQB0100I"), ctrmsg.getTaskID(), ctrmsg.getCountCommitted());
						// messages have been committed on the control queue...
						if ( ctrmsg.isLastProcessedSet() ) {
							// remove committed messages from queue
							source.deleteRange(opt.getOU(), ctrmsg.getLastID(), opt.getCommitCount());
						}
						// Clearing the ID stops the old value from being used as a deletion bound
						// if the new run writes nothing.
						ctrmsg.clearLastID();
					} 
				} else {
					// On a new request, the old control message is read off and committed, and the
					// control queue is reset with the new task ID and this file's name and path.
					Util.displayMessage(res.getString("DNQB0101I"), ctrmsg.getTaskID());
					ctrlQueue.read();
					ctrlQueue.commit();
					ctrlQueue.reset( id, primaryQM, opt.getControlQueue(), 
								  sdo.getName(), sdo.getPath(),	
								  opt.getQueueName(), (byte) 0xFF);
				}
			}
			
			int status = 6;
			// With an empty queue the file is never opened and the result is 0.
			if (source.getTotalNoMsg() > 0) {
			// Determine if we are replacing an existing file
				sdo.setReplace( opt.isFileReplaceAllowed());
				
				try {
					
					// The record length must be known before openFile allocates the dataset, so
					// the longest message on the queue is measured first.
					if (sdo instanceof SDFExportDataSet) {
					    // set max record length before allocating
						int maxLen = source.getMaxLenOnQueue();
						((SDFExportDataSet) sdo).setMaxMessageLen(maxLen);
					}
		
					AllocInfo allocInfo = opt.getAllocInfo(source.getTotalNoMsg());
					
					sdo.openFile(ff,allocInfo);

					if (cfgSvc.isMWHRequired()) {
						mwhSvc.bind(primaryQM);
					}
						
					// The control message now records this file's path, status 6 and the message
					// total.
					ctrmsg = ctrlQueue.read();

					ctrmsg.setPath(sdo.getPath());
					ctrmsg.setStatus(status);
					ctrmsg.setTotal(source.getTotalNoMsg());
					ctrlQueue.update(ctrmsg);
					double usedMem[] ={0, 0, 0};
					usedMem[0] = Math.round(Runtime.getRuntime().totalMemory() / 1048576 + 0.5);

					long rs = System.currentTimeMillis();
					lCntProcessed = 0;
					int inUncommittedMsg = 0;
					
					boolean done;
					SDFInternalMessage messagedata = new SDFInternalMessage( opt, SDFKeywords.EXPORT.name());
					int retries = 0;
					
					// browse fills messagedata and returns false once no message is left; skipped
					// records are added on every call, including the final one.
					do {
					   	 done = source.browse(opt.getOU(), messagedata);

						 lCntSkipped += source.getNumberSkippedRecords();
						   
                         if (done) {
                        	sdo.writeRecord(messagedata);
                            lCntProcessed++;
                            inUncommittedMsg++;
                            
                            if ( cfgSvc.isMWHRequired())  {
                            	ComIbmDniHeader dmsHdr = messagedata.getHeader();
                            	// The MWH copy is stamped with the running count, so the first
                            	// exported message carries 1.
                            	dmsHdr.setSDFServiceInfo(lCntProcessed);
                            	MessageFields.reset();
                            	messagedata.parseMsgDetails();
                            	dmsHdr.setMWHRequest( true, cfgSvc.getMWHContentType());
                            	mwhSvc.putMessage( dmsHdr, messagedata);
                            }
                            
                            // The last ID is updated for every message but saved only when a batch
                            // fills. With a commit count of 50, saves happen after messages 50,
                            // 100 and so on, and a restart deletes only up to the last saved ID.
                            ctrmsg.setLastID(messagedata.getMsgID());
                            if (inUncommittedMsg == opt.getCommitCount()) {
                                ctrlQueue.update(ctrmsg);
                                inUncommittedMsg = 0;
                            }
                        }
					} while ( done);

					
					sdo.close();
					
					if (opt.getVerboseLevel() > 1){
						rs = System.currentTimeMillis() - rs;
						Util.displayMessage(res.getString("DNQB0105I"),source.getTotalNoMsg(),lCntSkipped);						
						Util.displayMessage(res.getString("DNQB0010I"), lCntProcessed, res.getString("write"),
								Util.formatElapsed(rs));
					}

					// After the file is closed, the total is reset to the number actually written
					// and status 7 is saved.
					ctrmsg.resetTotal(lCntProcessed);
					ctrmsg.setStatus(7);
					ctrlQueue.update(ctrmsg);
					
					/*
					 * if request to retain messages on queue, write informational message... otherwise
					 *  messages are deleted from the queue.
					 */
					if (!opt.isKeepMessages()) {
						// if any messages were written --> remove messages from queue 
						if ( lCntProcessed > 0 ) {
							// The recovery flag is set before deleting, and only when at least one
							// message was written.
							setRecoveryStatus( true);
							// remove committed messages from queue
							source.deleteRange(opt.getOU(), ctrmsg.getLastID(), opt.getCommitCount());
						}
					} else {
					    if (opt.getVerboseLevel() > 1){
						Util.displayMessage(res.getString("DNQB0103I"));
					    }
					}
					rc = 0;
					Util.displayMessage(DnqcbSdfRes.msg.DNQB0009I.toString() + " "
							+ res.getString(DnqcbSdfRes.msg.DNQB0009I.name()), SDFKeywords.EXPORT.name(),
							id.getCurrentID());
				} catch (OptionException e) {
					// The exception message is used as a resource key for the allocation error
					// text.
					Util.displayMessage(res.getString(e.getMessage()),	SDFKeywords.ALLOC.name(), e.getErrorInfo());
					rc = 4;
				} catch (SDFileError e) {
					// The message gets three arguments: the file name, the error text and an
					// optional hint. The error text comes from resource "FE" plus the error code
					// (for example FE5 for code 5), or the error's own message if that key is
					// missing.
					String msg = res.getString("DNQB0026E");
					SDFileError err = sdo.getLastError();
					Object s[] = new Object[3];
					s[0] = sdo.getAbsoluteFilename();
					s[2] = "";
					try {
						s[1] = res.getString("FE" + err.getErrCode());
					} catch (java.util.MissingResourceException e1) {
						s[1] = err.getMessage();
					}
					if (err.getErrCode() == 3) {
						s[2] = res.getString("HINT1");
					}
					// For code 8 the cause is cast to DynAllocException, and the text comes from
					// "DYN" plus its reason code formatted with its parameter. An empty result
					// falls back to the plain "FE" text.
					if (err.getErrCode() == 8) {
						DynAllocException dyn = (DynAllocException) e.getCause();
						try {
							s[1] = new MessageFormat(res.getString("DYN" + dyn.getReasonCode()))
							.format(dyn.getParameter());
							if ("".equals(s[1]))
								s[1] = res.getString("FE");
						} catch (java.util.MissingResourceException e1) {
							s[1] = dyn.getMessage();
						}
					}
					Util.displayMessage(msg, s);
					rc = 4;
				}
			} else {
				if (opt.getVerboseLevel() > 1) {
					// This will return if we have been called but no
					// messages exist
					Util.displayMessage(res.getString("DNQB0102I"));
				}
				rc = 0;
			}
		} else {
			String msg = res.getString("DNQB0027E");
			Util.displayMessage(msg, opt.getQueueName());
			LOGGER.log(Level.CONFIG, msg, opt.getQueueName());
			rc = 4;
		}
		return rc;
	}
	/**
	 * cleanup;
	 * If file already exists and replace option (FORCE) is not set, then 
	 * SDFile doesn't need to be cleaned up
	 */
	@Override
	public void closeFiles()  {
	    // Setting the field to null makes a second call do nothing.
	    if (sdo != null && sdo.queryExists() && sdo.isCreatedbySDF()) {
	    	sdo.close();
	    	sdo.delete();
	    	sdo = null;
	    }
	}
}
