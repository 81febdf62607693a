/* Stand-in for the MQ classes for Java (com.ibm.mq.MQQueue): one open handle on a queue folder of
 * the MQQueueManager stand-in. Messages are files named by put time, taken in that order (FIFO);
 * a get matches the message id and correlation id the message object holds, unless they are none. */
package com.ibm.mq;

import java.io.*;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gets take message files in name order, which is put time, so priority is stored but never
 * changes which message comes first, unlike MQ, where a local queue's default delivery sequence is
 * by priority.
 */
public class MQQueue {
    private static final AtomicLong SEQ = new AtomicLong();
    private static final String PID = Long.toString(ProcessHandle.current().pid());
    private final MQQueueManager qmgr;
    private final String name;
    private final File dir;
    private String cursor;
    private FileChannel lockChannel;
    private FileLock lock;

    MQQueue(MQQueueManager qmgr, String name, File dir, int openOptions) throws MQException {
        this.qmgr = qmgr;
        this.name = name;
        this.dir = dir;
        if ((openOptions & MQC.MQOO_INPUT_EXCLUSIVE) != 0) {
            try {
                lockChannel = FileChannel.open(new File(dir, ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                // The file lock clashes only with other exclusive handles, so shared opens for
                // input never block it here, whereas MQ refuses an exclusive open while any other
                // handle has the queue open for input.
                lock = lockChannel.tryLock();
            } catch (IOException | java.nio.channels.OverlappingFileLockException e) {
                lock = null;
            }
            if (lock == null) {
                closeLock();
                throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_OBJECT_IN_USE, name);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void put(MQMessage msg) throws MQException {
        put(msg, new MQPutMessageOptions());
    }

    public synchronized void put(MQMessage msg, MQPutMessageOptions pmo) throws MQException {
        if (Arrays.equals(msg.messageId, MQC.MQMI_NONE) || (pmo.options & MQC.MQPMO_NEW_MSG_ID) != 0) {
            msg.messageId = Arrays.copyOf(("AMQ " + PID + " " + System.nanoTime()).getBytes(), 24);
        }
        boolean sync = (pmo.options & MQC.MQPMO_SYNCPOINT) != 0;
        String base = String.format("%013d%09d-%s", System.currentTimeMillis(), SEQ.incrementAndGet() % 1000000000L, PID);
        File tmp = new File(dir, base + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeUTF(msg.format);
            out.writeInt(msg.encoding);
            out.writeInt(msg.characterSet);
            out.writeInt(msg.persistence);
            out.writeInt(msg.priority);
            out.writeInt(msg.messageType);
            out.write(Arrays.copyOf(msg.messageId, 24));
            out.write(Arrays.copyOf(msg.correlationId, 24));
            out.writeUTF(nn(msg.replyToQueueName));
            out.writeUTF(nn(msg.replyToQueueManagerName));
            out.writeUTF(nn(msg.userId));
            byte[] data = msg.data();
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_UNEXPECTED_ERROR, e);
        }
        File target = new File(dir, base + (sync ? ".pend" : ".msg"));
        tmp.renameTo(target);
        if (sync) {
            qmgr.enlist(target);
        }
    }

    public synchronized void get(MQMessage msg, MQGetMessageOptions gmo) throws MQException {
        long end = System.currentTimeMillis() + ((gmo.options & MQC.MQGMO_WAIT) != 0 ? Math.max(0, gmo.waitInterval) : 0);
        File f;
        while ((f = find(msg, gmo.options)) == null) {
            if (System.currentTimeMillis() >= end) {
                throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_AVAILABLE, name);
            }
            try {
                // Waiting polls every 100 ms, so a message can be picked up up to that late, where
                // MQ returns as soon as it arrives.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_UNEXPECTED_ERROR, e);
            }
        }
        read(f, msg);
        boolean browse = (gmo.options & (MQC.MQGMO_BROWSE_FIRST | MQC.MQGMO_BROWSE_NEXT)) != 0;
        if (browse) {
            cursor = f.getName();
        } else if ((gmo.options & MQC.MQGMO_SYNCPOINT) != 0) {
            File held = new File(dir, f.getName().replace(".msg", ".held"));
            f.renameTo(held);
            qmgr.enlist(held);
        } else {
            f.delete();
        }
    }

    /** The message file the get options select, or null. */
    private File find(MQMessage msg, int options) throws MQException {
        if ((options & MQC.MQGMO_MSG_UNDER_CURSOR) != 0) {
            File f = cursor == null ? null : new File(dir, cursor);
            if (f == null || !f.exists()) {
                throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_NO_MSG_UNDER_CURSOR, name);
            }
            return f;
        }
        String after = (options & MQC.MQGMO_BROWSE_NEXT) != 0 ? cursor : null;
        boolean anyId = Arrays.equals(msg.messageId, MQC.MQMI_NONE);
        boolean anyCorrel = Arrays.equals(msg.correlationId, MQC.MQCI_NONE);
        for (String n : list()) {
            if (after != null && n.compareTo(after) <= 0) {
                continue;
            }
            File f = new File(dir, n);
            if (anyId && anyCorrel) {
                return f;
            }
            MQMessage m = new MQMessage();
            if (read(f, m) && (anyId || Arrays.equals(m.messageId, msg.messageId))
                && (anyCorrel || Arrays.equals(m.correlationId, msg.correlationId))) {
                return f;
            }
        }
        return null;
    }

    private String[] list() {
        String[] names = dir.list((d, n) -> n.endsWith(".msg"));
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static boolean read(File f, MQMessage msg) throws MQException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
            msg.format = in.readUTF();
            msg.encoding = in.readInt();
            msg.characterSet = in.readInt();
            msg.persistence = in.readInt();
            msg.priority = in.readInt();
            msg.messageType = in.readInt();
            msg.messageId = new byte[24];
            in.readFully(msg.messageId);
            msg.correlationId = new byte[24];
            in.readFully(msg.correlationId);
            msg.replyToQueueName = in.readUTF();
            msg.replyToQueueManagerName = in.readUTF();
            msg.userId = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            msg.setData(data);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            throw new MQException(MQC.MQCC_FAILED, MQC.MQRC_UNEXPECTED_ERROR, f);
        }
    }

    /**
     * Only .msg files count, so puts not yet committed are left out, though MQ's current depth
     * includes them.
     */
    public int getCurrentDepth() throws MQException {
        return list().length;
    }

    /** Integer attributes: delivery sequence (always FIFO), depth, queue type (local). */
    public void inquire(int[] selectors, int[] intAttrs, byte[] charAttrs) throws MQException {
        for (int i = 0; i < selectors.length && i < intAttrs.length; i++) {
            switch (selectors[i]) {
                case MQC.MQIA_MSG_DELIVERY_SEQUENCE: intAttrs[i] = MQC.MQMDS_FIFO; break;
                case MQC.MQIA_CURRENT_Q_DEPTH: intAttrs[i] = getCurrentDepth(); break;
                case MQC.MQIA_Q_TYPE: intAttrs[i] = MQC.MQQT_LOCAL; break;
                // Other selectors give -1 and charAttrs is never filled, where MQ returns the
                // queue's actual attribute values.
                default: intAttrs[i] = -1;
            }
        }
    }

    public void close() throws MQException {
        closeLock();
    }

    private void closeLock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (lockChannel != null) {
                lockChannel.close();
            }
        } catch (IOException e) {
            // released with the process anyway
        }
        lock = null;
        lockChannel = null;
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
