/*
 * Holds the rows of a grid as Row objects, each a list of cell values plus an opaque passback
 * object, with column 0 reserved for a leading column ahead of the caller's columns. fillData
 * rebuilds both fulldata, every loaded row, and activedata, the rows served to the table; each
 * loaded row is one object shared by both lists. When the model is adhoc and shows its adhoc row,
 * row 0 of each list is a separate editable row holding the icon and empty strings, and setValueAt
 * rebuilds that row from a JTextField. Change events are fired only while tableEventsEnabled is
 * true.
 */
package mellano.epi.common.ui;

import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

public class GridTableModel
    extends TableSorter
    implements RowInfoTableModel
{
  static final long serialVersionUID = 1;

  /**
   * Returned for missing or null cells, and placed in every blank cell of the adhoc row.
   */
  protected static final String     EmptyString = new String( "" );
  protected ImageIcon               icon = new ImageIcon();
  protected boolean                 isAdhoc = false;
  protected Component               parentComp = null;
  protected String[]                columnNames = null;
  protected Object[]                columnTypes = null;
  protected DisplayColumnOrder[]    columnOrders = null;
  /**
   * getRowCount and getValueAt read activedata; fulldata is rebuilt only by fillData.
   */
  protected ArrayList               activedata = new ArrayList();
  protected ArrayList               fulldata = new ArrayList();
  /**
   * isAdhoc is fixed at construction, and showAdhocRow can be switched afterwards only while
   * isAdhoc is true.
   */
  protected boolean                 showAdhocRow = false;
  protected boolean                 tableEventsEnabled = true;

  public GridTableModel( Component parentComp, boolean isAdhoc, boolean showAdhocRow )
  {
    this.isAdhoc = isAdhoc;
    this.showAdhocRow = showAdhocRow;
    this.parentComp = parentComp;
  }

  public GridTableModel( Component parentComp, String colNames[], DisplayColumnOrder[] colOrders, boolean isAdhoc, boolean showAdhocRow )
  {
    this( parentComp, isAdhoc, showAdhocRow );
    // Column 0 is an extra leading column: names {A,B} become { ,A,B} with a single space first,
    // and columnOrders likewise gets noneCN in front; colNames and colOrders must be non-null.
    this.columnNames = new String[ colNames.length + 1 ];
    this.columnNames[ 0 ] = " ";
    System.arraycopy( colNames, 0, this.columnNames, 1, colNames.length );
    this.columnOrders = new DisplayColumnOrder[ colOrders.length + 1 ];
    this.columnOrders[ 0 ] = DisplayColumnOrder.noneCN;
    System.arraycopy( colOrders, 0, this.columnOrders, 1, colOrders.length );
    // Every column, the leading one included, is typed as JButton.class.
    this.columnTypes = new Object[ colNames.length + 1 ];
    for ( int i = 0; i < columnTypes.length; i++ )
    {
      columnTypes[ i ] = JButton.class;
    }
  }

  public GridTableModel( Component parentComp, String colNames[], DisplayColumnOrder[] colOrders, boolean isAdhoc, boolean showAdhocRow, Object[][] data )
  {
    this( parentComp, colNames, colOrders, isAdhoc, showAdhocRow );

    // A null data array leaves the model with no rows and fires no event.
    if ( data != null )
    {
      this.fillData( data );
    }
  }

  public void enableTableEvents()
  {
    this.tableEventsEnabled = true;
  }

  public void disableTableEvents()
  {
    this.tableEventsEnabled = false;
  }

  public void showAdhocRow()
  {
    if ( this.isAdhoc )
    {
      this.showAdhocRow = true;
    }
  }

  public void hideAdhocRow()
  {
    if ( this.isAdhoc )
    {
      this.showAdhocRow = false;
    }
  }

  public void clearTable()
  {
    deleteAllRows();

    // The rows go first, then the column arrays become empty, so getColumnCount drops to 0;
    // fulldata is left untouched.
    this.columnNames = new String[ 0 ];
    this.columnOrders = new DisplayColumnOrder[ 0 ];

    if ( this.tableEventsEnabled )
    {
      fireTableStructureChanged();
    }
  }

  public void deleteRow( int rowIdx )
  {
    Row row;

    // With the adhoc row shown, index 0 is refused so that row stays in place, and an out-of-range
    // index is ignored silently. Clearing the removed row's data also empties it in fulldata,
    // since both lists hold the same Row.
    if ( isAdhoc && showAdhocRow )
    {
      if ( rowIdx > 0 && rowIdx < activedata.size() )
      {
        row = (Row) activedata.remove( rowIdx );
        row.data.clear();
        if ( this.tableEventsEnabled )
        {
          fireTableRowsDeleted( rowIdx, rowIdx );
        }
      }
    }
    else
    {
      if ( rowIdx > -1 && rowIdx < activedata.size() )
      {
        row = (Row) activedata.remove( rowIdx );
        row.data.clear();
        if ( this.tableEventsEnabled )
        {
          fireTableRowsDeleted( rowIdx, rowIdx );
        }
      }
    }
  }

  public void deleteAllRows()
  {
    Row row;

    // Only the first row's data list is cleared before the list is emptied, and no table event is
    // fired here.
    if ( activedata.size() > 0 )
    {
      row = (Row) activedata.remove( 0 );
      row.data.clear();
    }
    activedata.clear();
  }

  public void fillData( Object[][] data )
  {
    deleteAllRows();

    Row rowfull;
    int rowIdx;
    int colIdx;
    Row newRow;
    ArrayList rowdata = new ArrayList();
    ArrayList rowfulldata;

    // The data of each old full row is cleared before fulldata itself is emptied.
    for ( rowIdx = 0; rowIdx < fulldata.size(); rowIdx++ )
    {
      rowfull = (Row) fulldata.get( rowIdx );
      rowfull.data.clear();
    }
    fulldata.clear();

    // The adhoc row is built twice from separate lists, so editing it in activedata leaves
    // fulldata unchanged; its column 0 holds the icon.
    if ( isAdhoc && showAdhocRow )
    {
      rowdata.add( icon );
      for ( colIdx = 1; colIdx < columnNames.length; colIdx++ )
      {
        rowdata.add( EmptyString );
      }
      activedata.add( new Row( rowdata, null ) );

      rowfulldata = new ArrayList();
      rowfulldata.add( icon );
      for ( colIdx = 1; colIdx < columnNames.length; colIdx++ )
      {
        rowfulldata.add( EmptyString );
      }
      fulldata.add( new Row( rowfulldata, null ) );
    }

    for ( rowIdx = 0; rowIdx < data.length; rowIdx++ )
    {
      rowfulldata = new ArrayList();
      // Column 0 of a loaded row holds its position in data as a string, and data's columns follow
      // from index 1: data {{x,y}} gives the row {0,x,y}. Rows are not padded to the column count.
      rowfulldata.add( String.valueOf( rowIdx ) );
      for ( colIdx = 0; colIdx < data[ rowIdx ].length; colIdx++ )
      {
        rowfulldata.add( data[ rowIdx ][ colIdx ] );
      }
      newRow = new Row( rowfulldata, null );
      fulldata.add( newRow );
      activedata.add( newRow );
    }

    // A structure change is fired rather than a data change, so the table rebuilds its columns
    // too.
    if ( this.tableEventsEnabled )
    {
      fireTableStructureChanged();
    }
  }

  public int getColumnCount(){
    if ( columnNames != null )
    {
      return columnNames.length;
    }
    return 0;
  }

  public String getColumnName( int col )
  {
    return columnNames[ col ];
  }

  public int getRowCount()
  {
    if ( activedata != null )
    {
      return activedata.size();
    }
    return 0;
  }

  public boolean getRowSelectionAllowed( int row )
  {
    return false;
  }

  public Object getValueAt( int row, int col )
  {
    return getDataAt( activedata, row, col );
  }

  public boolean isCellEditable( int row, int col )
  {
    // Only row 0 of a shown adhoc row is editable, and every column of it counts.
    if ( isAdhoc && showAdhocRow )
    {
      if ( row == 0 )
      {
        return true;
      }
      return false;
    }
    else
    {
      return false;
    }
  }

  public boolean isAdhoc()
  {
    return isAdhoc;
  }

  public boolean isAdhocRowShown()
  {
    return showAdhocRow;
  }

  public void setValueAt( Object obj, int row, int col )
  {
    // Row 0 is rebuilt whatever the adhoc flags say: obj must be a JTextField, its text goes into
    // column col, the other columns are copied from the old row, and column 0 is reset to the
    // icon. Because the loop starts at 1, col 0 never takes the text, and no event is fired for
    // this row.
    if ( row == 0 )
    {
      Row old = (Row) activedata.remove( 0 );
      ArrayList rowdata = new ArrayList();
      rowdata.add( icon );
      for ( int j = 1; j < columnNames.length; j++ )
      {
        if ( j == col )
        {
          rowdata.add( ( (JTextField) obj ).getText() );
        }
        else
        {
          rowdata.add( old.data.get( j ) );
        }
      }
      activedata.add( 0, new Row( rowdata, old.passback ) );
    }
    else
    {
      // Other rows are written straight into the shared Row, so the new value also shows in
      // fulldata.
      setDataAt( activedata, obj, row, col );
      if ( this.tableEventsEnabled )
      {
        fireTableCellUpdated( row, col );
      }
    }
  }

  public DisplayColumnOrder[] getDisplayColumnsOrder()
  {
    return columnOrders;
  }

  public Object getRowPassback( int rowIndex )
  {
    Row row;
    // An index at or past the end of activedata gives null.
    if ( rowIndex < activedata.size() )
    {
      row = (Row) activedata.get( rowIndex );
      return row.passback;
    }
    return null;
  }

  public void setRowPassback( int rowIndex, Object pb )
  {
    Row row;
    if ( rowIndex < activedata.size() )
    {
      row = (Row) activedata.get( rowIndex );
      row.passback = pb;
    }
  }

  protected Object getDataAt( ArrayList dataList, int rowIdx, int colIdx )
  {
    Row row;

    // Indices past the end of the list or row, and null cells, all read as EmptyString.
    if ( rowIdx < dataList.size() )
    {
      row = (Row) dataList.get( rowIdx );
      if ( colIdx < row.data.size() )
      {
        return row.data.get( colIdx ) == null ? EmptyString : row.data.get( colIdx );
      }
    }
    return EmptyString;
  }

  protected void setDataAt( ArrayList dataList, Object newData, int rowIdx, int colIdx )
  {
    Row row;

    // Writes past the end of the list or row are dropped, and a row is never grown.
    if ( rowIdx < dataList.size() )
    {
      row = (Row) dataList.get( rowIdx );

      if ( colIdx < row.data.size() )
      {
        row.data.set( colIdx, newData );
      }
    }
  }

  /**
   * data holds one value per column, column 0 first; passback travels with the row and survives
   * the rebuild of the adhoc row in setValueAt.
   */
  static class Row
  {
    ArrayList data = null;
    Object passback = null;

    Row( ArrayList d, Object p )
    {
      this.data = d;
      this.passback = p;
    }
  }
}
