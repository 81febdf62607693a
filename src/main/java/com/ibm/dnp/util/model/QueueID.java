package com.ibm.dnp.util.model;

/** Identifies a queue: its name, its type within the queue family and its purpose. */
public interface QueueID extends java.io.Serializable
{
  String getName();

  QueueType getType();

  QueuePurpose getPurpose();

  /**
   * The queue as one string: purpose code, type code, then the name (for example "EMQ1" for
   * the main edit queue Q1). {@link ModelBuilder.SID#getQueueID(String)} reads it back.
   */
  String toStringID();
}
