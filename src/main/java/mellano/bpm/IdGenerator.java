package mellano.bpm;

/**
 * Generates unique Identifiers for various BPM objects.
 */
public interface IdGenerator {

    /**
     * Gets an ID for a ProcInst.
     *
     * @param busProc BusinessProcess of new Proc.
     * @param subprocessStep 	if nonnull, the SubprocessStep of which the Proc being id'd will be a child.
     * @param parentCse if subprocessStep is nonnull, its parentCase; else null
     * @return the generated ID for the Proc.
     */
    public String getProcInstId(BusinessProcess busProc,
                                SubprocessStep subprocessStep,
                                ProcInst parentCse);

    /**
     * Gets an ID for a Rendezvous.
     *
     * @return the generated ID for the Rendezvous.
     */
    public String getRendezvousId();

    /**
     * Gets an ID for a Dependency.
     *
     * @param prerequisiteStepInst StepInst that must finish first.
     * @param dependentStepInst StepInst that depends on the prerequisite StepInst, or none.
     * @return the generated ID for the Dependency.
     */
    public String getDependencyId(StepInst prerequisiteStepInst,
                                  StepInst dependentStepInst);

    /**
     * Gets an ID for an AlarmInst.
     *
     * @param alarm         the Alarm that this AlarmInst is being created for.
     * @param parentProcInst the ProcInst that will host the AlarmInst being id'd.
     * @return the generated ID for the AlarmInst.
     */
    public String getAlarmInstId(Alarm alarm, ProcInst parentProcInst);

    /**
     * Gets an ID for a StepInst.
     *
     * @param step          Step that this StepInst is being created for.
     * @param parentCse     ProcInst that will host the StepInst being id'd.
     * @return the generated ID for the StepInst.
     */
    public String getStepInstId(Step step, ProcInst parentCse);


    /**
     *  Gets an ID for a RendStepInst.
     *
     * @param  rendezvousStepInst	The rendezvous step instance which we are making this from
     * @param  rendezvous		The {@link Rendezvous} instance corresponding to the rendezvous step instance.
     * @return String id
     */
    public String getRendStepInstId(StepInst rendezvousStepInst, Rendezvous rendezvous);

    /**
     * Gets an ID for a variable context.
     *
     * @param owningProcInst    ProcInst containing the variable context being id'd.
     * @param rootContextClass  The business process's variable context class being id'd.
     * @return the generated ID for the variable context.
     */
    public String getRootContextId(ProcInst owningProcInst, Class rootContextClass);
}
