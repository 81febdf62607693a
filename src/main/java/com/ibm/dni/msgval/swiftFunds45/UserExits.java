package com.ibm.dni.msgval.swiftFunds45;

import com.ibm.dni.msgval.MessageEditingAndValidationUserExits;
import com.ibm.dni.msgval.ValidationError;
import com.ibm.dni.msgval.cc.GetCountryCode;
import com.ibm.dni.msgval.check.Result;
import com.ibm.dni.msgval.codeword.CodeWord;
import com.ibm.dni.msgval.currency.GetCurrency;
import com.ibm.dni.msgval.general.PassedVariable;
import com.ibm.dni.msgval.general.Reference;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.parser.MessageEditingAndValidationParser;
import com.ibm.dnp.nlsutil.LocException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains the user exits using in validating a Swift message.<br>
 */
public class UserExits extends MessageEditingAndValidationUserExits {

	/**
	 * Stores the class name for use in logging messages.
	 */
	private static final String CLS = UserExits.class.getName();

	/**
	 * Stores the logger to be used.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Stores the method name for use in logging messages.
	 */
	private static final String MTHgetParser = "getParser";

	/**
	 * Stores the method name for use in logging messages.
	 */
	private static final String MTHgetVariable = "getVariable";

	/**
	 * Creates a new instance of the UserExits.<br>
	 */
	public UserExits() {
		super();
		// Adds SwiftValidationMessages to the inherited lookup, alongside the messages set up by
		// the superclass, since the rules in this class raise errors from those constants.
		messageConstLookup.addMessageConstants(SwiftValidationMessages.class, true);
	}

