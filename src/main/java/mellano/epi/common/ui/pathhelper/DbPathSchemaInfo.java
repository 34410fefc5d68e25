/*
 * Builds the list of selectable path fields for one database table, read from the data dictionary
 * of the current session. Each init call resolves a table by name and then has initFields refill
 * m_FieldList in a fixed order: plain columns other than foreign keys, relations, flex
 * definitions, and finally properties. The index-based getters read that list, and
 * getPathSelection hands path parsing over to DbPathSelection. The data dictionary and BO context
 * are created on the first init and reused by later calls, and release frees every handle this
 * class holds.
 */
package mellano.epi.common.ui.pathhelper;

import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.DynamicLocalMsg;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdFlexDefinition;
import com.dalvatec.cbo.DdRelation;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.sam.FocusObjectImpl;

import java.util.Map;

/**
 * <p>An implementor of DataPathInfoSource for Clarify database path information</p>
 *
 * DbPathSchemaInfo implements {@link mellano.epi.common.ui.pathhelper.DataPathInfoSource DataPathInfoSource}
 * for Clarify database path information.
 *
 * <p>See also {@link PathContext}</p>
 *
 * @see PathContext
 *
 */
public class DbPathSchemaInfo extends DbPathInfoSource
{

   static DynamicLocalMsg msg = Msg.def;

   private BoContext m_BoContext;
   private DdDataDict m_DdDataDict;
   /**
    * Table resolved by the most recent successful init; each init call releases it and replaces
    * it.
    */
   private DdTable m_DdTable;

   /**
    * Placeholder object id for the focus object built in addContextForMellanoCore; only the table
    * name matters there.
    */
   private static final String UNUSED_OBJID = "1";

   public DbPathSchemaInfo()
   {
      m_BoContext = null;
      m_DdDataDict = null;
      m_DdTable = null;
   }

   /** {@inheritDoc} */
   public String getFieldPath(int fieldIndex)
   {
      // Indexes outside the list, including negative ones, return an empty string instead of
      // throwing.
      if (fieldIndex >= 0 && fieldIndex < m_FieldList.size()) {
         DbPathFieldInfo fieldInfo = (DbPathFieldInfo) m_FieldList.get(fieldIndex);
         return fieldInfo.getAdditionalInfo();
      }
      else {
         return "";
      }

   }

   /** {@inheritDoc} */
   public String getFieldTargetTableName(int fieldIndex)
   {
      if (fieldIndex >= 0 && fieldIndex < m_FieldList.size()) {
         DbPathFieldInfo fieldInfo = (DbPathFieldInfo) m_FieldList.get(fieldIndex);
         return fieldInfo.getTargetTableName();
      }
      else {
         return "";
      }

   }

   public PathSelection getPathSelection(PathContext pathCtx,  String initPath)
   {
      return new DbPathSelection(pathCtx, initPath);
   }

   public void init(DataPathContextData ctxDataSource) throws DataPathInfoException
   {
      // The table name is the string form of the context data object.
      String tableName = String.valueOf(ctxDataSource);

      if (m_DdDataDict == null) {
         Session clfySession = null;
         try {
            clfySession = (Session) EpiSessionContext.getCurrentSession().getCoreSession();
         }
         catch (Exception ex) {
            // A failed session lookup and a null session both produce the same message, so callers
            // cannot tell them apart.
            throw new DataPathInfoException(msg.get(49), ex);
         }
         if (clfySession == null) {
            throw new DataPathInfoException(msg.get(49));
         }
         m_DdDataDict = (DdDataDict) clfySession.createObj("Clarify.DdDataDict");
         m_BoContext = clfySession.createBoContext();
      }
      // The previous table handle is released before the lookup so that repeated init calls do not
      // keep stale handles.
      if (m_DdTable != null) {
         m_DdTable.release();
      }
      m_DdTable = m_DdDataDict.getTableByName(tableName);
      if (m_DdTable == null) {
         // When the name is unknown, initFields does not run, so m_FieldList still holds the
         // fields of the previous table.
         throw new DataPathInfoException(msg.get(48, tableName));
      }
      initFields();
   }

