/*
 * Captures the state of a failure when it is caught and later writes it as a fault record in a
 * transaction of its own. The constructor reads the thread's current proc inst elem. It reuses a
 * stored fault info of a failing step inst, or else builds a fresh ExtraFaultInfo holding
 * committer, thread label, stack trace and a tree of the proc insts and step insts touched by the
 * current transaction. Setters then adjust recover kind, record action, input params and the
 * outermost step inst before recordFault() is called. recordFault() either reruns the resolver of
 * a fault that was being corrected, or refuses to record, or creates or updates the FaultInfo,
 * marks the thread's touched rows with a fault committer, and commits.
 */
package mellano.bpm;

import mellano.bpm.ejb.ExecInput;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.TransactionLogAnalysisType;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.security.AuthorizationException;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.ClassUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * This represents a times snapshot of the exceptional state of a step,
  * process, or other fault source.
    @EPIC.sort_key 200
  */
public class FaultSnapshot {
    private static final Log s_log = LogManagerCls.findLog(FaultSnapshot.class);

    /** Prefix put in front of the committer of proc inst elems involved
      * in a fault. */
    final static String committerPrefixCN = "@Fault@";


    /** may be null on next-level faults or if the fault is on the session */
    private FaultInfo m_faultInfo;

    /** null except when trying to correct a fault */
    private FaultInfo m_faultInfoBeingFixed;

    /** Exists whether or not we try to insert an m_faultInfo. */
    private ExtraFaultInfo m_extraFaultInfo;


    /** non-transient, non-persistent. */
    private ExecInput m_execInput;

    /** Can be null if we aren't dealing with a path, e.g. if this is a
      * FaultInfo startup. */
    private StepInst m_outermostStepInst;

    /** Step instance which is causing the fault, or null if fault wasn't
      * step related. */
    private StepInst m_faultStepInst;

    /** proc inst which is causing the fault, or null if fault wasn't
      * process related.  */
    private ProcInst m_faultProcInst;

    /** identifies the root proc inst of the ulimate fault.  As a side effect,
      * this is the *initial* proc inst involved in the fault. */
    private ProcInst m_rootProcInst;

    /** If a fauilt occurred while recovering a fault, this will hold the in
      * progress fault that was being fixed when the exception occurred.  */
    private FaultInfo m_origRunOneFault;

    /**
     * Set on both paths of the constructor; isValidationException() and the error messages in
     * recordFault() read it.
     */
    private Throwable m_throwable;

    /**
     * By default the fault is recorded; justThrowIfIn1stTxnCN makes recordFault() throw instead
     * when it runs in the session's first transaction.
     */
    private FaultRecordAction m_recordAction = FaultRecordAction.recordFaultCN;

    /** Optional parameter Map used for re-running a path or part of a path.
      * Only one step per root proc inst will be run, based on the map
      * which matches the step inst being run. */
    private Map m_inParams;


    /** Maximum number of objids bound into the IN clause of a single
      * query for faulty proc insts and step insts. */
    private static int s_MaxObjidsPerQuery = 200;
  
    /** Desired recordAction should not change even if exception occurs in
      * 1st txn. */
    private boolean m_preserveRecoverKind = false;


    /**
     * Produces "(FaultSnapShot", the extra info text, then "  OutermostStepInst: [...])";
     * doShowThrowable is passed on to ExtraFaultInfo.appendStr.
     */
    public String toString(boolean doShowThrowable) {
        StringBuffer buf = new StringBuffer();
        buf.append("(FaultSnapShot");

        ExtraFaultInfo.appendStr(m_extraFaultInfo, doShowThrowable, buf);
        buf.append("  OutermostStepInst: [");
        buf.append(m_outermostStepInst);
        buf.append("])");
        return buf.toString();
    }


