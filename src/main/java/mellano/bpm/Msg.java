/*
 * Maps every message key of the mellano.bpm package to a fixed integer position and keeps the key
 * strings in one array, values. Each int constant is the index in values of the string spelled
 * like the constant's name without its trailing CN, so a caller can pass a small number and still
 * reach the exact key. The positions run from 0 to 768 without gaps, in the same sorted order as
 * the strings. The two lists are kept in step by hand. getContents returns the array, and the
 * constructor hands this class and a locale to LocalizedStringMap.
 */
package mellano.bpm;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Lookup names for messages in package mellano.bpm
 */
public class Msg extends LocalizedStringMap {

	/**
	 * Built once, when the class is first initialized, and shared through the static field by
	 * every caller. Its argument is the same package string that pkgName holds and that the
	 * package declaration names. Nothing inside this class reads def, so only code that refers to
	 * Msg.def makes use of it.
	 */
	public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.bpm");

	//
	//  Package name
	//
	public static final String pkgName    = "mellano.bpm";

	//
	//  Lookup names (positions) for entries
	//
	public static final int AlarmTargetOccurrence_stepInstAvailableCN = 0;
	/**
	 * The constant for key K equals the index where K is stored in values. For example, this
	 * constant is 1, and values[1] is the string AlarmTargetOccurrence_stepInstFinished. Every
	 * constant here is a static final int set from a literal, so the Java compiler copies the
	 * number into each class that uses it. After any renumbering, every using class must be
	 * recompiled, or it keeps asking for the old slot and gets a neighbouring key.
	 */
	public static final int AlarmTargetOccurrence_stepInstFinishedCN = 1;
	public static final int AlarmTargetOccurrence_stepInstStartedCN = 2;
	public static final int AlarmTargetOccurrence_stepInstWaitingCN = 3;
	/**
	 * Keys shaped as Type_value are grouped by their Type part because the whole list is sorted by
	 * full key string. The five AlarmTriggerOccurrence keys take 4 to 8. rootProcInstCreation
	 * comes first in the group since r sorts before s. The four stepInst keys then follow in the
	 * same order as the AlarmTarget group at 0 to 3. So the numbers reflect spelling only, never
	 * any order of meaning between the values.
	 */
	public static final int AlarmTriggerOccurrence_rootProcInstCreationCN = 4;
	public static final int AlarmTriggerOccurrence_stepInstAvailableCN = 5;
	public static final int AlarmTriggerOccurrence_stepInstFinishedCN = 6;
	public static final int AlarmTriggerOccurrence_stepInstStartedCN = 7;
	public static final int AlarmTriggerOccurrence_stepInstWaitingCN = 8;
	/**
	 * A lone key without an underscore, placed by plain character order. Alarm... precedes it
	 * because after the shared Al the letter a sorts below l. It precedes AssigneeType because l
	 * sorts below s. Inserting a new key anywhere in this sorted run means renumbering every
	 * constant after it and shifting every string after it in values by the same amount.
	 */
	public static final int AllCN = 9;
	/**
	 * The eight AssigneeType keys take 10 to 17. noOverride at 14 comes before none at 15 because,
	 * after the shared no, the capital O has a lower character code than the small n. Every
	 * capital letter sorts below every small letter throughout this list. A plain dictionary order
	 * that ignores case would swap these two, so any tool used to regenerate the list has to
	 * compare by character code.
	 */
	public static final int AssigneeType_creatorCN = 10;
	public static final int AssigneeType_groupCN = 11;
	public static final int AssigneeType_inheritCN = 12;
	public static final int AssigneeType_jmsCN = 13;
	public static final int AssigneeType_noOverrideCN = 14;
	public static final int AssigneeType_noneCN = 15;
	public static final int AssigneeType_serverCN = 16;
	public static final int AssigneeType_userCN = 17;
	/**
	 * Only two DataAssignmentType keys exist. post at 18 precedes pre at 19 because o sorts below
	 * r. Both numbers are positions in values, not flags, so code must compare them for equality
	 * only and never rely on post being lower than pre for any reason other than spelling.
	 */
	public static final int DataAssignmentType_postCN = 18;
	public static final int DataAssignmentType_preCN = 19;
	/**
	 * The six FocusKind keys take 20 to 25. Their order is again alphabetical: crmSchema, jdbc,
	 * noFocus, rootContext, serializableRootContext, typedMap. A seventh FocusKind key would go
	 * wherever its spelling falls among these. Every constant from that point down to
	 * wrongTypeForCollectionCN would then have to move up by one, along with its string in values.
	 */
	public static final int FocusKind_crmSchemaCN = 20;
	public static final int FocusKind_jdbcCN = 21;
	public static final int FocusKind_noFocusCN = 22;
	public static final int FocusKind_rootContextCN = 23;
	public static final int FocusKind_serializableRootContextCN = 24;
	public static final int FocusKind_typedMapCN = 25;
	/**
	 * The four ForecastType keys take 26 to 29. createOnly, everyStep, milestone and none fall in
	 * letter order, so none ends up last here but in the middle of the AssigneeType group. A
	 * position never tells which value is a default or an absence; only the key string says that.
	 */
	public static final int ForecastType_createOnlyCN = 26;
	public static final int ForecastType_everyStepCN = 27;
	public static final int ForecastType_milestoneCN = 28;
	public static final int ForecastType_noneCN = 29;
	/**
	 * The seven IterationType keys take 30 to 36. forEachParallel at 32 precedes forEachSerial at
	 * 33 because capital P sorts below capital S. whileDo is last at 36 since w is the highest
	 * first letter of the group. A lookup by the constant returns the key string only; whatever
	 * text it maps to is looked up elsewhere.
	 */
	public static final int IterationType_adHocCN = 30;
	public static final int IterationType_doWhileCN = 31;
	public static final int IterationType_forEachParallelCN = 32;
	public static final int IterationType_forEachSerialCN = 33;
	public static final int IterationType_noneCN = 34;
	public static final int IterationType_singleCN = 35;
	public static final int IterationType_whileDoCN = 36;
	public static final int ProcInstStatus_activeCN = 37;
	public static final int ProcInstStatus_completeCN = 38;
	public static final int ProcInstStatus_newCN = 39;
	/**
	 * The three ProcessStatus keys take 40 to 42, and the three ProcessType keys follow at 43 to
	 * 45. ProcessStatus comes first because S sorts below T at the eighth character. draft,
	 * obsolete and published are in letter order, so the numbers say nothing about how one status
	 * leads to another.
	 */
	public static final int ProcessStatus_draftCN = 40;
	public static final int ProcessStatus_obsoleteCN = 41;
	public static final int ProcessStatus_publishedCN = 42;
	public static final int ProcessType_heavyServerCN = 43;
	public static final int ProcessType_liteClientCN = 44;
	public static final int ProcessType_liteServerCN = 45;
	/**
	 * The three RecordCreationType keys take 46 to 48, and the three RootContextAction keys take
	 * 49 to 51. Record sorts before Root because e is below o. Each group's values are in letter
	 * order: alwaysCreate, createAsNeeded, neverCreate, then createNew, shareParent,
	 * useExpression.
	 */
	public static final int RecordCreationType_alwaysCreateCN = 46;
	public static final int RecordCreationType_createAsNeededCN = 47;
	public static final int RecordCreationType_neverCreateCN = 48;
	public static final int RootContextAction_createNewCN = 49;
	public static final int RootContextAction_shareParentCN = 50;
	public static final int RootContextAction_useExpressionCN = 51;
	/**
	 * The twelve StepInstStatus keys take 52 to 63, the largest Type_value group. precondFalse at
	 * 58 precedes prerendezvous at 59 because c is below r. retrying at 60 precedes returnPending
	 * at 61 because, after ret, r is below u. To find the number for a status, take its key's
	 * place in this sorted run and add 52; for example, waiting is the twelfth key, so its number
	 * is 52 + 11 = 63.
	 */
	public static final int StepInstStatus_availableCN = 52;
	public static final int StepInstStatus_dependencyUnsatisfiedCN = 53;
	public static final int StepInstStatus_doubtfulCN = 54;
	public static final int StepInstStatus_finishedCN = 55;
	public static final int StepInstStatus_flowExprFalseCN = 56;
	public static final int StepInstStatus_pendingCN = 57;
	public static final int StepInstStatus_precondFalseCN = 58;
	public static final int StepInstStatus_prerendezvousCN = 59;
	public static final int StepInstStatus_retryingCN = 60;
	public static final int StepInstStatus_returnPendingCN = 61;
	public static final int StepInstStatus_startedCN = 62;
	public static final int StepInstStatus_waitingCN = 63;
	/**
	 * The sixteen StepType keys take 64 to 79. java at 67 comes before javaBody at 68 because a
	 * key that is a prefix of another sorts first. showpage at 74 precedes subprocess at 75
	 * because h is below u. unverified is last at 79. The TimeStartType pair then follows at 80
	 * and 81.
	 */
	public static final int StepType_cancelCN = 64;
	public static final int StepType_databaseReadCN = 65;
	public static final int StepType_finishFailedStepCN = 66;
	public static final int StepType_javaCN = 67;
	public static final int StepType_javaBodyCN = 68;
	public static final int StepType_noopCN = 69;
	public static final int StepType_promptCN = 70;
	public static final int StepType_remoteProcessCN = 71;
	public static final int StepType_rerunFailedStepCN = 72;
	public static final int StepType_serviceCN = 73;
	public static final int StepType_showpageCN = 74;
	public static final int StepType_subprocessCN = 75;
	public static final int StepType_suspendCN = 76;
	public static final int StepType_throwExceptionCN = 77;
	public static final int StepType_throwFaultCN = 78;
	public static final int StepType_unverifiedCN = 79;
	public static final int TimeStartType_rootProcInstCreationCN = 80;
	public static final int TimeStartType_stepInstAvailableCN = 81;
	/**
	 * Try is the last key that starts with a capital letter. alarmFault follows at 83 because
	 * every capital letter, T included, sorts below every small letter. Positions 0 to 82
	 * therefore hold all keys with a capital first letter, and 83 to 768 hold all keys with a
	 * small first letter.
	 */
	public static final int TryCN = 82;
	/**
	 * alarmFault at 83 precedes alarmFaultShort at 84 by the prefix rule: the shorter key that the
	 * longer one starts with sorts first. The same rule places consProcInst at 89 before
	 * consProcInstElem at 90, and errIncompatibleProcessChange at 169 before
	 * errIncompatibleProcessChanges at 170.
	 */
	public static final int alarmFaultCN = 83;
	public static final int alarmFaultShortCN = 84;
	/**
	 * Nine keys starting with cons take 85 to 93, from consAtrName to consSubprocessStepInst.
	 * current at 94 follows them because, after the shared c, o sorts below u. The cons keys are
	 * in letter order, so consParentProcInst at 88 comes before consProcInst at 89, since a is
	 * below r.
	 */
	public static final int consAtrNameCN = 85;
	public static final int consBusProcCN = 86;
	public static final int consIdCN = 87;
	public static final int consParentProcInstCN = 88;
	public static final int consProcInstCN = 89;
	public static final int consProcInstElemCN = 90;
	public static final int consStepCN = 91;
	public static final int consStepInstCN = 92;
	public static final int consSubprocessStepInstCN = 93;
	public static final int currentCN = 94;
	/**
	 * Fifteen keys starting with dbg take 95 to 109. The five dbgAlarmScan keys come first, then
	 * the three dbgCreateAdHocAlarm keys, then the others. displayCustQuery at 110 follows this
	 * run because b is below i at the second character. It comes before the err run because d is
	 * below e.
	 */
	public static final int dbgAlarmScanHandlingActionAlarmsCN = 95;
	public static final int dbgAlarmScanHandlingAlarmsCN = 96;
	public static final int dbgAlarmScanHandlingRegularAlarmsCN = 97;
	public static final int dbgAlarmScanInvokingActionAlarmCN = 98;
	public static final int dbgAlarmScanInvokingIsolatedActionAlarmCN = 99;
	public static final int dbgCreateAdHocAlarmAdHocClosedCN = 100;
	public static final int dbgCreateAdHocAlarmAdHocCreatedCN = 101;
	public static final int dbgCreateAdHocAlarmProcessBoundCN = 102;
	public static final int dbgIgnoringUnmappedAsyncOutputCN = 103;
	public static final int dbgIseRunningStepInstCN = 104;
	public static final int dbgPollerHandlingStepInstancesCN = 105;
	public static final int dbgRemProcCallInputsCN = 106;
	public static final int dbgRetryPollerHandlingStepInstancesCN = 107;
	public static final int dbgServiceCallInputsCN = 108;
	public static final int dbgServiceCallOutputsCN = 109;
	public static final int displayCustQueryCN = 110;
	/**
	 * The err keys start here at 111 and run to errWaitUnlockProc at 292, which makes 292 - 111 +
	 * 1 = 182 keys. Their order is alphabetical, not by subsystem. Related keys are grouped only
	 * when they share a prefix; for example, errAlarmLockProc at 114 and errAlarmUnlockProc at 118
	 * are split by RollbackError, ScanFailed and ScanRootProcNotFoundWait, which sort between L
	 * and U.
	 */
	public static final int errActionAlarmCommitCN = 111;
	public static final int errActionAlarmInvokeCN = 112;
	public static final int errActionAlarmsInvokeCN = 113;
	public static final int errAlarmLockProcCN = 114;
	public static final int errAlarmRollbackErrorCN = 115;
	public static final int errAlarmScanFailedCN = 116;
	public static final int errAlarmScanRootProcNotFoundWaitCN = 117;
	public static final int errAlarmUnlockProcCN = 118;
	public static final int errAllowFaultResolvingInPessimisticModeCN = 119;
	public static final int errArchiveInstallerPlusThreadedObjidCN = 120;
	public static final int errAsyncReturnTimedOutCN = 121;
	public static final int errBusProcDataMissingCN = 122;
	public static final int errBusProcFailedToLoadCN = 123;
	public static final int errBusProcIdHasChangedCN = 124;
	public static final int errCannotFindAncestorChildCN = 125;
	public static final int errCannotLoadProcDefFromDBCN = 126;
	public static final int errCboHelperUninitializedCN = 127;
	public static final int errClosingOutputStreamCN = 128;
	public static final int errCommitterRunSwitchFailedCN = 129;
	public static final int errCorruptedJunctionProcessCodeCN = 130;
	public static final int errCreatingFlatLiteProcessCN = 131;
	public static final int errCrmHasDisabledApmServicesCN = 132;
	public static final int errCustQueryMismatchCN = 133;
	public static final int errDecisionGatewayAddedChangeCN = 134;
	public static final int errDecisionGatewayRemovedChangeCN = 135;
	public static final int errDeleteErrorForRootProcInstFailedCN = 136;
	public static final int errDeletePendingForRootProcInstFailedCN = 137;
	public static final int errDeletePendingStepInstFailedCN = 138;
	public static final int errDeserializeCausingThrowableCN = 139;
	public static final int errEmptyCustQueryCustCN = 140;
	public static final int errErHandRunningCN = 141;
	/**
	 * Seven keys that begin errFailedTo and mention recovery take 142 to 148, in letter order: two
	 * Delete keys, two LegacyRecovery keys (Disable before Enable), two Insert keys and a Lock
	 * key. Entries before Entry holds in both pairs: after the shared Entr, ie sorts below y. The
	 * remaining errFailedTo keys continue up to 154.
	 */
	public static final int errFailedToDeleteRecoveryEntriesCN = 142;
	public static final int errFailedToDeleteRecoveryEntryCN = 143;
	public static final int errFailedToDisableLegacyRecoveryCN = 144;
	public static final int errFailedToEnableLegacyRecoveryCN = 145;
	public static final int errFailedToInsertRecoveryEntriesCN = 146;
	public static final int errFailedToInsertRecoveryEntryCN = 147;
	public static final int errFailedToLockRecoveryHeaderCN = 148;
	public static final int errFailedToQueryFocusTableCN = 149;
	public static final int errFailedToRecordFltTxnInfoCN = 150;
	public static final int errFailedToRecoverHungCN = 151;
	public static final int errFailedToRetrieveParamsCN = 152;
	public static final int errFailedToUpdateRecoveryEntryCN = 153;
	public static final int errFailedToUpdateRecoveryHeartbeatCN = 154;
	public static final int errFinishParamsNotTruncatedCN = 155;
	public static final int errFlowAddedChangeCN = 156;
	public static final int errFlowRemovedChangeCN = 157;
	/**
	 * errGenericSqlPollerFailed at 158 precedes errGenericSqlScanFailed at 159 because P sorts
	 * below S. errGetNextWaitScanFailed at 160 comes after both because, after errGe, n sorts
	 * below t. The two errGetOrCreateInstance keys follow at 161 and 162, with Failed before
	 * Transient.
	 */
	public static final int errGenericSqlPollerFailedCN = 158;
	public static final int errGenericSqlScanFailedCN = 159;
	public static final int errGetNextWaitScanFailedCN = 160;
	public static final int errGetOrCreateInstanceFailedCN = 161;
	public static final int errGetOrCreateInstanceTransientCN = 162;
	public static final int errGotJmsMessageButInServerExecNotStartedCN = 163;
	public static final int errIllegalCallToPendingReturnCN = 164;
	public static final int errInServerScanFailedCN = 165;
	public static final int errInServerStepImplFailedCN = 166;
	public static final int errInServerStepInstAfterRunStartedCN = 167;
	public static final int errInServerStepInstAfterRunTransCN = 168;
	public static final int errIncompatibleProcessChangeCN = 169;
	public static final int errIncompatibleProcessChangesCN = 170;
	public static final int errIncompatibleStepIdCN = 171;
	public static final int errIncompatibleStepObjIdCN = 172;
	public static final int errInterruptedLoadCN = 173;
	public static final int errInvalidClfyLicenseCN = 174;
	public static final int errInvalidCommitterCN = 175;
	public static final int errInvalidCommitterRunCN = 176;
	public static final int errInvalidConfigArrayCN = 177;
	public static final int errInvalidDynamicAlarmInstCN = 178;
	public static final int errInvalidFocusKindCN = 179;
	public static final int errInvalidFocusStringCN = 180;
	public static final int errInvalidFocusTypeCN = 181;
	public static final int errInvalidNumPropertiesCN = 182;
	/**
	 * The seven errInvalidPath keys take 183 to 189, ordered Bind, Element, Empty, Iter,
	 * LastElement, LookupFailed, Step. Element precedes Empty because l is below m. LastElement
	 * precedes LookupFailed because a is below o. Three errInvalidRecovery keys follow at 190 to
	 * 192.
	 */
	public static final int errInvalidPathBindCN = 183;
	public static final int errInvalidPathElementCN = 184;
	public static final int errInvalidPathEmptyCN = 185;
	public static final int errInvalidPathIterCN = 186;
	public static final int errInvalidPathLastElementCN = 187;
	public static final int errInvalidPathLookupFailedCN = 188;
	public static final int errInvalidPathStepCN = 189;
	public static final int errInvalidRecoveryEntryCN = 190;
	public static final int errInvalidRecoveryHeaderCommitterRunCN = 191;
	public static final int errInvalidRecoveryHeartbeatCN = 192;
	public static final int errJunctionAddedChangeCN = 193;
	public static final int errJunctionRemovedChangeCN = 194;
	public static final int errLegacyRecoveryFailedCN = 195;
	public static final int errLoadRootProcInstFailedCN = 196;
	public static final int errLoadingBusProcXmlCN = 197;
	public static final int errLoadingBusProcXmlApmVersionMismatchCN = 198;
	/**
	 * This constant and the string at 199 share the spelling Throwabl with no final e. They sort
	 * before the Throwable key at 200 because capital S is below small e. The constant and its
	 * string are tied only by position. Renaming one side does not change the other, and renaming
	 * the string moves its correct sorted place.
	 */
	public static final int errNonRetrievableThrowablStackTraceCN = 199;
	public static final int errNonRetrievableThrowableMessageCN = 200;
	public static final int errNotStronglyTypedCN = 201;
	public static final int errNullPropertyCN = 202;
	/**
	 * Eleven errPoller keys take 203 to 213. errPollerLockProc at 207 and errPollerUnlockProc at
	 * 211 are separated by ProcessFailed, ScanFailed and StepInstNotFound. The two
	 * errPollerUpdateError keys come last, with AllFailed before Failed because A is below F.
	 */
	public static final int errPollerDeleteFailedCN = 203;
	public static final int errPollerErrorFailedCN = 204;
	public static final int errPollerErrorTextStepInstNotFoundCN = 205;
	public static final int errPollerListProcessFailedCN = 206;
	public static final int errPollerLockProcCN = 207;
	public static final int errPollerProcessFailedCN = 208;
	public static final int errPollerScanFailedCN = 209;
	public static final int errPollerStepInstNotFoundCN = 210;
	public static final int errPollerUnlockProcCN = 211;
	public static final int errPollerUpdateErrorAllFailedCN = 212;
	public static final int errPollerUpdateErrorFailedCN = 213;
	public static final int errProcNotFoundWaitCN = 214;
	public static final int errProcessIdChangeCN = 215;
	public static final int errProcessNameChangeCN = 216;
	public static final int errProcessScanFailedCN = 217;
	/**
	 * Ten errRecov keys take 218 to 227. errRecoveryfailedToDeleteRemovedDeps at 227 comes after
	 * errRecoveryTaskFailed at 226 because its small f sorts above every capital letter used by
	 * its neighbours. errRedundantQueryId at 228 then follows because, after errRe, c is below d.
	 */
	public static final int errRecovExpCN = 218;
	public static final int errRecovMsgCN = 219;
	public static final int errRecoverPendingExpCN = 220;
	public static final int errRecoverPendingExpMsgCN = 221;
	public static final int errRecoverPendingQueryExpCN = 222;
	public static final int errRecoveryFailedCN = 223;
	public static final int errRecoveryHeaderUpdateFailedCN = 224;
	public static final int errRecoveryInitFailedCN = 225;
	public static final int errRecoveryTaskFailedCN = 226;
	public static final int errRecoveryfailedToDeleteRemovedDepsCN = 227;
	public static final int errRedundantQueryIdCN = 228;
	public static final int errRerunParamsNotTruncatedCN = 229;
	public static final int errReschedulingOnRecoverySwitchCN = 230;
	/**
	 * errRetryFailed at 231 leads, then eight errRetryPoller keys at 232 to 239, then
	 * errRetryRunFailed at 240. Failed precedes Poller precedes Run by their first letters F, P
	 * and R. Within the poller keys, errRetryPollerFailed comes first since F is the lowest next
	 * letter.
	 */
	public static final int errRetryFailedCN = 231;
	public static final int errRetryPollerFailedCN = 232;
	public static final int errRetryPollerLockProcCN = 233;
	public static final int errRetryPollerRollbackErrorCN = 234;
	public static final int errRetryPollerRootProcNotFoundCN = 235;
	public static final int errRetryPollerScanFailedCN = 236;
	public static final int errRetryPollerUnlockProcCN = 237;
	public static final int errRetryPollerUpdateStepInstFailedCN = 238;
	public static final int errRetryPollerUpdateStepInstsFailedCN = 239;
	public static final int errRetryRunFailedCN = 240;
	public static final int errRollbackExpCN = 241;
	/**
	 * Nine errScanner keys take 242 to 250. The LockAllRootProcs and UnlockAllRootProcs pair sits
	 * at 244 and 249. The LockProc and UnlockProc pair sits at 245 and 250. In both pairs
	 * AllRootProcs sorts before Proc because A is below P.
	 */
	public static final int errScannerFailedCN = 242;
	public static final int errScannerLoadItemFailedCN = 243;
	public static final int errScannerLockAllRootProcsCN = 244;
	public static final int errScannerLockProcCN = 245;
	public static final int errScannerRollbackErrorCN = 246;
	public static final int errScannerRunTaskFailedCN = 247;
	public static final int errScannerRunTasksFailedCN = 248;
	public static final int errScannerUnlockAllRootProcsCN = 249;
	public static final int errScannerUnlockProcCN = 250;
	public static final int errSerializeCausingThrowableCN = 251;
	/**
	 * errSetAllCommitters at 252 precedes the eight errSetting keys at 253 to 260 because, after
	 * errSet, capital A is below small t. The errSetting keys are in letter order from
	 * AlarmScanner to WaitScanner. Three errSingleton keys then follow at 261 to 263, where Set
	 * precedes SetForService by the prefix rule.
	 */
	public static final int errSetAllCommittersCN = 252;
	public static final int errSettingAlarmScannerCN = 253;
	public static final int errSettingBusProcManagerCN = 254;
	public static final int errSettingExecDomainCN = 255;
	public static final int errSettingInServerControllerCN = 256;
	public static final int errSettingPollerCN = 257;
	public static final int errSettingRecoveryCN = 258;
	public static final int errSettingRetryPollerCN = 259;
	public static final int errSettingWaitScannerCN = 260;
	public static final int errSingletonAlreadySetCN = 261;
	public static final int errSingletonNotSetCN = 262;
	public static final int errSingletonNotSetForServiceCN = 263;
	public static final int errStartXaTrnExpCN = 264;
	public static final int errStatusKeeperUpdateFailedCN = 265;
	public static final int errStepAddedChangeCN = 266;
	public static final int errStepIdChangeCN = 267;
	public static final int errStepInstInterruptedCN = 268;
	public static final int errStepInstJobDiscardedRecoveryTerminatedCN = 269;
	public static final int errStepInstPendingCreateFailedCN = 270;
	public static final int errStepInstToBeRetriedCN = 271;
	public static final int errStepInstUpdateDelayedCN = 272;
	public static final int errStepRemovedChangeCN = 273;
	public static final int errUnableToLoadProcessCodeCN = 274;
	public static final int errUnableToLoadProcessDefinitionCN = 275;
	public static final int errUnhandledStepRankCN = 276;
	public static final int errUnsupportedRecoveryModeCN = 277;
	public static final int errUnsupportedRecoveryOrderCN = 278;
	public static final int errUnsupportedRecoveryOrderMaxSizeCN = 279;
	public static final int errUpdateErrorForRootProcInstFailedCN = 280;
	public static final int errUpdatePendingStepInstFailedCN = 281;
	public static final int errUpdateRecoveryHeartbeatTimeoutCN = 282;
	public static final int errUserTransactionCommitFailedCN = 283;
	/**
	 * Nine errWait keys take 284 to 292 and close the err run. errWaitMakeAllAvail at 286 precedes
	 * errWaitMakeAvail at 287 because l is below v. errWaitAllRecalcDate at 284 and
	 * errWaitRecalcDate at 288 are apart because All and Recalc start with different letters.
	 */
	public static final int errWaitAllRecalcDateCN = 284;
	public static final int errWaitLockProcCN = 285;
	public static final int errWaitMakeAllAvailCN = 286;
	public static final int errWaitMakeAvailCN = 287;
	public static final int errWaitRecalcDateCN = 288;
	public static final int errWaitRollbackErrorCN = 289;
	public static final int errWaitScanFailedCN = 290;
	public static final int errWaitScanUpdateCN = 291;
	public static final int errWaitUnlockProcCN = 292;
	/**
	 * The exp keys start here at 293 and run to expWrongTypeInConfigItem at 655, which makes 655 -
	 * 293 + 1 = 363 keys, the largest prefix run. Because err sorts before exp (r below x), the
	 * two runs never mix. A new exp key shifts only exp and later keys, but the err constants keep
	 * their numbers.
	 */
	public static final int expAdHocCreateFailedCN = 293;
	public static final int expAdHocCreatePreventedCN = 294;
	public static final int expAdHocPreventFailedCN = 295;
	public static final int expAdHocPreventPriorsOfNextFailedCN = 296;
	public static final int expAddRendStepInstCN = 297;
	public static final int expAlarmInstNotFoundCN = 298;
	public static final int expAlarmInstSubclsCN = 299;
	public static final int expAlarmInvalidAdHocStepBindingCN = 300;
	public static final int expAlarmInvalidCallerBoundAdHocCN = 301;
	public static final int expAlarmLockAllRootProcsCN = 302;
	public static final int expAlarmMissingAdHocStepCN = 303;
	public static final int expAlarmMissingObjidCN = 304;
	public static final int expAlarmNotFoundCN = 305;
	public static final int expAlarmUnlockAllRootProcsCN = 306;
	public static final int expAlreadyInMrchRendCN = 307;
	public static final int expArchiveInstallationFailedCN = 308;
	/**
	 * Eight expArchive keys take 308 to 315. expArchiveInstallationFailed at 308 precedes the two
	 * expArchiveInstaller keys because a is below e. The three expArchiveProcInst keys at 312 to
	 * 314 start with the bare key, which sorts first by the prefix rule.
	 */
	public static final int expArchiveInstallerProcessExistsInProductionDbCN = 309;
	public static final int expArchiveInstallerProcessExistsWithDifferentIdCN = 310;
	public static final int expArchiveNotificationFailedCN = 311;
	public static final int expArchiveProcInstCN = 312;
	public static final int expArchiveProcInstNotARootProcInstCN = 313;
	public static final int expArchiveProcInstNotClosedCN = 314;
	public static final int expArchiveUnknownVersionCN = 315;
	public static final int expAssigneeExpressionFailedCN = 316;
	public static final int expAsyncAlreadyReturnedCN = 317;
	/**
	 * The expBad keys take 318 to 354, which makes 354 - 318 + 1 = 37 keys. expBadSubCls at 349
	 * precedes expBadSubclassingPolicy at 350 because capital C is below small c. expBadFocusKind
	 * at 336 precedes expBadFocusKindChange at 337 by the prefix rule.
	 */
	public static final int expBadAdHocRoleCN = 318;
	public static final int expBadAlarmInstIndexCN = 319;
	public static final int expBadArchiveAttributeCN = 320;
	public static final int expBadArchiveEntryCN = 321;
	public static final int expBadArchiverNotifyArgumentCN = 322;
	public static final int expBadAssigneeCN = 323;
	public static final int expBadClearCurFltInfoCN = 324;
	public static final int expBadConfigClassCN = 325;
	public static final int expBadCreateIdCN = 326;
	public static final int expBadDepDepStatusCN = 327;
	public static final int expBadDepOrCN = 328;
	public static final int expBadDepPrereqStatusCN = 329;
	public static final int expBadDepTransientCN = 330;
	public static final int expBadDependencyIndexCN = 331;
	public static final int expBadDurationOnAlarmCN = 332;
	public static final int expBadDurationStringCN = 333;
	public static final int expBadExeDomConfigCN = 334;
	public static final int expBadFocusChangeCN = 335;
	public static final int expBadFocusKindCN = 336;
	public static final int expBadFocusKindChangeCN = 337;
	public static final int expBadFullNameCN = 338;
	public static final int expBadInitFocusCN = 339;
	public static final int expBadModeCN = 340;
	public static final int expBadPortCN = 341;
	public static final int expBadProcessArchiveHeaderCN = 342;
	public static final int expBadProcessExprClassCN = 343;
	public static final int expBadProcessTypeCN = 344;
	public static final int expBadRdaForOptLockCN = 345;
	public static final int expBadRendDepAffectsCN = 346;
	public static final int expBadRendezvousIndexCN = 347;
	public static final int expBadSetPerThreadCommitterCN = 348;
	public static final int expBadSubClsCN = 349;
	public static final int expBadSubclassingPolicyCN = 350;
	public static final int expBadSubclassingPolicyInBusProcCN = 351;
	public static final int expBadTesterOptionCN = 352;
	public static final int expBadUnhErClsCN = 353;
	public static final int expBadWaitDurationOnStepCN = 354;
	public static final int expBeginStepInstHasStartedCN = 355;
	public static final int expBpaCompatibilityIllegalCN = 356;
	public static final int expBusinessProcessNotFoundCN = 357;
	public static final int expCalendarExpressionFailedCN = 358;
	public static final int expCallerBoundAdHocCreationNotSupportedCN = 359;
	/**
	 * This key is the longest string in values. The position is all a caller needs, so its length
	 * costs nothing at the call site. The string itself still has to match, character for
	 * character, whatever key the superclass resolves, so it must not be shortened on one side
	 * only.
	 */
	public static final int expCallingSetVarOnProcInstWithStronglyTypedVariablesNotSupportedCN = 360;
	public static final int expCancelFailedCN = 361;
	public static final int expCancelServerAssnCN = 362;
	public static final int expCannotInitLocalBeanCN = 363;
	public static final int expCannotInstTransientRootCtxCN = 364;
	public static final int expCannotResolveServiceCallReferenceCN = 365;
	public static final int expCannotResolveShowPageReferenceCN = 366;
	public static final int expCannotResolveStepRefReferenceCN = 367;
	public static final int expCantCallBeanCN = 368;
	public static final int expCantDelayAsyncReturnDueToConfigCN = 369;
	public static final int expCantDelayAsyncReturnSinceNoDefaultEDCN = 370;
	public static final int expCantDelayAsyncReturnViaJmsCN = 371;
	public static final int expCantMakeFaultInfoCN = 372;
	public static final int expCantMakeJdbcConnFromCboConnCN = 373;
	public static final int expCantSendJmsCN = 374;
	public static final int expCbInitFailedCN = 375;
	public static final int expCbSingletonAlreadySetCN = 376;
	public static final int expCboHelperInitFailedCN = 377;
	public static final int expCdoCannotBeAccessedCN = 378;
	public static final int expCdoColRemoveNotSupportedCN = 379;
	public static final int expCdoUsedButNotEnabledCN = 380;
	public static final int expCheckClfyLicenseFailedCN = 381;
	public static final int expChildBusinessProcessNotFoundCN = 382;
	public static final int expCleanAlarmInstsFailedCN = 383;
	public static final int expClientConnNotLocalOrRemoteApmBeanCN = 384;
	public static final int expCloseFailedCN = 385;
	public static final int expConflictingTrnModesCN = 386;
	public static final int expConnectorExceptionDuringBpLookupCN = 387;
	public static final int expContextObjDoesNotExistCN = 388;
	public static final int expContextObjNotCommittedCN = 389;
	public static final int expContextObjNotCommittedAlarmTipCN = 390;
	public static final int expContextObjNotCommittedStepTipCN = 391;
	public static final int expCountingErrStepInstsCN = 392;
	public static final int expCreateClfySessionFailedCN = 393;
	public static final int expCreateDependencyCN = 394;
	public static final int expCreateInstFailedCN = 395;
	public static final int expCreateProcInstCN = 396;
	public static final int expCreateRendCN = 397;
	public static final int expCreateStepInstFailedCN = 398;
	public static final int expCreatedByPackageNotSetOnRootProcCN = 399;
	public static final int expDataVersionTooNewCN = 400;
	public static final int expDataVersionTooOldCN = 401;
	public static final int expDealingWithErrCN = 402;
	public static final int expDepLoopCN = 403;
	public static final int expDepSubclsCN = 404;
	public static final int expDepSuffByItselfCN = 405;
	public static final int expDependencyNotFoundCN = 406;
	public static final int expDestroyFailedCN = 407;
	public static final int expDmgHookFailedCN = 408;
	public static final int expDupQueriesForIdCN = 409;
	public static final int expDynAlarmClassNotSetCN = 410;
	public static final int expEmptyProcessArchiveCN = 411;
	public static final int expEventNotSupportedCN = 412;
	public static final int expExecDomainLacksJmsQueueCN = 413;
	public static final int expExprCN = 414;
	/**
	 * expExpr at 414 is followed by 23 keys at 415 to 437 that end in MethodNotFound, 24 keys in
	 * all. The middle part sorts them: AlarmAdHocProcBind first, WaitDuration last. To reach any
	 * of them by its middle part, add its place among the 23 to 414; for example, FlowCond is
	 * eighth, so its number is 414 + 8 = 422.
	 */
	public static final int expExprAlarmAdHocProcBindMethodNotFoundCN = 415;
	public static final int expExprAlarmDurationMethodNotFoundCN = 416;
	public static final int expExprAssigneeMethodNotFoundCN = 417;
	public static final int expExprCalendarMethodNotFoundCN = 418;
	public static final int expExprClientCtxMethodNotFoundCN = 419;
	public static final int expExprDecisionMethodNotFoundCN = 420;
	public static final int expExprFanOutMethodNotFoundCN = 421;
	public static final int expExprFlowCondMethodNotFoundCN = 422;
	public static final int expExprIterCondMethodNotFoundCN = 423;
	public static final int expExprIterSourceMethodNotFoundCN = 424;
	public static final int expExprIterTargetMethodNotFoundCN = 425;
	public static final int expExprJuncMethodNotFoundCN = 426;
	public static final int expExprMergeJuncMethodNotFoundCN = 427;
	public static final int expExprPrecondMethodNotFoundCN = 428;
	public static final int expExprRemoteInputMapMethodNotFoundCN = 429;
	public static final int expExprRemoteOutputMapMethodNotFoundCN = 430;
	public static final int expExprRootContextMethodNotFoundCN = 431;
	public static final int expExprRootMapMethodNotFoundCN = 432;
	public static final int expExprShowPageAttrCtxMethodNotFoundCN = 433;
	public static final int expExprShowPageFillCtxMethodNotFoundCN = 434;
	public static final int expExprShowPageProcCtxMethodNotFoundCN = 435;
	public static final int expExprShowPageShowCtxMethodNotFoundCN = 436;
	public static final int expExprWaitDurationMethodNotFoundCN = 437;
	public static final int expFailedToCreateContextInstCN = 438;
	public static final int expFailedToCreateJmsListenerCN = 439;
	public static final int expFailedToCreateStringTruncatorCN = 440;
	public static final int expFailedToGetStepNamesCN = 441;
	public static final int expFailedToGetSvgForProcInstCN = 442;
	public static final int expFailedToInitArchiveInstallerCN = 443;
	public static final int expFailedToLookupChildProcessCN = 444;
	public static final int expFaultInResolverCN = 445;
	public static final int expFaultInfoNotFoundCN = 446;
	public static final int expFaultPolSaysCannotResumeProcInstCN = 447;
	public static final int expFinishFailedCN = 448;
	public static final int expFocusKindIterProcessMismatchCN = 449;
	public static final int expFocusObjRemoveNotSupportedCN = 450;
	public static final int expFocusObjectNotFoundCN = 451;
	public static final int expFocusObjectsParentChildMismatchCN = 452;
	public static final int expFocusTypeIterProcessMismatchCN = 453;
	public static final int expGenericArchiveCN = 454;
	public static final int expGetArticulationStepInstCN = 455;
	public static final int expHostDomainNotSupCN = 456;
	public static final int expIllegalFocusStringCN = 457;
	public static final int expIllegalJmsPriorityCN = 458;
	public static final int expIllegalStepInstsInAlarmInstCN = 459;
	public static final int expIllegalSubprocessStepInstAssigneeCN = 460;
	public static final int expIllformattedBpmRefreshReplyCN = 461;
	/**
	 * expListFlagCantBeUsedWithDbFlags at 486 and expLicenseStatusUnknown at 485 sit together
	 * because, after expL, i is the next letter for both. c is below s at the next step. The three
	 * expLoadRootProcInst keys follow at 487 to 489, led by the bare key under the prefix rule.
	 */
	public static final int expImmutableArgCN = 462;
	public static final int expInJ2eeTransactionWithBadStatusCN = 463;
	public static final int expIncompatibleParVersionCN = 464;
	public static final int expInstStepFailedCN = 465;
	public static final int expInstallerMissingArchiveCN = 466;
	public static final int expInstallerMissingArgCN = 467;
	public static final int expInterruptedCN = 468;
	public static final int expInvalidAlarmAdHocProcBindCN = 469;
	public static final int expInvalidArchiveInstallerDataSourceCN = 470;
	public static final int expInvalidArgTypeCN = 471;
	public static final int expInvalidClassNameCN = 472;
	public static final int expInvalidConfigDataTypeCN = 473;
	public static final int expInvalidFocusObjTableNameCN = 474;
	public static final int expInvalidFocusObjTableNumberCN = 475;
	public static final int expInvalidParFileCN = 476;
	public static final int expIoExceptionForContextInstCN = 477;
	public static final int expIoExceptionForExtraFaultInfoCN = 478;
	public static final int expIterBeginFailedCN = 479;
	public static final int expJdbcConnFailedCN = 480;
	public static final int expJdbcConnNotAvailableCN = 481;
	public static final int expJdbcFocusResourceNotAvailableCN = 482;
	public static final int expJmsInfoAndExeDomGivenCN = 483;
	public static final int expJmsProducerNotAvailableCN = 484;
	public static final int expLicenseStatusUnknownCN = 485;
	public static final int expListFlagCantBeUsedWithDbFlagsCN = 486;
	public static final int expLoadRootProcInstCN = 487;
	public static final int expLoadRootProcInstOfProcInstCN = 488;
	public static final int expLoadRootProcInstOfStepInstCN = 489;
	public static final int expLockFailedCN = 490;
	public static final int expMakeAvailFailedCN = 491;
	public static final int expMakeNextAvailFailedCN = 492;
	public static final int expMalformedDatabaseAtrCN = 493;
	public static final int expMapRootOntoItselfCN = 494;
	public static final int expMismatchingArrayParametersCN = 495;
	public static final int expMissingBpmMethodCN = 496;
	public static final int expMissingConfigItemCN = 497;
	public static final int expMissingConnectionInExecDomainCN = 498;
	public static final int expMissingDataMapCN = 499;
	public static final int expMissingEjbInNonLocalExecDomainCN = 500;
	public static final int expMissingExecDomainGenericCN = 501;
	public static final int expMissingIntermedClassCN = 502;
	public static final int expMissingJmsStepQueueCN = 503;
	public static final int expMissingPolicyCN = 504;
	public static final int expMrchRendDiffBusProcCN = 505;
	public static final int expMustUseRetValFinishCN = 506;
	public static final int expNamedStepNotFoundCN = 507;
	public static final int expNoAttributesCN = 508;
	public static final int expNoBpmSchemaCN = 509;
	public static final int expNoClfyClassPathCN = 510;
	public static final int expNoCreateCtxInstCN = 511;
	public static final int expNoCurrentFaultButUsingFaultCtxCN = 512;
	public static final int expNoDbConnectorCN = 513;
	public static final int expNoDefaultJmsStepQueueCN = 514;
	public static final int expNoExecDomOnNonRootCN = 515;
	public static final int expNoExecutionDomainDefinedCN = 516;
	public static final int expNoJmsConnCN = 517;
	public static final int expNoJmsPrioOnNonRootCN = 518;
	public static final int expNoJmsQOnNonRootCN = 519;
	public static final int expNoMoreCdoElementsCN = 520;
	public static final int expNoMoreFocusObjElementsCN = 521;
	public static final int expNoOverwriteOfPublishedCN = 522;
	public static final int expNoProcInstsToArchiveCN = 523;
	public static final int expNoResumeBecauseFaultCN = 524;
	public static final int expNoRootContextCN = 525;
	public static final int expNoSuchArchiveFileCN = 526;
	public static final int expNoSuchExtensionClassCN = 527;
	public static final int expNoTransientRendCN = 528;
	public static final int expNoValidTestersCN = 529;
	public static final int expNonConstantAlarmDurationCN = 530;
	public static final int expNonConstantAssigneeCN = 531;
	public static final int expNonConstantWaitDurationCN = 532;
	public static final int expNotAdHocCN = 533;
	public static final int expNotCreatedFromAdHocCN = 534;
	public static final int expNotDynInstCN = 535;
	public static final int expNotInJ2eeTransactionCN = 536;
	public static final int expNotRootContextClassCN = 537;
	public static final int expNotRootProcInstCN = 538;
	public static final int expNotSerializableRootCtxClassCN = 539;
	public static final int expNotVolatileCN = 540;
	/**
	 * Twelve expNull keys take 541 to 552. expNullBoolResultFromClfyExpr at 542 precedes
	 * expNullBooleanFromDecisionFlowCond at 543 because, after expNullBool, capital R is below
	 * small e. expNullObjectFromDecisionFlowCond at 546 sits apart from the Boolean key, since its
	 * key starts with O.
	 */
	public static final int expNullArgCN = 541;
	public static final int expNullBoolResultFromClfyExprCN = 542;
	public static final int expNullBooleanFromDecisionFlowCondCN = 543;
	public static final int expNullBusProcArgCN = 544;
	public static final int expNullClassArgCN = 545;
	public static final int expNullObjectFromDecisionFlowCondCN = 546;
	public static final int expNullOneArgCN = 547;
	public static final int expNullParentFocusCN = 548;
	public static final int expNullProcBindExprCN = 549;
	public static final int expNullProcInstArgCN = 550;
	public static final int expNullResultFromClfyExprCN = 551;
	public static final int expNullTypeArgCN = 552;
	public static final int expObsoleteBusProcCN = 553;
	/**
	 * Eight expObsolete keys take 553 to 560. expObsoleteIdGenMethod at 554 and
	 * expObsoleteLockerMethod at 556 are each followed by a WithRename variant at 555 and 557,
	 * under the prefix rule. expObtainFailed at 561 follows because, after expOb, s is below t.
	 */
	public static final int expObsoleteIdGenMethodCN = 554;
	public static final int expObsoleteIdGenMethodWithRenameCN = 555;
	public static final int expObsoleteLockerMethodCN = 556;
	public static final int expObsoleteLockerMethodWithRenameCN = 557;
	public static final int expObsoleteRootSetInitMethodCN = 558;
	public static final int expObsoleteStepMethodCN = 559;
	public static final int expObsoleteTimeCalcMethodCN = 560;
	public static final int expObtainFailedCN = 561;
	public static final int expOneRowQueryFailedCN = 562;
	public static final int expOneRowQueryIntTableCN = 563;
	public static final int expOnlyStringLiteralCalendarsAllowedCN = 564;
	public static final int expOverlapDelRendCN = 565;
	public static final int expParamsNoDelimCN = 566;
	public static final int expPartitionLiteMinTableCN = 567;
	public static final int expPartitionMinTableCN = 568;
	public static final int expPerSessionCachingIsRequiredCN = 569;
	public static final int expPerSessionCachingNotValidCN = 570;
	public static final int expPolicyCreationFailedCN = 571;
	public static final int expPolicyReturnedBadSubclassCN = 572;
	public static final int expPollerLockAllRootProcsCN = 573;
	public static final int expPollerUnlockAllRootProcsCN = 574;
	public static final int expPrecondBadCN = 575;
	public static final int expProblemDeserializingViaCrmCN = 576;
	public static final int expProblemReadingJarBytesCN = 577;
	public static final int expProblemSerializingViaCrmCN = 578;
	public static final int expProcEntryContextObjectNotFoundCN = 579;
	public static final int expProcInstCancelledCN = 580;
	public static final int expProcInstClosedCN = 581;
	public static final int expProcInstElemUnworkableCN = 582;
	public static final int expProcInstHasWrongStatusCN = 583;
	public static final int expProcInstNotFoundCN = 584;
	public static final int expProcInstNotInTravExpCN = 585;
	public static final int expProcInstNotTransientCN = 586;
	public static final int expQueryFailedCN = 587;
	public static final int expQueryMgmtCreationFailedCN = 588;
	public static final int expQueryingBusProcTableCN = 589;
	public static final int expRecordFaultFailedCN = 590;
	public static final int expRemProcNotFinCN = 591;
	public static final int expRemoteOpThrewExceptionCN = 592;
	public static final int expRemoteOutputContextObjectNotFoundCN = 593;
	public static final int expRemoveDependencyCN = 594;
	public static final int expRendAddInFlowCN = 595;
	/**
	 * Seven expRend keys take 595 to 601. expRendezvousNotSupported at 601 comes after
	 * expRendSubcls at 600 because its small e sorts above the capital S. expRendRemFailed,
	 * expRendRemMarch and expRendRemSiFailed at 597 to 599 are ordered by F, M and S.
	 */
	public static final int expRendNotFoundCN = 596;
	public static final int expRendRemFailedCN = 597;
	public static final int expRendRemMarchCN = 598;
	public static final int expRendRemSiFailedCN = 599;
	public static final int expRendSubclsCN = 600;
	public static final int expRendezvousNotSupportedCN = 601;
	public static final int expResumeFailedCN = 602;
	public static final int expResumeOutsideErrCN = 603;
	public static final int expResumeRecoveryFailedCN = 604;
	public static final int expRetryFailedStepInstNotFoundCN = 605;
	public static final int expRetryOutsideErrCN = 606;
	public static final int expRetryPollerLockAllRootProcsCN = 607;
	public static final int expRetryPollerUnlockAllRootProcsCN = 608;
	public static final int expRmFltMkrCN = 609;
	public static final int expRollbackCN = 610;
	public static final int expRootContextClassInvalidCN = 611;
	public static final int expRootContextMappingFailedCN = 612;
	public static final int expRunningNonJavaStepCN = 613;
	/**
	 * expSAMOutputContextObjectNotFound at 614 precedes expSSLConnectionFailure at 615 because,
	 * after expS, capital A is below capital S. Both come before expSchemaVersionMismatch at 616,
	 * since every capital letter is below small c.
	 */
	public static final int expSAMOutputContextObjectNotFoundCN = 614;
	public static final int expSSLConnectionFailureCN = 615;
	public static final int expSchemaVersionMismatchCN = 616;
	public static final int expSchemaVersionNotPresentCN = 617;
	public static final int expShowpageProceedContextObjectNotFoundCN = 618;
	public static final int expSplitRendFailCN = 619;
	public static final int expStartRootProcInstFailedCN = 620;
	public static final int expStepEntryContextObjectNotFoundCN = 621;
	public static final int expStepInstBadAvailStatusCN = 622;
	public static final int expStepInstBadStatusCN = 623;
	public static final int expStepInstBadStatusNoActualCN = 624;
	/**
	 * expStepInstIsAPartOfRend at 625 precedes expStepInstIsAPartofDep at 626 only because capital
	 * O sorts below small o. The rest of each word does not matter. A sort that ignores case would
	 * reverse them, and that would silently swap these two positions.
	 */
	public static final int expStepInstIsAPartOfRendCN = 625;
	public static final int expStepInstIsAPartofDepCN = 626;
	public static final int expStepInstNotFoundCN = 627;
	public static final int expStepInstUnwantedStatusCN = 628;
	public static final int expStepIsNotAServiceStepCN = 629;
	public static final int expStepMissingObjidCN = 630;
	public static final int expStepMustReturnNullCN = 631;
	/**
	 * The two fatal keys take 656 and 657, right after the last exp key. ReinitFailed precedes
	 * Terminated because R is below T. They sort after exp because x is below... no, because f
	 * sorts above e, so every fatal key comes after every exp key.
	 */
	public static final int expStepNotFoundCN = 632;
	public static final int expStepNotInProcessForThisCN = 633;
	public static final int expStepsNotSortedCN = 634;
	public static final int expSubprocExitContextObjectNotFoundCN = 635;
	public static final int expSuspendFailedCN = 636;
	public static final int expThrowFaultCN = 637;
	public static final int expTransRootCtxNotImplCN = 638;
	public static final int expTraverseProcInstFailedCN = 639;
	public static final int expUnaccessibleProcessCN = 640;
	public static final int expUnexpectedProblemInArchiverCN = 641;
	public static final int expUnexpectedProblemInLicenseCheckCN = 642;
	public static final int expUnexpectedProcessIdCN = 643;
	public static final int expUnhErrFailCN = 644;
	public static final int expUnlockFailedCN = 645;
	public static final int expUnsupportedArchiverTypeCN = 646;
	public static final int expUpdatePartitionFailedCN = 647;
	public static final int expUseParentProcVarsFailedCN = 648;
	public static final int expWaitLockAllRootProcsCN = 649;
	public static final int expWaitUnlockAllRootProcsCN = 650;
	public static final int expWrapFaultCN = 651;
	public static final int expWrongRootStatusCN = 652;
	public static final int expWrongStepInstStatusCN = 653;
	public static final int expWrongTypeFromClfyExprCN = 654;
	public static final int expWrongTypeInConfigItemCN = 655;
	public static final int fatalRecoveryReinitFailedCN = 656;
	public static final int fatalRecoveryTerminatedCN = 657;
	/**
	 * Twenty-five info keys take 658 to 682. infoCompletedLegacyRecoveryJob at 658 precedes
	 * infoCompletedPartialLegacyRecoveryJob at 659 because L is below P. Each Legacy key sits
	 * apart from its non-legacy partner, for example infoStartingLegacyRecoveryJob at 677 and
	 * infoStartingRecoveryJob at 678.
	 */
	public static final int infoCompletedLegacyRecoveryJobCN = 658;
	public static final int infoCompletedPartialLegacyRecoveryJobCN = 659;
	public static final int infoCompletedPartialRecoveryJobCN = 660;
	public static final int infoCompletedRecoveryJobCN = 661;
	public static final int infoEnqueuingLegacyRecoveryJobCN = 662;
	public static final int infoEnqueuingRecoveryJobCN = 663;
	public static final int infoLegacyProcInstRecoveryCountCN = 664;
	public static final int infoLegacyRecoveryJobSkippedCN = 665;
	public static final int infoLegacyStepInstRecoveryCountCN = 666;
	public static final int infoProcInstRecoveryCountCN = 667;
	public static final int infoRecoveryCommitterRunSetCN = 668;
	public static final int infoRecoveryEntryReInsertedCN = 669;
	public static final int infoRecoveryJobSkippedCN = 670;
	public static final int infoRecoveryServerSetCN = 671;
	public static final int infoRecoverySwitchEndCN = 672;
	public static final int infoRecoverySwitchStartCN = 673;
	public static final int infoReinitRecoveryCN = 674;
	public static final int infoReinitRecoverySuccessfulCN = 675;
	public static final int infoRetryUpdateRecoveryHeartbeatCN = 676;
	public static final int infoStartingLegacyRecoveryJobCN = 677;
	public static final int infoStartingRecoveryJobCN = 678;
	public static final int infoStepInstRecoveryCountCN = 679;
	public static final int infoUpdateRecoveryHeartbeatInterruptedCN = 680;
	public static final int infoUpdateRecoveryHeartbeatSuccessfulCN = 681;
	public static final int infoWaitingToLoadBPCN = 682;
	/**
	 * Three invalidRecovery keys take 683 to 685. invalidRecoveryApplication at 683 precedes
	 * invalidRecoveryApplicationLength at 684 by the prefix rule. They follow the info run
	 * because, after the shared in, f is below v.
	 */
	public static final int invalidRecoveryApplicationCN = 683;
	public static final int invalidRecoveryApplicationLengthCN = 684;
	public static final int invalidRecoverySchedulingCN = 685;
	/**
	 * This key stands alone between the invalid keys and the msg keys because l is between i and
	 * m. Like every constant here, its number is only its place in values.
	 */
	public static final int ldbpsCN = 686;
	/**
	 * The msg keys start here at 687 and run to msgWriteMapExpr at 737, which makes 737 - 687 + 1
	 * = 51 keys. This key and msgStepWaitDuraionExpr at 734 keep the spelling Duraion in both the
	 * constant and the string. The two sides are tied only by position, so renaming one side
	 * breaks nothing at once but leaves the names out of step.
	 */
	public static final int msgAlarmDuraionExprCN = 687;
	public static final int msgArchDatabaseInitiallyHasCN = 688;
	public static final int msgArchDatabaseReadyCN = 689;
	public static final int msgArchWroteProcessesCN = 690;
	public static final int msgArchiveInstallerUsageCN = 691;
	public static final int msgBizProcAssigneeExprCN = 692;
	public static final int msgBizProcCalendarExprCN = 693;
	public static final int msgBpmRefreshEndTagCN = 694;
	public static final int msgBpmRefreshHeaderTagCN = 695;
	public static final int msgCantFindTrnsCanHandCN = 696;
	public static final int msgDepFieldReqNotSatisfiedMsgCN = 697;
	public static final int msgDepFieldReqSatisfiedMsgCN = 698;
	public static final int msgFaultCauseApplicationEnumValCN = 699;
	public static final int msgFaultCauseSystemEnumValCN = 700;
	public static final int msgFaultCauseThrowFaultEnumValCN = 701;
	public static final int msgFlowConditionExprCN = 702;
	public static final int msgFlowTreeFieldsCN = 703;
	public static final int msgIgnoringConfigurationForAllowOpsOnSuspendCN = 704;
	public static final int msgInMemoryCacheInitiallyHasCN = 705;
	public static final int msgInMemoryCacheStatusCN = 706;
	public static final int msgLockStepInstTableCN = 707;
	public static final int msgOwningCrmUserPathCN = 708;
	/**
	 * msgPartitionDepenedenciesChecked at 709 and msgPartitionNotUpdatedDueToDepenedency at 711
	 * keep the spelling Depenedenc in both places, and their sorted places follow that spelling.
	 * The four msgPartition keys at 709 to 712 are ordered D, L, N, U.
	 */
	public static final int msgPartitionDepenedenciesCheckedCN = 709;
	public static final int msgPartitionLiteUpdateInvokedCN = 710;
	public static final int msgPartitionNotUpdatedDueToDepenedencyCN = 711;
	public static final int msgPartitionUpdateInvokedCN = 712;
	public static final int msgPendReqNotSatisfiedMsgCN = 713;
	public static final int msgPendReqSatisfiedMsgCN = 714;
	public static final int msgPrecondExprCN = 715;
	public static final int msgPreparedConnCN = 716;
	public static final int msgProcBindExprCN = 717;
	public static final int msgProcInstanceCN = 718;
	public static final int msgProcTreeBpNameCN = 719;
	public static final int msgProcTreeFieldsCN = 720;
	public static final int msgProcTreeNoDescCN = 721;
	public static final int msgProcTreeNumStepsCN = 722;
	public static final int msgServerArchiveResponseCN = 723;
	public static final int msgSignatureCheckCN = 724;
	public static final int msgStepAssigneeExprCN = 725;
	public static final int msgStepInstanceCN = 726;
	public static final int msgStepServiceNameExprCN = 727;
	/**
	 * Six msgStepTree keys take 728 to 733. msgStepTreeFields1 at 728 precedes msgStepTreeFields2
	 * at 729 because the digit 1 is below 2. Digits sort below every letter, so a key ending in a
	 * digit always comes right after its bare stem.
	 */
	public static final int msgStepTreeFields1CN = 728;
	public static final int msgStepTreeFields2CN = 729;
	public static final int msgStepTreeInFlowsCN = 730;
	public static final int msgStepTreeOutFlowsCN = 731;
	public static final int msgStepTreeStepCN = 732;
	public static final int msgStepTreeSubprocCN = 733;
	public static final int msgStepWaitDuraionExprCN = 734;
	public static final int msgSubprocTreeFieldsCN = 735;
	public static final int msgSubprocWhileExprCN = 736;
	public static final int msgWriteMapExprCN = 737;
	/**
	 * Fourteen keys with unrelated prefixes fill 738 to 751, each placed by its first letters:
	 * pending, perf, recalc, root, sta, tran, unbound, then seven wait keys. pendingFieldNotFound
	 * precedes perfPartitionUpdateTimeWarning because n is below r.
	 */
	public static final int pendingFieldNotFoundCN = 738;
	public static final int perfPartitionUpdateTimeWarningCN = 739;
	public static final int recalcWaitInIterCN = 740;
	public static final int rootProcInstSuspendedCN = 741;
	public static final int staCrmIsDisablingApmCN = 742;
	public static final int tranRequiredForTBCreationCN = 743;
	public static final int unboundCN = 744;
	/**
	 * Seven wait keys take 745 to 751. waitMakeAvailInIter precedes waitMaxAvailReached because k
	 * is below x. waitScanComplete precedes waitScanStart because C is below S. waitSql closes the
	 * run because q sorts above c.
	 */
	public static final int waitMakeAvailInIterCN = 745;
	public static final int waitMaxAvailReachedCN = 746;
	public static final int waitPrintFieldsCN = 747;
	public static final int waitRecalcDateCN = 748;
	public static final int waitScanCompleteCN = 749;
	public static final int waitScanStartCN = 750;
	public static final int waitSqlCN = 751;
	/**
	 * This warn key at 752 sorts before the wrn keys at 753 to 767 because, after w, a is below r.
	 * The two warning spellings are not merged into one run. A new key starting with warn lands
	 * next to this one, not among the wrn keys.
	 */
	public static final int warnUserTransactionRollbackFailedCN = 752;
	public static final int wrnAlarmInstSubclassesNotSetCN = 753;
	public static final int wrnArchiveInstallerCannotAccessCrmCN = 754;
	public static final int wrnErrorReleasingObjidGenCN = 755;
	public static final int wrnExecDomainRefreshingEjbHomeCN = 756;
	public static final int wrnFailedToCompareKeysCN = 757;
	public static final int wrnInvJmsMsgCN = 758;
	public static final int wrnLockerWithEngineControlledTrnsCN = 759;
	public static final int wrnMissingProcessDuringRefreshCN = 760;
	public static final int wrnNotProtectingVarFromAsyncReturnCN = 761;
	public static final int wrnSkippingOldProcessCN = 762;
	public static final int wrnSkippingOldProcessProductionDBCN = 763;
	public static final int wrnStepIdNotInIdMapCN = 764;
	public static final int wrnStepObjIdNotInIdMapCN = 765;
	public static final int wrnStringTruncatorNotInitializedCN = 766;
	public static final int wrnUnlockArchiveProcInstCN = 767;
	/**
	 * The highest position, so values must hold exactly 769 strings, indexes 0 to 768. A key
	 * appended past this point must use 769 and be added as the last array element. It must still
	 * come after wrongTypeForCollection in character order, or the list stops being sorted.
	 */
	public static final int wrongTypeForCollectionCN = 768;

