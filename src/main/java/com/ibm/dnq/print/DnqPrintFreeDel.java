package com.ibm.dnq.print;

import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.dni.trc.DnigTraceManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DnqPrintFreeDel extends MbJavaComputeNode
{
	private static final String     CLAZZ      = DnqPrintFreeDel.class.getName();
	private static final String[]   asPkg      = new String[] { "com.ibm.dnq.print" };

    /**
     * Intermediate result: All is ok
     */
    public static final int PRINT_OK = 0;

    /**
     * Intermediate result: Warning
     */
    public static final int PRINT_WARNING = 1;

    /**
     * Intermediate result: Error
     */
    public static final int PRINT_ERROR = 2;

	private DnigTraceManager trcMgr    = DnigTraceManager.getInstance();
	private Logger           logger;


public DnqPrintFreeDel() throws MbException
{
		// default constructor
		trcMgr.initialize(trcMgr, null);
		logger = Logger.getLogger(CLAZZ);
}


// The result of printPostProcFail() is returned in the global environment under
// Variables/ComIbmDnqPrint/Response

public void evaluate(MbMessageAssembly assembly) throws MbException
{
	final String MTH = "evaluate";
	
		// anchor and initialize tracing
	MbElement environmentRoot = assembly.getGlobalEnvironment().getRootElement();
	DnqPrintService.setupTracing(trcMgr, logger, environmentRoot, asPkg, "DNQPP");
	boolean fTrcFct = (logger.isLoggable(Level.FINE));

	if (fTrcFct) logger.entering(CLAZZ, MTH);
	
	MbMessage env = new MbMessage(assembly.getGlobalEnvironment());

	int currentResult = PRINT_OK;

	try
	{
		// anchor and inspect environment
		MbElement dnq = env.getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint");
		// Response is created with PRINT_OK before cleanup runs and is set to PRINT_ERROR if
		// cleanup throws any exception.
		MbElement response = dnq.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Response", currentResult);

		//Create dnqp queue structure from parameters
		DnqpQueue queue = getDnqpQueue(dnq.getFirstElementByPath("Queue/Parameter"));

		// start cleanup
		try
		{
			// Parameters are read from the assembly's own global environment, while the result is
			// written into env; only env is propagated.
			printPostProcFail(environmentRoot.getFirstElementByPath("Variables/ComIbmDnqPrint/Queue/Parameter"), queue);
		}
		catch (IOException ie)
		{
			currentResult = PRINT_ERROR;
		}
		catch (Exception ce)
		{
			currentResult = PRINT_ERROR;
			logger.logp(Level.SEVERE, CLAZZ, MTH, "printPostProcFail() threw exception [e] ", ce);
		}
		
		// add result to environment
		response.setValue(currentResult);
	}
	catch (Exception e)
	{
		// A missing Variables/ComIbmDnqPrint element also ends up here, before Response exists;
		// the message is still propagated on "out" in every case.
		logger.logp(Level.SEVERE, CLAZZ, MTH, "printPostProcFail() threw exception [e] ", e);
	}

	//Propagate environment
	MbMessageAssembly output = new MbMessageAssembly(assembly, env, assembly.getExceptionList(), assembly.getMessage());

	getOutputTerminal("out").propagate(output);
	if (fTrcFct) logger.exiting(CLAZZ, MTH);
}


public void printPostProcFail(MbElement eltEnvParam, DnqpQueue queue) throws IOException, MbException
{
    final String MTH = "printPostProcFail";
    // Logger.getLogger returns the same logger the field holds, since both use CLAZZ.
    Logger       logger = Logger.getLogger(CLAZZ);

    // entering and exiting log at FINER, so they are written only when this logger allows that
    // level.
    logger.entering(CLAZZ, MTH);
    
		DnqPrintService.cleanup(eltEnvParam, queue, logger);

    logger.exiting(CLAZZ, MTH);
}


/**
 * Helper function to retrieve queue information from environment data.
 *
 * @param msgElement Message tree element
 * @return the queue information, or null if the element is not a "Parameter" element
 */
private DnqpQueue getDnqpQueue(MbElement msgElement) throws MbException
{
    DnqpQueue queue = null;

    // Returns null for a null element or one not named Parameter; otherwise every child becomes a
    // queue property by its name and value.
    if ((msgElement != null) && msgElement.getName().equals("Parameter"))
    {
        queue = new DnqpQueue();

        for (MbElement elt = msgElement.getFirstChild(); elt != null; elt = elt.getNextSibling())
        {
            queue.setProperty(elt.getName(), elt.getValue());
        }
    }
    return queue;
}


}
