package com.ibm.dnq.security;

/**
 * Defines user names, such as the logged user name on a workstation, or a name for the administrator.
 * Such a name must be suited for a specific application purpose.
 */
public interface UserIdentity {
    /**
     * Max length allowed in broker for user name.
     */
    int BROKER_MAX_LEN = 24;

    /**
     * Get the user name for using in a message broker.
     * Often this is the same as the Windows XP user id (see getNameForLocal()).
     * But this depends on how the platform LDAP
     * tree is structured. Ensure that this value is unique on platform
     * level, do not use the IP address here!
     * If there is no broker involved on the platform, you can use
     * any value, but this effort may be saved by a centralized
     * user authentication instead.
     *
     * @return String with user name suited to use in message broker calls.
     */
    String getNameForBroker();

    /**
     * Get the user name for using in a message history.
     *
     * @return String with user name suited to write message history entries.
     */
    String getNameForHistory();

    /**
     * Get the user name for local usage.
     * Often this is the same as the broker user id (see getNameForBroker()).
     *
     * @return String with user name suited to use in local usage.
     */
    String getNameForLocal();
}