   public void release()
   {
      // Handles are released in the order table, BO context, data dictionary.
      if (m_DdTable != null) {
         m_DdTable.release();
      }
      if (m_BoContext != null) {
         m_BoContext.release();
      }
      if (m_DdDataDict != null) {
         m_DdDataDict.release();
      }
   }

   private void initFields()
   {
      int i;
      int fieldCnt;

      // Clearing first means the list holds only entries for the current table.
      m_FieldList.clear();

      fieldCnt = m_DdTable.getFieldCount();
      for (i = 0; i < fieldCnt; i++) {
         DdField field = null;
         try {
            field = m_DdTable.getFieldByIndex(i);
            // Foreign-key columns are left out of the column entries.
            if (field != null && !field.isForeignKey()) {
               m_FieldList.add(new DbPathFieldInfo(FieldKind.dbFieldCN, field.getName(), field));
            }
         }
         finally {
            // The finally block releases each column handle even if the check or the add throws.
            releaseField(field);
         }
      }

      fieldCnt = m_DdTable.getRelationCount();
      for (i = 0; i < fieldCnt; i++) {
         DdRelation relation = null;
         try {
            relation = m_DdTable.getRelationById(i);
            if (relation != null) {
               DbPathFieldInfo fInfo = new DbPathFieldInfo(FieldKind.relationFieldCN, relation.getName(), relation);
               fInfo.setTargetTableName(relation.getInvTableName());
               switch (relation.getRelType())
               {
                  // to-many relation types
                  case 1 :
                  case 5 :
                     fInfo.setIsToManyRelation(true);
                     break;
                  // Any relation type other than 1 or 5, including unknown codes, is treated as
                  // to-one.
                  default :
                     fInfo.setIsToManyRelation(false);
                     break;
               }
               m_FieldList.add(fInfo);
            }
         }
         finally {
            releaseField(relation);
         }
      }

      DdFlexDefinition flexDef = null;
      // There is no flex count, so indexes 0, 1, 2 and so on are requested until the call returns
      // null; the i++ in the condition advances the index on every call.
      for (i = 0; (flexDef = m_DdTable.getFlexDefinition(i++)) != null;) {
         m_FieldList.add(new DbPathFieldInfo(FieldKind.flexFieldCN, flexDef.getName(), flexDef));
         releaseField(flexDef);
      }

      Generic propBo = null;
      try {
         propBo = (Generic) m_BoContext.createGenericBO("prop_name");
         propBo.setDataFields("prop_name,path_name");
         // Selects property rows whose obj_type equals the table id, fetching only their prop_name
         // and path_name columns.
         propBo.setFilter("obj_type = '" + m_DdTable.getId() + "'");
         propBo.query();
         for (i = 0; i < propBo.getCount(); i++) {
            String propName = (String) propBo.getValue("prop_name");
            m_FieldList.add( new DbPathFieldInfo(
               FieldKind.propertyFieldCN, propName, propName, msg.get(14), (String) propBo.getValue("path_name")) );
            // Each pass reads the current row and then advances, so the number of rows from
            // getCount bounds the walk.
            propBo.moveNext();
         }
      }
      finally {
         // The generic BO is released even when the query throws.
         if (propBo != null) {
            propBo.release();
         }
      }
   }

   /**
    * Null, and any type other than the three dictionary types, is ignored.
    */
   private static void releaseField(Object field)
   {
      if (field != null) {
         if (field instanceof DdField) {
            ((DdField) field).release();
         }
         else if (field instanceof DdFlexDefinition) {
            ((DdFlexDefinition) field).release();
         }
         else if (field instanceof DdRelation) {
            ((DdRelation) field).release();
         }
      }
   }

   /**
    * Adds a new context to the mappings between BO Command Language
    * names and Mellano Core expression language names.
    *
    * @param coreExprContextMap a Map which holds the mapping
    * @param contextName   the name of the context
    * @param tableName     the name of the table
    */
   public void addContextForMellanoCore(Map coreExprContextMap, String contextName,
                                       String tableName)
   {
      FocusObjectImpl focusObj = new FocusObjectImpl(tableName, UNUSED_OBJID);
      // Map.put replaces any earlier entry under the same context name.
      coreExprContextMap.put(contextName, focusObj);
   }

}
