package com.ibm.dnp.jab.common;

/**
 * Stores events.
 */
public interface EventHandlerIf
{
  /**
   * @param ou organizational unit the event belongs to
   * @param transactional whether the event is sent within the caller's transaction
   */
  void store(String ou, EventData data, boolean transactional)
    throws IllegalArgumentException, EventException;
}
