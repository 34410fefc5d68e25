/*
 * Builds a Swing editor for the conditions of an SQL filter. Each condition is a row of controls
 * for opening bracket, column, operator, value, closing bracket and logical operator, followed by
 * remove and add buttons. The constructor calls jbInit, which loads the filter's table columns and
 * lays out a first row under a line of header labels. jbInit then fills the rows from the filter's
 * stored conditions and enables them only if the given user may edit the filter. Row panels are
 * kept in conditionPanels in the same order as in parentPanel: the first row is reached through
 * fields and later rows by component position. Changing a column refills that row's operator
 * choices, changing an operator decides whether the value is kept, and updateSqlFilter reads every
 * row back into quoted SQL values on the filter.
 */
package mellano.epi.common.ui;

import mellano.bpm.BusinessProcess;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.DbHelper;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.WebStartHelperFactory;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.SqlFilterDataType;
import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.common.util.SqlFilterTableColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * SQL filter conditions panel
 *
 */
public class FilterConditionPanel extends JPanel implements ActionListener
{
	static final long  serialVersionUID = 1L;

	/**
	 * Message source for every label, button text and error text in this panel, looked up by
	 * number.
	 */
	static DynamicLocalMsg msg = Msg.def;


    /**
     * Action commands set on the column-name and operator combos of every row; actionPerformed
     * dispatches on them.
     */
    static final String COL_NAME = "Column Name";
    static final String OPERATOR = "Operator";
    /**
     * Shared zero-length result returned by extractFilterConditions when there is nothing to read.
     */
    static final FilterCondition[] EMPTY_CONDITIONS = new FilterCondition[0];
    /**
     * Command bound to the paste key stroke on value fields, which is registered only in web start
     * mode.
     */
    static final String PASTE_VALUE_CMD = "PasteValue";
    /**
     * Ctrl+V, fired on key press rather than on release.
     */
    static final KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
    //log
    private static final Log s_Log = LogManagerFactory.get().find(FilterConditionPanel.class);
    
    Connection conn = null;
    
    /**
     * Table or view the filter applies to; it decides whether the faulty-instance check box can be
     * enabled and whether it starts checked.
     */
    String tableName = null;
    /**
     * When set, values of the column with this name (compared without case) are converted between
     * display form and sortable version form.
     */
    String procVerColumn = null;
    SqlFilter sqlFilter = null;
    /**
     * True for a filter being created; an empty new filter shows a blank first row, while an empty
     * existing filter has its first row hidden.
     */
    boolean isNewFilter = false;
    String userName = null;
    /**
     * Row panels in display order; index 0 is always firstCondPanel, and each index matches the
     * panel's position in parentPanel, which insertion and removal rely on.
     */
    ArrayList conditionPanels = new ArrayList();

    /**
     * Columns available to the filter, loaded once by getColumnNameComboBoxValues; every column
     * lookup searches this array.
     */
    SqlFilterTableColumn[] tableColumns = null;
    
    /**
     * Choice lists shared by the bracket and column combos of every row.
     */
    Object[] openCBoxValues = SqlFilterMgr.sqlOpeningBracketsCN;
    Object[] colNameCBoxValues = null;
    Object[] closeCBoxValues = SqlFilterMgr.sqlClosingBracketsCN;

