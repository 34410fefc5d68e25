package mellano.epi.common.ui.pathhelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class TextPathContext.
 * Used to create path context maps for TextCombobox square bracket contexts 
 * Example: [CRM, MySQL]
 *          CRM:Test_1
 *          CRM:Test_2
 */
public class TextPathContext extends PathContext
{
    /** The ctx map obj. */
    private static Map ctxMapObj = new HashMap();
    /**
     * Names are expected to start with a one-character marker, which addContextForMellanoCore
     * strips.
     */
    private String contextName   = null;

    /**
     * Instantiates a new text path context.
     * 
     * @param ctxName the ctx name
     */
    public TextPathContext(String ctxName)
    {
        contextName = ctxName;
        // Example: "CRM" gives the prefix "CRM:".
        pathPrefix =  ctxName + ":";
    }

    /**
     * Gets the name of the context.
     * 
     * @return the name
     */
    public String getName()
    {
        return contextName;
    }

    /**
     * On selection of the context the prefix should be returned.
     * 
     * @return the string (prefix + ":")
     */
    public String onSelect()
    {
        return pathPrefix;
    }

    /**
     * Adds the context for mellano core.
     * 
     * @param coreExprContextMap the core expr context map
     */
    public void addContextForMellanoCore(Map coreExprContextMap) 
    { 
        // "$Session" is skipped; every other context is registered under its name without the
        // first character.
        if ( !contextName.equals("$Session") ) {
            // Every context shares the same static map object.
            coreExprContextMap.put(contextName.substring(1), ctxMapObj);
        }
    }

}
