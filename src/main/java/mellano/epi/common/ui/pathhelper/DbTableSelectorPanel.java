package mellano.epi.common.ui.pathhelper;

import mellano.epi.session.EpiSessionContext;

import com.dalvatec.cbo.Session;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * <p>Implementation of AbstractDbTableSelectorPanel for selecting
 * tables, i.e., base context(s), to be used within a DataPathSelectionDialog.</p>
 *
 * <p>
 * A DbTableSelectorPanel holding a JList of Strings representing the table names for a BOCL
 * DbTablePathContext </p>
 *
 * <p>See also: {@link AbstractDbTableSelectorPanel AbstractDbTableSelectorPanel},
 * {@link PathHelperDialog PathHelperDialog}, and
 * {@link DataPathSelectionPanel DataPathSelectionPanel}</p>
 *
 */
public class DbTableSelectorPanel extends AbstractDbTableSelectorPanel
{

   static final long serialVersionUID = 1L;

   /**
    * Sorted table names are cached for all panels; once filled, even by an empty result after a
    * failure, the session is not asked again.
    */
   static Object[][] dbTableNames = null;
 
   /**
    * Constructor
    *
    * @param baseContexts The base contexts to provide for navigating the DataPathSelectionPanel
    */
   public DbTableSelectorPanel(ParseKind parseKind, DataPathInfoSource dbInfoSource,
                               PathContext[] baseContexts, PathHelperDialog modalDialog)
   {
      super(parseKind, dbInfoSource, baseContexts, modalDialog);
   }

   /**
    * Static method for invoking a DataPathSelectionDialog to contain the
    * specified DbTableSelectorPanel.
    *
    * @param baseContexts The base PathContext(s) to navigate thru.
    * @return the DbTableSelectorPanel shown in the dialog, or null if no dialog is available.
    */
   static public DbTableSelectorPanel showDialog(ParseKind parseKind,  
                                                 DataPathInfoSource dbInfoSource,
                                                 PathContext[] baseContexts)
   {
      //
      // get the parent modalDialog to be used for the DataPathSelectionDialog
      //
      PathHelperDialog modalDialog = PathHelperDialogFactory.getPathHelperDialog();
      if (modalDialog != null) {
         DbTableSelectorPanel tableSelectorPanel =
            new DbTableSelectorPanel( parseKind, dbInfoSource, baseContexts, modalDialog);
   
         //
         // Create a PathHelperDialog with tableSelector panel
         //
         modalDialog.showDialog(msg.get(11), "search_16.png", tableSelectorPanel);
         return tableSelectorPanel;
      }
      return null;
   }

   /** {@inheritDoc} */
   protected Object[][] getDbTables()
   {
      if (dbTableNames != null)
         return dbTableNames;

      try {
         Session clfySession = (Session) EpiSessionContext.getCurrentSession().getCoreSession();
         if (clfySession != null) {
            Vector namesVector = clfySession.getTableNames();
            // Strings sort ignoring case; other elements must be Comparable or the sort throws and
            // the cache becomes empty.
            Collections.sort( namesVector, new Comparator()
               {
                  public int compare(Object o1, Object o2) 
                  {
                     if ((o1 instanceof java.lang.String) && (o2 instanceof java.lang.String))
                        return ((String) o1).compareToIgnoreCase((String) o2);
                     else
                        return ((Comparable) o1).compareTo((Comparable) o2);
                  }
               } );
            // Each row holds one column, the table name.
            dbTableNames = new Object[namesVector.size()][1];
            for(int i = 0; i < namesVector.size(); i++) {   
               dbTableNames[i][0] = namesVector.get(i);
            }
         } else { 
            dbTableNames = new Object[0][0];
         }
      } catch (Exception e) {
         dbTableNames = new Object[0][0];
      }
      return dbTableNames;
   }

}   // DbTableSelectorPanel
