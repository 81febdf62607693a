package com.ibm.dnq.queue.impl;

import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.nlsutil.MessageConst;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtil {

    /**
     * logSevere
     * @param ex An exception
     * @return The exception
     */
	public final static <T extends Exception> T logSevere(T ex) {

		// Get the location where this method called
			StackTraceElement element = ex.getStackTrace()[0];
			String clazz = element.getClassName();
			String method = element.getMethodName()+'['+element.getLineNumber()+']';

		// Create the logger that belongs to the class that calls the logger method
			Logger logger = Logger.getLogger(clazz);

		// Cool run the logger
			logger.logp(Level.SEVERE, clazz, method, ex.getMessage(), ex);

		return ex;
	}
	
    /**
     * log
     * @param ex An exception
     * @return The exception
     */
	public final static <T extends Exception & Message> T log(T ex) {


		// Get the location where this method called
			StackTraceElement element = ex.getStackTrace()[0];
			String clazz = element.getClassName();
			String method = element.getMethodName()+'['+element.getLineNumber()+']';

		// Create the logger that belongs to the class that calls the logger method
			Logger logger = Logger.getLogger(clazz);

		// Cool run the logger
			com.ibm.dnp.nlsutil.LogUtil.log(logger, clazz, method, ex);

		return ex;
	}
	
    /**
     * log
     * @param msg A message logged before the exception
     * @param ex An exception
     * @return The exception
     */
	public final static <T extends Exception & Message> T log(String msg, T ex) {

		// Get the location where this method called
			StackTraceElement element = ex.getStackTrace()[0];
			String clazz = element.getClassName();
			String method = element.getMethodName()+'['+element.getLineNumber()+']';

		// Create the logger that belongs to the class that calls the logger method
			Logger logger = Logger.getLogger(clazz);

			MessageConst.CodeType mct = MessageConst.CodeType.USER_RSP;
			Message message = (Message)ex;
			
			Level lvl = message.getLevel(mct);
			logger.logp(lvl, clazz, method, msg);
			
		// Cool run the logger
			com.ibm.dnp.nlsutil.LogUtil.log(logger, clazz, method, ex);

		return ex;
	}

}