    /** Unless doing a nested in-flight fault snapshot, should only be invoked
      * while handling an exception.  Among other things, this ensures that
      * there is a current ProcInstElem. */
    public FaultSnapshot(Throwable throwable) throws BpmOpFailedException {
        // Everything below hangs off this elem, so construction fails at once when the thread has
        // no current proc inst elem.
        ProcInstElem faultPie = ThreadFaultInfo.getCurrProcInstElem();
        if (faultPie == null) {
            throw new BpmOpFailedException( Msg.def.get(651, toString(false)),
                                    throwable);
        }
        FaultInfo faultInfo = null;
        m_rootProcInst = faultPie.getRootProcInst();


        // This exception carries the id of the fault whose resolver failed; that fault is loaded
        // so recordFault() reruns its resolver instead of recording a new fault.
        if (throwable instanceof FaultInFaultResolverException) {
            FaultInFaultResolverException excp =
                    (FaultInFaultResolverException)throwable;
            String faultId = excp.getFaultInfoId();
            m_origRunOneFault =
                  ProcInstManagerFactory.get().getFaultInfo(faultId);
        }
        else {
            // This is okay while in a pre-start recoverFromFault().
            // This can only tell us that we're fixing (not orig) fault.
            m_origRunOneFault = faultPie.findFaultBeingResolved();
        }

        // Only a step inst can carry a current fault info; the step inst and its proc inst are
        // kept only when already persisted, so FaultInfo.create() receives null for rows that do
        // not exist yet.
        if (faultPie instanceof StepInst) {
            StepInst faultStepInst = (StepInst)faultPie;
            if (!faultStepInst.isNew()) {
                m_faultStepInst = faultStepInst;
            }
            ProcInst faultProcInst = faultPie.getProcInst();
            if (!faultProcInst.isNew()) {
                m_faultProcInst = faultProcInst;
            }
            faultInfo = faultStepInst.getCurrFaultInfo();
        }

        // A fault info that is still new is not reused; commitBegin is called on the faulting elem
        // with the in-fault-snapshot reason, and a fresh ExtraFaultInfo is then built below.
        if (faultInfo != null  &&  faultInfo.isNew()) {
            LockPolicy.sgl.commitBegin(faultPie, CommitReason.inFaultSnapshotCN);
        }

        // A stored fault info is reused with its extra info, which leaves m_faultInfo non-null so
        // recordFault() only updates the recover kind.
        if (faultInfo != null  &&  !faultInfo.isNew()) {
            m_faultInfo = faultInfo;
            m_extraFaultInfo = faultInfo.getExtraFaultInfo();
            m_throwable = throwable;
        }
        else {
            m_extraFaultInfo = new ExtraFaultInfo();
            m_extraFaultInfo.setCommitter(Committer.get());
            m_extraFaultInfo.setCommitterThreadLabel(
                                ThreadFaultInfo.getThreadInfo().getThreadLabel());
            m_extraFaultInfo.setStackTraceStr(
                                FaultInfo.throwableToString(throwable));

            // The path tree comes from the elems created or updated in the current transaction;
            // see makeFaultProcInstsElems().
            m_extraFaultInfo.setPathToFault(makeFaultProcInstsElems());
            // The setting is static and stays null until setTxnLoggingForFaults() is called, and
            // then no transaction info is recorded.
            if ((transactionLogAnalysisType == TransactionLogAnalysisType.enableTransactionLogAnalysisCN)) {
                FaultInfo.recordFltTxnInfo(m_extraFaultInfo);
            }
            m_throwable = throwable;
        }
    }


