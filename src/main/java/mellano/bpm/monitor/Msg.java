/*
 * Maps numeric message codes to the string keys of this package's localized texts. Each int
 * constant is the index of its key in values, and the key is the constant's name without the CN
 * suffix, so errProcessMonitorSettingsCN, 12, selects values[12], "errProcessMonitorSettings".
 * Callers look texts up through def.get with a code and optional arguments, as ServletHelper does
 * with expServerTimeoutCN and the timeout in seconds. Every instance, whatever its locale, reports
 * the same key array through getContents.
 */
package mellano.bpm.monitor;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * This class serves for support in multiple locales.
 */
public class Msg extends LocalizedStringMap
{
    /**
     * Shared lookup used throughout the package as Msg.def.get(code, args...). It is built from
     * the package name written as a literal, the same text pkgName holds, so renaming the package
     * means editing both literals.
     */
    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.bpm.monitor");
    /**
     * Same text as the literal passed to def; nothing in this class reads it.
     */
    public static final String pkgName="mellano.bpm.monitor";

    // list of constants
    public static final int BrowseType_stepInstsCN =                                    0;
    /**
     * Codes run from 0 upward with no gaps. BrowseType_subprocInsts is 1 because it is the second
     * entry in values, and a gap or a repeated number here would make that code show the wrong
     * text.
     */
    public static final int BrowseType_subprocInstsCN =                                 1;
    /**
     * Keys are in ASCII order, which puts the uppercase BrowseType entries before lowercase
     * assert. Inserting a key in the middle would shift every later number, both here and in the
     * index comments of values.
     */
    public static final int assertRecNonChildTreeNodeCN =                               2;
    public static final int assertTooManyProcInstsCN =                                  3;
    /**
     * The dbg and wrn keys for the same failure, codes 4 and 50, are separate entries, each looked
     * up by its own code.
     */
    public static final int dbgFailedAsmAuthenticationCN =                              4;
    public static final int dbgInvalidAsmTicketCN =                                     5;
    public static final int errBoundProcessNotFoundCN =                                 6;
    public static final int errCouldNotUnsetSessionCN =                                 7;
    public static final int errFailedToFindProcInstCN =                                 8;
    public static final int errFailedToFindProcInstByStepInstCN =                       9;
    public static final int errFailedToFindStepInstCN =                                 10;
    public static final int errNotIterControlCN =                                       11;
    /**
     * ProcessMonitorSettingsCls.register uses code 12 when the factory already holds settings,
     * passing the settings object's toString() as the one argument.
     */
    public static final int errProcessMonitorSettingsCN =                               12;
    public static final int expBadPrefsTypeCN =                                         13;
    public static final int expCommandErrorCN =                                         14;
    public static final int expCommandFailedOnServerCN =                                15;
    public static final int expFailedToAccessAnyMonitorEjbCN =                          16;
    public static final int expFailedToDecodeStringCN =                                 17;
    public static final int expFailedToLoadJnlpLauncherCN =                             18;
    public static final int expMissingConnectionInExecDomainCN =                        19;
    public static final int expMissingEjbInNonLocalExecDomainCN =                       20;
    public static final int expMissingRequiredServletParamCN =                          21;
    public static final int expMonSqlFilterFailedCN =                                   22;
    public static final int expNewFaultCreatedCN =                                      23;
    public static final int expOldFaultNotResolvedAndNewFaultCreatedCN =                24;
    public static final int expOldFaultResolvedNewFaultCreatedCN =                      25;
    /**
     * ServletHelper.receiveCmd uses code 26 when no reply arrives in time, passing the configured
     * timeout in whole seconds, for example "30".
     */
    public static final int expServerTimeoutCN =                                        26;
    public static final int expStepInstAlreadyFinishedCN =                              27;
    public static final int expStepInstRerunFailedCN =                                  28;
    /**
     * SingleInstanceHelperCls passes code 29 both to def.get and as the code of the
     * DialogException it shows. Renumbering it therefore changes the code that dialog carries as
     * well as its text.
     */
    public static final int failedToInitSingleInstanceServiceExpCN =                    29;
    public static final int failedToInitializeFactsExpCN =                              30;
    public static final int failedToInitialzeSingletonsCN =                             31;
    public static final int failedToLoadUserPrefsExpCN =                                32;
    public static final int failedToSaveUserPrefsExpCN =                                33;
    public static final int failedToSetSysLookAndFeelExpCN =                            34;
    public static final int forecastDataSavedSuccessCN =                                35;
    public static final int globalAnyCN =                                               36;
    public static final int globalDbNameCN =                                            37;
    public static final int globalDbTitleCN =                                           38;
    public static final int globalDbTitleShortCN =                                      39;
    public static final int globalExprNotEvalCN =                                       40;
    public static final int globalMonitorTitleCN =                                      41;
    public static final int globalNullCN =                                              42;
    public static final int globalServerTitleCN =                                       43;
    public static final int globalServerTitleShortCN =                                  44;
    public static final int monitorDefaultPasswordCN =                                  45;
    public static final int monitorDefaultUserCN =                                      46;
    public static final int singletonAlreadySetExpCN =                                  47;
    public static final int staNotUsingLocalHomeEjbForMonitorCN =                       48;
    public static final int unableToConnectToServerCN =                                 49;
    public static final int wrnFailedAsmAuthenticationCN =                              50;
    public static final int wrnFailedToEvaluateExprCN =                                 51;
    public static final int wrnFailedToLoadBusinessProcessCN =                          52;
    public static final int wrnInvalidAsmTicketCN =                                     53;
    /**
     * This is the highest code, so values must hold 55 entries, indices 0 to 54, and any code
     * added after it takes 55.
     */
    public static final int wrnNoAsmTicketCN =                                          54;

