package mellano.bpm;

import mellano.epi.util.IdGen;

/**
 * <tt>IdGenerator</tt> that hands out unique ids from <tt>IdGen</tt>.
 */
public class BpaIdGeneratorCls implements mellano.bpm.IdGenerator
{
    /**
     * Get the ID for the proc inst of a <tt>SubprocessStep</tt>.
     * 
     * @param businessProcess the business process that owns the subprocess step
     * @param subprocessStep the subprocess step inside the <tt>businessProcess</tt>
     * @param parentProcessContainer the parent proc inst
     * @return a unique id
     */ 
    public String getProcInstId(
        BusinessProcess businessProcess, 
        SubprocessStep subprocessStep,
        ProcInst parentProcessContainer)
    {
        // All ids come from the same generator, so the arguments have no effect on the result.
        return IdGen.uniqueId();
    }
    
    /**
     * Get the rendezvous ID to uniquely identify a rendezvous object in the persistent store.
     * 
     * @return a unique id
     */
    public String getRendezvousId()
    {
        return IdGen.uniqueId();    
    }
    
    /**
     * Get the dependency ID to uniquely identify a dependency object in the persistent store.
     * 
     * @param prerequisiteStepInst the prerequisite step instance
     * @param dependentStepInst the dependent step instance
     * @return a unique id
     */
    public String getDependencyId(
        StepInst prerequisiteStepInst, 
        StepInst dependentStepInst)
    {
        return IdGen.uniqueId();
    }
    
    /**
     * Get the step instance ID to uniquely identify a step instance object in the persistent store.
     * 
     * @param step the step
     * @param procInst the parent proc inst
     * @return a unique id
     */
    public String getStepInstId(
        Step step, 
        ProcInst procInst)
    {
        return IdGen.uniqueId();
    }
    
    /**
     * Get the alarm instance ID to uniquely identify an alarm instance object in
     * the persistent store.
     * 
     * @param alert the alarm
     * @param procInst the parent proc inst
     * @return a unique id
     */
    public String getAlarmInstId(
        Alarm alert, 
        ProcInst procInst)
    {
        return IdGen.uniqueId();
    }
 
    /**
     * Return the ID for a RendStepInst object.
     * 
     * @param userStepInst the step instance
     * @param rendezvous the rendezvous
     * @return a unique id
     */
    public String getRendStepInstId(
        StepInst userStepInst,
        Rendezvous rendezvous)
    {
        return IdGen.uniqueId();
    }
    
    /**
     * Return the ID for a root context.
     * 
     * @param owningProcInst the owning proc inst, or <code>null</code>
     * @param rootContextClass the class of the root context
     * @return the owning proc inst's id, or a unique id if there is none
     */    
    public String getRootContextId(ProcInst owningProcInst, Class rootContextClass)
    {
        if(owningProcInst == null) 
        {
            // A root context with no owning proc inst gets a fresh id; otherwise it shares the
            // proc inst's id.
            return mellano.epi.util.IdGen.uniqueId();
        }
        else 
        {
            return owningProcInst.getId();
        }
    }     
} // end of BpaIdGeneratorCls
