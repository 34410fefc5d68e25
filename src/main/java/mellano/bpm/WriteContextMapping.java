package mellano.bpm;

/** ContextMapping for Context-Write Datatransfer record **/

public class WriteContextMapping extends ContextMapping
{
	/**
	 * Expression text for the context write; the setter stores it as given, with no check for null
	 * or empty.
	 */
	private String expr;

	public String getExpr()
	{
		return expr;
	}

	public void setExpr(String newval)
	{
		expr=newval;
	}

}
