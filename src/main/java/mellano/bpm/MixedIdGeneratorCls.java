/*
 * Produces ids for process, step, alarm, rendezvous and dependency instances by passing each
 * request unchanged to an IdGeneratorCls delegate, while root context ids alone come from
 * IdGen.uniqueId instead. Callers see one IdGenerator, so the two id sources are mixed behind one
 * interface.
 */
package mellano.bpm;

// <code>MixedIdGeneratorCls</code> has an <code>IdGeneratorCls</code> delegate, and 
// <code>MixedIdGeneratorCls.getRootContextId</code> invokes <code>mellano.epi.util.IdGen::uniqueId</code>.
//
public class MixedIdGeneratorCls implements IdGenerator{

  /**
   * Created with each generator and never replaced, so every delegated id comes from the same
   * delegate instance.
   */
  private IdGeneratorCls idGenDelegate = new IdGeneratorCls();

  public String getProcInstId(BusinessProcess busProc, SubprocessStep subprocStep, ProcInst parentProcInst){
    return idGenDelegate.getProcInstId(busProc, subprocStep, parentProcInst);
  }

  public String getRendezvousId(){
    return idGenDelegate.getRendezvousId();
  }

  public String getDependencyId(StepInst prerequisiteStepInst, StepInst dependentStepInst){
    return idGenDelegate.getDependencyId(prerequisiteStepInst, dependentStepInst);
  }

  public String getAlarmInstId(Alarm alarm, ProcInst parentProcInst){
    return idGenDelegate.getAlarmInstId(alarm, parentProcInst);
  }

  public String getStepInstId(Step step, ProcInst parentProcInst){
    return idGenDelegate.getStepInstId(step, parentProcInst);
  }

  public String getRendStepInstId(StepInst stepInst, Rendezvous rendezvous){
    return idGenDelegate.getRendStepInstId(stepInst, rendezvous);
  }

    /**
     * Both arguments are ignored, so the id depends only on IdGen.uniqueId.
     */
    public String getRootContextId(ProcInst owningProcInst, Class rootContextClass) {
	return mellano.epi.util.IdGen.uniqueId();
    }

}
