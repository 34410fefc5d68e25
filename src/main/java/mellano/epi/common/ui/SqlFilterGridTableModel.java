package mellano.epi.common.ui;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;

import java.awt.Component;
import java.awt.Cursor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Table model whose visible rows come from a filter's display columns and whose per-row hidden
 * values are kept in a parallel list. Column 0 is always the row-icon column, so data column i
 * maps to display column i-1.
 */
public class SqlFilterGridTableModel extends GridTableModel
{
    static final long serialVersionUID = 1L;

    Connection conn = null;
    String tableName = null;
    private String[] hiddenColumnNames = null;
    /**
     * Entry n holds the hidden values of fulldata row n; the two lists are filled and cleared
     * together so the indexes stay aligned.
     */
    private ArrayList hiddenData = new ArrayList(); // list of lists

    /*****************************************************************************************
     * Constructor
     *****************************************************************************************/
    public SqlFilterGridTableModel(Component parentComp, String tableName, SqlFilter filter, boolean isAdhoc, boolean showAdhocRow) throws Exception
    {
        // The filter runs only after tableName is set; a null filter leaves the model with no
        // columns until runFilter or constructModel is called.
        super(parentComp, isAdhoc, showAdhocRow);
        this.tableName = tableName;
        if( filter != null )
        {
            runFilter(filter);
        }
    }

    public SqlFilterGridTableModel(Component parentComp, String tableName, MonitorSqlFilter monitorFilter, boolean isAdhoc, boolean showAdhocRow) throws Exception
    {
        super(parentComp, isAdhoc, showAdhocRow);
        this.tableName = tableName;
        if( monitorFilter != null )
        {
            runFilter(monitorFilter);
        }
    }

    /*****************************************************************************************
     * clearTable
     * clear all table data
     *****************************************************************************************/
     public void clearTable()
     {
         // Column names are reset to empty arrays, not null, so later loops over them run zero
         // times.
         deleteAllRows();
         columnNames = new String[0];
         hiddenColumnNames = new String[0];
         if (tableEventsEnabled)
             fireTableStructureChanged();
     }

     /*****************************************************************************************
      * getColumnClass
     *****************************************************************************************/
     @Override
     public Class getColumnClass(int c)
     {
         // Every entry in columnTypes is set to JButton.class, which is a Class, so getClass()
         // returns Class for all columns here.
         return columnTypes[c].getClass();
     }

     /*****************************************************************************************
      * This method allows getting data from hidden columns of a row.
      * 1. A hidden column is a column that is used for internal logic of the application
      *    but should not be displayed.
      * 2. rowIdx: the row index in the displayed data (activeDate)
      *****************************************************************************************/
     public Object getValueOfHiddenColumn (int rowIdx, String colName)
     {
         //  rowIdx is the index of the raw in the actieData. First, better to find the
         //  row in the full data. Look for the row by its index in fulldata. Then find
         //  hidden data for that row.
         if (rowIdx < activedata.size())
         {
             // Sorting or filtering can make the active index differ from the full-data index, so
             // the row object is looked up in fulldata to reach its hidden values.
             int index = fulldata.indexOf(activedata.get(rowIdx));
             if (index >= 0 && index < hiddenData.size())
             {
                 // Get hidden data for this row, and then get the relevant coloum by name
                 ArrayList rowhiddendata = (ArrayList)hiddenData.get(index);
                 // An unknown name gives index 0, so it reads the first hidden column instead of
                 // failing.
                 int colIdx = getIndexFromName(colName);
                 if (colIdx < rowhiddendata.size())
                     return ((rowhiddendata.get(colIdx)==null)? EmptyString: rowhiddendata.get(colIdx));
             }
         }
         // Out-of-range rows, missing hidden data and null values all come back as EmptyString,
         // never null.
         return EmptyString;
     }

