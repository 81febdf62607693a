package com.ibm.dnq.security;

import com.ibm.dnp.util.services.ServiceContext;

/**
 * <p> Interface of the security service context. The implementation may assume a user login with all necessary permissions
 * to access platform resources handled by the specific S&T implementation and return the appropriate security
 * objects (security filters).
 * <p/>
 * The implementation of this interface may be responsible for the local store of sessions.
 * Temporary locally stored session attributes are also the responsibility of a specific implementation.
 */
public interface SecurityServiceContext extends ServiceContext {

    /**
     * Get the UserIdentity object of the authenticated user.
     *
     * @return Authenticated user identity.
     */
    UserIdentity getUserIdentity();

    /**
     * Get temporary data, like session. However, services do not have to be session-specific.
     * The contract of this method is taken from the {@code HttpSession} object.
     * The caller does not have to call {@code invalidate()}, but only when the state associated with data
     * is not required anymore; that depends on the immediate task or resource.
     *
     * @param create If true - create new user session.
     * @return Authenticated user session.
     */
    SecurityUserSession getUserSession(boolean create);
}
