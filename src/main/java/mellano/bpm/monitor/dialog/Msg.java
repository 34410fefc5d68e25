package mellano.bpm.monitor.dialog;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * Contains the nls message keys of the monitor dialog package.
 *
 */
public class Msg extends LocalizedStringMap {
    /**
     * The constructor passes Msg.class itself rather than getClass(), so a subclass would still
     * hand the superclass the class object of Msg. The locale is passed through unchanged; nothing
     * in this class reads it.
     */
    public Msg(Locale locale) {
        super(Msg.class, locale);
    }

    /**
     * This returns the class-wide values array itself, so every Msg instance reports the same keys
     * whatever locale it was built with. The int constants below are positions in this array, e.g.
     * getContents()[zoomLabelCN] is getContents()[478], which is "zoomLabel".
     */
    public String[] getContents() {return values;}
    /**
     * The string given here has the same text as pkgName and as the package statement at the top
     * of the file. The two literals are written out separately, so renaming the package means
     * changing both by hand; neither follows the other.
     */
    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.bpm.monitor.dialog");
    /**
     * This is a plain string copy of the package name with no link to the package statement. A
     * package rename leaves it holding the old name until it is edited.
     */
    public static final String pkgName = "mellano.bpm.monitor.dialog";
    

    /**
     * Each constant below is the index of its key in values, and the key is the constant's name
     * without the trailing "CN". For example, CancelRootProcInstCN is 0 and values[0] is
     * "CancelRootProcInst". Numbers run from 0 to 480 with no gaps or repeats, matching the 481
     * entries of values one for one. All of these are compile-time constants, so the Java compiler
     * copies the number into every class that uses it. If you renumber a key here, classes
     * compiled earlier keep the old number until they are recompiled, and they then read the
     * neighbouring key.
     */
    public static final int CancelRootProcInstCN = 0; //Text for menu item and Button
    public static final int ChooseRecoveryOptFinishCN = 1; //The finish option in the ChooseRecoveryOption Dialog
    public static final int ChooseRecoveryOptPopulateSrvParamExpCN = 2; //The message appears when an exception is thrown (while trying to populate the list of available service parameters).
    public static final int ChooseRecoveryOptRerunCN = 3; //The rerun option in the ChooseRecoveryOption Dialog
    public static final int ChooseRecoveryOptResolveFailedExpCN = 4; //A message that appears when the specified error fails to be resolved
    public static final int CloseRootProcInstCN = 5; //Text for menu item and Button
    public static final int DetailsFrameFrameTitleCN = 6; //The details frame's title
    public static final int FinishNodeCN = 7; //Finish node text
    public static final int GridSettingsTitleBorderCN = 8; //Title for border in server grid settings panel.
    public static final int MainFrameRootProcInstTableTTCN = 9; //The Main Frame's root process inst table's upper help line (explaining how to use it).
    public static final int MakeAvailNodeCN = 10; //Make available node text
    public static final int ResumeRootProcInstCN = 11; //Text for menu item and Button
    public static final int ReturnPendingStepInstsRecoveryFilterCN = 12; //name of recovery options filter: return pending step instances
    public static final int StepInstDependDependStatusColCN = 13; //The Dependencies table's Status column title
    public static final int StepInstDependDependStepInstsBorderCN = 14; //Title for border in StepInstDetailsPanel, holding the dependencies of the current stepInfo in the current rootProcInst
    public static final int StepInstDependDependTableTTCN = 15; //The tooltip for the dependencies table
    public static final int StepInstDependIsReadyColCN = 16; //Title for col in dependencies table - is all preconditions satisfied
    public static final int StepInstDependPrereqStepInstsBorderCN = 17; //Title for border in StepInstDetailsPanel, holding the prerequisite steps
    public static final int StepInstDependPrereqTableTTCN = 18; //The tooltip for the prerequisite steps table
    public static final int StepInstDependStepInstObjidColCN = 19; //The Dependencies table's StepInst Objid column title
    public static final int StepInstDependStepNameColCN = 20; //The Dependencies table's Name column title
    public static final int StepInstDependTriggerStatusColCN = 21; //The Dependencies table's Trigger Status column title
    public static final int SuspendRootProcInstCN = 22; //Text for menu item and Button
    /**
     * Lowercase keys begin at 23 because both lists follow case-sensitive character order, in
     * which every uppercase letter sorts before 'a'. That is why "SuspendRootProcInst" at 22 comes
     * before "availLabel" at 23. The same order puts "cancelProcInstButTT" at 30 before
     * "cancelledRootStatusFilter" at 31, since 'P' sorts before 'l'. Lookups use only the index,
     * so the order is a convention. But inserting a key anywhere except the end shifts the index
     * of every key after it.
     */
    public static final int availLabelCN = 23; //The legend - available
    public static final int backButTTCN = 24; //The Main Frame's back button tool-tip
    public static final int browseOptionsButTTCN = 25; //Browse options button tool-tip
    public static final int browseThroughCN = 26; //Select predefined filter menu item
    public static final int browseTriggeredCN = 27; //Select predefined filter menu item
    /**
     * cancelCN, cancelButCN and globalCancelCN (28, 29 and 171) are separate keys with separate
     * slots in values. Switching a caller from one to another selects a different entry, even
     * where the wording is alike.
     */
    public static final int cancelCN = 28; //General "Cancel"
    public static final int cancelButCN = 29; //Cancel button in ConnectDialog
    public static final int cancelProcInstButTTCN = 30; //Tool tip for main frame cancel button
    public static final int cancelledRootStatusFilterCN = 31; //name of preset filter - filters by: cancelled root process instance status
    public static final int chooseRecoveryOptionsPanelTitleCN = 32; //Title displayed in choose recovery options panel
    public static final int closeCN = 33; //The menu option and button name that indicate "close operation" to user
    public static final int closeAdhocCN = 34; //name of Close Adhoc Process Dialog title
    public static final int closeProcInstButTTCN = 35; //Tool tip for main frame close button
    public static final int closedRootStatusFilterCN = 36; //name of preset filter - filters by: closed root process instance status
    public static final int completeRootStatusFilterCN = 37; //name of preset filter - filters by: complete root process instance status
    public static final int confOptDlgDontShowNextTimeCN = 38; //Used as label for dont show next time check in config dlg
    public static final int confOptDlgMaxGridSizeExceedCN = 39; //Used as the title for a group of items in the configuration dialog (e.g., user preferences dialog)
    public static final int confOptDlgOkCN = 40; //OK button in config dlg
    public static final int confirmCloseAdhocCN = 41; //Confirmation msg before closing an adhoc process
    public static final int confirmFilterDeleteCN = 42; //Confirmation msg before deleting a filter.
    public static final int confirmRerunAllMarkedMsgCN = 43; //Confirmation message for 'rerun all marked' operation
    public static final int confirmRerunAllMarkedTitleCN = 44; //Title for confirmation message for 'rerun all marked' operation
    public static final int connectButCN = 45; //Connect button in ConnectDialog
    public static final int createAdhocCN = 46; //name of the menu item "Create Adhoc" in the properties menu, and of Create Adhoc Process Dialog title 
    public static final int createAdhocDialogCloseAdhocCN = 47; //check box label in Create Adhoc Dialog
    public static final int createAdhocDialogDataBindingCN = 48; //label for Adhoc process creation data binding combobox
    public static final int createAdhocDialogFocusKindCN = 49; //check box label in Create Adhoc Dialog
    public static final int createAdhocDialogFocusObjidCN = 50; //label in create adhoc process dialog
    public static final int createAdhocDialogFocusTypeCN = 51; //combo box label in create adhoc process dialog
    public static final int createAdhocDialogIterationItemCN = 52; //label in create adhoc iterative process dialog
    public static final int createAdhocDialogMakeAvailCN = 53; //check box label in Create Adhoc Dialog
    public static final int createAdhocDialogOverrideCN = 54; //label for Adhoc process creation binding override data combobox
    public static final int createAdhocDialogProcessBindingCN = 55; //label for Adhoc process creation process binding combobox
    public static final int createAdhocDialogProcessLabelCN = 56; //combo box label in create adhoc process dialog
    public static final int createAdhocDialogShowLatestCN = 57; //dropdown option in create adhoc process dialog
    public static final int createAdhocDialogShowRefCN = 58; //dropdown option in create adhoc process dialog
    public static final int createAdhocDialogStepLabelCN = 59; //combo box label in create adhoc process dialog
    public static final int createAdhocDialogTitleCN = 60; //title in create adhoc dialog
    public static final int createAdhocDialogUseParentFocusCN = 61; //check box label in Create Adhoc Dialog
    public static final int createDependencyDialogDetailsLabelCN = 62; //Created Adhoc Dependencies window's details text
    public static final int createDependencyDialogStatusLabelCN = 63; //Created Adhoc Dependencies window's status text
    public static final int createDependencyDialogTitleCN = 64; //Created Adhoc Dependencies window's title
    public static final int createVolatileCN = 65; //name of the menu item "Create Volatile" in the properties menu 
    public static final int dateFormatTitleBorderCN = 66; //Title for border in server date-time format dialog.
    public static final int deleteFilterCmdCN = 67; //Menu item to delete a filter
    public static final int dependencyLFHCN = 68; //left frame help in StepInst Details
    public static final int dependencyRFHCN = 69; //right frame help in StepInst Details
    public static final int detailedTitleCN = 70; //Used in detailed view of a process inst details
    public static final int detailsFrameForecastButTTCN = 71; //outer frame's forecast button's tool-tip
    public static final int detailsFrameForecastExportButTTCN = 72; //outer frame's forecast export button's tool-tip
    public static final int detailsFrameGoToMainButTTCN = 73; //outer frame's go to main frame button's tool-tip
    public static final int detailsFrameOpenDiagramButTTCN = 74; //outer frame's open diagram button's tool-tip
    public static final int detailsFrameOpenForecastButTTCN = 75; //outer frame's open forecast button's tool-tip
    public static final int diagPanelFocusObjectColCN = 76; //name of adhoc diagram panel column in grid - Focus object objid
    public static final int diagPanelIterationColCN = 77; //name of adhoc diagram panel column in grid - Iteration (list item)
    public static final int diagPanelNameColCN = 78; //name of adhoc diagram panel column in grid - Name
    public static final int diagPanelObjidColCN = 79; //name of adhoc diagram panel column in grid - Objid
    public static final int diagPanelVersionColCN = 80; //name of adhoc diagram panel column in grid - Version
    public static final int diagramCN = 81; //A word often used in the UI, to signify a process diagram view
    public static final int diagramPanelIterativeSubprocessesTableTTCN = 82; //The tooltip for the table under Iterative Subprocess Operations
    public static final int diagramPanelTabCN = 83; //Tab title of the diagram panel
    public static final int doubtfulOrReturnPendingStepInstsRecoveryFilterCN = 84; //name of recovery options filter: Return pending or Doubtful Step Instances
    public static final int doubtfulStepInstsRecoveryFilterCN = 85; //name of recovery options filter: Doubtful Step Instances
    public static final int drillUpCN = 86; //name of used in "drill up" toolbar button and menu item
    public static final int drillUpButTTCN = 87; //Drill up button tooltip
    public static final int editBrowseOptionsCN = 88; //Menu title for edit browse options option.
    public static final int editFilterCmdCN = 89; //Menu item to edit a filter
    public static final int errBadCharacterStringCN = 90; //part of message to be returned if user provides a port number that is not a valid int string.
    public static final int errBadDateFormatCN = 91; //Bad date part of message to be returned if user provides an invalid date
    public static final int errFailedToBrowseNextCN = 92; //Error message when failed to move to next process instance in browsed filter
    public static final int errFailedToBrowsePreviousCN = 93; //Error message when failed to move to previous process instance in browsed filter
    public static final int errFailedToDrillDownCN = 94; //Error message when failed to drill down
    public static final int errFailedToEditBrowseOptionsCN = 95; //General title for edit browse options errors
    public static final int errFailedToFindPathCN = 96; //Error message for failed browse to step instance operation
    public static final int errFailedToFindProcInstWithIdCN = 97; //returned to user when an error is thrown when the user tries to find a root process by id on the main frame
    public static final int errFailedToGetProcInstDataCN = 98; //Shown when the system fails to retrieve root process instance details from server
    public static final int errLabelCN = 99; //The legend label - error
    public static final int executingLabelCN = 100; //The legend label - executing
    public static final int expFailedToDrillUpCN = 101; //A message, to be used as part of the drill up exception handling
    public static final int expFailedToFinishServiceStepWithAsynoutputCN = 102; //exp thrown when failed to finish a service step with Asynchronous output
    public static final int expFailedToGetDetailsCN = 103; //Error message for failed to get details from server
    public static final int expFailedToShowFirstRevisionCN = 104; //Error message when failing to show first revision of parent
    public static final int expFailedToShowLatestRevisionCN = 105; //Error message when failing to show latest revision of parent
    public static final int expFailedToShowNextRevisionCN = 106; //Error message when failing to show next revision of parent
    public static final int expFailedToShowPreviousRevisionCN = 107; //Error message when failing to show previous revision of parent
    public static final int expFailedToShowTriggeringStepInstCN = 108; //Error message when failing to show triggering step instance
    public static final int expFailedToStartServiceStepCN = 109; //Exception message when failing to start service step
    public static final int expSSLConnectionFailureCN = 110; //message for Exception thrown when trying to connect using SSL connection socket
    public static final int expandActiveCN = 111; //Menu option to expand all active process instances
    public static final int failedToFindNextErrorExpCN = 112; //Exception thrown while trying to move to next error in process
    public static final int failedToGetCdoContextExpCN = 113; //General title for exceptions thrown while trying to get cdo context details from server.
    public static final int failedToGetDependencyGridVosExpCN = 114; //Failed to get dependency grid vos
    public static final int failedToGetDiagramExpCN = 115; //General title for exceptions thrown while trying to get a diagram from server.
    public static final int failedToGetDiagramNoIdExpCN = 116; //General title for exceptions thrown while trying to get a diagram from server.
    public static final int failedToGetInstanceNodeExpCN = 117; //General title for exceptions thrown while trying to get a process inst tree node from server.
    public static final int failedToGetIterativeInstsGridCN = 118; //Failed to get iterative instances grid from server
    public static final int failedToGetPredefinedFitlersExpCN = 119; //Message appears when predefined filters were not retrieved from server
    public static final int failedToGetProcInstDetailsExpCN = 120; //General title for exceptions thrown while trying to get a process inst details from server.
    public static final int failedToGetProcInstGridVosExpCN = 121; //General title for exceptions thrown while trying to get a proc inst vo array from server
    public static final int failedToGetSqlFiltersExpCN = 122; //message to tell user we could not retrieve sql filters
    public static final int failedToGetTriggeredRootProcInstsCN = 123; //General title for exceptions thrown while trying to get triggered root process instances from server
    public static final int failedToGetVarContextExpCN = 124; //General title for exceptions thrown while trying to get a var context from server.
    public static final int failedToPerfromOpOnProcInstExpCN = 125; //message telling user we failed to perform an operation (resume suspend etc.) on a root process instance
    public static final int failedToRefrehsInstanceTreeExpCN = 126; //General title for exceptions thrown while trying to refresh a process inst tree node
    public static final int failedToRemoveFilterExpCN = 127; //General title for exceptions thrown while trying to remove a filter
    public static final int failedToSaveUserPrefsExpCN = 128; //General title for exceptions thrown while trying to save user prefs
    /**
     * finLabelCN, findNextErrCN and findNextErrButTTCN carry no description. They still obey the
     * same rule as the rest: 129, 130 and 131 must be the positions of "finLabel", "findNextErr"
     * and "findNextErrButTT" in values.
     */
    public static final int finLabelCN = 129;
    public static final int findNextErrCN = 130;
    public static final int findNextErrButTTCN = 131;
    public static final int finishCN = 132; //A word often used in the UI, to signify "finish"
    public static final int firstRevisionCN = 133; //A phrase often used in the UI, to signify the user wishes to move to the first revision of a parent
    public static final int flexAttrsPanelFailedToGetExpCN = 134; //The title for messages indicating a failure to retrieve the flex attrs panel.
    public static final int flexAttrsPanelGridBorderCN = 135; //flex attrs table's border title in instance details
    public static final int flexAttrsPanelNameColCN = 136; //flex attrs table's name column title in instance details
    public static final int flexAttrsPanelValueColCN = 137; //flex attrs table's value column title in instance details
    public static final int forceFinishCN = 138; //as in "force finish to stepInst"
    public static final int forecastPanelDetailsBorderCN = 139; //Select detailed item
    public static final int forecastPanelEndTimeColCN = 140; //End time column in forecast item details grid
    public static final int forecastPanelEndTypeColCN = 141; //End type column in forecast item details grid
    public static final int forecastPanelForecastFailedExpCN = 142; //An exception has been thrown whilst trying to create a forecast
    public static final int forecastPanelGridBorderCN = 143; //A border that divides the big grid.
    public static final int forecastPanelGridTTCN = 144; //A tooltip that explains to user what to do with the grid.
    public static final int forecastPanelInvalidDateCN = 145; //User provided an invalid date string for forecasting
    public static final int forecastPanelLblAnomalyCN = 146; //label
    public static final int forecastPanelLblCalendarNameCN = 147; //label
    public static final int forecastPanelLblEndTimeCN = 148; //label
    public static final int forecastPanelLblEndTypeCN = 149; //label
    public static final int forecastPanelLblNameCN = 150; //label
    public static final int forecastPanelLblObjTypeCN = 151; //label
    public static final int forecastPanelLblObjidCN = 152; //label
    public static final int forecastPanelLblStartTimeCN = 153; //label
    public static final int forecastPanelLblStartTypeCN = 154; //label
    public static final int forecastPanelNameColCN = 155; //Name column in forecast item details grid
    public static final int forecastPanelObjidColCN = 156; //Objid column in forecast item details grid
    public static final int forecastPanelOverrideColCN = 157; //Override time column in forecast item details grid
    public static final int forecastPanelOverrideInfoBorderCN = 158; //Override info
    public static final int forecastPanelSaveConfirmMsgCN = 159; //Save forecast question
    public static final int forecastPanelSaveDlgTitleCN = 160; //Save forecast dialog title
    public static final int forecastPanelSaveFailedMsgCN = 161; //Message displayed when failed to save forecast
    public static final int forecastPanelSaveSuccessMsgCN = 162; //Success in saving forecast
    public static final int forecastPanelStartTimeColCN = 163; //Start time column in forecast item details grid
    public static final int forecastPanelStartTypeColCN = 164; //Start type column in forecast item details grid
    public static final int forecastPanelTabCN = 165; //Tab
    public static final int forecastPanelTitleCN = 166; //General forecast panel title
    public static final int forecastPanelTypeColCN = 167; //Type
    public static final int forwardButTTCN = 168; //The Main Frame's move forward in browse filter tool-tip
    public static final int globalActivityLogTabPaneCN = 169; //Title for the tab pane displaying the activity log.
    public static final int globalAllPackagesCN = 170; //Option meaning all packages, in recover form package combo box
    public static final int globalCancelCN = 171; //Cancel op
    public static final int globalCloseButCN = 172; //Close button
    public static final int globalConfirmCN = 173; //Title of platform confirmation message
    public static final int globalConfirmExitMonitorMsgCN = 174; //Confirm exit monitor message
    public static final int globalConfirmStubCN = 175; //A word often used in confirmation messages, to simply confirm an operation
    public static final int globalConfirmWarningCN = 176; //Title of warning confirmation message
    public static final int globalCrmModeCN = 177; //Crm mode in server details panel
    public static final int globalDependenciesTabPaneCN = 178; //Title for the tab pane displaying the dependencies.
    public static final int globalDialogInitExpCN = 179; //Exception thrown during failure to initialize dialog
    public static final int globalExprNotDefinedCN = 180; //to be displayed when an attached expression has no definition
    public static final int globalFalseCN = 181; //the value false
    public static final int globalFaultsTabPaneCN = 182; //Title for the tab pane displaying the step faults
    public static final int globalFlexAttrsTabPaneCN = 183; //Title for the tab pane displaying the flex attributes.
    public static final int globalGeneralTabPaneCN = 184; //Title for the tab pane displaying the general details.
    public static final int globalMenuFileCN = 185; //Menu: file
    public static final int globalMenuFileCloseCN = 186; //Menu: file - close
    public static final int globalMenuFileEditPrefsCN = 187; //Menu: file - edit preferences
    public static final int globalMenuFileExitCN = 188; //Menu: file - exit
    public static final int globalMenuFileSessionInfoCN = 189; //Menu: file - session info
    public static final int globalMenuHelpCN = 190; //Menu: Help
    public static final int globalMenuHelpAboutCN = 191; //Menu: Help - About
    public static final int globalMenuRecoveryCN = 192; //Menu: recovery
    public static final int globalMenuRecoveryFormCN = 193; //Menu: recovery - recovery form
    public static final int globalMonitorTitleCN = 194; //The Monitor's title
    public static final int globalNACN = 195; //if data does not exist (such as in details frames)
    public static final int globalNewWindowCN = 196; //Title of a new window
    public static final int globalNoPackageCN = 197; //Option meaning no package, in recover form package combo box
    public static final int globalNonCrmModeCN = 198; //Non-Crm mode in server details panel
    public static final int globalNullCN = 199; //To be used if data isn't found (not as 'N/A').
    public static final int globalOkCN = 200; //The word "OK", as in confirmation
    public static final int globalPrePostTabPaneCN = 201; //Title for the tab pane displaying the pre- and post- assignment dependencies
    public static final int globalTrueCN = 202; //the value true
    public static final int globalZeroCN = 203; //the value zero
    public static final int gotoSubProcessMenuCN = 204; //A menu item often used in the UI, which enables the user to drill down to the selected subprocess
    public static final int gotoTriggeredProcessMenuCN = 205; //A menu item often used in the UI, which enables the user to drill down to the selected triggered process
    public static final int homeButTTCN = 206; //The Main Frame's back to start tool-tip
    public static final int hostLabelCN = 207; //the server label in connect dialog
    public static final int incompleteRootStatusFilterCN = 208; //name of preset filter - filters by: Incomplete
    public static final int infoNoAdHocProcessesCN = 209; //Information message informing that there are no ad hoc process that can be closed
    public static final int infoNoProcInstsFoundCN = 210; //The text string to be displayed when no root process instances were found by the server
    public static final int invalidDateFormatCN = 211; //Invalid date part of message to be returned if user provides an invalid date
    public static final int invalidGridSizeValueCN = 212; //Message shown to user when invalid value for grid size
    public static final int invalidPortNumberFormatCN = 213; //Invalid port number format prefix to displayed to user when port is badly formatted.
    public static final int invalidServerTimeoutValueCN = 214; //Message shown to user when invalid value for server timeout
    public static final int lastErrorHasBeenReachedInProcInstCN = 215; //The message that appears when the findNextError has been clicked on a process where no more errors can be found.
    public static final int latestRevisionCN = 216; //A phrase often used in the UI, to signify the user wishes to move to the latest revision of a parent
    public static final int legendButTTCN = 217; //The Main Frame's legend button tool-tip
    public static final int mainFrameActivationTimeColCN = 218; //Activation time column in mainframe table
    public static final int mainFrameCompletionTimeColCN = 219; //for completed root process instances
    public static final int mainFrameDurationColCN = 220; //Duration in mainframe table
    public static final int mainFrameNameColCN = 221; //Name column in mainframe table
    public static final int mainFrameNextButToolTipCN = 222; //Main frame next button tool tip
    public static final int mainFrameObjidColCN = 223; //Objid column in mainframe table
    public static final int mainFramePacakgeColCN = 224; //Package column in mainframe table
    /**
     * These two paging keys have no description of their own. Their positions 225 and 226 must
     * stay in step with "mainFramePagingInitIntervalLabel" and "mainFramePagingIntervalLabel" in
     * values, directly after "mainFramePacakgeCol" at 224.
     */
    public static final int mainFramePagingInitIntervalLabelCN = 225;
    public static final int mainFramePagingIntervalLabelCN = 226;
    public static final int mainFramePagingRootProcInstLabelCN = 227; //a header/label, telling the user the number of paging root process instances at a given time
    public static final int mainFramePreviousButToolTipCN = 228; //Main frame previous button tool tip
    public static final int mainFrameRootStatusColCN = 229; //Root status column in mainframe table
    public static final int mainFrameStatusColCN = 230; //Status column in mainframe table
    public static final int mainFrameUserPrefTitleCN = 231; //title of user prefs
    public static final int mainFrameVersionColCN = 232; //Version column in mainframe table
    public static final int makeAvailCN = 233; //Make available op
    public static final int markedStepInstsRecoveryFilterCN = 234; //name of recovery options filter: Marked Step Instances Recovery
    public static final int maxGridSizeLblCN = 235; //Label for maximum grid size
    public static final int msgRecordFltTxnInfoCN = 236; //Message to user that no information on filter is available
    public static final int newFilterCmdCN = 237; //Menu item to add a new filter
    public static final int nextButTTCN = 238; //Next process instance button in detail view
    public static final int nextRevisionCN = 239; //A phrase often used in the UI, to signify the user wishes to move to the next revision of a parent
    public static final int noErrorsInProcInstCN = 240; //The message that appears when no error was found within a viewed root process.
    public static final int overDueLabelCN = 241; //The legend label - over due
    public static final int passwordLabelCN = 242; //To be presented as the password label in the connect dialog window
    /**
     * pleaseWaitCN has no description. It is index 243 and must name the same slot as "pleaseWait"
     * in values, between "passwordLabel" at 242 and "portNumLabel" at 244.
     */
    public static final int pleaseWaitCN = 243;
    public static final int portNumLabelCN = 244; //the port number label in connect dialog
    public static final int preAvailLabelCN = 245; //Pre available
    public static final int prePostAssigmentPanelActBorderCN = 246; //Title for border in precondition/postcondition panel, defining the variables on the current act instance
    public static final int prePostAssigmentPanelDataBorderCN = 247; //Title for border in precondition/postcondition panel, defining the variable's values
    public static final int prePostAssigmentPanelDependentBorderCN = 248; //Title for border in precondition/postcondition panel, defining the variables on the current act instance that depend on current variable
    public static final int prePostAssigmentPanelDestPathColCN = 249; //Destination path
    public static final int prePostAssigmentPanelDetailsCN = 250; //Title for the menu item triggering the display of the prepost panel.
    public static final int prePostAssigmentPanelFailedExpCN = 251; //Generic message informing user that the assignment panel failed to be populated
    public static final int prePostAssigmentPanelKindColCN = 252; //Kind
    public static final int prePostAssigmentPanelNameColCN = 253; //Name
    public static final int prePostAssigmentPanelOrderColCN = 254; //Order
    public static final int prePostAssigmentPanelPathColCN = 255; //Path
    public static final int prePostAssigmentPanelReqExprColCN = 256; //Required expression
    public static final int prePostAssigmentPanelReqValColCN = 257; //Required value
    public static final int prePostAssigmentPanelSatisfiedColCN = 258; //Satisfied
    public static final int prePostAssigmentPanelSrcExprColCN = 259; //Source expression
    public static final int prePostAssigmentPanelTitleCN = 260; //Title of the precondition/postcondition panel
    public static final int prePostAssigmentPanelValueColCN = 261; //Value
    public static final int prefDiagramCN = 262; //Menu title for diagram preferences
    public static final int prefGeneralCN = 263; //Menu title for general preferences.
    public static final int prefPickColorCN = 264; //Menu title for preference to pick color
    public static final int prefProcActiveCN = 265; //Menu title for preference of colors to denote that process instance is active
    public static final int prefProcColorsCN = 266; //Menu title for preference of colors for all process-related graphics
    public static final int prefProcCompleteCN = 267; //Menu title for preference of all colors to denote that process instance completed successfully
    public static final int prefProcPreavailableCN = 268; //Menu title for preference of colors to denote that process instance is pre-available
    public static final int prefStepAvailableCN = 269; //Menu title for preference of colors to denote that step instance is available
    public static final int prefStepColorsCN = 270; //Menu title for preference of colors for all step-instance-related graphics
    public static final int prefStepFinishedCN = 271; //Menu title for preference of all colors to denote that step instance completed successfully
    public static final int prefStepPreavailableCN = 272; //Menu title for preference of colors to denote that step instance is pre-available
    public static final int prefStepStartedCN = 273; //Menu title for preference of colors to denote that step instance is started
    public static final int prereqRootProcInstStatusCN = 274; //Label for prerequisite root process instance status
    public static final int prereqStepInstStatusCN = 275; //Label for prerequisite step instance status
    public static final int previousButTTCN = 276; //Previous process instance button in detail view
    public static final int previousRevisionCN = 277; //A phrase often used in the UI, to signify the user wishes to move to the previous revision of a parent
    public static final int procInstActivityLogFailedToGetExpCN = 278; //The title for messages indicating a failure to retrieve the procInst activity log.
    public static final int procInstActivityLogPanelCN = 279; //tab name procInst activity log panel
    public static final int procInstActivityLogPanelActivityColCN = 280; //activity column in procInst activity log panel
    public static final int procInstActivityLogPanelAddInfoColCN = 281; //additional info column in procInst activity log panel
    public static final int procInstActivityLogPanelBorderCN = 282; //table border for activity log panel
    public static final int procInstActivityLogPanelCreateDateColCN = 283; //create date column in procInst activity log panel
    public static final int procInstActivityLogPanelUserColCN = 284; //username column in procInst activity log panel
    public static final int procInstDetailsActivationLabelCN = 285; //activation label name (as attribute name, not the value)
    public static final int procInstDetailsAssigneeLabelCN = 286; //Assigned to
    public static final int procInstDetailsCalledByLabelCN = 287; //Called by
    public static final int procInstDetailsCategoryLabelCN = 288; //Categories
    public static final int procInstDetailsCdoLabelCN = 289; //CDO
    public static final int procInstDetailsCompletionLabelCN = 290; //Completion
    public static final int procInstDetailsCreatedByLabelCN = 291; //Created by
    public static final int procInstDetailsCreationLabelCN = 292; //process instance creation time
    public static final int procInstDetailsDescLabelCN = 293; //Description
    public static final int procInstDetailsDurationDetailsBorderCN = 294; //Border indicating the details in this box mean duration.
    public static final int procInstDetailsDurationLabelCN = 295; //Duration
    public static final int procInstDetailsExecutionDomainLabelCN = 296; //Execution Domain
    public static final int procInstDetailsFocusLabelCN = 297; //focus object from procInstContext
    public static final int procInstDetailsGeneralBorderCN = 298; //Border indicating the details in this box are general.
    public static final int procInstDetailsNameLabelCN = 299; //name
    public static final int procInstDetailsObjidLabelCN = 300; //Objid
    public static final int procInstDetailsPackageLabelCN = 301; //package
    public static final int procInstDetailsPanelTitleCN = 302; //Process instance details panel title
    public static final int procInstDetailsRootStatusLabelCN = 303; //Root status
    public static final int procInstDetailsRunTimeDataDetailsBorderCN = 304; //Border indicating the details in this box mean run time data.
    public static final int procInstDetailsStatusLabelCN = 305; //Status
    public static final int procInstDetailsTransientLabelCN = 306; //Transient label value
    public static final int procInstDetailsVarLabelCN = 307; //variables from procInst Context
    public static final int procInstDetailsVersionLabelCN = 308; //version
    public static final int procInstDetailsViewButCN = 309; //The view data button
    public static final int procInstFaultPanelConfirmClearFaultCN = 310; //warning str displayed when system is asked to clear a given fault.
    public static final int procInstFaultPanelConfirmFaultResCN = 311; //warning str displayed when system is asked to resolve a given fault.
    public static final int procInstFaultPanelDetailsBorderCN = 312; //border name
    public static final int procInstFaultPanelFailedToGetFaultsExpCN = 313; //warning str displayed when failed to get the faults grid for the selected root proc inst
    public static final int procInstFaultPanelFailedToResFaultExpCN = 314; //An error occurred while trying to resolve the fault.
    public static final int procInstFaultPanelFaultCauseLblCN = 315; //label name
    public static final int procInstFaultPanelFaultCodeLblCN = 316; //label name
    public static final int procInstFaultPanelFaultDateLblCN = 317; //label name
    public static final int procInstFaultPanelFaultFixKindLblCN = 318; //label name
    public static final int procInstFaultPanelFaultObjidLblCN = 319; //label name
    public static final int procInstFaultPanelFaultStatusColCN = 320; //fault status col
    public static final int procInstFaultPanelFaultStatusLblCN = 321; //label name
    public static final int procInstFaultPanelFaultStepInstObjidColCN = 322; //fault step instance objid
    public static final int procInstFaultPanelFaultStepInstObjidLblCN = 323; //label name
    public static final int procInstFaultPanelFaultStepNameColCN = 324; //failed step name col
    public static final int procInstFaultPanelFaultStepNameLblCN = 325; //label name
    public static final int procInstFaultPanelFaultStepTypeLblCN = 326; //label name
    public static final int procInstFaultPanelLookupButTTCN = 327; //lookup button tool tip
    public static final int procInstFaultPanelMsgLblCN = 328; //label name
    public static final int procInstFaultPanelObjectsBorderCN = 329; //border name
    public static final int procInstFaultPanelObjidColCN = 330; //fault objid col
    public static final int procInstFaultPanelPathToFaultLblCN = 331; //label for path of definition that caused fault
    public static final int procInstFaultPanelResProcInstObjidLblCN = 332; //resolver objid label
    public static final int procInstFaultPanelResProcessNameLblCN = 333; //resolver name label
    public static final int procInstFaultPanelResolveButCN = 334; //resolve but label
    public static final int procInstFaultPanelResolveButTTCN = 335; //resolve but
    public static final int procInstFaultPanelResolverBorderCN = 336; //border name
    public static final int procInstFaultPanelStackTraceLblCN = 337; //label name
    public static final int procInstFaultPanelTableBorderCN = 338; //table border name
    public static final int procInstFaultPanelTitleCN = 339; //text displayed as border for whole fault panel
    public static final int procInstFaultPanelTriggerStepInstObjidLblCN = 340; //label name
    public static final int procInstFaultPanelTriggerStepNameColCN = 341; //triggering step name col
    public static final int procInstFaultPanelTriggerStepNameLblCN = 342; //label name
    public static final int procInstFaultPanelTriggerStepTypeLblCN = 343; //label name
    public static final int procInstFaultPanelTriggerStepinstObjidColCN = 344; //triggering step instance objid
    public static final int procStatusLegendCN = 345; //Legend description for process status.
    public static final int processDetailsPanelTitleCN = 346; //Process details panel title
    public static final int propertiesMenuCN = 347; //Title of properties menu
    public static final int recoveryFormActionsBorderCN = 348; //border name
    public static final int recoveryFormDeleteFilterButTTCN = 349; //Recovery form delete filter but tool tip
    public static final int recoveryFormEditFilterButTTCN = 350; //Recovery form edit filter but tool tip
    public static final int recoveryFormFailedToFinishStepInstExpCN = 351; //displayed when failed to finish the selected step inst
    public static final int recoveryFormFailedToGetPreDefFiltersExpCN = 352; //failed to get pre defined filters from server on recovery form
    public static final int recoveryFormFailedToGetStepInstsExpCN = 353; //message saying the system failed to get step insts.
    public static final int recoveryFormFailedToMarkStepInstExpCN = 354; //message saying the system failed to mark selected step inst objids.
    public static final int recoveryFormFailedToPopulateSrvParamsPanelExpCN = 355; //Failed to populate service params panel on recovery form
    public static final int recoveryFormFailedToRerunStepInstExpCN = 356; //Error message when failed to rerun a selected step instance
    public static final int recoveryFormFailedToRerunStepInstsExpCN = 357; //exception message saying the system could not rerun the current marked step insts
    public static final int recoveryFormFailedToUnMarkStepInstExpCN = 358; //message saying the system failed to unmark selected step inst objids.
    public static final int recoveryFormFilterLblCN = 359; //filter panel label
    public static final int recoveryFormFinishButCN = 360; //finish button name
    public static final int recoveryFormFinishButTTCN = 361; //finish button
    public static final int recoveryFormListButCN = 362; //list button name
    public static final int recoveryFormListButTTCN = 363; //list button
    public static final int recoveryFormMarkButCN = 364; //mark button name
    public static final int recoveryFormMarkButTTCN = 365; //mark button
    public static final int recoveryFormMarkedColCN = 366; //marked col
    public static final int recoveryFormNewFilterButTTCN = 367; //Recovery form new filter but tool tip
    public static final int recoveryFormProcInstObjidColCN = 368; //proc inst objid col
    public static final int recoveryFormProcessNameColCN = 369; //process name col
    public static final int recoveryFormRerunMarkedButCN = 370; //re run marked button
    public static final int recoveryFormRerunMarkedButTTCN = 371; //re run marked button
    public static final int recoveryFormRunButCN = 372; //run button
    public static final int recoveryFormRunButTTCN = 373; //run button
    public static final int recoveryFormStepInfoBorderCN = 374; //table border name
    public static final int recoveryFormStepInstStartTimeColCN = 375; //step inst start time col
    public static final int recoveryFormStepInstStatusColCN = 376; //step inst status col
    public static final int recoveryFormStepNameColCN = 377; //step name col
    public static final int recoveryFormStepNameLblCN = 378; //label name
    public static final int recoveryFormStepTypeColCN = 379; //step type col
    public static final int recoveryFormStepTypeLblCN = 380; //label name
    public static final int recoveryFormStepinstColCN = 381; //stepinst objid col
    public static final int recoveryFormTitleCN = 382; //recovery form title
    public static final int recoveryFormUnMarkButCN = 383; //unmark button name
    public static final int recoveryFormUnMarkButTTCN = 384; //unmark button
    public static final int recoveryFormsSepInstsBorderCN = 385; //border name
    public static final int refresPropsButTTCN = 386; //The Main Frame's refresh properties button's tooltip
    public static final int refreshFolderCmdCN = 387; //Menu item to refresh a folder
    public static final int refreshNodeCN = 388; //Refresh node text
    public static final int refreshProcInstButTTCN = 389; //The Main Frame's refresh button's tooltip
    public static final int refreshRootCN = 390; //Refresh root text
    public static final int resumeCN = 391; //Resume op
    public static final int resumeProcInstButTTCN = 392; //Tool tip for main frame resume button
    public static final int rootContextLabelCN = 393; //Root context label
    public static final int runFilterCmdCN = 394; //Menu item to run a filter
    public static final int scrollHelpButCN = 395; //Scroll help button label
    public static final int scrollHelpButTTCN = 396; //Scroll help button tool tip
    public static final int scrollHelpDlgTitleCN = 397; //The title of the scrolling diagram help dialog
    public static final int scrollHelpHtmlCN = 398; //The html source for displaying information on the diagram scroll wheel
    public static final int serviceParamsPanelCN = 399; //serviceParam dialog panel name
    public static final int serviceParamsPanelParamsBorderCN = 400; //service params params table border
    public static final int serviceParamsPanelUpdateValueCN = 401; //button name
    public static final int serviceParamsPanelValueBorderCN = 402; //service params value border
    public static final int serviceParamsPanelValueOptNullCN = 403; //rb option for service parameter over ride
    public static final int serviceParamsPanelValueOptTextCN = 404; //lb name
    public static final int sessionInfoPanelAdminPrivLblCN = 405; //label
    public static final int sessionInfoPanelCurPackageLblCN = 406; //label
    public static final int sessionInfoPanelExecDomainsLblCN = 407; //label
    public static final int sessionInfoPanelMaxGridSizeLblCN = 408; //label
    public static final int sessionInfoPanelMaxQuerySizeLblCN = 409; //label
    public static final int sessionInfoPanelServerModeLblCN = 410; //label
    public static final int sessionInfoPanelTitleCN = 411; //title
    public static final int sessionInfoPanelUserNameLblCN = 412; //label
    public static final int showAsRootCN = 413; //show as root process in detailed view
    public static final int showRevisionCN = 414; //A phrase often used in the UI, telling the user we show a given revision
    public static final int showTriggeringStepInstCN = 415; //A phrase often used in the UI, to signify the user wishes to show the parent/triggering step instance
    public static final int showWarningWhenGridSizeExceedsCN = 416; //Label in dialog that asks whether to show warning when grid size exceeds a given max limit.
    public static final int stepBorderLegendCN = 417; //text line in background panel describing status colors for step instances.
    public static final int stepDetailsPanelTitleCN = 418; //Step details panel title
    public static final int stepInstCN = 419; //A phrase often used in the UI, indicating the user views the process instance on a step instance
    public static final int stepInstDependObjidColCN = 420; //The Dependencies table's Objid column title
    public static final int stepInstDetailsAssigneeLabelCN = 421; //The assignee text
    public static final int stepInstDetailsCategoriesBorderCN = 422; //Title for border in StepInstDetailsPanel, holding the categories of the current stepInfo in the current rootProcInst
    public static final int stepInstDetailsCategoriesNameColCN = 423; //The Categories table's Name column title
    public static final int stepInstDetailsCategoriesValueColCN = 424; //The Categories table's Value column title
    public static final int stepInstDetailsDescLabelCN = 425; //The StepInst Details Panel's description text
    public static final int stepInstDetailsDurationDetailsBorderCN = 426; //Border indicating the details in this box mean duration.
    public static final int stepInstDetailsDurationLabelCN = 427; //Duration
    public static final int stepInstDetailsErrCauseLabelCN = 428; //The error cause text
    public static final int stepInstDetailsErrCodeLabelCN = 429; //The error code text
    public static final int stepInstDetailsErrMsgLabelCN = 430; //The error message text
    public static final int stepInstDetailsErrTimeLabelCN = 431; //The error time text
    public static final int stepInstDetailsErrorDetailsBorderCN = 432; //Border indicating that these components means Error Details
    public static final int stepInstDetailsExprColCN = 433; //The Service Params table's Expression column title
    public static final int stepInstDetailsGeneralBorderCN = 434; //Border indicating that these components means general
    public static final int stepInstDetailsImplLabelCN = 435; //Implementation label value, referring to label for implementation details of service step
    public static final int stepInstDetailsLastChangedLabelCN = 436; //The last changed text
    public static final int stepInstDetailsNameColCN = 437; //The Service Params table's Parameter Name column title
    public static final int stepInstDetailsNameLabelCN = 438; //The StepInst Details Panel's name text
    public static final int stepInstDetailsObjidLbabelCN = 439; //The objid text
    public static final int stepInstDetailsPanelTitleCN = 440; //Step instance details panel title
    public static final int stepInstDetailsPathColCN = 441; //The Service Params table's Path column title
    public static final int stepInstDetailsServiceAsyncOutputCN = 442; //The Service Params panel's asynchronous output title
    public static final int stepInstDetailsServiceEmptyValueCN = 443; //The Service Params empty value 
    public static final int stepInstDetailsServiceInputCN = 444; //The Service Params panel's input title
    public static final int stepInstDetailsServiceOutputCN = 445; //The Service Params panel's output title
    public static final int stepInstDetailsServiceParamsBorderCN = 446; //Title for border in StepInstDetailsPanel, holding the service parameters of the current stepInfo in the current rootProcInst (if exists)
    public static final int stepInstDetailsStartTimeLabelCN = 447; //The start time text
    public static final int stepInstDetailsStatusLabelCN = 448; //The status text
    public static final int stepInstDetailsTypeColCN = 449; //The Service Params table's Type column title
    public static final int stepInstDetailsTypeLabelCN = 450; //The step type text
    public static final int stepInstDetailsValueColCN = 451; //The Service Params table's Value column title
    public static final int stepInstDetailsWorkerLabelCN = 452; //The worker text
    public static final int stepInstGeneralPanelServiceParamDetailCN = 453; //The Service Params panel's details title
    public static final int stepInstGeneralPanelServiceTableTTCN = 454; //The Service Params panel's tool tip
    public static final int stepInstGeneralPanelServiceTableValueTitleCN = 455; //The title at the top of its value column
    public static final int stepInstRunningWarningCN = 456; //Warning that the step instance is still running
    public static final int stepStatusLegendCN = 457; //Legend description for step status.
    public static final int subprocInstCN = 458; //A word often used in the UI, to signify a process instance
    public static final int suspendCN = 459; //Suspend op
    public static final int suspendProcInstButTTCN = 460; //Tool tip for main frame suspend button
    public static final int suspendedRootStatusFilterCN = 461; //name of preset filter - filters by: suspended root process instance status
    public static final int timeoutTitleCN = 462; //Title of timeout dialog
    public static final int treePanelFailedToGetIconAssertCN = 463; //The title for messages indicating a failure to retrieve an icon within the tree panel.
    public static final int treePanelFailedToLocateNodeExpCN = 464; //Exception thrown when failed to locate a tree node
    public static final int treePanelTabCN = 465; //Tab title of the tree panel
    public static final int unableToAuthenticateUserCN = 466; //To be displayed when the user fails to authenticate.
    public static final int unableToConnectToServerCN = 467; //To be displayed when failing to connect to the server.
    public static final int useCustomFormatLblCN = 468; //Label in date format panel of configure dialog
    public static final int useHttpsCN = 469; //The use https check item message in connect dialog.
    public static final int useSystemDefaultLblCN = 470; //Label in configure dialog
    public static final int userLabelCN = 471; //To be presented as the user name label in the connect dialog window
    public static final int viewFilterCmdCN = 472; //Menu item to view a filter
    public static final int withFaultsProcInstsFilterCN = 473; //name of preset filter - root process instances with faults
    public static final int withStatusCN = 474; //Status label for details frame title
    public static final int workableRootStatusFilterCN = 475; //name of preset filter - filters by: workable root process instance status
    public static final int wrnMaxQuerySizeExceedCN = 476; //Warning that client wishes to query more than a certain limit.
    public static final int zoomInButTTCN = 477; //The tooltip for the zoom in button
    public static final int zoomLabelCN = 478; //Label of zoom Slider
    public static final int zoomOutButTTCN = 479; //The tooltip for the zoom out button
    /**
     * This is the highest index, so values must hold exactly 481 strings and values[480] must be
     * "zoomSliderTT". A new key added at the end takes 481, and its string goes last in values. An
     * int outside 0 to 480 used directly on values throws ArrayIndexOutOfBoundsException.
     */
    public static final int zoomSliderTTCN = 480; //The tooltip for the zoom slider
    
