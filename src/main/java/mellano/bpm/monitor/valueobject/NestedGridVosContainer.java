package mellano.bpm.monitor.valueobject;

/**
 * Object of a type implementing this interface holds arrays of vos for
 * for the nested proc insts(nestedGridVos), and  also the array of slibings for
 * each item in nested ProcInsts(siblingNodeArrays)
 */
public interface NestedGridVosContainer
{
    /**objid of Proces Instance that contains all the ProcInst instances*/
	public String getObjid();
	
	/**design id of BusProc that contains all the ProcInst instances*/
	public String getDesignId();

    /** For each Nested Process we may have additional non-cdo process instances or other sturcture instances.
     For them we first create an array of arrays */
    public NestedGridVo[] getNestedGridVos() throws Exception;
    
	/**
	 * Title text for the drill-down count of the container.
	 */
	public String getDrillCountTitle();
}
