package com.ibm.dnp.jab.was.impl;

import com.ibm.dnp.nlsutil.LocException;

import java.util.EnumSet;

/**
 * Factory for messaging sessions. Options are an EnumSet of any enum type; none is fixed here.
 */
public interface MessagingAdapter {

  String COPYRIGHT = "\n (C) Copyright Example Corp.  All Rights Reserved.\n";

  /**
   * Returns the reply queue name.
   */
  String getReplyQueueName() throws LocException;

  /**
   * Create a MessagingSession object with default settings.
   */
  MessagingSession createSession() throws LocException;

  /**
   * Create a MessagingSession object with extra options.
   */
  MessagingSession createSession(EnumSet<?> options) throws LocException;

}
