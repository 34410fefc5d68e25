/*
 * Builds a Swing panel that creates, edits, copies, runs, saves or deletes a stored SQL filter for
 * one user and table, and opens it in a dialog. createFilterBuilderDialog builds the panel, adds
 * buttons to a BasePanel wrapper and wires this panel as their ActionListener and as the name
 * field's DocumentListener. It then returns the sqlFilter field once the dialog's setVisible
 * returns. actionPerformed routes each action command to a callback, and all callbacks read or
 * replace sqlFilter. Copy and the overwrite path in save also point the condition and view panels
 * at the new instance so all three share one object. Cancel and delete null sqlFilter, so the
 * caller receives null.
 */
package mellano.epi.common.ui;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.DbHelper;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.WebStartHelperFactory;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.dialog.MainFrame;
import mellano.bpm.monitor.dialog.MonitorBaseDialog;
import mellano.bpm.monitor.dialog.RecoveryFormPanel;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.bpm.monitor.valueobject.RecoveryStepInstGridVo;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.ViewType;
import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * This class provides GUI for a filter builder dialog
 * <P><B>Custom Components Used:</B><BR>    <LI><B>FilterViewPanel</B></LI>
 *                                           <LI><B>FilterConditionPanel</B></LI>
 */
public class FilterBuilderPanel extends CommonInputPanel implements ActionListener, DocumentListener
{
    static final long serialVersionUID = 1;

    /**
     * Every user-visible string comes from msg.get with a message number, some with arguments
     * filled into the text.
     */
    static DynamicLocalMsg msg = Msg.def;

    private static final Log s_Log = LogManagerFactory.get().find(FilterBuilderPanel.class);

    /**
     * Ctrl+V keystroke, bound to the name field only in Web Start mode so that pasting goes
     * through selectionCb.
     */
    static final KeyStroke paste = KeyStroke.getKeyStroke('V', InputEvent.CTRL_MASK, false);

    /**
     * Action commands set on the buttons and matched in actionPerformed; PASTE_VALUE_CMD comes
     * from the keyboard binding on the name field, not from a button.
     */
    static final String RUN_CMD = "Run";
    static final String DELETE_CMD = "Delete";
    static final String COPY_CMD = "Copy";
    static final String SAVE_CMD = "Save";
    static final String CANCEL_CMD = "Cancel";
    static final String PASTE_VALUE_CMD = "PasteValue";

    /**
     * Prefix put in front of the current name to form the name of a copy.
     */
    static final String COPY_OF = msg.get(43);
    /**
     * Longest name accepted by save and copy; a name of 100 characters is rejected, one of 99
     * passes.
     */
    static final int MAX_FILTER_NAME = 99;

    String title = msg.get(56);

    /**
     * Buttons stay null until createFilterBuilderDialog adds them; delete and copy remain null for
     * a new filter, which is why deleteButton is null-checked.
     */
    JButton saveButton = null;
    JButton deleteButton = null;
    JButton runButton = null;
    JButton copyButton = null;

    /**
     * The filter being edited and also the dialog's result; copy and the overwrite path in save
     * replace it, cancel and delete set it to null.
     */
    SqlFilter sqlFilter = null;
    String tableName = null;
    String userName = null;
    /**
     * True when the constructor got no filter name; a new filter gets no copy or delete button and
     * starts with save disabled.
     */
    boolean isNewFilter = false;

    /**
     * Both sub-panels hold their own sqlFilter reference, so every place that reassigns sqlFilter
     * must also assign theirs.
     */
    FilterConditionPanel condPanel = null;
    FilterViewPanel viewPanel = null;
    /**
     * Set by copy so that save treats an existing filter of the same name as a conflict even when
     * the name and shared flag did not change.
     */
    boolean isCopiedFilter = false;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel topPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel southPanel1 = new JPanel();
    JPanel westPanel = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JPanel eastPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel centerPanel1 = new JPanel();
    JPanel northPanel1 = new JPanel();
    JLabel filterLabel = new JLabel();
    JTabbedPane tabPanel = new JTabbedPane();
    BorderLayout borderLayout3 = new BorderLayout();
    JCheckBox sharedCheckBox = new JCheckBox();
    JTextField filterNameTextField = new JTextField();
    GridBagLayout gridBagLayout3 = new GridBagLayout();