    /** Helper for queryForAllFaultyThings(). */
    private void queryForFaultyThings( String tableName, String tableVar,
                               DbUtil.NativeQueryInfo queryInfo,
                               List objids, List queryResult)
                       throws DataManagerException {

        // An empty batch issues no query.
        if (objids.size() < 1) {
            return;
        }
        // Sized for the objids plus the two committer values appended after them.
        List bindAtrList =  new ArrayList(objids.size() + 2);

        // One placeholder per objid: for three objids the buffer reads " ?, ?, ?," and the
        // trailing comma is then cut to give " ?, ?, ?".
        StringBuffer buf = new StringBuffer(objids.size() * 3);
        for (int i=0,  numI=objids.size();  i < numI;  i++ ) {
            bindAtrList.add(objids.get(i));
            buf.append(" ?,");
        }
        buf.setLength(buf.length() - 1);

        // Bind values must follow the order of placeholders in the query: the IN list first, then
        // committer, then committer thread.
        bindAtrList.add(m_extraFaultInfo.getCommitter());
        bindAtrList.add(m_extraFaultInfo.getCommitterThreadLabel());

        // Joins each row to its root proc inst through root2proc_inst and keeps rows committed by
        // this snapshot's committer and thread whose root passes the status and root_status
        // filters.
        String query =
               ( "FROM " +tableName+ " " +tableVar+ ", "
                 +"TABLE_BPM_PROC_INST"+ " r WHERE "
                 +tableVar+ ".objid IN ( "+ buf +" ) AND "
                 +tableVar+ ".committer = ? AND "
                 +tableVar+ ".committer_thread = ? AND "
                 +tableVar+ ".root2proc_inst = r.objid AND "
                 +"r.status"+ " < "+ 10
                 +" AND ("
                 +"r.root_status"+ " IN ( "
                 +0+ ", "
                 +4+ ", "
                 +5+ ", "
                 +14+ "))"
               );

        // Every bind value must be a String, or toArray into a String[] throws
        // ArrayStoreException.
        String[] bindAtrs = (String[])
                 bindAtrList.toArray(new String[ bindAtrList.size() ]);

        // Matching rows are appended to queryResult, which the caller shares across batches and
        // tables.
        DbUtil.oneTableQuery( queryInfo, tableVar, query, bindAtrs, queryResult);
    }


    /** This is used to find all of the current thread's
      * step inst and prop inst which is involved in a fault. */
    private void queryForAllFaultyThings( String tableName, String tableVar,
                               DbUtil.NativeQueryInfo queryInfo,
                               List allObjids, List queryResult)
                       throws DataManagerException {

        // Splits allObjids into batches of at most s_MaxObjidsPerQuery so a single IN clause stays
        // within that limit; all batches add to the same queryResult.
        List subsetOfObjids =
                new ArrayList( Math.max(allObjids.size(), s_MaxObjidsPerQuery) );
        for (int i=0,  numI=allObjids.size();  i < numI;  i++ ) {
            subsetOfObjids.add(allObjids.get(i));

            // Flushes after each full batch and after the last id: with a limit of 200 and 450
            // ids, flushes happen at i = 199, 399 and 449, giving batches of 200, 200 and 50; the
            // reused list is cleared after each flush.
            if (   (i % s_MaxObjidsPerQuery == s_MaxObjidsPerQuery - 1)
                || (i == numI - 1) ) {

                queryForFaultyThings(tableName, tableVar, queryInfo,
                                     subsetOfObjids, queryResult);
                subsetOfObjids.clear();
            }
        }
    }


    public static int getMaxObjidsPerQuery() {
        return s_MaxObjidsPerQuery;
    }

    /**
     * The limit is static, so a new value applies to every snapshot in the JVM.
     */
    public static void setMaxObjidsPerQuery(int maxObjidsPerQuery) {
        s_MaxObjidsPerQuery = maxObjidsPerQuery;
    }


    /**
     * In a first transaction or for a transient root, an exception of one of these types makes
     * recordFault() throw without logging instead of recording.
     */
    private boolean isValidationException() {
        List valis = Arrays.asList( new Class[] {
                                         AuthorizationException.class,
                                         CardinalityConstraintException.class,
                                         FaultInFaultResolverException.class,
                                         IllegalStepInstStatusException.class,
                                         BpmValidationException.class,
                                         UnworkableCaseElemException.class});

        // Any non-null result from ClassUtil.instanceOf counts as a match.
        return ClassUtil.instanceOf(m_throwable, valis) != null;
    }


