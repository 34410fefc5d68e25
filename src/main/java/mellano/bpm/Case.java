package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.reflect.AbstractBusinessObject;
import mellano.epi.reflect.Persistent;

import java.util.List;

/**
 An instance of a BusinessProcess. 
 
 In BPA compatibility mode, ProcInst and Case are different views of the same data.
 */
abstract public class Case extends ProcInstElem implements AbstractBusinessObject, Persistent, BpmLockable {

    public static final String atch$Case$PrimaryKey = "Id";

    /**
     * Package-private: only this package can create subclasses, and the methods below cast this to
     * ProcInst.
     */
    Case() {}

    /**
     Closes the root case containing this case, keeping dependent RendezvousRegs.
     */
    public void closeRootCase() throws BpaOpFailedException, BusProcExprException {
        // Each BPA-style call checks compatibility mode first and then forwards to the ProcInst of
        // the same object.
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        // keepCN leaves the dependent RendezvousRegs in place; closeRootCaseRemoveRendDep uses
        // removeCN.
        me.closeRootProcInst(RendDepSuspAffects.keepCN);
    }

    /**
     Like closeRootCase(), except that the dependent RendezvousRegs are removed.
     */
    public void closeRootCaseRemoveRendDep() throws BpaOpFailedException, BusProcExprException {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        me.closeRootProcInst(RendDepSuspAffects.removeCN);
    }

    /**
     Gets the articulation nodes of this case.
     */
    abstract public List getArticulationNodes()
    throws
    BpaOpFailedException;


    /**
     Gets this case's BusinessProcess.
     */
    abstract public BusinessProcess getBusProc();

    /**
     Gets the SubprocessStep, if any, that contains this subcase.
     */
    public SubprocessStep getContainingSubproc() {
        // No compatibility check here, unlike most other delegating methods in this class.
        ProcInst me = (ProcInst)this;
        return me.getSubprocessStep();
    }

    /**
     Gets the root set.
     */
    public RootSet getRootSet() {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        return me.getRootContext();
    }

    /**
    Gets this case's StepInsts with the given CaseTraversal.
    */
    public List getStepInsts(CaseTraversal trav) {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        // The cast requires the CaseTraversal to be a ProcInstTraversal.
        return me.getStepInsts((ProcInstTraversal)trav);
    }

    /**
    Gets the direct subcases of this case.
    */
    public List getSubcases(CaseTraversal trav) {
    ConfigCls.requireBpaCompatibility();
    ProcInst me = (ProcInst)this;
    return me.getSubprocInsts((ProcInstTraversal)trav);
    }

    /**
     Determine if this case is overdue.
     */
    abstract public boolean isOverdue();

    /**
     Resumes the root case containing this case.
     */
    public void resumeRootCase() 
    throws 
    BpaOpFailedException,
    BusProcExprException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        me.resumeRootProcInst();
    }

    /**
     Declare or change how long BusinessProcess execution
     may take for this case starting from its creation.
     */
    @Override
    abstract public void setOverdueMillisecs(long millisecs)
        throws
            DataManagerException;

    /**
     Starts the root case containing this case.
     */
    public void startRootCase() 
    throws 
    UnworkableCaseElemException, 
    BusProcExprException,
    BpaOpFailedException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        me.startRootProcInst();
    }

    /**
     Suspends the root case containing this case.
     
     @param mode whether dependent RendezvousRegs are kept or removed
     */
    public void suspendRootCase(RendDepSuspAffects mode) 
    throws 
    BpaOpFailedException,
    BusProcExprException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        me.suspendRootProcInst(mode);
    }

    /**
     Get the type. Used to convert string/key to business object 
     @return CaseElemKind type
     */
    public CaseElemKind getCaseElemKind() {
        return CaseElemKind.caseCN;
    }
    /**
     String form of the given case.
     */
    public static String toStringImpl(Case cse) {
        ConfigCls.requireBpaCompatibility();
        // Throws ClassCastException if the case is not a ProcInst.
        return ProcInst.toStringImpl((ProcInst)cse);
    }

    /**
     Gets the time of creation of this case.
     */
    public long getCreationMillisecs() {
        ConfigCls.requireBpaCompatibility();
        ProcInst me = (ProcInst)this;
        // Creation time in epoch milliseconds, taken from the creation date.
        return me.getCreationDate().getTime();
    }

}
