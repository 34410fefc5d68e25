/*
 * A Swing panel that shows the forecast for one process instance as a sortable grid, with a
 * read-only details area below it, and lets the user override a step's start time or a process's
 * calendar name. The constructor builds the layout through jbInit, which also installs the sorted
 * table model and the row selection listener. forecast() fetches the items through DialogHelper,
 * fills the grid and selects the first row. Selecting a row copies that item into the detail
 * fields, and the checkbox and focus handlers write the user's override back onto the selected
 * ForecastItemVo. The handlers coordinate through the shared fields selForecastItem,
 * isOverridingTxt and vo2index, and exportToMsProject writes the forecast XML to a file.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.forecast.Forecast;
import mellano.bpm.forecast.ForecastTimeType;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.WebStartHelperFactory;
import mellano.bpm.monitor.valueobject.ForecastItemType;
import mellano.bpm.monitor.valueobject.ForecastItemVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelper;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;

public class ForecastPanel extends JPanel implements FocusListener
{
	/**
	 * Shared helper; populateTable uses it to box each row's original position before storing it
	 * in vo2index.
	 */
	private static final JdkCompatibilityHelper jdkHelper = JdkCompatibilityHelperFactory.get();	

    static final long serialVersionUID = 1L;

	/**
	 * Source of every localized text in the panel, looked up by numeric key, including the column
	 * headers below.
	 */
	static DynamicLocalMsg msg = Msg.def;

	/**
	 * Header texts of the eight grid columns; the order must match the rowdata array built in
	 * populateTable, where index 7 holds the override flag.
	 */
	public static String[] colNames = {
		msg.get(156), msg.get(155), msg.get(167), msg.get(163), msg.get(164), msg.get(140), msg.get(141), msg.get(157)
	};
	
	//Forecast items shown in the grid
	ForecastItemVo[] forecastGridVos = new ForecastItemVo[0];

	/**
	 * Titled borders for the grid, details and override sections, created in jbInit with the
	 * shared label font.
	 */
	TitledBorder forecastGridBorder = null;
	TitledBorder forecastDetailsBorder = null;
	TitledBorder overrideInfoBorder = null;

	/**
	 * Created anew on each export that is not in web-start mode.
	 */
	JFileChooser fc;

	/**
	 * Column of the override flag in both colNames and rowdata; overrideCheckBox_actionPerformed
	 * writes the yes/no text into this column.
	 */
	static final int overrideColIdx = 7;

	/**
	 * Becomes true after the first successful fetch in forecast() and is never reset here; callers
	 * read it through isAlreadyForecasted.
	 */
	boolean alreadyForecasted = false;
	/**
	 * True while the override field holds focus; the selection listener checks it so that a
	 * pending edit is committed before the selection moves.
	 */
	boolean isOverridingTxt = false;
	/**
	 * Taken from the node's objid in the constructor.
	 */
	String rootProcInstId = null;
	ProcInstTreeNode topInstanceNode = null;

	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel forecastGridPanel = new JPanel();
	JPanel forecastDetailsPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Grid table whose renderer override adds a tooltip and alternating row backgrounds to each
	 * cell.
	 */
	JTable forecastGridTable = new JTable() {
		static final long serialVersionUID = 1L;

		public TableCellRenderer getCellRenderer(int row, int column) {
	        // The cast relies on the default renderer being a JLabel; the same renderer instance
	        // serves many cells, so the background is set again on every call.
	        JLabel label = (JLabel) super.getCellRenderer(row, column);
	        label.setToolTipText (msg.get(144));
	        
	        // Stripes follow view row numbers: rows 0, 2 and 4 get MainFrame.even and rows 1 and 3
	        // get MainFrame.odd, so the stripes stay regular after sorting.
	        if (row % 2 == 1) {
			label.setBackground (MainFrame.odd);
	        }
	        else {
			label.setBackground (MainFrame.even);
	        }

	        return (TableCellRenderer) label;
		}
	    };

	/**
	 * Sorting wrapper around the SimpleTableModel; its row passback objects tie each view row to
	 * its ForecastItemVo.
	 */
	TableSorter forecastSortedTableModel = null;
	/**
	 * Item shown in the details area, or null when no row is selected; the override handlers
	 * dereference it.
	 */
	ForecastItemVo selForecastItem = null;

	//Details specific items
	JLabel objidLbl = new JLabel();
	JLabel nameLbl = new JLabel();
	JLabel typeLbl = new JLabel();
	JTextField objidTxtField = new JTextField();
	JTextField typeTxtField = new JTextField();
	JTextField nameTxtField = new JTextField();
	JLabel startTimeLbl = new JLabel();
	JTextField startTimeTxtField = new JTextField();
	JLabel startTimeTypeLbl = new JLabel();
	JTextField startTimeTypeTxtField = new JTextField();
	JLabel endTimeTypeLbl = new JLabel();
	JLabel endTimeLbl = new JLabel();
	JTextField endTimeTxtField = new JTextField();
	JTextField endTimeTypeTxtField = new JTextField();
	JPanel overrideInfoPanel = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();
	JLabel anomalyLbl = new JLabel();
	JTextField overrideValueTxtField = new JTextField();
	JTextArea anomallyTxtArea = new JTextArea();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	GridBagLayout gridBagLayout5 = new GridBagLayout();
	JLabel calendarNameLbl = new JLabel();
	JTextField calendarNameTxtField = new JTextField();
	JCheckBox overrideCheckBox = new JCheckBox();

	/**
	 * Kept in a field so overrideCheckBox_actionPerformed can detach and reattach it around its
	 * own selection changes.
	 */
	ListSelectionListener selListener = null;

	/**
	 * A failure while building the UI is shown in an error dialog and not thrown, so the panel may
	 * be left only partly built.
	 */
	public ForecastPanel (ProcInstTreeNode instNode) {
		topInstanceNode =instNode;
		rootProcInstId = topInstanceNode.getObjid();

		try {
			jbInit();
		}
		catch (Exception ex) {
			DialogException dlge = new DialogException (msg.get(179, msg.get(166)), ex, 179);
			ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow (this), dlge);
		}
    }

	/**
	 * Creates the borders, sets label texts, makes every detail field read-only with the odd-row
	 * background, and places everything with GridBag constraints. The grid model is installed and
	 * the clipboard listeners are registered only after all components are added.
	 */
	void jbInit() throws Exception {
		forecastGridBorder = BorderFactory.createTitledBorder(
		       BorderFactory.createEtchedBorder(),
		       msg.get(143), 0, 0, ApmMain.labelsFont);
		forecastDetailsBorder = BorderFactory.createTitledBorder(
		       BorderFactory.createEtchedBorder(),
		       msg.get(139), 0, 0, ApmMain.labelsFont);
		overrideInfoBorder = BorderFactory.createTitledBorder(
		       BorderFactory.createEtchedBorder(),
		       msg.get(158), 0, 0, ApmMain.labelsFont);
		// The panel holds jPanel1, which stacks the grid section (row 0) above the details section
		// (row 1); both have weight 1.0, so they share extra height.
		setLayout (gridBagLayout1);
		setOpaque (true);
		jPanel1.setLayout (gridBagLayout2);
		forecastDetailsPanel.setLayout (gridBagLayout4);
		forecastGridPanel.setLayout (gridBagLayout3);
		forecastDetailsPanel.setBorder (forecastDetailsBorder);
		forecastGridPanel.setBorder (forecastGridBorder);
		
		objidLbl.setText (msg.get(152));
		nameLbl.setText (msg.get(150));
		typeLbl.setText (msg.get(151));
		typeTxtField.setSelectionStart(0);
		startTimeLbl.setPreferredSize (new Dimension(60, 15));
		startTimeLbl.setRequestFocusEnabled (true);
		startTimeLbl.setText (msg.get(153));
		startTimeTypeLbl.setText (msg.get(154));
		startTimeTypeLbl.setOpaque (false);
		startTimeTypeLbl.setPreferredSize (new Dimension(60, 15));
		startTimeTypeLbl.setRequestFocusEnabled (true);
		endTimeTypeLbl.setRequestFocusEnabled (true);
		endTimeTypeLbl.setOpaque (false);
		endTimeTypeLbl.setPreferredSize (new Dimension(60, 15));
		endTimeTypeLbl.setText (msg.get(149));
		endTimeLbl.setRequestFocusEnabled (true);
		endTimeLbl.setPreferredSize (new Dimension(60 , 15));
		endTimeLbl.setText (msg.get(148));
		overrideInfoPanel.setLayout (gridBagLayout5);
		overrideInfoPanel.setBorder (overrideInfoBorder);
		anomalyLbl.setAlignmentX (0.0F);
		anomalyLbl.setText (msg.get(146));
		anomallyTxtArea.setTabSize (8);
		overrideValueTxtField.setRequestFocusEnabled (true);
		overrideValueTxtField.setSelectionStart(0);
		overrideValueTxtField.setText ("");
		// Stays disabled until tableSelectionChangedCb selects an item whose start time type is
		// not actual.
		overrideCheckBox.setEnabled (false);
		nameTxtField.setText ("");
		nameTxtField.setEditable (false);
		
		nameTxtField.setBackground (MainFrame.odd);
		nameTxtField.setBorder (MainFrame.custBorder);
		objidTxtField.setText ("");
		objidTxtField.setEditable (false);
		
		objidTxtField.setBackground (MainFrame.odd);
		objidTxtField.setBorder (MainFrame.custBorder);
		typeTxtField.setText ("");
		typeTxtField.setEditable (false);

		typeTxtField.setBackground (MainFrame.odd);
		typeTxtField.setBorder (MainFrame.custBorder);
		startTimeTxtField.setText ("");
		startTimeTxtField.setEditable (false);

		startTimeTxtField.setBackground (MainFrame.odd);
		startTimeTxtField.setBorder (MainFrame.custBorder);
		startTimeTxtField.setText ("");
		startTimeTxtField.setEditable (false);
		startTimeTxtField.setAlignmentX (0.5F);
		startTimeTxtField.setBorder (MainFrame.custBorder);
		startTimeTypeTxtField.setText ("");
		startTimeTypeTxtField.setEditable (false);

		startTimeTypeTxtField.setBackground (MainFrame.odd);
		startTimeTypeTxtField.setBorder (MainFrame.custBorder);
		calendarNameTxtField.setText ("");
		calendarNameTxtField.setEditable (false);

		calendarNameTxtField.setBackground (MainFrame.odd);
		calendarNameTxtField.setBorder (MainFrame.custBorder);
		endTimeTypeTxtField.setText ("");
		endTimeTypeTxtField.setEditable (false);

		endTimeTypeTxtField.setBackground (MainFrame.odd);
		endTimeTypeTxtField.setBorder (MainFrame.custBorder);
		endTimeTxtField.setText ("");
		endTimeTxtField.setEditable (false);

		endTimeTxtField.setBackground (MainFrame.odd);
		endTimeTxtField.setBorder (MainFrame.custBorder);
		anomallyTxtArea.setText ("");
		anomallyTxtArea.setEditable (false);
		
		anomallyTxtArea.setBackground (MainFrame.odd);
		anomallyTxtArea.setBorder (MainFrame.custBorder);
		anomallyTxtArea.setFont (ApmMain.textAreaFont);
		overrideValueTxtField.setText ("");
		overrideValueTxtField.setBorder (MainFrame.custBorder);
		calendarNameLbl.setOpaque (false);
		calendarNameLbl.setText (msg.get(147));
		overrideValueTxtField.setBorder (MainFrame.custBorder);
		overrideValueTxtField.setBackground (MainFrame.odd);
		overrideValueTxtField.setEditable (false);
		overrideValueTxtField.setText ("");
		overrideValueTxtField.setSelectionStart(0);
		overrideCheckBox.setText (msg.get(147));
		// Toggling the checkbox switches the override field between editable and cleared.
		overrideCheckBox.addActionListener (new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			        overrideCheckBox_actionPerformed(e);
			}
	    });
		add (jPanel1,        new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanel1.add (forecastGridPanel,          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		forecastGridPanel.add (jScrollPane1,       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// The grid table scrolls inside jScrollPane1, which fills the grid section.
		jScrollPane1.getViewport().add (forecastGridTable, null);
		jPanel1.add (forecastDetailsPanel,          new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0 ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (objidLbl,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (nameLbl,    new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		forecastDetailsPanel.add (typeLbl,    new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (typeTxtField,     new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (objidTxtField,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (nameTxtField,     new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (startTimeLbl,       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (startTimeTxtField,    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (startTimeTypeLbl,       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (startTimeTypeTxtField,   new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (endTimeLbl,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (endTimeTxtField,     new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (endTimeTypeLbl,       new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (endTimeTypeTxtField,    new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// The override section spans all four detail columns at row 4 and takes the remaining
		// height of the details area.
		forecastDetailsPanel.add (overrideInfoPanel,    new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		overrideInfoPanel.add (jScrollPane2,       new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		overrideInfoPanel.add (overrideValueTxtField,         new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		overrideInfoPanel.add (overrideCheckBox,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		overrideInfoPanel.add (anomalyLbl,         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		forecastDetailsPanel.add (calendarNameLbl,     new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		forecastDetailsPanel.add (calendarNameTxtField,    new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jScrollPane2.getViewport().add (anomallyTxtArea, null);
		// The panel listens to the override field's focus itself; focusGained and focusLost frame
		// each edit.
		overrideValueTxtField.addFocusListener (this);
		
		// Must run after the layout so the table already sits in its scroll pane when the sorter
		// receives its header.
		initForecastGridTable();
		
		//Clipboard support
		ClipboardListener.addCopyListeners (this);
		ClipboardListener.addPasteListener (overrideValueTxtField);
	}

	//Set sorted table model and selection handling
	private void initForecastGridTable () throws Exception
	{
		// Starts with no rows; populateTable later fills this same underlying model through the
		// sorter.
		SimpleTableModel simpleModel = new SimpleTableModel (colNames, (Object[][])null);
		forecastSortedTableModel = new TableSorter (simpleModel,  forecastGridTable.getTableHeader());
		forecastGridTable.setModel (forecastSortedTableModel);
		forecastGridTable.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Single selection, because the details area can show only one item.
		forecastGridTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		selListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				 // This runs before selForecastItem is reassigned below, so a pending override
				 // text is stored on the previously selected item and not on the new one.
				 if (isOverridingTxt)
				{
					txtFocusLostCb();
				}
				
				if (forecastGridTable.getSelectedRow() != -1) 
				{
					// The selected index is a view row, and the sorter maps it to the
					// ForecastItemVo stored as that row's passback.
					selForecastItem = (ForecastItemVo) forecastSortedTableModel.getRowPassback (forecastGridTable.getSelectedRow());
					// While the selection is still adjusting, or when the row has no item, the
					// details are cleared; the final non-adjusting event fills them.
					if (selForecastItem == null || e.getValueIsAdjusting())
					{
						clearSelectionFromPanel();
					}
					else 
					{
						tableSelectionChangedCb (forecastGridTable);
					}
				}
				else {
					clearSelectionFromPanel();
				}
			}
		};
		
		// Registered on the selection model so keyboard and mouse selection both reach the details
		// area.
		forecastGridTable.getSelectionModel().addListSelectionListener (selListener);
	}

	//Show the selected item in the details panel
	void tableSelectionChangedCb (JTable table)
	{
		// Undetermined times are shown as message 195 instead of their time text, the same rule
		// populateTable applies to the grid.
		String startTime = selForecastItem.getStartTimeType() != ForecastTimeType.undeterminedCN ? selForecastItem.getStartTimeText(): msg.get(195);
		String endTime = selForecastItem.getEndTimeType() != ForecastTimeType.undeterminedCN ? selForecastItem.getEndTimeText(): msg.get(195);
		// Overriding is allowed only when the start time type is not actual; for example, an item
		// that has already started gets a disabled checkbox.
		boolean enableOverride = selForecastItem.getStartTimeType() != ForecastTimeType.actualCN;
		overrideCheckBox.setEnabled (enableOverride);
		objidTxtField.setText (selForecastItem.getObjid());
		nameTxtField.setText (selForecastItem.getName());
		typeTxtField.setText (selForecastItem.getItemType().toString());
		startTimeTxtField.setText (startTime);
		startTimeTypeTxtField.setText (selForecastItem.getStartTimeType().toString());
		endTimeTxtField.setText (endTime);
		endTimeTypeTxtField.setText (selForecastItem.getEndTimeType().toString());
		anomallyTxtArea.setText (selForecastItem.getAnomaly());
		calendarNameTxtField.setText (selForecastItem.getCalendarName());
		// Process items override the calendar name and every other item type overrides the start
		// time, so the checkbox label switches between messages 147 and 153.
		if(selForecastItem.getItemType() == ForecastItemType.processCN)
		{
			calendarNameTxtField.setText (selForecastItem.getCalendarName());
			overrideCheckBox.setText (msg.get(147));
			// When the item is not overridden, the field text is left alone here; the final call
			// to overrideCheckBox_actionPerformed takes the unchecked path and blanks it.
			if (selForecastItem.isOveride())
			{
				overrideCheckBox.setSelected (true);
				overrideValueTxtField.setText (selForecastItem.getOverrideCalendarName());
			}
			else
			{ 
				overrideCheckBox.setSelected (false);
			}
		}
		else
		{
			overrideCheckBox.setText (msg.get(153));
			if (selForecastItem.isOveride())
			{
				overrideCheckBox.setSelected (true);
				overrideValueTxtField.setText (selForecastItem.getOverrideStartTimeText());
			}
			else
			{ 
				overrideCheckBox.setSelected (false);
			}
		}
		//Refresh the override field and the grid's override column
		overrideCheckBox_actionPerformed (null);
	}

	//Focus listener for the override field
	public void focusGained (FocusEvent e)
	{
		//Set on override mode
		isOverridingTxt = true;
	}

	/**
	 * Temporary focus loss, such as switching windows, keeps the edit pending; only permanent loss
	 * commits it.
	 */
	public void focusLost (FocusEvent e)
	{
		if (! e.isTemporary())
		{
			txtFocusLostCb();
		}
	}

	/**
	 * Ends override mode and stores the field text on the selected item. For step items the text
	 * is parsed with Forecast.fromDateString, and empty text stores 0; every other type takes the
	 * text as a calendar name.
	 */
	private void txtFocusLostCb()
	{
		isOverridingTxt = false;
		if (selForecastItem != null)
		{
			String overrideText = overrideValueTxtField.getText();
			// This branch tests for stepCN, while tableSelectionChangedCb branches on processCN;
			// the two agree only for items of those two types.
			if (selForecastItem.getItemType() == ForecastItemType.stepCN)
			{
				if (!(overrideText == null || "".equals (overrideText)))
				{
					try
					{
						// A string that cannot be parsed throws here, and the handler below shows
						// message 145.
						selForecastItem.setOverrideStartTime (Forecast.fromDateString (overrideText).getTime());
					}
					catch (Exception e)
					{
						//Popup error
						ErrorPanel.createErrorDialog ((Frame)WindowUtil.getWindow (this), msg.get(145), null);
						//Restore the previous time
						String startTimeText = selForecastItem.isOveride()? selForecastItem.getOverrideStartTimeText()
																		: selForecastItem.getStartTimeText();

						// Only the field text goes back to the item's current override or forecast
						// start; the stored override is not changed by a failed parse.
						overrideValueTxtField.setText (startTimeText);
					}
				}
				else
				{
					// Empty text stores 0L, the same value the unchecked checkbox writes when it
					// clears an override.
					selForecastItem.setOverrideStartTime (0L);
				}
			}
			else
			{
				// Any text, including an empty string, becomes the override calendar name.
				selForecastItem.setOverrideCalendarName (overrideText);
			}
		}
	}

	/**
	 * Shows a wait cursor, fetches the items, refills the grid, blanks the details, and selects
	 * the first row if one exists. Any failure is shown as message 142, and the finally block
	 * always restores the cursor.
	 */
	public void forecast()
	{
		try
		{
			WindowUtil.startWaitCursor (this);
			// The current array is passed along with the node's objid and exec domain, and the
			// returned array replaces it.
			forecastGridVos = DialogHelper.getProcInstForecastVosById (topInstanceNode.getObjid(), topInstanceNode.getExecDomain(), forecastGridVos);
			alreadyForecasted = true;
			populateTable();
			// Clearing first leaves the details blank when the fetch returns no rows.
			clearSelectionFromPanel();
			if (forecastGridTable.getRowCount() > 0) {
			  //Select the first row by default
			  forecastGridTable.getSelectionModel().setSelectionInterval (0, 0);
			  selForecastItem = (ForecastItemVo) forecastSortedTableModel.getRowPassback (forecastGridTable.getSelectedRow());
			}
		}
		catch (Exception e)
		{
			DialogException dlge = new DialogException (msg.get(142), e, 142);
			ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow (this), dlge);
		}
		finally
		{
			WindowUtil.stopWaitCursor (this);
		}
	}

	/**
	 * Builds the default file name as name_objid.xml with path separators replaced; for example,
	 * name Orders/EU and objid 42 give Orders_EU_42.xml. In web-start mode the helper does the
	 * whole export; otherwise a save dialog picks the file.
	 */
	public void exportToMsProject()
	{
		String[] fileExts = {"xml"};
		String fileName = topInstanceNode.getName() + "_" + topInstanceNode.getObjid() + ".xml";
		//Replace path separators
		fileName = fileName.replace ('\\', '_');
		fileName = fileName.replace ('/', '_');

		try
		{
			WindowUtil.startWaitCursor (this);
			
			// The early return still passes through the finally block, so the wait cursor is
			// restored.
			if (ApmMain.isInWebStartMode)
			{
				WebStartHelperFactory.get().exportToMsProject (this, topInstanceNode, fileName, fileExts);
				return;
			}

			fc = new JFileChooser();
			fc.setDialogTitle (msg.get(160));
			MsProjectFileFilter filter = new MsProjectFileFilter();
			fc.setFileFilter (filter);
			fc.setSelectedFile (new File (fileName));

			// The save dialog is modal; any result other than approve ends the export without
			// writing.
			int returnVal = fc.showSaveDialog (WindowUtil.getWindow (this));
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = fc.getSelectedFile();
				//Force the xml extension
				if (! file.getName().toLowerCase().endsWith(".xml"))
				{
					// Adds the extension when it is missing, so plan becomes plan.xml; plan.XML
					// passes because the check is done on the lowercased name.
					file = new File (fc.getSelectedFile().getPath() + ".xml");
				}
				// The overwrite check applies to the name after the extension is added, and any
				// answer other than yes cancels.
				if (file.exists())
				{
					int response = JOptionPane.showConfirmDialog (fc, msg.get(159), msg.get(194), JOptionPane.YES_NO_OPTION);
					if (response != JOptionPane.YES_OPTION)
					{
						return;
					}
				}
				// The export XML is requested only after the file has been chosen and confirmed.
				String exportXml = DialogHelper.exportProcInstForecastToXml (topInstanceNode.getObjid(), topInstanceNode.getExecDomain());
				// The file is written only when exportXml is not null; otherwise an error dialog
				// appears and the file is left untouched.
				if (exportXml != null)
				{
					// FileWriter writes with the platform default charset.
					PrintWriter out = new PrintWriter (new BufferedWriter (new FileWriter (file)));
					out.print (exportXml);
					out.flush();
					out.close();
					// Confirms the export with message 162 under the same title as the overwrite
					// prompt.
					DialogHelper.reportMsgToUser (this, msg.get(194), msg.get(162), JOptionPane.INFORMATION_MESSAGE);
				}
				else
				{
					ErrorPanel.createErrorDialog ((Frame)WindowUtil.getWindow (this), msg.get(161), null);
				}
			}
		}
		catch (Exception e)
		{
			// Write errors and export errors both end here and are shown as message 161.
			DialogException dlge = new DialogException (msg.get(161), e, 161);
			ErrorPanel.createErrorDialog((Frame)WindowUtil.getWindow (this), dlge);
		}
		finally
		{
			WindowUtil.stopWaitCursor (this);
		}
	}

	/**
	 * Sets selForecastItem to null, disables the checkbox, and blanks every detail field; the
	 * override field's editable state and background stay as they were.
	 */
	private void clearSelectionFromPanel()
	{
		selForecastItem = null;
		overrideCheckBox.setEnabled (false);

		objidTxtField.setText ("");
		nameTxtField.setText ("");
		typeTxtField.setText ("");
		startTimeTxtField.setText ("");
		startTimeTypeTxtField.setText ("");
		endTimeTxtField.setText ("");
		endTimeTypeTxtField.setText ("");
		anomallyTxtArea.setText ("");
		calendarNameTxtField.setText ("");
		overrideCheckBox.setSelected (false);
		overrideValueTxtField.setText ("");
	}

	/**
	 * Lets callers tell whether forecast() has already filled the grid once.
	 */
	public boolean isAlreadyForecasted() {
		return alreadyForecasted;
	}

	//Original position of each forecast item, used to tie-break sorting
	Map vo2index = Collections.EMPTY_MAP;

	//Fill the table model from the forecast items
	private void populateTable()
	{
		// Rebuilt on every fill, mapping each item to its position in forecastGridVos;
		// ForecastTime uses this map for tie-breaks, so lookups depend on the items' equals and
		// hashCode.
		vo2index = new HashMap (forecastGridVos.length);
		// One row per item, with the same width as colNames.
		Object[][] data = new Object[forecastGridVos.length][colNames.length];
		for (int i=0; i<forecastGridVos.length; i++)
		{
			// Item i is stored with index i; for example, the third item maps to 2.
			vo2index.put (forecastGridVos[i], jdkHelper.makeInteger (i));
			// Undetermined start and end times get message 195 as their text.
			String startTimeString = forecastGridVos[i].getStartTimeType() != ForecastTimeType.undeterminedCN
			                       ? forecastGridVos[i].getStartTimeText()
								   : msg.get(195);
			String endTimeString = forecastGridVos[i].getEndTimeType() != ForecastTimeType.undeterminedCN
			                     ? forecastGridVos[i].getEndTimeText()
								 : msg.get(195);
			// Time cells are ForecastTime objects, so sorting a time column orders rows by the
			// numeric time and shows the text through toString.
			ForecastTime startTime = new ForecastTime (forecastGridVos[i].getStartTime(), forecastGridVos[i].getStartTimeType(), startTimeString, forecastGridVos[i]);
			ForecastTime endTime = new ForecastTime (forecastGridVos[i].getEndTime(), forecastGridVos[i].getEndTimeType(), endTimeString, forecastGridVos[i]);
			// The order of values must match colNames; the last value is message 202 for
			// overridden items and message 181 otherwise.
			Object[] rowdata =
			{
				String.valueOf (forecastGridVos[i].getObjid()),
				forecastGridVos[i].getName(),
				forecastGridVos[i].getType().toString(),
				startTime,
				forecastGridVos[i].getStartTimeType().toString(),
				endTime,
				forecastGridVos[i].getEndTimeType().toString(),
				forecastGridVos[i].isOveride() ? msg.get(202) : msg.get(181)
			};
			data[i] = rowdata;
		}
		// Reaches through the sorter to the SimpleTableModel installed in initForecastGridTable.
		SimpleTableModel simpleModel = (SimpleTableModel) ((TableSorter)forecastGridTable.getModel()).getTableModel();
		simpleModel.fillData (data);
		for (int i=0; i<forecastGridVos.length; i++)
		{
			// Model row i gets forecastGridVos[i] as its passback, matching the row order of data.
			simpleModel.setRowPassback (i, forecastGridVos[i]);
		}
		// Switches the resize mode once data is present; initForecastGridTable used
		// AUTO_RESIZE_ALL_COLUMNS.
		forecastGridTable.setAutoResizeMode (JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	//When overriding is enabled - copy the value to text
	void overrideCheckBox_actionPerformed (ActionEvent e)
	{
		// Each current value is the item's override when one is set, and its forecast value
		// otherwise.
		long startTime = selForecastItem.isOveride()? selForecastItem.getOverrideStartTime() : selForecastItem.getStartTime();
		String startTimeText = selForecastItem.isOveride()? selForecastItem.getOverrideStartTimeText() : selForecastItem.getStartTimeText();
		String calName = selForecastItem.isOveride()? selForecastItem.getOverrideCalendarName() : selForecastItem.getCalendarName();
		
		// Checked: the field becomes editable and shows the current value, which is also written
		// back as the override. For a step with no override, its forecast start text appears and
		// its start time is stored as the override start time.
		if (overrideCheckBox.isSelected())
		{
			overrideValueTxtField.setBackground (MainFrame.even);
			overrideValueTxtField.setEnabled (true);
			overrideValueTxtField.setEditable (true);
			
			if (selForecastItem.getItemType() == ForecastItemType.processCN)
			{
				overrideValueTxtField.setText (calName);
				selForecastItem.setOverrideCalendarName (calName);
			}
			else
			{
				overrideValueTxtField.setText (startTimeText);
				selForecastItem.setOverrideStartTime (startTime);
			}
			// Detaching the listener keeps setValueAt and the reselection from firing
			// valueChanged, which would refill the details and call this method again.
			forecastGridTable.getSelectionModel().removeListSelectionListener (selListener);
			// Writes message 202 into the override column of the selected view row.
			forecastSortedTableModel.setValueAt (msg.get(202), forecastGridTable.getSelectedRow(), overrideColIdx);
			// Finds the item's view row again by its passback and reselects it, so the selection
			// follows the item.
			int selIndex = findRowByObject (selForecastItem);
			forecastGridTable.getSelectionModel().setSelectionInterval (selIndex, selIndex);
			// Rebinds the passback of the reselected row to the item.
			forecastSortedTableModel.setRowPassback (forecastGridTable.getSelectedRow(), selForecastItem);
			forecastGridTable.getSelectionModel().addListSelectionListener (selListener);
		}
		else
		{
			// Unchecked: both overrides are cleared whatever the item type, and the field is reset
			// to read-only with the odd background.
			overrideValueTxtField.setText ("");
			selForecastItem.setOverrideCalendarName ("");
			selForecastItem.setOverrideStartTime (0L);
			overrideValueTxtField.setEnabled (false);
			overrideValueTxtField.setEditable (false);
			overrideValueTxtField.setBackground (MainFrame.odd);
			forecastGridTable.getSelectionModel().removeListSelectionListener (selListener);
			// Writes message 181 into the override column, then reselects the item the same way as
			// the checked branch.
			forecastSortedTableModel.setValueAt (msg.get(181), forecastGridTable.getSelectedRow(), overrideColIdx);
			int selIndex = findRowByObject (selForecastItem);
			forecastGridTable.getSelectionModel().setSelectionInterval (selIndex, selIndex);
			forecastSortedTableModel.setRowPassback (forecastGridTable.getSelectedRow(), selForecastItem);
			forecastGridTable.getSelectionModel().addListSelectionListener (selListener);
		}
	}

	/**
	 * Scans the sorted view linearly and compares each row's passback with equals.
	 */
	private int findRowByObject (ForecastItemVo forecastObj)
	{
	  for (int i = 0; i < forecastSortedTableModel.getRowCount(); i++)
	  {
		if (forecastObj.equals (forecastSortedTableModel.getRowPassback(i)))
		{
		  return i;
		}
	  }
	  // When no row matches, row 0 is returned, so the first row gets selected.
	  return 0;
	}

	//Shows only directories and xml files
	class MsProjectFileFilter extends FileFilter
	{
		/**
		 * Directories are accepted so the user can navigate folders in the save dialog.
		 */
		public boolean accept (File f)
		{
			return f.isDirectory() || isXmlFile (f);
		}

		public String getDescription()
		{
			// Fixed description shown in the chooser's file type list.
			return "xml files(*.xml)";
		}
	}

	/**
	 * Matches any name that ends in the letters xml in any case, so plan.XML passes; a null file
	 * is rejected.
	 */
	public static boolean isXmlFile (File file)
	{
		return file != null && file.getName().toLowerCase().endsWith ("xml");
	}

	/**
	 * Grid cell for a start or end time that shows its text but sorts by numeric time and time
	 * type, with the item's original position as a tie-break.
	 */
	private class ForecastTime implements Comparable {
		private final long time;
		private final ForecastTimeType timeType;
		private final String timeString;
		private final ForecastItemVo vo;

		ForecastTime (long time,ForecastTimeType timeType,String timeString,ForecastItemVo vo)
		{
			this.time = time;
			this.timeType = timeType;
			this.timeString = timeString;
			this.vo = vo;
		}

		public String toString()
		{
			return timeString;
		}

		/**
		 * Equal times are ordered by original position, an undetermined time sorts after a
		 * determined one, and otherwise the earlier time comes first. For example, determined
		 * times 100 and 200 give -1, and an undetermined time of 50 against a determined 200 gives
		 * 1.
		 */
		public int compareTo (final Object o) 
		{
			ForecastTime other = (ForecastTime)o;
			long t1 = this.time;
			long t2 = other.time;
			// This test comes before the type checks, so two cells with equal times are always
			// ordered by original position, whatever their types.
			if (t1 == t2) {
				return compare (this.vo, other.vo);
			}

			if (timeType == ForecastTimeType.undeterminedCN && other.timeType != ForecastTimeType.undeterminedCN) {
				return 1;
			}
			if (other.timeType == ForecastTimeType.undeterminedCN && timeType != ForecastTimeType.undeterminedCN) {
				return -1;
			}

			int res = compare(t1, t2);
			if (res == 0) {
				//tie-break by original position
				res = compare(vo, other.vo);
			}

			return res;			
		}
	}

	/**
	 * Returns -1, 0 or +1 without subtracting, since the difference of two longs can overflow.
	 */
	private int compare(long t1, long t2) {
		if (t1 < t2) {
			return -1;
		}
		if (t1 == t2) {
			return 0;
		}
		return +1;
	}

	/**
	 * Orders by original position; for example, indices 3 and 5 give -2. An item missing from
	 * vo2index counts as -1 and sorts first.
	 */
	private int compare(ForecastItemVo vo1, ForecastItemVo vo2) {
		int ix1 = indexOf (vo1);
		int ix2 = indexOf (vo2);
		return ix1 - ix2;
	}

	/**
	 * Returns -1 for an item that is not in vo2index, for example before the first populateTable
	 * call.
	 */
	private int indexOf(ForecastItemVo vo) {
		Integer ix = (Integer) vo2index.get(vo);
		return ix != null ? ix.intValue() : -1;
	}
}
