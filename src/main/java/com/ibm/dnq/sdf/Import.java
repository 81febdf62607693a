/*
 * Loads a whole input file into memory and puts each record on a target queue, tracking the
 * committed count in a control message so that an interrupted run can resume. After the file and
 * both queues are opened, a leftover control message either marks a restart or is discarded for a
 * new request. Each record then gets a header with a running ID, optional template fields and an
 * optional MWH copy, and the control message is saved after every commit-count batch and once more
 * at the end. The return code is 0 on success, 4 for a file-format error on open, and 8 for other
 * failures.
 */
package com.ibm.dnq.sdf;

import com.ibm.mq.MQException;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Import extends SdfAction {

	private static final String CLS = Import.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	
	/**
	 * Built by createQueue, which must run before execute.
	 */
	private SDFInputQueue inpQueue;
	
	private static final String FCT_IMPORT = "imp";
	
	public Import() {

	}

	@Override
	public SDFQueue createQueue() {
		inpQueue = new SDFInputQueue(primaryQM, opt.getReplyToQueueManager(),
				opt.getReplyToQueue(), opt.getPriority(),opt.getMCD());
		return inpQueue;
	}

	@Override
	public int execute(String filename, SDFTaskID id) throws WBIFNServiceException, MQException, SDFQueueException,
			IllegalAccessException {
		
		int rc = 0;
		long ts = System.currentTimeMillis();
		SDFile inpFile = SDFile.getFileHandler(opt, filename, SDFKeywords.IMPORT, res);
		inpFile.setCharSet(opt.getCharSet());
		
		try {
			inpFile.openFile(ff);

			String inpQueueName = opt.getQueueName();
			String savedQueueName = null;
					
			// The control queue is opened first, keyed by the file's name and path and the target
			// queue name.
			ctrlQueue.open(primaryQM, opt.getControlQueue(), inpFile.getName(), inpFile.getPath(), inpQueueName, (byte) 0xFF);
			// open options 16 = output
			inpQueue.open(inpQueueName, 16);

			if (cfgSvc.isMWHRequired()) {
				mwhSvc.bind(primaryQM);
			}
			
			ControlMsg ctrlMsg = ctrlQueue.browse();
			
			// Only status 2, which this method sets while importing, marks an unfinished run. A
			// restart only reports it, and the committed count it holds is reused below. A new
			// request reads it off and resets the control queue.
			if ((ctrlMsg != null) && (ctrlMsg.getStatus() == 2) ) {
				if ( !opt.isNewRequest()) {
					evtSvc.issueEventReStarted(SDFKeywords.IMPORT.name(), ctrlMsg.getTaskID());
					Util.displayMessage(res.getString("DNQB0100I"), ctrlMsg.getTaskID(), ctrlMsg.getCountCommitted());
			 	} else {
					Util.displayMessage(res.getString("DNQB0101I"), ctrlMsg.getTaskID(), ctrlMsg.getCountCommitted());
					ctrlQueue.read();
					ctrlQueue.commit();
					ctrlQueue.reset( id, primaryQM, opt.getControlQueue(), 
								  inpFile.getName(), inpFile.getPath(),	
								  inpQueueName,  (byte) 0xFF);
				}
			}
			
			ctrlMsg = ctrlQueue.read();
			ctrlMsg.setStatus(2);
			long fileSize = inpFile.size();
			try {
				// reading data of input file into memory
				long ticks = System.currentTimeMillis();
				// ReadData receives the committed count from the control message, which is nonzero
				// when a restart resumes.
				long totalNoMsgs = inpFile.ReadData(ctrlMsg.getCountCommitted());
				ticks = System.currentTimeMillis() - ticks;
				if (opt.getVerboseLevel() > 1) {
					Util.displayMessage(res.getString("DNQB0010I"), totalNoMsgs, res.getString("read"), Util.formatElapsed(ticks));
				}
				ctrlMsg.setTotal(inpFile.getTotalNoMsgs());
				int inUncommittedMsg = 0;
				if (inpFile.getTotalNoMsgs() > 0) {
					ArrayList<SDFInternalMessage> messageInfo = inpFile.getMessageInfo();
					/**
					 * Calculate how many dots we need to print in Output message
					 */
					double dotsToPrint  = ((double) 0);
					double dotsDecCount = ((double) 0);
					// IDs continue after the committed messages; for example, 120 committed gives
					// the first header ID 121.
					long currentID = ctrlMsg.getCountCommitted() + 1;
					ComIbmDniHeader dmsHdr = new ComIbmDniHeader(opt, "IMPORT");

					ticks = System.currentTimeMillis();
					if (opt.showProgress()) {
						// The integer division comes first. For 800 messages the counter starts at
						// 10.5 and goes below zero after 11 decrements, so a dot is printed every
						// 11 messages, about 72 in all. Below 80 messages the start value is 0.5,
						// so a dot is printed for every message.
						dotsToPrint = messageInfo.size() / 80 + 0.5;
						dotsDecCount = dotsToPrint;
						System.out.print(res.getString("lwait"));
						Util.setPrintingDots(true);
					}
					for (SDFInternalMessage messagedata : messageInfo) {
						
						dmsHdr.create(currentID);
						
						// MessageFields is static, so it is reset before each parse to keep values
						// from the previous record from carrying over.
						if (cfgSvc.isMWHRequired() || opt.getTemplateInfo() !=null) {
							MessageFields.reset();
							messagedata.parseMsgDetails();
							if ( LOGGER.isLoggable(Level.FINEST)) {
							    LOGGER.log(Level.FINEST, MessageFields.dump());
							}
						}
						if (opt.getTemplateInfo() != null) {
							// The LT mapping replaces the sender both in the message and in the
							// parsed field that the template request uses.
							if (opt.getTemplateInfo().getLTMapping() != null) {
			            		messagedata.setSender(opt.getTemplateInfo().getLTMapping());
								MessageFields.Sender.setValue(opt.getTemplateInfo().getLTMapping());
							}
							dmsHdr.genTemplateImportRequest(opt.getTemplateInfo());
							if ( LOGGER.isLoggable(Level.FINEST)) {
							    LOGGER.log(Level.FINEST, MessageFields.dump());
							}
						}
						
						/**
						 * process message
						 */
						inpQueue.putApplMessage(dmsHdr, messagedata);
						// save separate copy of data if MWH is required
						if (cfgSvc.isMWHRequired()) {
						    dmsHdr.setMWHRequest( false, cfgSvc.getMWHContentType());
						    mwhSvc.putMessage( dmsHdr, messagedata);
						}
						// The committed count grows with every message, but it reaches the control
						// queue only when a batch fills; lCntProcessed grows one batch at a time.
						ctrlMsg.increaseCommitted(1);
						inUncommittedMsg++;
						currentID++;
						if (opt.showProgress() && (--dotsToPrint < 0)){
							System.out.print(".");
							dotsToPrint = dotsDecCount;
						}
						/**
						 * if required, commit message
						 */
						if (inUncommittedMsg == opt.getCommitCount()) {
							ctrlQueue.update(ctrlMsg);
							lCntProcessed += inUncommittedMsg;
							inUncommittedMsg = 0;
						}
					} // end of "for" loop
					
					ticks = System.currentTimeMillis() - ticks;
				} // end of "if" statement
				// The final write saves any partial batch before the commit, and its size is added
				// to the processed count.
				ctrlQueue.write(ctrlMsg);
				lCntProcessed += inUncommittedMsg;
				ctrlQueue.commit();
				if (opt.getVerboseLevel() > 1){
					Util.displayMessage(res.getString("DNQB0010I"), lCntProcessed, res.getString("write"), Util.formatElapsed(ticks));
				}
				
				// default return code
				rc = 0;
				
				Object[] params = { SDFKeywords.IMPORT.name(), id.getCurrentID()};
				Util.displayMessage(DnqcbSdfRes.msg.DNQB0009I.toString() + " " + res.getString(DnqcbSdfRes.msg.DNQB0009I.name()), params);
				// The queues are closed only on the success path; none of the catch blocks close
				// them.
				ctrlQueue.close();
				
				inpQueue.closeQueue();
				
			} catch (OptionException e)	{
				Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0037E.name()), e.getMessage(), e.getErrorInfo() );
				LOGGER.log(Level.SEVERE, FCT_IMPORT, e);
				rc = 8;
				
			} catch (SDFInvalidFileException e) {
				Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0025E.name()), e.getErrorParam(res));
				LOGGER.log(Level.SEVERE, FCT_IMPORT, e );
				rc = 8;
				
			} catch (OutOfMemoryError e) {
				// The handler is assumed to be an SDFInputFile so that the number of records
				// loaded can be reported with the max heap in MB and the file size. The error is
				// then rethrown.
				System.gc();
				ArrayList<SDFInternalMessage> msgInfo = ((SDFInputFile) inpFile).getMessageInfo();
				Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB2007E.name()), Runtime.getRuntime().maxMemory() / (1024 * 1024), fileSize,  msgInfo.size());
				throw(e);	// pass error to JRE
				
			} catch (UnsupportedCharsetException e) {
				String msg = null;
				// The message "NOCRLF" is mapped to its resource text, and any other message is
				// shown as is.
				if (e.getMessage().equals("NOCRLF")) {
					msg = res.getString("NOCRLF");
				} else {
					msg = e.getMessage();
				}
				Util.displayMessage(res.getString(DnqcbSdfRes.msg.DNQB0034E.name()), msg);
				rc = 8;
			}
		} catch (SDFileError e) {
			String msg;
			LOGGER.log(Level.FINE, FCT_IMPORT, e);
			// File errors raised while opening: code 5 reports the file format and returns 4, code
			// 6 and every other code return 8.
			switch (e.getErrCode()) {
				case 5:
					msg = res.getString(DnqcbSdfRes.msg.DNQB0011E.name());
					String fformat = res.getString("FTYPE" + SDFile.getFileFormat());
					Util.displayMessage(msg, fformat, opt.getFilename());	
					rc = 4;
					break;
				case 6:
					msg = res.getString(DnqcbSdfRes.msg.DNQB0032E.name());
					Util.displayMessage(msg, opt.getFilename());
					rc = 8;
					break;
				default:
					msg = res.getString(DnqcbSdfRes.msg.DNQB0033E.name());
					Util.displayMessage(msg, opt.getFilename());
					rc = 8;
					break;
			}
		}
		return rc;
	}
}
