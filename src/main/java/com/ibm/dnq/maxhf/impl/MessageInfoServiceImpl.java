/*
 * Builds analyzers, header field descriptions and DNI headers for a message domain from the
 * inherited key/value service configuration, keyed by the domain name of a message definition set.
 * createAnalyzer loads classes by reflection and falls back to NullAnalyzer. getHeaderFields
 * parses bar-separated entries. createComIbmDniHeader reads a skeleton header and then calls
 * updateHeaderMessageStandards. That method, like updateHeaderProperties, writes through setters
 * from the HeaderSerializationService looked up in the standalone ServiceRegistry.
 */
package com.ibm.dnq.maxhf.impl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfoSpec;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.MsgStandardInfoSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSectionSpec;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSectionSpec;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSectionSpec;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.maxhf.XProband;
import com.ibm.dnq.maxhf.probe.AbstractPicker;
import com.ibm.dnq.maxhf.probe.AmountCurrencyDate;

/**
 * Message information service. Service configuration, per message domain D:
 * analyzer.D = analyzer class (else NullAnalyzer); picker.D = picker class|pick path (amount,
 * currency, value date from the message proband); probe.D.Property = XPath of an outline property
 * (e.g. probe.DNIFUNDS.OrderReference); headerfield.D.ID = header fields.
 */
public class MessageInfoServiceImpl extends AbstractPermService implements MessageInfoService
{
  private String config(String key)
  {
    // With no service configuration, every key reads as unset.
    return service_config == null ? null : service_config.get(key);
  }

  @SuppressWarnings("unchecked")
  public MessageAnalyzer createAnalyzer(MessageDefSetMO defset) throws LocException
  {
    // Without a domain there is no key to look up, so no configuration is consulted.
    if (defset == null || defset.getMessageDomainMO() == null) return new NullAnalyzer(); // e.g. an unparsable message
    String domain = defset.getMessageDomainMO().getID().getName();
    String cls = config("analyzer." + domain);
    // NullAnalyzer is the default, so a domain with no analyzer entry still receives its probes
    // and picker.
    AbstractAnalyzer an = new NullAnalyzer();
    try {
      // The configured class needs a public no-argument constructor and must extend
      // AbstractAnalyzer; otherwise the failure is caught below. The name is trimmed so spaces in
      // the value are tolerated.
      if (cls != null) an = (AbstractAnalyzer) Class.forName(cls.trim()).getConstructor().newInstance();
      java.util.Map<String, String> probes = new java.util.HashMap<String, String>();
      // The substring offset skips "probe." (6 characters), the domain and the following dot.
      // Example: for "probe.DNIFUNDS.OrderReference" the offset is 8 + 7 = 15, leaving
      // "OrderReference".
      if (service_config != null)
        for (java.util.Map.Entry<String, String> e : service_config.entrySet())
          if (e.getKey().startsWith("probe." + domain + ".")) probes.put(e.getKey().substring(domain.length() + 7), e.getValue());
      an.setProbes(probes);
      String pk = config("picker." + domain);
      if (pk != null) {
        // The limit of 2 splits only at the first bar. "a.B|/x/y" gives class "a.B" and path
        // "/x/y", and a value with no bar gives a null pick path.
        String[] cp = pk.split("\\|", 2);
        AbstractPicker<XProband, AmountCurrencyDate> p =
            (AbstractPicker<XProband, AmountCurrencyDate>) Class.forName(cp[0].trim()).getConstructor().newInstance();
        p.setPickPath(cp.length > 1 ? cp[1].trim() : null);
        an.setAmountPicker(p);
      }
    }
    catch (ReflectiveOperationException | RuntimeException x) {
      // Any reflective or runtime failure discards the whole analyzer, including probes already
      // set, and returns a fresh NullAnalyzer.
      MessageAnalyzer.EXTRACTION_LOGGER.log(java.util.logging.Level.SEVERE, "analyzer for " + domain, x);
      return new NullAnalyzer();
    }
    return an;
  }

  /** Fields headerfield.DOMAIN.ID = flag keys (E = editable)|xpath[|alternate xpath;...], by ID. */
  public List<? extends HeaderField> getHeaderFields(MessageDefSetMO defset) throws LocException
  {
    List<HeaderField> l = new ArrayList<HeaderField>();
    if (defset == null || defset.getMessageDomainMO() == null) return l;
    String pfx = "headerfield." + defset.getMessageDomainMO().getID().getName() + ".";
    if (service_config != null)
      for (String key : new java.util.TreeSet<String>(service_config.keySet())) {
        if (!key.startsWith(pfx)) continue;
        final String id = key.substring(pfx.length());
        // The limit of -1 keeps trailing empty parts, so "E|/a|" yields three parts with an empty
        // third. getXPath reads v[1], so each value needs at least one bar.
        final String[] v = service_config.get(key).split("\\|", -1);
        final EnumSet<HeaderFieldFlag> flags = EnumSet.noneOf(HeaderFieldFlag.class);
        // Characters that are not flag keys are ignored.
        for (char c : v[0].toCharArray())
          if (HeaderFieldFlag.forKey(c) != null) flags.add(HeaderFieldFlag.forKey(c));
        // Alternates come only from a non-empty third part split at semicolons. "E|/a|/b;/c" gives
        // path /a and alternates /b and /c.
        final List<String> alts = v.length > 2 && !v[2].isEmpty() ? java.util.Arrays.asList(v[2].split(";")) : new ArrayList<String>();
        l.add(new HeaderField() {
          public String getID() { return id; }
          public String getXPath() { return v[1]; }
          public List<String> getAlternateXPaths() { return alts; }
          // Editability is read from the raw flag text, independently of whether 'E' maps to a
          // HeaderFieldFlag.
          public boolean isEditable() { return v[0].indexOf('E') >= 0; }
          public boolean isSet(HeaderFieldFlag flag) { return flags.contains(flag); }
          public String toString() { return id + flags; }
        });
      }
    return l;
  }

