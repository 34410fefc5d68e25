package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.error.EpiIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A traversal object, which can be used to access a complete set of related process instances (<code>ProcInst</code>
 * objects) which are derived from the same root process.
 * 
 * <p>
 */
public class ProcInstTraversal extends CaseTraversal {

  private ProcInst travRoot;

  private Collection procInsts;
  private Collection subprocInsts;
  private Collection stepInsts;


  private Map procInstToStepInstsMap;
  private Map procInstToSubprocInstsMap;
  private Map subStepInstToSubprocInstsMap;


  /**
   * Constructor.
   * 
   * @param trav
   * @throws BpmOpFailedException
   */
  ProcInstTraversal(TravProcInst trav) throws BpmOpFailedException {
    // The collections are shared with the TravProcInst, not copied.
    this.travRoot = (ProcInst) trav.procInstElem;

    this.procInsts = trav.procInsts;
    this.stepInsts = trav.stepInsts;
  }



  /**
   * Constructor.
   * 
   * @param cse
   * @throws BpmOpFailedException
   */
  ProcInstTraversal(ProcInst cse) throws BpmOpFailedException {
    try {
      TravProcInst travProcInst = new TravProcInst(cse);
      // The traversal must run before its collections are read.
      travProcInst.traverse();
      this.procInsts = travProcInst.procInsts;
      this.stepInsts = travProcInst.stepInsts;
      travRoot = cse;
    } catch (DataManagerException e) {
      throw ExceptionFactory.createBpmOpFailed(Msg.def.get(639), e, cse);
    }
  }


  static ProcInstTraversal loadRootProcInst(String rootProcInstId, LoadRootProcInstInput loadRootProcInstInput)
  

  throws BpmOpFailedException, ProcInstNotFoundException {
    try {
      TravProcInst trav = TravProcInst.travLoadRootProcInst(rootProcInstId, loadRootProcInstInput);
      return new ProcInstTraversal(trav);
    } catch (DataManagerException e) {
      throw ExceptionFactory.createBpmOpFailed(Msg.def.get(487), e, rootProcInstId);
    }
  }


  static ProcInstTraversal loadRootProcInstOfProcInst(String procInstId) throws

  BpmOpFailedException, ProcInstNotFoundException {
    ProcInst cse;
    cse = ProcInst.getProcInst(procInstId);
    try {
      TravProcInst trav = TravProcInst.travLoadRootProcInstOfProcInstElem(cse);
      return new ProcInstTraversal(trav);
    } catch (DataManagerException e) {
      throw ExceptionFactory.createBpmOpFailed(Msg.def.get(488), e, procInstId);
    }
  }


  static ProcInstTraversal loadRootProcInstOfStepInst(String stepInstId) throws

  BpmOpFailedException, StepInstNotFoundException {
    StepInst stepInst;
    stepInst = StepInst.getStepInstAndMaybeRootProcInst(stepInstId);
    try {
      TravProcInst trav = TravProcInst.travLoadRootProcInstOfProcInstElem(stepInst);
      return new ProcInstTraversal(trav);
    } catch (DataManagerException e) {
      throw ExceptionFactory.createBpmOpFailed(Msg.def.get(489), e, stepInstId);
    }
  }


  /**
   * Groups elements under their parent process instance. The root is skipped because it has no
   * parent in the traversal, which would otherwise create a null key.
   */
  private void addProcInstElemsToMap(Collection procInstElemsBunch, Map procInstElemsMap) {
    Iterator iter = procInstElemsBunch.iterator();
    int num = procInstElemsBunch.size();
    for (int i = 0; i < num; i++) {
      ProcInstElem procInstElem = (ProcInstElem) iter.next();
      // omit root
      if (procInstElem == this.travRoot)
        continue;
      ProcInst parentProcInst = procInstElem.getParentProcInst();
      List procInstElems = (List) procInstElemsMap.get(parentProcInst);
      if (procInstElems == null) {
        procInstElems = new ArrayList();
        procInstElemsMap.put(parentProcInst, procInstElems);
      }
      procInstElems.add(procInstElem);
    }
  }


