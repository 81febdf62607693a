/* Stand-in for the message-standards engine (not the product): looks at message texts of a domain: format, type,
   relationship (local address and direction) and FIN copy service. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.List;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.MessageEditingAndValidationUserExits;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.MessageDirection;

public class MTInspector
{
  private final MessageDomainSO domain;
  private final List<String> formats;

  MTInspector(MessageDomainSO domain, List<String> formats)
  {
    this.domain = domain;
    this.formats = formats;
  }

  public List<String> getMessageFormats() { return formats; }

  /**
   * The format the user exits of the domain's rules name (their static isPackageForMessage), else
   * SWIFTFIN for a text starting with "{", XML for one starting with "<", otherwise null.
   */
  public String determineMessageFormat(String content) throws LocException
  {
    String ux = MessageEditingAndValidationUserExits.userExitsClassName(rulesOf());
    try {
      return (String) Class.forName(ux).getMethod("isPackageForMessage", String.class).invoke(null, content);
    }
    catch (ClassNotFoundException | NoSuchMethodException x) {
      // no user exits that recognise messages: decide by the first character
    }
    catch (ReflectiveOperationException x) {
      throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, new Object[] { ux }, x);
    }
    String c = content == null ? "" : content.trim();
    String f = c.startsWith("{") ? MessageEditingAndValidationApi.FIN : c.startsWith("<") ? "XML" : null;
    return f != null && formats.contains(f) ? f : null;
  }

  private MessageEditingAndValidationApi parse(String format, String content) throws LocException
  {
    MessageEditingAndValidationApi api = new MessageEditingAndValidationApi(rulesOf());
    api.importMessage(format, content);
    return api;
  }

  private String rulesOf() throws LocException
  {
    return CommonMessageDomainServiceImpl.instance().firstDefSet(domain).getRulesPackage();
  }

  public String determineMessageType(String format, String content) throws LocException
  {
    return parse(format, content).getMessageType();
  }

  /**
   * FIN: the local address is the LT of block 1; input (I): direction SEND, remote address the
   * receiver; output (O): direction RECEIVE, remote address the sender LT in the MIR.
   */
  public Relationship determineRelationship(String format, String content) throws LocException
  {
    if (!domain.isForMT()) return null;
    MessageEditingAndValidationApi api = parse(format, content);
    String io = api.read("/FIN/Application_Header/Input_Output_Identifier");
    MessageDirection dir = "I".equals(io) ? MessageDirection.SEND : "O".equals(io) ? MessageDirection.RECEIVE : MessageDirection.UNKNOWN;
    String mir = api.read("/FIN/Application_Header/MIR");
    String remote = dir == MessageDirection.SEND ? api.read("/FIN/Application_Header/Receivers_Address")
        : mir != null && mir.length() >= 18 ? mir.substring(6, 18) : null;
    return new Relationship(api.read("/FIN/Basic_Header/LT_Address"), remote, dir);
  }

  /** The FIN copy service code of user header tag 103, or null. */
  public String determineFINCopyService(String format, String content) throws LocException
  {
    if (!domain.isForMT()) return null;
    return parse(format, content).read("/FIN/User_Header/SW103");
  }
}