  private static HeaderSerializationService headers() throws LocException
  {
    return ServiceRegistry.getStandalone().getService(HeaderSerializationService.class);
  }

  public ComIbmDniHeader createComIbmDniHeader(MessageDefSetMO defset) throws LocException
  {
    try {
      // Parsing a skeleton with empty MsgStandardInfo and Dnq Properties sections gives the
      // setters existing nodes to fill. The standard info is then written with an empty message
      // type.
      ComIbmDniHeader h = headers().readHeader("<Root><MQRFH2><ComIbmDni><MsgStandardInfo/><Dnq/></ComIbmDni></MQRFH2>"
          + "<Environment><ComIbmDni><Dnq><Properties/></Dnq></ComIbmDni></Environment></Root>");
      updateHeaderMessageStandards(defset, MessageTypeID.EMPTY, h);
      return h;
    }
    catch (LocException x) {
      // LocException is rethrown as is so it is not wrapped a second time; only other exceptions
      // are wrapped.
      throw x;
    }
    catch (Exception x) {
      throw new LocException(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2, new Object[] { "ComIbmDni", defset }, x);
    }
  }

  public void updateHeaderMessageStandards(MessageDefSetMO defset, MessageTypeID type, ComIbmDniHeader header) throws LocException
  {
    try {
      // A null defset or domain raises NullPointerException here, which the generic catch turns
      // into a LocException.
      headers().getSetter(header, MsgStandardInfoSetter.class).setMsgStandardInfo(
          new HMsgStandardInfoSpec(defset.getID(), defset.getMessageDomainMO().getID(), type));
    }
    catch (LocException x) {
      throw x;
    }
    catch (Exception x) {
      throw new LocException(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2, new Object[] { "MsgStandardInfo", defset }, x);
    }
  }

  /** Writes the outline's properties into the domain section of the header (DNIFIN, DNIFUNDS, DNIENI). */
  public void updateHeaderProperties(MessageDefSetMO defset, ComIbmDniHeader header, MessageOutline outline) throws LocException
  {
    // This runs outside the try, so a null defset or domain escapes as NullPointerException rather
    // than LocException.
    String domain = defset.getMessageDomainMO().getID().getName();
    try {
      // A domain other than these three writes nothing and raises no error.
      if ("DNIFIN".equals(domain)) {
        DnqFinSectionSpec spec = new DnqFinSectionSpec();
        spec.setSessionId(outline.getSession());
        spec.setSessionISN(outline.getISN());
        spec.setSessionOSN(outline.getOSN());
        spec.setRemoteISN(outline.getRemoteISN());
        spec.setValueDate(outline.getValueDate());
        spec.setAmount(outline.getAmount());
        spec.setCurrency(outline.getCurrency());
        spec.setApplicationReference(outline.getApplicationReference());
        spec.setDeliveryMonitoring(outline.getDeliveryMonitoring());
        spec.setObsolescencePeriod(outline.getObsolescencePeriod());
        spec.setRelatedReference(outline.getRelatedReference());
        spec.setService(outline.getService());
        spec.setTransactionReference(outline.getTransactionReference());
        headers().getSetter(header, DnqFinSectionSetter.class).setFinSection(spec);
      }
      else if ("DNIFUNDS".equals(domain)) {
        DnqFundsSectionSpec spec = new DnqFundsSectionSpec();
        spec.setUnits(outline.getUnits());
        spec.setSecurityId(outline.getSecurityID());
        spec.setSecurityStandard(outline.getSecurityStandard());
        spec.setOrderReference(outline.getOrderReference());
        headers().getSetter(header, DnqFundsSectionSetter.class).setFundsSection(spec);
      }
      else if ("DNIENI".equals(domain)) {
        DnqEniSectionSpec spec = new DnqEniSectionSpec();
        spec.setCaseId(outline.getCaseId());
        spec.setCaseCreator(outline.getCaseCreator());
        headers().getSetter(header, DnqEniSectionSetter.class).setEniSection(spec);
      }
    }
    catch (LocException x) {
      throw x;
    }
    catch (Exception x) {
      throw new LocException(MsgInfoMessages.UNKNOWN_FIELD_TYPE_2, new Object[] { domain, defset }, x);
    }
  }
}
