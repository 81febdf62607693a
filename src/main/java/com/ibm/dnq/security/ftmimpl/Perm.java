/*
 * Holds two enums of permission names, one for parties and one for queues; each constant carries
 * its wire name, which denom() returns, so BreakLock gives UNLOCK. The private constructor means
 * Perm itself is never instantiated.
 */
package com.ibm.dnq.security.ftmimpl;

public final class Perm
{
  private Perm()
  {
  }

  public enum Party
  {
    View("VIEW"),
    RetryRouting("RETRYROUTING"),
    BreakLock("UNLOCK"),
    History("VIEWHISTORY");

    private final String permName;
    private boolean seeAll;

    Party(final String name)
    {
      permName = name;
    }

    public final String denom()
    {
      return permName;
    }
  }

  public enum Queue
  {
    Use("USE"),
    UseAll("USEALL"),
    TemplAdmin("TEMPLATEADMIN"),
    ChangeLAddr("CHANGELOCALADDR");

    private final String permName;
    private boolean seeAll;

    Queue(final String name)
    {
      permName = name;
    }

    public final String denom()
    {
      return permName;
    }
  }
}
