/*
 * Holds the message keys of the path helper package and gives each an int constant, so code can
 * look up a localized string by number, as OMTMRelationFilterPanel does with
 * msg.get(Msg.ManyToManyFilterDialogTitleCN). Each constant is the position of its key in values,
 * and the key is the constant's name without the CN suffix. getContents exposes that array as the
 * map's contents, the constructor ties the map to a locale, and def is the shared lookup object
 * that the UI classes call.
 */
package mellano.epi.common.ui.pathhelper;

public class Msg extends mellano.epi.util.LocalizedStringMap {
    /**
     * Shared lookup object built from the package name; OMTMRelationFilterPanel keeps it as its
     * msg field and passes the int constants below to its get method.
     */
    public static final mellano.epi.util.DynamicLocalMsg def = new mellano.epi.util.DynamicLocalMsg("mellano.epi.common.ui.pathhelper");
    /**
     * Holds the package name as a string, the same text given to def above and to the lookup in
     * ParseKind.toString(Locale).
     */
    public static final String pkgName = "mellano.epi.common.ui.pathhelper";

    /**
     * Each constant is an index into values and must equal the position of the key it names:
     * CdoFieldSelectorDialogCancelCN is 0 and values[0] is "CdoFieldSelectorDialogCancel".
     * Inserting a key shifts every later position, so every constant after it must be renumbered
     * to match.
     */
    public static final int CdoFieldSelectorDialogCancelCN = 0;
    public static final int CdoFieldSelectorDialogFieldsLabelCN = 1;
    public static final int CdoFieldSelectorDialogOkCN = 2;
    public static final int CdoFieldSelectorDialogTitleCN = 3;
    public static final int DbTableSelectorDialogCancelCN = 4;
    public static final int DbTableSelectorDialogColumnCN = 5;
    public static final int DbTableSelectorDialogExprLabelCN = 6;
    public static final int DbTableSelectorDialogOkCN = 7;
    public static final int DbTableSelectorDialogPathHelperCN = 8;
    public static final int DbTableSelectorDialogTableNameColCN = 9;
    public static final int DbTableSelectorDialogTablesLabelCN = 10;
    public static final int DbTableSelectorDialogTitleCN = 11;
    /**
     * The FieldType group occupies indices 12 to 20, nine keys in a row, so a key added among them
     * moves every constant from ManyToManyFilterDialogCancelCN on.
     */
    public static final int FieldTypeFieldCN = 12;
    public static final int FieldTypeFlexFieldCN = 13;
    public static final int FieldTypePropertyCN = 14;
    public static final int FieldTypeRelationAnyCN = 15;
    public static final int FieldTypeRelationMTMCN = 16;
    public static final int FieldTypeRelationMTOCN = 17;
    public static final int FieldTypeRelationOTMCN = 18;
    public static final int FieldTypeRelationOTOFCN = 19;
    public static final int FieldTypeRelationOTOPCN = 20;
    /**
     * The ManyToManyFilterDialog keys, indices 21 to 28, are the ones OMTMRelationFilterPanel
     * reads for its title, labels and buttons; for example index 28 is
     * "ManyToManyFilterDialogTitle".
     */
    public static final int ManyToManyFilterDialogCancelCN = 21;
    public static final int ManyToManyFilterDialogColumnCN = 22;
    public static final int ManyToManyFilterDialogExprCN = 23;
    public static final int ManyToManyFilterDialogMsgCN = 24;
    public static final int ManyToManyFilterDialogOkCN = 25;
    public static final int ManyToManyFilterDialogPathHelperCN = 26;
    public static final int ManyToManyFilterDialogRelationCN = 27;
    public static final int ManyToManyFilterDialogTitleCN = 28;
    public static final int PathHelperPanelBackCN = 29;
    public static final int PathHelperPanelContextCN = 30;
    public static final int PathHelperPanelErrorTitleCN = 31;
    public static final int PathHelperPanelGridNameColCN = 32;
    public static final int PathHelperPanelGridPathColCN = 33;
    public static final int PathHelperPanelGridTypeColCN = 34;
    public static final int PathHelperPanelModifierCN = 35;
    public static final int PathHelperPanelNamedExprDomainNameCN = 36;
    public static final int PathHelperPanelNamedExprNameCN = 37;
    public static final int PathHelperPanelNamedExprParamCN = 38;
    public static final int PathHelperPanelNamedExprValueCN = 39;
    public static final int PathHelperPanelParseErrorMsgCN = 40;
    public static final int PathHelperPanelParseErrorTitleCN = 41;
    public static final int PathHelperPanelPathCN = 42;
    public static final int PathHelperPanelRelCN = 43;
    public static final int PathHelperPanelShowsCN = 44;
    /**
     * The lower-case keys come last because the list follows character-code order, in which
     * upper-case letters sort before lower-case ones; the final index, 49, is one less than the 50
     * entries in values.
     */
    public static final int errSingletonAlreadySetCN = 45;
    public static final int errSingletonNotSetCN = 46;
    public static final int expFailedToReadTableCN = 47;
    public static final int expInvalidSchemaTypeNameCN = 48;
    public static final int expNoClarifySessionCN = 49;

