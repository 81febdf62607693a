/*
 * Cache type that SecFilterBaseImpl stores in the session, created there with null limits so
 * DEFAULT_LIMITS applies: 100, 2 and 50, in the order of the constants named above.
 */
package com.ibm.dnq.security.impl;

import com.ibm.dnq.security.cache.SecurityCacheImpl;

/**
 * see SecurityCacheImpl
 */
public class WbifnSecurityCacheImpl
    extends SecurityCacheImpl<OuRight, QueueRight>
{
  public static final int OU_RIGHTS_CACHE_SIZE_LIMIT     = 100;
  public static final int QUEUE_RIGHTS_CACHE_SIZE_LIMIT  = 2;
  public static final int SECURITY_ROLE_CACHE_SIZE_LIMIT = 50;

  public static final SecurityCacheImpl.Limits DEFAULT_LIMITS = new SecurityCacheImpl.Limits(OU_RIGHTS_CACHE_SIZE_LIMIT, QUEUE_RIGHTS_CACHE_SIZE_LIMIT, SECURITY_ROLE_CACHE_SIZE_LIMIT);

  public WbifnSecurityCacheImpl(final Limits lim)
  {
    super(lim != null ? lim : DEFAULT_LIMITS);
  }
}