    /*
     * Construct the default filter builder dialog
     */
    public FilterBuilderPanel(String uName, String tname, String fname, boolean isShared)
    {
        // A non-null fname loads that saved filter from the database; a null fname builds a new
        // one.
        tableName = tname;
        userName = uName;
        // if this is not a new filter
        if (fname != null)
        {
            try
            {
                // Wait cursor while the database is read; the finally block restores the default
                // cursor whether the load worked or not.
                this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
                sqlFilter = DialogHelper.loadFilterFromDb(userName, fname, isShared, tableName);
            }
            catch (Exception e)
            {
                // Load errors are shown in an error dialog rather than thrown, which leaves
                // sqlFilter null.
                DialogException dlge = new DialogException( msg.get( 9,
                                                                     title ), e,
                                                            9 ); 
                ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge); 
            }
            finally
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        else
        {
            // create new "unnamed" filter 
            isNewFilter = true;
     
            try
            {
                // A new filter starts with no conditions, no display columns and the default view
                // type, and takes its name from message 28.
                sqlFilter = new MonitorSqlFilter( userName,
                            msg.get( 28 ),
                            tableName, isShared, new FilterCondition[0], ViewType.defaultCN, new DisplayColumn[0] );
            }
            catch( Exception e )
            {
                DialogException dlge = new DialogException( msg.get( 3,
                                                                    msg.get( 28 ) ),
                                                                    e,
                                                                    3 );
                ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge); 
            }
        }
    
