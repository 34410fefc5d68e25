/*
 * Checks that SortableTableModel keeps each row's passback object with its row across ascending,
 * descending and unsorted order, and that view rows map to rows of the underlying SimpleTableModel
 * when setting, removing and adding rows. A last test checks that GridTableModel.deleteRow keeps a
 * JTable's selection on the same data row.
 */
package mellano.epi.common.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    /**
     * Rows are added in the order beta, alpha, gamma, so model rows 0, 1 and 2 hold vo-beta,
     * vo-alpha and vo-gamma.
     */
    private static SortableTableModel grid() {
        SortableTableModel model = new SortableTableModel(new String[] {"name", "objid"}, new JTableHeader());
        model.addRow(new Object[] {"beta", "2"}, "vo-beta");
        model.addRow(new Object[] {"alpha", "1"}, "vo-alpha");
        model.addRow(new Object[] {"gamma", "3"}, "vo-gamma");
        return model;
    }

    @Test
    void sortedGridKeepsEachRowsPassback() {
        SortableTableModel model = grid();
        model.setSortingStatus(0, TableSorter.ASCENDING);
        assertEquals("alpha", model.getValueAt(0, 0));
        assertEquals("vo-alpha", model.getRowPassback(0));
        assertEquals("vo-gamma", model.getRowPassback(2));

        model.setSortingStatus(0, TableSorter.DESCENDING);
        assertEquals("gamma", model.getValueAt(0, 0));
        assertEquals("vo-gamma", model.getRowPassback(0));
        assertEquals("vo-alpha", model.getRowPassback(2));
    }

    @Test
    void viewRowsMapToModelRowsForChanges() {
        SortableTableModel model = grid();
        model.setSortingStatus(0, TableSorter.ASCENDING);
        // a passback set on a view row lands on the row shown there
        model.setRowPassback(0, "vo-alpha-2");
        // View row 0 shows alpha, which is model row 1, so the new passback lands there.
        assertEquals("vo-alpha-2", ((SimpleTableModel) model.getTableModel()).getRowPassback(1));
        // SortableTableModel removes by view row
        model.removeRow(0);
        assertEquals(2, model.getRowCount());
        assertEquals("beta", model.getValueAt(0, 0));
        // a row added while sorted takes its sorted place
        model.addRow(new Object[] {"aaa", "4"}, "vo-aaa");
        assertEquals("vo-aaa", model.getRowPassback(0));
        // Rows outside 0 to 2 answer null instead of failing.
        assertNull(model.getRowPassback(-1));
        assertNull(model.getRowPassback(3));
        model.setSortingStatus(0, TableSorter.NOT_SORTED);
        // Unsorted, the rows return to model order beta, gamma, aaa, so vo-aaa is at row 2.
        assertEquals("vo-aaa", model.getRowPassback(2));
    }

    @Test
    void aDeletedGridRowLeavesTheTablesSelectionOnTheSameRow() {
        GridTableModel model = new GridTableModel(null, new String[] {"name"},
            new DisplayColumnOrder[] {DisplayColumnOrder.noneCN}, false, false,
            new Object[][] {{"alpha"}, {"beta"}, {"gamma"}});
        JTable table = new JTable(model);
        table.setRowSelectionInterval(2, 2);
        // Deleting row 1 moves gamma from row 2 to row 1, and the selection follows it.
        model.deleteRow(1);
        assertEquals(1, table.getSelectedRow());
        assertEquals("gamma", table.getValueAt(table.getSelectedRow(), 1));
    }
}
