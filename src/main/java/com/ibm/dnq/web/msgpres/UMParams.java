package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.Parameters;

/**
 * Parameter definitions and utilities for processing the UM action that
 * receives end user uploaded messages.
 * <p>
 * This class groups form field names, submit button names and submit types.
 */
public final class UMParams
{
	/** Format parameter. */
	public static final String PARAM_FORMAT = "format";

	/** Date parameter. */
	public static final String PARAM_DATE = "date";

	/** Message type parameter. */
	public static final String PARAM_MSG_TYPE = "msgtype";

	/** Message content parameter. */
	public static final String PARAM_CONTENT = "content";

	/** Parse button submit. */
	public static final String BUTTON_PARSE = "button.parse";

	/** Proceed button submit. */
	public static final String BUTTON_PROCEED = "button.proceed";

	/** Quit button submit. */
	public static final String BUTTON_QUIT = "button.quit";


	/** Parameter names. */
	public static final UMNames NAMES = new UMNames();


	/**
	 * Names of request parameters, for form submissions.
	 */
	public static final class UMNames
	{
		/**
		 * The only instance is NAMES; its getters expose the class constants as instance methods.
		 */
		private UMNames()
		{
		}

		/**
		 * Name of format parameter.
		 */
		public final String getParamFormat()
		{
			return PARAM_FORMAT;
		}

		/**
		 * Name of date parameter.
		 */
		public final String getParamDate()
		{
			return PARAM_DATE;
		}


		/**
		 * Name of message type parameter.
		 */
		public final String getParamMessageType()
		{
			return PARAM_MSG_TYPE;
		}

		/**
		 * Name of content parameter.
		 */
		public final String getParamContent()
		{
			return PARAM_CONTENT;
		}


		/**
		 * Name of parse button.
		 */
		public final String getButtonParse()
		{
			return BUTTON_PARSE;
		}

		/**
		 * Name of proceed button.
		 */
		public final String getButtonProceed()
		{
			return BUTTON_PROCEED;
		}

		/**
		 * Name of quit button.
		 */
		public final String getButtonQuit()
		{
			return BUTTON_QUIT;
		}
	}


	/**
	 * Holds only constants and static helpers; never instantiated.
	 */
	private UMParams()
	{
	}


	/**
	 * The identifier for the submit action.
	 */
	public enum SubmitType
	{
		UNKNOWN,
		PARSE,
		PROCEED,
		QUIT;
	}

	/**
	 * The submit event data.
	 */
	public static final class Event
	{
		private final SubmitType submit_type;
		private final Parameters submit_params;

		/**
		 * The parameters are kept by reference, not copied.
		 */
		protected Event(final SubmitType st, final Parameters p)
		{
			submit_type = st;
			submit_params = p;
		}

		public final SubmitType getType()
		{
			return submit_type;
		}

		public final Parameters getParams()
		{
			return submit_params;
		}
	}

	/**
	 * Evaluate parameters of the request, using tests for presence of parse,
	 * proceed, and quit buttons.
	 *
	 * @return The submit event; its type is {@link SubmitType#UNKNOWN} if no
	 *         known button is present.
	 */
	public static final Event interpretParams(final Parameters params)
	{
		SubmitType st = null;
		// If several buttons are present, parse wins over proceed and proceed over quit. params
		// must not be null.
		if (params.containsName(BUTTON_PARSE))
		{
			st = SubmitType.PARSE;
		}
		else
		if (params.containsName(BUTTON_PROCEED))
		{
			st = SubmitType.PROCEED;
		}
		else
		if (params.containsName(BUTTON_QUIT))
		{
			st = SubmitType.QUIT;
		}
		else
		{
			// The returned event never has a null type.
			st = SubmitType.UNKNOWN;
		}

		Event result = new Event(st, params);
		return result;
	}
}