  private void addProcInstElemsToSubprocessStepInstMap(Collection procInstsBunch, Map subStepInstsMap) {
    Iterator iter = procInstsBunch.iterator();
    int num = procInstsBunch.size();
    for (int i = 0; i < num; i++) {
      ProcInst procInst = (ProcInst) iter.next();
      if (procInst == this.travRoot)
        continue;
      // Subprocesses not started by a subprocess step have no entry in this map.
      SubprocessStepInst subStepInst = procInst.getSubprocessStepInst();
      if (subStepInst != null) {
        List procInsts = (List) subStepInstsMap.get(subStepInst);
        if (procInsts == null) {
          procInsts = new ArrayList();
          subStepInstsMap.put(subStepInst, procInsts);
        }
        procInsts.add(procInst);
      }
    }
  }


  /**
   * Built lazily on the first child lookup; all three maps are built together, so a non-null check
   * on any one of them shows that the others are ready.
   */
  private void createSubstructure() {
    // Sized from the process count alone, which is an estimate; the maps grow as needed.
    procInstToSubprocInstsMap = new HashMap(this.procInsts.size());
    procInstToStepInstsMap = new HashMap(this.procInsts.size());
    subStepInstToSubprocInstsMap = new HashMap(this.procInsts.size());

    addProcInstElemsToMap(this.procInsts, procInstToSubprocInstsMap);
    addProcInstElemsToMap(this.stepInsts, procInstToStepInstsMap);
    addProcInstElemsToSubprocessStepInstMap(this.procInsts, subStepInstToSubprocInstsMap);
  }



  /**
   * Get a collection of all the <code>ProcInst</code>s in the traversal, including the root process. The collection is
   * not constructed in a particular order.
   * 
   * @return a collection of all the process instances in the traversal, including the root process
   */
  public Collection getAllProcInsts() {
    return this.procInsts;
  }


  /**
   * Get a collection of all the <code>ProcInst</code>s in the traversal, excluding the root process. The collection is
   * not constructed in a particular order.
   * 
   * @return a collection of all the process instances in the traversal, excluding the root process
   */
  public Collection getAllSubprocInsts() {
    if (this.subprocInsts == null) {
      // Computed once and cached. The result is a set, so duplicates collapse, and later changes
      // to procInsts are not reflected.
      HashSet tmp = new HashSet(this.procInsts);
      tmp.remove(this.travRoot);
      this.subprocInsts = tmp;
    }
    return this.subprocInsts;
  }


  /**
   * Get a collection of all the <code>StepInst</code>s in the traversal. The collection is not constructed in a
   * particular order.
   * 
   * @return a collection of all the step instances in the traversal
   */
  public Collection getAllStepInsts() {
    return this.stepInsts;
  }


  /**
   * Get the subprocess instances directly under a given process instance. The list is not constructed in a particular
   * order.
   * 
   * @param cse
   *          the process instance whose subprocess instances are desired, not null
   * @return the subprocess instances directly under the given process instance
   */
  List getSubprocInsts(ProcInst cse) {
    if (cse == null)
      throw new EpiIllegalArgumentException(Msg.def.get(547));
    if (this.procInstToSubprocInstsMap == null)
      createSubstructure();
    List retval = (List) this.procInstToSubprocInstsMap.get(cse);
    if (retval == null)
      retval = Collections.EMPTY_LIST;
    return retval;
  }


  /**
   * Get the subprocess instances that are associated with a specified subprocess step instance.
   * 
   * @param subStepInst
   *          the subprocess step instance whose subprocess instances are desired, not null
   * @return the subprocess instances associated with the specified subprocess step instance
   */
  List getSubprocessStepInstSubprocInsts(SubprocessStepInst subStepInst) {
    if (subStepInst == null)
      throw new EpiIllegalArgumentException(Msg.def.get(547));
    if (this.subStepInstToSubprocInstsMap == null)
      createSubstructure();
    List retval = (List) this.subStepInstToSubprocInstsMap.get(subStepInst);
    if (retval == null)
      retval = Collections.EMPTY_LIST;
    return retval;
  }


  /**
   * Get the step instances directly under a given process instance. The list is not constructed in a particular order.
   * 
   * @param cse
   *          the process instance whose step instances are desired, not null
   * @return the step instances directly under the given process instance
   */
  List getStepInsts(ProcInst cse) {
    if (cse == null)
      throw new EpiIllegalArgumentException(Msg.def.get(547));
    if (this.procInstToStepInstsMap == null)
      createSubstructure();
    List retval = (List) this.procInstToStepInstsMap.get(cse);
    if (retval == null)
      retval = Collections.EMPTY_LIST;
    return retval;
  }


  /**
   * Get the traversal root process.
   * 
   * @return the traversal root process
   */
  public ProcInst getTraversalRoot() {
    return this.travRoot;
  }
}