    /** Records the fault in its own transaction.
      * @throws BpmOpFailedException if the fault can't or shouldn't be
      * recorded, or if recording it fails.
      * @return The fault info created as a result of this commit. */
    public FaultInfo  recordFault() throws BpmOpFailedException {

        EpiSessionContext sess = EpiSessionContext.getCurrentSession();
        // Recording needs a local transaction it can begin and commit itself, so it is refused
        // while an XA transaction is active or sess.hasCMT() is true.
        if (   AppServerInfoFactory.get().isXATransactionActive() || sess.hasCMT()
           ) {
            throw new BpmOpFailedException( Msg.def.get(651, toString(false)),
                                            m_throwable );
        }
        sess.beginTransaction();

        // Cleared only when the fault is deliberately rethrown, so both catch blocks then skip
        // logging.
        boolean isLogExcp = true;
        try {
            // Zero means the first transaction since the session was bound; the branches below
            // differ on that.
            int txnRank = Transaction.getNumTxnsSinceSessionBind();

            // A failure inside a fault resolver reruns that fault's generic resolver and returns
            // the existing fault; no new fault is created.
            if (m_origRunOneFault != null)  {
                m_origRunOneFault.callGenericFaultResolver();
                sess.commitTransaction();
                return m_origRunOneFault;
            }

            boolean isTransient = m_rootProcInst.isTransient();

            // Past the first transaction with a persistent root, the fault is always recorded, and
            // a fault that was being corrected is marked manually resolved in the same
            // transaction.
            if (!isTransient  &&  txnRank != 0)  {
                if (m_faultInfoBeingFixed != null) {
                    m_faultInfoBeingFixed.setFaultStatus(FaultStatus.manuallyResolvedCN);
                }
            }
            else if ((m_recordAction == FaultRecordAction.justThrowIfIn1stTxnCN)
                  || isValidationException()
                  || m_faultInfoBeingFixed != null
                  || isTransient  // Transient proc inst can't create Fault Info rows
               ) {
               // In the first transaction or with a transient root, any of these conditions aborts
               // recording; the catch below rolls back and rethrows without logging.
               isLogExcp = false;
               throw new BpmOpFailedException( Msg.def.get(651, toString(false)),
                                               m_throwable);
            }
            // When no stored fault info came from the constructor, one is created here; otherwise
            // only the recover kind is updated.
            if (m_faultInfo == null) {
                m_faultInfo =
                     FaultInfo.create( m_faultStepInst, m_faultProcInst,
                                       m_rootProcInst, m_extraFaultInfo,
                                       m_throwable );
                // A fault after earlier committed transactions resumes from the last one, unless
                // setRecoverKind(kind, true) pinned the kind.
                if (txnRank != 0  &&  !m_preserveRecoverKind) {
                    m_extraFaultInfo.setFaultRecoverKind(
                                            FaultRecoverKind.goOnFromLastTxnCN
                                       );
                }
                if (m_outermostStepInst != null) {
                    m_faultInfo.setTriggerStepInstId( m_outermostStepInst.getId());
                }
                if (m_inParams != null) {
                    m_faultInfo.getExtraFaultInfo().setInParams(m_inParams);
                }
                // Collects step insts first, then proc insts, that this thread may have committed
                // and that still match this committer and thread in the database.
                List queryResult = new ArrayList();
                ThreadFaultInfo threadFaultInfo = ThreadFaultInfo.getThreadInfo();
                queryForAllFaultyThings( "TABLE_BPM_STEP_INST", "s",
                                         DbUtil.getStepInstQueryInfo(),
                                         threadFaultInfo
                                                   .getStepInstsWhoseCommitterWasMaybeSet(),
                                         queryResult);
                queryForAllFaultyThings( "TABLE_BPM_PROC_INST", "p",
                                         DbUtil.getProcInstQueryInfo(),
                                         threadFaultInfo
                                                   .getProcInstsWhoseCommitterWasMaybeSet(),
                                         queryResult);

                // Stamps each matched elem's committer with the fault prefix, so committer X
                // becomes "@Fault@X" and those rows are tied to this fault.
                for (int i=0,  num=queryResult.size();  i < num;  i++ ) {
                    ProcInstElem pie = (ProcInstElem)queryResult.get(i);
                    pie.setCommitter( committerPrefixCN +Committer.get());
                }

                m_faultInfo.callGenericFaultResolver();
            }
            else {
                // Reused fault info: recover kind becomes finishCN unless pinned.
                if (!m_preserveRecoverKind) {
                    m_extraFaultInfo.setFaultRecoverKind(FaultRecoverKind.finishCN);
                }
            }

            sess.commitTransaction();
            return  m_faultInfo;
        }  // end try
        catch (BpmOpFailedException t) {
            if (isLogExcp) {
                s_log.error( Msg.def.get( 590,
                                  String.valueOf(m_faultInfo),
                                  t.getLocalizedMessage()),
                      t
                    );
            }
            // Rolling back discards the committer stamps and any fault info created in this
            // transaction.
            sess.rollbackTransaction();
            throw t;
        }
        catch (Throwable t) {
            // Other failures are wrapped so callers see only BpmOpFailedException; the message
            // names the fault info, or "null" when none exists yet.
            String msg = Msg.def.get( 590,
                                  String.valueOf(m_faultInfo),
                                  t.getLocalizedMessage() );
            if (isLogExcp) {
                s_log.error(msg, t);
            }
            sess.rollbackTransaction();
            throw new BpmOpFailedException( msg, t);
        }
    }


