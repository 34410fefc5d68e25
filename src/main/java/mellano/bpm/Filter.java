package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.DataMapException;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.ValueMapFilter;
import mellano.epi.util.Base64;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Used in DataMapMapping files as the name of a (static public) method
    to transmute data.

    <p>
    The comment for each method describes which cartridge field they are associated with.

*/
public class Filter implements ValueMapFilter
{
   private final static Log s_Log = LogManagerCls.findLog(Filter.class);

    /* FILTER AND UTILITY METHODS */

    private static final Byte[] SmallIntegers = initSmallIntegers();
    /**
     * Holds boxed Bytes 0 to 9, indexed by value, so stepToStepInstKind can return shared
     * instances; an iteration type value of 10 or more would index past the end.
     */
    private static Byte[] initSmallIntegers()
    {
        Byte[] retval = new Byte[10];
        for (int i = 0; i < retval.length; ++i) {
            retval[i] = JdkCompatibilityHelperFactory.get().makeByte((byte)i);
        }
        return retval;
    }

	/** cartridge fields {@value DBA_ProcInst#PROCINSTCLASS_C}, {@value DBA_ProcInst#SUBPROCESS_C} */
	public static Class processToProcInstClass(String PROCESS)
		throws BusProcNotFoundException
	{
        BusinessProcess busProc = BusProcManagerFactory.get().getBusProcByObjid(PROCESS);
        SubclassingPolicy subclsPol = busProc.getSubclassingPolicy();
        Class cls = subclsPol.getProcInstClass(busProc);

        ProcInstElem.checkClass(ProcInst.class, cls, subclsPol);
        return cls;
	}

    /** cartridge fields {@value DBA_MergeCon#MERGESTEP_C} */
    public static String  stepInstToStepStr(StepInst parMergeStepInst)
    {
        return parMergeStepInst.getStep().getObjid();
    }

    /**
     * Records the current thread's fault info on the element before returning its label, so the
     * element knows who may have committed it.
     */
    public static String computeCommitterThread(ProcInstElem procInstElem)
    {
        ThreadFaultInfo threadFaultInfo = ThreadFaultInfo.getThreadInfo();
        procInstElem.committerWasMaybeSet(threadFaultInfo);
        return threadFaultInfo.getThreadLabel();
    }

    public static String committerToCommitterThread(String committer, ProcInstElem procInstElem)
    {
        String committerThread = null;
        if (procInstElem.isDetermined(ProcInstElem.committerThreadAtrCN))
            committerThread = procInstElem.getCommitterThread();

        // This is a reference comparison, so it matches only the same String instance as the
        // literal, not an equal string built elsewhere.
        if (committerThread == "escapedThread")
        {
            // then procInstElem has escaped the transaction
            procInstElem.setCommitterThread(null);
            procInstElem.setUndetermined(ProcInstElem.committerThreadAtrCN);
            return null;
        }

        // When the stored committer thread is anything other than that marker, including
        // undetermined, it is recomputed from the current thread.
        return computeCommitterThread(procInstElem);
    }



    /**
     * Reverses saveExtraFaultInfo: Base64 text to a serialized ExtraFaultInfo, then the nested
     * throwable bytes to a Throwable. A null clob gives a placeholder object, not null.
     */
    public static ExtraFaultInfo loadExtraFaultInfo(String clob, String faultInfoId)
    {
        try {
            if (clob == null) return ExtraFaultInfo.createNullReplacement();

            byte[] decodedBytes = Base64.decode(clob);
            ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            ExtraFaultInfo efi = (ExtraFaultInfo)ois.readObject();

            // A throwable that fails to deserialize is only logged; the fault info is still
            // returned, with its causing throwable left as it was before the failed read.
            try{
                Throwable err = null;
                if (efi.getCausingThrowableBytes() != null)
                {
                    ByteArrayInputStream errBytStrm = new ByteArrayInputStream(efi.getCausingThrowableBytes());
                    ObjectInputStream errObjStrm = new ObjectInputStream(errBytStrm);
                    err = (Throwable) errObjStrm.readObject();
                }
                efi.setCausingThrowable(err);
            }
            catch (Throwable e)
                {
                    s_Log.error(Msg.def.get(139,
                                            faultInfoId, efi.getStackTraceStr()), e);
                }
            finally
            {   // the raw bytes are not needed once the throwable is restored
                efi.setCausingThrowableBytes(null);
            }
            return efi;
        }
        catch (Exception e)
        {
            String m = Msg.def.get(478, faultInfoId);
            throw new EpiIllegalStateException(m, e);
        }
    }

