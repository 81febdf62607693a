/*
 * Session cache for the Perm.Party and Perm.Queue permission types; a null Limits falls back to
 * DEFAULT_LIMITS, which holds 2, 2 and 50 in the order of the constants above.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnq.security.cache.SecurityCacheImpl;

/**
 * see SecurityCacheImpl
 */
public class FtmSecurityCacheImpl
    extends SecurityCacheImpl<Perm.Party, Perm.Queue>
{
  public static final int OU_RIGHTS_CACHE_SIZE_LIMIT     = 2;
  public static final int QUEUE_RIGHTS_CACHE_SIZE_LIMIT  = 2;
  public static final int SECURITY_ROLE_CACHE_SIZE_LIMIT = 50;

  public static final SecurityCacheImpl.Limits DEFAULT_LIMITS = new SecurityCacheImpl.Limits(OU_RIGHTS_CACHE_SIZE_LIMIT, QUEUE_RIGHTS_CACHE_SIZE_LIMIT, SECURITY_ROLE_CACHE_SIZE_LIMIT);

  public FtmSecurityCacheImpl(final Limits lim)
  {
    super(lim != null ? lim : DEFAULT_LIMITS);
  }
}
