package mellano.bpm.lite;

import java.io.Serializable;

/**
 * This bean class is used to hold all the details of a where clause 
 * used in creating a query to be used in querying a table mapped 
 * to an object 
 * 
 */
public class WhereClause implements Cloneable  , Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared zero-length array; being empty, it cannot be modified.
	 */
	static public final WhereClause[] EMPTY_ARRAY = new WhereClause[0];
	
	private String m_columnName;

    private QueryOp m_operator;

    private String m_expression;
    
	private Serializable m_boundValue;
	
	/**
	 * Default constructor
	 */
	public WhereClause()
	{
		
	}
    
	public Object clone()
	{
	    try
	    {
	        // Shallow copy: the clone shares the operator and bound value objects with the
	        // original.
	        WhereClause cloneObj = (WhereClause)super.clone();
	        return cloneObj;
	    }
	    catch( CloneNotSupportedException e )
	    {
	        // Should not occur while the class implements Cloneable.
	        throw LiteExceptionUtil.initCause( new InternalError( e.toString() ) , e  );
	    }
	}

    public String getColumnName()
    {
        return m_columnName;
    }

    public void setColumnName( String columnName )
    {
        this.m_columnName = columnName;
    }

    public String getExpression()
    {
        return m_expression;
    }

    public void setExpression( String expression )
    {
        this.m_expression = expression;
    }

    public QueryOp getOperator()
    {
        return m_operator;
    }

    public void setOperator( QueryOp op )
    {
        this.m_operator = op;
    }

    public Serializable getBoundValue()
    {
        return m_boundValue;
    }

    public void setBoundValue( Serializable value )
    {
        this.m_boundValue = value;
    }

}
