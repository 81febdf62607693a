/*
 * Process exit codes, ordered by severity in steps of four: 0 for success through 16 for a system
 * error.
 */
package com.ibm.dnp.admt.common;

public class ExitCode {
	public static final int XC_OK = 0;
    public static final int XC_PARTIAL_OK = 4;
    public static final int XC_USER_ERROR = 8;
    public static final int XC_ENV_ERROR = 12;
    public static final int XC_SYSTEM_ERROR = 16;
    
    private ExitCode() {
        // constants holder, not instantiable
    }
}
