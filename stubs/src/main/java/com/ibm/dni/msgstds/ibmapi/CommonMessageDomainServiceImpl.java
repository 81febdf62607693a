/* Stand-in for the message-standards engine (not the product): the message domain service. Its
   domains and definition sets come from the settings /com/ibm/dni/msgstds/domains.properties (or
   the resource the service configuration key "settings" names):
     domains=A,B            A.mt=true|false   A.addressFormats=LT,DN   A.formats=SWIFTFIN,XML,...
     A.defsets=S1,S2        defset.S1.rules=<rules package>   defset.S1.from=yyyy-MM-dd
     defset.S1.types=<pattern of message types>   defset.S1.variants=<catalog types, comma list> */
package com.ibm.dni.msgstds.ibmapi;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.ibm.dni.msgstds.MessageDefinitionSet;
import com.ibm.dni.msgstds.MessageDomain;
import com.ibm.dni.msgstds.MessageDomainService;
import com.ibm.dni.msgstds.MessageProcessor;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.cc.GetCountryCode;
import com.ibm.dni.msgval.currency.GetCurrency;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.services.AbstractPermService;

public class CommonMessageDomainServiceImpl extends AbstractPermService
    implements InternalMessageDomainService, MessageDomainService
{
  private static volatile CommonMessageDomainServiceImpl last;
  private final Map<String, MessageDomainSO> domains = new LinkedHashMap<String, MessageDomainSO>();
  private final Map<String, MessageDefSetSO> defsets = new LinkedHashMap<String, MessageDefSetSO>();

  public CommonMessageDomainServiceImpl()
  {
    last = this;
  }

  /** The instance last created (the registry's), set up on first use. */
  static CommonMessageDomainServiceImpl instance() throws LocException
  {
    CommonMessageDomainServiceImpl s = last;
    if (s == null) s = new CommonMessageDomainServiceImpl();
    s.load();
    return s;
  }

  @Override
  public void init() throws LocException
  {
    super.init();
    load();
  }

  private synchronized void load() throws LocException
  {
    if (!domains.isEmpty()) return;
    String res = service_config == null ? null : service_config.get("settings");
    if (res == null) res = "/com/ibm/dni/msgstds/domains.properties";
    Properties p = new Properties();
    try (InputStream in = CommonMessageDomainServiceImpl.class.getResourceAsStream(res)) {
      p.load(in);
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      for (String d : list(p, "domains")) {
        EnumSet<AddressFormat> af = EnumSet.noneOf(AddressFormat.class);
        for (String a : list(p, d + ".addressFormats")) af.add(AddressFormat.valueOf(a));
        MessageDomainSO dso = new MessageDomainSO(d, Boolean.parseBoolean(p.getProperty(d + ".mt")), af, list(p, d + ".formats"));
        domains.put(d, dso);
        for (String s : list(p, d + ".defsets"))
          defsets.put(s, new MessageDefSetSO(s, dso, p.getProperty("defset." + s + ".rules"),
              df.parse(p.getProperty("defset." + s + ".from", "2000-01-01")), p.getProperty("defset." + s + ".types", ""),
              list(p, "defset." + s + ".variants").toArray(new String[0])));
      }
    }
    catch (Exception x) {
      throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, new Object[] { res }, x);
    }
  }

  private static List<String> list(Properties p, String key)
  {
    String v = p.getProperty(key, "").trim();
    return v.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(v.split("\\s*,\\s*")));
  }

  /** The first definition set of the domain. */
  MessageDefSetSO firstDefSet(MessageDomainSO d) throws LocException
  {
    for (MessageDefSetSO s : getMessageDefSetSOs(d.getID())) return s;
    throw new LocException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0);
  }

  public MessageDomainSO getMessageDomainSO(MessageDomainID id) throws LocException { return id == null ? null : getMessageDomainSO(id.getName()); }
  public MessageDomainSO getMessageDomainSO(String name) throws LocException { load(); return domains.get(name); }
  public List<MessageDomainSO> getMessageDomainSOs() throws LocException { load(); return new ArrayList<MessageDomainSO>(domains.values()); }
  public MessageDefSetSO getMessageDefSetSO(MessageDefSetID id) throws LocException { return id == null ? null : getMessageDefSetSO(id.getName()); }
  public MessageDefSetSO getMessageDefSetSO(String name) throws LocException { load(); return defsets.get(name); }

  public List<MessageDefSetSO> getMessageDefSetSOs(MessageDomainID id) throws LocException
  {
    load();
    List<MessageDefSetSO> l = new ArrayList<MessageDefSetSO>();
    for (MessageDefSetSO s : defsets.values())
      if (id != null && s.getMessageDomainSO().getName().equals(id.getName())) l.add(s);
    return l;
  }

  public MessageValidator createMessageValidator(MessageDefSetID id, ValidatorMode mode) throws LocException
  {
    MessageDefSetSO ds = getMessageDefSetSO(id);
    if (ds == null) throw new LocException(ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0);
    return new MessageValidator(ds, mode, new MessageEditingAndValidationApi(ds.getRulesPackage()));
  }

  /** FIN: a message with blocks 1, 2 (input) and an empty block 4; XML: the root element of the type. */
  public MessageValidator createMessageValidator(MessageDefSetID id, ValidatorMode mode, String mtVariant, String localAddress)
      throws LocException
  {
    MessageValidator mv = createMessageValidator(id, mode);
    MessageEditingAndValidationApi api = mv.getInternalApi();
    if (mtVariant == null) return mv;
    if (api.isFin()) {
      String mt = mtVariant.replaceAll("\\D", "");
      api.importMessage(MessageEditingAndValidationApi.FIN, "{1:F01" + (localAddress == null ? "" : localAddress) + "0000000000}{2:I" + mt + "}{4:\r\n-}");
    }
    else {
      api.write("/" + mtVariant + "/#text", "");
      api.setDefinitionName(mtVariant);
    }
    return mv;
  }

  public MtcCatalog getCatalog(MessageDefSetSO defset, MtcCatalogFilter filter) throws LocException
  {
    List<MtcMessageType> l = new ArrayList<MtcMessageType>();
    for (String v : defset.getVariants()) l.add(new MtcMessageType(v, defset.getMessageDomainSO()));
    if (filter != null) filter.filterMessageTypes(defset, l);
    return new MtcCatalog(defset, l);
  }

  public MtcMessageType getCatalogEntry(MessageDefSetSO defset, String variant) throws LocException
  {
    for (String v : defset.getVariants()) if (v.equals(variant)) return new MtcMessageType(v, defset.getMessageDomainSO());
    return null;
  }

  public Map<String, Integer> getCurrencies() { return GetCurrency.getCurrencies(); }
  public void setCurrencies(Map<String, Integer> currencies) { GetCurrency.setCurrencies(currencies); }
  public void setCountryCodes(Collection<String> codes) { GetCountryCode.setCountryCodes(codes); }

  // --- msgstds MessageDomainService

  public MessageDomain getMessageDomain(String name) throws LocException { return getMessageDomainSO(name); }
  public MessageDefinitionSet getMessageDefinitionSet(String name) throws LocException { return getMessageDefSetSO(name); }

  public MessageDefinitionSet getMessageDefinitionSet(MessageDomain domain, String messageType) throws LocException
  {
    return getMessageDefinitionSet(domain, messageType, new Date());
  }

  public MessageDefinitionSet getMessageDefinitionSet(MessageDomain domain, String messageType, Date date) throws LocException
  {
    return domain == null ? null : new MessageDefSetSelector(this, null)
        .getMessageDefSetSO(((MessageDomainSO) domain).getID(), messageType, date);
  }

  public List<MessageDefSetSO> getMessageDefinitionSets() throws LocException { load(); return new ArrayList<MessageDefSetSO>(defsets.values()); }

  public MessageProcessor createProcessor(MessageDefinitionSet defset) throws LocException
  {
    return new MessageProcessor(new MessageEditingAndValidationApi(((MessageDefSetSO) defset).getRulesPackage()));
  }
}
