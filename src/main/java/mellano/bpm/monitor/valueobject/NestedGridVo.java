package mellano.bpm.monitor.valueobject;

/**
* Implemented by NestedGridVo. NestedGridVo holds values for one row in nested grid in process monitor details
* view for data that is associated with a process instance element
*/
public interface NestedGridVo
{
    /**object id of corresponding nested ProcInst, or "" if non-exists(for example if we open a Subprocess step)*/    
	public String getObjid();
	
	/**design id of corresbonding nested BusProc*/
	public String getDesignId();

	/**design id of Containing Step in parent process, or "" if non-exists*/
	public String getContainingStepDesignId();

	/**
	 * @return the execution domain
	 */
	public String getExecDomain();
	/**
	 * @undocumented
	 */
	public Object getName();

	/**
	 * @undocumented
	 */
	public Object getVersion();

	/**
	 * @undocumented
	 */
	public Object getFocus();

    /**
	 * Returns Object ID of Containing Step Instance in parent process, or null(thru the getFocus() method)
	 * if non-exists
	 */
	public Object getContainingStepInstId();

    /** For each Nested Process we may have additional non-cdo process instances or other sturcture instances.
     For them we first create an array of arrays */
    public NestedGridVo[] getAllNestedGridVos() throws Exception;

    /**
     * Title text for the count shown when drilling into this row.
     */
    public String getDrillCountTitle();

}
