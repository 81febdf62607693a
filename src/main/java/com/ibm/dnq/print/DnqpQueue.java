/*
 * Holds the settings of one queue as plain mutable fields: identity (OU, name, state), print
 * device and layout, order processing, target queue and queue manager, order bookkeeping, dataset
 * and output values, BIC database values, and the strings for empty and separator lines. Values
 * arrive either through the protected typed setters or through the public setProperty, which maps
 * a string key to exactly one setter and converts the value first. Nothing is validated or derived
 * here. Each field keeps Java's default of 0 or null until it is set, and each getter returns
 * whatever was stored last.
 */
package com.ibm.dnq.print;

/**
 * The class is package-private, so it cannot be subclassed or referenced outside
 * com.ibm.dnq.print. Its protected members are therefore reachable only from code in this package.
 */
class DnqpQueue {

    // ------------
    // Constants
    // ------------
    public static final int DEVICE_TYPE_PRINTER = 0;
    /**
     * These are the device type codes for printDeviceType. Because 0 is the printer code, both a
     * fresh object and setProperty("PrintDeviceType", null) end up with the printer type.
     */
    public static final int DEVICE_TYPE_FILE = 1;

    /**
     * These are header format codes for printFormatHdr. Value 3 is numerically HISTORY (1) plus
     * RFH2 (2), and 0 (none) is also the default.
     */
    public static final int FORMAT_HDR_NONE = 0;
    public static final int FORMAT_HDR_HISTORY = 1;
    public static final int FORMAT_HDR_RFH2 = 2;
    public static final int FORMAT_HDR_RFH2_HISTORY = 3;

    /**
     * Values 0 to 2 are exclusive layout modes, while 4 and 8 use bits above them. A combined
     * value such as 6 therefore still yields its mode from the low two bits (6 & 3 = 2, the
     * one-line mode) and its flag from bit value 4.
     */
    public static final int FORMAT_MSG_LABELS_ALL = 0; // show all with empty values
    public static final int FORMAT_MSG_LABELS_FILLED = 1; // show only filled values incl. empty line
    public static final int FORMAT_MSG_LINE = 2; // show all on one line (compressed)
    public static final int FORMAT_MSG_FLAG_NO_COMPRESS = 4; // skip compression of spaces
    public static final int FORMAT_MSG_FLAG_NO_VALUES_ON_10 = 8; // Don't print values in same line as key if key string length is (more than) 10

    // ------------
    // Variables
    // ------------
    private String ou;
    private String name;
    /**
     * Holds any int; 0 until set, and setProperty also writes 0 when given null.
     */
    private int state;

    /**
     * No setter restricts printDeviceType, printFormatHdr or printFormatMsg to the constants
     * above. An unlisted number such as 7 is stored unchanged.
     */
    private int printDeviceType;
    private String printDevice;
    private String printOptions;
    /**
     * Both lengths are 0 until set, and negative values are accepted as is.
     */
    private int printLineLength;
    private int printPageLength;
    private int printFormatHdr;
    private int printFormatMsg;

    private int orderSize;
    private int confirmation;

    private int bicExpansion;

    private String targetQueue;
    private String targetQmgr;

    /**
     * These are filled by the keys OrderSN, MsgCount and OrderDDName in setProperty; the ints
     * start at 0 and the string at null.
     */
    private int orderSN;
    private int msgCount;
    private String orderDDName;

    private String outputDescriptor;
    private String platform;
    private String workingDirectory;
    /**
     * setProperty writes this field under the key "OutdesParam", not "OutdesParameter".
     */
    private String outdesParameter;

    private String bicDBDSN;
    private String bicDBSchema;

    // Line Definition Strings
    private String lineEmpty;
    /**
     * The setProperty keys for these line strings start with a lowercase letter, unlike every
     * other key, and matching is case-sensitive.
     */
    private String lineSeparatorSingle;
    private String lineSeparatorDouble;
    private String lineHistorySeparatorSingle;
    private String lineHistorySeparatorDouble;

    // -----------------------------------
    // *** Constructor ***
    // -----------------------------------
    protected DnqpQueue() {
        // Only Object's constructor runs, so every field keeps its default until a setter or
        // setProperty fills it.
        super();
    }

    // -----------------------------------
    // Getter/Setter-Methods
    // -----------------------------------

    protected String getOu() {
        return ou;
    }

    /**
     * Like every setter here, this stores the argument directly with no checks; null is accepted
     * for String fields.
     */
    protected void setOu(String ou) {
        this.ou = ou;
    }

