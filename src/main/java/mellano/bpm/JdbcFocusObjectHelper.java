package mellano.bpm;

import mellano.core.CoreSession;
import mellano.core.datapath.CoreJdbcFocusObjectImpl;

/**
 * <p>
 * Creates JDBC focus objects for the BPM system tables of a CoreSession.
 *
 */
public class JdbcFocusObjectHelper extends FocusObjectHelper
    {
		private static final String OBJID = "OBJID";
		/**
		 * The table names are held in lower case for the focus objects.
		 */
		private static final String alarmInstTableCN =
		    "TABLE_BPM_ALARM_INST".toLowerCase();
        private static final String faultInfoTableCN =
		    "TABLE_BPM_FAULT_INFO".toLowerCase();
		private static final String procInstTableCN =
		    "TABLE_BPM_PROC_INST".toLowerCase();
		private static final String stepInstTableCN =
		    "TABLE_BPM_STEP_INST".toLowerCase();

	 public JdbcFocusObjectHelper(CoreSession coreSession)
	 {
		 super(coreSession);
	 }
       
   /**
    * <p>
    * Get the focus object from an alarm.
    *
    * @param alarmInst the alarmInst we are dealing with
    * @return the FocusObject (<code>null</code> if it could not be obtained)
    */
	public Object newFocusObjectForAlarmInst(AlarmInst alarmInst) {
		// Each factory returns null when the core JDBC resource is unavailable, so callers must
		// handle a missing focus.
		if (coreJdbcResourceAvailable) {
			// Focus objects select the row whose OBJID column equals the instance ID.
			return new CoreJdbcFocusObjectImpl(coreSession, alarmInstTableCN,
				OBJID, alarmInst.getId(), coreJdbcResourceName);
		}
		return null;
	}


    /**
     * Get the focus object from a Fault (Info).
     *
     * @param faultInfo the fault info we are dealing with
     * @return the FocusObject (<code>null</code> if it could not be obtained)
     */
	public Object newFocusObjectForFaultInfo(LazyFaultInfoObjidComputer faultInfo)
    {
		// The lazy focus object receives the computer instead of an ID, so the fault's OBJID is
		// not computed when this object is created.
		if (coreJdbcResourceAvailable) {
			//the objid of the fault is computed lazily, so use a focus object
			//that defers resolving it until needed
			return new LazyJdbcFocusObjectImpl(coreSession, faultInfoTableCN,
                OBJID, faultInfo, coreJdbcResourceName);
		}
		return null;
	}

   /**
    * Get the focus object from a ProcInst.
    *
    * @param procInst the procInst we are dealing with
    * @return the FocusObject (<code>null</code> if it could not be obtained)
    */
	public Object newFocusObjectForProcInst(ProcInst procInst)
    {
		if (coreJdbcResourceAvailable) {
			return new CoreJdbcFocusObjectImpl(coreSession, procInstTableCN,
                OBJID, procInst.getId(), coreJdbcResourceName);
		}
		return null;
	}

   /**
    * Get the focus object from a StepInst.
    *
    * @param stepInst the stepInst we are dealing with
    * @return the FocusObject (<code>null</code> if it could not be obtained)
    */
	public Object newFocusObjectForStepInst(StepInst stepInst)
    {
		if (coreJdbcResourceAvailable) {
			return new CoreJdbcFocusObjectImpl(coreSession, stepInstTableCN,
                OBJID, stepInst.getId(), coreJdbcResourceName);
		}
		return null;
	}
}
// SUPPRESS CHECK UNIC6301
