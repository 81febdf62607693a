package com.ibm.dnq.sdf;

import java.util.IllegalFormatConversionException;
import java.util.UnknownFormatConversionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TemplateInfo is responsible for the data mapping and conversion within export
 * process. TemplateInfo is initiated by command line options for every
 * template.<br>
 * 
 */
public class TemplateInfo {
  private final static String CLS = TemplateInfo.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  

	private String strQName;
	private String opt;
	private String orgParam = null;
	private String strLTMap = null;
	private int iCounter = 1;

	public TemplateInfo(String sel) {
  	TraceHelper.traceEntry(LOGGER,CLS,sel);
		// The specification is "queue;format;mapping"; the limit of 3 keeps any further semicolons
		// inside the mapping part.
		String[] sa = sel.split(";", 3);

		strQName = sa[0];
		// Queue names are limited to 48 characters.
		if (strQName.length()>48)
			throw new IllegalArgumentException("Queue name length");
		try {
			if (sa.length > 1) {
				opt = sa[1];
				orgParam = opt;
				// Rewrites the format to positional arguments: %d with optional width is the
				// counter, %t the queue manager and %s the queue. For example, "Q%3d-%t" becomes
				// "Q%1$3d-%2$s".
				opt = opt.replaceAll("\\%(\\d*?)?d", "\\%1\\$$1d")
						.replaceAll("\\%t", "\\%2\\$s")
						.replaceAll("\\%s", "\\%3\\$s");
			}
			iCounter = 1;
			if (sa.length > 2) {
				strLTMap = sa[2];
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,opt, e);
		}
		// With no format part the description is just the counter: "1", "2", ...
		if (opt == null || opt.isEmpty()) {
			opt = "%d";
		}
	}

	/**
	 * Return the Queue Name associated with the Queue Specification
	 * 
	 * @return target Queue Name
	 */
	public String getTargetQueueName() {
		return strQName;
	}

	/**
	 * Generate the description for a queue with the template and values
	 * 
	 * @param pmdQM
	 *            - Queue Manager name to be used in the substitution
	 * @param pmdQueue
	 *            - Queue name to be used in the substitution
	 * 
	 * @return Description string derived from the format specification
	 * @throws IllegalArgumentException if the description is too long
	 */
	public String genDescription(String pmdQM, String pmdQueue) {
    TraceHelper.traceEntry(LOGGER, CLS, pmdQM);
		String rc = null;
		try {
			 // The counter advances before formatting, so it also advances when formatting fails.
			 rc = String.format(opt, iCounter++, pmdQM, pmdQueue);
			// A format that produces the text "null" gives a null description.
			if ("null".equals(rc)) // keep literal null
				rc = null;
    } catch (UnknownFormatConversionException e) {//use default format
    	rc = orgParam;
    	LOGGER.log(Level.SEVERE,opt, e);
		} catch (IllegalFormatConversionException e) {//use default format
    	rc = orgParam;
    	LOGGER.log(Level.SEVERE,opt, e);
		} 
		// Descriptions over 512 characters are rejected.
		if (rc!=null && rc.length() > 512)
			throw new IllegalArgumentException("description length");
	  TraceHelper.traceExit(LOGGER, CLS, rc);
		return rc;
	}

	/**
	 * Get the Label To Queue Mapping string for this template
	 */
	public String getLTMapping() {
		return strLTMap;
	}

}
