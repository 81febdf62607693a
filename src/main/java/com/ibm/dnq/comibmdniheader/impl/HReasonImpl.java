/*
 * Reads a reason section from a header node. It takes the code, explanation, validation error code
 * and value, plus up to ten numbered parameters, and keeps them for the getters.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.HReason;

import org.w3c.dom.Node;

/**
 * Implements the HReason interface; holds the values read from the given
 * section node in the constructor.
 */
public class HReasonImpl implements HReason {
	private final String code;
	private final String explanation;
	private final String validationErrorCode;
	private final String value;
	private final String[] parameters;

	/**
	 * Protected, so instances come from this package or from subclasses.
	 */
	protected HReasonImpl(final XPathUtil xpath, final Node sectionRoot) throws DnqHeaderParsingException {
		code = xpath.extractValue(sectionRoot, "Code");
		explanation = xpath.extractValue(sectionRoot, "Explanation");
		validationErrorCode = xpath.extractValue(sectionRoot, "ValidationErrorCode");
		value = xpath.extractValue(sectionRoot, "Value");
		
		// The array always has ten slots, and ParameterN goes into index N-1. A missing or empty
		// parameter leaves its slot null, so positions keep their place. For example, if only
		// Parameter3 is present, then only parameters[2] is non-null.
		parameters = new String[10];
		for (int i = 1; i <= 10; i++) {
			String parameter = xpath.extractValue(sectionRoot, "Parameter" + i);
			if ((parameter == null) || (parameter.equals(""))) {
				continue;
			}
			parameters[i - 1] = parameter;
		}
	}
	
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getExplanation() {
		return explanation;
	}

	@Override
	public String getValidationErrorCode() {
		return validationErrorCode;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String[] getParameters() {
		// The stored array itself is returned. Null slots mark parameters that were absent or
		// empty.
		return parameters;
	}
}
