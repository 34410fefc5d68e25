package mellano.bpm.lite;

import mellano.bpm.ProcessVariables;
import mellano.core.CoreSession;

import java.util.Map;

/**
 * The interface for lite process host.
 */
public interface LiteProcessHost
{
    /**
     * Create liteprocess instance 
     */
    LiteProcInst createLiteProcInst(String name,String version, LiteProcInstFactoryInput optionalParameters);

    /**
     * Given process name without version, get the lite process factory
     * @param nameWithoutVersion e.g. name
     * @param version
     */
    LiteProcInstFactory getLiteProcInstFactory(String nameWithoutVersion, String version, LiteProcInstFactoryInput optionalParameters);

    /**
     * Get the test tag
     */
    String getTestTag();
	
	/**
 	* A generalized method to call to execute AIF Operations.
 	* @param op The AIF operation.
 	* @param inputMap The AIF input map.
 	* @param service The service, if any.
 	* @param synchronous Whether it's synchronous or not.
 	*/
	Map executeAifOperation(String op, Map inputMap, String service, boolean synchronous) 
			throws Exception;
			
	CoreSession getCoreSession();
	ProcessVariables getProcessVariables(LiteProcInst liteProcInst);

    
}