    /**
     * Returns the info node for pie, building it and then its ancestors recursively on first use
     * and linking each into the tree. Nodes are memoized by id, with one map for step insts and
     * one for proc insts; root-level nodes go into topLevs.
     */
    private static FaultProcInstElemInfo
             getOrCreateFaultProcInstElemInfo(
                                 ProcInstElem pie,
                                 Map id2faultStepInst,
                                 Map id2faultProcInst,
                                 List topLevs ) {
        // Elems neither new nor updated in this transaction yield null, so an unchanged parent
        // ends the upward walk and its child is listed as top level.
        if (!pie.isNew()  &&  !pie.isUpdated()) return null;

        String id = pie.getId();
        Map map = id2faultStepInst;
        if (pie instanceof ProcInst) {
            map = id2faultProcInst;
        }

        FaultProcInstElemInfo faultPie = (FaultProcInstElemInfo)map.get(id);
        if (faultPie != null) {
           return faultPie;
        }

        boolean hasFaultMom = false;
        if (pie instanceof StepInst) {
            FaultStepInstInfo faultSi = null;
            if (pie instanceof SubprocessStepInst) {
                SubprocessStepInst ssi = (SubprocessStepInst)pie;
                FaultSubprocessStepInstInfo faultSsi = new FaultSubprocessStepInstInfo();
                faultPie = faultSi = faultSsi;
                // The node is put in the map before any recursion, so a later lookup of this id
                // returns it instead of building a second node.
                map.put(id, faultPie);
                faultSsi.setIterCount(ssi.getIterCount());
                faultSsi.setKidProcInsts( new ArrayList() );
            }
            else {
                StepInst si = (StepInst)pie;
                faultSi = new FaultStepInstInfo();
                faultPie = faultSi;
                map.put(id, faultPie);
                faultSi.setParamsString( si.getParamInfo());
            }
        }
        else if (pie instanceof ProcInst) {
            ProcInst pi = (ProcInst)pie;
            FaultProcInstInfo faultPi = new FaultProcInstInfo();
            faultPie = faultPi;
            map.put(id, faultPie);
            faultPi.setIterSeqNum(pi.getIterSeqNum());
            faultPi.setKidProcInstElems( new ArrayList() );

            // A proc inst run by a subprocess step inst goes into that step inst's kid list;
            // hasFaultMom then keeps it out of its parent proc inst's kid list, and out of topLevs
            // when it has no parent proc inst.
            SubprocessStepInst mom = pi.getSubprocessStepInst();
            if (mom != null) {
                FaultSubprocessStepInstInfo faultMom =
                   (FaultSubprocessStepInstInfo)
                       getOrCreateFaultProcInstElemInfo( mom,
                                        id2faultStepInst, id2faultProcInst, topLevs );
                faultPi.setParentSubprocessStepInstId( mom.getId());
                if (faultMom != null) {
                    (faultMom.getKidProcInsts()).add(faultPi);
                    faultPi.setParentSubprocessStepInstInfo(faultMom);
                    hasFaultMom = true;
                }
            }
        }  // pie instanceof ProcInst

        // Common fields are filled after the kind-specific node is built, since the node is
        // created in one of the branches above.
        faultPie.setId( pie.getId());
        faultPie.setDefId( pie.getBusProcElem().getId());
        faultPie.setDefName( pie.getBusProcElem().getName());
        faultPie.setNew( pie.isNew());

        // With no parent proc inst the node is a root, unless it is already attached to a
        // subprocess step inst.
        ProcInst dad = pie.getParentProcInst();
        if (dad == null) {
            if (!hasFaultMom) {
                topLevs.add(faultPie);
            }
            return faultPie;
        }

        faultPie.setParentProcInstId(dad.getId());

        // Recursing on the parent builds the chain upward: for a changed step inst S in a changed
        // proc inst P with no parent, S becomes a kid of P and P goes into topLevs.
        FaultProcInstInfo faultDad =
             (FaultProcInstInfo)getOrCreateFaultProcInstElemInfo(dad,
                        id2faultStepInst, id2faultProcInst, topLevs);
        // When the parent proc inst is unchanged, no node exists for it, so this node is listed as
        // top level.
        if (faultDad == null) {
            topLevs.add(faultPie);
        }
        else if (!hasFaultMom) {
            faultDad.getKidProcInstElems().add(faultPie);
            faultPie.setParentProcInstInfo(faultDad);
        }
        return faultPie;
    }  // end of method  getOrCreateFaultProcInstElemInfo().


