/*
 * Creates fresh CDO objects or CDO collections in a process instance's CDO manager, each replacing
 * any earlier entry with the same name. All four helpers follow the same steps: they take the
 * manager from the process instance, report a missing manager through
 * ProcExecutor.handleMissingCdo, remove the old entry by name and create the new one. The two
 * typed variants then bind the result to a CRM type name through setDbObjectName.
 */
package mellano.bpm;

import com.dalvatec.webframework.CdoCol;
import com.dalvatec.webframework.CdoManager;

public abstract class CdoUtil {

	private CdoUtil() {
	}
	
	public static Object newCdo(ProcInst pi, String cdoName, String crmTypeName) {
		CdoManager mgr = (CdoManager)pi.getCdo();
		if (mgr == null)
			ProcExecutor.handleMissingCdo("$Cdo", "Cdo", pi.getBusProc());
		
		// Removing first means that a repeated call with the same name returns a new object rather
		// than the existing one.
		mgr.removeCdoByName(cdoName);
		com.dalvatec.webframework.Cdo cdo = mgr.createCdo(cdoName);
		cdo.setDbObjectName(crmTypeName);
		
		return cdo;
	}
	
	public static Object newCdoCol(ProcInst pi, String cdoName, String crmTypeName) {
		CdoManager mgr = (CdoManager)pi.getCdo();
		if (mgr == null)
			ProcExecutor.handleMissingCdo("$Cdo", "Cdo", pi.getBusProc());
		
		mgr.removeCdoByName(cdoName);
		CdoCol cdoCol = mgr.createCdoCol(cdoName);
		cdoCol.setDbObjectName(crmTypeName);
		
		return cdoCol;
	}
	
	public static Object newCdoVar(ProcInst pi, String cdoName) {
		CdoManager mgr = (CdoManager)pi.getCdo();
		if (mgr == null)
			ProcExecutor.handleMissingCdo("$Cdo", "Cdo", pi.getBusProc());
		
		mgr.removeCdoByName(cdoName);
		com.dalvatec.webframework.Cdo cdo = mgr.createCdo(cdoName);
		
		return cdo;
	}

	public static Object newCdoVarCol(ProcInst pi, String cdoName) {
		CdoManager mgr = (CdoManager)pi.getCdo();
		if (mgr == null)
			ProcExecutor.handleMissingCdo("$Cdo", "Cdo", pi.getBusProc());
		
		mgr.removeCdoByName(cdoName);
		CdoCol cdoCol = mgr.createCdoCol(cdoName);
		
		return cdoCol;
	}
}