    /**
     * Each string's position must equal the number of the constant with the same name plus "CN".
     * Keys are spelled exactly as the constant names, letter for letter, so a constant and its
     * string are renamed together. Nothing here checks that the two lists agree. If an entry is
     * dropped or swapped, every later constant silently picks up its neighbour's key. If the array
     * ends up shorter than 481, the last constants index past the end. The strings are keys and
     * not display text; the wording shown to the user is not held in this file.
     */
    public static final String[] values= {
	    "CancelRootProcInst",
	    "ChooseRecoveryOptFinish",
	    "ChooseRecoveryOptPopulateSrvParamExp",
	    "ChooseRecoveryOptRerun",
	    "ChooseRecoveryOptResolveFailedExp",
	    "CloseRootProcInst",
	    "DetailsFrameFrameTitle",
	    "FinishNode",
	    "GridSettingsTitleBorder",
	    "MainFrameRootProcInstTableTT",
	    "MakeAvailNode",
	    "ResumeRootProcInst",
	    "ReturnPendingStepInstsRecoveryFilter",
	    "StepInstDependDependStatusCol",
	    "StepInstDependDependStepInstsBorder",
	    "StepInstDependDependTableTT",
	    "StepInstDependIsReadyCol",
	    "StepInstDependPrereqStepInstsBorder",
	    "StepInstDependPrereqTableTT",
	    "StepInstDependStepInstObjidCol",
	    "StepInstDependStepNameCol",
	    "StepInstDependTriggerStatusCol",
	    "SuspendRootProcInst",
	    "availLabel",
	    "backButTT",
	    "browseOptionsButTT",
	    "browseThrough",
	    "browseTriggered",
	    "cancel",
	    "cancelBut",
	    "cancelProcInstButTT",
	    "cancelledRootStatusFilter",
	    "chooseRecoveryOptionsPanelTitle",
	    "close",
	    "closeAdhoc",
	    "closeProcInstButTT",
	    "closedRootStatusFilter",
	    "completeRootStatusFilter",
	    "confOptDlgDontShowNextTime",
	    "confOptDlgMaxGridSizeExceed",
	    "confOptDlgOk",
	    "confirmCloseAdhoc",
	    "confirmFilterDelete",
	    "confirmRerunAllMarkedMsg",
	    "confirmRerunAllMarkedTitle",
	    "connectBut",
	    "createAdhoc",
	    "createAdhocDialogCloseAdhoc",
	    "createAdhocDialogDataBinding",
	    "createAdhocDialogFocusKind",
	    "createAdhocDialogFocusObjid",
	    "createAdhocDialogFocusType",
	    "createAdhocDialogIterationItem",
	    "createAdhocDialogMakeAvail",
	    "createAdhocDialogOverride",
	    "createAdhocDialogProcessBinding",
	    "createAdhocDialogProcessLabel",
	    "createAdhocDialogShowLatest",
	    "createAdhocDialogShowRef",
	    "createAdhocDialogStepLabel",
	    "createAdhocDialogTitle",
	    "createAdhocDialogUseParentFocus",
	    "createDependencyDialogDetailsLabel",
	    "createDependencyDialogStatusLabel",
	    "createDependencyDialogTitle",
	    "createVolatile",
	    "dateFormatTitleBorder",
	    "deleteFilterCmd",
	    "dependencyLFH",
	    "dependencyRFH",
	    "detailedTitle",
	    "detailsFrameForecastButTT",
	    "detailsFrameForecastExportButTT",
	    "detailsFrameGoToMainButTT",
	    "detailsFrameOpenDiagramButTT",
	    "detailsFrameOpenForecastButTT",
	    "diagPanelFocusObjectCol",
	    "diagPanelIterationCol",
	    "diagPanelNameCol",
	    "diagPanelObjidCol",
	    "diagPanelVersionCol",
	    "diagram",
	    "diagramPanelIterativeSubprocessesTableTT",
	    "diagramPanelTab",
	    "doubtfulOrReturnPendingStepInstsRecoveryFilter",
	    "doubtfulStepInstsRecoveryFilter",
	    "drillUp",
	    "drillUpButTT",
	    "editBrowseOptions",
	    "editFilterCmd",
	    "errBadCharacterString",
	    "errBadDateFormat",
	    "errFailedToBrowseNext",
	    "errFailedToBrowsePrevious",
	    "errFailedToDrillDown",
	    "errFailedToEditBrowseOptions",
	    "errFailedToFindPath",
	    "errFailedToFindProcInstWithId",
	    "errFailedToGetProcInstData",
	    "errLabel",
	    "executingLabel",
	    "expFailedToDrillUp",
	    "expFailedToFinishServiceStepWithAsynoutput",
	    "expFailedToGetDetails",
	    "expFailedToShowFirstRevision",
	    "expFailedToShowLatestRevision",
	    "expFailedToShowNextRevision",
	    "expFailedToShowPreviousRevision",
	    "expFailedToShowTriggeringStepInst",
	    "expFailedToStartServiceStep",
	    "expSSLConnectionFailure",
	    "expandActive",
	    "failedToFindNextErrorExp",
	    "failedToGetCdoContextExp",
	    "failedToGetDependencyGridVosExp",
	    "failedToGetDiagramExp",
	    "failedToGetDiagramNoIdExp",
	    "failedToGetInstanceNodeExp",
	    "failedToGetIterativeInstsGrid",
	    "failedToGetPredefinedFitlersExp",
	    "failedToGetProcInstDetailsExp",
	    "failedToGetProcInstGridVosExp",
	    "failedToGetSqlFiltersExp",
	    "failedToGetTriggeredRootProcInsts",
	    "failedToGetVarContextExp",
	    "failedToPerfromOpOnProcInstExp",
	    "failedToRefrehsInstanceTreeExp",
	    "failedToRemoveFilterExp",
	    "failedToSaveUserPrefsExp",
	    "finLabel",
	    "findNextErr",
	    "findNextErrButTT",
	    "finish",
	    "firstRevision",
	    "flexAttrsPanelFailedToGetExp",
	    "flexAttrsPanelGridBorder",
	    "flexAttrsPanelNameCol",
	    "flexAttrsPanelValueCol",
	    "forceFinish",
	    "forecastPanelDetailsBorder",
	    "forecastPanelEndTimeCol",
	    "forecastPanelEndTypeCol",
	    "forecastPanelForecastFailedExp",
	    "forecastPanelGridBorder",
	    "forecastPanelGridTT",
	    "forecastPanelInvalidDate",
	    "forecastPanelLblAnomaly",
	    "forecastPanelLblCalendarName",
	    "forecastPanelLblEndTime",
	    "forecastPanelLblEndType",
	    "forecastPanelLblName",
	    "forecastPanelLblObjType",
	    "forecastPanelLblObjid",
	    "forecastPanelLblStartTime",
	    "forecastPanelLblStartType",
	    "forecastPanelNameCol",
	    "forecastPanelObjidCol",
	    "forecastPanelOverrideCol",
	    "forecastPanelOverrideInfoBorder",
	    "forecastPanelSaveConfirmMsg",
	    "forecastPanelSaveDlgTitle",
	    "forecastPanelSaveFailedMsg",
	    "forecastPanelSaveSuccessMsg",
	    "forecastPanelStartTimeCol",
	    "forecastPanelStartTypeCol",
	    "forecastPanelTab",
	    "forecastPanelTitle",
	    "forecastPanelTypeCol",
	    "forwardButTT",
	    "globalActivityLogTabPane",
	    "globalAllPackages",
	    "globalCancel",
	    "globalCloseBut",
	    "globalConfirm",
	    "globalConfirmExitMonitorMsg",
	    "globalConfirmStub",
	    "globalConfirmWarning",
	    "globalCrmMode",
	    "globalDependenciesTabPane",
	    "globalDialogInitExp",
	    "globalExprNotDefined",
	    "globalFalse",
	    "globalFaultsTabPane",
	    "globalFlexAttrsTabPane",
	    "globalGeneralTabPane",
	    "globalMenuFile",
	    "globalMenuFileClose",
	    "globalMenuFileEditPrefs",
	    "globalMenuFileExit",
	    "globalMenuFileSessionInfo",
	    "globalMenuHelp",
	    "globalMenuHelpAbout",
	    "globalMenuRecovery",
	    "globalMenuRecoveryForm",
	    "globalMonitorTitle",
	    "globalNA",
	    "globalNewWindow",
	    "globalNoPackage",
	    "globalNonCrmMode",
	    "globalNull",
	    "globalOk",
	    "globalPrePostTabPane",
	    "globalTrue",
	    "globalZero",
	    "gotoSubProcessMenu",
	    "gotoTriggeredProcessMenu",
	    "homeButTT",
	    "hostLabel",
	    "incompleteRootStatusFilter",
	    "infoNoAdHocProcesses",
	    "infoNoProcInstsFound",
	    "invalidDateFormat",
	    "invalidGridSizeValue",
	    "invalidPortNumberFormat",
	    "invalidServerTimeoutValue",
	    "lastErrorHasBeenReachedInProcInst",
	    "latestRevision",
	    "legendButTT",
	    "mainFrameActivationTimeCol",
	    "mainFrameCompletionTimeCol",
	    "mainFrameDurationCol",
	    "mainFrameNameCol",
	    "mainFrameNextButToolTip",
	    "mainFrameObjidCol",
	    "mainFramePacakgeCol",
	    "mainFramePagingInitIntervalLabel",
	    "mainFramePagingIntervalLabel",
	    "mainFramePagingRootProcInstLabel",
	    "mainFramePreviousButToolTip",
	    "mainFrameRootStatusCol",
	    "mainFrameStatusCol",
	    "mainFrameUserPrefTitle",
	    "mainFrameVersionCol",
	    "makeAvail",
	    "markedStepInstsRecoveryFilter",
	    "maxGridSizeLbl",
	    "msgRecordFltTxnInfo",
	    "newFilterCmd",
	    "nextButTT",
	    "nextRevision",
	    "noErrorsInProcInst",
	    "overDueLabel",
	    "passwordLabel",
	    "pleaseWait",
	    "portNumLabel",
	    "preAvailLabel",
	    "prePostAssigmentPanelActBorder",
	    "prePostAssigmentPanelDataBorder",
	    "prePostAssigmentPanelDependentBorder",
	    "prePostAssigmentPanelDestPathCol",
	    "prePostAssigmentPanelDetails",
	    "prePostAssigmentPanelFailedExp",
	    "prePostAssigmentPanelKindCol",
	    "prePostAssigmentPanelNameCol",
	    "prePostAssigmentPanelOrderCol",
	    "prePostAssigmentPanelPathCol",
	    "prePostAssigmentPanelReqExprCol",
	    "prePostAssigmentPanelReqValCol",
	    "prePostAssigmentPanelSatisfiedCol",
	    "prePostAssigmentPanelSrcExprCol",
	    "prePostAssigmentPanelTitle",
	    "prePostAssigmentPanelValueCol",
	    "prefDiagram",
	    "prefGeneral",
	    "prefPickColor",
	    "prefProcActive",
	    "prefProcColors",
	    "prefProcComplete",
	    "prefProcPreavailable",
	    "prefStepAvailable",
	    "prefStepColors",
	    "prefStepFinished",
	    "prefStepPreavailable",
	    "prefStepStarted",
	    "prereqRootProcInstStatus",
	    "prereqStepInstStatus",
	    "previousButTT",
	    "previousRevision",
	    "procInstActivityLogFailedToGetExp",
	    "procInstActivityLogPanel",
	    "procInstActivityLogPanelActivityCol",
	    "procInstActivityLogPanelAddInfoCol",
	    "procInstActivityLogPanelBorder",
	    "procInstActivityLogPanelCreateDateCol",
	    "procInstActivityLogPanelUserCol",
	    "procInstDetailsActivationLabel",
	    "procInstDetailsAssigneeLabel",
	    "procInstDetailsCalledByLabel",
	    "procInstDetailsCategoryLabel",
	    "procInstDetailsCdoLabel",
	    "procInstDetailsCompletionLabel",
	    "procInstDetailsCreatedByLabel",
	    "procInstDetailsCreationLabel",
	    "procInstDetailsDescLabel",
	    "procInstDetailsDurationDetailsBorder",
	    "procInstDetailsDurationLabel",
	    "procInstDetailsExecutionDomainLabel",
	    "procInstDetailsFocusLabel",
	    "procInstDetailsGeneralBorder",
	    "procInstDetailsNameLabel",
	    "procInstDetailsObjidLabel",
	    "procInstDetailsPackageLabel",
	    "procInstDetailsPanelTitle",
	    "procInstDetailsRootStatusLabel",
	    "procInstDetailsRunTimeDataDetailsBorder",
	    "procInstDetailsStatusLabel",
	    "procInstDetailsTransientLabel",
	    "procInstDetailsVarLabel",
	    "procInstDetailsVersionLabel",
	    "procInstDetailsViewBut",
	    "procInstFaultPanelConfirmClearFault",
	    "procInstFaultPanelConfirmFaultRes",
	    "procInstFaultPanelDetailsBorder",
	    "procInstFaultPanelFailedToGetFaultsExp",
	    "procInstFaultPanelFailedToResFaultExp",
	    "procInstFaultPanelFaultCauseLbl",
	    "procInstFaultPanelFaultCodeLbl",
	    "procInstFaultPanelFaultDateLbl",
	    "procInstFaultPanelFaultFixKindLbl",
	    "procInstFaultPanelFaultObjidLbl",
	    "procInstFaultPanelFaultStatusCol",
	    "procInstFaultPanelFaultStatusLbl",
	    "procInstFaultPanelFaultStepInstObjidCol",
	    "procInstFaultPanelFaultStepInstObjidLbl",
	    "procInstFaultPanelFaultStepNameCol",
	    "procInstFaultPanelFaultStepNameLbl",
	    "procInstFaultPanelFaultStepTypeLbl",
	    "procInstFaultPanelLookupButTT",
	    "procInstFaultPanelMsgLbl",
	    "procInstFaultPanelObjectsBorder",
	    "procInstFaultPanelObjidCol",
	    "procInstFaultPanelPathToFaultLbl",
	    "procInstFaultPanelResProcInstObjidLbl",
	    "procInstFaultPanelResProcessNameLbl",
	    "procInstFaultPanelResolveBut",
	    "procInstFaultPanelResolveButTT",
	    "procInstFaultPanelResolverBorder",
	    "procInstFaultPanelStackTraceLbl",
	    "procInstFaultPanelTableBorder",
	    "procInstFaultPanelTitle",
	    "procInstFaultPanelTriggerStepInstObjidLbl",
	    "procInstFaultPanelTriggerStepNameCol",
	    "procInstFaultPanelTriggerStepNameLbl",
	    "procInstFaultPanelTriggerStepTypeLbl",
	    "procInstFaultPanelTriggerStepinstObjidCol",
	    "procStatusLegend",
	    "processDetailsPanelTitle",
	    "propertiesMenu",
	    "recoveryFormActionsBorder",
	    "recoveryFormDeleteFilterButTT",
	    "recoveryFormEditFilterButTT",
	    "recoveryFormFailedToFinishStepInstExp",
	    "recoveryFormFailedToGetPreDefFiltersExp",
	    "recoveryFormFailedToGetStepInstsExp",
	    "recoveryFormFailedToMarkStepInstExp",
	    "recoveryFormFailedToPopulateSrvParamsPanelExp",
	    "recoveryFormFailedToRerunStepInstExp",
	    "recoveryFormFailedToRerunStepInstsExp",
	    "recoveryFormFailedToUnMarkStepInstExp",
	    "recoveryFormFilterLbl",
	    "recoveryFormFinishBut",
	    "recoveryFormFinishButTT",
	    "recoveryFormListBut",
	    "recoveryFormListButTT",
	    "recoveryFormMarkBut",
	    "recoveryFormMarkButTT",
	    "recoveryFormMarkedCol",
	    "recoveryFormNewFilterButTT",
	    "recoveryFormProcInstObjidCol",
	    "recoveryFormProcessNameCol",
	    "recoveryFormRerunMarkedBut",
	    "recoveryFormRerunMarkedButTT",
	    "recoveryFormRunBut",
	    "recoveryFormRunButTT",
	    "recoveryFormStepInfoBorder",
	    "recoveryFormStepInstStartTimeCol",
	    "recoveryFormStepInstStatusCol",
	    "recoveryFormStepNameCol",
	    "recoveryFormStepNameLbl",
	    "recoveryFormStepTypeCol",
	    "recoveryFormStepTypeLbl",
	    "recoveryFormStepinstCol",
	    "recoveryFormTitle",
	    "recoveryFormUnMarkBut",
	    "recoveryFormUnMarkButTT",
	    "recoveryFormsSepInstsBorder",
	    "refresPropsButTT",
	    "refreshFolderCmd",
	    "refreshNode",
	    "refreshProcInstButTT",
	    "refreshRoot",
	    "resume",
	    "resumeProcInstButTT",
	    "rootContextLabel",
	    "runFilterCmd",
	    "scrollHelpBut",
	    "scrollHelpButTT",
	    "scrollHelpDlgTitle",
	    "scrollHelpHtml",
	    "serviceParamsPanel",
	    "serviceParamsPanelParamsBorder",
	    "serviceParamsPanelUpdateValue",
	    "serviceParamsPanelValueBorder",
	    "serviceParamsPanelValueOptNull",
	    "serviceParamsPanelValueOptText",
	    "sessionInfoPanelAdminPrivLbl",
	    "sessionInfoPanelCurPackageLbl",
	    "sessionInfoPanelExecDomainsLbl",
	    "sessionInfoPanelMaxGridSizeLbl",
	    "sessionInfoPanelMaxQuerySizeLbl",
	    "sessionInfoPanelServerModeLbl",
	    "sessionInfoPanelTitle",
	    "sessionInfoPanelUserNameLbl",
	    "showAsRoot",
	    "showRevision",
	    "showTriggeringStepInst",
	    "showWarningWhenGridSizeExceeds",
	    "stepBorderLegend",
	    "stepDetailsPanelTitle",
	    "stepInst",
	    "stepInstDependObjidCol",
	    "stepInstDetailsAssigneeLabel",
	    "stepInstDetailsCategoriesBorder",
	    "stepInstDetailsCategoriesNameCol",
	    "stepInstDetailsCategoriesValueCol",
	    "stepInstDetailsDescLabel",
	    "stepInstDetailsDurationDetailsBorder",
	    "stepInstDetailsDurationLabel",
	    "stepInstDetailsErrCauseLabel",
	    "stepInstDetailsErrCodeLabel",
	    "stepInstDetailsErrMsgLabel",
	    "stepInstDetailsErrTimeLabel",
	    "stepInstDetailsErrorDetailsBorder",
	    "stepInstDetailsExprCol",
	    "stepInstDetailsGeneralBorder",
	    "stepInstDetailsImplLabel",
	    "stepInstDetailsLastChangedLabel",
	    "stepInstDetailsNameCol",
	    "stepInstDetailsNameLabel",
	    "stepInstDetailsObjidLbabel",
	    "stepInstDetailsPanelTitle",
	    "stepInstDetailsPathCol",
	    "stepInstDetailsServiceAsyncOutput",
	    "stepInstDetailsServiceEmptyValue",
	    "stepInstDetailsServiceInput",
	    "stepInstDetailsServiceOutput",
	    "stepInstDetailsServiceParamsBorder",
	    "stepInstDetailsStartTimeLabel",
	    "stepInstDetailsStatusLabel",
	    "stepInstDetailsTypeCol",
	    "stepInstDetailsTypeLabel",
	    "stepInstDetailsValueCol",
	    "stepInstDetailsWorkerLabel",
	    "stepInstGeneralPanelServiceParamDetail",
	    "stepInstGeneralPanelServiceTableTT",
	    "stepInstGeneralPanelServiceTableValueTitle",
	    "stepInstRunningWarning",
	    "stepStatusLegend",
	    "subprocInst",
	    "suspend",
	    "suspendProcInstButTT",
	    "suspendedRootStatusFilter",
	    "timeoutTitle",
	    "treePanelFailedToGetIconAssert",
	    "treePanelFailedToLocateNodeExp",
	    "treePanelTab",
	    "unableToAuthenticateUser",
	    "unableToConnectToServer",
	    "useCustomFormatLbl",
	    "useHttps",
	    "useSystemDefaultLbl",
	    "userLabel",
	    "viewFilterCmd",
	    "withFaultsProcInstsFilter",
	    "withStatus",
	    "workableRootStatusFilter",
	    "wrnMaxQuerySizeExceed",
	    "zoomInButTT",
	    "zoomLabel",
	    "zoomOutButTT",
	    "zoomSliderTT"
	    };
}
