/*
 * Builds four lookup tables, each indexed by an enum constant's ordinal, that turn that constant
 * into a small case number counted from 1. All four are filled once, in the static initializer,
 * when the class is first loaded; any constant not listed keeps the array default of 0.
 */
package com.ibm.dnq.web.msgpres;

/**
 * Switch maps for the enum switches of {@link QueueAccessServlet}.
 */
class QueueAccessServlet$1
{
  /**
   * Left unassigned here and created inside the static block, so each table exists before its own
   * entries are written.
   */
  static final int[] $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType;
  static final int[] $SwitchMap$com$ibm$dnq$web$msgpres$DynamicStatus$Value;
  static final int[] $SwitchMap$com$ibm$dnq$web$msgpres$UMState$UMMode;
  /**
   * Created at declaration, so it already exists when the static block starts writing its entries.
   */
  static final int[] $SwitchMap$com$ibm$dnq$web$msgpres$QAMsgAction = new int[QAMsgAction.values().length];

  static
  {
    // Each entry has its own try block, so a constant missing from the enum at run time skips only
    // that slot and class loading still succeeds.
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAMsgAction[QAMsgAction.SUBMIT.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAMsgAction[QAMsgAction.SAVE_DRAFT.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAMsgAction[QAMsgAction.SAVE_TEMPLATE.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex)
    {
    }
    // Sized by the enum's value count, so every ordinal is a valid index. For example, the slot at
    // ANYTHING's ordinal gets 1, whatever that ordinal is.
    $SwitchMap$com$ibm$dnq$web$msgpres$UMState$UMMode = new int[UMState.UMMode.values().length];
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$UMState$UMMode[UMState.UMMode.ANYTHING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$UMState$UMMode[UMState.UMMode.CONTENTS.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex)
    {
    }
    $SwitchMap$com$ibm$dnq$web$msgpres$DynamicStatus$Value = new int[DynamicStatus.Value.values().length];
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$DynamicStatus$Value[DynamicStatus.Value.OK.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$DynamicStatus$Value[DynamicStatus.Value.INFO.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$DynamicStatus$Value[DynamicStatus.Value.FAIL.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex)
    {
    }
    // Six constants get the numbers 1 to 6 in the order listed, and any other ActionType constant
    // stays 0.
    $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType = new int[QAAction.ActionType.values().length];
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.VIEW.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.OPEN.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.CREATE.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.INSTANTIATE.ordinal()] = 4;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.PARSABLE.ordinal()] = 5;
    }
    catch (NoSuchFieldError ex)
    {
    }
    try
    {
      $SwitchMap$com$ibm$dnq$web$msgpres$QAAction$ActionType[QAAction.ActionType.TRIGGER.ordinal()] = 6;
    }
    catch (NoSuchFieldError ex)
    {
    }
  }
}
