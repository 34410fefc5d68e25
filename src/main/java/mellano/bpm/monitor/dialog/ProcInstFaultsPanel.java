/*
 * Shows the faults recorded for a root process instance in a sortable table, with a detail area
 * for the selected fault and buttons to resolve it or to jump to its steps. The constructor builds
 * the widgets and the table model but loads no data; rows appear only when refreshTable fetches
 * faults through DialogHelper, using the top instance's objid and exec domain. populateTable fills
 * the sorter-wrapped model and stores each FaultInfoVo as its row passback. The selection listener
 * reads that object back into selFaultInfoVo, and tableSelectionChangedCb then fills the detail
 * fields and sets which buttons are enabled. The resolve button picks a recovery call from the
 * fault's fix kind and trigger step status, then reloads the table.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.FaultRecoverKind;
import mellano.bpm.FaultStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.SimpleTableModel;
import mellano.epi.common.ui.TableSorter;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class ProcInstFaultsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
    /**
     * Shared message source; every label, column title and dialog text is fetched from it by
     * numeric key.
     */
    private static DynamicLocalMsg msg = Msg.def;
	private TitledBorder faultInfoDetailsBorder = null;
	private TitledBorder faultInfoTableBorder = null;
	private TitledBorder objectsDetailsBorder = null;
	private static ImageIcon stepLookupIcon = IconMgr.getIconByName("search_obj_16.png");

	/**
	 * Shared empty value so faultInfoVos is never null, even before the first load or after a
	 * failed one.
	 */
	private FaultInfoVo[] EMPTY_FAULT_INFO_ARRAY = new FaultInfoVo[0];
	private TableSorter sortedTableModel = null;
	/**
	 * Built once when the class loads; the order of these titles must match the order of the cells
	 * built per row in populateTable.
	 */
	private static String[] colNames = { msg.get(330),
			msg.get(320), msg.get(341), msg.get( 344 ),
			msg.get(324), msg.get( 322 ) };

	// faultInfos of the top process instance
	private FaultInfoVo[] faultInfoVos = EMPTY_FAULT_INFO_ARRAY;
	// current selected faultInfo
	private FaultInfoVo selFaultInfoVo = null;

	/**
	 * Root process instance whose objid and exec domain are passed to every DialogHelper call in
	 * this panel.
	 */
	private ProcInstTreeNode m_topInstance = null;

	private JTable faultInfosTable = new JTable() {
		static final long serialVersionUID = 1L;

		// Striping depends on the view row index: rows 1, 3, 5 get MainFrame.odd and rows 0, 2, 4
		// get MainFrame.even. The cast assumes the default renderer is a JLabel.
		public TableCellRenderer getCellRenderer(int row, int column) {
			// alternating colors for odd and even lines in the jtable
			// (see MainFrame.odd and MainFrame.even)
			JLabel label = (JLabel) super.getCellRenderer(row, column);
			if (row % 2 == 1)
				label.setBackground(MainFrame.odd);
			else
				label.setBackground(MainFrame.even);
			return (TableCellRenderer) label;
		}
	};

	private JButton resolveBut = new JButton(msg.get(334));

	private JPanel faultGridPanel = new JPanel(new BorderLayout());
	private JPanel actionButsPanel = new JPanel(new BorderLayout());

	private FaultInfoPanel faultInfoPanel = new FaultInfoPanel();

	private JPanel objectsDetailsPanel = new JPanel(new GridBagLayout());

	private JLabel faultStepInstObjidLbl = new JLabel();
	private JTextField faultStepInstObjidTxtField = new JTextField(20);
	private JLabel faultStepNameLbl = new JLabel();
	private JTextField faultStepNameTxtField = new JTextField(10);
	private JLabel faultStepTypeLbl = new JLabel();
	private JTextField faultStepTypeTxtField = new JTextField(5);

	private JLabel triggerStepInstObjidLbl = new JLabel();
	private JTextField triggerStepInstObjidTxtField = new JTextField(20);
	private JLabel triggerStepNameLbl = new JLabel();
	private JTextField triggerStepNameTxtField = new JTextField(10);
	private JLabel triggerStepTypeLbl = new JLabel();
	private JTextField triggerStepTypeTxtField = new JTextField(5);
	private JButton triggerStepLookupBut = new JButton();
	private JButton faultStepLookupBut = new JButton();

	/**
	 * The fault list is not loaded here; callers must call refreshTable to fill the table.
	 */
	public ProcInstFaultsPanel(ProcInstTreeNode topInstanceNode) {
		super();
		m_topInstance = topInstanceNode;
		try {
			jbInit();
		} catch (Exception ex) {
		    // A failure while building the UI is reported in an error dialog instead of being
		    // thrown, so the panel object is still returned to the caller.
		    DialogException dlge = new DialogException( msg.get( 179, msg.get( 339 ) ), ex, 179 );
		    ErrorPanel.createErrorDialog( (Frame) WindowUtil.getWindow( this ), dlge );
		}
	}

	/**
	 * Builds the borders, read-only detail fields, lookup buttons and layout, then creates the
	 * table model. initTable must run before any refreshTable, because populateTable casts the
	 * model that initTable installs.
	 */
	private void jbInit() throws Exception {
		faultInfoDetailsBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), msg.get(312), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
		faultInfoTableBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), msg.get(338), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);
		objectsDetailsBorder = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), msg.get(329), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, ApmMain.labelsFont);

		faultInfoPanel.setBorder(faultInfoDetailsBorder);
		faultGridPanel.setBorder(faultInfoTableBorder);
		objectsDetailsPanel.setBorder(objectsDetailsBorder);

		/* the whole panel setting */
		setLayout(new BorderLayout());

		/* buttons setting */
		resolveBut
				.addActionListener(new ProcInstFaultsPanel_resolveBut_actionAdapter(
						this));

		/* objects details */
		// trigger step
		triggerStepInstObjidTxtField.setBorder(MainFrame.custBorder);
		// Detail fields are display only and take the odd-row colour, so they match the striped
		// table.
		triggerStepInstObjidTxtField.setBackground(MainFrame.odd);
		triggerStepInstObjidTxtField.setEditable(false);
		triggerStepNameTxtField.setBorder(MainFrame.custBorder);
		triggerStepNameTxtField.setBackground(MainFrame.odd);
		triggerStepNameTxtField.setEditable(false);
		triggerStepTypeTxtField.setBorder(MainFrame.custBorder);
		triggerStepTypeTxtField.setBackground(MainFrame.odd);
		triggerStepTypeTxtField.setEditable(false);

		// fault step
		faultStepInstObjidTxtField.setBorder(MainFrame.custBorder);
		faultStepInstObjidTxtField.setBackground(MainFrame.odd);
		faultStepInstObjidTxtField.setEditable(false);
		faultStepNameTxtField.setBorder(MainFrame.custBorder);
		faultStepNameTxtField.setBackground(MainFrame.odd);
		faultStepNameTxtField.setEditable(false);
		faultStepTypeTxtField.setBorder(MainFrame.custBorder);
		faultStepTypeTxtField.setBackground(MainFrame.odd);
		faultStepTypeTxtField.setEditable(false);

		// buttons
		faultStepLookupBut.setMargin(new Insets(2, 2, 2, 2));
		// Both lookup buttons start disabled; updateButs enables each one only when the selected
		// fault holds the matching step instance id.
		faultStepLookupBut.setEnabled(false);
		faultStepLookupBut.setToolTipText(msg.get(327));
		faultStepLookupBut.setIcon(stepLookupIcon);
		triggerStepLookupBut.setMargin(new Insets(2, 2, 2, 2));
		triggerStepLookupBut.setEnabled(false);
		triggerStepLookupBut.setToolTipText(msg.get(327));
		triggerStepLookupBut.setIcon(stepLookupIcon);

		// labels
		faultStepInstObjidLbl.setText(msg.get(323));
		faultStepNameLbl.setText(msg.get(325));
		faultStepTypeLbl.setText(msg.get(326));
		triggerStepInstObjidLbl.setText(msg.get(340));
		triggerStepNameLbl.setText(msg.get(342));
		triggerStepTypeLbl.setText(msg.get(343));

		// design calls
		faultStepLookupBut
				.addActionListener(new ProcInstFaultsPanel_faultStepLookupBut_actionAdapter(
						this));
		triggerStepLookupBut
				.addActionListener(new ProcInstFaultsPanel_triggerStepLookupBut_actionAdapter(
						this));

		// design
		objectsDetailsPanel.add(faultStepInstObjidLbl, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		// Detail grid: row 0 is the fault step and row 1 the trigger step, each laid out as id
		// label, id field, lookup button, name label, name field, type label, type field in
		// columns 0 to 6. The three text fields per row have weight 1.0, so they share any extra
		// width.
		objectsDetailsPanel.add(faultStepInstObjidTxtField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(faultStepLookupBut, new GridBagConstraints(2,
				0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		objectsDetailsPanel.add(faultStepNameLbl, new GridBagConstraints(3, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(faultStepNameTxtField, new GridBagConstraints(
				4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(faultStepTypeLbl, new GridBagConstraints(5, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(faultStepTypeTxtField, new GridBagConstraints(
				6, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepInstObjidLbl,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepInstObjidTxtField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepLookupBut, new GridBagConstraints(2,
				1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		objectsDetailsPanel.add(triggerStepNameLbl, new GridBagConstraints(3,
				1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepNameTxtField,
				new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepTypeLbl, new GridBagConstraints(5,
				1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		objectsDetailsPanel.add(triggerStepTypeTxtField,
				new GridBagConstraints(6, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		// The resolve button sits at the right edge below the detail grid.
		actionButsPanel.add(resolveBut, BorderLayout.EAST);

		faultInfoPanel.addContent(objectsDetailsPanel);
		faultInfoPanel.addContent(actionButsPanel);

		faultGridPanel.add(new JScrollPane(faultInfosTable),
				BorderLayout.CENTER);

		add(faultGridPanel, BorderLayout.CENTER);
		add(faultInfoPanel, BorderLayout.SOUTH);

		initTable();
		// Nothing is selected yet, so this disables all three buttons.
		updateButs();
	}

	// base method - refresh table
	public void refreshTable() {
		// Reset before fetching, so a failed fetch leaves the field empty instead of holding the
		// previous list.
		faultInfoVos = EMPTY_FAULT_INFO_ARRAY;
		try {
		    WindowUtil.startWaitCursor(this);
		    // populate faults list
		    faultInfoVos = DialogHelper.getRootProcInstFaults(
		            m_topInstance.getObjid(), m_topInstance.getExecDomain());
			// The old detail view is cleared, and then selecting row 0 fires the selection
			// listener, which shows the first fault's details. An empty result leaves the panel
			// cleared.
			populateTable();
			clearSelectionFromPanel();
			if (faultInfosTable.getRowCount() > 0) {
				faultInfosTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		} catch (Exception e) {
		    // The error is shown to the user and not rethrown; the finally block still restores
		    // the cursor.
		    DialogException dlge = new DialogException( msg.get( 313 ), e, 313 );
		    ErrorPanel.createErrorDialog( (Frame) WindowUtil.getWindow( this ), dlge );
			return;
		} finally {
		    WindowUtil.stopWaitCursor(this);
		}
	}

	private void populateTable() {
		// One row per fault, cells in colNames order. A null trigger or fault step instance id
		// shows the text for key 195 instead of a blank cell.
		Object[][] data = new Object[faultInfoVos.length][colNames.length];
		for (int i = 0; i < faultInfoVos.length; i++) {
			Object[] rowdata = {
					faultInfoVos[i].getFaultObjid(),
					faultInfoVos[i].getFaultStatus().toString(),
					faultInfoVos[i].getTriggerStepName(),
					faultInfoVos[i].getTriggerStepInstId() == null ? msg.get( 195 ) : faultInfoVos[ i ].getTriggerStepInstId(),
					faultInfoVos[i].getFaultStepName(),
					faultInfoVos[i].getFaultStepInstId() == null ? msg.get( 195 ) : faultInfoVos[ i ].getFaultStepInstId()
					};
			data[i] = rowdata;
		}
		// Reaches the SimpleTableModel through the TableSorter installed by initTable.
		SimpleTableModel simpleModel = (SimpleTableModel) ((TableSorter) faultInfosTable.getModel())
				.getTableModel();
		simpleModel.fillData(data);
		// Each passback is stored at the same model row index as its data, so the selection
		// listener can get the FaultInfoVo object back for a row.
		for (int i = 0; i < faultInfoVos.length; i++)
			simpleModel.setRowPassback(i, faultInfoVos[i]);
		// Replaces the AUTO_RESIZE_ALL_COLUMNS mode set in initTable once data is present.
		this.faultInfosTable
				.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	/**
	 * inits the table creating simple table model and setting different default
	 * values
	 */
	private void initTable() {
		// Starts with column titles and no rows; the TableSorter is bound to the table header, so
		// clicking a header sorts the view.
		SimpleTableModel simpleModel = new SimpleTableModel(colNames,
				(Object[][]) null);

		sortedTableModel = new TableSorter(simpleModel, this.faultInfosTable
				.getTableHeader());
		faultInfosTable.setModel(sortedTableModel);
		faultInfosTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Single selection keeps one current fault in selFaultInfoVo.
		faultInfosTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Width 0 leaves the width to the layout; the height asks for about 120 pixels of visible
		// rows.
		faultInfosTable.setPreferredScrollableViewportSize(new Dimension(0, 120));

		faultInfosTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Selected row -1 means nothing is selected, so the detail view is
						// cleared.
						if (faultInfosTable.getSelectedRow() != -1) {
							// retrieve selected faultInfo from table model
							selFaultInfoVo = (FaultInfoVo) sortedTableModel
									.getRowPassback(faultInfosTable
											.getSelectedRow());
							// The details are filled only on the final event of a selection
							// change. On adjusting events the field is assigned and then reset to
							// null by clearSelectionFromPanel.
							if (selFaultInfoVo != null
									&& e.getValueIsAdjusting() == false) {
								tableSelectionChangedCb(faultInfosTable);
							}
							else
								clearSelectionFromPanel();
						}
						else
							clearSelectionFromPanel();
					}
				});
	}

	/**
	 * Called only with a non-null selFaultInfoVo. It sets the button states first and then copies
	 * the fault's data into the detail panel and the six read-only fields; null ids and step types
	 * show the key 195 text.
	 */
	void tableSelectionChangedCb(JTable table) {
		updateButs();
		faultInfoPanel.setFaultInfo(selFaultInfoVo);

		// set objects details
		// trigger
		triggerStepInstObjidTxtField
					.setText(selFaultInfoVo.getTriggerStepInstId() == null ? msg.get( 195 ) : selFaultInfoVo.getTriggerStepInstId());
		triggerStepNameTxtField.setText(selFaultInfoVo.getTriggerStepName());
		triggerStepTypeTxtField
				.setText(selFaultInfoVo.getTriggerStepType() == null ? msg.get( 195 ) : selFaultInfoVo.getTriggerStepType().toString());
		// fault
		faultStepInstObjidTxtField.setText(selFaultInfoVo.getFaultStepInstId() == null ? msg.get( 195 ) : selFaultInfoVo.getFaultStepInstId());
		faultStepNameTxtField.setText(selFaultInfoVo.getFaultStepName());
		faultStepTypeTxtField
				.setText(selFaultInfoVo.getFaultStepType() == null ? msg.get( 195 ) : selFaultInfoVo.getFaultStepType().toString());
	}

	/* helpers */
	private void updateButs() {
		// Resolve is enabled only for faults whose status is doNothingCN or suspendRootProcInstCN;
		// every other status leaves it disabled. Each lookup button follows whether its step
		// instance id is non-null.
		if (selFaultInfoVo != null) {
			if ( selFaultInfoVo.getFaultStatus() == FaultStatus.doNothingCN 
				|| selFaultInfoVo.getFaultStatus() == FaultStatus.suspendRootProcInstCN)
				resolveBut.setEnabled(true);
			else
				resolveBut.setEnabled(false);
			if (selFaultInfoVo.getTriggerStepInstId() != null)
				triggerStepLookupBut.setEnabled(true);
			else
				triggerStepLookupBut.setEnabled(false);
			if (selFaultInfoVo.getFaultStepInstId() != null)
				faultStepLookupBut.setEnabled(true);
			else
				faultStepLookupBut.setEnabled(false);
		} else {
			resolveBut.setEnabled(false);
			triggerStepLookupBut.setEnabled(false);
			faultStepLookupBut.setEnabled(false);
		}
	}

	/**
	 * Disables all buttons and blanks every detail field; it also drops selFaultInfoVo, so later
	 * actions see no selection.
	 */
	private void clearSelectionFromPanel() {
		resolveBut.setEnabled(false);
		faultStepLookupBut.setEnabled(false);
		triggerStepLookupBut.setEnabled(false);
		selFaultInfoVo = null;
		faultInfoPanel.setFaultInfo(null);
		// objects details
		triggerStepInstObjidTxtField.setText("");
		triggerStepNameTxtField.setText("");
		triggerStepTypeTxtField.setText("");
		faultStepInstObjidTxtField.setText("");
		faultStepNameTxtField.setText("");
		faultStepTypeTxtField.setText("");
	}

	/**
	 * main actions
	 */
	class ProcInstFaultsPanel_resolveBut_actionAdapter implements
			java.awt.event.ActionListener {
		/**
		 * Forwards clicks on the resolve button to resolveBut_actionPerformed on the panel.
		 */
		ProcInstFaultsPanel adaptee;

		ProcInstFaultsPanel_resolveBut_actionAdapter(
				ProcInstFaultsPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.resolveBut_actionPerformed(e);
		}
	}

	/**
	 * action to be taken for "resolve" button
	 * @param e
	 */
	void resolveBut_actionPerformed(ActionEvent e) {
		// Starts as NO_OPTION so that, if no dialog is shown or an exception is thrown first, the
		// finally block does not reload.
		int option = JOptionPane.NO_OPTION;
		boolean triedToResolve = false;
		try {
			WindowUtil.startWaitCursor(this);
			if (selFaultInfoVo != null) {
				// resolve according to the fault recover kind
				if (selFaultInfoVo.getFaultFixKind() == FaultRecoverKind.goOnFromLastTxnCN) {
					option = JOptionPane.showConfirmDialog(this, msg.get(311),
							msg.get(194),
							JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION)
						DialogHelper.resolveFaultById(selFaultInfoVo
								.getFaultObjid(), m_topInstance.getExecDomain(),
								selFaultInfoVo.getCommitter(),
								selFaultInfoVo.getCommitterThread());
				}
				else if (selFaultInfoVo.getTriggerStepInstStatus() == StepInstStatus.finishedCN) {
					option = JOptionPane.showConfirmDialog(this, msg.get(310),
							msg.get(194),
							JOptionPane.OK_CANCEL_OPTION);
					// OK_OPTION and YES_OPTION have the same value, 0, so this test matches the OK
					// button of the OK/Cancel dialog.
					if (option == JOptionPane.YES_OPTION)
						DialogHelper.clearFaultById(selFaultInfoVo
								.getFaultObjid(), m_topInstance
								.getExecDomain());
				} else if (selFaultInfoVo.getFaultFixKind() == FaultRecoverKind.startCN) {
					option = JOptionPane.showConfirmDialog(this, msg.get(311),
							msg.get(194),
							JOptionPane.YES_NO_OPTION);
					if (option == JOptionPane.YES_OPTION)
						DialogHelper.startStepInstById(selFaultInfoVo
								.getTriggerStepInstId(), selFaultInfoVo
								.getFaultObjid(), selFaultInfoVo.getInParams(),
								m_topInstance.getExecDomain());
				} else if (selFaultInfoVo.getFaultFixKind() == FaultRecoverKind.finishCN
						|| selFaultInfoVo.getFaultFixKind() == FaultRecoverKind.finishAsyncCN)
					// let the user choose the recovery options first
					triedToResolve = ChooseRecoveryOptionsPanel.createDialog(
							(Frame) WindowUtil.getWindow(this), selFaultInfoVo,
							m_topInstance.getExecDomain(), msg.get(32)
									+ " - ", true);				
			}
		} catch (Exception ex) {
		    // Any failure from a dialog or DialogHelper call is shown with message key 314.
		    DialogException dlge = new DialogException( msg.get( 314 ), ex, 314 );
		    ErrorPanel.createErrorDialog( (Frame) WindowUtil.getWindow( this ), dlge );
		} finally {
			WindowUtil.stopWaitCursor(this);
			// The reload depends only on what the user chose, not on whether the call succeeded.
			// Because option is set before the DialogHelper call, a call that throws still leads
			// to a reload.
			if (option == JOptionPane.YES_OPTION || triedToResolve) {
				refreshTable();
				updateButs();
			}
		}
	}

	/**
	 * navigates to the selected fault step inst
	 * @param e
	 */
	void faultStepLookupBut_actionPerformed(ActionEvent e) {
		// Assumes the panel sits inside a DetailsFrame; its tree panel finds and shows the node of
		// the given step instance. The button is enabled only when this id is non-null.
		DetailsFrame frame = (DetailsFrame) WindowUtil.getWindow(this);
		frame.treePanel.findStepInstTreeNodeCb(selFaultInfoVo
				.getFaultStepInstId());
	}

	/**
	 * navigates to selected trigger step inst
	 * @param e
	 */
	void triggerStepLookupBut_actionPerformed(ActionEvent e) {
		// Same navigation as the fault step lookup, but it uses the trigger step instance id.
		DetailsFrame frame = (DetailsFrame) WindowUtil.getWindow(this);
		frame.treePanel.findStepInstTreeNodeCb(selFaultInfoVo
				.getTriggerStepInstId());
	}

	class ProcInstFaultsPanel_faultStepLookupBut_actionAdapter implements
			java.awt.event.ActionListener {
		/**
		 * Forwards clicks on the fault step lookup button to faultStepLookupBut_actionPerformed on
		 * the panel.
		 */
		ProcInstFaultsPanel adaptee;

		ProcInstFaultsPanel_faultStepLookupBut_actionAdapter(
				ProcInstFaultsPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.faultStepLookupBut_actionPerformed(e);
		}
	}

	class ProcInstFaultsPanel_triggerStepLookupBut_actionAdapter implements
			java.awt.event.ActionListener {
		/**
		 * Forwards clicks on the trigger step lookup button to
		 * triggerStepLookupBut_actionPerformed on the panel.
		 */
		ProcInstFaultsPanel adaptee;

		ProcInstFaultsPanel_triggerStepLookupBut_actionAdapter(
				ProcInstFaultsPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.triggerStepLookupBut_actionPerformed(e);
		}
	}

}