	//  Messages
	public static final String[] values = {
		"AlarmTargetOccurrence_stepInstAvailable", /* 0 */
		"AlarmTargetOccurrence_stepInstFinished",/* 1 */
		"AlarmTargetOccurrence_stepInstStarted",/* 2 */
		"AlarmTargetOccurrence_stepInstWaiting",/* 3 */
		"AlarmTriggerOccurrence_rootProcInstCreation",/* 4 */
		"AlarmTriggerOccurrence_stepInstAvailable",/* 5 */
		"AlarmTriggerOccurrence_stepInstFinished",/* 6 */
		"AlarmTriggerOccurrence_stepInstStarted",/* 7 */
		"AlarmTriggerOccurrence_stepInstWaiting",/* 8 */
		"All",/* 9 */
		"AssigneeType_creator",/* 10 */
		"AssigneeType_group",/* 11 */
		"AssigneeType_inherit",/* 12 */
		"AssigneeType_jms",/* 13 */
		"AssigneeType_noOverride",/* 14 */
		"AssigneeType_none",/* 15 */
		"AssigneeType_server",/* 16 */
		"AssigneeType_user",/* 17 */
		"DataAssignmentType_post",/* 18 */
		"DataAssignmentType_pre",/* 19 */
		"FocusKind_crmSchema",/* 20 */
		"FocusKind_jdbc",/* 21 */
		"FocusKind_noFocus",/* 22 */
		"FocusKind_rootContext",/* 23 */
		"FocusKind_serializableRootContext",/* 24 */
		"FocusKind_typedMap",/* 25 */
		"ForecastType_createOnly",/* 26 */
		"ForecastType_everyStep",/* 27 */
		"ForecastType_milestone",/* 28 */
		"ForecastType_none",/* 29 */
		"IterationType_adHoc",/* 30 */
		"IterationType_doWhile",/* 31 */
		"IterationType_forEachParallel",/* 32 */
		"IterationType_forEachSerial",/* 33 */
		"IterationType_none",/* 34 */
		"IterationType_single",/* 35 */
		"IterationType_whileDo",/* 36 */
		"ProcInstStatus_active",/* 37 */
		"ProcInstStatus_complete",/* 38 */
		"ProcInstStatus_new",/* 39 */
		"ProcessStatus_draft",/* 40 */
		"ProcessStatus_obsolete",/* 41 */
		"ProcessStatus_published",/* 42 */
		"ProcessType_heavyServer",/* 43 */
		"ProcessType_liteClient",/* 44 */
		"ProcessType_liteServer",/* 45 */
		"RecordCreationType_alwaysCreate",/* 46 */
		"RecordCreationType_createAsNeeded",/* 47 */
		"RecordCreationType_neverCreate",/* 48 */
		"RootContextAction_createNew",/* 49 */
		"RootContextAction_shareParent",/* 50 */
		"RootContextAction_useExpression",/* 51 */
		"StepInstStatus_available",/* 52 */
		"StepInstStatus_dependencyUnsatisfied",/* 53 */
		"StepInstStatus_doubtful",/* 54 */
		"StepInstStatus_finished",/* 55 */
		"StepInstStatus_flowExprFalse",/* 56 */
		"StepInstStatus_pending",/* 57 */
		"StepInstStatus_precondFalse",/* 58 */
		"StepInstStatus_prerendezvous",/* 59 */
		"StepInstStatus_retrying",/* 60 */
		"StepInstStatus_returnPending",/* 61 */
		"StepInstStatus_started",/* 62 */
		"StepInstStatus_waiting",/* 63 */
		"StepType_cancel",/* 64 */
		"StepType_databaseRead",/* 65 */
		"StepType_finishFailedStep",/* 66 */
		"StepType_java",/* 67 */
		"StepType_javaBody",/* 68 */
		"StepType_noop",/* 69 */
		"StepType_prompt",/* 70 */
		"StepType_remoteProcess",/* 71 */
		"StepType_rerunFailedStep",/* 72 */
		"StepType_service",/* 73 */
		"StepType_showpage",/* 74 */
		"StepType_subprocess",/* 75 */
		"StepType_suspend",/* 76 */
		"StepType_throwException",/* 77 */
		"StepType_throwFault",/* 78 */
		"StepType_unverified",/* 79 */
		"TimeStartType_rootProcInstCreation",/* 80 */
		"TimeStartType_stepInstAvailable",/* 81 */
		"Try",/* 82 */
		"alarmFault",/* 83 */
		"alarmFaultShort",/* 84 */
		"consAtrName",/* 85 */
		"consBusProc",/* 86 */
		"consId",/* 87 */
		"consParentProcInst",/* 88 */
		"consProcInst",/* 89 */
		"consProcInstElem",/* 90 */
		"consStep",/* 91 */
		"consStepInst",/* 92 */
		"consSubprocessStepInst",/* 93 */
		"current",/* 94 */
		"dbgAlarmScanHandlingActionAlarms",/* 95 */
		"dbgAlarmScanHandlingAlarms",/* 96 */
		"dbgAlarmScanHandlingRegularAlarms",/* 97 */
		"dbgAlarmScanInvokingActionAlarm",/* 98 */
		"dbgAlarmScanInvokingIsolatedActionAlarm",/* 99 */
		"dbgCreateAdHocAlarmAdHocClosed",/* 100 */
		"dbgCreateAdHocAlarmAdHocCreated",/* 101 */
		"dbgCreateAdHocAlarmProcessBound",/* 102 */
		"dbgIgnoringUnmappedAsyncOutput",/* 103 */
		"dbgIseRunningStepInst",/* 104 */
		"dbgPollerHandlingStepInstances",/* 105 */
		"dbgRemProcCallInputs",/* 106 */
		"dbgRetryPollerHandlingStepInstances",/* 107 */
		"dbgServiceCallInputs",/* 108 */
		"dbgServiceCallOutputs",/* 109 */
		"displayCustQuery",/* 110 */
		"errActionAlarmCommit",/* 111 */
		"errActionAlarmInvoke",/* 112 */
		"errActionAlarmsInvoke",/* 113 */
		"errAlarmLockProc",/* 114 */
		"errAlarmRollbackError",/* 115 */
		"errAlarmScanFailed",/* 116 */
		"errAlarmScanRootProcNotFoundWait",/* 117 */
		"errAlarmUnlockProc",/* 118 */
		"errAllowFaultResolvingInPessimisticMode",/* 119 */
		"errArchiveInstallerPlusThreadedObjid",/* 120 */
		"errAsyncReturnTimedOut",/* 121 */
		"errBusProcDataMissing",/* 122 */
		"errBusProcFailedToLoad",/* 123 */
		"errBusProcIdHasChanged",/* 124 */
		"errCannotFindAncestorChild",/* 125 */
		"errCannotLoadProcDefFromDB",/* 126 */
		"errCboHelperUninitialized",/* 127 */
		"errClosingOutputStream",/* 128 */
		"errCommitterRunSwitchFailed",/* 129 */
		"errCorruptedJunctionProcessCode",/* 130 */
		"errCreatingFlatLiteProcess",/* 131 */
		"errCrmHasDisabledApmServices",/* 132 */
		"errCustQueryMismatch",/* 133 */
		"errDecisionGatewayAddedChange",/* 134 */
		"errDecisionGatewayRemovedChange",/* 135 */
		"errDeleteErrorForRootProcInstFailed",/* 136 */
		"errDeletePendingForRootProcInstFailed",/* 137 */
		"errDeletePendingStepInstFailed",/* 138 */
		"errDeserializeCausingThrowable",/* 139 */
		"errEmptyCustQueryCust",/* 140 */
		"errErHandRunning",/* 141 */
		"errFailedToDeleteRecoveryEntries",/* 142 */
		"errFailedToDeleteRecoveryEntry",/* 143 */
		"errFailedToDisableLegacyRecovery",/* 144 */
		"errFailedToEnableLegacyRecovery",/* 145 */
		"errFailedToInsertRecoveryEntries",/* 146 */
		"errFailedToInsertRecoveryEntry",/* 147 */
		"errFailedToLockRecoveryHeader",/* 148 */
		"errFailedToQueryFocusTable",/* 149 */
		"errFailedToRecordFltTxnInfo",/* 150 */
		"errFailedToRecoverHung",/* 151 */
		"errFailedToRetrieveParams",/* 152 */
		"errFailedToUpdateRecoveryEntry",/* 153 */
		"errFailedToUpdateRecoveryHeartbeat",/* 154 */
		"errFinishParamsNotTruncated",/* 155 */
		"errFlowAddedChange",/* 156 */
		"errFlowRemovedChange",/* 157 */
		"errGenericSqlPollerFailed",/* 158 */
		"errGenericSqlScanFailed",/* 159 */
		"errGetNextWaitScanFailed",/* 160 */
		"errGetOrCreateInstanceFailed",/* 161 */
		"errGetOrCreateInstanceTransient",/* 162 */
		"errGotJmsMessageButInServerExecNotStarted",/* 163 */
		"errIllegalCallToPendingReturn",/* 164 */
		"errInServerScanFailed",/* 165 */
		"errInServerStepImplFailed",/* 166 */
		"errInServerStepInstAfterRunStarted",/* 167 */
		"errInServerStepInstAfterRunTrans",/* 168 */
		"errIncompatibleProcessChange",/* 169 */
		"errIncompatibleProcessChanges",/* 170 */
		"errIncompatibleStepId",/* 171 */
		"errIncompatibleStepObjId",/* 172 */
		"errInterruptedLoad",/* 173 */
		"errInvalidClfyLicense",/* 174 */
		"errInvalidCommitter",/* 175 */
		"errInvalidCommitterRun",/* 176 */
		"errInvalidConfigArray",/* 177 */
		"errInvalidDynamicAlarmInst",/* 178 */
		"errInvalidFocusKind",/* 179 */
		"errInvalidFocusString",/* 180 */
		"errInvalidFocusType",/* 181 */
		"errInvalidNumProperties",/* 182 */
		"errInvalidPathBind",/* 183 */
		"errInvalidPathElement",/* 184 */
		"errInvalidPathEmpty",/* 185 */
		"errInvalidPathIter",/* 186 */
		"errInvalidPathLastElement",/* 187 */
		"errInvalidPathLookupFailed",/* 188 */
		"errInvalidPathStep",/* 189 */
		"errInvalidRecoveryEntry",/* 190 */
		"errInvalidRecoveryHeaderCommitterRun",/* 191 */
		"errInvalidRecoveryHeartbeat",/* 192 */
		"errJunctionAddedChange",/* 193 */
		"errJunctionRemovedChange",/* 194 */
		"errLegacyRecoveryFailed",/* 195 */
		"errLoadRootProcInstFailed",/* 196 */
		"errLoadingBusProcXml",/* 197 */
		"errLoadingBusProcXmlApmVersionMismatch",/* 198 */
		"errNonRetrievableThrowablStackTrace",/* 199 */
		"errNonRetrievableThrowableMessage",/* 200 */
		"errNotStronglyTyped",/* 201 */
		"errNullProperty",/* 202 */
		"errPollerDeleteFailed",/* 203 */
		"errPollerErrorFailed",/* 204 */
		"errPollerErrorTextStepInstNotFound",/* 205 */
		"errPollerListProcessFailed",/* 206 */
		"errPollerLockProc",/* 207 */
		"errPollerProcessFailed",/* 208 */
		"errPollerScanFailed",/* 209 */
		"errPollerStepInstNotFound",/* 210 */
		"errPollerUnlockProc",/* 211 */
		"errPollerUpdateErrorAllFailed",/* 212 */
		"errPollerUpdateErrorFailed",/* 213 */
		"errProcNotFoundWait",/* 214 */
		"errProcessIdChange",/* 215 */
		"errProcessNameChange",/* 216 */
		"errProcessScanFailed",/* 217 */
		"errRecovExp",/* 218 */
		"errRecovMsg",/* 219 */
		"errRecoverPendingExp",/* 220 */
		"errRecoverPendingExpMsg",/* 221 */
		"errRecoverPendingQueryExp",/* 222 */
		"errRecoveryFailed",/* 223 */
		"errRecoveryHeaderUpdateFailed",/* 224 */
		"errRecoveryInitFailed",/* 225 */
		"errRecoveryTaskFailed",/* 226 */
		"errRecoveryfailedToDeleteRemovedDeps",/* 227 */
		"errRedundantQueryId",/* 228 */
		"errRerunParamsNotTruncated",/* 229 */
		"errReschedulingOnRecoverySwitch",/* 230 */
		"errRetryFailed",/* 231 */
		"errRetryPollerFailed",/* 232 */
		"errRetryPollerLockProc",/* 233 */
		"errRetryPollerRollbackError",/* 234 */
		"errRetryPollerRootProcNotFound",/* 235 */
		"errRetryPollerScanFailed",/* 236 */
		"errRetryPollerUnlockProc",/* 237 */
		"errRetryPollerUpdateStepInstFailed",/* 238 */
		"errRetryPollerUpdateStepInstsFailed",/* 239 */
		"errRetryRunFailed",/* 240 */
		"errRollbackExp",/* 241 */
		"errScannerFailed",/* 242 */
		"errScannerLoadItemFailed",/* 243 */
		"errScannerLockAllRootProcs",/* 244 */
		"errScannerLockProc",/* 245 */
		"errScannerRollbackError",/* 246 */
		"errScannerRunTaskFailed",/* 247 */
		"errScannerRunTasksFailed",/* 248 */
		"errScannerUnlockAllRootProcs",/* 249 */
		"errScannerUnlockProc",/* 250 */
		"errSerializeCausingThrowable",/* 251 */
		"errSetAllCommitters",/* 252 */
		"errSettingAlarmScanner",/* 253 */
		"errSettingBusProcManager",/* 254 */
		"errSettingExecDomain",/* 255 */
		"errSettingInServerController",/* 256 */
		"errSettingPoller",/* 257 */
		"errSettingRecovery",/* 258 */
		"errSettingRetryPoller",/* 259 */
		"errSettingWaitScanner",/* 260 */
		"errSingletonAlreadySet",/* 261 */
		"errSingletonNotSet",/* 262 */
		"errSingletonNotSetForService",/* 263 */
		"errStartXaTrnExp",/* 264 */
		"errStatusKeeperUpdateFailed",/* 265 */
		"errStepAddedChange",/* 266 */
		"errStepIdChange",/* 267 */
		"errStepInstInterrupted",/* 268 */
		"errStepInstJobDiscardedRecoveryTerminated",/* 269 */
		"errStepInstPendingCreateFailed",/* 270 */
		"errStepInstToBeRetried",/* 271 */
		"errStepInstUpdateDelayed",/* 272 */
		"errStepRemovedChange",/* 273 */
		"errUnableToLoadProcessCode",/* 274 */
		"errUnableToLoadProcessDefinition",/* 275 */
		"errUnhandledStepRank",/* 276 */
		"errUnsupportedRecoveryMode",/* 277 */
		"errUnsupportedRecoveryOrder",/* 278 */
		"errUnsupportedRecoveryOrderMaxSize",/* 279 */
		"errUpdateErrorForRootProcInstFailed",/* 280 */
		"errUpdatePendingStepInstFailed",/* 281 */
		"errUpdateRecoveryHeartbeatTimeout",/* 282 */
		"errUserTransactionCommitFailed",/* 283 */
		"errWaitAllRecalcDate",/* 284 */
		"errWaitLockProc",/* 285 */
		"errWaitMakeAllAvail",/* 286 */
		"errWaitMakeAvail",/* 287 */
		"errWaitRecalcDate",/* 288 */
		"errWaitRollbackError",/* 289 */
		"errWaitScanFailed",/* 290 */
		"errWaitScanUpdate",/* 291 */
		"errWaitUnlockProc",/* 292 */
		"expAdHocCreateFailed",/* 293 */
		"expAdHocCreatePrevented",/* 294 */
		"expAdHocPreventFailed",/* 295 */
		"expAdHocPreventPriorsOfNextFailed",/* 296 */
		"expAddRendStepInst",/* 297 */
		"expAlarmInstNotFound",/* 298 */
		"expAlarmInstSubcls",/* 299 */
		"expAlarmInvalidAdHocStepBinding",/* 300 */
		"expAlarmInvalidCallerBoundAdHoc",/* 301 */
		"expAlarmLockAllRootProcs",/* 302 */
		"expAlarmMissingAdHocStep",/* 303 */
		"expAlarmMissingObjid",/* 304 */
		"expAlarmNotFound",/* 305 */
		"expAlarmUnlockAllRootProcs",/* 306 */
		"expAlreadyInMrchRend",/* 307 */
		"expArchiveInstallationFailed",/* 308 */
		"expArchiveInstallerProcessExistsInProductionDb",/* 309 */
		"expArchiveInstallerProcessExistsWithDifferentId",/* 310 */
		"expArchiveNotificationFailed",/* 311 */
		"expArchiveProcInst",/* 312 */
		"expArchiveProcInstNotARootProcInst",/* 313 */
		"expArchiveProcInstNotClosed",/* 314 */
		"expArchiveUnknownVersion",/* 315 */
		"expAssigneeExpressionFailed",/* 316 */
		"expAsyncAlreadyReturned",/* 317 */
		"expBadAdHocRole",/* 318 */
		"expBadAlarmInstIndex",/* 319 */
		"expBadArchiveAttribute",/* 320 */
		"expBadArchiveEntry",/* 321 */
		"expBadArchiverNotifyArgument",/* 322 */
		"expBadAssignee",/* 323 */
		"expBadClearCurFltInfo",/* 324 */
		"expBadConfigClass",/* 325 */
		"expBadCreateId",/* 326 */
		"expBadDepDepStatus",/* 327 */
		"expBadDepOr",/* 328 */
		"expBadDepPrereqStatus",/* 329 */
		"expBadDepTransient",/* 330 */
		"expBadDependencyIndex",/* 331 */
		"expBadDurationOnAlarm",/* 332 */
		"expBadDurationString",/* 333 */
		"expBadExeDomConfig",/* 334 */
		"expBadFocusChange",/* 335 */
		"expBadFocusKind",/* 336 */
		"expBadFocusKindChange",/* 337 */
		"expBadFullName",/* 338 */
		"expBadInitFocus",/* 339 */
		"expBadMode",/* 340 */
		"expBadPort",/* 341 */
		"expBadProcessArchiveHeader",/* 342 */
		"expBadProcessExprClass",/* 343 */
		"expBadProcessType",/* 344 */
		"expBadRdaForOptLock",/* 345 */
		"expBadRendDepAffects",/* 346 */
		"expBadRendezvousIndex",/* 347 */
		"expBadSetPerThreadCommitter",/* 348 */
		"expBadSubCls",/* 349 */
		"expBadSubclassingPolicy",/* 350 */
		"expBadSubclassingPolicyInBusProc",/* 351 */
		"expBadTesterOption",/* 352 */
		"expBadUnhErCls",/* 353 */
		"expBadWaitDurationOnStep",/* 354 */
		"expBeginStepInstHasStarted",/* 355 */
		"expBpaCompatibilityIllegal",/* 356 */
		"expBusinessProcessNotFound",/* 357 */
		"expCalendarExpressionFailed",/* 358 */
		"expCallerBoundAdHocCreationNotSupported",/* 359 */
		"expCallingSetVarOnProcInstWithStronglyTypedVariablesNotSupported",/* 360 */
		"expCancelFailed",/* 361 */
		"expCancelServerAssn",/* 362 */
		"expCannotInitLocalBean",/* 363 */
		"expCannotInstTransientRootCtx",/* 364 */
		"expCannotResolveServiceCallReference",/* 365 */
		"expCannotResolveShowPageReference",/* 366 */
		"expCannotResolveStepRefReference",/* 367 */
		"expCantCallBean",/* 368 */
		"expCantDelayAsyncReturnDueToConfig",/* 369 */
		"expCantDelayAsyncReturnSinceNoDefaultED",/* 370 */
		"expCantDelayAsyncReturnViaJms",/* 371 */
		"expCantMakeFaultInfo",/* 372 */
		"expCantMakeJdbcConnFromCboConn",/* 373 */
		"expCantSendJms",/* 374 */
		"expCbInitFailed",/* 375 */
		"expCbSingletonAlreadySet",/* 376 */
		"expCboHelperInitFailed",/* 377 */
		"expCdoCannotBeAccessed",/* 378 */
		"expCdoColRemoveNotSupported",/* 379 */
		"expCdoUsedButNotEnabled",/* 380 */
		"expCheckClfyLicenseFailed",/* 381 */
		"expChildBusinessProcessNotFound",/* 382 */
		"expCleanAlarmInstsFailed",/* 383 */
		"expClientConnNotLocalOrRemoteApmBean",/* 384 */
		"expCloseFailed",/* 385 */
		"expConflictingTrnModes",/* 386 */
		"expConnectorExceptionDuringBpLookup",/* 387 */
		"expContextObjDoesNotExist",/* 388 */
		"expContextObjNotCommitted",/* 389 */
		"expContextObjNotCommittedAlarmTip",/* 390 */
		"expContextObjNotCommittedStepTip",/* 391 */
		"expCountingErrStepInsts",/* 392 */
		"expCreateClfySessionFailed",/* 393 */
		"expCreateDependency",/* 394 */
		"expCreateInstFailed",/* 395 */
		"expCreateProcInst",/* 396 */
		"expCreateRend",/* 397 */
		"expCreateStepInstFailed",/* 398 */
		"expCreatedByPackageNotSetOnRootProc",/* 399 */
		"expDataVersionTooNew",/* 400 */
		"expDataVersionTooOld",/* 401 */
		"expDealingWithErr",/* 402 */
		"expDepLoop",/* 403 */
		"expDepSubcls",/* 404 */
		"expDepSuffByItself",/* 405 */
		"expDependencyNotFound",/* 406 */
		"expDestroyFailed",/* 407 */
		"expDmgHookFailed",/* 408 */
		"expDupQueriesForId",/* 409 */
		"expDynAlarmClassNotSet",/* 410 */
		"expEmptyProcessArchive",/* 411 */
		"expEventNotSupported",/* 412 */
		"expExecDomainLacksJmsQueue",/* 413 */
		"expExpr",/* 414 */
		"expExprAlarmAdHocProcBindMethodNotFound",/* 415 */
		"expExprAlarmDurationMethodNotFound",/* 416 */
		"expExprAssigneeMethodNotFound",/* 417 */
		"expExprCalendarMethodNotFound",/* 418 */
		"expExprClientCtxMethodNotFound",/* 419 */
		"expExprDecisionMethodNotFound",/* 420 */
		"expExprFanOutMethodNotFound",/* 421 */
		"expExprFlowCondMethodNotFound",/* 422 */
		"expExprIterCondMethodNotFound",/* 423 */
		"expExprIterSourceMethodNotFound",/* 424 */
		"expExprIterTargetMethodNotFound",/* 425 */
		"expExprJuncMethodNotFound",/* 426 */
		"expExprMergeJuncMethodNotFound",/* 427 */
		"expExprPrecondMethodNotFound",/* 428 */
		"expExprRemoteInputMapMethodNotFound",/* 429 */
		"expExprRemoteOutputMapMethodNotFound",/* 430 */
		"expExprRootContextMethodNotFound",/* 431 */
		"expExprRootMapMethodNotFound",/* 432 */
		"expExprShowPageAttrCtxMethodNotFound",/* 433 */
		"expExprShowPageFillCtxMethodNotFound",/* 434 */
		"expExprShowPageProcCtxMethodNotFound",/* 435 */
		"expExprShowPageShowCtxMethodNotFound",/* 436 */
		"expExprWaitDurationMethodNotFound",/* 437 */
		"expFailedToCreateContextInst",/* 438 */
		"expFailedToCreateJmsListener",/* 439 */
		"expFailedToCreateStringTruncator",/* 440 */
		"expFailedToGetStepNames",/* 441 */
		"expFailedToGetSvgForProcInst",/* 442 */
		"expFailedToInitArchiveInstaller",/* 443 */
		"expFailedToLookupChildProcess",/* 444 */
		"expFaultInResolver",/* 445 */
		"expFaultInfoNotFound",/* 446 */
		"expFaultPolSaysCannotResumeProcInst",/* 447 */
		"expFinishFailed",/* 448 */
		"expFocusKindIterProcessMismatch",/* 449 */
		"expFocusObjRemoveNotSupported",/* 450 */
		"expFocusObjectNotFound",/* 451 */
		"expFocusObjectsParentChildMismatch",/* 452 */
		"expFocusTypeIterProcessMismatch",/* 453 */
		"expGenericArchive",/* 454 */
		"expGetArticulationStepInst",/* 455 */
		"expHostDomainNotSup",/* 456 */
		"expIllegalFocusString",/* 457 */
		"expIllegalJmsPriority",/* 458 */
		"expIllegalStepInstsInAlarmInst",/* 459 */
		"expIllegalSubprocessStepInstAssignee",/* 460 */
		"expIllformattedBpmRefreshReply",/* 461 */
		"expImmutableArg",/* 462 */
		"expInJ2eeTransactionWithBadStatus",/* 463 */
		"expIncompatibleParVersion",/* 464 */
		"expInstStepFailed",/* 465 */
		"expInstallerMissingArchive",/* 466 */
		"expInstallerMissingArg",/* 467 */
		"expInterrupted",/* 468 */
		"expInvalidAlarmAdHocProcBind",/* 469 */
		"expInvalidArchiveInstallerDataSource",/* 470 */
		"expInvalidArgType",/* 471 */
		"expInvalidClassName",/* 472 */
		"expInvalidConfigDataType",/* 473 */
		"expInvalidFocusObjTableName",/* 474 */
		"expInvalidFocusObjTableNumber",/* 475 */
		"expInvalidParFile",/* 476 */
		"expIoExceptionForContextInst",/* 477 */
		"expIoExceptionForExtraFaultInfo",/* 478 */
		"expIterBeginFailed",/* 479 */
		"expJdbcConnFailed",/* 480 */
		"expJdbcConnNotAvailable",/* 481 */
		"expJdbcFocusResourceNotAvailable",/* 482 */
		"expJmsInfoAndExeDomGiven",/* 483 */
		"expJmsProducerNotAvailable",/* 484 */
		"expLicenseStatusUnknown",/* 485 */
		"expListFlagCantBeUsedWithDbFlags",/* 486 */
		"expLoadRootProcInst",/* 487 */
		"expLoadRootProcInstOfProcInst",/* 488 */
		"expLoadRootProcInstOfStepInst",/* 489 */
		"expLockFailed",/* 490 */
		"expMakeAvailFailed",/* 491 */
		"expMakeNextAvailFailed",/* 492 */
		"expMalformedDatabaseAtr",/* 493 */
		"expMapRootOntoItself",/* 494 */
		"expMismatchingArrayParameters",/* 495 */
		"expMissingBpmMethod",/* 496 */
		"expMissingConfigItem",/* 497 */
		"expMissingConnectionInExecDomain",/* 498 */
		"expMissingDataMap",/* 499 */
		"expMissingEjbInNonLocalExecDomain",/* 500 */
		"expMissingExecDomainGeneric",/* 501 */
		"expMissingIntermedClass",/* 502 */
		"expMissingJmsStepQueue",/* 503 */
		"expMissingPolicy",/* 504 */
		"expMrchRendDiffBusProc",/* 505 */
		"expMustUseRetValFinish",/* 506 */
		"expNamedStepNotFound",/* 507 */
		"expNoAttributes",/* 508 */
		"expNoBpmSchema",/* 509 */
		"expNoClfyClassPath",/* 510 */
		"expNoCreateCtxInst",/* 511 */
		"expNoCurrentFaultButUsingFaultCtx",/* 512 */
		"expNoDbConnector",/* 513 */
		"expNoDefaultJmsStepQueue",/* 514 */
		"expNoExecDomOnNonRoot",/* 515 */
		"expNoExecutionDomainDefined",/* 516 */
		"expNoJmsConn",/* 517 */
		"expNoJmsPrioOnNonRoot",/* 518 */
		"expNoJmsQOnNonRoot",/* 519 */
		"expNoMoreCdoElements",/* 520 */
		"expNoMoreFocusObjElements",/* 521 */
		"expNoOverwriteOfPublished",/* 522 */
		"expNoProcInstsToArchive",/* 523 */
		"expNoResumeBecauseFault",/* 524 */
		"expNoRootContext",/* 525 */
		"expNoSuchArchiveFile",/* 526 */
		"expNoSuchExtensionClass",/* 527 */
		"expNoTransientRend",/* 528 */
		"expNoValidTesters",/* 529 */
		"expNonConstantAlarmDuration",/* 530 */
		"expNonConstantAssignee",/* 531 */
		"expNonConstantWaitDuration",/* 532 */
		"expNotAdHoc",/* 533 */
		"expNotCreatedFromAdHoc",/* 534 */
		"expNotDynInst",/* 535 */
		"expNotInJ2eeTransaction",/* 536 */
		"expNotRootContextClass",/* 537 */
		"expNotRootProcInst",/* 538 */
		"expNotSerializableRootCtxClass",/* 539 */
		"expNotVolatile",/* 540 */
		"expNullArg",/* 541 */
		"expNullBoolResultFromClfyExpr",/* 542 */
		"expNullBooleanFromDecisionFlowCond",/* 543 */
		"expNullBusProcArg",/* 544 */
		"expNullClassArg",/* 545 */
		"expNullObjectFromDecisionFlowCond",/* 546 */
		"expNullOneArg",/* 547 */
		"expNullParentFocus",/* 548 */
		"expNullProcBindExpr",/* 549 */
		"expNullProcInstArg",/* 550 */
		"expNullResultFromClfyExpr",/* 551 */
		"expNullTypeArg",/* 552 */
		"expObsoleteBusProc",/* 553 */
		"expObsoleteIdGenMethod",/* 554 */
		"expObsoleteIdGenMethodWithRename",/* 555 */
		"expObsoleteLockerMethod",/* 556 */
		"expObsoleteLockerMethodWithRename",/* 557 */
		"expObsoleteRootSetInitMethod",/* 558 */
		"expObsoleteStepMethod",/* 559 */
		"expObsoleteTimeCalcMethod",/* 560 */
		"expObtainFailed",/* 561 */
		"expOneRowQueryFailed",/* 562 */
		"expOneRowQueryIntTable",/* 563 */
		"expOnlyStringLiteralCalendarsAllowed",/* 564 */
		"expOverlapDelRend",/* 565 */
		"expParamsNoDelim",/* 566 */
		"expPartitionLiteMinTable",/* 567 */
		"expPartitionMinTable",/* 568 */
		"expPerSessionCachingIsRequired",/* 569 */
		"expPerSessionCachingNotValid",/* 570 */
		"expPolicyCreationFailed",/* 571 */
		"expPolicyReturnedBadSubclass",/* 572 */
		"expPollerLockAllRootProcs",/* 573 */
		"expPollerUnlockAllRootProcs",/* 574 */
		"expPrecondBad",/* 575 */
		"expProblemDeserializingViaCrm",/* 576 */
		"expProblemReadingJarBytes",/* 577 */
		"expProblemSerializingViaCrm",/* 578 */
		"expProcEntryContextObjectNotFound",/* 579 */
		"expProcInstCancelled",/* 580 */
		"expProcInstClosed",/* 581 */
		"expProcInstElemUnworkable",/* 582 */
		"expProcInstHasWrongStatus",/* 583 */
		"expProcInstNotFound",/* 584 */
		"expProcInstNotInTravExp",/* 585 */
		"expProcInstNotTransient",/* 586 */
		"expQueryFailed",/* 587 */
		"expQueryMgmtCreationFailed",/* 588 */
		"expQueryingBusProcTable",/* 589 */
		"expRecordFaultFailed",/* 590 */
		"expRemProcNotFin",/* 591 */
		"expRemoteOpThrewException",/* 592 */
		"expRemoteOutputContextObjectNotFound",/* 593 */
		"expRemoveDependency",/* 594 */
		"expRendAddInFlow",/* 595 */
		"expRendNotFound",/* 596 */
		"expRendRemFailed",/* 597 */
		"expRendRemMarch",/* 598 */
		"expRendRemSiFailed",/* 599 */
		"expRendSubcls",/* 600 */
		"expRendezvousNotSupported",/* 601 */
		"expResumeFailed",/* 602 */
		"expResumeOutsideErr",/* 603 */
		"expResumeRecoveryFailed",/* 604 */
		"expRetryFailedStepInstNotFound",/* 605 */
		"expRetryOutsideErr",/* 606 */
		"expRetryPollerLockAllRootProcs",/* 607 */
		"expRetryPollerUnlockAllRootProcs",/* 608 */
		"expRmFltMkr",/* 609 */
		"expRollback",/* 610 */
		"expRootContextClassInvalid",/* 611 */
		"expRootContextMappingFailed",/* 612 */
		"expRunningNonJavaStep",/* 613 */
		"expSAMOutputContextObjectNotFound",/* 614 */
		"expSSLConnectionFailure",/* 615 */
		"expSchemaVersionMismatch",/* 616 */
		"expSchemaVersionNotPresent",/* 617 */
		"expShowpageProceedContextObjectNotFound",/* 618 */
		"expSplitRendFail",/* 619 */
		"expStartRootProcInstFailed",/* 620 */
		"expStepEntryContextObjectNotFound",/* 621 */
		"expStepInstBadAvailStatus",/* 622 */
		"expStepInstBadStatus",/* 623 */
		"expStepInstBadStatusNoActual",/* 624 */
		"expStepInstIsAPartOfRend",/* 625 */
		"expStepInstIsAPartofDep",/* 626 */
		"expStepInstNotFound",/* 627 */
		"expStepInstUnwantedStatus",/* 628 */
		"expStepIsNotAServiceStep",/* 629 */
		"expStepMissingObjid",/* 630 */
		"expStepMustReturnNull",/* 631 */
		"expStepNotFound",/* 632 */
		"expStepNotInProcessForThis",/* 633 */
		"expStepsNotSorted",/* 634 */
		"expSubprocExitContextObjectNotFound",/* 635 */
		"expSuspendFailed",/* 636 */
		"expThrowFault",/* 637 */
		"expTransRootCtxNotImpl",/* 638 */
		"expTraverseProcInstFailed",/* 639 */
		"expUnaccessibleProcess",/* 640 */
		"expUnexpectedProblemInArchiver",/* 641 */
		"expUnexpectedProblemInLicenseCheck",/* 642 */
		"expUnexpectedProcessId",/* 643 */
		"expUnhErrFail",/* 644 */
		"expUnlockFailed",/* 645 */
		"expUnsupportedArchiverType",/* 646 */
		"expUpdatePartitionFailed",/* 647 */
		"expUseParentProcVarsFailed",/* 648 */
		"expWaitLockAllRootProcs",/* 649 */
		"expWaitUnlockAllRootProcs",/* 650 */
		"expWrapFault",/* 651 */
		"expWrongRootStatus",/* 652 */
		"expWrongStepInstStatus",/* 653 */
		"expWrongTypeFromClfyExpr",/* 654 */
		"expWrongTypeInConfigItem",/* 655 */
		"fatalRecoveryReinitFailed",/* 656 */
		"fatalRecoveryTerminated",/* 657 */
		"infoCompletedLegacyRecoveryJob",/* 658 */
		"infoCompletedPartialLegacyRecoveryJob",/* 659 */
		"infoCompletedPartialRecoveryJob",/* 660 */
		"infoCompletedRecoveryJob",/* 661 */
		"infoEnqueuingLegacyRecoveryJob",/* 662 */
		"infoEnqueuingRecoveryJob",/* 663 */
		"infoLegacyProcInstRecoveryCount",/* 664 */
		"infoLegacyRecoveryJobSkipped",/* 665 */
		"infoLegacyStepInstRecoveryCount",/* 666 */
		"infoProcInstRecoveryCount",/* 667 */
		"infoRecoveryCommitterRunSet",/* 668 */
		"infoRecoveryEntryReInserted",/* 669 */
		"infoRecoveryJobSkipped",/* 670 */
		"infoRecoveryServerSet",/* 671 */
		"infoRecoverySwitchEnd",/* 672 */
		"infoRecoverySwitchStart",/* 673 */
		"infoReinitRecovery",/* 674 */
		"infoReinitRecoverySuccessful",/* 675 */
		"infoRetryUpdateRecoveryHeartbeat",/* 676 */
		"infoStartingLegacyRecoveryJob",/* 677 */
		"infoStartingRecoveryJob",/* 678 */
		"infoStepInstRecoveryCount",/* 679 */
		"infoUpdateRecoveryHeartbeatInterrupted",/* 680 */
		"infoUpdateRecoveryHeartbeatSuccessful",/* 681 */
		"infoWaitingToLoadBP",/* 682 */
		"invalidRecoveryApplication",/* 683 */
		"invalidRecoveryApplicationLength",/* 684 */
		"invalidRecoveryScheduling",/* 685 */
		"ldbps",/* 686 */
		"msgAlarmDuraionExpr",/* 687 */
		"msgArchDatabaseInitiallyHas",/* 688 */
		"msgArchDatabaseReady",/* 689 */
		"msgArchWroteProcesses",/* 690 */
		"msgArchiveInstallerUsage",/* 691 */
		"msgBizProcAssigneeExpr",/* 692 */
		"msgBizProcCalendarExpr",/* 693 */
		"msgBpmRefreshEndTag",/* 694 */
		"msgBpmRefreshHeaderTag",/* 695 */
		"msgCantFindTrnsCanHand",/* 696 */
		"msgDepFieldReqNotSatisfiedMsg",/* 697 */
		"msgDepFieldReqSatisfiedMsg",/* 698 */
		"msgFaultCauseApplicationEnumVal",/* 699 */
		"msgFaultCauseSystemEnumVal",/* 700 */
		"msgFaultCauseThrowFaultEnumVal",/* 701 */
		"msgFlowConditionExpr",/* 702 */
		"msgFlowTreeFields",/* 703 */
		"msgIgnoringConfigurationForAllowOpsOnSuspend",/* 704 */
		"msgInMemoryCacheInitiallyHas",/* 705 */
		"msgInMemoryCacheStatus",/* 706 */
		"msgLockStepInstTable",/* 707 */
		"msgOwningCrmUserPath",/* 708 */
		"msgPartitionDepenedenciesChecked",/* 709 */
		"msgPartitionLiteUpdateInvoked",/* 710 */
		"msgPartitionNotUpdatedDueToDepenedency",/* 711 */
		"msgPartitionUpdateInvoked",/* 712 */
		"msgPendReqNotSatisfiedMsg",/* 713 */
		"msgPendReqSatisfiedMsg",/* 714 */
		"msgPrecondExpr",/* 715 */
		"msgPreparedConn",/* 716 */
		"msgProcBindExpr",/* 717 */
		"msgProcInstance",/* 718 */
		"msgProcTreeBpName",/* 719 */
		"msgProcTreeFields",/* 720 */
		"msgProcTreeNoDesc",/* 721 */
		"msgProcTreeNumSteps",/* 722 */
		"msgServerArchiveResponse",/* 723 */
		"msgSignatureCheck",/* 724 */
		"msgStepAssigneeExpr",/* 725 */
		"msgStepInstance",/* 726 */
		"msgStepServiceNameExpr",/* 727 */
		"msgStepTreeFields1",/* 728 */
		"msgStepTreeFields2",/* 729 */
		"msgStepTreeInFlows",/* 730 */
		"msgStepTreeOutFlows",/* 731 */
		"msgStepTreeStep",/* 732 */
		"msgStepTreeSubproc",/* 733 */
		"msgStepWaitDuraionExpr",/* 734 */
		"msgSubprocTreeFields",/* 735 */
		"msgSubprocWhileExpr",/* 736 */
		"msgWriteMapExpr",/* 737 */
		"pendingFieldNotFound",/* 738 */
		"perfPartitionUpdateTimeWarning",/* 739 */
		"recalcWaitInIter",/* 740 */
		"rootProcInstSuspended",/* 741 */
		"staCrmIsDisablingApm",/* 742 */
		"tranRequiredForTBCreation",/* 743 */
		"unbound",/* 744 */
		"waitMakeAvailInIter",/* 745 */
		"waitMaxAvailReached",/* 746 */
		"waitPrintFields",/* 747 */
		"waitRecalcDate",/* 748 */
		"waitScanComplete",/* 749 */
		"waitScanStart",/* 750 */
		"waitSql",/* 751 */
		"warnUserTransactionRollbackFailed",/* 752 */
		"wrnAlarmInstSubclassesNotSet",/* 753 */
		"wrnArchiveInstallerCannotAccessCrm",/* 754 */
		"wrnErrorReleasingObjidGen",/* 755 */
		"wrnExecDomainRefreshingEjbHome",/* 756 */
		"wrnFailedToCompareKeys",/* 757 */
		"wrnInvJmsMsg",/* 758 */
		"wrnLockerWithEngineControlledTrns",/* 759 */
		"wrnMissingProcessDuringRefresh",/* 760 */
		"wrnNotProtectingVarFromAsyncReturn",/* 761 */
		"wrnSkippingOldProcess",/* 762 */
		"wrnSkippingOldProcessProductionDB",/* 763 */
		"wrnStepIdNotInIdMap",/* 764 */
		"wrnStepObjIdNotInIdMap",/* 765 */
		"wrnStringTruncatorNotInitialized",/* 766 */
		"wrnUnlockArchiveProcInst",/* 767 */
		"wrongTypeForCollection",/* 768 */
	};

	/**
	 * Returns the shared static array itself, not a copy, so every call and every Msg instance
	 * sees the same object. A write into the returned array would change the key at that position
	 * for all of them. The positions defined above are valid indexes into what comes back.
	 */
	public String[] getContents() {
		return values;
	}

	/**
	 * Stores nothing in this class. It passes the class object and the given locale straight to
	 * the LocalizedStringMap constructor, and anything that depends on the locale is set up there.
	 * The constants and values are static, so they do not vary between instances built with
	 * different locales.
	 */
	public Msg (Locale loc) {
		super (Msg.class, loc);
	}

}
