/*
 * Runs a named service operation through the AIF consumer API for a core session and merges its
 * results into the caller's outputs map. It builds a service context from the session, copies
 * instance info into an ApplicationInfo, attaches a fresh DatamapInfo, then executes the
 * operation. The outputs map must be non-null whenever an operation store exists.
 */
package mellano.bpm;

import mellano.core.CoreSession;

import com.mellano.aif.consumer.ApplicationInfo;
import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.consumer.ServiceContext;
import com.mellano.aif.mapping.DatamapInfo;
import com.mellano.aif.repository.OperationStore;

import java.util.Iterator;
import java.util.Map;

public class AifHelper  
{
    public static void invokeAifOperation( CoreSession coreSession, String operationName,
    	String serviceName, Map  inputs, 
        Map outputs, Map instanceInfo, boolean forceSimulation) throws Exception
    {
        OperationStore opStore = OperationStore.get ();
        // When no operation store is available, nothing runs and outputs stays unchanged.
        if (opStore != null)
        {
            ServiceContext svcCtx = ServiceContext.createContext (coreSession);
            
            // add all relevant fields to the instance info
            ApplicationInfo appInfo = new ApplicationInfo();
            if (instanceInfo != null)
            {
                for (Iterator instInfoIter = instanceInfo.keySet().iterator(); 
                    instInfoIter.hasNext();)
                {
                    // Keys must be Strings; any other key type throws ClassCastException here.
                    String key = (String) instInfoIter.next();
                    appInfo.put (key, instanceInfo.get(key));
                }
            }
            
            DatamapInfo mapInfo = new DatamapInfo();
            
            opStore.queryOperationById(operationName);
            
            OperationInfo opInfo = new OperationInfo (serviceName, appInfo);
            opInfo.setDatamapInfo(mapInfo);
            
        	// execute the call and copy all the output
        	outputs.putAll(svcCtx.executeOperation(operationName, inputs, opInfo));
        } 
    }
}