    // ---------------------------------------------------------------------

    /** Builds the tree of fault infos for the proc inst elems created or
      * updated in the current transaction, sorted by step rank.
      */
    static List makeFaultProcInstsElems() {
        Map id2faultProcInst = new HashMap();
        Map id2faultStepInst = new HashMap();

        Transaction txn =
            (EpiSessionContext.getCurrentSession()).getTransaction();
        Comparator comparator = new FaultProcInstElemStepRankComparator();

        List topLevs = new ArrayList();
        // With no active transaction, the result is an empty list.
        if (txn.isActive()) {
          List lst = txn.getCreated();
          // Two passes over the transaction: the first over created objects, the second over
          // updated ones.
          for (int i=0; i<2; i++) {
            for (int n=0, num=lst.size();  n < num;  n++ ) {
                Object obj = lst.get(n);
                if (obj instanceof ProcInstElem)  {
                    getOrCreateFaultProcInstElemInfo( (ProcInstElem)obj,
                                                      id2faultStepInst,
                                                      id2faultProcInst,
                                                      topLevs);
                }
            }
            lst = txn.getUpdated();
          }

          // Kid lists are sorted only after every node is built, because kids are appended in
          // discovery order.
          Collection values = id2faultProcInst.values();
          Iterator iter = values.iterator();
          while (iter.hasNext()) {
              FaultProcInstInfo faultPi = (FaultProcInstInfo)iter.next();
              List kidElems = faultPi.getKidProcInstElems();
              Collections.sort(kidElems, comparator);
          }

          values = id2faultStepInst.values();
          iter = values.iterator();
          while (iter.hasNext()) {
              FaultStepInstInfo faultSi = (FaultStepInstInfo)iter.next();
              if (!(faultSi instanceof FaultSubprocessStepInstInfo)) continue;
              FaultSubprocessStepInstInfo faultSsi =
                                         (FaultSubprocessStepInstInfo)faultSi;

              List kidProcInsts = faultSsi.getKidProcInsts();
              Collections.sort(kidProcInsts, comparator);
          }
      }

      Collections.sort(topLevs, comparator);
      return topLevs;
    }

    /**
     * Orders nodes by the diagram rank of their steps, looking up each live elem by id on every
     * comparison.
     */
    static class FaultProcInstElemStepRankComparator implements Comparator {
        private static ProcInstElem getProcInstElem(
                                          FaultProcInstElemInfo faultPie)  {
            String id = faultPie.getId();
            if (faultPie instanceof FaultProcInstInfo) {
                return ProcInstManagerFactory.get().getProcInst(id);
            }
            // A step inst that cannot be found becomes an unchecked RuntimeException, which aborts
            // the sort.
            try {
               return ProcInstManagerFactory.get().getStepInst(id);
            }
            catch(StepInstNotFoundException e) {
               throw new RuntimeException(e);
            }
        }

