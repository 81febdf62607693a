package com.ibm.dnp.admt.common;

/**
 * Ends a command or the tool with an exit code. The message has already been shown when it is
 * thrown. Without a code it stands for a usage or configuration error (exit code 8).
 */
public class WbifnException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final int exitCode;

  public WbifnException()
  {
    this(8);
  }

  public WbifnException(int exitCode)
  {
    this(exitCode, null);
  }

  public WbifnException(int exitCode, String message)
  {
    super(message != null ? message : "exit code " + exitCode);
    this.exitCode = exitCode;
  }

  public int getExitCode()
  {
    return exitCode;
  }
}
