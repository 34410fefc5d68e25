package mellano.bpm;

/**
 * A BPA-facing CaseManager that works only when the concrete subclass is a ProcInstManagerCls;
 * every method casts this.
 */
abstract public class CaseManagerCls implements CaseManager {

    CaseManagerCls() {}

    /**
     Create a CaseTraversal facade object that encapsulates the given Case.
     */
    @Override
    public CaseTraversal createCaseTraversal(Case cse) 
    throws
    BpaOpFailedException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        return me.createProcInstTraversal((ProcInst)cse);
    }


    /**
     Creates a root Case of the BusinessProcess busProc without
     making its begin StepInst available.
     
     @param busProc 
     BusinessProcess to instantiate
     */
    @Override
    public Case createRootCase(BusinessProcess busProc, String workSetId) 
    throws
    BpaOpFailedException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        RootCreateInfo cInfo = new RootCreateInfo();
        // BPA creation leaves the begin StepInst unavailable until it is made available
        // explicitly.
        cInfo.setMakeBeginStepInstAvailable(false);// bpa rule
        return me.createRootProcInst(busProc, workSetId, cInfo);
    }

    /**
     Creates and starts a root Case of the BusinessProcess busiProc.
     
     @param busiProc
     BusinessProcess to instantiate
     */
    @Override
    public Case createStartRootCase(BusinessProcess busiProc, String name) 
        throws 
        BusProcExprException,
        BpaOpFailedException
    {
      ConfigCls.requireBpaCompatibility();  
      ProcInstManagerCls me = (ProcInstManagerCls)this;
      // The name argument is passed in the position where createRootCase passes workSetId.
      return me.createRootProcInst(busiProc, name, new RootCreateInfo());
    }


    /**
     Gets an existing Case corresponding to caseId.
     
     @throws CaseNotFoundException when caseId is bogus
     */
    @Override
    public Case getCase(String caseId) 
    throws
    CaseNotFoundException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        // Any ProcInst is returned as a Case; this relies on ProcInst being a subclass of Case.
        return me.getProcInst(caseId);
    }

    /**
     Loads the root Case with the given id.
     */
    @Override
    public CaseTraversal loadRootCase(String rootCaseId)
    throws
    BpaOpFailedException,
    CaseNotFoundException
    {
        ConfigCls.requireBpaCompatibility();  
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        // The loaded ProcInstTraversal is returned as the CaseTraversal.
        return me.loadRootProcInst(rootCaseId);
    }

    /**
     Loads the root Case of the Case with the given id.
     */
    @Override
    public CaseTraversal loadRootCaseOfCase(String caseId)
    throws
    BpaOpFailedException,
    CaseNotFoundException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        return me.loadRootProcInstOfProcInst(caseId);
    }

    /**
     Loads the root Case of the StepInst with the given id.
     */
    @Override
    public CaseTraversal loadRootCaseOfStepInst(String caseElemId)
    throws
    BpaOpFailedException,
    StepInstNotFoundException
    {
        ConfigCls.requireBpaCompatibility();
        ProcInstManagerCls me = (ProcInstManagerCls)this;
        return me.loadRootProcInstOfStepInst(caseElemId);
    }

}
