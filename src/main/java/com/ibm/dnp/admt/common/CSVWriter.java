package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnq.admt.mer.MerDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to create a CSV file.
 */


public class CSVWriter {
	
	static Locale loc = new Locale ("en", "US");
	static ResourceBundle res = ResourceBundle.getBundle("com.ibm.dnp.admt.AdminToolMessages",CSVWriter.loc);
	private static final String CLASS = CSVWriter.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS);
	
	private static char COLUMNSEPERATOR = '\t';
	private static String ENCODING = "UTF-8";
	private static char TEXTSEPERATOR = '"';
	private static final String NEW_LINE_SEPARATOR = "\n";
	private static final String OU = MerDB.Messages.OrgUnit.denom();
	private static final String QUEUE = MerDB.Messages.Queue.denom() + "NAME";
	private static final String QUEUETYPE = MerDB.Messages.QueueType.denom();
	private static final String ID = "MSGID";
	private static final String MESSAGEDOMAIN = MerDB.Messages.MsgDomain.denom();
	private static final String MSGTYPE = MerDB.Messages.MsgType.denom();
	private static final String STORETIME = MerDB.Messages.StoreTime.denom();
	private static final String MSGDEFSET = "MSGDEFSET";
	private static final String OLDMSGDEFSET = "OLDMSGDEFSET";
	private static final String NEWMSGDEFSET = "NEWMSGDEFSET";
	private static final String MIGRATE = "MIGRATED";
	private static final String ADDITIONALINFO = "ADDITIONALINFO";
	
	OutputStreamWriter output = null;
	File file = null;
	StringBuilder sb = null;
	String fileName = "";
	
	/**
	 * This method should be called before any rows are added.
	 * @param filename name of the file to create.
	 * @throws WbifnException
	 */
	public void createCSVWriter(String filename) throws WbifnException
	{
		fileName = filename;
		file = new File(filename);
		if (!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
                Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT1000E.name()), filename);
                LOGGER.logp(Level.SEVERE, CLASS, "failcreateFile", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT1000E.name()),filename));
				throw new WbifnException(12);
			}
		}
		if (!file.canWrite())
		{
            Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT1001E.name()), filename);
            LOGGER.logp(Level.SEVERE, CLASS, "failwriteFile", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT1001E.name()),filename));
			throw new WbifnException(12);
		}
		try {
			output = new OutputStreamWriter(
		          new FileOutputStream(file, false),
		          Charset.forName(ENCODING).newEncoder() );
			sb = new StringBuilder();
		} catch (IOException e) {
            LOGGER.logp(Level.SEVERE, CLASS, "failFileWriter", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT0005E.name()),e.toString()));
			throw new WbifnException(12);
		}
		
	}
	
	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}
	/**
	 * Add header tags for the columns in a csv file
	 * 
	 * @throws IOException
	 */
	public void createHeaderListOutput() throws IOException
	{
		final String METHOD = "createHeaderList";
		LOGGER.entering(CLASS, METHOD);

		sb.append(ID);
		appendColumnSep();
		sb.append(OU);
		appendColumnSep();
		sb.append(QUEUE);
		appendColumnSep();
		sb.append(QUEUETYPE);
		appendColumnSep();
		sb.append(MESSAGEDOMAIN);
		appendColumnSep();
		sb.append(MSGTYPE);
		appendColumnSep();
		sb.append(STORETIME);
		appendColumnSep();
		sb.append(MSGDEFSET);
		appendColumnSep();
		sb.append(ADDITIONALINFO);
		appendNewLine();
		
		LOGGER.exiting(CLASS, METHOD);
	}

	/**
	 * Add header tags for the columns in a csv file
	 * 
	 * @throws IOException
	 */
	public void createHeaderMigrateOutput() throws IOException
	{
		final String METHOD = "createHeaderMigrate";
		LOGGER.entering(CLASS, METHOD);

		sb.append(ID);
		appendColumnSep();
		sb.append(OU);
		appendColumnSep();
		sb.append(QUEUE);
		appendColumnSep();
		sb.append(QUEUETYPE);
		appendColumnSep();
		sb.append(MESSAGEDOMAIN);
		appendColumnSep();
		sb.append(MSGTYPE);
		appendColumnSep();
		sb.append(STORETIME);
		appendColumnSep();
		sb.append(OLDMSGDEFSET);
		appendColumnSep();
		sb.append(NEWMSGDEFSET);
		appendColumnSep();
		sb.append(ADDITIONALINFO);
		appendColumnSep();
		sb.append(MIGRATE);
		appendNewLine();
		
		LOGGER.exiting(CLASS, METHOD);
	}


	/**
	 * Append a row with data in the csv file
	 * 
	 * @throws IOException
	 */
	public void appendListOutput(int id, String ou, String queue, String queuetype, String msgdomain, String msgtype, String storetime, String msgdefset, String additionalInfo ) throws IOException
	{
		final String METHOD = "appendListOutput";
		LOGGER.entering(CLASS, METHOD);

		if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLASS, METHOD,"Id ["+id+"] Ou ["+ou+"] Queue ["+queue+"] QueueType ["+queuetype+"] MsgDomain ["+msgdomain+"] MsgType ["+msgtype+"] StoreTime ["+storetime+"] AdditionalInfo ["+ additionalInfo + "]");
		
		sb.append(""+id);
		appendColumnSep();
		if (ou != null) {
			sb.append(ou.trim());
		} else {
			sb.append(ou);
			
		}
		appendColumnSep();
		if (queue != null) {
			sb.append(queue.trim());
		} else {
			sb.append(queue);
			
		}
		appendColumnSep();
		if (queuetype != null) {
			sb.append(queuetype.trim());
		} else {
			sb.append(queuetype);
			
		}
		appendColumnSep();
		if (msgdomain != null) {
			sb.append(msgdomain.trim());
		} else {
			sb.append(msgdomain);
			
		}
		appendColumnSep();
		if (msgtype != null) {
			sb.append(msgtype.trim());
		} else {
			sb.append(msgtype);
			
		}
		appendColumnSep();
		if (storetime != null) {
			sb.append(storetime.trim());
		} else {
			sb.append(storetime);
			
		}	
		appendColumnSep();
		if (msgdefset != null) {
			sb.append(msgdefset.trim());
		} else {
			sb.append(msgdefset);
			
		}
		appendColumnSep();
		if (additionalInfo != null) {
			sb.append(removeSpecialCharacters(additionalInfo.trim()));
		}
		
		appendNewLine();
		
		LOGGER.exiting(CLASS, METHOD);
	}

	/**
	 * Append a row with data in the csv file
	 * 
	 * @throws IOException
	 */
	public void appendMigrateOutput(int id, String ou, String queue, String queuetype, String msgdomain, String msgtype, String storetime, String oldmsgdefset, String newmsgdefset, String additionalInfo, String migrated ) throws IOException
	{
		final String METHOD = "appendListOutput";
		LOGGER.entering(CLASS, METHOD);

		if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLASS, METHOD,"Id ["+id+"] Ou ["+ou+"] Queue ["+queue+"] QueueType ["+queuetype+"] MsgDomain ["+msgdomain+"] MsgType ["+msgtype+"] StoreTime ["+storetime+"] OldMsgDefSet ["+ oldmsgdefset + "] NewMsgDefSet ["+ newmsgdefset + "] Migrated ["+ migrated + "] AdditionalInfo ["+ additionalInfo + "]");
		
		sb.append(""+id);
		appendColumnSep();
		if (ou != null) {
			sb.append(ou.trim());
		} else {
			sb.append(ou);
			
		}
		appendColumnSep();
		if (queue != null) {
			sb.append(queue.trim());
		} else {
			sb.append(queue);
			
		}
		appendColumnSep();
		if (queuetype != null) {
			sb.append(queuetype.trim());
		} else {
			sb.append(queuetype);
			
		}
		appendColumnSep();
		if (msgdomain != null) {
			sb.append(msgdomain.trim());
		} else {
			sb.append(msgdomain);
			
		}
		appendColumnSep();
		if (msgtype != null) {
			sb.append(msgtype.trim());
		} else {
			sb.append(msgtype);
			
		}
		appendColumnSep();
		if (storetime != null) {
			sb.append(storetime.trim());
		} else {
			sb.append(storetime);	
		}
		appendColumnSep();
		if (oldmsgdefset != null) {
			sb.append(oldmsgdefset.trim());
		} else {
			sb.append(oldmsgdefset);
			
		}
		appendColumnSep();
		if (newmsgdefset != null) {
			sb.append(newmsgdefset.trim());
		} else {
			sb.append(newmsgdefset);	
		}
		appendColumnSep();
		if (additionalInfo != null) {
			sb.append(removeSpecialCharacters(additionalInfo.trim()));
		}
		appendColumnSep();
		sb.append(migrated.trim());
		
		appendNewLine();
		
		LOGGER.exiting(CLASS, METHOD);
	}
	
	/**
	 * Append a line seperator to a line
	 *
	 * @throws IOException
	 */
	public void appendNewLine() throws IOException {
		sb.append(NEW_LINE_SEPARATOR);
	}

	/**
	 * Append a column seperator between columns
	 *
	 * @throws IOException
	 */
	public void appendColumnSep() throws IOException {
		sb.append(COLUMNSEPERATOR);
	}

	/**
	 * When this method is called, every row (anything between the new line
	 * identifiers) gets written into the physical file.
	 *
	 * Do not forget to call this method after adding one or multiple rows
	 * 
	 * @throws WbifnException
	 */
	public void flush() throws WbifnException
	{
		try {
			output.append(sb.toString());
			output.flush();
		} catch (IOException ioex) {
            Utils.displayMessageErr(res.getString(AdminToolMessages.msg.DNPT1001E.name()), fileName);
            LOGGER.logp(Level.SEVERE, CLASS, "failflushFile", Utils.getMessage(res.getString(AdminToolMessages.msg.DNPT1001E.name()),fileName));
            System.err.println(sb.toString());
			throw new WbifnException(12);
		}
		sb.setLength(0);
	}

	/**
	 * Cleanup method for the resources
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		output.close();
	}
	
	public void errorPrintout()
	{
		System.err.println(sb.toString());
	}
	
	/* filter out special characters such as carriage returns, line feeds, etc.
	 */
	private String removeSpecialCharacters(String input) {
	   //\b - backspace 0x08
	   //\u0007 - alert 0x07
	   //\u000B - vertical tab 0x0B
	   //\u007F - delete 0x7f
	    String output = input.replaceAll("\r\n", " ");
	    output = output.replaceAll("[\r\n\f\t]", " ");
	    output = output.replaceAll("[\b\u0007\u000B\u007F]", "");
	    return output;
	}
	/**
	 * Reads a semicolon separated file containing queue and ou data.
	 * @param filename file to be read in
	 * @return List<String[]> list of string arrays
	 * @throws IOException
	 */
	public List<String []> parse(String filename) throws IOException {
		
		final String METHOD = "parseCsvFile";
		LOGGER.entering(CLASS, METHOD);

		LOGGER.logp(Level.FINER, CLASS, METHOD,"Filename ["+filename+"]");
		
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		List<String[]> lst = new ArrayList<String[]>();

		try {

			br = new BufferedReader(new FileReader(filename));
			while ((line = br.readLine()) != null) {

				// use semicolon as separator
				String[] list = line.split(cvsSplitBy);
				lst.add(list);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		LOGGER.exiting(CLASS, METHOD);
		return lst;

	}
}
