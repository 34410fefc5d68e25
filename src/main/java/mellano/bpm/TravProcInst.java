package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.Factory;
import mellano.epi.util.StackUnsynch;
import mellano.epi.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a traversed ProcInst or StepInst input element.
 * The information includes the element itself, its parent procInst if available,
 * and the linked element Collections.<p>
 * <p>
 * Two main <code>static</code> API functions are:
 * <ul>
 *   <li>{@link #doTraverse}.
 *     Traverses a procInst from its begin stepInst.
 *   <li>{@link #travLoadRootProcInst}.
 *     Bulk loads the elements of a root ProcInst tree.
 * </ul>
 */
public class TravProcInst {
  public ProcInstElem procInstElem; /* input element */
  public ProcInst parentProcInst;
  public Collection stepInsts; /* active and inactive StepInsts */
  public Collection procInsts; /* active and inactive ProcInsts */
  public StepInst endStepInst;
  public StepInst beginStepInst; /* traversal starting place */
  
  private Map procInstToIterChildren;
  private StackUnsynch nextStack;
  
  /** Process an input ProcInstElem */
  public TravProcInst(ProcInstElem procInstElem) {
    this(procInstElem, new HashSet(), new HashSet());
  }
  
  /** Collects the traversed elements into the given collections. */
  public TravProcInst(ProcInstElem procInstElem, Collection procInsts, Collection stepInsts) {
    this(procInstElem, procInsts, stepInsts, null);
  }

  /** Package constructor: travLoadRootProcInst has a procInstToIterChildren map */
  TravProcInst(ProcInstElem procInstElem, Collection procInsts, Collection stepInsts
               , Map procInstToIterChildren)
  {
    this.stepInsts = stepInsts;
    this.procInsts = procInsts;
    this.procInstElem = procInstElem;
    // Read once here; doNextStack uses it as the upper bound when walking ancestors.
    parentProcInst = procInstElem.getParentProcInst();
    beginStepInst = procInstElem.getBeginStepInst();
    this.procInstToIterChildren = procInstToIterChildren;
    if (procInstElem instanceof ProcInst) {
      // The stack is only created for a ProcInst; for a StepInst input traverse never uses it.
      nextStack = Factory.createStack(30);
    }
  }
  
  /** Add procInst to procInsts, push onRampAdHocControls, and iterative subprocs */
  private void addProcInst(ProcInst procInst) throws DataManagerException {
    procInsts.add(procInst);
    List onRampAdHocControls = new ArrayList();
    procInst.getOnRampAdHocControls(onRampAdHocControls);
    nextStack.pushAll(onRampAdHocControls);
    addSubprocessStepInstContents(procInst);
  }
  
  /** Pops stepInsts until the stack is empty, adding those inside procInst (any when
      traversing a root), their ancestor procInsts, and pushing their next stepInsts. */
  private void doNextStack(ProcInst procInst) throws DataManagerException {
    // A null parentProcInst means the input element is a root procInst.
    boolean isRootProcInst = parentProcInst == null;
    while (! nextStack.isEmpty()) {
      StepInst stepInst = (StepInst) nextStack.pop();
      // A stepInst already collected is skipped, so a flow loop or a step reachable by two paths
      // is processed once and the loop ends.
      if (stepInsts.contains(stepInst)) continue; // stop cycle
      // When traversing a root (no parent), every reachable stepInst is kept; otherwise only those
      // nested under procInst, so flows leaving the subprocess are not followed.
      if (isRootProcInst || contains(procInst, stepInst)) {
        stepInsts.add(stepInst);
        ProcInst ancestor;
        // Climbs from the stepInst toward the traversal's parent, adding each ancestor procInst
        // not yet collected; stopping at parentProcInst keeps the traversal inside the input
        // element's scope.
        for (ancestor = stepInst.getParentProcInst();
             ancestor != parentProcInst && ! procInsts.contains(ancestor);
             ancestor = ancestor.getParentProcInst())
        {
          // addProcInst also pushes the ancestor's on-ramp adHoc controls and iterative subprocess
          // begin stepInsts, so nested contents are reached even without a flow into them.
          addProcInst(ancestor);
          procInsts.add(ancestor);
        }
        // Pushed even when already collected; the contains check at the top of the loop discards
        // those on the next pop.
        nextStack.pushAll(stepInst.getNextStepInsts());
      }
    }
  }
  
  /** Traverses the given procInst. */
  public static TravProcInst doTraverse(ProcInst cse) throws DataManagerException {
    TravProcInst trav = new TravProcInst(cse);
    trav.traverse();
    return trav;
  }
  
  /** Pushes the begin stepInsts of the iterative subprocess children of parentProcInst.
      They are taken from procInstToIterChildren when it is set; otherwise from the
      transaction's new objects and from the database. */ 
  private void addSubprocessStepInstContents(ProcInst parentProcInst) throws DataManagerException {
    if (! parentProcInst.getBusProc().hasIterativeSubporcessSteps()) {
      return;
    }
    
    // While travLoadRootProcInst is running, iterative children come from the prebuilt map so no
    // further queries are issued per procInst.
    if (procInstToIterChildren != null) { // travLoadRootProcInst in progress
      List children = (List) procInstToIterChildren.get(parentProcInst);
      if (children != null) {
        int numC = children.size();
        for (int c = 0; c < numC; c++) { // for each iterative child procInst
          ProcInst pi = (ProcInst) children.get(c);
          nextStack.push(pi.getBeginStepInst());
        }
      }
      // Returns even when the map has no entry for parentProcInst: that means the bulk load found
      // no iterative children.
      return;
    } 
    
    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
    // Iterative children created in the current transaction are not in the database yet, so they
    // are taken from the transaction's created objects.
    if (txn.isActive()) {
      List newObjs = txn.getCreated();
      int numN = newObjs.size();
      for (int n = 0; n < numN; n++) { // for each new object
        Object obj = newObjs.get(n);
        if (obj instanceof ProcInst) {
          ProcInst pi = (ProcInst) obj;
          if (pi.getParentProcInst() == parentProcInst
              && pi.getSubprocessStepInst() != null) {
            nextStack.push(pi.getBeginStepInst());
          }
        }
      }
    }
    
    // The query returns the begin stepInsts of stored children whose iteration control column is
    // set; a child found both here and in the transaction may be pushed twice, which the contains
    // check in doNextStack tolerates.
    String[] bindAtrs = new String[] { parentProcInst.getId() };
    String querySuffix = "from TABLE_BPM_STEP_INST s, TABLE_BPM_PROC_INST p"+
                           " where p.iter_ctl2step_inst is not null and p.parent2proc_inst = ?"+
                           " and p.begin2step_inst = s.objid ";
    ArrayList result = new ArrayList();
    DbUtil.stepInstQuery(querySuffix, bindAtrs, result);
    nextStack.pushAll(result);
  }
  
  /** Traverses from procInstElem, collecting the reachable procInsts and stepInsts. */
  public void traverse() throws DataManagerException {
    if (procInstElem instanceof ProcInst) {
      ProcInst procInst = (ProcInst) procInstElem;
      // Added before pushing the begin stepInst so its own on-ramp adHoc controls and iterative
      // children are on the stack too.
      addProcInst(procInst);
      nextStack.push(beginStepInst);
      doNextStack(procInst);
      // For a StepInst input the element is both the only collected stepInst and the end.
      endStepInst = procInst.getEndStepInst();
    } else {
      stepInsts.add(procInstElem);
      endStepInst = (StepInst) procInstElem;
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  
  /** Loads the tree of the root procInst of the given element.
      See {@link #travLoadRootProcInst}. */
  public static TravProcInst travLoadRootProcInstOfProcInstElem(ProcInstElem procInstElem)
      throws DataManagerException 
  {
    String rootProcInstId = procInstElem.getRootProcInst().getId();
    return travLoadRootProcInst(rootProcInstId);
  }
  
  /** Loads the root procInst tree with the default load input. */
  public static TravProcInst travLoadRootProcInst(String rootProcInstId)
    throws DataManagerException
  {
    return travLoadRootProcInst(rootProcInstId, LoadRootProcInstInput.defaultCN);
  }

  /** See travLoadRootProcInst(String rootProcInstId).
      If loadAlarms is specified, then the traversal loads alarm instances and computes 
      StepInst.alarmInstsTriggeredByMe and .alarmInstsTargetingMe.
      Loads the entire tree using few queries. */
  public static TravProcInst travLoadRootProcInst(String rootProcInstId
                                                  , LoadRootProcInstInput lrpii)
    throws DataManagerException
  {
    boolean loadAlarms = lrpii.isLoadAlarms();
    boolean includeUnreachable = lrpii.isIncludeUnreachable();
    ProcInst rootProcInst = (ProcInst) DataManagerFactory.get().findByPrimaryKey(ProcInst.class
                                                                                 ,rootProcInstId);
    TravProcInst trav = null;

    // Case 1: new rootProcInst: take the transaction's new objects or traverse.
    if (rootProcInst != null && rootProcInst.isNew()) {
      if (includeUnreachable) {
        Collection procInsts = new ArrayList();
        Collection stepInsts = new ArrayList();
        // Alarms are never loaded for a new root: an empty list and false are passed.
        addNewObjects(rootProcInstId, procInsts, stepInsts, Collections.EMPTY_LIST
                      , false);
        trav = new TravProcInst(rootProcInst, procInsts, stepInsts);
      } else {
        trav = new TravProcInst(rootProcInst);
      }
    } else {
      // Case 2: stored rootProcInst: bulk load stepInsts and procInsts.
      String[] bindAtrs = new String[] { rootProcInstId };
      Collection stepInsts = new ArrayList();
      DbUtil.stepInstQuery("from TABLE_BPM_STEP_INST s where s.root2proc_inst = ?"
                            , bindAtrs, stepInsts);
      Collection procInsts;
      // Without subprocess steps the root is the only procInst of the tree, so the procInst query
      // is skipped.
      if (rootProcInst != null && ! rootProcInst.getBusProc().hasSubprocessSteps() && ! rootProcInst.isNew()) {
        procInsts = Collections.singletonList(rootProcInst);
      } else {
        procInsts = new ArrayList();
        DbUtil.procInstQuery("from TABLE_BPM_PROC_INST p where p.root2proc_inst = ?"
                              , bindAtrs, procInsts);
      }
      
      // Load alarm instances if requested.
      List alarmInsts;
      if (loadAlarms) {
        alarmInsts = new ArrayList();
        DbUtil.NativeQueryInfo alarmInstQInfo = DbUtil.getAlarmInstQueryInfo();
        DbUtil.oneTableQuery(alarmInstQInfo, "a"
            , "from TABLE_BPM_ALARM_INST a where root2proc_inst = ?"
            , bindAtrs, alarmInsts);
      } else {
        alarmInsts = Collections.EMPTY_LIST;
      }
      // Objects created in the current transaction are not yet in the tables, so they are appended
      // to the query results.
      addNewObjects(rootProcInstId,  procInsts, stepInsts, alarmInsts, loadAlarms);
      
      // Map each parent procInst to its iterative children.
      if (procInsts.size() < 1) {
        throw new DataManagerException(Msg.def.get(584, rootProcInstId));
      }
      Map procInstToIterChildren = new HashMap(procInsts.size());
        
      assert DataManagerFactory.get().findByPrimaryKey(ProcInst.class, rootProcInstId) !=null
             :  "missing root procInst";
        
      // 1. Apply the map of step instances, to enable finding from, to, and parent 
      // procInst for flows.
      // 2. Apply adHocControls for active or inactive procInst. 
      
      Transaction.suspend();
      try {
        
        // Build StepInsts mapping structure.
        TwoKeyMap outFlowProcInstParentOutFlowStepToStepIMap = new TwoKeyMap();
        TwoKeyMap inFlowProcInstParentInFlowStepToStepIMap = new TwoKeyMap();
        Map procInstToAdHocs = new HashMap(procInsts.size()); 
        for (Iterator iter = stepInsts.iterator(); iter.hasNext(); ) {
          StepInst stepInst = (StepInst) iter.next();
          
          // Map step instances.
          Step outFlowStep = stepInst.getOutFlowStep();
          ProcInst outFlowProcInstParent = stepInst.getOutFlowProcInstParent();
          // Keys are the (step, parent procInst) pair because the same step is instantiated once
          // per procInst; a later stepInst with the same pair replaces the earlier one.
          outFlowProcInstParentOutFlowStepToStepIMap.put(outFlowStep, outFlowProcInstParent
                                                          , stepInst);
          Step inFlowStep = stepInst.getInFlowStep();
          ProcInst inFlowProcInstParent = stepInst.getInFlowProcInstParent();
          inFlowProcInstParentInFlowStepToStepIMap.put(inFlowStep, inFlowProcInstParent
                                                          , stepInst);
          
          // Collect adhocControls by procInst.
          if (stepInst instanceof AdHocControl) {
            ProcInst parentProcInst = stepInst.getParentProcInst();
            List adHocControls = (List) procInstToAdHocs.get(parentProcInst);
            if (adHocControls == null) {
              adHocControls = new ArrayList(4);
              procInstToAdHocs.put(parentProcInst, adHocControls);
            }
            adHocControls.add(stepInst);
          }
        }
        
        // Build Alarm Instances mapping structures.
        // Build a list of alarm instances for each stepInst that triggers alarms;
        // and build a list of alarms targeting each stepInst.        
        Map triggeredAlarmInstsMap = loadAlarms ? new HashMap(alarmInsts.size()) 
                                                : Collections.EMPTY_MAP;
        Map targetedAlarmInstsMap = loadAlarms ? new HashMap(alarmInsts.size()) 
                                               : Collections.EMPTY_MAP;        
        // Map trigger StepInsts and target StepInsts.
        for (int f = 0, numF = alarmInsts.size(); f < numF; f++) {
          AlarmInst alarmInst = (AlarmInst) alarmInsts.get(f);
          // Map step instances.
          StepInst triggerStepInst = alarmInst.getTriggerStepInst();
          // Stepinsts whose alarm lists are already determined are skipped, so their existing
          // values are kept.
          if (triggerStepInst != null
              && ! triggerStepInst.isDetermined(StepInst.alarmInstsTriggeredByMeAtrCN)) {
            List myTriggeredAlarmInsts = (List)triggeredAlarmInstsMap.get(triggerStepInst);        
            if (myTriggeredAlarmInsts == null) {
              myTriggeredAlarmInsts = new ArrayList();
              triggeredAlarmInstsMap.put(triggerStepInst, myTriggeredAlarmInsts);
            }
            myTriggeredAlarmInsts.add(alarmInst);
          }          
          StepInst targetStepInst = alarmInst.getTargetStepInst();
          if (targetStepInst != null
              && ! targetStepInst.isDetermined(StepInst.alarmInstsTargetingMeAtrCN)) {
            List myTargetedAlarmInsts = (List)targetedAlarmInstsMap.get(targetStepInst);
            if (myTargetedAlarmInsts == null) {
              myTargetedAlarmInsts = new ArrayList();
              targetedAlarmInstsMap.put(targetStepInst, myTargetedAlarmInsts);
            }
            myTargetedAlarmInsts.add(alarmInst);
          }          
        }
        
        // Map iterative children and apply adHocControls for each procInst.
        for (Iterator iter = procInsts.iterator(); iter.hasNext(); ) {
          ProcInst procInst = (ProcInst) iter.next();
          
          // Map iterChildren.
          if (procInst.getSubprocessStepInst() != null) {
            ProcInst parentProcInst = procInst.getParentProcInst();
            if (parentProcInst != null) {
              List children = (List) procInstToIterChildren.get(parentProcInst);
              if (children == null) {
                children = new ArrayList();
                procInstToIterChildren.put(parentProcInst, children);
              }
              children.add(procInst);
            }
          }
          
          // Apply adHocControls.
          if (! procInst.isDetermined(ProcInst.adHocControlsIntAtrCN)) {
            List adHocControls = (List) procInstToAdHocs.get(procInst);
            // A procInst without adHoc controls still gets an empty list so the attribute becomes
            // determined.
            adHocControls = adHocControls != null ? adHocControls : Collections.EMPTY_LIST;
            AdHocControl.sortAdHocControls(adHocControls);
            procInst.setAdHocControlsInt(adHocControls);
          }          
        }
        
        // Construct StepInsts flowable paths from structure above.
        for (Iterator iter = stepInsts.iterator(); iter.hasNext(); ) {
          StepInst stepInst = (StepInst) iter.next();
          
          // Apply nextSteps.
          if (! stepInst.isDetermined(StepInst.nextSimpleAtrCN)) {
            List nexts = Collections.EMPTY_LIST;
            Step outFlowStep = stepInst.getOutFlowStep();
            ProcInst outFlowProcInstParent = stepInst.getOutFlowProcInstParent();
            Flow[] outFlows = outFlowStep.getOutFlows();
            if (outFlows.length > 0) {
              nexts = new ArrayList(outFlows.length);
              for (int f = 0, num = outFlows.length; f < num; f++) {
                Step toStep = outFlows[f].getToStep();
                // The target instance is looked up under the outflow parent, the procInst in which
                // the flow's steps are instantiated.
                StepInst toStepInst = (StepInst) inFlowProcInstParentInFlowStepToStepIMap
                                                                         .get(toStep, outFlowProcInstParent);
                // toStepInst may be null if toStep is a dynamic step: ignore this flow.
                if (toStepInst == null) {
                  assert toStep.isDynamicInstantiation();
                } else {
                  nexts.add(toStepInst);
                }
              }
              // The collected nexts are reordered relative to the out flows before being stored.
              nexts = Filter.sortNexts(stepInst, outFlows, nexts);
            }
            stepInst.setNextStepInstsSimple(nexts);
          }
              
          // Apply prevSteps.
          if (! stepInst.isDetermined(StepInst.prevsAtrCN)) {
            List prevs = Collections.EMPTY_LIST;
            Step inFlowStep = stepInst.getInFlowStep();
            ProcInst inFlowProcInstParent = stepInst.getInFlowProcInstParent();
            Flow[] inFlows = inFlowStep.getInFlows();
            if (inFlows.length > 0) {
              prevs = new ArrayList(inFlows.length);
              // The loop stops when prevs holds one entry per inflow; a missing fromStepInst is
              // added as null, so the list length always equals inFlows.length.
              for (int num = inFlows.length, i = 0; prevs.size() < num; i++){
                Step fromStep = inFlows[i].getFromStep();
                StepInst fromStepInst = (StepInst) outFlowProcInstParentOutFlowStepToStepIMap
                                                                          .get(fromStep, inFlowProcInstParent);
                prevs.add(fromStepInst);
              }
            }
            stepInst.setPrevs(prevs);
          }  

          // Apply alarms triggered-by and targeting.
          // Done for each stepInst so that stepInsts without alarm instances
          // get an empty list.
          if (loadAlarms) {
            if (! stepInst.isDetermined(StepInst.alarmInstsTriggeredByMeAtrCN)) {
              List myTriggeredAlarmInsts = (List)triggeredAlarmInstsMap.get(stepInst);        
              if (myTriggeredAlarmInsts == null) {
                myTriggeredAlarmInsts = Collections.EMPTY_LIST;
              }
              stepInst.setAlarmInstsTriggeredByMe(myTriggeredAlarmInsts);
            }
            
            if (! stepInst.isDetermined(StepInst.alarmInstsTargetingMeAtrCN)) {
              List myTargetedAlarmInsts = (List)targetedAlarmInstsMap.get(stepInst);
              if (myTargetedAlarmInsts == null) {
                myTargetedAlarmInsts = Collections.EMPTY_LIST;
              }
              stepInst.setAlarmInstsTargetingMe(myTargetedAlarmInsts);
            }
          }
        }
      } finally {
        Transaction.resume();
      }
        
      // Construct the traversal from the collections here.
      if (rootProcInst == null) {
        rootProcInst = (ProcInst) DataManagerFactory.get().findByPrimaryKey(ProcInst.class 
                                                                          , rootProcInstId);
      }
      // With includeUnreachable the loaded collections are used as is and no traversal runs;
      // otherwise fresh sets are filled by traversing from the begin stepInst.
      if (includeUnreachable) {
        trav = new TravProcInst(rootProcInst, procInsts, stepInsts);
      } else {
        trav = new TravProcInst(rootProcInst, new HashSet(procInsts.size())
                                 , new HashSet(stepInsts.size())
                                 , procInstToIterChildren);
      }
    }
    
    // Also runs for a new root without includeUnreachable, since Case 1 only constructs the
    // traversal.
    if (! includeUnreachable) {
      trav.traverse();
    }
     
    return trav;
  }
  
  /** Adds the transaction's new objects that belong to the root procInst. */
  private static void addNewObjects(String rootProcInstId 
                                    , Collection procInsts, Collection stepInsts
                                    , Collection alarmInsts, boolean loadAlarms) {
    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
    if (txn.isActive()) {
      List newObjs = txn.getCreated();
      int numN = newObjs.size();
      for (int n = 0; n < numN; n++) { // for each new object
        Object obj = newObjs.get(n);
        // Only elements of this root tree are added; alarm instances are matched through their
        // parent procInst's root.
        if ((obj instanceof ProcInstElem)
          && rootProcInstId.equals(((ProcInstElem)obj).getRootProcInst().getId()))
        {
          if (obj instanceof ProcInst) {
            procInsts.add(obj);
          } else if (obj instanceof StepInst) {
            stepInsts.add(obj);
          }
        } else if (loadAlarms
                   && (obj instanceof AlarmInst)
                   && rootProcInstId
                       .equals(((AlarmInst)obj).getParentProcInst().getRootProcInst().getId()))
        {
          alarmInsts.add(obj);
        } 
      }
    }
  }
  
  /** If rootProcInst is not using pessimistic locking, returns an empty list; else the
      rendStepInsts from the table plus the transaction's new ones. */
  static List loadRendStepInsts(ProcInst rootProcInst) throws DataManagerException {
    List rendStepInsts = new ArrayList();
    // Without pessimistic locking no query is made and the empty list is returned.
    if (! rootProcInst.isUsingPessimisticLocking()) {
      return rendStepInsts;
    }       
    DbUtil.NativeQueryInfo rendSiQInfo = DbUtil.getRendSiQueryInfo();
    String[] bindAtrs = new String[] { rootProcInst.getId() };
    DbUtil.oneTableQuery(rendSiQInfo, "r", "from TABLE_BPM_REND_STEP_INST r where root2proc_inst = ?"
                         , bindAtrs, rendStepInsts);
    // Add new rendStepInsts from the transaction.
    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
    if (txn.isActive()) {
      List newObjs = txn.getCreated();
      int numN = newObjs.size();
      for (int n = 0; n < numN; n++) { // for each new object
        Object obj = newObjs.get(n);
        // Every created RendStepInst is added, with no check on its root procInst.
        if (obj instanceof RendStepInst) {
          rendStepInsts.add(obj);
        }
      }
    }
    return rendStepInsts = rendStepInsts;
  }
  
  /////////////////////////////////////////////////////////////////////////////
  
  /** Get or create the instance corresponding to the specified steps :
      child procInst or step. */
  static ProcInstElem getOrCreateInstance(ProcInst procInst, Step[] path) 
    throws BpmOpFailedException
  {
    // A transient procInst has no stored identity, so instances cannot be found or created under
    // it.
    if (procInst.isTransient()) {
      throw new EpiIllegalArgumentException(Msg.def.get(162, procInst.toString()));
    }
    verifyPath(procInst, path);
    
    ProcInstElem elem = null;
    Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();
    // A transaction is committed or rolled back here only if this call started it; an enclosing
    // active transaction is left to its owner.
    boolean wasActive = xa.isActive();
    try {
      for (int i = 0; i < path.length; i++) {
        elem = getOrCreateInstance(procInst, path[i]);
        if (i < path.length - 1) {
          // Each path element except the last must be a child procInst, which verifyPath has
          // already checked, so the cast holds.
          procInst = (ProcInst) elem;
        }
      }
      if (! wasActive && xa.isActive()) {
        xa.commit();
      }
      return elem;
    } catch (Exception e) {
      if (! wasActive && xa.isActive()) {
        xa.rollback();
      }
      // Any failure, including a commit failure, is wrapped; procInst is by then the last procInst
      // reached on the path.
      throw new BpmOpFailedException
          (Msg.def.get(161, procInst.toString(), toString(path)), e);
    }
  }

  private static void verifyPath(ProcInst procInst, Step[] path)
    throws EpiIllegalArgumentException
  {
    BusinessProcess busProc = procInst.getBusProc();
    if (path == null || path.length == 0) {
      throw new EpiIllegalArgumentException(Msg.def.get(185));
    }
    
    // Each step must belong to the current process; after a subprocess step the current process
    // becomes the proxied one for the next step.
    for (int i = 0; i < path.length; i++) {
      Step step = path[i];
      if (step.getParentProcess() != busProc) {
        throw new EpiIllegalArgumentException(Msg.def.get(189, toString(path), step.toString()
                                                          , busProc.toString()));
      }
      if (i < path.length - 1) { // ensure step denotes child procInst
        if (! (step instanceof SubprocessStep)) {
          throw new EpiIllegalArgumentException(Msg.def.get(184, toString(path), step.toString()));
        }
        SubprocessStep subprocessStep = (SubprocessStep)step;
        // Only non-iterative, bound subprocess steps have a single child procInst that a path can
        // descend into.
        if (subprocessStep.getIterType() != IterationType.noneCN) {
          throw new EpiIllegalArgumentException(Msg.def.get(186, toString(path), step.toString()));
        }
        if (subprocessStep.getProcessBindingType() != ProcessBindingType.boundCN) {
          throw new EpiIllegalArgumentException(Msg.def.get(183, toString(path), step.toString()));
        }
        try {
          busProc = subprocessStep.lookupProxiedProcess(procInst, null, procInst.getRootTestTag());
        } catch (Exception e) {
          throw new EpiIllegalArgumentException(Msg.def.get(188, toString(path), step.toString()), e);
        }
      } else if (step.getIterType() == IterationType.adHocCN) { // step is adhoc
        throw new EpiIllegalArgumentException(Msg.def.get(187, toString(path), step.toString()));
      }
    }
  }
  
  private static ProcInstElem getOrCreateInstance(ProcInst procInst, Step step)
    throws DataManagerException, BpmOpFailedException
  {
    ProcInstElem elem = findInstance(procInst, step);
    if (elem == null) {
      Transaction xa = EpiSessionContext.getCurrentSession().getTransaction();
      // A transaction is started lazily, only when an instance has to be created.
      if (! xa.isActive()) {
        xa.start();
      }
      elem = procInst.instantiateStep(step);
    }
    return elem;
  }
  
  private static ProcInstElem findInstance(ProcInst procInst, Step step) throws DataManagerException {
    assert procInst.getBusProc() == step.getBusProc();

    ProcInstElem elem = null;
    boolean isNew = procInst.isNew();
    // Memory is searched only when it can be complete: a new procInst, or one with loaded
    // children; a stored procInst is then looked up in the database if not found.
    if (isNew || procInst.areChildrenLoaded()) {
      elem = findInMemory(procInst, step);
    }
    if (elem == null && ! isNew) {
      elem = DbUtil.queryProcInstElementByProcInstAndStep(procInst.getId(), step);
    }
    return elem;
  }
  
  /** Searches the transaction's new objects and the loaded elements of procInst
      for the instance of step; returns null if none is found. */ 
  private static ProcInstElem findInMemory(ProcInst procInst, Step step) {
    assert ! procInst.isTransient();

    // type filter:
    boolean isStepInst = ! (step instanceof SubprocessStep)
        || step.getIterType() != IterationType.noneCN;

    // First search all new objects in the transaction.
    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
    if (txn.isActive()) {
      List created = txn.getCreated();
      int n = created.size();
      for (int i = 0; i < n; i++) {
        Object obj = created.get(i);
        if ((isStepInst && obj instanceof StepInst) 
            || (! isStepInst && obj instanceof ProcInst)) 
        {
          ProcInstElem elem = (ProcInstElem) obj;
          if (isMatchingElement(elem, procInst, step)) {
            return elem;
          }
        }
      }
    }

    // A new procInst has nothing stored or loaded beyond the transaction's created objects.
    if (procInst.isNew()) {
      return null; // stop here for new procInst
    }
    
    // Next search the loaded elements reachable from the begin stepInst.
    LinkedList todo = new LinkedList();
    todo.add(procInst.getBeginStepInst());
    Set visited = new HashSet();
    
    while (! todo.isEmpty()) {
      ProcInstElem elem = (ProcInstElem) todo.removeFirst();
      // The visited set keeps flow loops from being walked forever.
      visited.add(elem);
      if (elem instanceof StepInst) {
        if (isStepInst && isMatchingElement(elem, procInst, step)) {
          return elem;
        } else {
          StepInst stepInst = (StepInst) elem;
          // Only already determined next lists are followed, so this search never triggers
          // loading.
          if (stepInst.isDetermined(StepInst.nextSimpleAtrCN)) {
            List nextStepInsts = stepInst.getNextStepInstsSimple();
            int n = nextStepInsts.size();
            for (int i = 0; i < n; i++) {
              StepInst nextStepInst = (StepInst) nextStepInsts.get(i);
              if (! visited.contains(nextStepInst)) {
                todo.add(nextStepInst);
              }
            }
          }
        }
      } else if (! isStepInst && isMatchingElement(elem, procInst, step)) {
        return elem;
      }
      // When looking for a procInst, the parent chain of each element is also queued, since the
      // child procInst is reached as the parent of its stepInsts.
      if (! isStepInst) {
        // Append recursive parents too.
        ProcInst parentProcInst = elem.getParentProcInst();
        if (parentProcInst != procInst && parentProcInst != null
            && visited.add(parentProcInst))
        { 
          todo.add(parentProcInst);
        }
      }
    }
    return null;
  }
  
  private static boolean isMatchingElement(ProcInstElem element, ProcInst targetProcInst
                                           , Step targetStep) 
  {
    return element.getStep() == targetStep 
        && element.getParentProcInst() == targetProcInst;  
  }
  
  /** Whether procInst is an ancestor of stepInst. */
  private static boolean contains(ProcInst procInst, StepInst stepInst) {
    // Walks all ancestors, not just the direct parent, so nested stepInsts count as contained.
    for (ProcInstElem e = stepInst.getParentProcInst(); e != null; 
         e = e.getParentProcInst())
    {
      if (e == procInst) return true;
    }
    return false;
  }
  
  private static String toString(Step[] path) {
    return Arrays.asList(path).toString();
  }
}
