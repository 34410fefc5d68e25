/*
 * Displays a SearchTableModel whose row 0 is a filter row. Its cells past column 0 get a
 * GridCellEditor and a highlighted GridCellRenderer, while the other rows alternate background
 * colours. As a DocumentListener, each text change copies the active editor's value into the
 * model, reruns the model's filter and refreshes the whole table. The selection getters hide row 0
 * from callers.
 */
package mellano.epi.common.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SearchTable
extends JTable
implements DocumentListener, ActionListener
{
	static final long serialVersionUID = 1L;
	private static Color oddRowColor = new Color(236,236,236);
    private static Color evenRowColor = new Color(255,255,255);
    private static Color adhocBackground = new Color(255,255,200);

	public SearchTable(SearchTableModel tableModel)
	{
		super(tableModel);		
		this.setRowHeight(20);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// Commits the current edit before the command is printed.
		editingStopped(null);
		if (event.getActionCommand() != null)
			System.out.println(event.getActionCommand());
	}
	
	public void columnAdded(TableColumnModelEvent e)
	{
		super.columnAdded(e);
		// Matches a column inserted at index 0, keeping the first column narrow: 30 pixels
		// preferred, with 15 to 45 allowed.
		if (e.getFromIndex() == 0 && e.getToIndex() == 0)
		{
			this.getColumnModel().getColumn(0).setPreferredWidth(30);
			this.getColumnModel().getColumn(0).setMaxWidth(45);
			this.getColumnModel().getColumn(0).setMinWidth(15);			
		}		
	}
	
	public TableCellEditor getCellEditor(int row, int column) 
	{
		if (row == 0 && column > 0)
			return new GridCellEditor(false);
		else
			return super.getCellEditor(row, column);
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) 
	{
		if (row == 0)
			return new GridCellRenderer(false, adhocBackground);
		
		// Relies on the default renderer being a JLabel; its background is reset on every call, so
		// rows 1, 3 and 5 get the odd-row colour and rows 2 and 4 the even one.
		JLabel label = (JLabel) super.getCellRenderer(row, column);
		if (row % 2 == 1)
			label.setBackground(oddRowColor);
		else
			label.setBackground(evenRowColor);
			
		return (TableCellRenderer) label;
	}
	
	public int getSelectedRow()
	{
		int selRowIdx = super.getSelectedRow();
		// The filter row counts as no selection, so selecting row 0 yields -1.
		if (selRowIdx == 0)
			return -1;
		else
			return selRowIdx;
	}
	
	public int[] getSelectedRows()
	{
		int[] selectedRows = super.getSelectedRows();
		
		int[] retValue = null;
		
		if (selectedRows.length != 0)
		{
			// JTable returns the indices in ascending order, so a selected filter row is always
			// first; for example {0, 2, 5} becomes {2, 5}.
			if (selectedRows[0] == 0)
			{
				retValue = new int[selectedRows.length-1];
				System.arraycopy(selectedRows, 1, retValue, 0, selectedRows.length-1);
			}
			else
			{
				retValue = selectedRows;
			}
		} 
		else
		{
			retValue = selectedRows;
		}
		
		return retValue;
	}	
	
	// *** Start DocumentListener implementation
	public void changedUpdate(DocumentEvent event)
	{
		adhocRowEditing();
	}
	
	public void insertUpdate(DocumentEvent event)
	{
		adhocRowEditing();
	}
	
	public void removeUpdate(DocumentEvent event)
	{
		adhocRowEditing();
	}
	
	// *** End DocumentListener implementation
	
	private void adhocRowEditing()
	{
		// The no-argument getCellEditor returns the editor in use, or null when nothing is being
		// edited; its pending value is written into the cell being edited so the filter sees it.
		TableCellEditor editor = this.getCellEditor();
		if (editor != null)
		{
			Object value = editor.getCellEditorValue();
			this.setValueAt(value, editingRow, editingColumn);			
		}
		
		// executeAdhoc returns true in every case, so after each keystroke the table is told that
		// all rows changed.
		if (((SearchTableModel)getModel()).executeAdhoc())
			tableChanged(new TableModelEvent(this.getModel()));
	}
}
