package com.ibm.dnq.maxhf.impl;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.w3c.dom.Document;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.maxhf.XProband;
import com.ibm.dnq.maxhf.probe.AbstractPicker;
import com.ibm.dnq.maxhf.probe.AmountCurrencyDate;

/**
 * Base of the analyzers: keeps the message API and the outline, runs {@link #performExtraction},
 * then fills the outline values it left open from the probes configured for the domain (XPath of
 * an outline property on the message proband, or on the header proband for "header:" paths; dates
 * as yyMMdd or yyyy-MM-dd) and
 * from the amount picker. Without a message proband the message tree of the validator is probed.
 */
public abstract class AbstractAnalyzer implements MessageAnalyzer
{
  protected MessageEditingAndValidationApi meav_api;
  protected MsgOutlineImpl msg_outline = new MsgOutlineImpl();
  protected String message_type;
  protected XProband header_proband, message_proband;
  private AbstractPicker<XProband, AmountCurrencyDate> amount_picker;
  private Map<String, String> probes = new HashMap<String, String>();

  /** Sets the XPath probes by outline property name (from the service configuration). */
  void setProbes(Map<String, String> probes)
  {
    this.probes = probes;
  }

  /** Sets the picker of amount, currency and value date (from the service configuration). */
  void setAmountPicker(AbstractPicker<XProband, AmountCurrencyDate> picker)
  {
    amount_picker = picker;
  }

  /** Fills {@link #msg_outline} from {@link #meav_api} and the probands; adds problems found. */
  protected abstract void performExtraction(List<Message> problems);

  public List<Message> extractOutline(String msgtype, XProband header, XProband message, MessageValidator msgval)
  {
    List<Message> problems = new ArrayList<Message>();
    msg_outline = new MsgOutlineImpl();
    message_type = msgtype;
    header_proband = header;
    message_proband = message;
    meav_api = msgval == null ? null : msgval.getInternalApi();
    if (message_proband == null && meav_api != null && meav_api.getDom().getDocument().getDocumentElement() != null)
      message_proband = new DomProband(meav_api.getDom().getDocument());
    performExtraction(problems);
    for (Map.Entry<String, String> pr : probes.entrySet()) {
      boolean hdr = pr.getValue().startsWith("header:");
      XProband pb = hdr ? header_proband : message_proband;
      try {
        Method get = MsgOutlineImpl.class.getMethod("get" + pr.getKey());
        if (pb == null || get.invoke(msg_outline) != null) continue;
        String v = pb.getString(null, hdr ? pr.getValue().substring(7) : pr.getValue());
        if (v == null || v.trim().isEmpty()) continue;
        Class<?> t = get.getReturnType();
        Object o = t == BigDecimal.class ? new BigDecimal(v.trim().replace(',', '.'))
            : t == java.util.Date.class ? new java.text.SimpleDateFormat(v.trim().length() == 6 ? "yyMMdd" : "yyyy-MM-dd").parse(v.trim())
            : t == Integer.class ? Integer.valueOf(v.trim()) : t == Boolean.class ? Boolean.valueOf(v.trim()) : v.trim();
        MsgOutlineImpl.class.getMethod("set" + pr.getKey(), t == Integer.class ? int.class : t).invoke(msg_outline, o);
      }
      catch (LocException lx) {
        problems.add(lx);
      }
      catch (ReflectiveOperationException | java.text.ParseException | RuntimeException x) {
        problems.add(new LocException(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2, new Object[] { pr.getKey(), pr.getValue() }, x));
      }
    }
    if (msg_outline.getMessageType() == null) msg_outline.setMessageType(msgtype);
    if (amount_picker != null && message_proband != null && msg_outline.getAmount() == null) {
      try {
        AmountCurrencyDate acd = amount_picker.pick(message_proband);
        if (acd != null) {
          msg_outline.setAmount(acd.getAmount());
          msg_outline.setCurrency(acd.getCurrency());
          msg_outline.setValueDate(acd.getDate());
        }
      }
      catch (LocException lx) {
        problems.add(lx);
      }
    }
    if (msg_outline.getMessageDirection() == null && msg_outline.getISN() != null) msg_outline.setMessageDirection(MessageDirection.SEND);
    if (msg_outline.getMessageDirection() == null && msg_outline.getOSN() != null) msg_outline.setMessageDirection(MessageDirection.RECEIVE);
    return problems;
  }

  public List<Message> extractOutline(String msgtype, Document header, MessageValidator msgval)
  {
    return extractOutline(msgtype, header == null ? null : new DomProband(header), null, msgval);
  }

  public MessageOutline getOutline()
  {
    return msg_outline;
  }
}
