package com.ibm.dnp.admt.common;

import com.ibm.dnp.admt.AdminToolMessages;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.use.SafeDateFormat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

/**
 * Interface defining constants and methods needed for reporting mechanisms.<br>
 * 
 */
public interface Reporting
{	    
	/**
	 * Types of reports.<br>
	 * 
	 * Implementations may restrict these types as they see fit.
	 * 
	 */
	public enum RLevel
	{
		// The order matters: the file reporter compares ordinals against DEFAULT.
		ERROR,
		INFO,
		DEFAULT,
		DEBUG;
	}
	
	/**
	 * Default implementation of {@code Reporting}.<br>
	 * 
	 * All reporting calls on this object do nothing.<br>
	 * 
	 */
	public static class DefaultReporting implements Reporting
	{
		/**
		 * A canonical instance of this class.
		 */
		public static final Reporting DEFAULT = new DefaultReporting();
		
		// see parent interface
		public void log(String msg) {}
		
		// see parent interface
		public void log(RLevel l, String msg) {}
		
		// see parent interface
		public void log(RLevel l, String msg, Throwable ex) {}

		// see parent interface
		public void log(LocMessage lm) {}

		// see parent interface
		public void log(LocMessage lm, Throwable ex) {} 

		// see parent interface
		public void log(RLevel l, LocMessage lm) {}

		// see parent interface
		public void log(RLevel l, LocMessage lm, Throwable ex) {}
	}
	
	/**
	 * Implementation of {@code Reporting} using a
	 * {@code PrintWriter} as a destination.
	 * 
	 * Messages and exceptions are printed one after another
	 * as they arrive.  
	 * 
	 */
	public static class FileReporting implements Reporting
	{	
		/**
		 * The 'Z' is quoted, so it is literal text rather than an offset derived from the
		 * formatter's time zone.
		 */
		private static final SafeDateFormat DATE_TIME_FORMAT = new SafeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		
		/**
		 * Gets the {@code RLevel} that is consistent with
		 * {@code lm}.
		 * 
		 * @param lm
		 * 		the {@code LocMessage} to test.
		 * @return
		 * 		the corresponding {@code RLevel}.
		 */
		public static final RLevel getLevelFor(LocMessage lm)
		{
			RLevel l = RLevel.INFO;
			// Levels above INFO, such as WARNING or SEVERE, map to ERROR. A null lm, and anything
			// at or below INFO, map to INFO.
			if (lm != null && lm.getLevel(null).intValue() > Level.INFO.intValue())
				l = RLevel.ERROR;
			return l;
		}
		
		/**
		 * Creates a new {@code FileReporting} instance that
		 * logs to a {@code File}.
		 * 
		 * @param logfile
		 * 		the report file as a {@code File}.
		 * @param append
		 * 		whether to append to an existing file.
		 * @throws IOException
		 * 		if an I/O exception of some sort has occurred.
		 */
		public FileReporting(File logfile, boolean append) throws IOException
		{
			// The file is opened at once, and with append false an existing file is truncated.
			this(new PrintWriter(new FileWriter(logfile, append)));
		}
		
		/**
		 * Creates a new {@code FileReporting} instance that will
		 * use {@code target} as the {@code PrintWriter} for
		 * sending reports.
		 * 
		 * @param target
		 * 		the destination writer.
		 * @throws NullPointerException
		 * 		if {@code target} is {@code null}.
		 */
		public FileReporting(PrintWriter target)
		{
			// Rejected here so every print call can use outputWriter without a null test.
			if (target == null)
				throw new NullPointerException("PrintWriter");
			this.outputWriter = target;
		}
		
		/**
		 * Gets the writer that this object uses for
		 * report creation.<br>
		 * 
		 * @return
		 * 		the associated {@code PrintWriter}.
		 */
		public final PrintWriter getWriter()
		{
			return this.outputWriter;
		}
		
		// see parent interface
		public final void log(String msg)
		{
			this.print(RLevel.DEFAULT, msg, null);
		}

		// see parent interface
		public final void log(RLevel l, String msg)
		{
			this.print(l, msg, null);
		}

