package com.ibm.dnq.sdf;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class LogFilter implements Filter {
    /**
     * Both fields are static, so the condition from the last filter built applies to all
     * instances.
     */
    private static String strCondition = null;
    private static  int iCnt = 0;
    
    public LogFilter() {
        iCnt++;
    }
    
    public LogFilter(String strCondition) {
        this();
        LogFilter.strCondition = strCondition;
    }

    @Override
    public boolean isLoggable(LogRecord record) {
        boolean ret = true;
        Object[] parms = record.getParameters();
        
        /*
         * Filtering applies only to records with more than one parameter whose
         * last object is a String. As long as this is not the case filtering is disabled.
         */
        if (parms != null && parms.length > 1 &&
        		strCondition != null &&
                parms[parms.length-1] instanceof String &&
                strCondition.equalsIgnoreCase((String)parms[parms.length-1])) {
            ret = false;
        }
        return ret;
    }
    
    /**
     * This is true once any filter has been constructed, with or without a condition.
     */
    public static boolean isConfigured() {
    	return iCnt>0;
    }
}