    protected String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected int getPrintDeviceType() {
        return printDeviceType;
    }

    protected void setPrintDeviceType(int printDeviceType) {
        this.printDeviceType = printDeviceType;
    }

    protected String getPrintDevice() {
        return printDevice;
    }

    protected void setPrintDevice(String printDevice) {
        this.printDevice = printDevice;
    }

    protected String getPrintOptions() {
        return printOptions;
    }

    protected void setPrintOptions(String printOptions) {
        this.printOptions = printOptions;
    }

    protected int getPrintLineLength() {
        return printLineLength;
    }

    protected void setPrintLineLength(int printLineLength) {
        this.printLineLength = printLineLength;
    }

    protected int getPrintPageLength() {
        return printPageLength;
    }

    protected void setPrintPageLength(int printPageLength) {
        this.printPageLength = printPageLength;
    }

    protected int  getPrintFormatHdr() {
        return printFormatHdr;
    }

    protected void setPrintFormatHdr(int printFormatHdr) {
        this.printFormatHdr = printFormatHdr;
    }

    protected int getPrintFormatMsg() {
        return printFormatMsg;
    }

    protected void setPrintFormatMsg(int printFormatMsg) {
        this.printFormatMsg = printFormatMsg;
    }

    protected int getOrderSize() {
        return orderSize;
    }

    protected void setOrderSize(int orderSize) {
        this.orderSize = orderSize;
    }

    protected int getConfirmation() {
        return confirmation;
    }

