/*
 * Shows a GridTableModel and treats row 0 specially when the model is adhoc and shows its adhoc
 * row. That row is drawn with GridCellRenderer cells and is dropped from getSelectedRows, while
 * the other rows get alternating backgrounds on the default label renderer. The table also listens
 * to a text document: each insert, remove or change copies the active editor's value into the
 * model at the editing cell, and actionPerformed stops editing.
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class GridTable
    extends JTable
    implements DocumentListener, ActionListener
{
  static final long serialVersionUID = 1;

  public static Color odd = new Color( 236,236,236);
  public static Color even = new Color( 255, 255, 255 );
  public static Color adhoc = new Color( 255, 255, 200 );
  public static Color adhoc2 = new Color(223,255,255);

  public GridTable(GridTableModel tableModel)
  {
    super( tableModel );
    // Only adhoc models get a fixed row height of 20 pixels.
    if ( tableModel.isAdhoc )
    {
      setRowHeight( 20 );
    }
  }

  /**
   * Hides the shown adhoc row 0 from callers: if it is selected it is dropped from the result, e.g. {0,3,5}
   * becomes {3,5}. An empty selection is returned as is.
   */
  public int[] getSelectedRows()
  {
    int[] selectedRows = super.getSelectedRows();
    int[] retValue = null;

    if ( selectedRows.length != 0 )
    {
      // Only the first index is checked, because JTable returns selected indices in ascending
      // order, so row 0 can only appear first.
      if ( selectedRows[ 0 ] == 0 &&
           ( (GridTableModel) this.getModel() ).isAdhoc &&
           ( (GridTableModel) this.getModel() ).showAdhocRow )
      {
        retValue = new int[ selectedRows.length - 1 ];
        System.arraycopy( selectedRows, 1, retValue, 0, selectedRows.length - 1 );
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

  public void actionPerformed( ActionEvent e )
  {
    // editingStopped with a null event makes JTable take the editor's value, write it to the model
    // and remove the editor; the action command is then only printed to standard output.
    editingStopped( null );
    if ( e.getActionCommand() != null )
    {
      System.out.println( e.getActionCommand() );
    }
  }

  public TableCellRenderer getCellRenderer( int row, int column )
  {
    // A new renderer is built on every call for the adhoc row, so its cells share no renderer
    // state.
    if ( row == 0 &&
         ( (GridTableModel) this.getModel() ).isAdhoc &&
         ( (GridTableModel) this.getModel() ).showAdhocRow )
    {
      return new GridCellRenderer( false );
    }

    // The default renderer is shared across cells, so its background is reset on every call: odd
    // rows such as 1 and 3 get the grey odd colour, and even rows get the white even colour.
    JLabel label = (JLabel) super.getCellRenderer( row, column );
    if ( row % 2 == 1 )
    {
      label.setBackground( odd );
    }
    else
    {
      label.setBackground( even );
    }
    return (TableCellRenderer) label;
  }

  public TableCellEditor getCellEditor( int row, int column )
  {
    // This test ignores the adhoc flags, but the model only lets row 0 be edited while the adhoc
    // row is shown.
    if ( row == 0 && column > 0 )
    {
      return new GridCellEditor( false );
    }

    return super.getCellEditor( row, column );
  }

  public void columnAdded( TableColumnModelEvent e )
  {
    super.columnAdded( e );

    // Only an add whose from and to indices are both 0, the leading column, gets width bounds of
    // 15 to 45 pixels with 30 preferred.
    if ( e.getFromIndex() == 0 && e.getToIndex() == 0 )
    {
      this.getColumnModel().getColumn( 0 ).setPreferredWidth( 30 );
      this.getColumnModel().getColumn( 0 ).setMaxWidth( 45 );
      this.getColumnModel().getColumn( 0 ).setMinWidth( 15 );
    }
  }

  public void insertUpdate( DocumentEvent e )
  {
    adhocRowEditing();
  }

  public void removeUpdate( DocumentEvent e )
  {
    adhocRowEditing();
  }

  public void changedUpdate( DocumentEvent e )
  {
    adhocRowEditing();
  }

  private void adhocRowEditing()
  {
    // getCellEditor returns null when no cell is being edited, and then the document change is
    // ignored.
    TableCellEditor editor = this.getCellEditor();

    if ( editor != null )
    {
      Object value = editor.getCellEditorValue();
      this.setValueAt( value, editingRow, editingColumn );
    }

    return;
  }
}
