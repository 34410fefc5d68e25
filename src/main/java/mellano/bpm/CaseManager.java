package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;

import java.util.List;

/**
 Manages Cases, StepInsts, AlarmInsts, Dependencies and Rendezvous,
 and creates CaseTraversals on them.
 */
public interface CaseManager {

    /**
     Create a CaseTraversal facade object that encapsulates the given Case.
     */
    CaseTraversal createCaseTraversal(Case cse) 
        throws
        BpaOpFailedException;

    /**
     Creates a root Case of the BusinessProcess busProc without
     making its begin StepInst available.
     
     @param busProc 
     BusinessProcess to instantiate
     */
    Case createRootCase(BusinessProcess busProc, String workSetId) 
        throws
        BpaOpFailedException;

    /**
     Creates and starts a root Case of the BusinessProcess busiProc.
     
     @param busiProc
     BusinessProcess to instantiate
     */
    Case createStartRootCase(BusinessProcess busiProc, String name) 
        throws 
        BusProcExprException,
        BpaOpFailedException;

    /**
    Gets an existing AlarmInst corresponding to alarmInstId.

    @throws AlarmInstNotFoundException
    when alarmInstId is bogus
    */
    AlarmInst getAlarmInst(String alarmInstId) 
        throws
        AlarmInstNotFoundException;

    /**
     Gets an existing Case corresponding to caseId.
     
     @throws CaseNotFoundException when caseId is bogus
     */
    Case getCase(String caseId) 
        throws
        CaseNotFoundException;

    /**
     Gets an existing Dependency corresponding to dependencyId.
     
     @throws DependencyNotFoundException
     when dependencyId is bogus
     */
    Dependency getDependency(String dependencyId) 
        throws
        DependencyNotFoundException;

    /**
     Gets an existing Rendezvous corresponding to rendezvousId.
     
     @throws RendezvousNotFoundException
     when rendezvousId is bogus
     */
    Rendezvous getRendezvous(String rendezvousId)
        throws
        RendezvousNotFoundException;

    /**
     Gets an existing StepInst corresponding to stepinstId.
     @throws StepInstNotFoundException when stepinstId is bogus
     */
    StepInst getStepInst(String stepinstId) 
        throws
        StepInstNotFoundException;

    /**
     Loads the root Case with the given id.
     */
    CaseTraversal loadRootCase(String rootCaseId)
        throws
        BpaOpFailedException,
        CaseNotFoundException;

    /**
     Loads the root Case of the Case with the given id.
     */
    CaseTraversal loadRootCaseOfCase(String caseId)
        throws
        BpaOpFailedException,
        CaseNotFoundException;

    /**
     Loads the root Case of the StepInst with the given id.
     */
    CaseTraversal loadRootCaseOfStepInst(String caseElemId)
        throws
        BpaOpFailedException,
        StepInstNotFoundException;

    /**
     Makes the given StepInsts available.
     */
    void makeStepInstsAvail(List stepInstsToCheck, List availStepInsts)
        throws
            UnworkableCaseElemException,
            BusProcExprException,
            BpaOpFailedException;

    /**
     Makes the given StepInsts available, ignoring their in-flows.
     */
    void makeStepInstsAvailIgnoringInFlows(List stepInstsToCheck, List availStepInsts)
        throws
            BpaOpFailedException,
            BusProcExprException,
            DataManagerException;
}