    protected void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
    }

    protected int getBicExpansion() {
        return bicExpansion;
    }

    protected void setBicExpansion(int bicExpansion) {
        this.bicExpansion = bicExpansion;
    }

    protected String getTargetQueue() {
        return targetQueue;
    }

    protected void setTargetQueue(String targetQueue) {
        this.targetQueue = targetQueue;
    }

    protected String getTargetQmgr() {
        return targetQmgr;
    }

    protected void setTargetQmgr(String targetQmgr) {
        this.targetQmgr = targetQmgr;
    }

    protected int getOrderSN() {
        return orderSN;
    }

    protected void setOrderSN(int orderSN) {
        this.orderSN = orderSN;
    }

    protected int getMsgCount() {
        return msgCount;
    }

    protected void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    protected String getOrderDDName() {
        return orderDDName;
    }

    protected void setOrderDDName(String orderDDName) {
        this.orderDDName = orderDDName;
    }

    protected String getOutputDescriptor() {
        return outputDescriptor;
    }

    protected void setOutputDescriptor(String outputDescriptor) {
        this.outputDescriptor = outputDescriptor;
    }

    protected String getPlatform() {
        return platform;
    }

    protected void setPlatform(String platform) {
        this.platform = platform;
    }

    protected String getWorkingDirectory() {
        return workingDirectory;
    }

    protected void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    protected String getLineEmpty() {
        return lineEmpty;
    }

    protected void setLineEmpty(String lineEmpty) {
        this.lineEmpty = lineEmpty;
    }

    protected String getLineSeparatorSingle() {
        return lineSeparatorSingle;
    }

    protected void setLineSeparatorSingle(String lineSeparatorSingle) {
        this.lineSeparatorSingle = lineSeparatorSingle;
    }

    protected String getLineSeparatorDouble() {
        return lineSeparatorDouble;
    }

    protected void setLineSeparatorDouble(String lineSeparatorDouble) {
        this.lineSeparatorDouble = lineSeparatorDouble;
    }

    protected String getLineHistorySeparatorSingle() {
        return lineHistorySeparatorSingle;
    }

    protected void setLineHistorySeparatorSingle(String lineHistorySeparatorSingle) {
        this.lineHistorySeparatorSingle = lineHistorySeparatorSingle;
    }

    protected String getLineHistorySeparatorDouble() {
        return lineHistorySeparatorDouble;
    }

    protected void setLineHistorySeparatorDouble(String lineHistorySeparatorDouble) {
        this.lineHistorySeparatorDouble = lineHistorySeparatorDouble;
    }

    protected String getOutdesParameter() {
        return outdesParameter;
    }

    protected void setOutdesParameter(String outdesParameter) {
        this.outdesParameter = outdesParameter;
    }

    protected String getBicDBDSN() {
        return bicDBDSN;
    }

    protected void setBicDBDSN(String bicDBDSN) {
        this.bicDBDSN = bicDBDSN;
    }

    protected String getBicDBSchema() {
        return bicDBSchema;
    }

    protected void setBicDBSchema(String bicDBSchema) {
        this.bicDBSchema = bicDBSchema;
    }

    /*****************************************************************************************
     *
     * method to update a property
     *
     * @param name property key
     * @param value new value, or null to reset it
     */
    public void setProperty(String name, Object value) {
        // The constant string is the receiver of equals, so a null name matches no key and the
        // call does nothing. A misspelled or wrongly cased key such as "ou" is ignored silently,
        // with no exception.
        if ("OU".equals(name)) {
            // Any object is accepted and stored via toString(), so a non-String value is kept as
            // its text form.
            setOu((value==null)?null:value.toString());
        } else if ("Name".equals(name)) {
            setName((value==null)?null:value.toString());
        } else if ("State".equals(name)) {
            // Each int key converts through Integer.parseInt(value.toString()). An Integer 7
            // becomes "7" and then 7, but " 7", "7.0" or a Long above the int range throw
            // NumberFormatException, and the field then keeps its old value.
            setState((value==null)?0:Integer.parseInt(value.toString()));
        } //PrintDefinition section
        else if ("PrintDeviceType".equals(name)) {
            setPrintDeviceType((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("PrintDevice".equals(name)) {
            setPrintDevice((value==null)?null:value.toString());
        } else if ("PrintOptions".equals(name)) {
            setPrintOptions((value==null)?null:value.toString());
        } else if ("PrintLineLength".equals(name)) {
            setPrintLineLength((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("PrintPageLength".equals(name)) {
            setPrintPageLength((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("PrintFormatHdr".equals(name)) {
            setPrintFormatHdr((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("PrintFormatMsg".equals(name)) {
            setPrintFormatMsg((value==null)?0:Integer.parseInt(value.toString()));
        }//Processing section
        else if ("OrderSize".equals(name)) {
            setOrderSize((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("Confirmation".equals(name)) {
            setConfirmation((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("BicExpansion".equals(name)) {
            setBicExpansion((value==null)?0:Integer.parseInt(value.toString()));
        }//Target queue section
        else if ("TargetQueue".equals(name)) {
            // Target queue and queue manager are stored as separate strings, and a null value for
            // either resets only that one.
            setTargetQueue((value==null)?null:value.toString());
        } else if ("TargetQmgr".equals(name)) {
            setTargetQmgr((value==null)?null:value.toString());
        }//Private section
        else if ("OrderSN".equals(name)) {
            setOrderSN((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("MsgCount".equals(name)) {
            setMsgCount((value==null)?0:Integer.parseInt(value.toString()));
        } else if ("OrderDDName".equals(name)) {
            setOrderDDName((value==null)?null:value.toString());
        }//Dataset section
        else if ("OutputDescriptor".equals(name)) {
            setOutputDescriptor((value==null)?null:value.toString());
        } else if ("Platform".equals(name)) {
            setPlatform((value==null)?null:value.toString());
        } else if ("WorkingDirectory".equals(name)) {
            setWorkingDirectory((value==null)?null:value.toString());
        } //Dataset section
        else if ("OutdesParam".equals(name)) {
            // The key is shorter than the field and its getter and setter names, so callers must
            // pass "OutdesParam" exactly.
            setOutdesParameter((value==null)?null:value.toString());
        } //BIC expansion
        else if ("BicDBDSN".equals(name)) {
            setBicDBDSN((value==null)?null:value.toString());
        } else if ("BicDBSchema".equals(name)) {
            setBicDBSchema((value==null)?null:value.toString());
        }//Print line string  definitions
        else if ("lineEmpty".equals(name)) {
            // A null value resets the string to null, not to an empty string.
            setLineEmpty((value==null)?null:value.toString());
        } else if ("lineSeparatorSingle".equals(name)) {
            setLineSeparatorSingle((value==null)?null:value.toString());
        } else if ("lineSeparatorDouble".equals(name)) {
            setLineSeparatorDouble((value==null)?null:value.toString());
        } else if ("lineHistorySeparatorSingle".equals(name)) {
            setLineHistorySeparatorSingle((value==null)?null:value.toString());
        } else if ("lineHistorySeparatorDouble".equals(name)) {
            // The chain is checked top to bottom and has no final else. Each call therefore
            // changes at most one field, and an unmatched key leaves the object untouched.
            setLineHistorySeparatorDouble((value==null)?null:value.toString());
        }
    }
}