        public int compare(Object obj1, Object obj2) {
          FaultProcInstElemInfo faultPie1 = (FaultProcInstElemInfo)obj1;
          FaultProcInstElemInfo faultPie2 = (FaultProcInstElemInfo)obj2;
          ProcInstElem procInstElem1 = getProcInstElem(faultPie1);
          ProcInstElem procInstElem2 = getProcInstElem(faultPie2);

          Step step1 = procInstElem1.getStep();
          Step step2 = procInstElem2.getStep();
          // An elem with no step sorts before one that has a step.
          if (step1 == null) return -1;
          if (step2 == null) return 1;

          // Ascending rank: ranks 3 and 7 give -4, so the rank-3 elem comes first.
          return step1.getRankInDiagram() - step2.getRankInDiagram();
      }
    }  // static class FaultProcInstElemStepRankComparator


    // ---------------------------------------------------------------------

    ExtraFaultInfo getExtraFaultInfo() {
        return m_extraFaultInfo;
    }

    void setExtraFaultInfo(ExtraFaultInfo extraFaultInfo) {
        m_extraFaultInfo = extraFaultInfo;
    }


    FaultInfo getFaultInfoBeingFixed() {
        return m_faultInfoBeingFixed;
    }

    /**
     * Non-null makes recordFault() refuse to record in a first transaction or for a transient
     * root, and mark this fault manually resolved in later transactions.
     */
    public void setFaultInfoBeingFixed( FaultInfo faultInfoBeingFixed) {
        m_faultInfoBeingFixed = faultInfoBeingFixed;
    }


    FaultInfo getFaultInfo() {
        return m_faultInfo;
    }


    /**
     * Its id becomes the trigger step inst id of a newly created fault info.
     */
    public void setOutermostStepInst(StepInst stepInst) {
        m_outermostStepInst = stepInst;
    }


    // ---------------------------------------------------------------------


    public void setRecoverKind(FaultRecoverKind faultRecoverKind) {
        // Does not pin the kind, so recordFault() may still replace it with goOnFromLastTxnCN or
        // finishCN.
        m_extraFaultInfo.setFaultRecoverKind(faultRecoverKind);
    }
   
    
    /** Also sets whether recordFault() must keep this recover kind.
     */
    public void setRecoverKind(
                          FaultRecoverKind faultRecoverKind, 
                          boolean preserveRecoverKind) {
        m_extraFaultInfo.setFaultRecoverKind(faultRecoverKind);
        // When true, recordFault() leaves the recover kind set here unchanged.
        m_preserveRecoverKind = preserveRecoverKind;
    }

    
    public void setInParams(Map inParams) {
        // Copied onto the extra info only when recordFault() creates a new fault info.
        m_inParams = inParams;
    }


    public Map getInParams() {
        return m_inParams;
    }


    public void setExecInput(ExecInput execInput) {
        m_execInput = execInput;
    }


    public FaultRecordAction getRecordAction() {
        return  m_recordAction;
    }

 
    public void
       setRecordAction( FaultRecordAction faultRecordAction ) {
           // Consulted by recordFault() only in a first transaction or for a transient root.
           m_recordAction = faultRecordAction;
    }


    public ProcInst getRootProcInst() {
        return m_rootProcInst;
    }
    
    
    /**
     * Static, so one setting is shared by all snapshots; the constructor compares it with
     * enableTransactionLogAnalysisCN.
     */
    private static mellano.epi.datamanager.TransactionLogAnalysisType transactionLogAnalysisType;
    /**  When,  for instance, resolving BPM faults within a single root ProcInst,
      *  should the fault records capture a diff between the transaction resource
      *  reps at the time of the fault, and at the time of the fault resolution?
      *  If so, which reps?
      */
    public static mellano.epi.datamanager.TransactionLogAnalysisType getTxnLoggingForFaults() {
        return transactionLogAnalysisType;
    }
    
    /** @see #getTxnLoggingForFaults()
      */
    public static void 
        setTxnLoggingForFaults(
            mellano.epi.datamanager.TransactionLogAnalysisType type) {
                transactionLogAnalysisType = type;
    }
}
