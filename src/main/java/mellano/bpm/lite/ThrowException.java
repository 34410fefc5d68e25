package mellano.bpm.lite;

import java.io.Serializable;

/**
 * This bean class stores the attributes to be instantiated be beans that implement ThrowStep. 
 */
public class ThrowException implements Serializable
{

	/**
	 * Plain holder with no checks; every field starts null and any setter accepts null.
	 */
	private static final long serialVersionUID = 1L;

	private String m_ExceptionClsName;

	private String m_ExceptionMessage;

	private String m_ExceptionCauseExpr;

	/**
	 * Kept separate from the class name, message and cause fields; nothing in this class links
	 * them or checks that they agree.
	 */
	private String m_JavaThrowExceptionExpr;

	/**
	 * Constructor. 
	 */
	public ThrowException()
	{
		super();
	}

	/**
	 * Gets m_ExceptionClsName
	 * @return String
	 */
	public String getExceptionClsName()
	{
		return m_ExceptionClsName;
	}

	/**
	 * Sets m_ExceptionClsName
	 * @param newVal Value to assign to m_ExceptionClsName
	 */
	public void setExceptionClsName( String newVal )
	{
		this.m_ExceptionClsName = newVal;
	}

	/**
	 * Gets m_ExceptionMessage
	 * @return String
	 */
	public String getExceptionMessage()
	{
		return m_ExceptionMessage;
	}

	/**
	 * Sets m_ExceptionMessage
	 * @param newVal Value to assign to m_ExceptionMessage
	 */
	public void setExceptionMessage( String newVal )
	{
		this.m_ExceptionMessage = newVal;
	}

	/**
	 * Gets m_ExceptionCauseExpr
	 * @return String
	 */
	public String getExceptionCauseExpr()
	{
		return m_ExceptionCauseExpr;
	}

	/**
	 * Sets m_ExceptionCauseExpr
	 * @param newVal Value to assign to m_ExceptionCauseExpr
	 */
	public void setExceptionCauseExpr( String newVal )
	{
		this.m_ExceptionCauseExpr = newVal;
	}

	/**
	 * Gets m_JavaThrowExceptionExpr
	 * @return String
	 */
	public String getJavaThrowExceptionExpr()
	{
		return m_JavaThrowExceptionExpr;
	}

	/**
	 * Sets m_JavaThrowExceptionExpr
	 * @param newVal Value to assign to m_JavaThrowExceptionExpr
	 */
	public void setJavaThrowExceptionExpr( String newVal )
	{
		this.m_JavaThrowExceptionExpr = newVal;
	}

}
