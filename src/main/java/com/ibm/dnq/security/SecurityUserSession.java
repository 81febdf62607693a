package com.ibm.dnq.security;

/**
 * Temporary user session data.
 * This interface refers to all attributes stored for a particular user.
 */
public interface SecurityUserSession {
    /**
     * Get user identity.
     *
     * @return Authenticated user identity.
     */
    UserIdentity getUserIdentity();

    /**
     * Get the session attribute for given key.
     *
     * @param key key.
     * @return The appropriate attribute.
     */
    Object getAttribute(Object key);

    /**
     * Set new session attribute.
     *
     * @param key          Key.
     * @param newattribute New attribute.
     */
    void setAttribute(Object key,
                      Object newattribute);

    /**
     * Remove session attribute.
     *
     * @param key Key.
     */
    void removeAttribute(Object key);

}
