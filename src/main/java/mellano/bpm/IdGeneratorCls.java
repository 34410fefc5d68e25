package mellano.bpm;

/**
 * The default {@link IdGenerator} used to generate IDs for BPM objects.
 * IDs are taken from the next objid of the JDBC connector for the object's table,
 * or for the class in the case of a variable context.
 */
public class IdGeneratorCls implements IdGenerator
{

	public IdGeneratorCls()
	{
		// The check runs only when assertions are enabled; it always returns true, so the assert
		// itself never fails.
		assert checkObsoleteBpa() : "should not fail";
	}


    /**
     * Checks subclasses for overrides of obsolete method signatures.
     */
    private boolean checkObsoleteBpa()
    {
        
        // Checks subclasses for overrides of the old signatures (Case, Subprocess) listed below.
        ConfigCls.checkForObsoleteBpaSubclass(
                    getClass(), IdGeneratorCls.class,
                    new ConfigCls.ObsoleteMethodInfo[]
                    {
                        new ConfigCls.ObsoleteMethodInfo(
                                    Msg.def.get(555, getClass().getName(), "getCaseId", "getProcInstId",
                                        IdGenerator.class.getName()),
                                    "getProcInstId",
                                    new Class[] { BusinessProcess.class, SubprocessStep.class, ProcInst.class },
                                    "getCaseId",
                                    new Class[] { BusinessProcess.class, Subprocess.class, Case.class }),
                            
                        new ConfigCls.ObsoleteMethodInfo(
                                    Msg.def.get(554, getClass().getName(), "getAlarmInstId", IdGenerator.class.getName()),
                                    "getAlarmInstId",
                                    new Class[] { Alarm.class, ProcInst.class },
                                    "getAlarmInstId",
                                    new Class[] { Alarm.class, Case.class }),

                        new ConfigCls.ObsoleteMethodInfo(
                                    Msg.def.get(554, getClass().getName(), "getStepInstId", IdGenerator.class.getName()),
                                    "getStepInstId",
                                    new Class[] { Step.class, ProcInst.class },
                                    "getStepInstId",
                                    new Class[] { Step.class, Case.class }),

                    });
        
        return true;
    }

	/**
	 * Gets an ID for a ProcInst.
	 *
	 * @param busProc BusinessProcess of new Proc.
	 * @param subprocessStep if nonnull, the SubprocessStep of which the Proc being id'd will be a child.
	 * @param parentProcInst if subprocessStep is nonnull, its parentProcInst; else null
	 * @return the generated ID for the ProcInst.
	 */
	public String getProcInstId(BusinessProcess busProc, SubprocessStep subprocessStep, ProcInst parentProcInst)
	{
		// Each ID is the next objid for the table key, and the parameters are not used.
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_PROC_INST");
	}

	/**
	 * Gets an ID for a Rendezvous.
	 *
	 * @return the generated ID for the Rendezvous
	 */
	public String getRendezvousId()
	{
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_RENDEZVOUS");
	}

	/**
	 * Gets an ID for a Dependency.
	 * @param prerequisiteStepInst StepInst that was scheduled
	 * @param dependentStepInst StepInst that depends on the prerequisite step inst
	 * @return the generated ID for the dependency
	 */
	public String getDependencyId(StepInst prerequisiteStepInst, StepInst dependentStepInst)
	{
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_DEPENDENCY");
	}

	/**
	 * Gets an ID for a StepInst.
	 *
	 * @param step the Step of which the StepInst is to be an instance
	 * @param parentProcInst 	parent ProcInst which will host StepInst
	 * @return the generated ID for the proc step (StepInst)
	 */
	public String getStepInstId(Step step, ProcInst parentProcInst)
	{
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_STEP_INST");
	}

	/**
	 * Gets an id for an AlarmInst
	 *
	 * @param alarm the Alarm of which the AlarmInst is to be an instance
	 * @param parentProcInst	parent ProcInst which will host the AlarmInst
	 * @return the generated ID for the alarm inst (AlarmInst)
	 */
	public String getAlarmInstId(Alarm alarm, ProcInst parentProcInst)
	{
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_ALARM_INST");
	}

	public String getRendStepInstId(StepInst stepInst, Rendezvous rendezvous)
	{
		return DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_REND_STEP_INST");
	}

	public String getRootContextId(ProcInst owningInst, Class rootContextClass)
	{
		// Variable context IDs are keyed by class rather than by a table name.
		return DbUtil.getJdbcConnector().getNextObjidForClass (rootContextClass);
	}
}
