package com.ibm.dnq.sdf;

import java.text.MessageFormat;

/**
 * 
 * Util provides some common utility methods to various components
 * <p>
 * 
 */

public class Util {

  private static boolean fPrintingDots = false;
  
public static final String HEXCHAR = "0123456789ABCDEF";
  
	/**
	 * Utility to transform a byte[] into a String containing hex values 
	 * Return null if byte array is null
	 * 
	 * @param b
	 * @return String
	 */
	public static String getHex( byte b[]) { 
		return getHex(b, -1);
	}
	
  /**
   * Utility to transform a byte[] into a String containing hex values
   * Return null if byte array is null
   * 
   * @param b
   * @return String
   */
  public static String getHex( byte b[], int iCols ) {
    if (b == null) return null; 
    int iColCnt = 0; 
    StringBuilder sb = new StringBuilder(2 * b.length);
    for (byte bb: b) {
      sb.append(HEXCHAR.charAt((bb & 0xF0) >> 4)).append(HEXCHAR.charAt((bb & 0xF)));
      iColCnt++;
      // With iCols > 0 a newline follows every iCols bytes, including after the last byte when the
      // length is a multiple. iCols <= 0 gives one unbroken line.
      if ( (iCols > 0) && ((iColCnt % iCols) == 0)) {
        sb.append(Constants.NEWLINE);
      }
    }
    return sb.toString();
  }
	
	/**
	 * Display a message on the console.
	 * 
	 * @param msg
	 *            to by displayed to console
	 * @param parms
	 *            as variable number of inserts for the message
	 */
	public static void displayMessage(String msg, Object... parms) {
		MessageFormat mf;

		// msg uses MessageFormat syntax, so a single quote must be doubled to appear in the
		// output.
		mf = new MessageFormat(msg);
		// Add a new-line to the dots
		if (fPrintingDots) {
			System.out.println();
			fPrintingDots = false;
		}
		System.out.println(mf.format(parms));
	}
	
	public static void setPrintingDots( boolean printingDots ) {
		fPrintingDots = printingDots;
	}
	
	/**
	 * Formats as hh:mm:ss.mmm; for example, 3723004 ms gives "01:02:03.004". Hours take two
	 * positions, so results hold for non-negative values under 100 hours.
	 */
	protected static String formatElapsed(long msecs) {

	    int hh, mm, ss, mmm;
	    int tmp;
	    StringBuilder sb;

	    tmp = (int) (msecs / (60 * 60 * 1000));
	    msecs -= tmp * (60 * 60 * 1000);
	    hh = tmp;
	    tmp = (int) (msecs / (60 * 1000));
	    msecs -= tmp * (60 * 1000);
	    mm = tmp;
	    tmp = (int) (msecs / (1000));
	    msecs -= tmp * (1000);
	    ss = tmp;
	    mmm = (int) msecs;
	    sb = new StringBuilder(32);
	    sb.append((char) ('0' + hh / 10));
	    sb.append((char) ('0' + hh % 10));
	    sb.append(':');
	    sb.append((char) ('0' + mm / 10));
	    sb.append((char) ('0' + mm % 10));
	    sb.append(':');
	    sb.append((char) ('0' + ss / 10));
	    sb.append((char) ('0' + ss % 10));
	    sb.append('.');
	    if (mmm < 10) {
	      sb.append('0').append('0');
	    } else if (mmm < 100) {
	      sb.append('0');
	    }
	    sb.append(mmm);
	    return sb.toString();
	  }
	
}
