/*
 * Keeps table data in two lists of Row objects: fulldata holds every row and activedata the rows
 * on show. Index 0 of each list is a filter row, with an icon in column 0 and search strings in
 * the other cells. Each data row gets its source index as a String in column 0, and the supplied
 * columns shift one place right. After the filter row in activedata is edited, executeAdhoc
 * rebuilds the rows on show from fulldata, matching each non-blank search string
 * case-insensitively by prefix or by substring. Data rows are the same Row objects in both lists,
 * so edits and passbacks on a shown row persist through re-filtering.
 */
package mellano.epi.common.ui;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class SearchTableModel extends AbstractTableModel
    implements RowInfoTableModel
{
    static final long serialVersionUID = 1L;
    // Search kinds
    public static final int STARTS_WITH_SEARCH 	= 0;
    /**
     * Search kinds read by executeAdhoc; any other value makes every row match.
     */
    public static final int CONTAINS_SEARCH 	= 1;

    protected static final String EmptyString = new String("");
    protected ImageIcon firstColIcon = new ImageIcon();
    protected String[] columnNames = null;
    /**
     * After fillData, index 0 is the filter row being edited, and the later entries are shared
     * with fulldata.
     */
    protected ArrayList/*<Row>*/ activedata = new ArrayList/*<Row>*/();
    /**
     * The filter row of fulldata is a separate copy that setValueAt never touches.
     */
    protected ArrayList/*<Row>*/ fulldata = new ArrayList/*<Row>*/();
    /**
     * Gates only the fire calls in this class that check it; setValueAt on row 0 fires nothing
     * either way.
     */
    protected boolean tableEventsEnabled = true;
    protected int searchKind = STARTS_WITH_SEARCH;
    
    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////
    //
    public SearchTableModel(String[] colNames, Object[][] data)
    {
    	// Prepare search area
        columnNames = new String[colNames.length+1];
        // Column 0 is the search-area column, headed by a single space; for example {"A", "B"}
        // becomes {" ", "A", "B"}.
        columnNames[0] = " ";
        System.arraycopy(colNames, 0, columnNames, 1, colNames.length);

        // With null data both lists stay empty, so even the filter row is absent until fillData
        // runs.
        if (data != null)
        {
            fillData(data);
        }
    }
    
    public SearchTableModel(String[] colNames, int searchKind, Object[][] data)
    {
    	this(colNames, data);
    	this.searchKind = searchKind;
    }
    
    public SearchTableModel(String[] colNames, String[] searchStrings, int searchKind, Object[][] data)
    {
    	this(colNames, searchKind, data);
    	
    	// Needs data to have been non-null so that row 0 exists; on a length mismatch all filters
    	// stay blank. String i goes to column i+1, past the index column.
    	if (searchStrings.length == colNames.length)
    	{
    		for (int i=0; i<colNames.length; i++)
    		{
    			setValueAt(searchStrings[i], 0, i+1);
    		}
    		
    		// executeAdhoc returns true in every case, so the structure event depends only on
    		// tableEventsEnabled.
    		if (executeAdhoc() && tableEventsEnabled)
                fireTableStructureChanged();
    	}
    }
    
    public void clearTable()
    {
        // Empties only activedata; fulldata keeps its rows until the next fillData.
        deleteAllRows();
        columnNames = new String[0];

        if (tableEventsEnabled)
            fireTableStructureChanged();
    }

    /**
     * Changes method to prevent fireTableleData/StructureChanged events from
     * being triggered when the table is updated.
     */
    public void disableTableEvents()
    {
        tableEventsEnabled = false;
    }

    /**
     * Changes method to allow fireTableleData/StructureChanged events to
     * occur.
     */
    public void enableTableEvents()
    {
        tableEventsEnabled = true;
    }
    
    /**
     * Rebuilds the rows on show: a fulldata row is kept only if it matches every column that has a
     * non-blank search string. Returns true in every case.
     */
    public boolean executeAdhoc()
    {
    	// Removes rows from the end down to index 1, keeping the filter row at 0; with four rows,
    	// indices 3, 2 and 1 go.
    	int rowIndex = 0;
    	// Remove old filtered rows
    	for (rowIndex=this.activedata.size()-1; rowIndex>0; rowIndex--)
    	{
    		activedata.remove(rowIndex);
    	}
    	
    	int colIndex = 0;
    	boolean booted = false;
    	// Includes column 0, which the inner loop skips because it holds only the icon or the row
    	// index.
    	int numCols = this.getColumnCount();
    	int numRows = this.fulldata.size();
    	String adhocValue = null;
    	String dataValue = null;
    	// Starts at 1 to skip the copy of the filter row in fulldata; rows that pass are appended
    	// in fulldata order.
    	for (rowIndex=1; rowIndex<numRows; rowIndex++)
    	{
    		// Check each row against the adhoc values of all columns
    		booted = false;
    		// Search strings come from row 0 of activedata, the row edited through setValueAt,
    		// while cell values come from fulldata; both are cast to String, so every column that
    		// is checked must hold Strings.
    		for (colIndex=1; colIndex<numCols; colIndex++)
    		{    			
    			// Check for all columns if they match any specified adhoc value
    			adhocValue = (String)this.getDataAt(this.activedata, 0, colIndex);    			
    			dataValue = (String)this.getDataAt(this.fulldata, rowIndex, colIndex);
    			
        		// Null, empty or a single space means no filter on this column.
        		if (adhocValue == null 
        				|| 	adhocValue.equals(EmptyString)
        				||	adhocValue.equals(" "))
        			continue;
        		else 
        		{
        			// Case-insensitive: with the filter "ab", the value "Cabin" fails
        			// STARTS_WITH_SEARCH but passes CONTAINS_SEARCH.
        			if ((searchKind == STARTS_WITH_SEARCH 
        					&& !dataValue.toLowerCase().startsWith(adhocValue.toLowerCase()))
        				|| (searchKind == CONTAINS_SEARCH
        					&& dataValue.toLowerCase().indexOf(adhocValue.toLowerCase()) == -1))
        			{
        				// One failing column is enough to drop the row, so the columns combine
        				// with AND.
        				booted = true;
        				break;
        			}
        		}    			
    		}
    		if (!booted)
    			activedata.add(fulldata.get(rowIndex));
    	}
    	return true;
    }

    public void fillData(Object[][] data)
    {
    	// Clear presented (filtered) data
    	this.deleteAllRows();
    	// Clear Full data (not visible )
    	int rowIdx;
        for (rowIdx = 0; rowIdx < this.fulldata.size(); rowIdx++)
        {
        	Row rowfull = (Row)this.fulldata.get(rowIdx);       
            rowfull.data.clear();
        }
        this.fulldata.clear();
        // Prepare first row with empty values
    	ArrayList rowdata = new ArrayList();
    	// Builds the filter row: the icon, then one empty string for each column after column 0.
    	rowdata.add(firstColIcon);
    	int colIdx;
    	for (colIdx = 1; colIdx < columnNames.length; colIdx++)
    		rowdata.add(EmptyString);
    	this.activedata.add(new Row(rowdata, null));
    	// Add first row empty values to full data (not visible)
    	ArrayList rowfulldata = new ArrayList();
    	// A second, separate filter row for fulldata, so edits to row 0 of activedata never reach
    	// it.
    	rowfulldata.add(this.firstColIcon);
    	for (colIdx = 1; colIdx < columnNames.length; colIdx++)
    		rowfulldata.add(EmptyString);
    	this.fulldata.add(new Row(rowfulldata, null));    	
    	// Fill data
        for (rowIdx = 0; rowIdx < data.length; rowIdx++)
        {
            rowfulldata = new ArrayList();
            // Column 0 records the row's position in data as a String; the third row gets "2".
            rowfulldata.add(String.valueOf(rowIdx));
            // Row width follows the input array, not columnNames; short rows read their missing
            // cells as EmptyString.
            for (colIdx = 0; colIdx < data[rowIdx].length; colIdx++)
            {
            	rowfulldata.add(data[rowIdx][colIdx]);
            }
            Row newRow = new Row(rowfulldata, null);
            // Keep all rows
            this.fulldata.add(newRow);            
            // Add actually to table model
            this.activedata.add(newRow);
        }

        if (tableEventsEnabled)
            fireTableStructureChanged();
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // TableModel
    // ------------------------------------------------------------------------

    public Class getColumnClass(int col)
    {
    	// Column 0 reports JButton; the other columns take the class of the filter-row value,
    	// which is String unless a non-String was stored there. getDataAt never returns null, so
    	// getClass always has an object.
    	if (col == 0)
    		return JButton.class;
    	else
    		return getValueAt(0, col).getClass();
    }

    public int getColumnCount()
    {
        if (columnNames != null)
        {
            return columnNames.length;
        }

        return 0;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public int getRowCount()
    {
    	if (activedata != null)
            return activedata.size();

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

        // Indices refer to the filtered view; index 0 is the filter row.
        if(rowIndex < activedata.size())     
        {
            Row row = (Row)activedata.get(rowIndex);
            pb = row.passback;
        }

        return pb;
    }

    public void setRowPassback(int rowIndex, Object pb)
    {
        if(rowIndex < activedata.size())    
        {
            Row row = (Row)activedata.get(rowIndex);
            // Stored on the shared Row, so the passback stays with its data when the filter
            // changes.
            row.passback = pb;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // AbstractTableModel
    // ------------------------------------------------------------------------

    public Object getValueAt(int row, int col)
    {
        Object value;
        value = getDataAt(this.activedata, row, col);
        return value;
    }

    public void setValueAt(Object obj, int row, int col)
    {
        // The filter row is replaced by a new Row, not edited in place, and keeps its passback; a
        // JTextField value is stored as its text. No event fires here, since SearchTable refreshes
        // after running executeAdhoc. Example: setValueAt("ab", 0, 2) with columns {" ", "A", "B"}
        // gives [icon, old A value, "ab"].
        if (row == 0)
        {
        	Row old = (Row) this.activedata.remove(0);
        	ArrayList rowdata = new ArrayList();
        	rowdata.add(firstColIcon);
        	for (int j=1; j<this.columnNames.length; j++)
        	{
        		if (j == col)
                	if (obj instanceof JTextField)
                		rowdata.add(((JTextField)obj).getText());
                	else
                		rowdata.add(obj);
        		else
        			rowdata.add(old.data.get(j));
        	}           	
        	
        	this.activedata.add(0, new Row(rowdata, old.passback));
        }
        else
        {
        	// Data rows are shared with fulldata, so the new value survives re-filtering; row is
        	// an index into the filtered view.
        	this.setDataAt(this.activedata, obj, row, col);        	
        	if (tableEventsEnabled)
        		fireTableCellUpdated(row, col);
        }
    }
    
    public boolean isCellEditable(int row, int col)
    {
    	// Only the filter row is editable, and not its column 0.
    	if (row == 0 && col > 0)
            return true;
    	else
    		return false;
    }

    ////////////////////////////////////////////////////////////////////////////
    // PROTECTED STUFF                                                        //
    ////////////////////////////////////////////////////////////////////////////

    protected void deleteAllRows()
    {
        // Only the filter row's list is emptied; the data rows are still held by fulldata and keep
        // their cells.
        if (activedata.size() > 0)
        {
        	// Delete first row separately
        	Row row = (Row) activedata.remove(0);        	
            row.data.clear();
        }
        activedata.clear();
    }

    protected void deleteRow(int rowIdx)
    {
    	// Row 0 cannot be deleted; the removed Row stays in fulldata, now with an empty list.
    	if (rowIdx > 0 && rowIdx < activedata.size())
    	{
    		Row row = (Row)activedata.remove(rowIdx);
    		row.data.clear();
    	}
    }
    
    protected Object getDataAt(ArrayList dataList, int rowIdx, int colIdx)
    {
        // Missing rows, missing columns and null cells all read as EmptyString, never null.
        if (rowIdx < dataList.size())
        {
        	Row row = (Row) dataList.get(rowIdx);
            if (colIdx < row.data.size())   	
            {
                return ((row.data.get(colIdx) == null) ? EmptyString
                                                  : row.data.get(colIdx));
            }
        }

        return EmptyString;
    }

    protected void setDataAt(ArrayList dataList, Object newData, int rowIdx, int colIdx)
    {
        // Writes outside the existing cells are ignored; rows are never extended.
        if (rowIdx < dataList.size())
        {        	
            Row row = (Row) dataList.get(rowIdx);            
            if (colIdx < row.data.size())
            {
                row.data.set(colIdx, newData);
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
        ArrayList data = null;
        Object passback = null;

        Row(ArrayList rowData, Object rowPassback)
        {
            data = rowData;
            passback = rowPassback;
        }
    }
}
