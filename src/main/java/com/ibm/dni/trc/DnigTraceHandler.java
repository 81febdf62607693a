package com.ibm.dni.trc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes log records as trace lines to the file {@value #FILE_NAME} in a directory: time (UTC),
 * thread, component code of the logger (longest matching package prefix), level, source and
 * message, then the stack of a thrown exception.
 */
public class DnigTraceHandler extends Handler
{
	public static final String FILE_NAME = "dnitrace.log";

	private final File file;
	private final Map<String, String> packageToCode;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private final SimpleFormatter textFormatter = new SimpleFormatter();
	private PrintWriter out;

	/**
	 * @param dir the trace directory (created when missing)
	 * @param packageToCode package prefixes and the component codes shown for them
	 */
	public DnigTraceHandler(String dir, Map<String, String> packageToCode)
	{
		file = new File(dir, FILE_NAME);
		this.packageToCode = new HashMap<String, String>(packageToCode);
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public synchronized void publish(LogRecord rec)
	{
		if (!isLoggable(rec))
			return;
		try {
			if (out == null) {
				file.getParentFile().mkdirs();
				out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
			}
			out.println(timeFormat.format(new Date(rec.getMillis())) + ' ' + Thread.currentThread().getName() + ' '
					+ codeOf(rec.getLoggerName()) + ' ' + rec.getLevel() + ' ' + rec.getSourceClassName() + '.'
					+ rec.getSourceMethodName() + ' ' + textFormatter.formatMessage(rec));
			if (rec.getThrown() != null)
				rec.getThrown().printStackTrace(out);
			out.flush();
		} catch (IOException | RuntimeException x) {
			reportError(file.getPath(), x, ErrorManager.WRITE_FAILURE);
		}
	}

	private String codeOf(String logger)
	{
		String best = "", code = "-";
		if (logger != null)
			for (Map.Entry<String, String> e : packageToCode.entrySet())
				if ((logger.equals(e.getKey()) || logger.startsWith(e.getKey() + "."))
						&& e.getKey().length() > best.length()) {
					best = e.getKey();
					code = e.getValue();
				}
		return code;
	}

	@Override
	public synchronized void flush()
	{
		if (out != null)
			out.flush();
	}

	@Override
	public synchronized void close()
	{
		if (out != null)
			out.close();
		out = null;
	}
}
