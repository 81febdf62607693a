package com.ibm.dnq.maxhf;

import java.util.List;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.services.PermanentService;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;

/**
 * Message information: analyzers that extract message outlines, the header fields of a definition
 * set, and the message standards part of the ComIbmDni header.
 */
public interface MessageInfoService extends PermanentService
{
  /** The analyzer configured for the domain of the set; a NullAnalyzer when there is none. */
  MessageAnalyzer createAnalyzer(MessageDefSetMO defset) throws LocException;

  List<? extends HeaderField> getHeaderFields(MessageDefSetMO defset) throws LocException;

  ComIbmDniHeader createComIbmDniHeader(MessageDefSetMO defset) throws LocException;

  void updateHeaderMessageStandards(MessageDefSetMO defset, MessageTypeID type, ComIbmDniHeader header) throws LocException;

  void updateHeaderProperties(MessageDefSetMO defset, ComIbmDniHeader header, MessageOutline outline) throws LocException;
}
