package com.ibm.dnq.util;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;

import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class MerUtil {

	private static final String CLS = MerUtil.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);


	public static final String CUSTOM_USER_ACTION_PREFIX = "custom:";


	private static final String HEXCHAR = "0123456789abcdef";


	// Used by {@link MerUtil#checkArguments(Enum<?>,int,String[],String)}
	public static final Pattern SANITY_PATTERN;
	static {
		// A compile failure here aborts initialization of the whole class.
		try {
			SANITY_PATTERN = Pattern.compile("[A-Za-z0-9.\\-_]+");
		}
		catch (Exception x) {
			throw new RuntimeException(x);
		}
	}



	private MerUtil() {
		// utility class
	}


	/**
	 * Returns true if the specified purpose allows edit (i.e. is create or edit).
	 * @param qp {@link QueuePurpose}
	 * @return boolean
	 */
	public static final boolean allowsEdit(QueuePurpose qp) {
		return qp == QueuePurpose.CREATE
			|| qp == QueuePurpose.EDIT;
	}


	/**
	 * Returns true if the specified queue (id) allows edit (i.e. purpose is create or edit).
	 * @param qid {@link QueueID}
	 * @return boolean
	 */
	public static final boolean allowsEdit(QueueID qid) {
		// A null queue id gives false, as do the other overloads for null input.
		return qid == null? false: allowsEdit(qid.getPurpose());
	}


	/**
	 * Returns true if the specified queue allows edit (i.e. purpose is create or edit).
	 * @param qmo {@link QueueMO}
	 * @return boolean
	 */
	public static final boolean allowsEdit(QueueMO qmo) {
		return qmo == null? false: allowsEdit(qmo.getID().getPurpose());
	}


	/**
	 * Returns true if the specified purpose blocks LCU (i.e. is double auth or retype).
	 * @param qp {@link QueuePurpose}
	 * @return boolean
	 */
	public static final boolean blocksLCU(QueuePurpose qp) {
		return qp == QueuePurpose.DOUBLEAUTH
			|| qp == QueuePurpose.RETYPE;
	}


	/**
	 * Returns true if the specified queue (id) blocks LCU (i.e. purpose is double auth or retype).
	 * @param qid {@link QueueID}
	 * @return boolean
	 */
	public static final boolean blocksLCU(QueueID qid) {
		return qid == null? false: blocksLCU(qid.getPurpose());
	}


	/**
	 * Returns true if the specified queue blocks LCU (i.e. purpose is double auth or retype).
	 * @param qmo {@link QueueMO}
	 * @return boolean
	 */
	public static final boolean blocksLCU(QueueMO qmo) {
		return qmo == null? false: blocksLCU(qmo.getID().getPurpose());
	}


	/**
	 * Returns true if the specified queue type is main or draft.
	 * @param qt {@link QueueType}
	 * @return boolean
	 */
	public static final boolean isMainOrDraft(QueueType qt) {
		return qt == QueueType.MAIN
			|| qt == QueueType.DRAFT;
	}


	/**
	 * Returns true if the specified queue (id) type is main or draft.
	 * @param qid {@link QueueID}
	 * @return boolean
	 */
	public static final boolean isMainOrDraft(QueueID qid) {
		return qid == null? false: isMainOrDraft(qid.getType());
	}


	/**
	 * Returns true if the specified queue type is main or draft.
	 * @param qmo {@link QueueMO}
	 * @return boolean
	 */
	public static final boolean isMainOrDraft(QueueMO qmo) {
		return qmo == null? false: isMainOrDraft(qmo.getID().getType());
	}


	/**
	 * Returns true if the specified user action is a custom user action (i.e. starts with {@link MerUtil#CUSTOM_USER_ACTION_PREFIX}).
	 * @param ua {@link String}
	 * @return boolean
	 */
	public static final boolean isCustomUserAction(String ua) {
		// The prefix match is case-sensitive; null gives false.
		return ua != null && ua.startsWith(CUSTOM_USER_ACTION_PREFIX);
	}


	/**
	 * Checks whether a BIC is a test BIC.
	 * @param bic BIC
	 * @return <i>true</i> or <i>false</i>
	 */
	public static final boolean isTestBIC(String bic) {
        // The eighth character (index 7) decides; strings of seven characters or fewer are never
        // test BICs.
        return (bic != null) && (bic.length() > 7) && (bic.charAt(7) == '0');
    }


	/**
	 * Returns the appropriate queue types to display based on the supplied purpose.
	 * @param qp {@link QueuePurpose}
	 * @return {@link EnumSet}of {@link QueueType}s
	 */
	public static final EnumSet<QueueType> getQueueTypes(QueuePurpose qp) {
		// A switch on a null enum would throw, hence the early empty set.
		if (qp == null) {
			return EnumSet.noneOf(QueueType.class);
		}
		EnumSet<QueueType> result = null;
		// Each call returns a new, modifiable set; purposes not listed give an empty set.
		switch(qp) {
			case CREATE:
				result = EnumSet.<QueueType>of(QueueType.MAIN, QueueType.DRAFT, QueueType.TEMPLATE, QueueType.BACKOUT);
				break;
			case EDIT:
				result = EnumSet.<QueueType>of(QueueType.MAIN, QueueType.DRAFT, QueueType.REDIRECT, QueueType.BACKOUT);
				break;
			case DISPLAY:
			case AUTHORIZE:
			case DOUBLEAUTH:
			case RETYPE:
			case APPLICATION:
				result = EnumSet.<QueueType>of(QueueType.MAIN, QueueType.REDIRECT, QueueType.BACKOUT);
				break;
			default:
				result = EnumSet.noneOf(QueueType.class);
				break;
		}
		return result;
	}


	/**
	 * <p>Returns the hexadecimal representation of a byte array.</p>
	 * @param raw {@link byte[]}
	 * @return {@link String}
	 */
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}

		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (byte b : raw) {
			// Masking before the shift strips the sign of the byte: (byte)0xAB is -85, yet gives
			// 10 and 11, so "ab". Output is always lower case, two characters per byte; an empty
			// array gives an empty string.
			hex.append(HEXCHAR.charAt((b & 0xF0) >> 4)).append(HEXCHAR.charAt((b & 0x0F)));
		}

		return hex.toString();
	}


	/**
	 * <p>Checks the arguments in a path.</p>
	 * <p>Returns true if:
	 *	<ul>
	 *		<li>The number of fields is as expected.</li>
	 *		<li>Each of the fields matches the {@link MerUtil#SANITY_PATTERN}.</li>
	 *	</ul>
	 * </p>
	 * @param at Action type, just used for logging.
	 * @param expected expected number of fields
	 * @param fields array of arguments (fields) from the path, including one field identifying the action, so it is one more than the expected arguments
	 * @param path used only for logging
	 * @return boolean
	 */
	public static boolean checkArguments(Enum<?> at, int expected, String[] fields, String path) {
		// fields must not be null; at is dereferenced only when FINE logging is enabled and a
		// check fails.
		final String MTH = "checkArguments";
		// fields holds the action as well as its arguments, so two expected arguments need three
		// fields.
		if (fields.length != expected+1) {		// because path/command is part of fields
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CLS, MTH, at.name() + ": expected " + expected + " arguments but got " + (fields.length-1));
				if (path != null && path.length() > 0) {
					LOGGER.logp(Level.FINE, CLS, MTH, path);
				}
			}
			return false;
		}
		for (final String field : fields) {
			// Null and empty fields are not checked; every other field must consist wholly of
			// letters, digits, dots, hyphens or underscores.
			if (field != null && field.length() > 0 && !SANITY_PATTERN.matcher(field).matches()) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CLS, MTH, at.name() + ": insane element in path " + path);
				}
				return false;
			}
		}

		return true;
	}

}
