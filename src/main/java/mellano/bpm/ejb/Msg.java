/*
 * Maps integer message constants to message key names for the mellano.bpm.ejb package. Each
 * constant ending in CN is the index of its key in the values array. The constructor passes this
 * class and a locale to LocalizedStringMap, and getContents hands that superclass the key array.
 * The def field and pkgName both name the same package string, so code can refer to it without
 * building a Msg.
 */
package mellano.bpm.ejb;

public class Msg extends mellano.epi.util.LocalizedStringMap
{
  /**
   * Built once when the class loads and shared by all users, with the package name as its only
   * argument.
   */
  public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util
  .DynamicLocalMsg("mellano.bpm.ejb");

  /**
   * Must stay equal to the string passed to def above, because both name the same package.
   */
  public static final String pkgName = "mellano.bpm.ejb";

  /**
   * Each constant here must equal the position of its key in values. For example, expBadFgCN is 22
   * and values[22] is "expBadFg". The constants run in alphabetical order, so inserting a new key
   * in the middle means renumbering every constant after it and moving the array entry to the same
   * position.
   */
  public static final int errAmbiguousAlarmInstActionCN = 0;

  public static final int errFailedToForceApplyAsyncOutputsCN = 1;

  public static final int errFailedToForceApplySyncOutputsCN = 2;

  public static final int errFailedToForceMakeAvailStepInstCN = 3;

  public static final int errFailedToForceStartStepInstCN = 4;

  public static final int errFailedToReleaseCrmResourcesCN = 5;

  public static final int errFailedToReleaseEpiSessionCN = 6;

  public static final int errFailedToResetAlarmInstsCN = 7;

  public static final int errFailureDueToYieldingCN = 8;

  public static final int errInvalidAlarmInstActionCN = 9;

  public static final int errInvalidAlarmInstActionAndDueDateCN = 10;

  public static final int errInvalidAlarmInstFilterCN = 11;

  public static final int errInvalidAlarmInstSideCN = 12;

  public static final int errInvalidAlarmInstStatusCN = 13;

  public static final int errMissingAlarmInstActionCN = 14;

  public static final int errMissingAlarmInstResetInputCN = 15;

  public static final int errMissingAlarmInstResetInputsCN = 16;

  public static final int errNumRetriesExceededCN = 17;

  public static final int errOutputsForNonServiceStepCN = 18;

  public static final int expApmBeansNotAvailableCN = 19;

  public static final int expApmFirstBeanFailedCN = 20;

  public static final int expBadExecModeForLiteCN = 21;

  public static final int expBadFgCN = 22;

  public static final int expBadLiteStatusForCreateCN = 23;

  public static final int expCdoXmlForLiteCN = 24;

  public static final int expFailedToAccessApmBeanCN = 25;

  public static final int expFailedToCreateCrmSessionCN = 26;

  public static final int expFailedToCreateTransientInBGCN = 27;

  public static final int expFlatLiteProcessLoadViolation1CN = 28;

  public static final int expFlatLiteProcessLoadViolation2CN = 29;

  public static final int expFlatLiteProcessLoadViolation3CN = 30;

  public static final int expFocusStrForLiteCN = 31;

  public static final int expHistoryLoadFailedCN = 32;

  public static final int expHistorySaveFailedCN = 33;

  public static final int expInvalidRecoveryStatusCN = 34;

  public static final int expInvalidSessionCN = 35;

  public static final int expLockExpCN = 36;

  public static final int expNoJmsConnCN = 37;

  public static final int expOpFailCN = 38;

  public static final int expPkgSrchForLiteCN = 39;

  public static final int expPrivateProcNotAllowedCN = 40;

  public static final int expRemoteProbMsgRcvBadCN = 41;

  public static final int expRemoteProcInstAbortedCN = 42;

  public static final int expRemoteProcInstFaultCN = 43;

  public static final int expStepForAsyncReturnDoesNotExistCN = 44;

  public static final int expStepInstIsABeginOfParallForEachCN = 45;

