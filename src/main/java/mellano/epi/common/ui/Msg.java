/*
 * Maps integer constants to localized string keys for this package: each CN constant is the index
 * of its key in values, and getContents hands that array to LocalizedStringMap, whose constructor
 * receives Msg.class and a Locale. def is a DynamicLocalMsg built from the same package name as
 * pkgName. The constants run from 0 to 79 without gaps and values has 80 entries, so each
 * constant's key is values at that constant.
 */
package mellano.epi.common.ui;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public  class Msg extends LocalizedStringMap
{
    /**
     * def is built once when the class loads and is shared by every caller.
     */
    public static final DynamicLocalMsg def = new DynamicLocalMsg("mellano.epi.common.ui");
    /**
     * pkgName and the string given to def are separate literals with the same text, so changing
     * one leaves the other as it was.
     */
    public static final String pkgName = "mellano.epi.common.ui";
    /**
     * Each CN constant is the position of its key in values: BaseDialogCouldNotBeShownCN is 0 and
     * values[0] is BaseDialogCouldNotBeShown. Inserting a key means renumbering every later
     * constant and shifting values in step.
     */
    public static final int BaseDialogCouldNotBeShownCN = 0;

    /**
     * Constants 1 to 16 index the DialogException_ keys, in the same order as in values.
     */
    public static final int DialogException_DbLogin_ErrorCN = 1;

    public static final int DialogException_Failed_To_Copy_Sql_FilterCN = 2;

    public static final int DialogException_Failed_To_Create_SqlFilterCN = 3;

    public static final int DialogException_Failed_To_Delete_SqlFilterCN = 4;

    public static final int DialogException_Failed_To_Describe_MetaDataCN = 5;

    public static final int DialogException_Failed_To_Execute_Adhoc_RowCN = 6;

    public static final int DialogException_Failed_To_Execute_FilterCN = 7;

    public static final int DialogException_Failed_To_Get_User_FiltersCN = 8;

    public static final int DialogException_Failed_To_Load_SqlFilterCN = 9;

    public static final int DialogException_Failed_To_Obtain_Display_ColumnsCN = 10;

    public static final int DialogException_Failed_To_Save_Sql_FilterCN = 11;

    public static final int DialogException_Failed_To_Update_Sql_ConditionCN = 12;

    public static final int DialogException_Filter_Name_ReservedCN = 13;

    public static final int DialogException_Invalid_Filter_NameCN = 14;

    public static final int DialogException_Name_Too_LongCN = 15;

    public static final int DialogException_NullCN = 16;

    /**
     * 17 to 22 index the ErrorDialog keys; ErrorDialogTitleCN is 22 and values[22] is
     * ErrorDialogTitle.
     */
    public static final int ErrorDialogDetailsLabelCN = 17;

    public static final int ErrorDialogLessButtonTextCN = 18;

    public static final int ErrorDialogMessageLabelCN = 19;

    public static final int ErrorDialogMoreButtonTextCN = 20;

    public static final int ErrorDialogOkButtonTextCN = 21;

    public static final int ErrorDialogTitleCN = 22;

    /**
     * 23 to 25 index ExceptionDialogTitle and the two GloabalDialog keys, spelled exactly as in
     * values.
     */
    public static final int ExceptionDialogTitleCN = 23;

    public static final int GloabalDialogInitExceptionCN = 24;

    public static final int GloabalDialogTabInitExceptionCN = 25;

    /**
     * 26 to 30 index the five Global keys, from GlobalCancel to GlobalOk.
     */
    public static final int GlobalCancelCN = 26;

    public static final int GlobalNACN = 27;

    public static final int GlobalNewFilterCN = 28;

    public static final int GlobalNoFilterCN = 29;

    public static final int GlobalOkCN = 30;

    /**
     * 31 to 33 index the three ProcessTableView keys.
     */
    public static final int ProcessTableViewDialogOkButtonCN = 31;

    public static final int ProcessTableViewDialogTitleCN = 32;

    public static final int ProcessTableViewFilterExeFailedCN = 33;

    /**
     * 34 to 67 form the longest run, the SQLFilter keys; a key added here shifts every constant
     * from the insert point up to 79.
     */
    public static final int SQLFilterCopyPasteWarningCN = 34;

    public static final int SQLFilterDialogCancelButtonCN = 35;

    public static final int SQLFilterDialogConditionAddConditionsCN = 36;

    public static final int SQLFilterDialogConditionFaultyOptionCN = 37;

    public static final int SQLFilterDialogConditionFieldNameCN = 38;

    public static final int SQLFilterDialogConditionOperatorCN = 39;

    public static final int SQLFilterDialogConditionValueCN = 40;

    public static final int SQLFilterDialogConditionsTabCN = 41;

    public static final int SQLFilterDialogCopyButtonCN = 42;

    public static final int SQLFilterDialogCopyOfCN = 43;

    public static final int SQLFilterDialogDeleteButtonCN = 44;

    public static final int SQLFilterDialogDeleteConfirmationDlgTitleCN = 45;

    public static final int SQLFilterDialogDeleteConfirmationMsgCN = 46;

    public static final int SQLFilterDialogDeleteSharedConfirmationMsgCN = 47;

    public static final int SQLFilterDialogFilterNameLabelCN = 48;

    public static final int SQLFilterDialogOverWriteConfirmationMsgCN = 49;

    public static final int SQLFilterDialogOverwriteConfirmationDlgTitleCN = 50;

    public static final int SQLFilterDialogRunButtonCN = 51;

    public static final int SQLFilterDialogSaveButtonCN = 52;

    public static final int SQLFilterDialogSharedFilterButtonCN = 53;

    public static final int SQLFilterDialogSharedFilterExistsErrorCN = 54;

    public static final int SQLFilterDialogSharedFilterExistsErrorTitleCN = 55;

    public static final int SQLFilterDialogTitleCN = 56;

    /**
     * 57 to 67 are the keys that share the SQLFilterDialogView prefix.
     */
    public static final int SQLFilterDialogViewAddAllButtonCN = 57;

    public static final int SQLFilterDialogViewAllButtonCN = 58;

    public static final int SQLFilterDialogViewCustomButtonCN = 59;

    public static final int SQLFilterDialogViewDefaultButtonCN = 60;

    public static final int SQLFilterDialogViewDownButtonCN = 61;

    public static final int SQLFilterDialogViewRemoveAllButtonCN = 62;

    public static final int SQLFilterDialogViewSortColNameCN = 63;

    public static final int SQLFilterDialogViewTabCN = 64;

    public static final int SQLFilterDialogViewTableFieldColNameCN = 65;

    public static final int SQLFilterDialogViewUpButtonCN = 66;

    public static final int SQLFilterDialogViewViewFieldColNameCN = 67;

    /**
     * 68 and 69 index the two radio button text keys.
     */
    public static final int TextViewRadioButTextCN = 68;

    public static final int TreeViewRadioButTextCN = 69;

    /**
     * 70 to 79 index keys that begin with a lower-case letter; each constant name is still its key
     * with CN appended.
     */
    public static final int defHomeUrlCN = 70;

    public static final int globalFalseCN = 71;

    public static final int globalTrueCN = 72;

    public static final int lblAboutBldTimeCN = 73;

    public static final int lblAboutVersionCN = 74;

    public static final int licenseCN = 75;

    public static final int msgBrowseErrCN = 76;

    public static final int msgCopyrightCN = 77;

    public static final int propertiesDialogMultiObjectTitleCN = 78;

    public static final int propertiesDialogUnnamedObjectTitleCN = 79;


    /**
     * values is ordered by constant, so its length of 80 is one more than the last constant, 79,
     * and the index comment after each entry equals its constant.
     */
    public static final String[] values={
        "BaseDialogCouldNotBeShown" , //0
        "DialogException_DbLogin_Error" , //1
        "DialogException_Failed_To_Copy_Sql_Filter" , //2
        "DialogException_Failed_To_Create_SqlFilter" , //3
        "DialogException_Failed_To_Delete_SqlFilter" , //4
        "DialogException_Failed_To_Describe_MetaData" , //5
        "DialogException_Failed_To_Execute_Adhoc_Row" , //6
        "DialogException_Failed_To_Execute_Filter" , //7
        "DialogException_Failed_To_Get_User_Filters" , //8
        "DialogException_Failed_To_Load_SqlFilter" , //9
        "DialogException_Failed_To_Obtain_Display_Columns" , //10
        "DialogException_Failed_To_Save_Sql_Filter" , //11
        "DialogException_Failed_To_Update_Sql_Condition" , //12
        "DialogException_Filter_Name_Reserved" , //13
        "DialogException_Invalid_Filter_Name" , //14
        "DialogException_Name_Too_Long" , //15
        "DialogException_Null" , //16
        "ErrorDialogDetailsLabel" , //17
        "ErrorDialogLessButtonText" , //18
        "ErrorDialogMessageLabel" , //19
        "ErrorDialogMoreButtonText" , //20
        "ErrorDialogOkButtonText" , //21
        "ErrorDialogTitle" , //22
        "ExceptionDialogTitle" , //23
        "GloabalDialogInitException" , //24
        "GloabalDialogTabInitException" , //25
        "GlobalCancel" , //26
        "GlobalNA" , //27
        "GlobalNewFilter" , //28
        "GlobalNoFilter" , //29
        "GlobalOk" , //30
        "ProcessTableViewDialogOkButton" , //31
        "ProcessTableViewDialogTitle" , //32
        "ProcessTableViewFilterExeFailed" , //33
        "SQLFilterCopyPasteWarning" , //34
        "SQLFilterDialogCancelButton" , //35
        "SQLFilterDialogConditionAddConditions" , //36
        "SQLFilterDialogConditionFaultyOption" , //37
        "SQLFilterDialogConditionFieldName" , //38
        "SQLFilterDialogConditionOperator" , //39
        "SQLFilterDialogConditionValue" , //40
        "SQLFilterDialogConditionsTab" , //41
        "SQLFilterDialogCopyButton" , //42
        "SQLFilterDialogCopyOf" , //43
        "SQLFilterDialogDeleteButton" , //44
        "SQLFilterDialogDeleteConfirmationDlgTitle" , //45
        "SQLFilterDialogDeleteConfirmationMsg" , //46
        "SQLFilterDialogDeleteSharedConfirmationMsg" , //47
        "SQLFilterDialogFilterNameLabel" , //48
        "SQLFilterDialogOverWriteConfirmationMsg" , //49
        "SQLFilterDialogOverwriteConfirmationDlgTitle" , //50
        "SQLFilterDialogRunButton" , //51
        "SQLFilterDialogSaveButton" , //52
        "SQLFilterDialogSharedFilterButton" , //53
        "SQLFilterDialogSharedFilterExistsError" , //54
        "SQLFilterDialogSharedFilterExistsErrorTitle" , //55
        "SQLFilterDialogTitle" , //56
        "SQLFilterDialogViewAddAllButton" , //57
        "SQLFilterDialogViewAllButton" , //58
        "SQLFilterDialogViewCustomButton" , //59
        "SQLFilterDialogViewDefaultButton" , //60
        "SQLFilterDialogViewDownButton" , //61
        "SQLFilterDialogViewRemoveAllButton" , //62
        "SQLFilterDialogViewSortColName" , //63
        "SQLFilterDialogViewTab" , //64
        "SQLFilterDialogViewTableFieldColName" , //65
        "SQLFilterDialogViewUpButton" , //66
        "SQLFilterDialogViewViewFieldColName" , //67
        "TextViewRadioButText" , //68
        "TreeViewRadioButText" , //69
        "defHomeUrl" , //70
        "globalFalse" , //71
        "globalTrue" , //72
        "lblAboutBldTime" , //73
        "lblAboutVersion" , //74
        "license" , //75
        "msgBrowseErr" , //76
        "msgCopyright" , //77
        "propertiesDialogMultiObjectTitle" , //78
        "propertiesDialogUnnamedObjectTitle" , //79
        };
    /**
     * Passes Msg.class together with the caller's locale up to LocalizedStringMap.
     */
    public Msg( Locale loc )
    {
        super( Msg.class, loc  );
    }
    /**
     * Returns the shared values array itself, so every caller sees the same 80 keys.
     */
    public String[] getContents(){
        return values;
    }
}
