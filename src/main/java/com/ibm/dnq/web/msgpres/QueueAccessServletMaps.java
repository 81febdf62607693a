/*
 * Fills four lookup tables once, when the class loads; each table is indexed by an enum constant's
 * ordinal and holds a small positive case number. A switch reads the entry for a constant, not its
 * ordinal, so reordering enum constants doesn't change which case runs. Constants given no entry
 * keep the array default of 0.
 */
package com.ibm.dnq.web.msgpres;

// Maps enum ordinals to the case numbers used by QueueAccessServlet's switch statements.
class QueueAccessServletMaps
{
  static final int[] actionTypeMap;
  static final int[] dynamicStatusMap;
  static final int[] umModeMap;
  /**
   * Sized by values().length so every ordinal is a valid index; the other three tables are
   * allocated inside the static block instead.
   */
  static final int[] nextStepMap = new int[QAAction.NextStep.values().length];

  static
  {
    try
    {
      // Each store has its own try so a constant missing at run time (NoSuchFieldError) leaves
      // only that slot at 0 while the rest still fill.
      nextStepMap[QAAction.NextStep.EDIT_FORMATTED.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      nextStepMap[QAAction.NextStep.EDIT_UNFORMATTED.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      nextStepMap[QAAction.NextStep.QUIT.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    umModeMap = new int[UMState.UMMode.values().length];
    try
    {
      umModeMap[UMState.UMMode.ANYTHING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      // CONTENTS gets case 2 whatever its ordinal, e.g. umModeMap[CONTENTS.ordinal()] == 2.
      umModeMap[UMState.UMMode.CONTENTS.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    dynamicStatusMap = new int[DynamicStatus.Value.values().length];
    try
    {
      dynamicStatusMap[DynamicStatus.Value.OK.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      dynamicStatusMap[DynamicStatus.Value.INFO.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      dynamicStatusMap[DynamicStatus.Value.FAIL.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    actionTypeMap = new int[QAAction.ActionType.values().length];
    try
    {
      actionTypeMap[QAAction.ActionType.VIEW.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      actionTypeMap[QAAction.ActionType.OPEN.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      actionTypeMap[QAAction.ActionType.CREATE.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      actionTypeMap[QAAction.ActionType.INSTANTIATE.ordinal()] = 4;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      // NEXT_STEP takes 6; none of the entries set here is 5.
      actionTypeMap[QAAction.ActionType.NEXT_STEP.ordinal()] = 6;
    }
    catch (NoSuchFieldError ex) {}
  }
}
