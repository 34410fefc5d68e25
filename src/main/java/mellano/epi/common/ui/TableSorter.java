package mellano.epi.common.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorting decorator over another table model. The wrapped model keeps its rows in their own
 * order; the sorter shows them in the order of the sorted columns and maps each view row back to
 * its model row ({@link #modelIndex(int)}), so a row's passback object
 * ({@link RowInfoTableModel}) stays with its row whatever the order.
 * <p>
 * Clicking a column header of the installed table header cycles that column through not sorted,
 * ascending and descending; a plain click drops the other columns' sorting, a click with Ctrl
 * adds the column as a further sort key, and Shift cycles the other way.
 * <p>
 * Subclasses that hold their own rows (such as {@link GridTableModel}) use the no-argument
 * constructor and override the data methods; with no wrapped model the sorter does nothing.
 */
public class TableSorter extends AbstractTableModel implements RowInfoTableModel
{
    static final long serialVersionUID = 1L;

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    /**
     * Marks a column that is not a sort key. It is tested by identity and never added to
     * sortingColumns.
     */
    private static final Directive EMPTY_DIRECTIVE = new Directive(-1, NOT_SORTED);

    protected TableModel tableModel = null;

    /** View row to model row; built lazily, null while it must be rebuilt. */
    private int[] viewToModel = null;
    /** Model row to view row; built lazily from viewToModel. */
    private int[] modelToView = null;

    private JTableHeader tableHeader = null;
    private MouseListener mouseListener = new MouseHandler();
    private TableModelListener tableModelListener = new TableModelHandler();
    /** Sort keys, the first one deciding first. */
    private List sortingColumns = new ArrayList();

    public TableSorter()
    {
    }

    public TableSorter(TableModel tableModel)
    {
        this();
        setTableModel(tableModel);
    }

    public TableSorter(TableModel tableModel, JTableHeader tableHeader)
    {
        this();
        setTableHeader(tableHeader);
        setTableModel(tableModel);
    }

    public TableModel getTableModel()
    {
        return tableModel;
    }

    public void setTableModel(TableModel tableModel)
    {
        if (this.tableModel != null)
        {
            this.tableModel.removeTableModelListener(tableModelListener);
        }
        this.tableModel = tableModel;
        if (this.tableModel != null)
        {
            this.tableModel.addTableModelListener(tableModelListener);
        }
        // A new model invalidates both row maps, and its column count may differ, so the whole
        // structure is reported as changed.
        clearSortingState();
        fireTableStructureChanged();
    }

    public JTableHeader getTableHeader()
    {
        return tableHeader;
    }

    public void setTableHeader(JTableHeader tableHeader)
    {
        // Puts back the renderer this sorter wrapped, so moving to another header does not leave
        // an arrow renderer behind.
        if (this.tableHeader != null)
        {
            this.tableHeader.removeMouseListener(mouseListener);
            TableCellRenderer renderer = this.tableHeader.getDefaultRenderer();
            if (renderer instanceof SortableHeaderRenderer)
            {
                this.tableHeader.setDefaultRenderer(((SortableHeaderRenderer) renderer).tableCellRenderer);
            }
        }
        this.tableHeader = tableHeader;
        if (this.tableHeader != null)
        {
            this.tableHeader.addMouseListener(mouseListener);
            this.tableHeader.setDefaultRenderer(
                new SortableHeaderRenderer(this.tableHeader.getDefaultRenderer()));
        }
    }

    public boolean isSorting()
    {
        return sortingColumns.size() != 0;
    }

    /**
     * A column that is not a sort key reports NOT_SORTED, through EMPTY_DIRECTIVE.
     */
    public int getSortingStatus(int column)
    {
        return getDirective(column).direction;
    }

    /**
     * Sets how one column sorts: {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}.
     * A column that is already a sort key keeps its place among the keys.
     */
    public void setSortingStatus(int column, int status)
    {
        Directive directive = getDirective(column);
        // Any existing key for the column is removed and a new one appended, so after the call a
        // sorted column is always the last key. NOT_SORTED only removes it.
        if (directive != EMPTY_DIRECTIVE)
        {
            sortingColumns.remove(directive);
        }
        if (status != NOT_SORTED)
        {
            sortingColumns.add(new Directive(column, status));
        }
        sortingStatusChanged();
    }

    public void cancelSorting()
    {
        sortingColumns.clear();
        sortingStatusChanged();
    }

    /**
     * Maps a row of the view (as the JTable shows it) to the row of the wrapped model.
     */
    public int modelIndex(int viewIndex)
    {
        // With no model or no sort keys, view rows are model rows and no map is built.
        if (tableModel == null || !isSorting())
        {
            return viewIndex;
        }
        // viewIndex must lie within 0 to row count - 1, or the array lookup throws.
        return getViewToModel()[viewIndex];
    }

    /**
     * Maps a row of the wrapped model to the row the view shows it at.
     */
    public int viewIndex(int modelIndex)
    {
        if (tableModel == null || !isSorting())
        {
            return modelIndex;
        }
        return getModelToView()[modelIndex];
    }

    // ------------------------------------------------------------------------
    // RowInfoTableModel
    // ------------------------------------------------------------------------

    /**
     * Returns the passback object of the given view row, taken from the wrapped model's row it
     * shows; null when the row is out of range or the wrapped model keeps no passbacks.
     */
    public Object getRowPassback(int viewRow)
    {
        // Out-of-range rows give null instead of reaching the wrapped model. In range, the view
        // row is mapped to its model row first.
        if (!(tableModel instanceof RowInfoTableModel) || viewRow < 0 || viewRow >= getRowCount())
        {
            return null;
        }
        return ((RowInfoTableModel) tableModel).getRowPassback(modelIndex(viewRow));
    }

    public void setRowPassback(int viewRow, Object pb)
    {
        if (!(tableModel instanceof RowInfoTableModel) || viewRow < 0 || viewRow >= getRowCount())
        {
            return;
        }
        ((RowInfoTableModel) tableModel).setRowPassback(modelIndex(viewRow), pb);
    }

    // ------------------------------------------------------------------------
    // TableModel
    // ------------------------------------------------------------------------

    public int getRowCount()
    {
        return (tableModel == null) ? 0 : tableModel.getRowCount();
    }

    public int getColumnCount()
    {
        return (tableModel == null) ? 0 : tableModel.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return (tableModel == null) ? super.getColumnName(column) : tableModel.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return (tableModel == null) ? super.getColumnClass(column) : tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return (tableModel == null) ? false : tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column)
    {
        return (tableModel == null) ? null : tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object aValue, int row, int column)
    {
        if (tableModel != null)
        {
            tableModel.setValueAt(aValue, modelIndex(row), column);
        }
    }

    // ------------------------------------------------------------------------
    // Sorting
    // ------------------------------------------------------------------------

    protected int compareValues(Object o1, Object o2)
    {
        // Empty cells come first; values of one comparable kind compare naturally (numbers as
        // numbers, dates by time); anything else by its text.
        if (o1 == null && o2 == null)
        {
            return 0;
        }
        if (o1 == null)
        {
            return -1;
        }
        if (o2 == null)
        {
            return 1;
        }
        // Tested both ways because isInstance only holds from a class to its subclasses. A
        // base-class value before a subclass value passes the first test. The reverse passes the
        // second, negated so the sign still means o1 against o2.
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
        {
            return ((Comparable) o1).compareTo(o2);
        }
        if (o2 instanceof Comparable && o2.getClass().isInstance(o1))
        {
            return -((Comparable) o2).compareTo(o1);
        }
        // Mixed kinds compare as text: Integer 10 against String "9" gives "10" before "9".
        return o1.toString().compareTo(o2.toString());
    }

    private Directive getDirective(int column)
    {
        for (int i = 0; i < sortingColumns.size(); i++)
        {
            Directive directive = (Directive) sortingColumns.get(i);
            if (directive.column == column)
            {
                return directive;
            }
        }
        return EMPTY_DIRECTIVE;
    }

    private void sortingStatusChanged()
    {
        clearSortingState();
        fireTableDataChanged();
        if (tableHeader != null)
        {
            tableHeader.repaint();
        }
    }

    private void clearSortingState()
    {
        viewToModel = null;
        modelToView = null;
    }

    private int[] getViewToModel()
    {
        if (viewToModel == null)
        {
            // Rows are read when the map is built; every model event that may move rows clears it,
            // so the next lookup rebuilds it.
            int rowCount = tableModel.getRowCount();
            Row[] rows = new Row[rowCount];
            for (int row = 0; row < rowCount; row++)
            {
                rows[row] = new Row(row);
            }
            // Arrays.sort is stable, so rows that compare equal keep the wrapped model's order.
            if (isSorting())
            {
                Arrays.sort(rows);
            }
            viewToModel = new int[rowCount];
            for (int i = 0; i < rowCount; i++)
            {
                viewToModel[i] = rows[i].modelIndex;
            }
        }
        return viewToModel;
    }

    private int[] getModelToView()
    {
        if (modelToView == null)
        {
            int[] v2m = getViewToModel();
            modelToView = new int[v2m.length];
            for (int i = 0; i < v2m.length; i++)
            {
                // Inverse of viewToModel: if view row 0 shows model row 3, modelToView[3] is 0.
                modelToView[v2m[i]] = i;
            }
        }
        return modelToView;
    }

    protected Icon getHeaderRendererIcon(int column, int size)
    {
        Directive directive = getDirective(column);
        if (directive == EMPTY_DIRECTIVE)
        {
            return null;
        }
        // The key's position, 0 for the first, sets how small its arrow is drawn.
        return new Arrow(directive.direction == DESCENDING, size, sortingColumns.indexOf(directive));
    }

    // ------------------------------------------------------------------------
    // Helper classes
    // ------------------------------------------------------------------------

    /**
     * One row of the wrapped model, compared by the sort keys in turn.
     */
    private class Row implements Comparable
    {
        private int modelIndex;

        Row(int index)
        {
            this.modelIndex = index;
        }

        public int compareTo(Object o)
        {
            int row1 = modelIndex;
            int row2 = ((Row) o).modelIndex;

            // Keys are tried in list order and the first non-zero result decides. Direction only
            // flips the sign, so empty cells come first ascending and last descending.
            for (int i = 0; i < sortingColumns.size(); i++)
            {
                Directive directive = (Directive) sortingColumns.get(i);
                int column = directive.column;
                int comparison = compareValues(tableModel.getValueAt(row1, column),
                                               tableModel.getValueAt(row2, column));
                if (comparison != 0)
                {
                    return directive.direction == DESCENDING ? -comparison : comparison;
                }
            }
            return 0;
        }
    }

    /**
     * Keeps the sorter in step with the wrapped model and passes its changes on.
     */
    private class TableModelHandler implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            // A new structure makes the sort keys meaningless.
            if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW)
            {
                sortingColumns.clear();
                clearSortingState();
                fireTableChanged(e);
                if (tableHeader != null)
                {
                    tableHeader.repaint();
                }
                return;
            }

            // Without sorting, view rows are model rows and the event holds as it is.
            if (!isSorting())
            {
                clearSortingState();
                fireTableChanged(e);
                return;
            }

            // One changed cell in a column that is not a sort key keeps the order: pass it on
            // at its view row.
            int column = e.getColumn();
            // Only an UPDATE of one row, in a column that is not a sort key, cannot move rows.
            // modelToView must already be built, and the length check keeps the lookup inside the
            // map.
            if (e.getFirstRow() == e.getLastRow()
                && column != TableModelEvent.ALL_COLUMNS
                && getSortingStatus(column) == NOT_SORTED
                && modelToView != null
                && e.getType() == TableModelEvent.UPDATE
                && e.getFirstRow() < modelToView.length)
            {
                int viewIndex = getModelToView()[e.getFirstRow()];
                fireTableChanged(new TableModelEvent(TableSorter.this, viewIndex, viewIndex,
                                                     column, e.getType()));
                return;
            }

            // Anything else may move rows: sort again.
            clearSortingState();
            // Any row may have moved, so the whole table is reported as changed.
            fireTableDataChanged();
        }
    }

    /**
     * Cycles the clicked column's sorting.
     */
    private class MouseHandler extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            JTableHeader h = (JTableHeader) e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
            // getColumnIndexAtX gives -1 for a click beyond the last column.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0)
            {
                return;
            }
            // Sort keys hold model columns, so a dragged column still sorts its own data.
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            if (column != -1)
            {
                // Read before cancelSorting, which would otherwise reset this column to
                // NOT_SORTED.
                int status = getSortingStatus(column);
                if (!e.isControlDown())
                {
                    cancelSorting();
                }
                // Not sorted, ascending, descending and round again; Shift goes the other way.
                status = status + (e.isShiftDown() ? -1 : 1);
                // Adding 4 keeps the operand positive, since Java's % keeps the sign. Ascending
                // 1+1=2 gives 6%3-1=-1, descending. Descending -1+1=0 gives 4%3-1=0, not sorted.
                // Not sorted 0+1=1 gives 5%3-1=1, ascending. With Shift, 0-1=-1 gives 3%3-1=-1.
                status = (status + 4) % 3 - 1;
                setSortingStatus(column, status);
            }
        }
    }

    /**
     * Up or down arrow shown in a sorted column's header; smaller for later sort keys.
     */
    private static class Arrow implements Icon
    {
        private boolean descending;
        private int size;
        private int priority;

        Arrow(boolean descending, int size, int priority)
        {
            this.descending = descending;
            this.size = size;
            this.priority = priority;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Each later key shrinks by 0.8. With a font size of 12: the first key gets dx 6, the
            // second 4 (6*0.8=4.8, truncated) and the third 3 (6*0.64=3.84).
            int dx = (int) (size / 2 * Math.pow(0.8, priority));
            // AWT's y grows downwards, so a positive dy puts the point below the base for
            // descending.
            int dy = descending ? dx : -dx;
            // Align with the text's baseline.
            y = y + 5 * size / 6 + (descending ? -dy : 0);
            int shift = descending ? 1 : -1;
            // Undone at the end so the Graphics is not left shifted for the rest of the header's
            // painting.
            g.translate(x, y);

            g.setColor(c.getForeground().darker());
            g.drawLine(dx / 2, dy, 0, 0);
            // Each slanted edge is drawn twice, one pixel apart, to thicken it.
            g.drawLine(dx / 2, dy + shift, 0, shift);
            g.drawLine(dx / 2, dy, dx, 0);
            g.drawLine(dx / 2, dy + shift, dx, shift);
            g.drawLine(dx, 0, 0, 0);

            g.translate(-x, -y);
        }

        public int getIconWidth()
        {
            return size;
        }

        public int getIconHeight()
        {
            return size;
        }
    }

    /**
     * Header renderer that adds the sort arrow to the renderer the header had.
     */
    private class SortableHeaderRenderer implements TableCellRenderer
    {
        private TableCellRenderer tableCellRenderer;

        SortableHeaderRenderer(TableCellRenderer tableCellRenderer)
        {
            this.tableCellRenderer = tableCellRenderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            Component c = tableCellRenderer.getTableCellRendererComponent(table, value,
                                                                         isSelected, hasFocus, row, column);
            // Only a JLabel can take the icon; other components are returned unchanged.
            if (c instanceof JLabel)
            {
                JLabel l = (JLabel) c;
                // Text goes left of the icon, so the arrow follows the column title.
                l.setHorizontalTextPosition(JLabel.LEFT);
                // The header passes a view column, but sort keys are model columns.
                int modelColumn = table.convertColumnIndexToModel(column);
                l.setIcon(getHeaderRendererIcon(modelColumn, l.getFont().getSize()));
            }
            return c;
        }
    }

    /**
     * A sort key: a column of the wrapped model and its direction.
     */
    private static class Directive
    {
        private int column;
        private int direction;

        Directive(int column, int direction)
        {
            this.column = column;
            this.direction = direction;
        }
    }
}
