package com.ibm.dnp.jab.common;

/**
 * Outcome of one RM (relationship management) check: passed, failed, or neither when the check
 * could not be made (then the SQL state and message tell why).
 */
public class RmCheckResult
{
  private final boolean passed;
  private final boolean failed;
  private final char rmStage;
  private final boolean unknownFINCopy;
  private final String sqlState;
  private final String sqlMessage;

  public RmCheckResult(boolean passed, char rmStage, boolean unknownFINCopy) {
    this.passed = passed;
    this.failed = !passed;
    this.rmStage = rmStage;
    this.unknownFINCopy = unknownFINCopy;
    this.sqlState = null;
    this.sqlMessage = null;
  }

  /** A check that could not be made. */
  public RmCheckResult(String sqlState, String sqlMessage) {
    this.passed = false;
    this.failed = false;
    this.rmStage = ' ';
    this.unknownFINCopy = false;
    this.sqlState = sqlState;
    this.sqlMessage = sqlMessage;
  }

  public boolean isPassed() { return passed; }
  public boolean isFailed() { return failed; }
  /** 'E' enabled, 'T' trial phase, ' ' no authorisation. */
  public char getRmStage() { return rmStage; }
  public boolean isUnknownFINCopy() { return unknownFINCopy; }
  public String getSqlState() { return sqlState; }
  public String getSqlMessage() { return sqlMessage; }

  @Override
  public String toString() {
    return "RmCheckResult[passed=" + passed + ",failed=" + failed + ",stage=" + rmStage
        + ",unknownFINCopy=" + unknownFINCopy + ",sql=" + sqlState + " " + sqlMessage + "]";
  }
}
