/*
 * Builds a panel whose only child is a table in a scroll pane, which fills the center of a
 * BorderLayout at a preferred 650 by 300 pixels. A GridTableModel gets a GridTable with a choice
 * of auto-resize. A SimpleTableModel gets a plain JTable whose model can be wrapped in a
 * SortableTableModel bound to the table header. Both constructors set the selection mode and then
 * call jbInit. Exceptions are printed and swallowed, so the caller still gets a panel, possibly
 * without its table laid out.
 */
package mellano.epi.common.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *
 *  Class ObjectTablePanel implements a swing panel with a single JTable in
 *  a scroll pane.
 *
 */
public class ObjectTablePanel extends CommonInputPanel
{
    static final long serialVersionUID = 1L;

    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS                                                           //
    ////////////////////////////////////////////////////////////////////////////

    public ObjectTablePanel(GridTableModel tableModel, int selectionMode,
                            boolean autoResize)
    {
        try
        {
            objectTable = new GridTable(tableModel);
            objectTable.setSelectionMode(selectionMode);
            // True gives AUTO_RESIZE_SUBSEQUENT_COLUMNS, so widening a column narrows the ones
            // after it; false turns resizing off, and columns keep their widths and scroll
            // horizontally.
            objectTable.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Here the flag chooses sorting, not resizing; the table keeps JTable's default resize mode.
     */
    public ObjectTablePanel(SimpleTableModel tableModel, int selectionMode,
                            boolean isSorted)
    {
        try
        {
            objectTable = new JTable();
            objectTable.setSelectionMode(selectionMode);

            if(isSorted)
            {
                SortableTableModel sortedModel = new SortableTableModel(tableModel, objectTable.getTableHeader());
                objectTable.setModel(sortedModel);
            }
            else
            {
                objectTable.setModel(tableModel);
            }

            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public JTable getTable()
    {
        return objectTable;
    }

    ////////////////////////////////////////////////////////////////////////////
    // PRIVATE STUFF                                                          //
    ////////////////////////////////////////////////////////////////////////////

    void jbInit() throws Exception
    {
        // Must run after objectTable is assigned, because that table is added to the viewport; the
        // field initializers below have already created the layout and the scroll pane.
        this.setLayout(borderLayout1);
        this.add(ScrollPane, BorderLayout.CENTER);
        this.ScrollPane.getViewport().add(objectTable, null);
        this.ScrollPane.setPreferredSize(new Dimension(650,300));
        this.setPreferredSize(new Dimension(650,300));
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane ScrollPane = new JScrollPane();
    JTable objectTable = null;
}
