/*
 * Draws the cells of a grid's adhoc row: column 0 becomes a new button showing the lens icon from
 * IconMgr, and each other column becomes a new text field holding the model's string value,
 * borderless when isBordered is false and painted with adhocBackground. GridTable uses it for row
 * 0 only when the model is adhoc and shows that row.
 */
package mellano.epi.common.ui;

import mellano.epi.common.util.images.IconMgr;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class GridCellRenderer
    extends JComponent
    implements TableCellRenderer
{
  static final long serialVersionUID = 1;

  Border unselectedBorder = null;
  Border selectedBorder = null;
  boolean isBordered = true;
  Color adhocBackground = GridTable.adhoc;

  public GridCellRenderer( boolean isBordered )
  {
    this.isBordered = isBordered;
    setOpaque( true );
  }

  public GridCellRenderer( boolean isBordered, Color adhocBg)
  {
    this.isBordered = isBordered;
    adhocBackground = adhocBg;
    setOpaque( true );
  }

  public Component getTableCellRendererComponent(JTable table, Object obj,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    JButton button;
    JTextField tf;

    if ( column == 0 )
    {
      ImageIcon icon = IconMgr.getIconByName("grid_lens_16.png");
      obj = button = new JButton(icon);
      button.setSize(15,15);
    }
    else
    {
      // The obj argument is discarded; the value is read back from the model and cast to String.
      obj = tf = new JTextField( (String) table.getModel().getValueAt(row, column) );
      if ( !isBordered )
      {
        tf.setBorder( null );
      }
      tf.setBackground( adhocBackground );
    }

    return (Component) obj;
  }
}
