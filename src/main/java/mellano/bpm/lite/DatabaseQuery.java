package mellano.bpm.lite;

import java.io.Serializable;

public class DatabaseQuery implements Cloneable, Serializable {
    
    private static final long serialVersionUID = 1L;
    private String m_tableName;
    private String m_resultPath;
    private WhereClause[] m_criteria;
    private String m_userNotes;
    
    /**
     * Fields start empty, not null, so getters return usable values on a new query.
     */
    public DatabaseQuery() {
        m_tableName = "";
        m_resultPath = "";
        m_criteria = WhereClause.EMPTY_ARRAY;
        m_userNotes = "";
    }
    
    public Object clone()
    {
        try
        {
            DatabaseQuery cloneObj = (DatabaseQuery) super.clone();
            // The criteria array and each clause are copied, so editing the clone's clauses leaves
            // this query untouched; a null entry in the array would throw.
            if(m_criteria != null) {
                // deep copy of the criteria
                cloneObj.m_criteria = new WhereClause[m_criteria.length];
                for(int i = 0; i < m_criteria.length; ++i) 
                {
                  cloneObj.m_criteria[i] = (WhereClause)m_criteria[i].clone();
                }
            }
            return cloneObj;
        }
        catch(CloneNotSupportedException e)
        {
            // Not expected, as the class is Cloneable; it is turned into an InternalError with the
            // cause attached.
            throw LiteExceptionUtil.initCause(new InternalError(e.toString()), e);
        }
    }

    /**
     * @return Returns the result path.
     */
    public String getResultPath() {
        return m_resultPath;
    }
    /**
     * @param resultPath The result path to set.
     */
    public void setResultPath(String resultPath) {
        m_resultPath = resultPath;
    }
    
    /**
     * @return Returns the tableName.
     */
    public String getTableName() {
        return m_tableName;
    }
    /**
     * @param tableName The tableName to set.
     */
    public void setTableName(String tableName) {
        m_tableName = tableName;
    }
    /**
     * @return Returns the criteria.
     */
    public WhereClause[] getCriteria() {
        return m_criteria;
    }
    /**
     * @param criteria The criteria to set.
     */
    public void setCriteria(WhereClause[] criteria) {
        m_criteria = criteria;
    }
    /**
     * @return Returns the userNotes.
     */
    public String getUserNotes() {
        return m_userNotes;
    }
    /**
     * @param userNotes The userNotes to set.
     */
    public void setUserNotes(String userNotes) {
        m_userNotes = userNotes;
    }
}