        // A null filter here means the load or creation failed; the error is shown and
        // construction goes on, so createFilterBuilderDialog checks sqlFilter before building the
        // dialog.
        if (sqlFilter == null)
        {
            DialogException dlge = new DialogException( msg.get( 14, fname ),
                                                                14 ); 
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge); 
        }

        // Both sub-panels get the same filter instance that this panel edits.
        condPanel = new FilterConditionPanel(userName, tableName, sqlFilter, isNewFilter);
        viewPanel = new FilterViewPanel(userName, tableName, sqlFilter);

        // The columns panel is disabled and hidden.
        viewPanel.setEnable(false);
        // The view panel is hidden, but updateSqlFilter still asks it to write its state and
        // copyButtonCb re-enables it.
        viewPanel.setVisible(false);

        try
        {
            // jbInit builds the layout and fills the name field and shared check box from
            // sqlFilter; a failure is shown in an error dialog.
            jbInit();
        }
        catch (Exception ex)
        {
            DialogException dlge = new DialogException( msg.get( 24, title ),
                                                        ex,
                                                        24 );
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge); 
        }
    }

    /* Modal Dialog */
    public static SqlFilter createFilterBuilderDialog(Frame parentFrame, String userName, String tableName, String filterName, boolean isShared)
    {
        FilterBuilderPanel inputPanel = new FilterBuilderPanel(userName, tableName, filterName, isShared);
        // A failed load returns null without opening any dialog.
        if (inputPanel.sqlFilter == null)
            return null;
        // updateButtons reads runButton and saveButton, which are assigned just below; the name
        // text does not change between these steps.
        inputPanel.filterNameTextField.getDocument().addDocumentListener(inputPanel);
        BasePanel basePanel = new BasePanel(inputPanel);

        // addButton returns the new button, which then gets the action command that
        // actionPerformed routes on.
        inputPanel.runButton = basePanel.addButton(msg.get(51), 
            BasePanel.BUTTON_LOCATION_LEFT, inputPanel);
    
        inputPanel.runButton.setActionCommand(RUN_CMD);
        inputPanel.runButton.setText(msg.get(51));

        inputPanel.saveButton = basePanel.addButton(msg.get(52),
            BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);

        inputPanel.saveButton.setActionCommand(SAVE_CMD);

        // A new filter gets no copy or delete button, and its name is selected so typing replaces
        // it. Save stays disabled until an edit of the name runs updateButtons.
        if (inputPanel.isNewFilter)
        {
            inputPanel.deleteButton = null;
            inputPanel.copyButton = null;
            inputPanel.filterNameTextField.setFocusable(true);
            inputPanel.filterNameTextField.selectAll();          
            inputPanel.saveButton.setEnabled(false);
        }
        else
        {
            // An existing filter also gets copy and delete buttons.
            inputPanel.copyButton = basePanel.addButton(msg.get(42),
                BasePanel.BUTTON_LOCATION_LEFT, inputPanel);
            inputPanel.copyButton.setActionCommand(COPY_CMD);

            inputPanel.deleteButton = basePanel.addButton(msg.get(44),
                BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);
            inputPanel.deleteButton.setActionCommand(DELETE_CMD);

            inputPanel.copyButton.setEnabled(true);
        }

        JButton but = basePanel.addButton(msg.get(35), 
            BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);
        
        but.setActionCommand(CANCEL_CMD);

        // If the user may not edit the filter, save and delete are disabled while run and copy
        // stay enabled, so a read-only filter can still be copied into an editable one.
        if (!inputPanel.sqlFilter.isEditable(userName))
        {
            if (inputPanel.deleteButton != null)
            {
                inputPanel.deleteButton.setEnabled(false);
            }
            inputPanel.saveButton.setEnabled(false);
        }
        
        MonitorBaseDialog dlg = new MonitorBaseDialog( parentFrame, msg.get( 56 ),
                                                        basePanel, ApmMain.prefs, "upa_32.png" );
        // Callbacks close the dialog through closeNotifier.winDispose.
        inputPanel.closeNotifier = dlg;
        // The dialog is placed using the parent frame's screen position when there is a parent.
        if ( parentFrame != null )
            WindowUtil.setLocation( dlg, parentFrame.getLocationOnScreen() );
        else
            WindowUtil.setLocation( dlg, null );
        dlg.setVisible(true);
        // Returns the edited filter, or null if cancel or delete ran.
        return inputPanel.sqlFilter;
    }

    /**
     * Stand-alone entry point: sets the system look and feel, then opens the dialog on the event
     * thread for user "Tester" on the root process instance view and prints the returned filter's
     * name.
     */
    public static void main(String[] argv)
    {
        try
        {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        SwingUtilities.invokeLater( new Runnable()
                                    {
                                        public void run()
                                        {
                                           SqlFilter sqlFilter = createFilterBuilderDialog( null, "Tester", DbHelper.rootProcInstGridViewCN, msg.get(28), false );
                                           System.out.println( sqlFilter.getName() );
                                        }
                                    } );
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commands that match none of the constants are ignored; for PASTE_VALUE_CMD the event
        // source is the name field because the keyboard action is registered on it.
        String cmd = e.getActionCommand();

        if (cmd.equals(SAVE_CMD))
            saveButtonCb(e);
        else if (cmd.equals(CANCEL_CMD))
            cancelButtonCb(e);
        else if (cmd.equals(DELETE_CMD))
            deleteButtonCb(e);
        else if (cmd.equals(RUN_CMD))
            runButtonCb(e);
        else if (cmd.equals(COPY_CMD))
            copyButtonCb(e);
        else if ( cmd.equals( PASTE_VALUE_CMD ) )
            selectionCb((JTextField)e.getSource());

    }

    public void cancel()
    {
        // A null sqlFilter makes createFilterBuilderDialog return null.
        sqlFilter = null;
    }

    void jbInit() throws Exception
    {
        // The top row holds the label, the name field, which takes all spare width (weightx 1.0),
        // and the shared check box. The conditions tab fills the centre.
        this.setLayout(borderLayout1);
        topPanel.setLayout(borderLayout3);
        filterLabel.setText(msg.get(48));
        sharedCheckBox.setText(msg.get(53));
        centerPanel1.setLayout(gridBagLayout3);

        if( sqlFilter != null )
            filterNameTextField.setText( sqlFilter.getName() );
        else
            filterNameTextField.setText( "" );
            
        // The name field and the shared check box are enabled only when the user may edit the
        // filter.
        filterNameTextField.setEnabled( sqlFilter.isEditable( userName ) );

        // The panel and the conditions tab are fixed at a minimum and preferred size of 800 by
        // 250, and the name row is 23 high.
        condPanel.setMinimumSize( new Dimension( 800, 250 ) );
        condPanel.setPreferredSize( new Dimension( 800, 250 ) );

        setMinimumSize( new Dimension( 800, 250 ) );
        setPreferredSize( new Dimension( 800, 250 ) );

        centerPanel1.setMinimumSize( new Dimension( 800, 23 ) );
        centerPanel1.setPreferredSize( new Dimension( 800, 23 ));

        this.add(eastPanel, BorderLayout.EAST);
        this.add(westPanel, BorderLayout.WEST);
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(centerPanel1, BorderLayout.CENTER);
        topPanel.add(northPanel1, BorderLayout.NORTH);
        topPanel.add(southPanel1, BorderLayout.SOUTH);

        // Only the conditions panel is added as a tab; the view panel is never placed in the tab
        // pane.
        tabPanel.addTab(msg.get(41), null, condPanel, null);
        this.add(tabPanel, BorderLayout.CENTER);

        centerPanel1.add(filterLabel,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        centerPanel1.add(filterNameTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        centerPanel1.add(sharedCheckBox,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 20), 0, 0));
        sharedCheckBox.setSelected( isSharedFilter() );
        sharedCheckBox.setEnabled( sqlFilter.isEditable( userName ) );

        if ( ApmMain.isInWebStartMode )
        {
            // In Web Start mode Ctrl+V on the name field fires PASTE_VALUE_CMD into
            // actionPerformed.
            filterNameTextField.registerKeyboardAction( this, PASTE_VALUE_CMD, paste, JComponent.WHEN_FOCUSED);
        }
    }

    /* Returns whether the current filter is shared.
    */
    boolean isSharedFilter()
    {
        if( sqlFilter != null )
            return sqlFilter.isShared();
        else
            return false;                
    }

    /**
     * Runs on every edit of the name field. Run needs a non-empty name; save and delete also need
     * edit rights. For example, clearing the name disables all three, and typing "a" into a
     * read-only filter enables only run.
     */
    void updateButtons()
    {
        boolean enable;

        // if we have a name, we can run
        String filterName = filterNameTextField.getText();
        if ( (filterName == null) || (filterName.length() == 0) )
        {
            runButton.setEnabled(false);
        }
        else
        {
            runButton.setEnabled(true);
        }

        // if we can edit the filter, we can save or delete
        if ( (filterName == null) || (filterName.length() == 0) || !sqlFilter.isEditable( userName ) )
        {
            enable = false;
        }
        else
        {
            enable = true; 
        }
        saveButton.setEnabled(enable);
        if (deleteButton != null)
        {
            deleteButton.setEnabled(enable);
        }
    }

    /**
     * Writes the name and shared flag through setNewName and setNewIsShared, not setName and
     * setShared, then has both panels write their edits. saveButtonCb calls setName and setShared
     * only after the save succeeds.
     */
    void updateSqlFilter()
    {
        if( sqlFilter != null )
        {
            sqlFilter.setNewName( filterNameTextField.getText() );
            sqlFilter.setNewIsShared( sharedCheckBox.isSelected() );

            condPanel.updateSqlFilter();
            viewPanel.updateSqlFilter();
        }
    }

    void cancelButtonCb(ActionEvent e)
    {
        // Nulls the result before closing the dialog.
        cancel();
        if (closeNotifier != null)
            closeNotifier.winDispose();
    }

    private void selectionCb( JTextField txtfield )
    {
        // this is only used for webstart
        if ( !ApmMain.isInWebStartMode || txtfield == null )
            return;

        try
        {
            WebStartHelperFactory.get().pasteStringFromClipboard( txtfield );
        }
        catch (Exception e)
        {
            if (s_Log.canLogWarning())
                s_Log.warning( msg.get(34), e);
        }
    }

    public void changedUpdate(DocumentEvent event)
    {
        // The three DocumentListener methods all refresh the buttons, so insert, remove and
        // attribute changes are handled alike.
        updateButtons();
    }
    /* Delete the current filter from the server side data base
    ** after the user confirms it.
    */
    void deleteButtonCb(ActionEvent e)
    {
        try
        {
            if( sqlFilter == null )
                return;
            // get the name from the text box incase it was changed.
            sqlFilter.setName( filterNameTextField.getText() );
            String filterName = sqlFilter.getName();

            int option;
            String confirmMsg;

            // Shared and private filters use different confirmation messages, 47 and 46.
            if( sqlFilter.isShared() == true )
            {
                confirmMsg = msg.get( 47, filterName );
            }
            else
            {
               confirmMsg = msg.get( 46, filterName );
            }

            option = JOptionPane.showConfirmDialog(this, confirmMsg, msg.get(45), 
                                                            JOptionPane.YES_NO_OPTION);
            // Only a Yes answer deletes; on No nothing changes and the dialog stays open. The
            // finally block resets the cursor in both cases.
            if( option == JOptionPane.YES_OPTION )
            {
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));

                 // After the database delete succeeds, sqlFilter is set to null and the dialog
                 // closed, so the caller gets null.
                 DialogHelper.removeFilterFromDb( (MonitorSqlFilter)sqlFilter );
                
                 // clear sqlFilter so getValue will return null
                 sqlFilter = null;
                 if (closeNotifier != null)
                     closeNotifier.winDispose();
             }
        }
        catch (Exception e1)
        {
            DialogException dlge = new DialogException( msg.get( 4, 
                                                                 sqlFilter.getDisplayName() ),
                                                        e1,
                                                        4 );
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge);
            return;                        
        }
        finally
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
       
    }

    public void insertUpdate(DocumentEvent event)
    {
        updateButtons();
    }
    public void removeUpdate(DocumentEvent event)
    {
        updateButtons();
    }

    void runButtonCb(ActionEvent e)
    {
        // Writes the current edits into sqlFilter first so the query uses what is on screen.
        updateSqlFilter();
        try
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
            /* Set the current package and the paging range before running the filter.
            */
            ((MonitorSqlFilter)sqlFilter).setPackageName( ApmMain.monAuthResult.getCurrentPackage() );
            ((MonitorSqlFilter)sqlFilter).setBeginPagingIndex( 0 );
            ((MonitorSqlFilter)sqlFilter).setEndPagingIndex( ApmMain.userDefinedMaxGridSize );
            ProcInstGridVo [] procinstGridVos = null;
            RecoveryStepInstGridVo[] stepInstGridVos = null;
            // The table picks the query: root or faulty-root process instance views fill a process
            // grid, and the step recovery view fills a step grid. Any other table runs nothing.
            if ( DbHelper.rootProcInstGridViewCN.equalsIgnoreCase( sqlFilter.getTable() ) ||
    				DbHelper.faultyRootProcInstGridViewCN.equalsIgnoreCase( sqlFilter.getTable() ) ) 
             {
               procinstGridVos = DialogHelper.getProcInstGridVos( (MonitorSqlFilter)sqlFilter );
               Object[][] data = new Object[procinstGridVos.length][MainFrame.colNames.length];
               // Each process value object becomes one row in MainFrame.colNames order, with dates
               // and the duration formatted as text.
               for( int i=0; i < procinstGridVos.length; i++ )
               {
                   Object[] rowdata = { procinstGridVos[i].getPackageName(),
                            procinstGridVos[i].getName(),
                            String.valueOf( procinstGridVos[i].getObjid() ),
                            procinstGridVos[i].getVersion(),
                            procinstGridVos[i].getStatus().toString(),
                            procinstGridVos[i].getRootStatus().toString(),
                            DialogHelper.formatDate(procinstGridVos[i].getActivationTime() ),
                            DialogHelper.formatDate( procinstGridVos[i].getCompletionTime() ),
                            DialogHelper.getFormattedDurationString( procinstGridVos[i].getDurationInSec() )
                            };
                   data[i] = rowdata;
               }
               // The model is built empty and then filled, while the step branch passes its data
               // to the constructor. The last argument is true only for the default view type.
               SimpleTableModel simpleModel = new SimpleTableModel( MainFrame.colNames, (Object[][])null );
               simpleModel.fillData( data );    
               ProcessTableViewPanel.showProcessTableViewDialog( simpleModel, WindowUtil.getWindow( this ), sqlFilter.getViewType() == ViewType.defaultCN );
            }
            else if ( DbHelper.stepInstRecoveryGridViewCN.equalsIgnoreCase( sqlFilter.getTable() ) )
            {
                stepInstGridVos = DialogHelper.getRecoveryStepInstsGridVos( (MonitorSqlFilter)sqlFilter );
                Object[][] data = new Object[stepInstGridVos.length][RecoveryFormPanel.colNames.length];
                // Each step value object becomes one row in RecoveryFormPanel.colNames order; the
                // last column shows message 72 when the step is marked to rerun and 71 when it is
                // not.
                for( int i=0; i < stepInstGridVos.length; i++ )
                {
                    Object[] rowdata = { stepInstGridVos[i].getProcInstObjid(),
                             stepInstGridVos[i].getProcessName(),
                             stepInstGridVos[i].getStepInstObjid(),
                             stepInstGridVos[i].getStepName(),
                             stepInstGridVos[i].getStepType().toString(),
                             stepInstGridVos[i].getStepInstStatus().toString(),
                             DialogHelper.formatDate( stepInstGridVos[i].getStepInstStartTime() ),
                             stepInstGridVos[i].isMarkToRerun() ?
                                msg.get( 72 ) :
                                msg.get( 71 ) };
                    data[i] = rowdata;
                }
                SimpleTableModel simpleModel = new SimpleTableModel( RecoveryFormPanel.colNames, data );
                ProcessTableViewPanel.showProcessTableViewDialog( simpleModel, WindowUtil.getWindow( this ), sqlFilter.getViewType() == ViewType.defaultCN );    
            }
        }    
        catch (Exception ex)
        {
            // Any failure, including one while building rows, is shown in an error dialog and the
            // dialog stays open.
            DialogException dlge = new DialogException( msg.get( 33 ),
                                                        ex,
                                                        33 );
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge);
            return;
        }
        finally
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    void saveButtonCb(ActionEvent e)
    {
        boolean updateFilter = false;
        // Save runs three checks in order: the name is too long, the name equals reserved message
        // 29 or 28 ignoring case, or else the database write. The first two only show an error.
        if( filterNameTextField.getText().length() > MAX_FILTER_NAME )
        {
            // filter name is too long
            DialogException dlge = new DialogException( msg.get( 15,
                              filterNameTextField.getText(), String.valueOf( MAX_FILTER_NAME )),
                              null,
                              15 );
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge);
        }
        else if( filterNameTextField.getText().equalsIgnoreCase( msg.get(
                                                29 ) ) ||
                 filterNameTextField.getText().equalsIgnoreCase( msg.get(
                                                28 ) ) )
        {
            // the default filter names are reserved
            DialogException dlge = new DialogException( msg.get( 13,
                              filterNameTextField.getText() ),
                              null,
                              13 );
            ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(this), dlge); 
        }
        else
        {
            try
            {
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                /* An existing filter with this name only conflicts when the name or the
                ** shared check box changed or the filter is a copy.
                ** Otherwise, just update the filter.
                */
                if( DialogHelper.filterExistsInDb( userName, filterNameTextField.getText(),
                    sharedCheckBox.isSelected(), tableName ) == true &&
                    ( sqlFilter.getName().equals(  filterNameTextField.getText() ) == false || 
                      sqlFilter.isShared() != sharedCheckBox.isSelected() || isCopiedFilter == true ) )
                {
                    // When the current filter is shared and created by someone else, compared
                    // ignoring case, the user may confirm an overwrite. On Yes the stored filter
                    // is loaded and both panels are pointed at it.
                    if( sqlFilter.isShared() == true && userName.equalsIgnoreCase( sqlFilter.getCreator() ) == false )
                    {
                        // confirm to overwite a shared filter owned by another user.
						int option = JOptionPane.showConfirmDialog(this, 
                                       msg.get( 49, 
					                   filterNameTextField.getText() +
                                       ( (sharedCheckBox.isSelected() == true) ? " (shared)" : "" ) ),
                                       msg.get( 50 ),
                                       JOptionPane.YES_NO_OPTION);
                        if( option == JOptionPane.YES_OPTION )
                        {
						    sqlFilter = DialogHelper.loadFilterFromDb( userName,
						                 filterNameTextField.getText(),
						                 sharedCheckBox.isSelected(), sqlFilter.getTargetTable() );
                            condPanel.sqlFilter = sqlFilter;
                            viewPanel.sqlFilter = sqlFilter;
                            updateFilter = true;
                        }
                    }
                    else
                    {                        
                        // otherwise overwriting a filter with the same name is not allowed.
                        DialogHelper.reportMsgToUser( this, msg.get( 55 ),
                        msg.get( 54 ), JOptionPane.OK_OPTION );
                    }
                } 
                else
                {
                    updateFilter = true;
                }

                // On the overwrite path, updateSqlFilter writes the dialog's edits onto the
                // reloaded filter before it is saved.
                if ( updateFilter == true )
                {
                    /* the filter will only be created or updated if a confirmation is gotten from the
                    ** previous part.
                    */
					 updateSqlFilter();
					 DialogHelper.saveFilterToDb( (MonitorSqlFilter)sqlFilter );
					 // Only after a successful save do the stored name and shared flag take the
					 // field values; then the dialog closes.
					 sqlFilter.setName( filterNameTextField.getText() );
					 sqlFilter.setShared( sharedCheckBox.isSelected() ); 
					 if (closeNotifier != null)
						 closeNotifier.winDispose();
                }                                                              
            }    
            catch (Exception e1)
            {
                // A failed check or write is shown in an error dialog and the dialog stays open
                // for another try.
                DialogException dlge = new DialogException( msg.get( 11,
                                                                     sqlFilter.getDisplayName() ),
                                                                     e1,
                                                                     11 );
                ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge);
                return;
            }
            finally
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    void copyButtonCb(ActionEvent e)
    {
        // The copy's name is COPY_OF plus the current name, so a long current name makes the copy
        // too long and shows the same error as save.
        String copyName = COPY_OF + sqlFilter.getName();

        if( copyName.length() > MAX_FILTER_NAME )
        {
            // filter name is too long
            DialogException dlge = new DialogException( msg.get( 15,
                              copyName, String.valueOf( MAX_FILTER_NAME )),
                              null,
                              15 );
            ErrorPanel.createErrorDialog( (Dialog)WindowUtil.getWindow( this ), dlge);
        }
        else
        {
           try
           {
               // need to update the sqlFilter.
               sqlFilter = sqlFilter.copy( copyName );
               ((MonitorSqlFilter)sqlFilter).setCreator( userName );
           
               condPanel.sqlFilter = sqlFilter;
               viewPanel.sqlFilter = sqlFilter; 

               // Every field and tab is enabled, even when the original was read-only.
               condPanel.setEnable(true);
               viewPanel.setEnable(true);             

               filterNameTextField.setEditable( true );
               filterNameTextField.setEnabled(true);
               sharedCheckBox.setEnabled(true);
               // isCopiedFilter makes save reject an existing filter of the same name.
               isCopiedFilter = true;
               // setText fires document events that run updateButtons; save is then enabled
               // outright.
               filterNameTextField.setText(sqlFilter.getName());
               saveButton.setEnabled( true );
           }
           catch (Exception e1)
           {
               DialogException dlge = new DialogException( msg.get( 2,
                                                                   sqlFilter.getDisplayName() ),
                                                                   e1,
                                                                   2 );
               ErrorPanel.createErrorDialog((Dialog)WindowUtil.getWindow(this), dlge);
           }
         }
     }
}