    /**
     * Positions of each control among a row panel's children, set from the order of add calls in
     * addConditionPanel; they do not apply to firstCondPanel, whose children begin with header
     * labels.
     */
    int openBracketIndex = 0;
    int columnNameIndex = 1;
    int operatorIndex = 2;
    int valueIndex = 3;
    int closeBracketIndex = 4;
    int sqlOperatorIndex = 5;
    
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel northPanel = new JPanel();
    JScrollPane conditionScrollPane = new JScrollPane();
    JPanel parentPanel = new JPanel();
    BoxLayout boxLayout1 = new BoxLayout(parentPanel, BoxLayout.Y_AXIS);
    /**
     * First row, built in jbInit with a header line of labels above its controls; its controls are
     * held in the fields that follow.
     */
    JPanel firstCondPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JComboBox openCBox = new JComboBox(openCBoxValues);
    JComboBox colNameCBox = null;
    JComboBox operatorCBox = new JComboBox();
    JTextField valueTextField = new JTextField();
    JComboBox sqlOpCBox = new JComboBox();
    JComboBox closeCBox = new JComboBox(closeCBoxValues);
    JButton removeButton = new JButton();
    JButton addButton = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Shown in the header line while the first row is hidden, to bring that row back.
     */
    JButton addFirstButton = new JButton();
    JPanel southPanel = new JPanel();
    /**
     * Switches the filter between the root and the faulty root process instance views.
     */
    JCheckBox showFaultyProcInstsCheckBox = new JCheckBox();
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    
    /**
     * Stores the inputs and builds the panel; a failure in jbInit is shown in an error dialog
     * instead of being thrown, so the panel may be left partly built.
     */
    public FilterConditionPanel(
        String userName, String tname, SqlFilter filter, boolean isNew)  
    {
        this.userName = userName;
        this.tableName = tname;
        this.sqlFilter = filter;
        this.isNewFilter = isNew;
        
        try {
            jbInit();    
        } catch(Exception e) {
            DialogException dlge = new DialogException(
                msg.get(25, 
                msg.get(41),
                msg.get(56)),
                e, 25);
                        
            ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(this), dlge);
        }
    }
    

    
    /**
     * The source combo's parent is its row panel, so a column or operator change updates only that
     * row; the paste command goes to the focused value field.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(COL_NAME)) {
            JComboBox comboBox = (JComboBox)e.getSource();
            JPanel panel = (JPanel)comboBox.getParent();
            String colName = (String)comboBox.getSelectedItem();
            columnNameChangedUpdate(panel, colName);
            
        } else if (e.getActionCommand().equals(OPERATOR)) {
            JComboBox comboBox = (JComboBox)e.getSource();
            JPanel panel = (JPanel)comboBox.getParent();
            String operator = (String)comboBox.getSelectedItem();
            operatorChangedUpdate(panel, operator);
        } else if(PASTE_VALUE_CMD.equals(e.getActionCommand())) {
            selectionCb((JTextField)e.getSource());
        }
    }
     /**
     * For web start only.
     * Pastes the clipboard contents into the given text field.
     * @param txtfield The target text field.
     */
    private void selectionCb(JTextField txtfield){
       // The paste key stroke is registered only in web start mode, so this check is a second
       // guard.
       if (!ApmMain.isInWebStartMode)
             return; //don't do that in normal mode
       if(txtfield == null)
            return;
            
         // A clipboard failure is logged as a warning and not shown to the user.
         try {
             
             //paste string from clipboard
             WebStartHelperFactory.get().pasteStringFromClipboard(txtfield);
        
         } catch (Exception e) {
             if (s_Log.canLogWarning())
                 s_Log.warning(msg.get(34), e);
         }
    }
    /**
     * Enables or disables every row control to match whether the filter may be edited. The
     * add-first button is visible only when enabling while the first row is hidden, because that
     * row then has no controls to click.
     */
    public void setEnable(boolean enable)
    {
        if (enable && !openCBox.isVisible()) {
            addFirstButton.setVisible(true);
        } else {
            addFirstButton.setVisible(false);
        }
        
        openCBox.setEnabled(enable);
        openCBox.setEditable(enable);
        colNameCBox.setEnabled(enable);
        operatorCBox.setEnabled(enable);
        valueTextField.setEnabled(enable);
        valueTextField.setEditable(enable);
        sqlOpCBox.setEnabled(enable);
        closeCBox.setEnabled(enable);
        closeCBox.setEditable(enable);
        removeButton.setEnabled(enable);
        addButton.setEnabled(enable);
        
        // The faulty-instance check box applies only while the filter is on one of the two root
        // process instance views.
        boolean checkBoxEnabled = 
            tableName.equals(DbHelper.rootProcInstGridViewCN) || 
            tableName.equals(DbHelper.faultyRootProcInstGridViewCN);

        showFaultyProcInstsCheckBox.setEnabled(enable && checkBoxEnabled);

        // make the conditions enabled or disabled
        for (int i = 1; i < conditionPanels.size(); i++) {
            // Rows from index 1 on are reached through their children because row 0 was handled by
            // its fields above; each text field and combo also gets the same editable flag.
            JPanel panel = (JPanel)conditionPanels.get(i);
            for (int j = 0; j < panel.getComponentCount(); j++) {
                Component comp = panel.getComponent(j);
                comp.setEnabled(enable);
                if (comp instanceof JTextField)
                    ((JTextField)comp).setEditable(enable);
                if (comp instanceof JComboBox)
                    ((JComboBox)comp).setEditable(enable);
            }
        }
                       
    }
    
    /**
     * Replaces the filter's conditions with those read from every row, starting at row 0; if
     * reading fails, an error dialog names the filter and setConditions is not called.
     */
    public void updateSqlFilter() {
        
        try {
            sqlFilter.setConditions(extractFilterConditions(0));
        } catch(Exception e) {
            DialogException dlge = new DialogException(
                msg.get(12, sqlFilter.getDisplayName()), e, 12);
                        
            ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(this), dlge);
        }
    }
    
    /**
     * Builds a row like the first one but without header labels, and inserts it at the given
     * index, or appends it when the index is 0 or below. Example: with rows 0 to 2, index 1 puts
     * the new row between rows 0 and 1 in both parentPanel and conditionPanels, keeping them
     * aligned.
     */
    JPanel addConditionPanel(int index)
    {
        JPanel panel = new JPanel();
        JButton removeBtn = new JButton();
        JButton addBtn = new JButton();
        JComboBox openCombo = new JComboBox(openCBoxValues);
        JComboBox colNameCombo = new JComboBox(colNameCBoxValues);
        JComboBox operatorCombo = new JComboBox();
        JTextField valueField = new JTextField();
        JComboBox sqlOpCombo = new JComboBox();
        JComboBox closeCombo = new JComboBox(closeCBoxValues);
        GridBagLayout gridBagLayout = new GridBagLayout();
        
        panel.setLayout(gridBagLayout);  
        
        openCombo.setMaximumSize(new Dimension(50, 32767));
        openCombo.setMinimumSize(new Dimension(50, 21));
        openCombo.setPreferredSize(new Dimension(50, 21));
        openCombo.setEditable(true);
        
        colNameCombo.setMinimumSize(new Dimension(100, 21));
        colNameCombo.setPreferredSize(new Dimension(120, 21));
        colNameCombo.addActionListener(this);
        colNameCombo.setActionCommand(COL_NAME);
        
        operatorCombo.setMaximumSize(new Dimension(70, 32767));
        operatorCombo.setMinimumSize(new Dimension(70, 21));
        operatorCombo.setPreferredSize(new Dimension(70, 21));
        operatorCombo.addActionListener(this);
        operatorCombo.setActionCommand(OPERATOR);
        
        valueField.setMinimumSize(new Dimension(100, 21));
        valueField.setPreferredSize(new Dimension(150, 21));
        valueField.setEditable(true);
        // Ctrl+V pasting through the web start helper is bound only in web start mode.
        if(ApmMain.isInWebStartMode)
            valueField.registerKeyboardAction(this,PASTE_VALUE_CMD,paste, JComponent.WHEN_FOCUSED);
        
        sqlOpCombo.setMaximumSize(new Dimension(50, 32767));
        sqlOpCombo.setMinimumSize(new Dimension(50, 21));
        sqlOpCombo.setPreferredSize(new Dimension(50, 21));
        
        closeCombo.setPreferredSize(new Dimension(50, 21));
        closeCombo.setMinimumSize(new Dimension(50, 21));
        closeCombo.setMaximumSize(new Dimension(50, 32767));
        closeCombo.setEditable(true);
        closeCombo.setSelectedItem("");
        
        removeBtn.setMargin(new Insets(0, 4, 0, 4));
        removeBtn.setText("-");
        // The remove and add handlers find their row through the button's parent, so these buttons
        // must sit directly in the row panel.
        removeBtn.addActionListener(new java.awt.event.ActionListener() 
        { 
            public void actionPerformed(ActionEvent e)
            { 
                removeButton_actionPerformed(e); 
            } 
        });
        
        addBtn.setMargin(new Insets(0, 3, 0, 3));
        addBtn.setText("+");
        addBtn.addActionListener(new java.awt.event.ActionListener() 
        { 
            public void actionPerformed(ActionEvent e) 
            { 
                 addButton_actionPerformed(e); 
            } 
        });
        
        panel.setMaximumSize(new Dimension(32767, 31));
        panel.setPreferredSize(new Dimension(342, 31));
        panel.setMinimumSize(new Dimension(342, 31));
        
        // The index fields are reassigned from the add order on every call, so they keep the same
        // values as long as that order stays the same.
        int i = 0;
        openBracketIndex = i++;
        panel.add(openCombo, new GridBagConstraints(
        		0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 5, 5, 5), 0, 0));
        columnNameIndex = i++;
        panel.add(colNameCombo, new GridBagConstraints(
        		1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 0, 5, 5), 0, 0));
        operatorIndex = i++;
        panel.add(operatorCombo, new GridBagConstraints(
        		2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 0, 5, 5), 0, 0));
        valueIndex = i++;
        panel.add(valueField, new GridBagConstraints(
        		3, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 0, 5, 5), 0, 0));
        closeBracketIndex = i++;
        panel.add(closeCombo, new GridBagConstraints(
        		4, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 0, 5, 5), 0, 0));
        sqlOperatorIndex = i++;
        panel.add(sqlOpCombo, new GridBagConstraints(
        		5, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 0, 5, 5), 0, 0));
        panel.add(removeBtn, new GridBagConstraints(
        		6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(5, 0, 5, 5), 0, 0));
        panel.add(addBtn, new GridBagConstraints(
        		7, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(5, 0, 5, 5), 0, 0));
        
        
        
        // Any index of 0 or below appends; fillFilterConditions passes -1 to append.
        if (index > 0) {
	        parentPanel.add(panel, null, index);
	        conditionPanels.add(index, panel);
        } else {
	        parentPanel.add(panel, null);
	        conditionPanels.add(panel);
        }
	        
        // Fills the new row's operator and logical-operator choices from its initially selected
        // column; this must come before the logical operator is selected by index below.
        columnNameChangedUpdate(panel, (String)colNameCombo.getSelectedItem());

        // Example: with rows 0 to 2, inserting at 1 gives 4 rows and 1 < 3, so the new row gets
        // the logical operator at index 1 because another row follows it; a row added after the
        // last one keeps index 0, since the last condition has none.
        if (index > 0 && index < conditionPanels.size() - 1) {
            // this is not the last condition, select a logical operator by default
            sqlOpCombo.setSelectedIndex(1);
        }
        return panel;        
    }
    
    /**
     * Hides the first row's controls but keeps firstCondPanel in both lists; a hidden first row
     * with no other rows is how an empty filter is shown, and extractFilterConditions and
     * setEnable detect this through openCBox visibility.
     */
    void hideFirstConditionPanel()
    {
        openCBox.setVisible(false);
        colNameCBox.setVisible(false);
        operatorCBox.setVisible(false);
        valueTextField.setVisible(false);
        sqlOpCBox.setVisible(false);
        closeCBox.setVisible(false);
        addButton.setVisible(false);
        removeButton.setVisible(false);
        addFirstButton.setVisible(true);
    }
    
    /**
     * Clears the first row before showing it again, so a re-added first condition starts blank;
     * the add-first button is hidden again.
     */
    void showFirstConditionPanel()
    {
        openCBox.setSelectedItem("");
        colNameCBox.setSelectedItem("");
        operatorCBox.setSelectedItem("");
        valueTextField.setText("");
        sqlOpCBox.setSelectedItem("");
        closeCBox.setSelectedItem("");
        
        openCBox.setVisible(true);
        colNameCBox.setVisible(true);
        operatorCBox.setVisible(true);
        valueTextField.setVisible(true);
        sqlOpCBox.setVisible(true);
        closeCBox.setVisible(true);
        addButton.setVisible(true);
        removeButton.setVisible(true);
        addFirstButton.setVisible(false);
    }
    
    /**
     * Reads the rows from startIndex to the end into conditions, with each value quoted by
     * getCompareValue. Example: with 3 rows and startIndex 1, the result holds rows 1 and 2; with
     * a single hidden first row, it is empty.
     */
    public FilterCondition[] extractFilterConditions(int startIndex)
    {
        int numConds = conditionPanels.size() - startIndex;
        if (numConds <= 0)
            return EMPTY_CONDITIONS;

        // A lone first row that is hidden means the filter has no conditions.
        if (conditionPanels.size() == 1 && !openCBox.isVisible())
            return EMPTY_CONDITIONS;

        FilterCondition[] conditions = new FilterCondition[numConds];
        int condIndx = 0;
        
        // Row 0 is read through its fields because its children begin with header labels, so the
        // index fields would point at the wrong controls.
        if (startIndex == 0) {
            String colName = (String)colNameCBox.getSelectedItem();
            String value = getCompareValue(colName, valueTextField); 
            FilterCondition condition = SqlFilterMgr.createFilterCondition( 
                tableColumns,
                (String)openCBox.getSelectedItem(),
                colName,
                (String)operatorCBox.getSelectedItem(),
                value,
                (String)sqlOpCBox.getSelectedItem(),
                (String)closeCBox.getSelectedItem());
            conditions[condIndx++] = condition;            
            
            // increase startIndex by 1 because we extract firstCondPanel
            // separately
            startIndex++;
        }

        for (int i = startIndex; i < conditionPanels.size(); i++) {
            JPanel panel = (JPanel)conditionPanels.get(i);

            String colName = (String)((JComboBox)panel.getComponent(columnNameIndex)).getSelectedItem();
            String value = getCompareValue(colName, (JTextField)panel.getComponent(valueIndex)); 
            
            FilterCondition condition = SqlFilterMgr.createFilterCondition(
                tableColumns,
                (String)((JComboBox)panel.getComponent(openBracketIndex)).getSelectedItem(),    
                colName,
                (String)((JComboBox)panel.getComponent(operatorIndex)).getSelectedItem(),    
                value,
                (String)((JComboBox)panel.getComponent(sqlOperatorIndex)).getSelectedItem(),    
                (String)((JComboBox)panel.getComponent(closeBracketIndex)).getSelectedItem());
                
            conditions[condIndx++] = condition;            
        }
        
        return conditions;
    }
        
    /**
     * Builds the layout and fills it from the filter; the column names must be loaded before
     * colNameCBox is created, because the combo takes its items when it is constructed.
     */
    void jbInit() throws Exception 
    {
        colNameCBoxValues = getColumnNameComboBoxValues();
        colNameCBox = new JComboBox(colNameCBoxValues);

        this.setLayout(borderLayout1);
        parentPanel.setLayout(boxLayout1);
        jLabel1.setText(msg.get(38));
        jLabel2.setText(msg.get(39));
        jLabel3.setText(msg.get(40));
        jLabel4.setText(msg.get(39));
        openCBox.setMaximumSize(new Dimension(50, 32767));
        openCBox.setMinimumSize(new Dimension(50, 21));
        openCBox.setPreferredSize(new Dimension(50, 21));
        openCBox.setEditable(true);
        colNameCBox.setMinimumSize(new Dimension(100, 21));
        colNameCBox.setPreferredSize(new Dimension(120, 21));
        colNameCBox.addActionListener(this);
        colNameCBox.setActionCommand(COL_NAME);
        operatorCBox.setMaximumSize(new Dimension(70, 32767));
        operatorCBox.setMinimumSize(new Dimension(70, 21));
        operatorCBox.setPreferredSize(new Dimension(70, 21));
        operatorCBox.addActionListener(this);
        operatorCBox.setActionCommand(OPERATOR);
        valueTextField.setMinimumSize(new Dimension(100, 21));
        valueTextField.setPreferredSize(new Dimension(150, 21));
        valueTextField.setEditable(true);
        sqlOpCBox.setMaximumSize(new Dimension(50, 32767));
        sqlOpCBox.setMinimumSize(new Dimension(50, 21));
        sqlOpCBox.setPreferredSize(new Dimension(50, 21));
        closeCBox.setEditable(true);
        closeCBox.setPreferredSize(new Dimension(50, 21));
        closeCBox.setMinimumSize(new Dimension(50, 21));
        closeCBox.setMaximumSize(new Dimension(50, 32767));
        removeButton.setMargin(new Insets(0, 4, 0, 4));
        removeButton.setText("-");
        removeButton.addActionListener(new java.awt.event.ActionListener() 
            { 
                public void actionPerformed(ActionEvent e) 
                { removeButton_actionPerformed(e); 
                } 
            });
        addButton.setMargin(new Insets(0, 3, 0, 3));
        addButton.setText("+");
        addButton.addActionListener(new java.awt.event.ActionListener() 
            { 
                public void actionPerformed(ActionEvent e) 
                { addButton_actionPerformed(e); 
                } 
            });
        // The first row is taller than later rows (58 against 31) because it holds the header line
        // of labels above its controls.
        firstCondPanel.setLayout(gridBagLayout1);
        firstCondPanel.setMaximumSize(new Dimension(32767, 58));
        firstCondPanel.setPreferredSize(new Dimension(342, 58));
        firstCondPanel.setMinimumSize(new Dimension(342, 58));
        // The add-first button shares the header line's last cell and stays hidden until the first
        // row is hidden.
        addFirstButton.setMargin(new Insets(0, 3, 0, 3));
        addFirstButton.setText(msg.get(36));
        addFirstButton.setVisible(false);
        addFirstButton.addActionListener(new FilterConditionPanel_addButton_actionAdapter(this));
        showFaultyProcInstsCheckBox.setText(msg.get(37));
        showFaultyProcInstsCheckBox.setVerticalAlignment(SwingConstants.CENTER);
        
        showFaultyProcInstsCheckBox.addActionListener(new FilterConditionPanel_showFaultyProcInstsCheckBox_actionAdapter(this));
        southPanel.setLayout(gridBagLayout2);
        this.add(northPanel, BorderLayout.NORTH);
        this.add(conditionScrollPane, BorderLayout.CENTER);
        this.add(southPanel,  BorderLayout.SOUTH);
        southPanel.add(showFaultyProcInstsCheckBox, 
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(4, 5, 0, 0), 0, 0));
        southPanel.add(jPanel1,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 5, 5, 5), 0, 0));
        // Rows stack vertically in parentPanel, which the scroll pane shows.
        conditionScrollPane.getViewport().add(parentPanel, null);
        firstCondPanel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(5, 0, 0, 10), 0, 0));
        firstCondPanel.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(5, 0, 0, 10), 0, 0));
        firstCondPanel.add(jLabel3, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(5, 0, 0, 10), 0, 0));
        firstCondPanel.add(jLabel4, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(5, 0, 0, 10), 0, 0));
        firstCondPanel.add(openCBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 5, 3, 5), 0, 0));
        firstCondPanel.add(colNameCBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(operatorCBox, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(valueTextField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(closeCBox, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(sqlOpCBox, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(removeButton, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(addButton, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(10, 0, 3, 5), 0, 0));
        firstCondPanel.add(addFirstButton, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(0, 0, 0, 5), 0, 0));
        // Row 0 must be in both parentPanel and conditionPanels before fillFilterConditions runs,
        // because that method reuses and trims rows by list index.
        parentPanel.add(firstCondPanel, null);
        
        conditionPanels.add(firstCondPanel);
        
        fillFilterConditions(sqlFilter.getConditions(), false);
        
        // Starting on the faulty view checks the box so that it matches the filter's table.
        if (tableName != null && 
            tableName.equals(DbHelper.faultyRootProcInstGridViewCN)) 
        {
            showFaultyProcInstsCheckBox.setSelected(true);
        }
        
        // Runs after the rows are filled, so rows added for stored conditions are also disabled
        // for a filter the user may not edit.
        setEnable(sqlFilter.isEditable(userName));
        // Binds the paste key for the first row's value field; rows made by addConditionPanel bind
        // their own.
        if(ApmMain.isInWebStartMode){
            valueTextField.registerKeyboardAction(this,PASTE_VALUE_CMD,paste, JComponent.WHEN_FOCUSED);
        }
        
    }
  
    /**
     * Rebuilds a row's operator choices for a new column. It saves the current operator and
     * logical operator and empties both combos, then fills them from the column's valid operators
     * and all of sqlOperatorsCN. It tries to reselect the saved items, updates the value field,
     * and finally selects the first operator, so callers that need a stored operator set it
     * afterwards. An unknown column leaves both combos empty.
     */
    private void columnNameChangedUpdate(JPanel panel, String colName)
    {
        JComboBox op1ComboBox = null;
        JComboBox op2ComboBox = null;

        // Row 0 is special-cased for the same header-label reason as in extractFilterConditions.
        if (panel == firstCondPanel) {
            op1ComboBox = operatorCBox;
            op2ComboBox = sqlOpCBox;
        } else {
            op1ComboBox = (JComboBox)panel.getComponent(operatorIndex);
            op2ComboBox = (JComboBox)panel.getComponent(sqlOperatorIndex);
        }
        
        if (op1ComboBox == null || op2ComboBox == null)
            return;

        Object op1Value = op1ComboBox.getSelectedItem();
        Object op2Value = op2ComboBox.getSelectedItem();

        op1ComboBox.removeAllItems();
        op2ComboBox.removeAllItems();

        SqlFilterTableColumn tableCol = getTableColumn(colName);
        if (tableCol == null)
            return;
            
        // add valid operators
        String[] operators = tableCol.getValidOperators();
        int i;
        for (i = 0; i < operators.length; i++)
            op1ComboBox.addItem(operators[i]);
            
        op1ComboBox.setSelectedItem(op1Value);

        // Updates the value field for whichever operator is now selected.
        operatorChangedUpdate(panel, (String)op1ComboBox.getSelectedItem());
        
        // add SQL operators
        for (i = 0; i < SqlFilterMgr.sqlOperatorsCN.length; i++) {
            op2ComboBox.addItem(SqlFilterMgr.sqlOperatorsCN[i]);
        }
        
        op2ComboBox.setSelectedItem(op2Value);
        
        // The first operator is selected last, after the logical operators are back in place.
        op1ComboBox.setSelectedIndex(0);
                
    }
        
    /**
     * Loads conditions into rows: the first goes into row 0 and the rest into existing rows or
     * newly appended ones, then rows beyond the count are removed. With eventEnabled false, the
     * dependent combos and the value field are refreshed by direct calls after each column and
     * operator is set; with true, it relies on the action listeners on those combos.
     */
    private void fillFilterConditions(FilterCondition[] conditions, 
        boolean eventEnabled)
    {
        int nPanels = 1;
        
        if (conditions.length > 0) {

            // The last condition's logical operator is forced to the first entry of
            // sqlOperatorsCN, the entry the last row keeps elsewhere; this changes the condition
            // object inside the passed array.
            conditions[conditions.length - 1].setLogicalOperator(
                SqlFilterMgr.sqlOperatorsCN[0]);

            FilterCondition condition = conditions[0];

            openCBox.setSelectedItem(condition.getOpenBracket());            
            colNameCBox.setSelectedItem(condition.getColName());
            // The column is set before the operator because the column update rebuilds the
            // operator list and selects its first entry.
            if (!eventEnabled)
                columnNameChangedUpdate(firstCondPanel,(String)colNameCBox.getSelectedItem());
            operatorCBox.setSelectedItem(condition.getOperator());
            if (!eventEnabled)
                operatorChangedUpdate(firstCondPanel,(String)operatorCBox.getSelectedItem());
            // The value is set after the operator, because the operator update clears the field.
            valueTextField.setText(getConditionValue(condition)); 
            sqlOpCBox.setSelectedItem(condition.getLogicalOperator()); 
            closeCBox.setSelectedItem(condition.getCloseBracket());
        
            for (int i = 1; i < conditions.length; i++) {
                JPanel panel = null;
                if (i < conditionPanels.size())
                	panel = (JPanel)conditionPanels.get(i);		
                else
                	panel = addConditionPanel(-1);
                	
                condition = conditions[i];
                
                JComboBox comboBox;
                
                comboBox = (JComboBox)panel.getComponent(openBracketIndex);
                comboBox.setSelectedItem(condition.getOpenBracket());
                
                comboBox = (JComboBox)panel.getComponent(columnNameIndex);
                comboBox.setSelectedItem(condition.getColName());
                if (!eventEnabled)
                    columnNameChangedUpdate(panel,(String)comboBox.getSelectedItem());
                    
                comboBox = (JComboBox)panel.getComponent(operatorIndex);
                comboBox.setSelectedItem(condition.getOperator());
                if (!eventEnabled)
                    operatorChangedUpdate(panel,(String)comboBox.getSelectedItem());
                    
                JTextField textField = (JTextField)panel.getComponent(valueIndex);
                textField.setText(getConditionValue(condition));

                comboBox = (JComboBox)panel.getComponent(sqlOperatorIndex);
                comboBox.setSelectedItem(condition.getLogicalOperator());

                comboBox = (JComboBox)panel.getComponent(closeBracketIndex);
                comboBox.setSelectedItem(condition.getCloseBracket());
            }

            // nPanels is at least 1, so row 0 is never removed by the loop below.
            nPanels = conditions.length;
        } else {
            // An existing filter with no conditions has row 0 hidden; a new one keeps a blank row
            // ready for input.
            if (!isNewFilter) {
                hideFirstConditionPanel();
            }

            if (!eventEnabled)
                columnNameChangedUpdate(firstCondPanel,(String)colNameCBox.getSelectedItem());
        }
        
        // Extra rows are removed from the end so that lower indexes stay valid; for example, 4
        // rows and 2 conditions remove row 3 and then row 2.
        for (int i = conditionPanels.size() - 1; i >= nPanels; i--) {
            parentPanel.remove(i);
            conditionPanels.remove(i);
        }
        
        // Refreshes parentPanel after rows are added or removed.
        parentPanel.updateUI();
    }

    /**
     * Loads the table columns once, under a wait cursor that the finally block resets in every
     * case, and returns their names in the same order for the column combos.
     */
    private Object[] getColumnNameComboBoxValues()
    {
        if (tableColumns == null) {
          try {
        	  
              setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              tableColumns = DialogHelper.getFilterTableCols(
              		(MonitorSqlFilter)sqlFilter);
            
          } catch(Exception e) {
            // A loading failure is shown in an error dialog naming the table.
            DialogException dlge = new DialogException(
              msg.get(5, tableName), e, 5);
            ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(this), dlge);
          } finally {
              setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }
        
        Object[] fieldNames = new Object[tableColumns.length];
        for (int i = 0; i < tableColumns.length; i++)
        {
            fieldNames[i] = tableColumns[i].getName();    
        }
        return fieldNames;
        
    }
    
    /**
     * Turns a stored condition value into the text shown in a value field, the reverse of
     * getCompareValue. Example: the stored value 'O''Brien' loses its outer quotes and its doubled
     * quote, giving O'Brien, before the column's display mapping is applied.
     */
    private String getConditionValue(FilterCondition condition)
    {
        String value = condition.getValue();
        
        // Values without surrounding quotes skip the unquoting and the column mapping, and are
        // only subject to the version conversion below.
        if (value.startsWith("'") && value.endsWith("'")) {
            value = replaceAll(value.substring(1, value.length() - 1), "''", "'");
            
            SqlFilterTableColumn col = getTableColumn(condition.getColName());
            
            if (col != null) {
                value = col.getDisplayValue(value);

                // Date columns hold the database date form, which is parsed and reformatted in the
                // display format.
                if (col.getType() == SqlFilterDataType.dateCN) {

                    Date date = SqlFilterMgr.parseDbDate(value);
                    value = DialogHelper.formatDate(date);
                }
            }
        }          
        
        // Values of the version column are shown in their normal form rather than the sortable
        // one; empty values are left as they are.
        if (procVerColumn != null && value != null &&
            procVerColumn.equalsIgnoreCase(condition.getColName())) 
        {
            if (value.length() > 0) {
                value = BusinessProcess.convertFromSortableVersion(value);
            }
        }
        
        return value;
    }
    
    /**
     * Turns field text into a stored SQL literal. Version-column text becomes its sortable form,
     * and date-column text is parsed in display format and rewritten in database format. The
     * result is wrapped in single quotes with each inner quote doubled. Example: O'Brien becomes
     * 'O''Brien', and null text becomes ''.
     */
    private String getCompareValue(String colName, JTextField valTextArea)
    {
        String value = valTextArea.getText();
        
        if (procVerColumn != null && value != null &&
            procVerColumn.equalsIgnoreCase(colName)) 
        {
            if (value.length() > 0) {
                value = BusinessProcess.convertToSortableVersion(value);
            }
        }
        
        if (value != null) {
            SqlFilterTableColumn tableCol = getTableColumn(colName);
            if (tableCol != null && 
                tableCol.getType() == SqlFilterDataType.dateCN) 
            {
                Date date = DialogHelper.parseDate(value);
                value = SqlFilterMgr.formatDbDate(date);
            }
        }
        
        if (value == null)
            return "''";
        return "'" + replaceAll(value, "'", "''") + "'";
    }

    /**
     * Replaces every literal occurrence of target, scanning left to right without overlaps and
     * without regular expressions. Example: replaceAll("a''b", "''", "'") gives a'b. The target
     * must not be empty, since the scan moves on by its length.
     */
    private static String replaceAll(String text, String target, String replacement)
    {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(target, start)) >= 0) {
            sb.append(text.substring(start, pos)).append(replacement);
            start = pos + target.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }
    
    /**
     * Finds the column entry for a name in tableColumns; callers treat a null result as an unknown
     * column and skip column-specific handling.
     */
    private SqlFilterTableColumn getTableColumn(String colName)
    {
        return SqlFilterTableColumn.findTableColumnByName(tableColumns, colName);   
    }
    
    /**
     * Clears the row's value field and puts the old text back only when the column is known and
     * getValidCompartors returns at least one entry for the operator. Otherwise the value stays
     * empty, including for a null operator from an emptied combo.
     */
    private void operatorChangedUpdate(JPanel panel, String operator)
    {
        JComboBox colComboBox = null;
        JTextField valTextField = null;

        if (panel == firstCondPanel) {
            colComboBox = colNameCBox;
            valTextField = valueTextField;
        } else {
            colComboBox = (JComboBox)panel.getComponent(columnNameIndex);
            valTextField = (JTextField)panel.getComponent(valueIndex);
        }

        if (colComboBox == null || valTextField == null)
            return;
            
        String colName = (String)colComboBox.getSelectedItem();
        String value = valTextField.getText();      
        valTextField.setText("");
        if (operator != null) {
            SqlFilterTableColumn tableCol = getTableColumn(colName);
            if (tableCol != null) {
                String[] values = tableCol.getValidCompartors(
                    tableColumns, operator);

                if (values.length > 0) {
                    valTextField.setText(value);
                    valTextField.setEditable(true);
                }
            }   
        }
    }

    /**
     * Removes the row whose minus button was clicked, found by looking up the button's parent in
     * conditionPanels.
     */
    void removeButton_actionPerformed(ActionEvent e)
    {
        Component srcComp = (Component)e.getSource();
        Container container = srcComp.getParent();
        int index = conditionPanels.indexOf(container);
        
        // Row 0 itself never leaves the lists. As the only row it is hidden; otherwise rows 1
        // onward are read back and refilled starting at row 0, which shifts every condition up one
        // row and trims the surplus last row. Example: rows A, B, C become B, C.
        if (index == 0) {
            if (conditionPanels.size() == 1) {
                // there is one condition, don't delete it
                hideFirstConditionPanel();
            } else {
                fillFilterConditions(extractFilterConditions(1), true);
            }
            
            parentPanel.updateUI();
        } else if (index > 0) { // ignore index == -1
            parentPanel.remove(index);
            conditionPanels.remove(index);

            // Example: with rows 0 to 2, removing row 2 leaves a size of 2; the index then equals
            // the size, so row 1 becomes the last row and its logical operator is reset to index
            // 0.
            if (index == conditionPanels.size()) {
            	index--;
            	JComboBox comboBox = null;
                if (index == 0)
                    comboBox = sqlOpCBox;
                else {
        			JPanel panel = (JPanel)conditionPanels.get(index);
        			comboBox = (JComboBox)panel.getComponent(sqlOperatorIndex);
        		}
                	
        		// the last condition has no logical operator
        		comboBox.setSelectedIndex(0);
            }           
            parentPanel.updateUI();
        }
    }

    /**
     * Inserts a blank row after the row whose plus button was clicked, or brings back the hidden
     * first row when the add-first button was used.
     */
    void addButton_actionPerformed(ActionEvent e)
    {
        Component srcComp = (Component)e.getSource();

        if (srcComp == addFirstButton) {
            showFirstConditionPanel();
            return;
        }
        
        Container container = srcComp.getParent();
        int index = conditionPanels.indexOf(container);
        if (index >= 0) { // ignore index == -1

            JComboBox comboBox = null;
            if (index == 0)
                comboBox = sqlOpCBox;
            else
                comboBox = (JComboBox)container.getComponent(sqlOperatorIndex);

            // A row that gains a following row needs a logical operator, so index 1 is chosen when
            // it has none; a logical operator already chosen is kept.
            if (comboBox.getSelectedItem() == null || 
                comboBox.getSelectedItem().equals(SqlFilterMgr.sqlOperatorsCN[0]))
            {
                // set a logical operator for the previous condition
                comboBox.setSelectedIndex(1);
            }
            
            addConditionPanel(index + 1);

            parentPanel.updateUI();
        }
    }

    /**
     * Forwards action events to the remove handler of the given panel.
     */
    static class FilterConditionPanel_removeButton_actionAdapter implements java.awt.event.ActionListener
    {
        FilterConditionPanel adaptee;

        FilterConditionPanel_removeButton_actionAdapter(FilterConditionPanel adaptee)
        {
            this.adaptee = adaptee;
        }
        public void actionPerformed(ActionEvent e) 
        { adaptee.removeButton_actionPerformed(e); }
    }

    /**
     * Forwards action events to the add handler of the given panel; jbInit uses it for the
     * add-first button.
     */
    static class FilterConditionPanel_addButton_actionAdapter implements java.awt.event.ActionListener
    {
        FilterConditionPanel adaptee;

        FilterConditionPanel_addButton_actionAdapter(FilterConditionPanel adaptee)
        {
            this.adaptee = adaptee;
        }
        public void actionPerformed(ActionEvent e) 
        { 
            adaptee.addButton_actionPerformed(e); 
        }
    }

	/**
	 * Points the filter at the faulty or the normal root process instance view to match the check
	 * box; this happens at once, not when updateSqlFilter runs.
	 */
	void showFaultyProcInstsCheckBox_actionPerformed(ActionEvent e)
	{
        if (showFaultyProcInstsCheckBox.isSelected()) {
            ((MonitorSqlFilter)sqlFilter).setTableName( 
                DbHelper.faultyRootProcInstGridViewCN);
        } else {
            ((MonitorSqlFilter)sqlFilter).setTableName( 
                DbHelper.rootProcInstGridViewCN);
        }
	}
	
	/**
	 * Forwards check box events to showFaultyProcInstsCheckBox_actionPerformed on the given panel.
	 */
	class FilterConditionPanel_showFaultyProcInstsCheckBox_actionAdapter implements ActionListener
	{
		FilterConditionPanel adaptee;

		FilterConditionPanel_showFaultyProcInstsCheckBox_actionAdapter(FilterConditionPanel adaptee){
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e)
		{ 
			adaptee.showFaultyProcInstsCheckBox_actionPerformed(e); 
		}
	}
}
