package com.ibm.dnq.maxhf.impl;

import java.util.List;

import com.ibm.dnp.nlsutil.Message;

/**
 * Analyzer of a domain without a configured analyzer: the outline only holds the message type.
 */
public final class NullAnalyzer extends AbstractAnalyzer
{
  protected void performExtraction(List<Message> problems)
  {
  }
}
