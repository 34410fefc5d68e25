/*
 * Subclass of OutParamStepInstHist that adds no fields or behaviour of its own.
 */
package mellano.bpm.lite.definitionhistory;

public class DatabaseReadStepInstHist extends OutParamStepInstHist
{
	private static final long serialVersionUID = 1L;
	
	public DatabaseReadStepInstHist()
	{
		super();
	}
}