    /**
     * Key names indexed by the codes above. The trailing comments record each index and must stay
     * in step with the constant of the same name.
     */
    public static final String values[] = {
        "BrowseType_stepInsts",                         // 0
        "BrowseType_subprocInsts",                      // 1
        "assertRecNonChildTreeNode",                    // 2
        "assertTooManyProcInsts",                       // 3
        "dbgFailedAsmAuthentication",                   // 4
        "dbgInvalidAsmTicket",                          // 5
        "errBoundProcessNotFound",                      // 6
        "errCouldNotUnsetSession",                      // 7
        "errFailedToFindProcInst",                      // 8
        "errFailedToFindProcInstByStepInst",            // 9
        "errFailedToFindStepInst",                      // 10
        "errNotIterControl",                            // 11
        "errProcessMonitorSettings",                    // 12
        "expBadPrefsType",                              // 13
        "expCommandError",                              // 14
        "expCommandFailedOnServer",                     // 15
        "expFailedToAccessAnyMonitorEjb",               // 16
        "expFailedToDecodeString",                      // 17
        "expFailedToLoadJnlpLauncher",                  // 18
        "expMissingConnectionInExecDomain",             // 19
        "expMissingEjbInNonLocalExecDomain",            // 20
        "expMissingRequiredServletParam",               // 21
        "expMonSqlFilterFailed",                        // 22
        "expNewFaultCreated",                           // 23
        "expOldFaultNotResolvedAndNewFaultCreated",     // 24
        "expOldFaultResolvedNewFaultCreated",           // 25
        "expServerTimeout",                             // 26
        "expStepInstAlreadyFinished",                   // 27
        "expStepInstRerunFailed",                       // 28
        "failedToInitSingleInstanceServiceExp",         // 29
        "failedToInitializeFactsExp",                   // 30
        "failedToInitialzeSingletons",                  // 31
        "failedToLoadUserPrefsExp",                     // 32
        "failedToSaveUserPrefsExp",                     // 33
        "failedToSetSysLookAndFeelExp",                 // 34
        "forecastDataSavedSuccess",                     // 35
        "globalAny",                                    // 36
        "globalDbName",                                 // 37
        "globalDbTitle",                                // 38
        "globalDbTitleShort",                           // 39
        "globalExprNotEval",                            // 40
        "globalMonitorTitle",                           // 41
        "globalNull",                                   // 42
        "globalServerTitle",                            // 43
        "globalServerTitleShort",                       // 44
        "monitorDefaultPassword",                       // 45
        "monitorDefaultUser",                           // 46
        "singletonAlreadySetExp",                       // 47
        "staNotUsingLocalHomeEjbForMonitor",            // 48
        "unableToConnectToServer",                      // 49
        "wrnFailedAsmAuthentication",                   // 50
        "wrnFailedToEvaluateExpr",                      // 51
        "wrnFailedToLoadBusinessProcess",               // 52
        "wrnInvalidAsmTicket",                          // 53
        "wrnNoAsmTicket"                                // 54
    };

    /**
     * Passes this class and the requested locale to LocalizedStringMap. Nothing else is set here,
     * so the key list comes only from getContents.
     */
    public Msg(Locale locale)
    {
        super(Msg.class, locale);
    }

    public String[] getContents()
    {
        // Returns the static array itself, not a copy, so every instance reports the same 55 keys.
        return values;
    }

}
