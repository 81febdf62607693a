/* Stand-in for the MQ classes for Java (com.ibm.mq.MQEnvironment): client connection settings.
 * The stand-in keeps every queue manager in a local folder (see MQQueueManager), so host, port and
 * channel are only recorded. */
package com.ibm.mq;

public class MQEnvironment {
    public static String hostname;
    public static int port = 1414;
    public static String channel;
    public static String userID;
    public static String password;

    public static void disableTracing() {
        // the stand-in does not trace
    }

    public static String getVersionNotice() {
        return "MQ classes stand-in: queues kept in folder " + MQQueueManager.baseDir();
    }
}
