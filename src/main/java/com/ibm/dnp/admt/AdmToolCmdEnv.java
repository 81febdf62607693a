package com.ibm.dnp.admt;

import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.JDBCAttributes;
import com.ibm.dnp.admt.common.Reporting;
import com.ibm.dnp.admt.common.WBIFNAttributes;
import com.ibm.dnp.admt.common.WMQAttributes;
import com.ibm.dnp.admt.common.WbifnException;
import com.ibm.dnp.jab.common.EventHandlerIf;

import java.util.Map;
import java.util.Properties;

/**
 * The command line environment.
 */
public interface AdmToolCmdEnv {

    /** Command line properties names prefix. */
    public static final String DNP_PROPERTY_PREFIX = "dnp.adm.";

    /** prefix for DNQ component properties. */
    public static final String DNQ_PROPERTY_PREFIX = "dnq.adm.";

    /** prefix for DNI component properties. */
    public static final String DNI_PROPERTY_PREFIX = "dni.adm.";

    /**
     * Return file logger if available.
     *
     * @return reporting handler
     */
    public Reporting getFileLogger();

    /**
     * Return the event handler.
     *
     * @return the event handler
     */
    public EventHandlerIf getEventHandler();

    /**
     * Return the command line properties in mapped format.
     *
     * @return the properties
     */
    public Properties getProperties();

    /**
     * Return the command line properties; they return with the property names as used in the properties file, i.e.
     * un-mapped.
     *
     * @return the properties
     */
    public Properties getRawProperties();

    /**
     * Return the jdbc-connection attributes.
     *
     * @return the JDBC attributes
     */
    public JDBCAttributes getJDBCAttributes();

    /**
     * Return the wmq attributes.
     *
     * @return the WMQ attributes
     */
    public WMQAttributes getWMQAttributes();

    /**
     * Return the wbifn attributes.
     *
     * @return the WBIFN attributes
     */
    public WBIFNAttributes getWBIFNAttributes();

    /**
     * Check for missed or invalid non-descriptor arguments; add default values for missed.
     *
     * @param args the args
     * @param argDescMap the arg description map
     *
     * @throws WbifnException the WBIFN exception
     */
    public void validateArguments(CLIArguments args, Map<String, ArgumentDesc> argDescMap) throws WbifnException;

    /**
     * Return the command description mapping.
     *
     * @return the cmd desc map
     *
     * @throws WbifnException some property/environment error
     */
    public Map<String, AdmToolCmdDesc> getCmdDescMap() throws WbifnException;

    /**
     * Return the commands implementation.
     *
     * @param cmdDesc the command description
     *
     * @return the command
     *
     * @throws WbifnException the WBIFN exception
     */
    public AdmToolCmd getCmd(AdmToolCmdDesc cmdDesc) throws WbifnException;

    /**
     * Log properties to the log file.
     *
     */
    public void logProperties();

}
