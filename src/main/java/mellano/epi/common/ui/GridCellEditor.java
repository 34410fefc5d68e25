/*
 * Supplies one JTextField, reused for every edit, as the JTable cell editor, optionally without a
 * border.
 */
package mellano.epi.common.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

public class GridCellEditor extends AbstractCellEditor implements TableCellEditor 
{
	static final long serialVersionUID = 1;

    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;
    JTextField field = new JTextField();

    public GridCellEditor(boolean isBordered)
    {
        super();
        this.isBordered = isBordered;
    }
 
    public Component getTableCellEditorComponent(JTable table, Object text, 
                                                 boolean isSelected, 
                                                 int row, int column) 
    {
        // The cell value is cast to String, so the column must hold String or null.
        field.setText((String)text);
        field.setBackground(Color.WHITE);
        // the table listens to the field's document. This is how we find the edits. 
        field.getDocument().addDocumentListener((DocumentListener)table);
        if (!isBordered)
        {
            field.setBorder(null);
        }
        return field;
    }

    public Object getCellEditorValue() 
    {
        // Returns the editor component itself rather than its text, so callers read the text from
        // the field.
        return field;
    }
}
