package mellano.bpm.lite;

import java.io.Serializable;

/* Class defined for the DataBase read step.
 * It holds the queries of the step.
 */

public class DatabaseReadInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until set; the constructor does not fill it in.
     */
    private DatabaseQuery[] m_queries;
    
    public DatabaseReadInfo() {
    }
    /**
     * @return Returns the queries.
     */
    public DatabaseQuery[] getQueries() {
        return m_queries;
    }
    /**
     * @param queries The queries to set.
     */
    public void setQueries(DatabaseQuery[] queries) {
        m_queries = queries;
    }
}
