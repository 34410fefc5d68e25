/*
 * Builds a Swing panel, shown inside a modal PathHelperDialog, for picking a database table from a
 * searchable list and optionally building a filter on one of its columns. The rows of the list
 * come from the subclass through getDbTables, which the constructor calls before the widgets are
 * laid out. Selecting a row initialises dbInfoSource for that table and fills the column combo box
 * with its plain columns. The helper button opens a PathHelperPanel whose chosen path is written
 * into the filter text. OK records the table name and a "column + filter" string and closes the
 * dialog; Cancel clears both. The caller then reads them through the getters.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.common.ui.SearchTable;
import mellano.epi.common.ui.SearchTableModel;
import mellano.epi.common.ui.SmartTextField;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;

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
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractDbTableSelectorPanel extends JPanel {
	static final long serialVersionUID = 1L;
	static final String EMPTY_STRING = "";
	/**
	 * Index of the row value that holds the table name. Every row returned by getDbTables must
	 * carry the name at this position.
	 */
	static final int TableNameColIndexCN = 1;
	static DynamicLocalMsg msg = Msg.def;
	private static ImageIcon searchIcon = IconMgr.getIconByName("search_16.png");

	/**
	 * Stays null until OK succeeds. Cancel sets it back to null, and selectedFilter follows the
	 * same rule.
	 */
	String selectedTableName = null;
	String selectedFilter = null;
	ParseKind parseKind = ParseKind.ignoreErrorsCN;
	PathContext[] baseContexts = null;
	PathHelperDialog modalDialog = null;
	SearchTableModel dbSearchModel = null;
	SearchTable dbSearchTable = null;
	DataPathInfoSource dbInfoSource = null;

	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	SmartTextField filterTextField = new SmartTextField();
	JPanel jPanel1 = new JPanel();
	JButton helperButton = new JButton();
	JButton cancelButton = new JButton();
	JButton okButton = new JButton();
	GridLayout gridLayout1 = new GridLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridLayout gridLayout2 = new GridLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JLabel columnLabel = new JLabel();
	JComboBox columnComboBox = new JComboBox();

	public AbstractDbTableSelectorPanel(ParseKind parseKind,
			DataPathInfoSource dbInfoSource, PathContext[] baseContexts,
			PathHelperDialog modalDialog) {
		super();
		this.parseKind = parseKind;
		this.dbInfoSource = dbInfoSource;
		// A null argument is replaced with the default contexts, so helperButton_actionPerformed
		// can always loop over baseContexts.
		if (baseContexts == null) {
			this.baseContexts = PathHelperPanel.getDefaultContexts();
		} else {
			this.baseContexts = baseContexts;
		}
		this.modalDialog = modalDialog;
		// getDbTables runs here, inside the superclass constructor. Fields that a subclass assigns
		// in its own constructor are not yet set while it runs.
		dbSearchModel = new SearchTableModel(new String[] { msg.get(9) },
				getDbTables());
		dbSearchTable = new SearchTable(dbSearchModel);
		// Layout failures are only printed, so the panel may be shown partly built.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public String getSelectedTable() {
		return this.selectedTableName;
	}

	public String getSelectedFilter() {
		return this.selectedFilter;
	}

	/**
	 * Reads the combo box at the moment of the call rather than a stored value. It can therefore
	 * return a column even after Cancel.
	 */
	public String getSelectedColumn() {
		Object obj = this.columnComboBox.getSelectedItem();
		return obj != null ? obj.toString() : null;
	}

	private void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		jLabel1.setText(msg.get(10));
		jLabel2.setText(msg.get(6));
		jPanel1.setLayout(gridLayout2);
		helperButton.setMargin(new Insets(0, 0, 0, 0));
		helperButton.setText(msg.get(8));
		helperButton.addActionListener(new DbTableSelector_helperButton_actionAdapter(
				this));
		helperButton.setIcon(searchIcon);
		cancelButton.setMargin(new Insets(2, 2, 2, 2));
		cancelButton.setText(msg.get(4));
		cancelButton
				.addActionListener(new DbTableSelector_cancelButton_actionAdapter(
						this));
		okButton.setMargin(new Insets(2, 2, 2, 2));
		okButton.setText(msg.get(7));
		okButton
				.addActionListener(new DbTableSelector_okButton_actionAdapter(
						this));
		gridLayout2.setColumns(3);
		gridLayout2.setHgap(10);
		filterTextField
				.addKeyListener(new DbTableSelectorPanel_filterTextField_keyAdapter(
						this));
		columnLabel.setText(msg.get(5));
		jPanel1.add(okButton);
		jPanel1.add(cancelButton);
		jPanel1.add(helperButton);
		jScrollPane1.getViewport().add(dbSearchTable);
		this.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 10), 0, 0));
		this.add(jPanel1, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(20, 10, 12, 10), 0, 0));
		this.add(jScrollPane1, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						7, 10, 0, 10), 0, 0));
		this.add(columnComboBox, new GridBagConstraints(0, 3, 1, 1, 0.3, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(7, 10, 0, 10), 0, 0));
		this.add(filterTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(7, 0, 0, 10), 0, 0));
		this.add(columnLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						15, 10, 0, 0), 0, 0));
		this.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						15, 10, 0, 10), 0, 0));
		// Column, filter, helper and OK controls start disabled until a row is selected. OK is
		// later enabled by the filter text being non-empty, not by the row selection.
		columnComboBox.setEnabled(false);
		filterTextField.setEnabled(false);
		okButton.setEnabled(false);
		helperButton.setEnabled(false);
		dbSearchTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setupDbSearchTableSelectionListener();
	}

	protected abstract Object[][] getDbTables();

	/**
	 * On each selection change, enables the filter controls and reloads the column list for the
	 * newly selected table. When the selection is cleared, it disables them again.
	 */
	void setupDbSearchTableSelectionListener() {
		ListSelectionModel sm = dbSearchTable.getSelectionModel();
		sm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				int selIdx = dbSearchTable.getSelectedRow();
				if (selIdx >= 0) {
					dbSearchTable.scrollRectToVisible(dbSearchTable.getCellRect(
							selIdx, 0, true));
					columnComboBox.setEnabled(true);
					filterTextField.setEnabled(true);
					helperButton.setEnabled(true);
					// Clears the list first so that columns of the previously selected table never
					// remain.
					columnComboBox.removeAllItems();
					List columnList = new ArrayList();
					try {
						String dbTableName = dbSearchTable.getValueAt(selIdx,
								TableNameColIndexCN).toString();
						// Re-initialises the shared info source for this table. Every field it
						// reports is cast to AbstractDbPathFieldInfo, so the source must produce
						// that type.
						dbInfoSource.init(new DbContextData(dbTableName));
						int fieldCnt = dbInfoSource.getFieldCount();

						for (int i = 0; i < fieldCnt; i++) {
							AbstractDbPathFieldInfo fieldInfo = (AbstractDbPathFieldInfo) dbInfoSource
									.getFieldInfo(i);
							// Only plain database columns are offered. Relation, flex and property
							// entries are left out.
							if (fieldInfo.getKind() == FieldKind.dbFieldCN) {
								columnList.add(fieldInfo.getName());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the list is emptied, so the combo box stays empty rather
						// than half filled.
						columnList.clear();
					}
					// Uses the natural String order, which is case-sensitive, so "Zip" sorts
					// before "amount".
					Collections.sort(columnList);
					for (int i = 0; i < columnList.size(); i++) {
						columnComboBox.addItem(columnList.get(i));
					}
				} else {
					// The OK button is left as it is here. The filter key listener, or the
					// hideFilter listener, controls it.
					columnComboBox.setEnabled(false);
					filterTextField.setEnabled(false);
					helperButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Does nothing when no row is selected. Otherwise it joins the chosen column and the filter
	 * text. Column AMOUNT with filter ">5" gives "AMOUNT>5". With filter "like 'A%'" it gives
	 * "AMOUNT like 'A%'".
	 */
	public void okButton_actionPerformed(ActionEvent e) {
		int selIdx = dbSearchTable.getSelectedRow();
		if (selIdx >= 0) {
			String space = " ";

			String filterText = filterTextField.getText();
			// No separating space is added when the filter already begins with a comparison
			// character or a space.
			if (filterText.startsWith("!") || filterText.startsWith(">")
					|| filterText.startsWith("<") || filterText.startsWith("=")
					|| filterText.startsWith(" ")) {
				space = "";
			}
			selectedTableName = dbSearchTable.getValueAt(selIdx,
					TableNameColIndexCN).toString();
			selectedFilter = columnComboBox.getSelectedItem() + space
					+ filterText;
			// Closing the dialog returns control to its caller, which reads the results through
			// the getters.
			modalDialog.dispose();
		}
	}

	public void cancelButton_actionPerformed(ActionEvent e) {
		selectedTableName = null;
		selectedFilter = null;
		modalDialog.dispose();
	}
	
	/**
	 * Looks for the first base context whose path prefix occurs anywhere in the filter text,
	 * ignoring case. It splits the text at that point: the part before the prefix is kept as lhs,
	 * and the rest seeds the path helper. For a context with prefix "X." and text "= x.total", the
	 * split gives lhs "= " and initial path "x.total".
	 */
	public void helperButton_actionPerformed(ActionEvent e) {
		DbPathInfoSource infoSource = new DbPathSchemaInfo();
		List contexts = new ArrayList();
		for (int i = 0; i < baseContexts.length; i++) {
			contexts.add(baseContexts[i]);
		}
		String lhs = EMPTY_STRING;
		String initPath = filterTextField.getText();
		PathContext dfltContext = null;
		for (int i = 0; i < contexts.size(); i++) {
			PathContext pCtx = (PathContext) contexts.get(i);
			int idx = initPath.toUpperCase().indexOf(
					pCtx.getPathPrefix(null).toUpperCase());
			if (idx >= 0) {
				dfltContext = pCtx;
				lhs = initPath.substring(0, idx);
				initPath = initPath.substring(idx);
				break;
			}
		}
		// When no prefix matches, the whole text becomes lhs and the helper starts without a path,
		// so the chosen path is appended to the existing text.
		if (dfltContext == null) {
			lhs = initPath;
			initPath = null;
		}
		PathHelperPanel pathHelperPanel = new PathHelperPanel(initPath,
				SelectionConstraint.requireFieldCN, parseKind, true,
				contexts, dfltContext);
		PathSelection selectedPath = pathHelperPanel.showDialog();
		// A null selection, from a cancelled helper, leaves the filter text unchanged.
		if (selectedPath != null) {
			filterTextField.setText(lhs + selectedPath.getPath());
		}
		// setText does not fire key events, so the OK state is re-evaluated by a direct call.
		filterTextField_keyReleased(null);
		if (infoSource != null) {
			infoSource.release();
		}
	}
	
	/**
	 * OK is enabled whenever the filter has any characters, including text that is only spaces.
	 */
	public void filterTextField_keyReleased(KeyEvent e) {
		if (this.filterTextField.getText().length() > 0) {
			this.okButton.setEnabled(true);
		} else {
			this.okButton.setEnabled(false);
		}
	}

	/**
	 * Forwards button clicks to the panel method of the same name. The other adapters below follow
	 * the same pattern for Cancel, OK and filter key releases.
	 */
	static class DbTableSelector_helperButton_actionAdapter implements
			ActionListener {
		private AbstractDbTableSelectorPanel adaptee;

		DbTableSelector_helperButton_actionAdapter(AbstractDbTableSelectorPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.helperButton_actionPerformed(e);
		}
	}

	static class DbTableSelector_cancelButton_actionAdapter implements
			ActionListener {
		private AbstractDbTableSelectorPanel adaptee;

		DbTableSelector_cancelButton_actionAdapter(AbstractDbTableSelectorPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.cancelButton_actionPerformed(e);
		}
	}

	static class DbTableSelector_okButton_actionAdapter implements
			ActionListener {
		private AbstractDbTableSelectorPanel adaptee;

		DbTableSelector_okButton_actionAdapter(AbstractDbTableSelectorPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.okButton_actionPerformed(e);
		}
	}

	static class DbTableSelectorPanel_filterTextField_keyAdapter extends
			KeyAdapter {
		private AbstractDbTableSelectorPanel adaptee;

		DbTableSelectorPanel_filterTextField_keyAdapter(AbstractDbTableSelectorPanel adaptee) {
			this.adaptee = adaptee;
		}

		public void keyReleased(KeyEvent e) {
			adaptee.filterTextField_keyReleased(e);
		}
	}

	/**
	 * Switches the panel to table-only selection. The filter label, field and helper button are
	 * hidden. An extra selection listener enables OK whenever a row is selected, since no filter
	 * text can be typed. The listener added during construction still runs and still fills the
	 * column combo box.
	 */
	protected void hideFilter() {
		jLabel2.setVisible(false);
		filterTextField.setVisible(false);
		helperButton.setVisible(false);
		ListSelectionModel sm = dbSearchTable.getSelectionModel();
		sm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				okButton.setEnabled(dbSearchTable.getSelectedRow() >= 0);
			}
		});
	}
}
