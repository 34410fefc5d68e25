/* Stand-in for the CRM client API (com.dalvatec.cbo): a type (table) of the data dictionary. */
package com.dalvatec.cbo;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of the data dictionary, see {@link DdDataDict}. Its fields, relations and flex
 * definitions are read on first use.
 */
public class DdTable {

    /** Relation type code of a many-to-one relation. */
    static final int MANY_TO_ONE = 2;

    private final DdDataDict m_Dict;
    private final String m_Name;
    private final int m_Id;
    private List m_Fields;
    private List m_Relations;
    private List m_FlexDefinitions;

    DdTable(DdDataDict dict, String name, int id) {
        m_Dict = dict;
        m_Name = name;
        m_Id = id;
    }

    public int getId() {
        return m_Id;
    }

    public String getName() {
        return m_Name;
    }

    public int getFieldCount() {
        return fields().size();
    }

    public DdField getFieldByIndex(int i) {
        List fields = fields();
        return i >= 0 && i < fields.size() ? (DdField) fields.get(i) : null;
    }

    public int getRelationCount() {
        fields();
        return m_Relations.size();
    }

    public DdRelation getRelationById(int i) {
        fields();
        return i >= 0 && i < m_Relations.size() ? (DdRelation) m_Relations.get(i) : null;
    }

    /** The i-th flex definition, or null past the last one. */
    public DdFlexDefinition getFlexDefinition(int i) {
        if (m_FlexDefinitions == null) {
            m_FlexDefinitions = m_Dict.flexDefinitions(m_Id);
        }
        return i >= 0 && i < m_FlexDefinitions.size() ? (DdFlexDefinition) m_FlexDefinitions.get(i) : null;
    }

    public void release() {
    }

    private List fields() {
        if (m_Fields == null) {
            List cols = CboDb.columns(m_Name);
            int[] types = CboDb.columnTypes(m_Name);
            List fields = new ArrayList();
            List relations = new ArrayList();
            for (int i = 0; i < cols.size(); i++) {
                String col = (String) cols.get(i);
                String target = null;
                if (!col.equals("objid") && CboDb.isRelationName(col)) {
                    String t = col.substring(col.lastIndexOf('2') + 1);
                    if (m_Dict.getTableByName(t) != null) {
                        target = t;
                        relations.add(new DdRelation(col, target, MANY_TO_ONE));
                    }
                }
                fields.add(new DdField(col, CboDb.cboType(types[i]), target != null));
            }
            m_Relations = relations;
            m_Fields = fields;
        }
        return m_Fields;
    }
}