    /**
     * The causing throwable is serialized separately into a byte field first, so a throwable that
     * cannot be serialized is logged and dropped instead of failing the whole save.
     */
    public static String saveExtraFaultInfo(ExtraFaultInfo efi, String faultInfoId)
    {
        try
        {
            try
            {
                byte[] errBytes = null;
                if (efi.getCausingThrowable() != null)
                {
                    ByteArrayOutputStream errByteStrm = new ByteArrayOutputStream();
                    ObjectOutputStream errObjStrm = new ObjectOutputStream(errByteStrm);
                    errObjStrm.writeObject(efi.getCausingThrowable());
                    errBytes = errByteStrm.toByteArray();
                }
                efi.setCausingThrowableBytes(errBytes);
            }
            catch (Throwable e)
            {
                s_Log.error(Msg.def.get(251,
                                        faultInfoId, efi.getStackTraceStr()), e);
                efi.setCausingThrowableBytes(null);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(efi);
            byte[] bytes = bos.toByteArray();
            String encoded = Base64.encode(bytes);
            return encoded;
        }
        catch (IOException e)
        {
            String m = Msg.def.get(478, faultInfoId);
            throw new EpiIllegalStateException(m, e);
        }
        finally
        {
            // The byte field is cleared on every exit so the in-memory object keeps only the live
            // throwable.
            efi.setCausingThrowableBytes(null);
        }
    }

    /**
        helper method
        @param id - non-null ProcInstId
    */
    private static ProcInst getProcInst(BusinessProcess busProc, String id)
        throws DataManagerException
    {
        SubclassingPolicy parentSubClsPol = busProc.getSubclassingPolicy();
        Class procInstClass = parentSubClsPol.getProcInstClass(busProc);
        return (ProcInst) DataMap.findOrLoad(procInstClass, id);
	}

    // MAPPED FIELD FILTERS ///////////////////////////////////////////////

    /** cartridge fields {@value DBA_ProcInst#acceptableDATE} */
    public static Timestamp longToDate(long parOverdueMillis)
    {
        // Zero and null are used as each other's stored form: 0 millis means no date, and
        // dateToLong maps null back to 0.
        if (parOverdueMillis == 0) return null;
        return new Timestamp(parOverdueMillis);
    }

    /** cartridge fields {@value DBA_ProcInst#acceptableDATE} */
    public static long dateToLong(Timestamp timeStamp)
    {
        if (timeStamp == null) return 0;
        return timeStamp.getTime();
    }

    /** cartridge field {@value DBA_ProcInst#assignee_C} */
    public static void toProcInst(String parASSIGNEE,
                                  String parPROCESS,
                                  String parSUBPROCESS, // id of SubprocessStep
                                  String parPARENT_PROC_INST, // id of ProcInst
                                  Byte   parSTATUS, // ProcInst status
                                  Byte parROOT_STATUS, // root ProcInst status
                                  String parFOCUS_PATH_ID,
								  Integer parJMS_PRIORITY,
                                  String parJMS_QUEUE_NAME,
                                  ProcInst objProcInst)
        throws BusProcNotFoundException,  StepNotFoundException, DataManagerException
    {
        // convert objids to busProc and subproc objects
        BusinessProcess busProc = BusProcManagerFactory.get().getBusProcByObjid(parPROCESS);

        // A missing JMS priority is stored as 0.
        int jmsPriority = 0;

        SubprocessStep subproc = null;
        ProcInst parentProcInst = null;
        // The parent ProcInst is loaded only for subprocess instances, and then with the parent
        // process's ProcInst class; parPARENT_PROC_INST must be non-null when parSUBPROCESS is
        // set.
        if (parSUBPROCESS != null)
        {
            subproc = (SubprocessStep) BusProcManagerFactory.get().getStepByObjid(parSUBPROCESS);
            parentProcInst = getProcInst(subproc.getParentProcess(), parPARENT_PROC_INST);
        }
        if (parJMS_PRIORITY != null)
        {
            jmsPriority = parJMS_PRIORITY.intValue();
        }
        RootProcInstStatus rootStatus = null;
        if (parROOT_STATUS != null)
        {
            byte enumVal = parROOT_STATUS.byteValue();
            rootStatus = RootProcInstStatus.valueOf(enumVal);
        }
        ProcInstStatus status = null;
        if (parSTATUS != null)
        {
            byte enumVal = parSTATUS.byteValue();
            status = ProcInstStatus.valueOf(enumVal);
        }
        Focus focus = null;
        if (parFOCUS_PATH_ID != null)
        {
            focus = Focus.createFocus(busProc.getFocusKind(),
                                      busProc.getFocusType(),
                                      parFOCUS_PATH_ID);
        }

        objProcInst.setFocus(focus);
        objProcInst.setAssigneeIntern(parASSIGNEE);
        objProcInst.setBusProc(busProc);
        objProcInst.setSubprocessStep(subproc);
        objProcInst.setStatusIntern(status);
        objProcInst.setRootStatusIntern(rootStatus);

        // Workability is recalculated only when a root status was read; it runs after the statuses
        // are set and before the parent ProcInst is assigned.
        if (rootStatus != null) {
            LockPolicy.sgl.updateWorkabilityHolder(objProcInst);

        }

		objProcInst.setJmsPriorityIntern(jmsPriority);
		objProcInst.setJmsQueueNameIntern(parJMS_QUEUE_NAME);
        objProcInst.setParentProcInst(parentProcInst);
    }


    /** cartridge field {@value DBA_ProcInst#focusPathId_C} */
    public static String focusToFocusPathId(Focus focus)
    {
        if (focus == null)
            return null;

        return focus.getPathId();
    }

    /** cartridge field {@value DBA_ProcInst#focusObjid_C} */
    public static String focusToFocusObjid(Focus focus)
    {
        if (focus == null)
            return null;

       return focus.getObjid();
    }

    /** cartridge field {@value DBA_ProcInst#focusTableNum_C} */
    public static Integer focusToFocusTableNum(Focus focus)
    {
        if (focus == null)
            return null;

        int tableNum = focus.getTableNum();
        // -2 marks a focus with no table number.
        if(tableNum == -2) // a table number of -2 is stored as null
            return null;
        else
            return JdkCompatibilityHelperFactory.get().makeInteger(tableNum);
    }

    /** cartridge field {@value DBA_ProcInst#SUBPROCESS_C} */
    public static String subprocToStr(SubprocessStep subproc)
    {
        if (subproc == null)
            return null;
        return subproc.getObjid();
     }

    /** cartridge field {@value DBA_AlarmInst#ALARMINSTCLASS_C} */
    public static Class alarmToAlarmInstClass(String parAlarm, Short classId)
            throws BusProcNotFoundException,
                   AlarmNotFoundException
    {
        // A null or "0" alarm has no Alarm to ask, so the class is taken from the stored class
        // rank, with a null rank treated as 0.
        if (parAlarm == null || "0".equals(parAlarm)) {
            int rank = (classId == null) ? 0 :classId.intValue();
            return AlarmInst.getClass(rank);
        }

        Alarm alarm = null;
        alarm = BusProcManagerFactory.get().getAlarmByObjid(parAlarm);
        BusinessProcess busProc = alarm.getTriggerStep().getParentProcess();

        SubclassingPolicy subclsPol = busProc.getSubclassingPolicy();
        Class cls = subclsPol.getAlarmInstClass(alarm);

        ProcInstElem.checkClass(AlarmInst.class, cls, subclsPol);
        return cls;
    }

    /** cartridge fields {@value DBA_AlarmInst#alarm_C} */
    public static void toAlarmInst(String parALARM, AlarmInst objAlarmInst)
            throws AlarmNotFoundException,
                   DataManagerException
    {
        // Null and "0" both mean no alarm, matching alarmToAlarmInstClass.
        if (parALARM == null || "0".equals(parALARM)) {
            objAlarmInst.setAlarm(null);
        }
        else {
            Alarm alarm = BusProcManagerFactory.get().getAlarmByObjid(parALARM);
            objAlarmInst.setAlarm(alarm);
        }
    }

    /** cartridge fields {@value DBA_StepInst#ALARM_C} */
    public static String alarmToStr(Alarm alarm)
    {
        if (alarm == null)
            return null;
        return alarm.getObjid();
    }


    /** cartridge fields {@value DBA_Alarm#targetStatus_C} */
    public static Byte alarmToTargetStatus(Alarm parAlarm)
    {
        // With no alarm, the target status defaults to the one for a finished StepInst.
        AlarmTargetOccurrence targetOccurrence = AlarmTargetOccurrence.stepInstFinishedCN;
        if (parAlarm != null) {
            targetOccurrence = parAlarm.getTargetOccurrence();
        }

        StepInstStatus status = Alarm.getStepInstStatusFromTargetOccurrence(targetOccurrence);

        return JdkCompatibilityHelperFactory.get().makeByte((byte)status.getValue());
    }

    /** cartridge fields {@value DBA_Alarm#targetAtBegin_C} */
    public static Byte alarmToIsTargetAtBegin(Alarm parAlarm)
    {
        if (parAlarm == null) {
            return null;
        }
        return JdkCompatibilityHelperFactory.get().makeByte(parAlarm.isTargetAtBegin() ? (byte)1 : (byte)0);
    }


    /** cartridge field {@value DBA_StepInst#STEP_C} */
    public static Step getStep(String parSTEP)
            throws StepNotFoundException
    {
        return BusProcManagerFactory.get().getStepByObjid(parSTEP);
    }

    /** business process objid to string */
    public static String busProcToStr(BusinessProcess busProc)
    {
        if( busProc == null)
            return null;
        else
            return busProc.getObjid();
    }

    public static String procInstToStr(ProcInst cse)
    {
        if (cse == null)
            return null;
        else
            return cse.getId();
    }

    /** step objid to string */
    public static String stepToStr(Step step)
    {
        if( step == null)
            return null;
        else
            return step.getObjid();
    }

	public static String stepInstToStr(StepInst stepInst)
	{
        if( stepInst == null)
            return null;
        else
			return stepInst.getId();
	}

    /**
        faultInfo objid to string
    */
    public static String faultInfoToStr(FaultInfo err)
    {
        if( err == null)
            return null;
        else
            return err.getId();
    }

    public static AlarmInst strToAlarmInst(String alarmInstId)
            throws AlarmInstNotFoundException
    {
        return ProcInstManagerFactory.get().getAlarmInst(alarmInstId);
    }

    public static StepInst strToStepInst(String stepInstId)
        throws StepInstNotFoundException
    {
        return ProcInstManagerFactory.get().getStepInst(stepInstId);
    }

    public static ProcInst strToProcInst(String procInstId)
        throws ProcInstNotFoundException
    {
        return ProcInstManagerFactory.get().getProcInst(procInstId);
    }

    public static SubprocessStepInst strToSubprocessStepInst(String subStepInstId
                                                               , String STEP)
        throws BusProcNotFoundException
             , StepNotFoundException
             , DataMapException
    {
        SubprocessStep subStep = (SubprocessStep)BusProcManagerFactory.get().getStepByObjid(STEP);
        Class iterClass = subStep.getIterClass();

        SubprocessStepInst subStepInst = (SubprocessStepInst)
            DataMap.findOrLoad(iterClass, subStepInstId);

        return subStepInst;
    }

    /**
        @param rootContext - RootContext to turn into string
        @return the id of the rootContext
    */
    public static String rootContextToStr(RootContext rootContext)
    {
        if( rootContext == null)
            return null;
        else
            return rootContext.getId();
    }

    /**
		"the cartridge field corresponds to an integer representing a DM class.
		the method gives us the class"
        @param rendRank - the rank of a rendezvous class as a short
        @return a class corresponding to the rank
    */
    public static Class rendClsRankToRendezvousClass(Short rendRank)
    {
        // rendRank must be non-null; unboxing a null throws.
        return Rendezvous.getClass(rendRank.shortValue());
    }

    /**
		"the cartridge field corresponds to an integer representing a DM class.
		the method give us the rank from the class"
        @param parcls - a class corresponding to a rank
        @return the rank of a rendezvous class
    */
    public static Short rendezvousClassToRendClsRank(Class parcls)
    {
        return JdkCompatibilityHelperFactory.get().makeShort((short)Rendezvous.getClassRank(parcls));
    }

    /**
		"the cartridge field corresponds to an integer representing a DM class.
		the method give us the class corresponding to the rank (for use with the DM only).
		See also RendClsRankToRendezvousClass"
        @param depRank - the rank of a dependency
        @return the class corresponding to the rank
    */
    public static Class depClsRankToDependencyClass(Short depRank)
    {
        return Dependency.getClass(depRank.shortValue());
    }

    /**
		"the cartridge field corresponds to an integer representing a DM class.
		the method give us the rank from the class (for use with the DM only)."
        @param parcls - the class of a dependency
        @return the rank corresponding to the class
    */
    public static Short dependencyClassToDepClsRank(Class parcls)
    {
        return JdkCompatibilityHelperFactory.get().makeShort((short)Dependency.getClassRank(parcls));
    }

    public static StepInst stepStepInstIdToStepInst(String stepInstId, String STEP)
        throws BusProcNotFoundException
             , StepNotFoundException
             , DataMapException
    {
        // A null id yields null without looking up the step.
        if (stepInstId == null) return null;

        Class cls = stepToStepInstClass(STEP);
        StepInst stepInst = (StepInst)DataMap.findOrLoad(cls, stepInstId);

        return stepInst;
    }

	public static Class stepToStepInstClass(String STEP)
             throws BusProcNotFoundException, StepNotFoundException
    {
        Step step = BusProcManagerFactory.get().getStepByObjid(STEP);
        // Subprocess steps use their iteration class directly and skip the subclassing policy and
        // class check.
        if(step instanceof SubprocessStep)
        {
            SubprocessStep subStep = (SubprocessStep) step;
            assert (subStep.getIterType() != IterationType.noneCN) : "non-iterative SubprocessStepInst";
            return subStep.getIterClass();
        }

        BusinessProcess busProc = step.getParentProcess();
        SubclassingPolicy subclsPol = busProc.getSubclassingPolicy();
        Class cls = subclsPol.getStepInstClass(step);

        ProcInstElem.checkClass(StepInst.class, cls, subclsPol);
        return cls;
    }

    /**
        Map StepInstStatus -> ActiveStatus.<br>
        Returns the status value for available, started and return-pending
        StepInsts, null otherwise.
    */
    public static Byte statusToActiveStatus(StepInstStatus status)
    {
        if (status != null && (
            status == StepInstStatus.availableCN ||
            status == StepInstStatus.startedCN ||
            status == StepInstStatus.returnPendingCN ) ) {

            return JdkCompatibilityHelperFactory.get().makeByte((byte)(status.value));
        }
        return null;
    }

    public static String stepInstToRootProcInst(StepInst stepInst)
    {
        return stepInst.getRootProcInst().getId();
    }

    /** cartridge field {@value DBA_StepInst#STEP_C} */
    public static void toStepInst(String ASSIGNEE,
                                  String STEP,
                                  String WORKER,
                                  Byte STATUS,
                                  String PARENT_PROC_INST,
                                  StepInst stepInst)
        throws StepNotFoundException
             , DataManagerException

    {
        // convert objids to busProc and step objects
        Step step = BusProcManagerFactory.get().getStepByObjid(STEP);

        // STATUS must be non-null; unboxing a null throws.
        StepInstStatus status = StepInstStatus.valueOf(STATUS.byteValue());
        ProcInst parentProcInst = null;
        if (PARENT_PROC_INST != null)
        {
            parentProcInst = getProcInst(step.getParentProcess(), PARENT_PROC_INST);
        }
        stepInst.setParentProcInst(parentProcInst);

            stepInst.setAssigneeIntern(ASSIGNEE);
        stepInst.setStatusIntern(status);
        stepInst.setStep(step);
        stepInst.setWorker(WORKER);

    }

	/** sort the given List of HoldStepInst to be in the order of inFlows and return it;
    canonical: requires inFlows[i].getInFlowRank()==i (per InFlow)
    */
	static List sortPrevs(Flow[] inFlows, List prevs)
	{
        Object[] sortedResult = new Object[inFlows.length];

        int numI = prevs.size();
        for(int i = 0; i < numI; i++)
        {
            HoldStepInst hsi = (HoldStepInst)prevs.get(i);
            StepInst fromStepInst = hsi.getTheStepInst();
            Step fromOutFlowStep = fromStepInst.getOutFlowStep();

            for(int f = 0, numF = inFlows.length; f < numF; f++)
            {
                if(fromOutFlowStep != inFlows[f].getFromStep()) continue;

            assert (sortedResult[f] == null) : "prev stepInsts sorting to same slot";
			// Unlike the asserts, this check runs even with assertions disabled.
			if (inFlows[f].getInFlowRank() != f) throw new AssertionException
                ("prev stepInsts sorting disagrees with getInFlowRank");

                sortedResult[f] = hsi;
                break;
            }
        }
        for(int i = 0, numI1 = sortedResult.length; i < numI1; i++)
            assert(sortedResult[i] != null) : "sorted prev stepInsts has a null";

		// The returned list is fixed-size and backed by the array.
		return Arrays.asList(sortedResult);
	}

    /** sort nexts to be in the order of the outFlows leading to
        the next steps, this is canonical
    */
    static List sortNexts(StepInst stepInst, Flow[] outFlows, List nexts)
    {
        assert outFlows.length >= nexts.size();

		// Zero or one next needs no ordering, and the same list is returned.
		if (nexts.size() <= 1) {
            return nexts;
        }

		// don't change the non-conanical order of dynamically instantiated steps
        // when the plain TestHelper is in use
        if (stepInst.isDynamicInstantiation() &&
            TestHelper.sgl().getClass() == TestHelper.class)
        {
            return nexts;
        }

        // need to map back from the set of next HoldStepInsts back to a steps
        // to be able to get at its canonical InFlow rank.
        Object[] sortedResult = new Object[outFlows.length];

        int numI = nexts.size();
        for(int i = 0; i < numI; i++)
        {
            HoldStepInst hsi = (HoldStepInst)nexts.get(i);
            StepInst toStepInst = hsi.getTheStepInst();
            Step toInFlowStep = toStepInst.getInFlowStep();

            for(int f = 0, numF = outFlows.length; f < numF; f++)
            {
                if(toInFlowStep != outFlows[f].getToStep()) continue;

            assert (sortedResult[f] == null) : "next stepInsts sorting to same slot";
                sortedResult[f] = hsi;
                break;
            }
        }
		List retval = new ArrayList(Arrays.asList(sortedResult));

        // drop the slots of outFlows that no next stepInst was sorted into
        for (Iterator iter = retval.iterator(); iter.hasNext();)
        {
            if (iter.next() == null) iter.remove();
        }

        return retval;
    }

    /** sort the rendezvous' stepInstsAtr list and assign the
        result to the rendezvous
    */
    public static void stepInstsToRendezvous(List parStepInstsAtr, Rendezvous rendezvous)
    {
        // The list is sorted in place by TestHelper before being handed to the rendezvous, so the
        // same list object is stored.
        TestHelper.sgl().sort(parStepInstsAtr);
        rendezvous.setStepInstsAtr(parStepInstsAtr);
    }

	public static void dependentsToStepInst(List parDependents, StepInst stepInst)
    {
        TestHelper.sgl().sort(parDependents);
        stepInst.setDependents(parDependents);
    }

    public static void prereqsToStepInst(List parPrereqs, StepInst stepInst)
    {
        TestHelper.sgl().sort(parPrereqs);
        stepInst.setPrereqs(parPrereqs);
    }

    public static void rendezvousToStepInst(List parRendezvousAtr, StepInst stepInst)
    {
        TestHelper.sgl().sort(parRendezvousAtr);
        stepInst.setRendezvousAtr(parRendezvousAtr);
    }
    /**
     @return 0 if not a SubprocessStepInst or some IterStepInstType otherwise
    */
    public static Byte stepToStepInstKind(Step parStep)
    {
        // Non-subprocess steps map to 0; subprocess steps to their iteration type value, e.g.
        // value 2 gives SmallIntegers[2].
        Byte retval = SmallIntegers[0];

        if (parStep instanceof SubprocessStep) {
            IterationType iterType = ((SubprocessStep)parStep).getIterType();
            assert (iterType != IterationType.noneCN) : "non-iterative SubprocessStepInst";

            retval = SmallIntegers[iterType.value];
        }

        return retval;
    }

    /**
    @param parCallbackInd the value of the callbackInd field, stored as a Byte
    */
    public static Byte callbackIndTocallback_ind(int parCallbackInd)
    {
        // Values outside -128..127 wrap when cast to byte, e.g. 200 is stored as -56.
        return JdkCompatibilityHelperFactory.get().makeByte((byte)parCallbackInd);
    }


    /** a null value from the DM is mapped to 0 */
    public static int callback_indTocallbackInd(Byte parCALLBACK_IND)
    {
        if (parCALLBACK_IND != null) {
            byte val = parCALLBACK_IND.byteValue();
            return val;
        }
        else {
            return 0;
        }
    }

    public static String execDomainToString(ExecutionDomain execDomain)
    {
        if (execDomain == null) return null;
        return execDomain.getName();
    }

    public static ExecutionDomain stringToExecDomain(String execDomainName)
    {
        if (execDomainName == null) return null;

        // The factory result is cast to ExecutionDomainsCls; another implementation would throw
        // ClassCastException.
        ExecutionDomainsCls execDom =
            (ExecutionDomainsCls) ExecutionDomainFactory.get();
        ExecutionDomain dom = execDom.getNamedExecutionDomain(execDomainName);

        return dom;
    }

    /** see also {@link #stepToStepInstName} */
    public static String busProcToProcInstName(BusinessProcess busProc)
    {
        return busProc.getDisplayName();
    }

    /** see also {@link #busProcToProcInstName} */
    public static String stepToStepInstName(Step step)
    {
        return step.getName();
    }

    public static String faultCauseToCrmFaultType(FaultCause faultCause)
    {
        switch (faultCause.value)
        {
            case FaultCause.throwFaultEnumValCN:
                return Msg.def.get(701);
            case FaultCause.applicationEnumValCN:
                return Msg.def.get(699);
            case FaultCause.systemEnumValCN:
                return Msg.def.get(700);
            default:
                // An unknown cause returns null when assertions are disabled.
                assert false : "Unexpected fault cause: \"" + faultCause + "\"";
                return null;
        }
    }

    /** Determine which of two foreign keys to a StepInst is to be used by FaultInfo#trigger2StepInst */
    public static String toFaultInfoTrigger2StepInst(String parTRIGGER2STEP_INST, String parFAULT2STEP_INST)
    {
        // The trigger key wins when present; otherwise the fault key is used, and both null gives
        // null.
        if (parTRIGGER2STEP_INST == null) {
            return parFAULT2STEP_INST;
        }
        else {
            return parTRIGGER2STEP_INST;
        }
    }
}
