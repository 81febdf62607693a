package com.ibm.dnp.admt;

import com.ibm.dnp.admt.common.ArgumentDesc;
import com.ibm.dnp.admt.common.CLIArguments;
import com.ibm.dnp.admt.common.ComponentFlags;
import com.ibm.dnp.admt.common.WbifnException;

import java.util.EnumSet;
import java.util.Map;

/**
 * The Interface AdmToolCmd.
 */
public interface AdmToolCmd {

    /**
     * Gets the flags.
     *
     * @param args the args
     *
     * @return the flags
     */
    public EnumSet<ComponentFlags> getFlags(CLIArguments args);

    /**
     * Validate arguments.
     *
     * @param args the args
     * @param argDescMap the argument description map
     *
     * @throws WbifnException the WBIFN exception
     */
    public void validateArguments(CLIArguments args, Map<String, ArgumentDesc> argDescMap) throws WbifnException;

    /**
     * Gets the argument description map.
     *
     * @return the argument description map
     */
    public Map<String, ArgumentDesc> getArgDescMap();

    /**
     * Initialize.
     *
     * @param cmdDesc the command description
     * @param env the environment
     */
    public void initialize(AdmToolCmdDesc cmdDesc, AdmToolCmdEnv env);

    /**
     * return the execution trace component for this command.
     *
     * @return the trace component
     */
    public String getTraceComponent();

    /**
     * Execute.
     *
     * @param args the args
     *
     * @return the int
     *
     * @throws Exception the exception
     */
    public int execute(CLIArguments args) throws Exception;

    /**
     * Prints the usage formatted for a command.
     */
    public void printUsage();

}
