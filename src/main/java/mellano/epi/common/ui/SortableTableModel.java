/*
 * Wraps a SimpleTableModel in a TableSorter and forwards row changes to it, so the sorter shows
 * the wrapped rows in its own order. The row and flag mutators go straight to the wrapped model;
 * only removeRow needs an index conversion.
 */
package mellano.epi.common.ui;

import javax.swing.table.JTableHeader;

public class SortableTableModel extends TableSorter
    implements RowInfoTableModel
{
    static final long serialVersionUID = 1L;
    private SimpleTableModel simpleModel = null;

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public SortableTableModel(SimpleTableModel tableModel)
    {
        simpleModel = tableModel;
        // simpleModel is set first, so the forwarding methods and the sorter share one model.
        super.setTableModel(simpleModel);
    }

    public SortableTableModel(SimpleTableModel tableModel, JTableHeader tableHeader)
    {
        this(tableModel);
        super.setTableHeader(tableHeader);
    }

    public SortableTableModel(String[] colNames)
    {
        // Starts with no rows and every column read-only.
        simpleModel = new SimpleTableModel(colNames, (Object[][])null);
        super.setTableModel(simpleModel);
    }

    public SortableTableModel(String[] colNames, JTableHeader tableHeader)
    {
        this(colNames);
        super.setTableHeader(tableHeader);
    }

    public void addRow(Object rowData[])
    {
        simpleModel.addRow(rowData);
    }

    public void addRow(Object rowData[], Object rowPassback)
    {
        simpleModel.addRow(rowData, rowPassback);
    }

    public void clear()
    {
        simpleModel.clear();
    }

    public void fillData(Object tableData[][])
    {
        simpleModel.fillData(tableData);
    }

    public void removeRow(int rowIndex)
    {
        // The index comes from the view, so it is mapped to the wrapped model's row before
        // removal.
        simpleModel.removeRow(super.modelIndex(rowIndex));
    }

    public void setIsEditable(boolean editable)
    {
        simpleModel.setIsEditable(editable);
    }

    public void setIsEditable(int colIndex, boolean editable)
    {
        simpleModel.setIsEditable(colIndex, editable);
    }
}
