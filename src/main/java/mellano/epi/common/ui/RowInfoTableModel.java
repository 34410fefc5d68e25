package mellano.epi.common.ui;

import javax.swing.table.TableModel;

/**
 * RowInfoTableModel specifies information possessed by table models
 * which is needed for tables like process table.<p>  A row can have a
 * passback object, which is associated with a row, rather than a
 * column.
 */
public interface RowInfoTableModel extends TableModel
{
    /**
     * Gets row passback object.  If no such object, null, or if
     * rowIndex is out-of-range, null is returned.
     *
     * @param rowIndex Row index.
     *
     * @return Passback object.
     */
    public Object getRowPassback(int rowIndex);

    /**
     * Sets row passback object.  If rowIndex is out-of-range, no
     * action is performed.
     *
     * @param rowIndex Row index.
     * @param pb       Passback object.
     */
    public void setRowPassback(int rowIndex, Object pb);
}
