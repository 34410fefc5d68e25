/*
 * Stores table rows as Object arrays, each with an optional passback object, plus column names and
 * one editable flag per column, all false at first. The row mutators replace, append, move or
 * remove rows and fire a whole-table data change. setValueAt writes one cell in place and fires a
 * cell update. Missing or null cells read as an empty string. SortableTableModel wraps this model
 * and forwards its row mutators here.
 */
package mellano.epi.common.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SimpleTableModel extends AbstractTableModel
    implements RowInfoTableModel
{
    static final long serialVersionUID = 1L;
    protected static final String EmptyString = new String("");
    String[] columnNames = null;
    /**
     * Created only when column names are given; isCellEditable and setIsEditable(boolean) depend
     * on it.
     */
    boolean[] editableCols = null;
    private ArrayList/*<Row>*/ tableRows = new ArrayList/*<Row>*/();

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public SimpleTableModel(String[] colNames, Object tableData[][])
    {
        // Stored as given; the column count comes from this array, while each row may be shorter
        // or longer.
        columnNames = colNames;

        if(columnNames != null)
        {
            editableCols = new boolean[columnNames.length];
            for(int i = 0; i < editableCols.length; i++)
            {
                editableCols[i] = false;
            }
        }

        if(tableData != null)
        {
            fillData(tableData);
        }
    }

    public void addRow(Object rowData[])
    {
        // The caller's array is kept as the row, so later changes to it show in the table.
        Row row = new Row(rowData, null);
        tableRows.add(row);
        // Signals a whole-table change rather than a single inserted row.
        super.fireTableDataChanged();
    }

    public void addRow(Object rowData[], Object rowPassback)
    {
        Row row = new Row(rowData, rowPassback);
        tableRows.add(row);
        super.fireTableDataChanged();
    }

    public void clear()
    {
        tableRows.clear();
        super.fireTableDataChanged();
    }

    public void fillData(Object tableData[][])
    {
        // Requires non-null tableData; each inner array becomes a row with no passback.
        tableRows.clear();

        for(int i = 0; i < tableData.length; i++)
        {
            tableRows.add(new Row(tableData[i], null));
        }

        super.fireTableDataChanged();
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // TableModel
    // ------------------------------------------------------------------------

    public Class getColumnClass(int col)
    {
        // The column class is taken from the value in the first row
        return getValueAt(0, col).getClass();
    }

    public int getColumnCount()
    {
        if(columnNames != null)
        {
            return columnNames.length;
        }

        return 0;
    }

    public String getColumnName(int col)
    {
        if(columnNames != null)
        {
            return columnNames[col];
        }

        return EmptyString;
    }

    public int getRowCount()
    {
        if(tableRows != null)
        {
            return tableRows.size();
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // RowInfoTableModel
    // ------------------------------------------------------------------------

    public Object getRowPassback(int rowIndex)
    {
        Object pb = null;

        // Indices at or past the row count give null, and so do rows added without a passback.
        if(rowIndex < tableRows.size())
        {
            Row row = (Row)tableRows.get(rowIndex);
            pb = row.passback;
        }

        return pb;
    }

    public void setRowPassback(int rowIndex, Object pb)
    {
        if(rowIndex < tableRows.size())
        {
            Row row = (Row)tableRows.get(rowIndex);
            row.passback = pb;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // AbstractTableModel
    // ------------------------------------------------------------------------

    public Object getValueAt(int rowIndex, int colIndex)
    {
        if(rowIndex < tableRows.size())
        {
            Row             row = (Row)tableRows.get(rowIndex);

            // Rows may differ in length; asking for column 2 of the row {"a"} returns the empty
            // string.
            if(colIndex < row.data.length)
            {
                return ((row.data[colIndex] == null) ? EmptyString
                                                     : row.data[colIndex]);
            }
        }

        return EmptyString;
    }

    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        // Needs column names to have been given, since editableCols exists only then.
        return editableCols[colIndex];
    }

    public void moveRow(int fromIndex, int toIndex)
    {

        // Clamps fromIndex to an existing row and removes that row, then clamps toIndex to the
        // shortened list, so the row may be appended. With three rows, moveRow(5, -1) moves the
        // last row to the top. The table needs at least one row.
        fromIndex = Math.min(Math.max(0, fromIndex), tableRows.size()-1);
        Row row = (Row)tableRows.remove(fromIndex);
        toIndex = Math.min(Math.max(0, toIndex), tableRows.size());
        tableRows.add(toIndex, row);
        super.fireTableDataChanged();
    }

    public void removeRow(int rowIndex)
    {
        // An out-of-range index is ignored, but the change event still fires.
        if(rowIndex >= 0 && rowIndex < tableRows.size())
        {
            tableRows.remove(rowIndex);
        }

        super.fireTableDataChanged();
    }

    public void setIsEditable(boolean editable)
    {
        // Sets every column at once; editableCols must exist.
        for(int i = 0; i < editableCols.length; i++)
        {
            editableCols[i] = editable;
        }
    }

    public void setIsEditable(int colIndex, boolean editable)
    {
        if(editableCols != null)
        {
            // Out-of-range indices are ignored.
            if(colIndex >= 0 && colIndex < editableCols.length)
            {
            editableCols[colIndex] = editable;
            }
        }
    }

    public void setValueAt(Object value, int rowIndex, int colIndex)
    {
        // Writes into the row's own array in place, which is the array the caller supplied;
        // out-of-range cells are ignored and fire no event.
        if(rowIndex < tableRows.size())
        {
            Row             row = (Row)tableRows.get(rowIndex);

            if(colIndex < row.data.length)
            {
                row.data[colIndex] = value;
                super.fireTableCellUpdated(rowIndex, colIndex);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // PRIVATE STUFF                                                          //
    ////////////////////////////////////////////////////////////////////////////

    /** Row is a container for row data and passback. This passback cannot be
     *  stored as a column, as it is not necessarily listed among columns.
     */
    static class Row
    {
        /**
         * Cells by column, possibly a different length than columnNames.
         */
        Object[] data = null;
        Object passback = null;

        Row(Object[] rowData, Object rowPassback)
        {
            data = rowData;
            passback = rowPassback;
        }
    }
}
