/*
 * Describes one command-line argument: its value type, the allowed value range, how many times it
 * may appear and an optional default of matching type. The prebuilt constants pair each value type
 * with optional (minInstances 0) or mandatory (minInstances 1), always with maxInstances 1.
 * CLIArguments compares descriptors against the flag constants by identity, so parsers must put
 * these exact instances in their maps.
 */
package com.ibm.dnp.admt.common;

/**
 * Object describing or defining an argument type
 *
 */
public class ArgumentDesc {
	
	public static final ArgumentDesc O_FLAG = new ArgumentDesc(ValueType.none, false);
	public static final ArgumentDesc M_FLAG = new ArgumentDesc(ValueType.none, true);
	public static final ArgumentDesc O_STRING = new ArgumentDesc(ValueType.string, false);
	public static final ArgumentDesc M_STRING = new ArgumentDesc(ValueType.string, true);
	public static final ArgumentDesc O_INTEGER = new ArgumentDesc(ValueType.integer, false);
	public static final ArgumentDesc M_INTEGER = new ArgumentDesc(ValueType.integer, true);
	public static final ArgumentDesc O_YES_NO = new ArgumentDesc(ValueType.yes_no, false);
	public static final ArgumentDesc M_YES_NO = new ArgumentDesc(ValueType.yes_no, true);
	
	public enum ValueType {
		none,
		string,
		integer,
		yes_no
	};
	
	public ValueType valueType;
	public int minValue;
	public int maxValue;
	public int minInstances;
	public int maxInstances;
	
	public String defaultString;
	public Integer defaultInt;
		
	public ArgumentDesc(ValueType valueType,
						int minValue, int maxValue,
						int minInstances, int maxInstances,
						String defaultString, Integer defaultInt) {
		this.valueType = valueType;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minInstances = minInstances;
		this.maxInstances = maxInstances;
		this.defaultString = defaultString;
		this.defaultInt = defaultInt;
	}
	
	public ArgumentDesc(ValueType valueType, boolean mandatory) {
		this.valueType = valueType;
		// Integer values may start at 0 and every other type at 1, with no upper bound beyond
		// Integer.MAX_VALUE.
		minValue = (valueType == ValueType.integer) ? 0 : 1;
		maxValue = Integer.MAX_VALUE;
		minInstances = mandatory ? 1 : 0;
		maxInstances = 1;
		defaultString = null;
		defaultInt = null;
	}
	
	public ArgumentDesc(boolean mandatory, String defaultString) {
		valueType = ValueType.string;
		// valueType was just set to string, so this always yields 1.
		minValue = (valueType == ValueType.integer) ? 0 : 1;
		maxValue = Integer.MAX_VALUE;
		minInstances = mandatory ? 1 : 0;
		maxInstances = 1;
		this.defaultString = defaultString;
		defaultInt = null;
	}
	
	public ArgumentDesc(boolean mandatory, Integer defaultInt) {
		valueType = ValueType.integer;
		// valueType was just set to integer, so this always yields 0.
		minValue = (valueType == ValueType.integer) ? 0 : 1;
		maxValue = Integer.MAX_VALUE;
		minInstances = mandatory ? 1 : 0;
		maxInstances = 1;
		defaultString = null;
		this.defaultInt = defaultInt;
	}
	
	/**
	 * A default counts only when it matches the type, so flag and yes_no descriptors never report
	 * one.
	 */
	public boolean hasDefaultValue() {
		return (valueType == ValueType.string && defaultString != null) ||
			   (valueType == ValueType.integer && defaultInt != null);
	}
	
}
