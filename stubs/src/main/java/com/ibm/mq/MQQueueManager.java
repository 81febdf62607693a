/* Stand-in for the MQ classes for Java (com.ibm.mq.MQQueueManager). Instead of a queue manager
 * server, each queue is a folder <base>/<qmgr>/<queue> holding one file per message, so separate
 * processes share the queues. The base folder is the system property "mqstandin.dir", else the
 * environment variable MQSTANDIN_DIR, else <java.io.tmpdir>/mqstandin. Queues are created on first
 * open. Work under syncpoint is kept aside until commit or backout. */
package com.ibm.mq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MQQueueManager {
    private final String name;
    private final File dir;
    /** Files of this unit of work: puts end in .pend, gets in .held. */
    private final List<File> unitOfWork = new ArrayList<>();
    private boolean connected = true;

    public MQQueueManager(String qmgrName) throws MQException {
        name = qmgrName == null || qmgrName.trim().isEmpty() ? "QMGR" : qmgrName.trim();
        dir = new File(baseDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_Q_MGR_NAME_ERROR, dir);
        }
    }

    public static File baseDir() {
        String d = System.getProperty("mqstandin.dir", System.getenv("MQSTANDIN_DIR"));
        return new File(d != null ? d : new File(System.getProperty("java.io.tmpdir"), "mqstandin").getPath());
    }

    public String getName() {
        return name;
    }

    public int getCharacterSet() {
        return 1208;
    }

    public boolean isConnected() {
        return connected;
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        check();
        if (queueName == null || queueName.trim().isEmpty() || queueName.contains("/") || queueName.contains("\\")) {
            throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_UNKNOWN_OBJECT_NAME, queueName);
        }
        File qdir = new File(dir, queueName.trim());
        qdir.mkdirs();
        return new MQQueue(this, queueName.trim(), qdir, openOptions);
    }

    synchronized void enlist(File f) {
        unitOfWork.add(f);
    }

    public synchronized void commit() throws MQException {
        endUnitOfWork(".pend");
    }

    public synchronized void backout() throws MQException {
        endUnitOfWork(".held");
    }

    /** Ends the unit of work: its files ending in {@code keep} become messages, the others are deleted. */
    private void endUnitOfWork(String keep) throws MQException {
        check();
        for (File f : unitOfWork) {
            String n = f.getName();
            if (n.endsWith(keep)) {
                f.renameTo(new File(f.getParentFile(), n.substring(0, n.length() - 5) + ".msg"));
            } else {
                f.delete();
            }
        }
        unitOfWork.clear();
    }

    /** Disconnects; as with a normal disconnect, outstanding work is committed. */
    public void disconnect() throws MQException {
        if (connected) {
            commit();
            connected = false;
        }
    }

    public void close() throws MQException {
        disconnect();
    }

    private void check() throws MQException {
        if (!connected) {
            throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_CONNECTION_BROKEN, name);
        }
    }
}
