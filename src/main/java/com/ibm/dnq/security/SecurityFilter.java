package com.ibm.dnq.security;

/**
 * General interface of security functions.
 * Each implementation of this interface must provide
 * a {@link UserIdentity user identity} when {@code getUserIdentity()} method is called.
 * {@code SecurityServiceContext.getSFS().getOrgUnitSecFilter()...} will be applied below an authenticated user constrained security context.
 */
public interface SecurityFilter {
    /**
     * Gets the {@link UserIdentity UserIdentity} object to describe which user has authenticated for this security context.
     *
     * @return The identity of the logged user.
     */
    UserIdentity getUserIdentity();
}
