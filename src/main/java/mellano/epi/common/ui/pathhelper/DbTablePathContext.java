package mellano.epi.common.ui.pathhelper;

import java.util.Map;

/**
 * <p>PathContext implementation class for DataPathSelectionPanel based
 * on a BOCL (Business Object Command Language) path selection.</p>
 *
 * <p>Refer to {@link mellano.epi.common.ui.pathhelper.PathContext PathContext} for
 * more information.</p>
 *
 * <p>See Also: {@link mellano.epi.common.ui.pathhelper.PathContext PathContext}
 *     and {@link mellano.epi.common.ui.pathhelper.DataPathSelectionPanel DataPathSelectionPanel}
 *
 */
public class DbTablePathContext extends PathContext
{

   private String contextName;
   private String tableName;

   private DbPathInfoSource dbInfoSource;

   /**
    * Constructor
    *
    * @param ctxName    the name of the context represented
    * @param tableName  name of the table which provides the data fields to populate the context
    * @param infoSource the DbPathInfoSource providing the field information
    */
   public DbTablePathContext(String ctxName, String tableName, DbPathInfoSource infoSource)
   {
      this.contextName = ctxName;
      this.tableName = tableName;
      this.dbInfoSource = infoSource;

      // The context name doubles as the path prefix shown and parsed as the first segment.
      this.pathPrefix = ctxName;
   }

   /**
    *  see {@inheritDoc}
    */
   public String getDbTableName()
   {
      return tableName;
   }
   
   /**
    * see {@inheritDoc}
    */
   public DataPathInfoSource getDataPathInfoSource()
   {
      return dbInfoSource;
   }

   /**
    * see {@inheritDoc}
    */
   public String getName()
   {
      return contextName;
   }

   /**
    * see {@inheritDoc}
    */
   public String onSelect()
   {
      return pathPrefix; 
   }

   /**
    * see {@inheritDoc}
    */
   public void addContextForMellanoCore(Map coreExprContextMap)
   {
      // The first character of the context name is dropped as the map key, so the name must not be
      // empty.
      dbInfoSource.addContextForMellanoCore(coreExprContextMap, contextName.substring(1), tableName);
   }
   
}   // DbTablePathContext
