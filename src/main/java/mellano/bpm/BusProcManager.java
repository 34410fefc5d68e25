/*
 * Declares lookups over the loaded business processes, steps and alarms by id, objid, name,
 * version, test tag or package, plus reloading, alarm registration and execution-domain access.
 * Each single-item lookup declares a not-found exception for a missing key.
 */
package mellano.bpm;

/**
 Service interface for accessing the loaded business processes and their elements.
*/
public interface BusProcManager
{

	public BusinessProcess[] getAllBusProcs();
	public String[] getAllBusProcNames();
	public String[] getAllBusProcIds();
	public String[] getAllBusProcObjids();
	public StepName[] getAllStepNames();
	public Step[] getAllDeployableReferenceSteps();
	public BusinessProcess[] getLoadedBusProcs(String baseName);
	public BusinessProcess getBusProc( String id) throws BusProcNotFoundException;
	public BusinessProcess getBusProcByObjid( String objid) throws BusProcNotFoundException;
	public BusinessProcess getBusProcByName( String name) throws BusProcNotFoundException;
	/**
	 * Selects by base name and version without a test tag; the three-argument overload below also
	 * selects by test tag.
	 */
	public BusinessProcess getBusProcByVersion( String baseName, String version) throws BusProcNotFoundException;
	public BusinessProcess getBusProcByVersion( String baseName, String version, String testTag) throws BusProcNotFoundException;
	/**
	 * Unlike the version lookups, this one splits the key into a package name and an unqualified
	 * base name.
	 */
	public BusinessProcess getBusProcByPackage( String packageName, String unqualifiedBaseName, String version, String testTag) throws BusProcNotFoundException;

	public Step getStep( String stepId) throws StepNotFoundException;
	public Step getStepByObjid( String objid) throws StepNotFoundException;
	public Alarm getAlarm( String alarmId) throws AlarmNotFoundException;
	public Alarm getAlarmByObjid( String objid) throws AlarmNotFoundException;

	/**
	Notifies the manager that new business processes are available.
	*/
	public String notifyNewBusProcs();
	public BusinessProcess[] loadProcesses();

	public void addAlarm( Alarm alarm);

	public ExecutionDomain getExecutionDomain(String executionDomainName);
}
