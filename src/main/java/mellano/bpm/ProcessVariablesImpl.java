package mellano.bpm;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.TypedMapFocus;

import java.io.Serializable;
import java.util.Map;

public class ProcessVariablesImpl implements ProcessVariables 
{
	protected LiteProcInst  m_liteProcInst	= null;
	public ProcessVariablesImpl(LiteProcInst liteProcInst) {
		m_liteProcInst	= liteProcInst;
	}
	public Object get(String procVarName) {
		//
		// Return the process variable object from the Typed Map Focus.
		//
		return m_liteProcInst.getFocusObject(procVarName);
	}
	
	public void put(String procVarName, Serializable value) {
		
		//
		// Put the process variable in the TypedMap
		//
	    Map procVarsMap = getProcessVarsMap();
		// With no focus the write is silently dropped; nothing signals the caller.
		if ( procVarsMap == null ) {
			return;
		}

		//
		// Actually Put the value in the Map.
		//
		procVarsMap.put(procVarName,value);
	}
	
	protected Map getProcessVarsMap() {
	    // Assumes the focus is a TypedMapFocus; any other focus type throws ClassCastException.
	    TypedMapFocus focus = (TypedMapFocus)m_liteProcInst.getFocus();
	    if ( focus == null ) {
	    	return null;
	    }
	    return focus.getMap();
	}

}
