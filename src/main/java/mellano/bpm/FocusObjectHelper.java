/*
 * Builds focus objects: subclasses supply them for step, alarm and process instances and fault
 * info, while newJdbcFocusObject builds a JDBC focus object only when its resource can be found.
 * init records whether the default resource exists, so availability checks for that name read a
 * cached flag and other names are looked up each time.
 */
package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;
import mellano.core.datapath.JdbcFocusObject;
import mellano.core.datapath.ResourceDesc;
import mellano.epi.session.EpiSessionContext;

import java.util.HashMap;

/**
 * Creates focus objects for process objects and JDBC resources.
 */

public abstract class FocusObjectHelper
{
    /**
     * Tried in this order by lookupJdbcResource, the last adding no prefix; for "ApmDb" it tries
     * "Container.ApmDb", "Local.ApmDb", "ConnectionFactory.ApmDb", then "ApmDb".
     */
    private static final String RESOURCE_PREFIXES[] =
    {
        "Container.", "Local.", "ConnectionFactory.", ""
    };

    public static String  coreJdbcResourceName = Focus.defaultResourceName;
    /**
     * Stays false until init runs, so the default name reads as unavailable before then.
     */
    static boolean        coreJdbcResourceAvailable = false;
    
    protected CoreSession coreSession;

    public FocusObjectHelper (CoreSession coreSession)
    {
        this.coreSession = coreSession;

    }

    public abstract Object newFocusObjectForStepInst (StepInst in_pStepInst);
    
    public abstract Object newFocusObjectForAlarmInst (AlarmInst in_pAlarmInst);

    public abstract Object newFocusObjectForProcInst (ProcInst in_pProcInst);

    public abstract Object newFocusObjectForFaultInfo (LazyFaultInfoObjidComputer in_pLazyFaultInfo);
    
    /**
     * This method creates a new JdbcFocusObject on the given JDBC resource.
     *
     * @return JdbcFocusObject on the JDBC resource; null if the resource is not available.
     */
    public JdbcFocusObject newJdbcFocusObject (String in_ownerTable, HashMap in_vbcMap, String in_resourceName)
    {
        // Returns null instead of throwing when no prefixed or bare name resolves.
        if (isJdbcResourceAvailable (in_resourceName))
            return new CoreJdbcFocusObjectImpl (this.coreSession, in_ownerTable, in_vbcMap, in_resourceName);
        else
            return null;
    }
     
    static void init (String in_coreJdbcResourceName)
    {
        // A null argument keeps the current name, which starts as Focus.defaultResourceName.
        if (in_coreJdbcResourceName != null)
        {
            coreJdbcResourceName = in_coreJdbcResourceName;
        }
            
        ResourceDesc resource = lookupJdbcResource (coreJdbcResourceName);
        coreJdbcResourceAvailable = resource != null;
    }
  
    static boolean isJdbcResourceAvailable (String resourceName)
    {
        // resourceName must be non-null because equals is called on it.
        if (resourceName.equals (coreJdbcResourceName))
        {
            return coreJdbcResourceAvailable;
        }
 
        ResourceDesc res = lookupJdbcResource (resourceName);
        return (res != null);
    }

    public static ResourceDesc lookupJdbcResource (String resourceName)
    {
        try
        {
            CoreSession session = EpiSessionContext.getCurrentSession().getCoreSession();
            for (int i=0; i<RESOURCE_PREFIXES.length; i++)
            {
                ResourceDesc res = CoreDataPath.getResource (session, RESOURCE_PREFIXES[i] + resourceName);
                if (res != null)
                    return res;
            }
            return null;
        }
        catch (Exception e)
        {
            // Any failure, including getting the current session, is reported as not found.
            return null;
        }
    }
}