    /**
     * Keys in the same order as the constants above; the trailing comma after the last entry adds
     * no element, so the array length stays 50.
     */
    public static final String[] values = {
                                               "CdoFieldSelectorDialogCancel",
                                               "CdoFieldSelectorDialogFieldsLabel",
                                               "CdoFieldSelectorDialogOk",
                                               "CdoFieldSelectorDialogTitle",
                                               "DbTableSelectorDialogCancel",
                                               "DbTableSelectorDialogColumn",
                                               "DbTableSelectorDialogExprLabel",
                                               "DbTableSelectorDialogOk",
                                               "DbTableSelectorDialogPathHelper",
                                               "DbTableSelectorDialogTableNameCol",
                                               "DbTableSelectorDialogTablesLabel",
                                               "DbTableSelectorDialogTitle",
                                               "FieldTypeField",
                                               "FieldTypeFlexField",
                                               "FieldTypeProperty",
                                               "FieldTypeRelationAny",
                                               "FieldTypeRelationMTM",
                                               "FieldTypeRelationMTO",
                                               "FieldTypeRelationOTM",
                                               "FieldTypeRelationOTOF",
                                               "FieldTypeRelationOTOP",
                                               "ManyToManyFilterDialogCancel",
                                               "ManyToManyFilterDialogColumn",
                                               "ManyToManyFilterDialogExpr",
                                               "ManyToManyFilterDialogMsg",
                                               "ManyToManyFilterDialogOk",
                                               "ManyToManyFilterDialogPathHelper",
                                               "ManyToManyFilterDialogRelation",
                                               "ManyToManyFilterDialogTitle",
                                               "PathHelperPanelBack",
                                               "PathHelperPanelContext",
                                               "PathHelperPanelErrorTitle",
                                               "PathHelperPanelGridNameCol",
                                               "PathHelperPanelGridPathCol",
                                               "PathHelperPanelGridTypeCol",
                                               "PathHelperPanelModifier",
                                               "PathHelperPanelNamedExprDomainName",
                                               "PathHelperPanelNamedExprName",
                                               "PathHelperPanelNamedExprParam",
                                               "PathHelperPanelNamedExprValue",
                                               "PathHelperPanelParseErrorMsg",
                                               "PathHelperPanelParseErrorTitle",
                                               "PathHelperPanelPath",
                                               "PathHelperPanelRel",
                                               "PathHelperPanelShows",
                                               "errSingletonAlreadySet",
                                               "errSingletonNotSet",
                                               "expFailedToReadTable",
                                               "expInvalidSchemaTypeName",
                                               "expNoClarifySession",
                                           };

    /**
     * Passes its own class and the requested locale to the LocalizedStringMap constructor; which
     * strings the locale selects is decided there.
     */
    public Msg(java.util.Locale locale) {
        super(Msg.class, locale);
    }

    /**
     * Returns the shared values array itself, not a copy, so the same 50 keys back every Msg
     * instance whatever its locale.
     */
    public String[] getContents() {
        return values;
    }
}