  public static final int expStepInstIsAMergeStepCN = 46;

  public static final int expStepInstIsAnEndOfParallForEachCN = 47;

  public static final int expStepInstIsAnParallForEachSubProcCN = 48;

  public static final int expStepInstIsDivergeCN = 49;

  public static final int expStepInstIsNotShowPageCN = 50;

  public static final int expStepInstNoPrevCN = 51;

  public static final int expTransExpCN = 52;

  public static final int expTriggerMismatchCN = 53;

  public static final int expUnauthorizedCN = 54;

  public static final int expUsingOldCrmConfigurationCN = 55;

  public static final int expVarForLiteCN = 56;

  /**
   * The last block of constants continues the same numbering into the msg, sta and wrn prefixes,
   * with no gaps between prefixes.
   */
  public static final int msgLocalCN = 57;

  public static final int msgRemoteCN = 58;

  public static final int staFallingBackToOtherBeanCN = 59;

  /**
   * The highest index is 60, so values must hold exactly 61 entries; a constant beyond the array's
   * end would index past it.
   */
  public static final int wrnFailedToReleaseEpiSessionCN = 60;

  /**
   * Key names in the same order as the CN constants, so values[k] is the key for the constant
   * whose value is k.
   */
  public static final String[] values = new String[]{ "errAmbiguousAlarmInstAction",
      "errFailedToForceApplyAsyncOutputs", "errFailedToForceApplySyncOutputs",
      "errFailedToForceMakeAvailStepInst", "errFailedToForceStartStepInst",
      "errFailedToReleaseCrmResources", "errFailedToReleaseEpiSession",
      "errFailedToResetAlarmInsts", "errFailureDueToYielding",
      "errInvalidAlarmInstAction", "errInvalidAlarmInstActionAndDueDate",
      "errInvalidAlarmInstFilter", "errInvalidAlarmInstSide",
      "errInvalidAlarmInstStatus", "errMissingAlarmInstAction",
      "errMissingAlarmInstResetInput", "errMissingAlarmInstResetInputs",
      "errNumRetriesExceeded", "errOutputsForNonServiceStep",
      "expApmBeansNotAvailable", "expApmFirstBeanFailed",
      "expBadExecModeForLite", "expBadFg", "expBadLiteStatusForCreate",
      "expCdoXmlForLite", "expFailedToAccessApmBean",
      "expFailedToCreateCrmSession", "expFailedToCreateTransientInBG",
      "expFlatLiteProcessLoadViolation1", "expFlatLiteProcessLoadViolation2",
      "expFlatLiteProcessLoadViolation3", "expFocusStrForLite",
      "expHistoryLoadFailed", "expHistorySaveFailed",
      "expInvalidRecoveryStatus", "expInvalidSession", "expLockExp",
      "expNoJmsConn", "expOpFail", "expPkgSrchForLite",
      "expPrivateProcNotAllowed", "expRemoteProbMsgRcvBad",
      "expRemoteProcInstAborted", "expRemoteProcInstFault",
      "expStepForAsyncReturnDoesNotExist", "expStepInstIsABeginOfParallForEach",
      "expStepInstIsAMergeStep", "expStepInstIsAnEndOfParallForEach",
      "expStepInstIsAnParallForEachSubProc", "expStepInstIsDiverge",
      "expStepInstIsNotShowPage", "expStepInstNoPrev", "expTransExp",
      "expTriggerMismatch", "expUnauthorized", "expUsingOldCrmConfiguration",
      "expVarForLite", "msgLocal", "msgRemote", "staFallingBackToOtherBean",
      "wrnFailedToReleaseEpiSession" };

  /**
   * The locale is passed straight to LocalizedStringMap together with Msg.class.
   */
  public Msg(java.util.Locale locale)
  {
    super(Msg.class, locale);
  }

  /**
   * Returns the shared static array itself, not a copy.
   */
  public String[] getContents()
  {
    return values;
  }
}
