/*
 * Static helpers that turn message definitions and controls into names and reference fragments.
 * Each one calls a single method on the given object, passing the API or its namespaces.
 * DnqPrintRenderer combines the results into paths such as parent/relative[occurrence].
 */
package com.ibm.dnq.acorn.impl.hnsfps;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;

public final class MVUtil
{
    public final static String getMsgDefName(MsgDef def)
    {
        return def.getNameSpacedName();
    }
    /**
   * build a reference for a message-definition (field) with
   * the given occurence
   *
   * @param meavApi MessageEditingAndValidationApi
   * @param def MsgDef
   * @param occ int
   * @return String
   * @throws LocException
   */
  public final static String buildMsgDefRef(MessageEditingAndValidationApi meavApi,
                                            MsgDef def, int occ
                                            ) throws
      LocException {
    // The given occurrence is passed through unchanged; DnqPrintRenderer passes 0 when it tests
    // which choice child is valued.
    return def.buildReference(meavApi, occ);
  }

  public final static String getMsgDefRelRef(MessageEditingAndValidationApi meavApi, MsgDef def,
                                              String paref) throws LocException {
        // Resolves the definition's path relative to the parent reference, as used for each field
        // occurrence.
        return def.getRelativeReference(meavApi,paref);
  }

  public final static String getDataRelRef(MessageEditingAndValidationApi meavApi, Data dt) throws LocException  {
      // The name is prefixed using the API's namespaces, not the API itself.
      return dt.getPrefixedName(meavApi.getNamespaces());
  }

  public final static String getTextAreaRelRef(MessageEditingAndValidationApi meavApi,
                                                TextArea ta) throws LocException {
      // An empty result makes the TextArea read at its parent's reference.
      return ta.getPrefixedName(meavApi);
  }
  public final static String getSelectorRelRef(MessageEditingAndValidationApi meavApi,
                                                Selector sel) throws LocException {
          // The result is appended to the field reference to count how often the selector occurs.
          return sel.getPrefixedName(meavApi);
  }
}
