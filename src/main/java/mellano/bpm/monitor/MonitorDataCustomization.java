package mellano.bpm.monitor;

import mellano.bpm.monitor.valueobject.BrowseTriggeredRootProcInsts;
import mellano.bpm.monitor.valueobject.ProcInstElemDetails;
import mellano.bpm.monitor.valueobject.ProcInstElemNode;
import mellano.bpm.monitor.valueobject.RootProcInstNode;
import mellano.bpm.monitor.valueobject.StepInstNode;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInst;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstEntry;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstNode;

/**
** Monitor Data Customization class - the default implementations of all the methods
** have no effect and may be overridden.
*/
public class MonitorDataCustomization {
    
    
    /**
     * Customize ProcInstElemNode array of children of the specified Process Instance
     * @param procInstObjid ObjId of Process instance
     * @param children ProcInstElemNode array to be customized
     */
    public void customizeProcInstChildren(String procInstObjid, ProcInstElemNode[] children) {
    }
    
    /**
     * Customize ProcInstElemNode array of children steps of the specified Subprocess Step instance
     * @param subprocessStepInstObjid ObjId of Subprocess Step instance
     * @param children ProcInstElemNode array to be customized
     */
    public void customizeSubprocessStepInstChildren(String subprocessStepInstObjid, ProcInstElemNode[] children){
    }
    
    /**
     * Customize ProcInstElemDetails object of the specified detailed Process Instance object
     * @param procInst ProcInstElemDetails object to be customized
     */
    public void customizeProcInstDetails(ProcInstElemDetails procInst) {
    }
    
    /**
     * Customize ProcInstElemDetails object of the specified detailed Step instance object
     * @param stepInst ProcInstElemDetails object to be customized
     */
    public void customizeStepInstDetails(ProcInstElemDetails stepInst) {
    }
    
    /**
     * Customize ProcInstElemNode array of browsed Root Process Instances
     * @param browsedRootProcInsts ProcInstElemNode array to be customized
     */
    public void customizeRootProcInsts(ProcInstElemNode[] browsedRootProcInsts) {
    }
    
    /**
     * Customize ProcInstElemNode object 
     * @param procInst ProcInstElemNode object to be customized
     */
    public void customizeProcInst(ProcInstElemNode procInst) {
    }
    
    /**
     * Determines whether the given Step instance has triggered Root Process instances
     * @param stepInst StepInstNode object
     * @return boolean indicating whether to include TriggeredRootProcInsts tab or not
     */
    public boolean hasTriggeredRootProcInsts(StepInstNode stepInst) {
        // By default false, so no step reports triggered root instances.
        return false;
    }
    
    /**
     * Get array of list of TriggeredRootProcInst objects detailing Root Process instances triggered by a given Step instance
     * @param stepInst StepInstNode object
     * @return Customized TriggeredRootProcInst array list
     */
    public TriggeredRootProcInst[] getTriggeredRootProcInsts(StepInstNode stepInst) {
        // This returns the shared empty array, not null, so callers can iterate without a null
        // check. Overrides should keep returning a non-null array.
        return TriggeredRootProcInst.EMPTY_ARRAY;
    }
    
    /**
     * Add references To Root Process Instance
     * @param procInst object to be customized
     */
    public void addReferencesToRootProcInst(RootProcInstNode procInst){
    }
    
    /**
     * Add references To Triggered Root Process Instances
     * @param root array of proc insts to be customized
     */
    public void addReferencesToTriggeredRootProcInsts(TriggeredRootProcInstNode[] root){
    }

    /** Determines whether to add the Browse Triggered Root ProcInsts button to the Main Monitor window
     * @return one of BrowseTriggeredRootProcInsts enum values
     * */
    public BrowseTriggeredRootProcInsts getBrowseTriggeredRootProcInsts() {
        // By default neverCN; an override must return one of the BrowseTriggeredRootProcInsts
        // values.
        return BrowseTriggeredRootProcInsts.neverCN;
    }
   
    /** Returns array of TriggeredRootProcInstEntry objects mapping between a Root
     * Proc Inst ObjId and the TrigProcInstName (and optionally other attributes)
     * By default the returned array is empty
     * @param rootProcInstObjId The Root Proc Inst ObjId of the root Proc Inst
     * */
    public TriggeredRootProcInstEntry[] getTriggeredRootProcInstsMap(String rootProcInstObjId){
        // The default result is the shared empty array rather than null, whatever the ObjId,
        // including null.
        return TriggeredRootProcInstEntry.EMPTY_ARRAY;
    }
}