     /*****************************************************************************************
     * runFilter running the sql filter and initialize the data
     *****************************************************************************************/
     public void runFilter(SqlFilter filter) throws Exception
    {
        ResultSet rs = null;
        try 
        {
            // Initialize Columns
            setColumns(filter.getDisplayColumns());
            // Hidden names must be set before the result set is read, because their count fixes
            // how many extra columns each row takes.
            setHiddenColumnNames(filter.getHiddenDisplayColumns());

            // Run the SQL filter
            rs = filter.execute(false);

            if (rs != null)
            {
                // When the ad hoc row is shown, the table is cleared and the empty entry row
                // becomes row 0, so fetched rows follow it.
                if(isAdhoc && showAdhocRow)
                {
                    initAddAdHocRow();
                }

                int index = 0;
                while (rs.next())
                {
                    // Numbering starts at 1 and is stored as a String in the icon column, so the
                    // first fetched row shows "1".
                    index++;

                    //////////////////////////////////////////////////////////////////////////////////////////////////
                    /////     Full Data Initialization
                    // Add row icon column
                    ArrayList rowfulldata = new ArrayList();
                    rowfulldata.add(String.valueOf(index));

                    // Add the other visible columns
                    int i = 0;
                    // JDBC columns are 1-based and column 0 of the model is the icon, so model
                    // column i reads result column i; two display columns read result columns 1
                    // and 2.
                    for (i=1; i<columnNames.length; i++)
                    {
                        rowfulldata.add(rs.getObject(i));
                    }
                    GridTableModel.Row newRow = new GridTableModel.Row(rowfulldata,null);
                    fulldata.add(newRow); // Add new row to table content
                    activedata.add(newRow); // Add new row to actived table content

                    //////////////////////////////////////////////////////////////////////////////////////////////////
                    /////     Hidden Data Initialization
                    ArrayList rowhiddendata = new ArrayList();
                    int colVal = 0;
                    for (i=0; i<hiddenColumnNames.length; i++)
                    {
                        // Hidden values follow the visible ones in the select list; with three
                        // model columns (icon plus two), hidden column 0 is result column 3.
                        colVal = columnNames.length+i;
                        rowhiddendata.add(rs.getObject(colVal));
                    }
                    hiddenData.add(rowhiddendata);
                }
            }
        }
        finally 
        {
            if (rs != null)
            {
                try 
                {
                    // A close failure is only printed so that it does not hide an exception from
                    // the read itself.
                    rs.close();
                } 
                catch (SQLException e) 
                {
                    e.printStackTrace();
                }
            }
        }

        // The structure event is fired only after the result set is closed, and not at all if
        // reading threw.
        if (tableEventsEnabled) fireTableStructureChanged();
    }

