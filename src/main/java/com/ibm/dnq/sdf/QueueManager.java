package com.ibm.dnq.sdf;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.logging.Level;
import java.util.logging.Logger;

//--------------------------------------------------------------
// Wrapper For QueueManager Connections
//--------------------------------------------------------------

public class QueueManager
{
    private static final String CLS = QueueManager.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    private MQQueueManager qm = null;
    /**
     * Read once at connect time; it is not refreshed.
     */
    private int CCSID;
    private String QmName = null;

    /**
     * Connects to the Local Queue Manager
     * 
     * @param qmName Name of the Queue Manager to connect to.
     */
    public QueueManager(String qmName) throws MQException
    {
        TraceHelper.traceEntry(LOGGER, CLS, qmName);

        // turn off MQ exception logging and tracing
        MQException.log = null;
        // MQException.log and MQEnvironment are static, so these settings apply to every MQ
        // connection in this JVM.
        MQEnvironment.disableTracing();
        // bindings mode: no client settings of an earlier connection in this JVM
        MQEnvironment.hostname = null;
        MQEnvironment.channel = null;

        QmName = qmName;
        qm = new MQQueueManager(qmName);
        CCSID = qm.getCharacterSet();

        TraceHelper.traceExit(LOGGER, CLS);
    }

    /**
     * gets the name of the Queue Manger that this instance wraps
     * 
     * @return the Queue Manager name
     */
    public String getQmName()
    {
        return QmName;
    }

    /**
     * Connects in Client Mode to avoid the need for a local MQ
     * installation
     * 
     * @param qmName (name of Target Queue Manager)
     * @param channel (name of Server Connection Channel used in Queue Manager)
     * @param hostname (IP address, name or alias of system)
     * @param port (port to connect on)
     */
    public QueueManager(String qmName, String channel, String hostname, int port) throws MQException
    {
        TraceHelper.traceEntry(LOGGER, CLS);

        // These static fields are read when MQQueueManager connects, so they must be set before
        // it.
        MQEnvironment.hostname = hostname;
        MQEnvironment.port = port;
        MQEnvironment.channel = channel;

        if (LOGGER.isLoggable(Level.FINEST))
        {
            // The "#" pattern prints the port without grouping, e.g. 1414 rather than "1,414".
            LOGGER.log(Level.FINEST, "{0}->{1};{2,number,#};{3}", new Object[] { qmName, hostname, port, channel });
        }

        // turn off MQ exception logging
        MQException.log = null;

        QmName = qmName;
        qm = new MQQueueManager(qmName);
        CCSID = qm.getCharacterSet();

        // This is the CCSID of our Connection
        TraceHelper.traceExit(LOGGER, CLS, Integer.valueOf(CCSID));
    }

    public int getCCSID()
    {
        return CCSID;
    }

    //--------------------------------------------------------------
    /**
     * Opens a Queue - and returns the open MQueue
     * 
     * @param name (name of Q to open)
     * @param openParms (options to apply: input, output or browse...etc as per the MQC interface)
     * @return MQQueue object
     */
    //--------------------------------------------------------------
    public MQQueue openQueue(String name, int openParms) throws MQException
    {
        TraceHelper.traceEntry(LOGGER, CLS, name);

        MQQueue q = null;

        // openParms combines MQ open option bits. The caller owns the returned queue and must
        // close it.
        q = qm.accessQueue(name, openParms);

        return q;
    }

    /**
     * Commits outstanding work (via the usual MQ method call)
     * 
     * @throws MQException
     */
    public void commit() throws MQException
    {
        TraceHelper.traceEntry(LOGGER, CLS);

        // After a successful close() qm is null, so commit does nothing.
        if (qm != null)
        {
            qm.commit();
        }
    }

    /**
     * Backs out any work done so-far (via the usual MQ method call)
     * 
     * @throws MQException
     */
    public void backout() throws MQException
    {
        TraceHelper.traceEntry(LOGGER, CLS);

        if (qm != null)
        {
            qm.backout();
        }
    }

    /**
     * closes the Queue Manager connection
     */
    public void close()
    {
        TraceHelper.traceEntry(LOGGER, CLS, qm);

        if (qm == null)
        {
            return;
        }

        try
        {
            // qm is cleared only when close succeeds. On MQException the error is logged under the
            // queue manager name and qm is kept.
            qm.close();
            qm = null;
        }
        catch (MQException mqe)
        {
            LOGGER.log(Level.SEVERE, QmName, mqe);
        }
    }

}
