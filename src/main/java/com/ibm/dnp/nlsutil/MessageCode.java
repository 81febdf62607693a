package com.ibm.dnp.nlsutil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * A message id (e.g. DNQE1301E) with the bundle and key of its text. The last character of the
 * id gives the level: E = SEVERE, W = WARNING, anything else INFO.
 */
public final class MessageCode implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String code;
	private final String bundleName;
	private final String key;
	private final transient ClassLoader loader;
	/** Kept as given; every caller passes false. */
	private final boolean flag;
	/** Kept as given; every caller passes null. */
	private final transient Object data;

	public MessageCode(String code, String bundleName, String key, ClassLoader loader, boolean flag, Object data)
	{
		this.code = code;
		this.bundleName = bundleName;
		this.key = key;
		this.loader = loader;
		this.flag = flag;
		this.data = data;
	}

	public String getCode()
	{
		return code;
	}

	public String getKey()
	{
		return key;
	}

	public Level getLevel()
	{
		char c = code == null || code.isEmpty() ? 'I' : code.charAt(code.length() - 1);
		return c == 'E' ? Level.SEVERE : c == 'W' ? Level.WARNING : Level.INFO;
	}

	/** Formats the text in the default locale; see {@link #format(Locale, Object[])}. */
	public String format(Object[] args)
	{
		return format(null, args);
	}

	/** The text of the message in the default locale, without arguments. */
	public String msg()
	{
		return format(null, null);
	}

	/**
	 * Formats the text of this code from its bundle with the arguments, prefixed by the code.
	 * A missing bundle or key gives the code followed by the arguments.
	 */
	public String format(Locale locale, Object[] args)
	{
		Locale l = locale == null ? Locale.getDefault() : locale;
		String text;
		try {
			ResourceBundle rb = loader == null ? ResourceBundle.getBundle(bundleName, l)
					: ResourceBundle.getBundle(bundleName, l, loader);
			String pattern = rb.getString(key);
			text = args == null || args.length == 0 ? pattern.replace("''", "'") : new MessageFormat(pattern, l).format(args);
		} catch (MissingResourceException x) {
			StringBuilder sb = new StringBuilder();
			if (args != null)
				for (Object a : args)
					sb.append(sb.length() == 0 ? "" : ", ").append(a);
			text = sb.toString();
		}
		return text.isEmpty() ? code : code + ": " + text;
	}

	@Override
	public String toString()
	{
		return code;
	}
}
