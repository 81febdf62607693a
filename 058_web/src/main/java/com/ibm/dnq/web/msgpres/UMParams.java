package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.Parameters;

/**
 * Parameter and button names of the UserModelPanel and interpretation
 * of the submitted parameters.
 *
 */
public final class UMParams {

	public static final String PARAM_FORMAT = "format";
	public static final String PARAM_DATE = "date";
	public static final String PARAM_MSG_TYPE = "msgtype";
	public static final String PARAM_CONTENT = "content";

	public static final String BUTTON_PARSE = "button.parse";
	public static final String BUTTON_PROCEED = "button.proceed";
	public static final String BUTTON_QUIT = "button.quit";

	/**
	 * The private constructor of UMNames makes this the only instance.
	 */
	public static final UMNames NAMES = new UMNames();


	/**
	 * This class collects UserModelPanel specific parameter names
	 * and button names.
	 */
	public static final class UMNames {
		private UMNames() { }
		public final String getParamFormat() { return PARAM_FORMAT; }
		public final String getParamDate() { return PARAM_DATE; }
		public final String getParamMessageType() { return PARAM_MSG_TYPE; }
		public final String getParamContent() { return PARAM_CONTENT; }
		public final String getButtonParse() { return BUTTON_PARSE; }
		public final String getButtonProceed() { return BUTTON_PROCEED; }
		public final String getButtonQuit() { return BUTTON_QUIT; }
	}


	/**
	 * Defines the kind of submit.
	 */
	public static enum SubmitType {
		UNKNOWN, PARSE, PROCEED, QUIT;
	}


	/**
	 * Describes a submit event together with its parameters.
	 */
	public static final class Event {
		private final SubmitType submit_type;
		private final Parameters submit_params;

		protected Event(SubmitType st, Parameters p) {
			this.submit_type = st;
			this.submit_params = p;
		}

		public final SubmitType getType() { return submit_type; }
		public final Parameters getParams() { return submit_params; }
	}


	/**
	 * Holds only constants and static methods; not instantiable.
	 */
	private UMParams() {
	}


	/**
	 * Read and interpret the parameters retrieved from POST as name-value pairs.
	 */
	public static final Event interpretParams(Parameters params) {
		// provide values that were input on UM page
		SubmitType st = null; // mandatory

		// When several button names are posted, PARSE wins over PROCEED, which wins over QUIT.
		if (params.containsName(BUTTON_PARSE))
			st = SubmitType.PARSE;
		else if (params.containsName(BUTTON_PROCEED))
			st = SubmitType.PROCEED;
		else if (params.containsName(BUTTON_QUIT))
			st = SubmitType.QUIT;
		else
			st = SubmitType.UNKNOWN;

		// The parameters are passed through as the same object.
		Event result = new Event(st, params);
		return result;
	}

}