		// see parent interface
		public final void log(RLevel l, String msg, Throwable ex)
		{
			this.print(l, msg, ex);
		}

		// see parent interface
		public final void log(LocMessage lm)
		{
			// A null lm is printed as an empty message at INFO level.
			this.print(getLevelFor(lm), (lm != null ? lm.format(null) : null), null);
		}

		// see parent interface
		public final void log(LocMessage lm, Throwable ex)
		{
			this.print(getLevelFor(lm), (lm != null ? lm.format(null) : null), ex);
		}

		// see parent interface
		public final void log(RLevel l, LocMessage lm)
		{
			this.print(l, (lm != null ? lm.format(null) : null), null);
		}

		// see parent interface
		public final void log(RLevel l, LocMessage lm, Throwable ex)
		{
			this.print(l, (lm != null ? lm.format(null) : null), ex);
		}
		
		/**
		 * Prints a message and/or an exception to the
		 * file represented by this object.<br>
		 * 
		 * @param l
		 * 		the level with which these are associated.
		 * @param msg
		 * 		the message to print; may be {@code null}.
		 * @param ex
		 * 		the exception to put in the file; may be {@code null}.
		 */
		protected void print(RLevel l, String msg, Throwable ex)
		{
			// A null level is treated as DEFAULT, and a null message prints as an empty line body.
			if (l == null)
				l = RLevel.DEFAULT;
			if (msg == null)
				msg = "";
			long now = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder(40);
			sb.append(DATE_TIME_FORMAT.format(new Date(now))).append(' ');
			// Only DEBUG ranks above DEFAULT, so ERROR and INFO lines also carry no level name. A
			// DEBUG line reads "<timestamp> DEBUG: msg".
			if (l.ordinal() > RLevel.DEFAULT.ordinal())
				sb.append(l).append(": ");	// DEFAULT doesn't print a level name
			this.outputWriter.print(sb.toString());
			this.outputWriter.println(msg);
			if (ex != null)
				ex.printStackTrace(this.outputWriter);
			// PrintWriter never throws on write failures; checkError flushes and reports them
			// instead. Once set, the error flag stays on, so every later print also shows the
			// message and throws a RuntimeException.
			if (this.outputWriter.checkError())
			{
				RuntimeException rex = new RuntimeException();
				Utils.displayMessageErr(AdminToolMessages.msg.DNPT0023E.name(), msg);
				throw rex;
			}
		}
		
		protected final PrintWriter outputWriter;
	}
	
	/**
	 * Prints a message.<br> 
	 * 
	 * @param msg
	 * 		the message to show; may be {@code null}.
	 */
	void log(String msg);
	
	/**
	 * Prints a message.<br>
	 * 
	 * @param msg
	 * 		the message to print.
	 * @param l
	 * 		the level at which this message is to be reported.
	 */
	void log(RLevel l, String msg);
	
	/**
	 * Prints a message and/or an exception.<br>
	 * 
	 * @param msg
	 * 		the message to dispatch.
	 * @param l
	 * 		the level at which this message is to be reported.
	 * @param ex
	 * 		the throwable to report.
	 */
	void log(RLevel l, String msg, Throwable ex);

	/**
	 * Prints a message.<br>
	 * 
	 * @param lm
	 * 		the {@code LocMessage} to dispatch.
	 */
	void log(LocMessage lm);
	
	/**
	 * Prints a message and/or an exception.<br>
	 * 
	 * @param lm
	 * 		the {@code LocMessage} to dispatch.
	 * @param ex
	 * 		the throwable to report.
	 */
	void log(LocMessage lm, Throwable ex);
	
	/**
	 * Prints a message.<br>
	 * 
	 * @param l
	 * 		the level at which this message is to be reported.
	 * @param lm
	 * 		the message to dispatch.
	 */
	void log(RLevel l, LocMessage lm);
	
	/**
	 * Prints a message and/or an exception.<br>
	 * 
	 * @param lm
	 * 		the message to dispatch.
	 * @param l
	 * 		the level at which this message is to be reported.
	 * @param ex
	 * 		the throwable to report.
	 */
	void log(RLevel l, LocMessage lm, Throwable ex);
}
