/*
 * Builds a modal dialog panel that edits a relation filter, a string made of a column name
 * followed by an operator and a value. showDialog places the panel in a PathHelperDialog from the
 * factory and reads the panel's modifier back once the dialog returns. The constructor splits the
 * incoming modifier into a column, preselected in a sorted combo of plain database fields, and the
 * rest, shown in the text field. OK joins them back into modifier, Cancel leaves it as is, and the
 * helper button fills in a path picked in a PathHelperPanel.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.common.ui.SmartTextField;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OMTMRelationFilterPanel extends JPanel {

    static final long serialVersionUID = 1L;

    static final String EMPTY_STRING = "";

    static DynamicLocalMsg msg = Msg.def;


    /**
     * Loaded once for the class and shared by every panel as the helper button icon.
     */
    private static ImageIcon searchIcon = IconMgr.getIconByName("search_16.png");

    /**
     * Default only; the constructor always replaces it with the caller's value, which is later
     * passed on to the PathHelperPanel.
     */
    ParseKind parseKind = ParseKind.ignoreErrorsCN;
    /**
     * Path contexts offered by the helper button; when null or empty the constructor disables that
     * button, which keeps helperButton_actionPerformed from iterating a null list.
     */
    List contexts = null;
    String relation = null;
    /**
     * Holds the filter string: the caller's value, with null turned into empty, until OK
     * overwrites it; showDialog returns whatever is here after the dialog closes.
     */
    String modifier = null;

    /**
     * Dialog hosting this panel; OK and Cancel both close it through dispose.
     */
    PathHelperDialog modalDialog = null;

    JLabel jLabel1 = new JLabel();
    JTextField relationTextField = new JTextField();
    JLabel jLabel2 = new JLabel();
    SmartTextField filterTextField = new SmartTextField();
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanel2 = new JPanel();
    JButton helperButton = new JButton();
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    GridLayout gridLayout1 = new GridLayout();
    JLabel columnLabel = new JLabel();
    JComboBox columnComboBox = new JComboBox();
    JPanel jPanel3 = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabel3 = new JLabel();


    /**
     * Returns the edited modifier, or the caller's modifier untouched, possibly null, when the
     * factory supplies no dialog. A cancelled dialog returns the constructor's copy, so a null
     * modifier comes back as an empty string.
     */
    public static String showDialog(DataPathContextData ctxData, DataPathInfoSource dbInfoSource, ParseKind parseKind, List contexts, String relation, String modifier) {
        String retval = null;
        PathHelperDialog modalDialog = PathHelperDialogFactory.getPathHelperDialog();
        if (modalDialog != null) {
            OMTMRelationFilterPanel filterPanel = new OMTMRelationFilterPanel(ctxData, dbInfoSource, parseKind, contexts, relation, modifier, modalDialog);
            modalDialog.showDialog(msg.get(Msg.ManyToManyFilterDialogTitleCN), "search_16.png", filterPanel);
            // Read after showDialog returns; only OK assigns this field.
            retval = filterPanel.modifier;
        } else {
            retval = modifier;
        }
        return retval;
    }

    public OMTMRelationFilterPanel(DataPathContextData ctxData,
            DataPathInfoSource dbInfoSource, ParseKind parseKind,
            List contexts, String relation, String modifier, PathHelperDialog modalDialog) {
        this.parseKind = parseKind;
        this.contexts = contexts;
        this.relation = relation;
        // Null becomes empty so parseColumnName and the substring below can run on it.
        this.modifier = modifier != null ? modifier : EMPTY_STRING;
        this.modalDialog = modalDialog;

        try {
            // Example: "status = 'open'" yields column "status"; the rest, cut at the length of
            // the trimmed name, is " = 'open'" with its leading space, which
            // okButton_actionPerformed later rejoins without adding another space.
            String columnName = parseColumnName(this.modifier);
            if (columnName.length() > 0) {
                jbInit(this.modifier.substring(columnName.length()));
            } else {
                // No operator found past the first character, so the whole modifier goes into the
                // text field and no column is parsed.
                jbInit(this.modifier);
            }

            List columnList = new ArrayList();
            // The info source must be initialised with the context data before its field count and
            // field infos are read.
            dbInfoSource.init(ctxData);
            int fieldCnt = dbInfoSource.getFieldCount();
            for (int i = 0; i < fieldCnt; i++) {
                AbstractDbPathFieldInfo fieldInfo = (AbstractDbPathFieldInfo) dbInfoSource.getFieldInfo(i);
                // Only plain database fields become columns; other field kinds are skipped.
                if (fieldInfo.getKind() == FieldKind.dbFieldCN) {
                    columnList.add(fieldInfo.getName());
                }
            }

            Collections.sort(columnList);
            for (int i = 0; i < columnList.size(); i++) {
                this.columnComboBox.addItem(columnList.get(i));
            }
            // The combo is not made editable, so a name not in the list, including the empty
            // string when no column was parsed, leaves the first added item selected.
            this.columnComboBox.setSelectedItem(columnName);

            if (this.contexts == null || this.contexts.size() == 0) {
                this.helperButton.setEnabled(false);
            }

            // Set after the combo is filled, because adding and selecting items can fire the
            // combo's action listener, which would otherwise enable OK whenever the text field is
            // prefilled.
            this.okButton.setEnabled(false);
        } catch (Exception exception) {
            // Any failure is printed and construction still completes, so the panel can appear
            // without columns.
            exception.printStackTrace();
        }
    }

    /**
     * Lays out rows in gridBagLayout1: row 0 the relation line, row 1 the message label, row 2 the
     * column and expression labels, row 3 the combo and text field, row 4 an empty filler, row 5
     * the OK, Cancel and helper buttons aligned right.
     */
    private void jbInit(String filterText) throws Exception {
        this.setLayout(gridBagLayout1);
        jLabel1.setText(msg.get(Msg.ManyToManyFilterDialogRelationCN));
        jLabel2.setText(msg.get(Msg.ManyToManyFilterDialogExprCN));
        relationTextField.setEditable(false);
        relationTextField.setText(relation);
        filterTextField.setText(filterText);
        // Every key release rechecks whether OK may be enabled.
        filterTextField.addKeyListener(new OMTMRelationFilterPanel_filterTextField_keyAdapter(this));
        jPanel2.setLayout(gridLayout1);
        helperButton.setMargin(new Insets(0, 0, 0, 0));
        helperButton.setText(msg.get(Msg.ManyToManyFilterDialogPathHelperCN));
        helperButton.addActionListener(new OMTMRelationFilterPanel_helperButton_actionAdapter(this));
        helperButton.setIcon(searchIcon);
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setText(msg.get(Msg.ManyToManyFilterDialogCancelCN));
        cancelButton.addActionListener(new OMTMRelationFilterPanel_cancelButton_actionAdapter(this));
        okButton.setMargin(new Insets(2, 2, 2, 2));
        okButton.setText(msg.get(Msg.ManyToManyFilterDialogOkCN));
        okButton.addActionListener(new OMTMRelationFilterPanel_okButton_actionAdapter(this));
        gridLayout1.setColumns(3);
        gridLayout1.setHgap(10);
        // Zero-size filler; placed in row 4 with weighty 1.0, it absorbs extra vertical space so
        // the controls stay at the top and the buttons at the bottom.
        jPanel1.setMinimumSize(new Dimension(0, 0));
        jPanel1.setPreferredSize(new Dimension(0, 0));
        columnLabel.setText(msg.get(Msg.ManyToManyFilterDialogColumnCN));
        jPanel3.setLayout(gridBagLayout2);
        jLabel3.setText(msg.get(Msg.ManyToManyFilterDialogMsgCN));
        columnComboBox.addActionListener(new OMTMRelationFilterPanel_columnComboBox_actionAdapter(this));
        jPanel2.add(okButton);
        jPanel2.add(cancelButton);
        jPanel2.add(helperButton);
        jPanel3.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(relationTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        this.add(jPanel1, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel2, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(20, 10, 12, 10), 0, 0));
        this.add(jPanel3, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 10), 0, 0));
        this.add(jLabel3, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));
        this.add(columnLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        this.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        // The combo gets weightx 0.3 against 1.0 for the text field, so the text field takes most
        // of any extra width.
        this.add(columnComboBox, new GridBagConstraints(0, 3, 1, 1, 0.3, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 10, 0, 0), 0, 0));
        this.add(filterTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(7, 10, 0, 10), 0, 0));
    }


    /**
     * Operators are tried in this fixed order and the first one found after position 0 wins, not
     * the leftmost one: in "a = b != c" the "!=" test matches first, giving column "a = b". A
     * match at index 0 counts as no match and the next test runs; the final space test takes the
     * first word, so "name like 'a%'" gives "name". Returns empty when nothing matches.
     */
    private String parseColumnName(String modifier) {
        int idx = -1;
        String columnName = "";
        if (((idx = modifier.indexOf("!=")) > 0) ||
                ((idx = modifier.indexOf("<=")) > 0) ||
                ((idx = modifier.indexOf(">=")) > 0) ||
                ((idx = modifier.indexOf('<')) > 0) ||
                ((idx = modifier.indexOf('>')) > 0) ||
                ((idx = modifier.indexOf('=')) > 0) ||
                ((idx = modifier.indexOf("substring")) > 0) ||
                ((idx = modifier.indexOf("starts with")) > 0) ||
                ((idx = modifier.indexOf("ends with")) > 0) ||
                ((idx = modifier.indexOf("in list")) > 0) ||
                ((idx = modifier.indexOf("list contains")) > 0) ||
                ((idx = modifier.indexOf(' ')) > 0)
           ) {
            columnName = modifier.substring(0, idx).trim();
        }
        return columnName;
    }

    /**
     * Joins column and filter text, adding a space unless the text already begins with an operator
     * character or a space: column "amount" with ">5" gives "amount>5", while "in list (1,2)"
     * gives "amount in list (1,2)". The dialog is then closed so showDialog can return the new
     * modifier.
     */
    public void okButton_actionPerformed(ActionEvent e) {
        String space = " ";
        String filterText = filterTextField.getText();
        if (filterText.startsWith("!") || filterText.startsWith(">") || filterText.startsWith("<") || filterText.startsWith("=") || filterText.startsWith(" ")) {
            space = "";
        }
        modifier = columnComboBox.getSelectedItem() + space + filterText;
        modalDialog.dispose();
    }

    /**
     * Closes the dialog without touching modifier, so showDialog returns the value set in the
     * constructor.
     */
    public void cancelButton_actionPerformed(ActionEvent e) {
        modalDialog.dispose();
    }

    /**
     * OK is enabled only while the filter text is non-empty; the event argument is unused, so
     * other handlers call this with null.
     */
    public void filterTextField_keyReleased(KeyEvent e) {
        if (filterTextField.getText().length() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Finds the first context whose path prefix occurs anywhere in the filter text, ignoring case,
     * and splits the text there: with prefix "$Focus" the text "= $Focus.name" gives lhs "= " and
     * initial path "$Focus.name". The chosen path then replaces everything from the prefix on,
     * keeping lhs in front.
     */
    public void helperButton_actionPerformed(ActionEvent e) {
        String lhs = EMPTY_STRING;
        String initPath = filterTextField.getText();
        PathContext dfltContext = null;

        for (int i = 0; i < contexts.size(); i++) {
            PathContext pathHelperContext = (PathContext) contexts.get(i);
            // getPathPrefix(null) returns the context's own prefix.
            int idx = initPath.toUpperCase().indexOf(pathHelperContext.getPathPrefix(null).toUpperCase());
            if (idx >= 0) {
                dfltContext = pathHelperContext;
                lhs = initPath.substring(0, idx);
                initPath = initPath.substring(idx);
                break;
            }
        }

        if (dfltContext == null) {
            // Path is not in expected format, so do not preselect any path.
            lhs = initPath;
            // The whole text stays in front, so a chosen path is appended to it.
            initPath = null;
        }

        PathHelperPanel pathHelperPanel = new PathHelperPanel(initPath,
                SelectionConstraint.requireFieldCN, parseKind,
                true, contexts, dfltContext);

        PathSelection selectedPath = pathHelperPanel.showDialog();

        // A null selection leaves the text unchanged.
        if (selectedPath != null) {
            filterTextField.setText(lhs + selectedPath.getPath());
        }

        // The text may have changed without a key event, so the OK state is recomputed here.
        filterTextField_keyReleased(null);
    }

    /**
     * Changing the column re-evaluates OK, which still depends only on the filter text.
     */
    public void columnComboBox_actionPerformed(ActionEvent e) {
        filterTextField_keyReleased(null);
    }

    /**
     * Each adapter below only forwards its event to the matching handler on the panel it was built
     * with.
     */
    static class OMTMRelationFilterPanel_helperButton_actionAdapter implements ActionListener {
        private OMTMRelationFilterPanel adaptee;

        OMTMRelationFilterPanel_helperButton_actionAdapter(OMTMRelationFilterPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.helperButton_actionPerformed(e);
        }
    }

    static class OMTMRelationFilterPanel_cancelButton_actionAdapter implements ActionListener {
        private OMTMRelationFilterPanel adaptee;

        OMTMRelationFilterPanel_cancelButton_actionAdapter(OMTMRelationFilterPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.cancelButton_actionPerformed(e);
        }
    }

    static class OMTMRelationFilterPanel_okButton_actionAdapter implements ActionListener {
        private OMTMRelationFilterPanel adaptee;

        OMTMRelationFilterPanel_okButton_actionAdapter(OMTMRelationFilterPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.okButton_actionPerformed(e);
        }
    }

    static class OMTMRelationFilterPanel_filterTextField_keyAdapter extends KeyAdapter {
        private OMTMRelationFilterPanel adaptee;

        OMTMRelationFilterPanel_filterTextField_keyAdapter(OMTMRelationFilterPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            adaptee.filterTextField_keyReleased(e);
        }
    }

    static class OMTMRelationFilterPanel_columnComboBox_actionAdapter implements ActionListener {
        private OMTMRelationFilterPanel adaptee;

        OMTMRelationFilterPanel_columnComboBox_actionAdapter(OMTMRelationFilterPanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.columnComboBox_actionPerformed(e);
        }
    }
}