     /*****************************************************************************************
     * runFilter fetching the process instances for the monitor filter and initialize the data
     *****************************************************************************************/
     public void runFilter(MonitorSqlFilter monitorFilter) throws Exception
    {
        try 
        {
            // The wait cursor is reset in finally, so a failed fetch does not leave it showing.
            parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Initialize Columns
            setColumns(monitorFilter.getDisplayColumns());
            setHiddenColumnNames(monitorFilter.getHiddenDisplayColumns());

            // Set the package of the filter
            monitorFilter.setPackageName(ApmMain.monAuthResult.getCurrentPackage());
            // A null array leaves the table with only the column setup and, if shown, no ad hoc
            // row.
            ProcInstGridVo vos[] =  DialogHelper.getProcInstGridVos(monitorFilter);
            if (vos != null)
            {
                if(isAdhoc && showAdhocRow)
                {
                    initAddAdHocRow();
                }

                int index = 0;
                for (int j=0; j<vos.length; j++)
                {
                    index++;

                    //////////////////////////////////////////////////////////////////////////////////////////////////
                    /////     Full Data Initialization
                    // Add row icon column
                    ArrayList rowfulldata = new ArrayList();
                    // As in the SQL path, the row number in the icon column starts at 1.
                    rowfulldata.add(String.valueOf(index));

                    // Add the other visible columns
                    int i = 0;
                    if (columnNames.length > 1)
                    {
                        rowfulldata.add(vos[j].getName());
                        rowfulldata.add(vos[j].getVersion());
                        rowfulldata.add(vos[j].getObjid());
                        rowfulldata.add(vos[j].getStatus().toString());
                        rowfulldata.add(vos[j].getRootStatus().toString());
                        rowfulldata.add(DialogHelper.formatDate(vos[j].getActivationTime()));
                        rowfulldata.add(DialogHelper.formatDate(vos[j].getCompletionTime()));
                        rowfulldata.add(DialogHelper.getFormattedDurationString(vos[j].getDurationInSec()));
                    }
                    GridTableModel.Row newRow = new GridTableModel.Row(rowfulldata,null);
                    fulldata.add(newRow); // Add new row to table content
                    activedata.add(newRow); // Add new row to actived table content

                    //////////////////////////////////////////////////////////////////////////////////////////////////
                    /////     Hidden Data Initialization
                    ArrayList rowhiddendata = new ArrayList();
                    for (i=0; i<hiddenColumnNames.length; i++)
                    {
                        rowhiddendata.add(vos[j]);
                    }
                    hiddenData.add(rowhiddendata);
                }
            }
        }
        finally 
        {
            parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        if (tableEventsEnabled) fireTableStructureChanged();
    }
    /*****************************************************************************************
     * Construct model with NO Data -
     * Use this to initialize a table that is not supposed to be filled with data.
     *****************************************************************************************/
    public void constructModel(SqlFilter filter) throws Exception
    {
        // Initialize Columns
        setColumns(filter.getDisplayColumns());
        setHiddenColumnNames(filter.getHiddenDisplayColumns());
        // The column layout is built and, if enabled, the empty entry row is added, but no query
        // is run.
        if(isAdhoc && showAdhocRow)
        {
            initAddAdHocRow();
        }
        if (tableEventsEnabled) fireTableStructureChanged();
    }

    /*****************************************************************************************
     * initAddAdHocRow() initializes the table for adding new row
     * 1) clear old date from data structures including the hidden data
     * 2) adds an empty row to the data structures initialized with empty strings
     *****************************************************************************************/
    private void initAddAdHocRow()
    {
        // Existing rows and their hidden data are dropped first, so the entry row is always the
        // only row.
        deleteAllRows();

        // Clear hidden data
        int i = 0;
        ArrayList rowhiddendata = null;
        for (i=0; i<hiddenData.size(); i++)
        {
            rowhiddendata = (ArrayList)hiddenData.get(i);
            rowhiddendata.clear();
        }
        hiddenData.clear();

        // Clear full data
        for (i=0; i<fulldata.size(); i++)
        {
            Row rowfull = (Row)fulldata.get(i);
            // Clearing each row's data list also empties any Row objects still held elsewhere.
            rowfull.data.clear();
        }
        fulldata.clear();

        // Add an AddAdHoc empty row
        ArrayList rowdata = new ArrayList();
        // Add row icon column
        rowdata.add(icon);
        // Add the other columns
        for (i=1; i<columnNames.length; i++)
        {
            rowdata.add(EmptyString);
        }

        // actived data
        activedata.add(new Row(rowdata,null));

        // full data
        ArrayList rowfulldata = new ArrayList();
        // Add row icon column
        rowfulldata.add(icon);
        // Add the other columns
        for (i=1; i<columnNames.length; i++)
        {
            rowfulldata.add(EmptyString);
        }
        fulldata.add(new Row(rowfulldata,null));

        // Add the empty hidden data Row
        rowhiddendata = new ArrayList();
        // The hidden entry row gets one EmptyString per hidden column, keeping hiddenData aligned
        // with fulldata.
        for (i=0; i<hiddenColumnNames.length; i++)
        {
            rowhiddendata.add(EmptyString);
        }
        hiddenData.add(rowhiddendata);
    }

    /*****************************************************************************************
     * getIndexFromName() gets the index of a hidden column by its name (0 if not found)
     *****************************************************************************************/
     private int getIndexFromName(String colName)
     {
         // A null colName throws here.
         for (int i=0; i<hiddenColumnNames.length; i++)
         {
             if(colName.equals(hiddenColumnNames[i]))
             {
                 return i;
             }
         }
         // Not found returns 0, the first hidden column, so callers cannot tell a miss from a
         // match.
         return 0;
     }
 
     /*****************************************************************************************
      * Initialize the SQL Filter columns
      *****************************************************************************************/
      private void setColumns(DisplayColumn[] dispCols)
      {
         // One extra slot is kept for the icon column, so two display columns give arrays of
         // length 3.
         columnNames = new String[dispCols.length+1];
         columnTypes = new Object[dispCols.length+1];
         columnOrders = new DisplayColumnOrder[dispCols.length+1];

         columnNames[0] = " ";
         columnTypes[0] = JButton.class;
         columnOrders[0] = DisplayColumnOrder.noneCN;

         for (int i=1; i<columnNames.length; i++)
         {
             columnNames[i] = dispCols[i-1].getName();
             columnTypes[i] = JButton.class;
             columnOrders[i] = dispCols[i-1].getOrder();
         }
      }

      /*****************************************************************************************
       * Initialize the SQL Filter hidden columns
       *****************************************************************************************/
       private void setHiddenColumnNames(DisplayColumn[] hiddenDispCols)
       {
           // A null argument throws; an empty array gives no hidden columns.
           hiddenColumnNames = new String[hiddenDispCols.length];
           for (int i=0; i<hiddenDispCols.length; i++)
           {
               hiddenColumnNames[i] = hiddenDispCols[i].getName();
           }
       }
}