	/**
	 * Determines if all children present in rs for element as it fits include child values
	 *
	 * @param xmlpath the value representing the element where the child is located
	 * @param element to find children for
	 * @param rs for the child
	 * @return boolean
	 */
	boolean checkAllChildrenInRSIfPresentEquals(final String xmlpath,
			String element, final List<String> rs) throws LocException {
		// Walks element one path step at a time and returns true only if every leaf reached equals
		// one of rs.get(1) onwards. With no children, the result is vacuously true.
		String rest;
		String next;
		int pos = element.indexOf('/');
		if (pos == -1) {
			next = element;
			rest = "";
		} else {
			next = element.substring(0, pos);
			rest = element.substring(pos + 1, element.length());
		}
		// Example: for xmlpath "/D/X" and element "Pty/Nm", next is "Pty" and rest is "Nm". The
		// children become "/D/X/Pty[1]" and so on. Recursion then reads "/D/X/Pty[1]/Nm[1]/#text".
		final int numberOfChildren = api.numberOf(next,
				xmlpath);
		for (int i = 1; i <= numberOfChildren; i++) {
			final String x = xmlpath + "/" + next + "["
					+ Integer.toString(i) + "]";

			if (rest.length() == 0) {
				String value = api.read(x + "/#text");

				boolean match = false;
				// j starts at 1 because rs.get(0) holds the relative child path, not a value. Only
				// rs.get(1) onwards are the allowed literals. If read yields null, String.equals
				// returns false, so that child counts as a mismatch.
				for (int j = 1; j < rs.size() && !match; j++) {
					if (rs.get(j).equals(value)) {
						match = true;
					}
				}
				if (!match) {
					return false;
				}
			} else {
				// The first failing branch stops the whole walk.
				if (!checkAllChildrenInRSIfPresentEquals(x, rest, rs)) {
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Determines if element as it fits include child value, is any value present within rs
	 *
	 * @param xmlpath the value representing the element where the child is located
	 * @param element to find children for
	 * @param rs for the child
	 * @return boolean
	 */
	boolean checkAnyInRSEquals(final String xmlpath, String element,
			final List<String> rs) throws LocException {
		// Returns true as soon as any leaf under element equals any of rs.get(1) onwards. Returns
		// false when no leaf exists.
		String rest;
		String next;
		int pos = element.indexOf('/');
		if (pos == -1) {
			next = element;
			rest = "";
		} else {
			next = element.substring(0, pos);
			rest = element.substring(pos + 1, element.length());
		}
		final int numberOfChildren = api.numberOf(next,
				xmlpath);
		for (int i = 1; i <= numberOfChildren; i++) {
			final String x = xmlpath + "/" + next + "["
					+ Integer.toString(i) + "]";
			if (rest.length() == 0) {
				String value = api.read(x + "/#text");

				for (int j = 1; j < rs.size(); j++) {
					if (rs.get(j).equals(value)) {
						return true;
					}
				}
			} else {
				if (checkAnyInRSEquals(x, rest, rs)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Determines if element as it fits include child of parent present in rs for element as it fits does not equal value
	 *
	 * @param xmlpath the value representing the element
	 * @param element to find children for
	 * @param rs for the child
	 * @return boolean
	 */
	boolean checkAnyInRSNotEqual(final String xmlpath,
			String element, final List<String> rs) throws LocException {

		// Returns true as soon as any leaf under element differs from rs.get(1). Returns false
		// when no leaf exists.
		String rest;
		String next;
		int pos = element.indexOf('/');
		if (pos == -1) {
			next = element;
			rest = "";
		} else {
			next = element.substring(0, pos);
			rest = element.substring(pos + 1, element.length());
		}
		final int numberOfChildren = api.numberOf(next,
				xmlpath);
		for (int i = 1; i <= numberOfChildren; i++) {
			final String x = xmlpath + "/" + next + "["
					+ Integer.toString(i) + "]";

			if (rest.length() == 0) {
				String value = api.read(x + "/#text");
				// Only rs.get(1) is compared here; further prompt lines are ignored. Callers must
				// ensure rs has at least two entries, otherwise get(1) throws
				// IndexOutOfBoundsException.
				if (!rs.get(1).equals(value)) {
					return true;
				}
			} else {
				if (checkAnyInRSNotEqual(x, rest, rs)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Bulk Cross Field Validations.
	 * 
	 * @param ruleNumber
	 *            the rule number
	 * @param name
	 *            the name of the rule
	 * @param xmlPath
	 *            the XML path
	 * @param rs
	 *            the list of validation errors for the rule to be added to
	 * @throws LocException
	 *             if an unexpected error occurs
	 */
	@Override
	public void checkBulkCrossFieldValidations(int ruleNumber, String name,
			String xmlPath, List<ValidationError> rs) throws LocException {
		// Only rule 1 is handled here; every other rule number goes to the superclass.
		switch (ruleNumber) {
		case 1: {

			// MultipleSwitchOrderRule MultipleSwitchExecutionRule
			int numberOfSwitches = api.numberOf(
					name, xmlPath);
			// Repetition of the legs is only an error when the parent itself repeats. A single
			// switch may carry several legs.
			if (numberOfSwitches > 1) {
				for (int i = 1; i <= numberOfSwitches; i++) {
					final String x = xmlPath + "/" + name + "["
							+ Integer.toString(i) + "]";
					ValidationError error;

					// The redemption and subscription leg checks are independent, so one switch
					// can produce two errors.
					if (api.numberOf("RedLegDtls", x) > 1) {
						Object[] arguments = {x, "RedLegDtls"};
						// The same message is used for both parents; only the rule name differs.
						// Any name other than SwtchExctnDtls is reported as the order rule.
						if(name.equals("SwtchExctnDtls")){
							error = new ValidationError(
									SwiftValidationMessages.ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2,
									arguments,
									x,
									"MultipleSwitchExecutionRule");
						}else{
							error = new ValidationError(
									SwiftValidationMessages.ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2,
									arguments,
									x,
									"MultipleSwitchOrderRule");
						}
						rs.add(error);
					}

					if (api.numberOf("SbcptLegDtls", x) > 1) {
						Object[] arguments = {x, "SbcptLegDtls"};
						if(name.equals("SwtchExctnDtls")){
							error = new ValidationError(
									SwiftValidationMessages.ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2,
									arguments,
									x,
									"MultipleSwitchExecutionRule");
						}else{
							error = new ValidationError(
									SwiftValidationMessages.ERROR_FUNDS45_ELEMENT_CHILD_CANNOT_REPEAT_WHEN_PARENT_REPEATS_2,
									arguments,
									x,
									"MultipleSwitchOrderRule");
						}
						rs.add(error);
					}
				}
			}
		}

		// Returning here keeps rule 1 from running into the default branch as well.
		return;

		default:
			super.checkBulkCrossFieldValidations(ruleNumber, name, xmlPath, rs);
			break;
		}

	}

	/**
	 * This method checks whether or not a field is valid or not and handles
	 * user validations, where the element is a prompt/code word.<br>
	 * <br>
	 * Validation rules which explicitly have Cross Field Validations in their
	 * specification will be passed in here.<br>
	 * <br>
	 * Validation rules which can not be interpreted
	 * through the general editing and validation processing will be passed in here.<br>
	 * <br>
	 * The label and field type of the field to be validated will be passed in,
	 * and using the exit number, the required processing can be carried out,
	 * without needing to use the label. There is an API
	 * provided to allow standard processing to be invoked if it is not to be
	 * over ridden.<br>
	 * 
	 * @param exitNo
	 *            the user exit number
	 * @param prompt
	 *            the string of valid prompts as listed in the validation guide,
	 *            each valid prompt is new line separated and the valid prompts
	 *            will exactly match the prompts that were listed
	 * @param label
	 *            the label of the element being validated
	 * @param element
	 *            the element being validated
	 * @param entryNo
	 *            the entry number
	 * @param elements
	 *            the hashtable of validation elements (string names to
	 *            PassedVariable) which can be used in the validation, Hash Table
	 *            will be empty if there are no parameters
	 * @param fieldType
	 *            the type of the field
	 * @param tag
	 *            the tag of the elements being validated
	 * @return the Result object containing the result of the user exit call
	 * @throws LocException
	 *             if unexpected error occurs
	 */
	@Override
	public Result checkUser(int exitNo, String prompt, String label,
			String element, String entryNo,
			Hashtable<String, PassedVariable> elements, String fieldType, int tag)
			throws LocException {

		// Take the prompt and chop it up into its parts
		List<String> rs = new ArrayList<String>();
		int posn = 0;
		int oldPosn = 0;
		// Splits the prompt on "\n" and keeps empty segments, so "a\n\nb" gives ["a", "", "b"] and
		// a trailing newline adds a final "". rs is therefore never empty: an empty prompt yields
		// [""].
		while (((posn = prompt.indexOf("\n", oldPosn)) != -1)) {
			// If the length of this string is 0.
			if (posn - oldPosn == 0) {
				rs.add("");
			} else {
				rs.add(prompt.substring(oldPosn, posn));
			}

			oldPosn = posn + 1;
		}

		// Add the last one in
		// If the length of this string is 0.
		if (prompt.length() - oldPosn == 0) {
			rs.add("");
		} else {
			rs.add(prompt.substring(oldPosn, prompt.length()));
		}

		switch (exitNo) {
		// The servicers are compared on the first identification form present on both sides, in
		// this order: BICOrBEI, then PrtryId, then NmAndAdr. result set to true means they are the
		// same, which is the failing case. If no form is present on both sides, the rule passes.
		case 1: {
			// the exit that is needed to be passed does not take in parameters
			// it is a simple check on both the NmneeAcct/Svcr and the
			// ClntAcct/Svcr or TrfrAcct/Svcr
			// the format provides a pick list between the ClntAcct/Svcr and the
			// TrfrAcct/Svcr tags, but the short tags do not appear on the XML,
			// so the prompt is used to pick which one to compare against,
			// defaulting to the ClntAcct/Svcr
			// if the identifications are not present on both, then there is
			// no error
			// if they are present on both, then we compare the NmneeAcct/Svcr
			// with this ClntAcct/Svcr or TrfrAcct/Svcr, and an error is
			// reported when they are the same
			String compareTo = "ClntAcct/Svcr";

			// take the one which is being tested against, look at the BICOrBEI,
			// PrtryId as a pair, NmAndAdr
			if (rs.size() == 1) {
				// Only a single-line prompt of exactly "TrfrAcct" switches the comparison. Any
				// other prompt keeps ClntAcct/Svcr.
				if (rs.get(0).equals("TrfrAcct")) {
					compareTo = "TrfrAcct/Svcr";
				}
			}

			// stays true while the two servicers match
			boolean result = true;

			// test to check if they are both present
			if (api.numberOf("NmneeAcct/Svcr/NodelessChoice1/BICOrBEI",
					element) == 0 ||
					api.numberOf(compareTo + "/NodelessChoice1/BICOrBEI",
							element) == 0) {
				// check the second one
				if (api.numberOf("NmneeAcct/Svcr/NodelessChoice1/PrtryId",
						element) == 0 ||
						api.numberOf(compareTo
								+ "/NodelessChoice1/PrtryId", element) == 0) {
					// check the third one
					if (api.numberOf("NmneeAcct/Svcr/NodelessChoice1/NmAndAdr",
							element) == 0 ||
							api.numberOf(compareTo
									+ "/NodelessChoice1/NmAndAdr", element) == 0) {
						// if they are not present, then there is nothing to
						// compare
						result = false;
					} else {

						// if we get here, then we are doing a name and address
						// comparison
						// first get the values from the two nodes, check they
						// are both present (the mandatory node might not have
						// come in) and equal
						String a = api.read(element
								+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Nm/#text");
						String b = api.read(element
								+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Nm/#text");

						// Nm acts as mandatory here. If it is missing on either side, the
						// servicers are treated as different and no error is raised.
						if ((a == null) || (b == null) || (!a.equals(b))) {
							result = false;
						}
						// if they passed that test get the other values from
						// the two nodes
						else {

							a = api.read(element
									+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/AdrTp/#text");
							b = api.read(element
									+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/AdrTp/#text");

							// For optional parts, absent on both sides counts as equal. Present on
							// only one side counts as different.
							if (((a == null) && (b == null))) {
								result = true;
							} else if ((a == null) || (b == null) ||
									(!a.equals(b))) {
								result = false;
							}

							// now for the line entries
							if (result) {

								int numberOfAddrLines = api.numberOf(
										"AdrLine", element
												+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr");
								// The address lines must match in count before they are compared
								// one by one. The loop stops at the first differing line.
								if (numberOfAddrLines != api.numberOf(
										"AdrLine", element
												+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr")) {
									result = false;
								} else {
									for (int i = 1; i <= numberOfAddrLines &&
											result; i++) {
										a = api.read(element
												+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/AdrLine["
												+ i + "]/#text");
										b = api.read(element
												+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/AdrLine["
												+ i + "]/#text");

										if (((a == null) && (b == null))) {
											result = true;
										} else if ((a == null) ||
												(b == null) ||
												(!a.equals(b))) {
											result = false;
										}
									}
								}
							}

							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/StrtNm/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/StrtNm/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/BldgNb/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/BldgNb/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/PstCd/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/PstCd/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/TwnNm/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/TwnNm/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/CtrySubDvsn/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/CtrySubDvsn/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
							// if they passed that test get the other values
							// from the two nodes
							if (result) {
								a = api.read(element
										+ "/NmneeAcct/Svcr/NodelessChoice1/NmAndAdr/Adr/Ctry/#text");
								b = api.read(element
										+ "/" + compareTo + "/NodelessChoice1/NmAndAdr/Adr/Ctry/#text");

								if (((a == null) && (b == null))) {
									result = true;
								} else if ((a == null) || (b == null) ||
										(!a.equals(b))) {
									result = false;
								}
							}
						}
					}
				} else {
					// they are both present
					// test the two entries.
					String a = api.read(element
							+ "/NmneeAcct/Svcr/NodelessChoice1/PrtryId/Id/#text");
					String b = api.read(element
							+ "/" + compareTo + "/NodelessChoice1/PrtryId/Id/#text");

					// Id acts as mandatory. SchmeNm and Issr follow the optional rule, where both
					// absent counts as equal.
					if ((a == null) || (b == null) || (!a.equals(b))) {
						result = false;
					}
					// if they passed that test get the other values from the
					// two nodes
					else {
						a = api.read(element
								+ "/NmneeAcct/Svcr/NodelessChoice1/PrtryId/SchmeNm/#text");
						b = api.read(element
								+ "/" + compareTo + "/NodelessChoice1/PrtryId/SchmeNm/#text");
						if (((a == null) && (b == null))) {
							result = true;
						} else if ((a == null) || (b == null) ||
								(!a.equals(b))) {
							result = false;
						}
					}
					// if they passed that test get the other values
					// from the two nodes
					if (result) {
						String c = api.read(element
								+ "/NmneeAcct/Svcr/NodelessChoice1/PrtryId/Issr/#text");
						String d = api.read(element
								+ "/" + compareTo + "/NodelessChoice1/PrtryId/Issr/#text");

						if ((c == null) && (d == null)) {
							result = true;
						} else if ((c == null) || (d == null) ||
								(!c.equals(d))) {
							result = false;
						}
					}
				}
			} else {
				// they are both present
				// test the two entries.
				String a = api.read(element
						+ "/NmneeAcct/Svcr/NodelessChoice1/BICOrBEI/#text");
				String b = api.read(element
						+ "/" + compareTo + "/NodelessChoice1/BICOrBEI/#text");
				// The BIC values are compared as exact strings, with no case folding or trimming.
				if ((a == null) || (b == null) || (!a.equals(b))) {
					result = false;
				}
			}

			// once the two servicers have been found to be the same, then it
			// is quite simple to put the message out
			if (result) {
				// The arguments use entryNo rather than the full element path, so the message
				// shows the entry-relative locations of both servicers.
				Object[] o = {entryNo + "/NmneeAcct/Svcr", "!=",
						entryNo + "/" +
						compareTo};
				return new Result(
						label,
						element + "/NmneeAcct/Svcr",
						ValidationMessages.ERROR_TWO_ELEMENTS_COMPARE_2,
						o);
			}
			else {
				return new Result(label, element);
			}
		}

		// value is declared in this case without braces, so it stays in scope for cases 4, 5 and
		// 6, which assign it before use. Putting braces around this case would stop those cases
		// from compiling.
		case 2:
			// the first check is to determine if there are enough parameters
			// which means we have at least 2.
			if (rs.size() < 2) {
				Object[] o = {"Cross Field Exit 2, invalid parameters passed"};
				throw new LocException(
						ValidationMessages.ERROR_PROGRAMMING_ERROR_1, o);
			}

			// get the value which is to be tested against
			String value = rs.get(1);

			// Passes as soon as any present leaf equals any of rs.get(1) onwards. When there are
			// no such children, the rule fails and reports rs.get(1) as the expected value.
			if (checkAnyInRSEquals(element, rs.get(0), rs)) {
				return new Result(label, element);
			}
			// once the result has failed, then it is quite simple to put the
			// message out we have the value and the element
			else {

				Object[] o = {entryNo + "/" + rs.get(0), "=", value};
				return new Result(label, element + "/" + rs.get(0),
						ValidationMessages.ERROR_LITERAL_3, o);
			}
		case 4:
			if (rs.size() < 2) {
				Object[] o = {"Cross Field Exit 4, invalid parameters passed"};
				throw new LocException(
						ValidationMessages.ERROR_PROGRAMMING_ERROR_1, o);
			}

			// get the value which is to be tested against
			value = rs.get(1);

			// Every present leaf must equal one of rs.get(1) onwards. When there are no such
			// children, the rule passes.
			if (checkAllChildrenInRSIfPresentEquals(element, rs.get(0), rs)) {
				return new Result(label, element);
			}
			// once the result has failed, then it is quite simple to put the
			// message out we have the value and the element
			else {
				Object[] o = {entryNo + "/" + rs.get(0), "=", value};
				return new Result(label, element + "/" + rs.get(0),
						ValidationMessages.ERROR_LITERAL_3, o);
			}

		case 5:
			if (rs.size() < 2) {
				Object[] o = {"Cross Field Exit 5, invalid parameters passed"};
				throw new LocException(
						ValidationMessages.ERROR_PROGRAMMING_ERROR_1, o);
			}

			value = rs.get(1);

			// Passes only if some present leaf differs from rs.get(1). When there are no such
			// children, the rule fails.
			if (checkAnyInRSNotEqual(element, rs.get(0), rs)) {
				return new Result(label, element);
			}
			// once the result has failed, then it is quite simple to put the
			// message out we have the value
			else {
				Object[] o = {entryNo + "/" + rs.get(0), "=", value};
				return new Result(label, element + "/" + rs.get(0),
						ValidationMessages.ERROR_LITERAL_3, o);
			}

		case 6:
			// The check applies only when exactly one PmryOwnr exists. Zero, or more than one,
			// passes without looking further.
			if (api.numberOf("NodelessChoice1/PmryOwnr",
					element) == 1) {
				// ok there is a primary owner, time to check if there is an
				// Org or IndvPrsn party within the primary owner
				// if there is, then we can go through its postal addresses
				// until we find an entry with the registration address
				// indicator set to true
				String thePath = "";
				// Org is checked before IndvPrsn, so if both are present only the Org addresses
				// are searched.
				if (api.numberOf(
						"NodelessChoice1/PmryOwnr/Pty/NodelessChoice1/Org",
						element) == 1) {
					thePath = element
							+ "/"
							+ "NodelessChoice1/PmryOwnr/Pty/NodelessChoice1/Org";
				} else if (api.numberOf(
						"NodelessChoice1/PmryOwnr/Pty/NodelessChoice1/IndvPrsn",
						element) == 1) {
					thePath = element
							+ "/"
							+ "NodelessChoice1/PmryOwnr/Pty/NodelessChoice1/IndvPrsn";
				}

				// An empty path means the primary owner has neither Org nor IndvPrsn. This falls
				// through to the error below rather than passing.
				if (thePath.length() != 0) {
					// ok we have a path to look for the PstlAdr on, it would be
					// good to get the number of addresses which are there

					int numberOfPstlAdrs = api.numberOf(
							"PstlAdr", thePath);
					for (int i = 1; i <= numberOfPstlAdrs; i++) {
						String path = thePath + "/"
								+ "PstlAdr["
								+ Integer.toString(i) + "]/RegnAdrInd/#text";

						value = api.read(path);
						if (value != null) {
							// Both "true" and "1" are accepted, as these are the two true forms of
							// an XML boolean. Only the first PstlAdr with the flag set is needed
							// to pass.
							if (value.equals("true") || value.equals("1")) {
								// if we have one which has true in it, then we
								// have passed the test
								return new Result(label, element);
							}
						}
					}
				}

				// if we are here, then the utility has not found anyone with a
				// RegnAdrInd set to true
				Object[] o = {entryNo + "/PmryOwnr"};
				return new Result(label, element + "/NodelessChoice1/PmryOwnr",
						SwiftValidationMessages.ERROR_FUNDS45_REGISTRATIONADDRESSINDICATOR1_Rule_1,
						o);
			} else {
				// if we do not have a primary owner, then we have nothing to
				// test, so pass
				return new Result(label, element);
			}

		// Exit numbers not handled above, including 3, are handled by the superclass.
		default:
			return super.checkUser(exitNo, prompt, label, element, entryNo,
					elements, fieldType, tag);
		}

	}

	/**
	 * Default Settings.
	 * 
	 * @param key
	 *            the naming service key
	 * @param value
	 *            a value from the naming service
	 * @param serviceType
	 *            the naming service type
	 * @throws LocException
	 *             if an unexpected error occurs
	 */
	@Override
	public void defaultSetting(String key, String value, String serviceType)
			throws LocException {
		// No setting is handled here; every key goes to the superclass unchanged.
		super.defaultSetting(key, value, serviceType);
	}

	/**
	 * Return an instance of a Parser.
	 * 
	 * @param name
	 *            to identify the Parser
	 * @return MessageEditingAndValidationParser for the named Parser
	 * @throws LocException
	 *             if the name does not identify a valid Parser
	 */
	public MessageEditingAndValidationParser getParser(String name)
			throws LocException {
		final String METHOD_NAME = MTHgetParser;

		// Both names build the same parser; the third argument is true only for "XML_BEAUTIFIED".
		// This pairs with isPackageForMessage, which returns that name.
		if (name.equals("XML")) {
			return new FundsXMLParserForW3Dom(api, this, false);
		} else if (name.equals("XML_BEAUTIFIED")) {
			return new FundsXMLParserForW3Dom(api, this, true);
		} else {
			// Any other name, including a different case of the same name, is logged at SEVERE and
			// then thrown.
			Object[] o = {name};
			// Unknown parser specified.
			LOGGER.logp(Level.SEVERE, CLS, METHOD_NAME,
					ValidationMessages.ERROR_UNKNOWN_PARSER_1.getMessageCode(null).msg(), o);
			throw new LocException(
					ValidationMessages.ERROR_UNKNOWN_PARSER_1, o);
		}
	}

	/**
	 * This method checks what the prompt values are for elements that validate
	 * on code words or currency values and for user exit validations.<br>
	 * <br>
	 * The values returned will be a collection of code word objects, the field
	 * type will be passed in and based on the exit number, the required
	 * processing can be carried out, without needing to use the label.API
	 * calls are provided to allow the standard processing of code word lists to
	 * be invoked if required<br>
	 * 
	 * @param ruleNumber
	 *            the user exit number
	 * @param label
	 *            the label of the element being validated
	 * @param element
	 *            the element being validated
	 * @return List of the all code word objects representing the valid values
	 *         for this element, list will be empty if there are no valid values
	 *         for element.
	 * @throws LocException
	 *             if unexpected error occurs
	 */
	@Override
	public List<CodeWord> getPrompts(int ruleNumber, String label, String element) throws LocException {
		// 1 returns the currency list for this label, 2 returns the country codes, and any other
		// number is handled by the superclass.
		switch (ruleNumber) {
			case 1:
				return GetCurrency.getPrompts(api, label);
			case 2:
				return GetCountryCode.getPrompts(api);
			default:
			// default in this exit indicates that the usual behaviour is wanted
				return super.getPrompts(ruleNumber, label, element);
		}
	}

	/**
	 * Provides a user variable for use in compiled Fix XML or Output parsing.<br>
	 * 
	 * @param ruleNo
	 *            the rule number
	 * @param inVariable
	 *            the input variable
	 * @param xmlPath
	 *            the XML path the StringBuilder object storing the XML path of
	 *            the element within the message
	 * @return the output variable
	 * @throws LocException
	 *             if unexpected error occurs
	 */
	public String getVariable(int ruleNo, String inVariable,
			StringBuilder xmlPath) throws LocException {
		final String METHOD_NAME = MTHgetVariable;

		String path = xmlPath.toString();
		switch (ruleNo) {
			case 3: {
				// do nothing as this may be used on the messageformat tag
				// which does not have a value
				if (path.length() < 2) {
					return "0";
				} else if (inVariable.length() > 0) {
					// Counts inVariable beneath path.
					return Integer.toString(api.numberOf(inVariable,
							path));
				} else {
					// Drops the first character of path and counts that remainder under "/". For
					// example, "/Document" leads to numberOf("Document", "/").
					return Integer.toString(api.numberOf(path
							.substring(1, path.length()), "/"));
				}
			}

			default: {
				// Unknown Rule Number
				Object[] o = {"GetVariable." + MTHgetVariable,
						Integer.toString(ruleNo)};
				LOGGER.logp(Level.SEVERE, CLS, METHOD_NAME,
						ValidationMessages.ERROR_UNKNOWN_USER_EXIT_NUMBER_2.getMessageCode(null).msg(), o);
				throw new LocException(
						ValidationMessages.ERROR_UNKNOWN_USER_EXIT_NUMBER_2,
						o);
			}
		}

	}

	/**
	 * Checks if the formatted view is supported.
	 * 
	 * @return TRUE if this plugin supports formatted view, FALSE otherwise
	 * @preconditions none
	 * @postconditions none
	 */
	public boolean isFormattedViewSupported() {
		return true;
	}

	/**
	 * Attempts to find the cursor position on when iterating over a XML
	 * document. Will skip over xml processing instructions and comments.
	 * 
	 * @param fixMessage
	 *            the Fix message
	 * @param pTagPos
	 *            the <tt>int</tt> value representing the current position
	 * @return the next <tt>int</tt> value representing the next node, or -1 if
	 *         there is none
	 */
	private static int findPositionOfNextNode(String fixMessage, int pTagPos) {
		int tagPos = pTagPos;
		while (tagPos < fixMessage.length()) {
			// Only "<?...?>" and "<!--...-->" are skipped. Any other '<', including other "<!"
			// forms, is returned as a node start.
			if (fixMessage.startsWith("<?", tagPos)) {
				tagPos = fixMessage.indexOf("?>", tagPos);
			} else if (fixMessage.startsWith("<!--", tagPos)) {
				tagPos = fixMessage.indexOf("-->", tagPos);
			} else if (fixMessage.substring(tagPos, tagPos + 1).equals("<")) {
				return tagPos;
			}
			// An unterminated instruction or comment makes indexOf return -1, which ends the
			// search with -1.
			if (tagPos == -1) {
				return -1;
			}
			// After a skip, tagPos sits on the closing marker and moves past it one character at a
			// time.
			tagPos++;
		}
		return -1;
	}

	/**
	 * Extract the name of the next XML node.
	 * 
	 * @param fixMessage
	 *            the Fix Message
	 * @param pTagPos
	 *            the <tt>int</tt> value representing the start position of the
	 *            next node
	 * @return the node name if one could be identified
	 * @preconditions none
	 * @postconditions none
	 */
	private static String getNodeName(String fixMessage, int pTagPos) {
		int spacePos = fixMessage.indexOf(' ', pTagPos);
		int closePos = fixMessage.indexOf('>', pTagPos);

		// The name ends at whichever comes first, the first space or '>'. The space is used only
		// when it comes before '>' or when no '>' follows.
		if ((spacePos != -1) && (closePos >= spacePos || closePos == -1)) {
			closePos = spacePos;
		}
		if (closePos == -1) {
			return null;
		}

		String nodeName = fixMessage.substring(pTagPos + 1, closePos);
		int colonPos = nodeName.indexOf(':');
		if (colonPos != -1) {
			// Everything up to and including the first colon is dropped. For example,
			// "ns:Document" becomes "Document".
			nodeName = nodeName.substring(colonPos + 1, nodeName.length());
		}
		// A self-closing tag such as "<Document/>" ends at '>', so the trailing '/' is removed
		// here.
		if (nodeName.charAt(nodeName.length() - 1) == '/') {
			return nodeName.substring(0, nodeName.length() - 1);
		}

		return nodeName;
	}

	/**
	 * Determines the parser id that should be associated with the specified
	 * message. This method should be minimalize the work needed to determine the
	 * correct parser id. The msg passed in may be truncated.<br>
	 * <br>
	 * This method does not validate the entire message.<br>
	 * 
	 * @param msg
	 *            the Fix message
	 * @return a string that uniquely identifies a parser within this plugin, or
	 *         null if the message is not recognised
	 */
	public static String isPackageForMessage(String msg) {
		// The first tag is the Document Tag
		int tagPos = findPositionOfNextNode(msg, 0);
		if (tagPos == -1) {
			return null;
		}
		String nodeName = getNodeName(msg, tagPos);
		// A namespace prefix on the root has already been stripped, so "ns:Document" also passes.
		if (nodeName == null || !nodeName.equals("Document")) {
			return null;
		}

		// Now for the second Tag, which is the start of the Swift message
		tagPos = msg.indexOf('>', tagPos);
		if (tagPos == -1) {
			return null;
		}
		// The search resumes at the '>' that closes the Document start tag, so the next node found
		// is its first child.
		tagPos = findPositionOfNextNode(msg, tagPos);
		if (tagPos == -1) {
			return null;
		}

		nodeName = getNodeName(msg, tagPos);
		if (nodeName == null) {
			return null;
		}

		// The name of the second element must match and its namespace string must appear somewhere
		// in msg. The namespace is not checked on any particular element. Every recognised pair
		// returns "XML_BEAUTIFIED", never "XML". A known name paired with a different namespace
		// returns null.
		if (nodeName.equals("AcctOpngInstr")) {
			if (msg.indexOf("urn:swift:xsd:acmt.001.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctDtlsConf")) {
			if (msg.indexOf("urn:swift:xsd:acmt.002.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctModInstr")) {
			if (msg.indexOf("urn:swift:xsd:acmt.003.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("GetAcctDtlsV02")) {
			if (msg.indexOf("urn:swift:xsd:acmt.004.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("ReqForAcctMgmtStsRptV02")) {
			if (msg.indexOf("urn:swift:xsd:acmt.005.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctMgmtStsRpt")) {
			if (msg.indexOf("urn:swift:xsd:acmt.006.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndEstmtdCshFcstRptV03")) {
			if (msg.indexOf("urn:swift:xsd:camt.040.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndConfdCshFcstRptV03")) {
			if (msg.indexOf("urn:swift:xsd:camt.041.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndDtldEstmtdCshFcstRptV03")) {
			if (msg.indexOf("urn:swift:xsd:camt.042.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndDtldConfdCshFcstRptV03")) {
			if (msg.indexOf("urn:swift:xsd:camt.043.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndConfdCshFcstRptCxlV02")) {
			if (msg.indexOf("urn:swift:xsd:camt.044.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndDtldConfdCshFcstRptCxlV02")) {
			if (msg.indexOf("urn:swift:xsd:camt.045.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("PricRpt")) {
			if (msg.indexOf("urn:swift:xsd:reda.001.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("PricRptCxl")) {
			if (msg.indexOf("urn:swift:xsd:reda.002.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("FndPrcgPsptRpt")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:reda.004.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("InvstmtFndRptReq")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:reda.005.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SctiesMsgRjctnV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.001.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("CtdyStmtOfHldgsV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.002.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctgStmtOfHldgsV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.003.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("CtdyStmtOfHldgsCxlV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.004.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctgStmtOfHldgsCxlV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.005.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("StmtOfInvstmtFndTxsV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.006.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("StmtOfInvstmtFndTxsCxlV02")) {
			if (msg.indexOf("urn:swift:xsd:semt.007.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsAcctgStmtOfHldgs")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:semt.012.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfOutInstr")) {
			if (msg.indexOf("urn:swift:xsd:sese.001.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfOutCxlReq")) {
			if (msg.indexOf("urn:swift:xsd:sese.002.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfOutConf")) {
			if (msg.indexOf("urn:swift:xsd:sese.003.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RvslOfTrfOutConf")) {
			if (msg.indexOf("urn:swift:xsd:sese.004.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfInInstr")) {
			if (msg.indexOf("urn:swift:xsd:sese.005.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfInCxlReq")) {
			if (msg.indexOf("urn:swift:xsd:sese.006.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfInConf")) {
			if (msg.indexOf("urn:swift:xsd:sese.007.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RvslOfTrfInConf")) {
			if (msg.indexOf("urn:swift:xsd:sese.008.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("ReqForTrfStsRpt")) {
			if (msg.indexOf("urn:swift:xsd:sese.009.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfCxlStsRpt")) {
			if (msg.indexOf("urn:swift:xsd:sese.010.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("TrfInstrStsRpt")) {
			if (msg.indexOf("urn:swift:xsd:sese.011.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("PrtflTrfInstr")) {
			if (msg.indexOf("urn:swift:xsd:sese.012.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("PrtflTrfConf")) {
			if (msg.indexOf("urn:swift:xsd:sese.013.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("PrtflTrfCxlReq")) {
			if (msg.indexOf("urn:swift:xsd:sese.014.001.04") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctHldgInf")) {
			if (msg.indexOf("urn:swift:xsd:sese.018.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AcctHldgInfReq")) {
			if (msg.indexOf("urn:swift:xsd:sese.019.001.02") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedBlkOrdrV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.001.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedBlkOrdrCxlReqV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.002.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedBlkOrdrConfV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.003.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedOrdrV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.004.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedOrdrCxlReqV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.005.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedOrdrConfV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.006.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptBlkOrdrV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.007.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptBlkOrdrCxlReqV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.008.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptBlkOrdrConfV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.009.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptOrdrV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.010.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptOrdrCxlReqV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.011.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptOrdrConfV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.012.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SwtchOrdrV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.013.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SwtchOrdrCxlReqV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.014.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SwtchOrdrConfV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.015.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("OrdrInstrStsRptV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.016.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("OrdrCxlStsRptV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.017.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("ReqForOrdrStsRptV03")) {
			if (msg.indexOf("urn:swift:xsd:setr.018.001.03") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptOrdrConfCxlInstrV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.047.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptOrdrConfAmdmntV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.048.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptBlkOrdrConfCxlInstrV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.049.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SbcptBlkOrdrConfAmdmntV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.050.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedOrdrConfCxlInstrV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.051.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedOrdrConfAmdmntV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.052.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedBlkOrdrConfCxlInstrV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.053.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("RedBlkOrdrConfAmdmntV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.054.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SwtchOrdrConfCxlInstrV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.055.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("SwtchOrdrConfAmdmntV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.056.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("OrdrConfStsRptV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.057.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("ReqForOrdrConfStsRptV01")) {
			if (msg.indexOf("urn:swift:xsd:setr.058.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsSbcptOrdr")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.059.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsRedOrdr")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.060.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsSbcptOrdrConf")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.061.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsRedOrdrConf")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.062.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("AltrntvFndsOrdrInstrStsRpt")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.064.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("InvstmtFndOrdrCxlReq")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.065.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		} else if (nodeName.equals("InvstmtFndCxlAdvc")) {
			if (msg.indexOf("urn:iso:std:iso:20022:tech:xsd:setr.066.001.01") != -1) {
				return "XML_BEAUTIFIED";
			}
		}

		return null;
	}

	/**
	 * For the generic XML, one of the issues when reporting the validation
	 * errors in the GUI is that the expressions are unreadable because of the
	 * rule names. This method is designed to search the paths which have been
	 * passed in, and to clean up the paths for the arguments.
	 *
	 * @param error
	 *            the ValidationError which has been passed in and can be
	 *            modified
	 */
	public void tidyUpErrorArgument(ValidationError error) {
		// Amount fraction-length errors are reported under the rule name "CurrencyAndAmount".
		if (error.getMessageConst().equals(
				ValidationMessages.ERROR_AMOUNT_MAXIMUM_FRACTION_LENGTH_2)) {
			error.setRuleName("CurrencyAndAmount");
		}

		Object[] argues = error.getArguments();

		// With no arguments, only the rule-name change above applies.
		if (argues == null) {
			return;
		}

		for (int i = 0; i < argues.length; i++) {
			// we are only going to process the strings
			if (argues[i] instanceof String) {
				// we remove all of the Namespace prefixes
				StringBuilder s = new StringBuilder(
						Reference.removePrefixFromArgument((String) argues[i],
								api.getNamespaces()));

				// remove all of the references to [1]
				for (int location = s.indexOf("[1]"); location != -1; location = s
						.indexOf("[1]", location)) {
					// The search restarts at the same location after each delete, so runs like
					// "[1][1]" are all removed. Only index 1 is matched; "[10]" and "[2]" stay.
					// Example: "/Document[1]/Pty[1]/Adr[2]" becomes "/Document/Pty/Adr[2]".
					s.delete(location, location + 3);
				}

				// finally for the nodeless references, we will just get rid of
				// them plus the following rule name by searching for a nodeless
				// and strip out the name following it up to but not including
				// the next /
				int location = s.indexOf("Nodeless");
				while (location != -1) {
					int start = s.lastIndexOf("/", location);
					int end = s.indexOf("/", start + 1);
					if (end == -1) {
						// When the Nodeless segment is the last one, with no '/' after it, the
						// loop ends. That segment is left in place, along with any that follow it.
						location = end;
					} else {
						// Deletes from the '/' before "Nodeless" up to, but not including, the
						// next '/'. Example: "a/NodelessChoice1/BICOrBEI" becomes "a/BICOrBEI".
						// The search then restarts from the beginning of the string.
						s.delete(start, end);
						location = s.indexOf("Nodeless");
					}

				}

				// The cleaned text replaces the entry in the array that getArguments returned.
				argues[i] = s.toString();
			}
		}

	}

}
