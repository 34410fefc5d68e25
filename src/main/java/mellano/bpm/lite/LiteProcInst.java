package mellano.bpm.lite;

import mellano.bpm.CoreExprHelper;
import mellano.bpm.Focus;
import mellano.bpm.ProcessVariables;
import mellano.bpm.RecordCreationType;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.VariablesBase;
import mellano.core.CoreIllegalStateException;
import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.datapath.CoreDataPath;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.strings.LocalizableString;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.util.MapWithAutoTypeConversion;
import mellano.epi.util.QuestionableMap;
import mellano.epi.util.params.StringHolder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LiteProcInst implements LiteProcInstInfo, Serializable
{
    /** Default Serial Version UID */
    static final long serialVersionUID = 1L;
    private static Logger s_Log = Logger.getLogger(LiteProcInst.class.getName());
    private static final Pattern fullNameReCN = Pattern.compile("(.+)-([0-9.]+)");
    public static final String PATH_TYPE_FOCUS = "Focus";
    public static final String DateFormatterSuffix = "DateFormat";
    
    
    // the type of the contextObject in the XML path notation.
    public static final String PATH_TYPE_PROC_INST = "LiteProcInst";
    public static final String procInstPathPatternCN = "$" + PATH_TYPE_PROC_INST;
    
    protected LiteProcInstFactory m_liteFactory;
    protected LiteProcInst m_parentLiteProcInst;
    protected LiteProcInst m_childLiteProcInst;
    
    protected boolean m_isFromEntryMap;
    
    /** The flag indicating that this process instance is at the process end. */
    protected boolean m_isAtProcEnd;
    
    // Execution State ///////////////////////////////////////////////////////
    protected int m_execCursor = -1;
    protected int m_stepRank = -1;
    protected Focus m_focus;
    
    /** The iteration sequence rank during subprocess loop execution */
    protected int m_iterRank = -1;
    
    /** List of respective iteration items during subprocess iterated execution */
    protected ArrayList m_iterList = null;
    
    /**
     * The history and the saved back states are transient, so a serialised instance loses both,
     * and the back history restarts from scratch.
     */
    private transient Serializable m_History;
    
    /** The subprocess step of the parent that created this instance. */
    private LiteSubprocessStepInfo m_subprocStepInfo;
    
    /** Saved states of the process, used for going back */
    private transient List<LiteProcessData> m_procDataList;
    private transient int m_currDataIndex;
    
    /**
     * the time when this instance was created.
     */
    private Date m_creationTime = new Date();
    
    /**
     * the time when this instance was finished or cancelled (at the beginning equals
     * to null).
     */
    private Date m_endTime;
    
    /**
     * The worker that initialized the process instance.
     */
    private String m_worker = "";
    
    /**
     * The status of the root process regarding its work list.
     * At first it is 'workable'.
     */
    private RootProcInstStatus m_rootStatus = RootProcInstStatus.workableCN;
    
    /**
     * test tag passed on to the factories of child processes.
     */
    private String m_testTag = null;
    
    /**
     * map of "extra values" to be stored with the history
     *  in addition to the pre-defined columns.
     */
    private transient Map<String, Object> m_historyValues = new HashMap<String, Object>();
    
    /**
     * The process variables, used for evaluation purposes.
     */
    private transient ProcessVariables m_procVars;
    
    /**
     * Context variables that can be treated as GUI variables.
     */
    private transient ExtraContextObject m_extraContextObject;
    
    /**
     * Constructor used for inheriting class generated from XML
     */
    protected LiteProcInst(LiteProcInstFactory liteProcInstFactory, Focus focus, 
        String testTag)
    {
        super();
        m_liteFactory = liteProcInstFactory;
        m_testTag = testTag;
        
        if (focus != null)
        {
            m_focus = focus;
        }
        else
        {
            // When no focus is supplied, the subclass builds its own during construction, before
            // the subclass fields are initialised.
            m_focus = createFocus();
        }
    }
    
    /*
     * Access methods to data members for outside model class.
     */
    public LiteProcInst getChildLiteProcInst()
    {
        return m_childLiteProcInst;
    }
    
    public void setChildLiteProcInst(LiteProcInst liteProcInst)
    {
        m_childLiteProcInst = liteProcInst;
    }
    
    public Focus getFocus()
    {
        return m_focus;
    }
    
    public Map getFocusAsMap__THIS_METHOD_SHOULD_NOT_BE_USED()
    {
        Object retval = null;
        if ((m_focus != null) && (m_focus instanceof TypedMapFocus))
        {
            retval = ((TypedMapFocus) m_focus).getMap();
            if (retval instanceof QuestionableMap)
            {
                retval = new MapWithAutoTypeConversion(
                    (Map) retval, ((QuestionableMap) retval).getTypeInfo());
            }
        }
        return (Map) retval;
    }
    
    /**
     * <code>public setFocus(Focus focus)</code> sets the instance variable for the
     * Handler to use.
     *
     * @param focus The context variable to set.
     */
    public void setFocus(Focus focus)
    {
        // Other code here casts the focus to TypedMapFocus without checking, so no other focus
        // type is accepted.
        if ((focus != null) && (focus instanceof TypedMapFocus))
        {
            m_focus = focus;
        }
        else
        {
            throw new LiteIllegalArgumentException("expInvalidSetFocus", String.valueOf(focus));
        }
    }
    
    /**
     * <code>public Object getFocusObject(String focusObjName)</code> returns the value of the
     * attribute of this object, within the focus context.
     *
     * @param focusObjName The name of the focus attribute to get.
     * @return an <code>Object</code> value
     */
    public Object getFocusObject(String focusObjName)
    {
        if (m_focus == null)
        {
            return null;
        }
        
        Map typedMap = getRootContextAsMap();
        if(typedMap ==null)
            return null;
        
        return typedMap.get(focusObjName);
    }
    
    public String getTestTag()
    {
        return m_testTag;
    }
    
    public ArrayList getIterList()
    {
        return m_iterList;
    }
    
    public void setIterList(ArrayList iterList)
    {
        m_iterList = iterList;
    }
    
    public int getIterRank()
    {
        return m_iterRank;
    }
    
    public void setIterRank(int iterRank)
    {
        m_iterRank = iterRank;
    }
    
    public LiteProcInstFactory getLiteFactory()
    {
        return m_liteFactory;
    }
    
    public LiteProcInst getParentLiteProcInst()
    {
        return m_parentLiteProcInst;
    }
    
    public void setParentLiteProcInst(LiteProcInst liteProcInst)
    {
        m_parentLiteProcInst = liteProcInst;
    }
    
    public int getStepRank()
    {
        return m_stepRank;
    }
    
    public void setStepRank(int stepRank)
    {
        m_stepRank = stepRank;
    }
    
    /**
     * <code>public abstract LiteExecOutput exec(LiteProceedInput executeSpi)</code>
     * executes the necessary logic as determined by the appropriate subclass.
     */
    public abstract LiteExecOutput exec(LiteProceedInput execInput) throws Exception;
    
    /**
     * returns the step at the current step rank of this proc inst.
     *
     * @return a {@link LiteStepInfo} representing the current step in this
     * proc inst's context.
     */
    public LiteStepInfo getCurrentStep()
    {
  		// The step rank starts at -1, so calling this before a step is chosen throws an index
  		// error.
  		return getLiteProcessInfo().getLiteStepsInfo()[getStepRank()];
    }
    
    /**
     * does nothing; the current step is derived from the step rank.
     * @param stepInfo a {@link LiteStepInfo}
     */
    public void setCurrentStep(LiteStepInfo stepInfo)
    {
    }
    
    /**
     * the user's data holder.
     *
     * @return a {@link Serializable} Object
     */
    public Serializable getHistory()
    {
        return m_History;
    }
    
    /**
     * sets the user's data holder.
     *
     * @param opaque a {@link Serializable} Object
     */
    public void setHistory(Serializable opaque)
    {
        m_History = opaque;
    }
    
    /**
     * get the {@link LiteProcessInfo} for the Lite Process.
     *
     * @return a {@link LiteProcessInfo} instance.
     */
    public LiteProcessInfo getLiteProcessInfo()
    {
        return m_liteFactory.getLiteProcessInfo();
    }
    
    /**
     * does nothing; the process info is obtained from the factory.
     *
     * @param procInfo
     */
    public void setLiteProcessInfo(LiteProcessInfo procInfo)
    {
    }
    
    /**
     * this method returns the root context object.
     *
     * @return an {@link Object}
     */
    public Object getRootContextObject()
    {
        if (m_focus == null)
        {
            return null;
        }
        return ((TypedMapFocus) m_focus).getRootContextObject();        
    }
    
    
    /**
     * this method returns the root context object, as a Map.
     *
     * @return a {@link Map}
     */
    public Map getRootContextAsMap()
    {
        if (m_focus== null)
        {
            return null;
        }
        return ((TypedMapFocus) m_focus).getMap();
    }

    /**
     * @return  the GUI context object of the root process instance's extra context.
     */
    public Object getGuiContext()
    {
        // This throws if the root's extra context has never been set.
        return getRootLiteProcInst().getExtraContextObject().getGuiContext();
    }
    
    /**
     * Obtain the extra context which may be stored temporarily in current process instance.
     * The method returns <code>null</code> when not set.
     * @return the extra context
     */
    public ExtraContextObject getExtraContextObject()
    {
        return m_extraContextObject;
    }
    
    /**
     * Set the extra context object for the whole process instance. This operation is applicable only to the root process instance.
     * @param extra
     */
    public void setExtraContextObject(ExtraContextObject extra)
    {
        // The extra context is kept only on the root, because getGuiContext always reads it from
        // the root.
        if (this != getRootLiteProcInst())
        {
            LocalizableString m = LStr.make("errExtraContextStateException");
            throw new CoreIllegalStateException(m);
        }
        m_extraContextObject = extra;
    }
    
    /**
     * to access via proc inst the root inst.
     *
     * @return a {@link LiteProcInst} instance
     */
    public LiteProcInst getRootLiteProcInst()
    {
        // This follows the parent links to the top of the chain. An instance without a parent is
        // its own root.
        LiteProcInst retval = this;

        do {
            LiteProcInst parent = retval.getParentLiteProcInst();
            if (parent == null)
            {
                return retval;
            }
            retval = parent;
        } while (true);
    }
    
    /**
     * this abstract method is implemented in the subclasses to create
     * the focus of the Lite Process variables.
     *
     * @return a {@link Focus} instance
     */
    public abstract Focus createFocus();
    
    /**
     * Entry CtxMapping.
     *
     * @param mdsEntryMap a {@link Map} all the objects to be mapped
     * into this process instance's input specification.
     */
    public abstract void entryCtxMapping(Map mdsEntryMap) throws Exception;
    
    /**
     * Exit CtxMapping.
     *
     * @param mdsExitMap a {@link Map} the input map to be written by process instance's
     * output params.
     */
    public abstract void exitCtxMapping(Map mdsExitMap) throws Exception;
    
    
    //            --- Support methods for Abstract Class Implementations   -----     
    
    /**
     * This method evaluates an expression using the LiteProcessInstance's
     * focus and the instance itself as context.
     *
     * @param expression - A {@link String} instance with one or more optional
     * LiteProcessInstance's Path Notation tags.
     * @param rtnClass - the expected type of the result, or null for no check.
     * @return the evaluated value.
     */
    public Object evaluateCoreExpr(String expression, Class rtnClass)
    {
        Map<String, Object> contextMap = new HashMap<String, Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] { expression }, contextMap);
        return evaluateCoreExpr(coreSession, this, contextMap, expression, rtnClass);
    }
    
    /**
     * This method writes the current iteration item to the iteration target path, using the
     * {@link RecordCreationType} of the subprocess step that created this instance.
     *
     * @param myIter - a {@link Object} instance that represents the current list item
     * being iterated on
     * @param iterTargetPath - a {@link String} instance with a Core Path API expression
     * for where this item should be placed.
     */
    public void evaluateIterTargetCoreExpr(Object myIter, String iterTargetPath)
    {
        Map<String, Object> contextMap = new HashMap<String, Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] { iterTargetPath }, contextMap);
        assert (m_subprocStepInfo != null) : "missing subprocess step for: " + this;
        RecordCreationType creationType = m_subprocStepInfo.getIterTargetRecordCreationType();
        // The item is written using the record creation type from the parent subprocess step, so
        // this works only on an instance that was created as a child.
        CoreDataPath.writeItem(coreSession, contextMap, PATH_TYPE_FOCUS, iterTargetPath, myIter, creationType.value);
    }
    
    /**
     * Initializes the Focus object. Allowed only when coming from the entry map.
     * @param focus The Focus to use for evaluation of all source and destination in coreExpressions
     */
    public void initFocus(Focus focus)
    {
        // This is allowed only during entry mapping and only with a TypedMapFocus. Every other
        // case throws, including a null focus.
        if (m_isFromEntryMap && (focus != null) && (focus instanceof TypedMapFocus))
        {
            m_focus = focus;
        }
        else
        {
            throw new LiteProcInstInitFocusException();
        }
    }
    
    /**
     * This method invokes the process instance to resume execution.
     */
    public abstract LiteExecOutput proceed(LiteProceedInput execInput) throws Exception;
    
    /**
     * Runs the process.
     */
    public abstract LiteExecOutput run(LiteRunInput execInput) throws Exception;
    
    /**
     * the pre-fill output required for the current step.
     *
     * @param uiPreFillOutput a {@link Map} object
     * @throws java.lang.Exception if any.
     */
    public abstract void setPreFillOutput(Map uiPreFillOutput) throws Exception;
    
    /**
     * Writes a value to a core data path, using this instance's focus as context.
     */
    public void writeCoreDataPath(Object dataValue, String dataPath, RecordCreationType creationType,
        Boolean truncateToFit)
    {
        Map<String, Object> contextMap = new HashMap<String, Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] { dataPath }, contextMap);
        writeCoreDataPath(coreSession, contextMap, dataValue, dataPath, creationType, truncateToFit);
    }
    
    /**
     * This method checks to see if a back is possible.
     *
     * @return a boolean, true if back is allowed
     */
    public boolean isBackAllowed()
    {
        LiteProcInst rootProcInst = this.getRootLiteProcInst();

        // All back bookkeeping lives on the root instance. Back needs at least two snapshots,
        // because index 0 is the first saved state and there is nothing earlier to return to.
        if (rootProcInst.m_currDataIndex <= 0)
        {
            return false;
        }
        return true;
    }
    
    /**
     * <p>Restores the previously saved process data, i.e. nested process
     * instances, cursors, and the old input.</p>
     *
     * @param backInput a LiteBackInput Object
     * @return a {@link LiteBackOutput} Object
     * @throws java.lang.Exception a throwable object
     */
    public LiteBackOutput back(LiteBackInput backInput) throws Exception
    {
        LiteBackOutput backOut = new LiteBackOutput();
        LiteProcInst rootProcInst = this.getRootLiteProcInst();
        
        // An index of -1 means no snapshots, either never saved or cleared after a failed save, so
        // nothing can be restored.
        if (rootProcInst.m_currDataIndex < 0)
        {
            backOut.setStatus(LiteProcInstStatus.backFailedCN);
            return backOut;
        }
        
        // At the first snapshot, back still returns that step's user input so the UI can show it
        // again, but the status reports failure.
        if (rootProcInst.m_currDataIndex == 0)
        {
            LiteProcessData procData = (LiteProcessData) rootProcInst.m_procDataList.get(0);
            backOut.setUiData(procData.getUserInput());
            backOut.setStatus(LiteProcInstStatus.backFailedCN);
            
            return backOut;
        }
        
        // The index is decremented before the restore. If the restore then throws, the index stays
        // decremented even though the status is failure.
        rootProcInst.m_currDataIndex--;
        Serializable oldUiData = null;
        try
        {
            oldUiData = rootProcInst.restoreProcessData();
        }
        catch (LiteBackNotPossibleException exp)
        {
            backOut.setStatus(LiteProcInstStatus.backFailedCN);
            return backOut;
        }
        
        // return back the uiData from previous layer
        backOut.setUiData(oldUiData);
        
        // get the deepest process to check the type of its current step.
        LiteProcInst deepestPi = this.getDeepestProcInst(rootProcInst);
        LiteStepInfo[] sInfos = deepestPi.getLiteProcessInfo().getLiteStepsInfo();
        // The step rank of the deepest instance must be a valid index into its step array, or this
        // throws.
        if(sInfos[deepestPi.getStepRank()].getType() == StepType.promptCN)
        {
            backOut.setStatus(LiteProcInstStatus.promptInteractionCN);
            Object focusObj = null;
 
            if ((deepestPi.m_focus != null) && (deepestPi.m_focus instanceof TypedMapFocus))
            {
                focusObj = ((TypedMapFocus) deepestPi.m_focus).getMap();
                
                if (focusObj instanceof QuestionableMap)
                {
                    focusObj = new MapWithAutoTypeConversion(
                        (Map) focusObj, ((QuestionableMap) focusObj).getTypeInfo());
                }
            }
            // A prompt step needs the process variables sent back. Type-questionable maps are
            // wrapped so that values are converted on access, in the same way as in
            // createOutputContextMapForPromptStep.
            backOut.getOutputContext().put("ProcessVariables", focusObj);
        }
        else
        {
            backOut.setStatus(LiteProcInstStatus.showpageInteractionCN);
        }
        
        // history policy
        LiteHistoryPolicy historyPolicy = LiteProcInst.getRootProcInstHistoryPolicy(this);
        // The history policy is told about the back only after the state has been restored and the
        // output prepared.
        historyPolicy.back(rootProcInst);
        return backOut;
    }
    
    // -------------------Access method for history management -------------

    /**
     * public cancel(LiteCancelInput cancelInput)
     * invokes the process instance to cancel process execution.
     *
     * @param cancelInput a {@link LiteCancelInput} object.
     * @return a {@link LiteCancelOutput} object.
     */
    public LiteCancelOutput cancel(LiteCancelInput cancelInput)
    {
        LiteHistoryPolicy historyPolicy = LiteProcInst.getRootProcInstHistoryPolicy(this);
        
        // The end time and the cancel event are recorded with the policy before the status
        // changes, so the saved history carries the cancelled status and the end time.
        this.setEndTime(new Date());
        historyPolicy.procInstCancel(this, cancelInput.getCode(), cancelInput.getMessage());
        
        LiteCancelOutput output = new LiteCancelOutput();
        
        this.setRootStatus(RootProcInstStatus.cancelledCN);
        
        // we do store that info on the History
        output.setProcInstId(saveHistory());
        return output;
    }

    public static LiteHistoryPolicy getRootProcInstHistoryPolicy(LiteProcInst potentialChild)
    {
        // forwards thru the parent chain to get to the root proc inst.
        return (LiteHistoryPolicy)potentialChild.getRootLiteProcInst().getLiteProcessInfo().getHistoryPolicy();
    }
    
    /**
     * saves the marshalled history and the extra values through the AIF operation.
     *
     * @return a {@link String} returned by the operation, or null
     */
    protected String saveHistory()
    {
        Map inputMap = new HashMap();
        String op = "mellano.bpm.ejb.aif.ProcMgr.saveLiteHistory";
        String service = null;
    	LiteProcInst root = this.getRootLiteProcInst();
    	LiteProcessInfo info = root.getLiteProcessInfo(); 
        String liteProcId = info.getObjid();
        inputMap.put("liteProcId", liteProcId);
        LiteHistoryPolicy historyPolicy = LiteProcInst.getRootProcInstHistoryPolicy(this);
        Serializable stateHistory = this.getHistory();
        
        String mhist = historyPolicy.marshalHistory(stateHistory, this.getLiteFactory());
        // If the policy marshals nothing, the save is skipped and no operation is called.
        if(mhist==null)
        {
        	return null;
        }
        inputMap.put("marshalledHistory", mhist);
        
        Map dbValues = new HashMap();
        // Fixed columns are put first and then overwritten by any extra history values that have
        // the same key.
        dbValues.put("root_status", this.getRootStatus().getValue());
        dbValues.put("worker", this.getWorker());
        dbValues.put("creation_time", this.getCreationTime());
        dbValues.put("end_time", this.getEndTime());
        dbValues.putAll(this.getExtraHistoryValues());
        
        inputMap.put("extraValues", dbValues);
        try
        {
            Map map = getLiteProcessHost().executeAifOperation(op, inputMap, service, true);
            Object obj = map.get("String");
            // Any reply other than a String under "String" returns null. Exceptions are wrapped
            // together with the process id.
            if(obj instanceof String)
            {
                return (String)obj;
            }
        }
        catch(Exception e)
        {
            throw new CoreRuntimeException(
                LStr.make("expSaveHistoryFailed",liteProcId), 
                e); 
        }                                   
        return null;
    }

    /**
     * <code>saveProceedData()</code> drops the saved process data after the current index
     * and stores the UI data of the input with the current saved process data.
     */
    protected void saveProceedData(LiteProceedInput proceedIn)
    {
        LiteProcInst rootProcInst = this.getRootLiteProcInst();

        // There is nothing to record when no state has been saved yet, which happens before the
        // first saveProcessData or after clearProcessData.
        if (rootProcInst.m_procDataList == null || rootProcInst.m_procDataList.size() <= 0)
        {
            return;
        }
        
        // When the user has gone back and then proceeds, the snapshots after the current index are
        // discarded. For example, with a size of 5 and an index of 2, indexes 4 and 3 are removed,
        // leaving 3 entries and an index of 2.
        if (rootProcInst.m_currDataIndex < rootProcInst.m_procDataList.size() - 1)
        {
            // remove those data after the currentIndex.
            for (int idx = rootProcInst.m_procDataList.size() - 1; 
                idx > rootProcInst.m_currDataIndex; idx--)
            {
                rootProcInst.m_procDataList.remove(idx);
            }
        }
        
        // This keeps the index on the last remaining snapshot, which then receives this proceed's
        // UI data.
        rootProcInst.m_currDataIndex = rootProcInst.m_procDataList.size() - 1 ;
        
        if (rootProcInst.m_currDataIndex >= 0)
        {
            LiteProcessData currProcData = (LiteProcessData) 
                rootProcInst.m_procDataList.get(rootProcInst.m_currDataIndex);
            currProcData.setUserInput(proceedIn.getUiData());
        }
    }
    
    /**
     * save current state before execute the step
     */
    protected void saveProcessData()
    {
        LiteProcessData rootProcData = null;
        LiteProcInst rootProcInst = this.getRootLiteProcInst();

        if (rootProcInst.m_procDataList == null)
        {
            rootProcInst.m_procDataList = new ArrayList<LiteProcessData>();
        }
        
        try
        {
            // The snapshot is always taken of the root instance, so it holds the whole nested
            // chain of child instances.
            rootProcData = new LiteProcessData(rootProcInst);
        }
        catch ( Exception exp)
        {
            // The state cannot be saved, so remove all saved process data.
            if(s_Log.isLoggable(LogLevel.WARNING))
            {
                s_Log.log(LogLevel.WARNING, exp.getLocalizedMessage()); 
            }
            // One snapshot that cannot be built drops the whole back history, so the saved states
            // never skip a step.
            rootProcInst.m_procDataList.clear();
            rootProcData=null;
        }
        finally
        {
            if(rootProcData!=null)
            {
                rootProcInst.m_procDataList.add(rootProcData);
            }
            // The index is reset even after a failure. With the list cleared it becomes -1, which
            // makes isBackAllowed false and makes back report failure until the state is saved
            // again.
            rootProcInst.m_currDataIndex = rootProcInst.m_procDataList.size() - 1 ;
        }
    }
    
    /**
     *
     * @param iter Iterator
     */
    protected void setIterList(Iterator iter)
    {
        ArrayList iterList = new ArrayList();
        
        // A null or empty iterator still leaves an empty list in place of null.
        if (iter != null && iter.hasNext())
        {
            while (iter.hasNext())
            {
                iterList.add(iter.next());
            }
        }
        
        setIterList(iterList);
    }
    
    //-----------------------------------------------------------------------
    //Helper Methods for evaluation of CoreExpr
    //-----------------------------------------------------------------------
    
    /**
     * This method records the post assignment values in the history.
     *
     * @param paramVals a {@link List} instance
     * @param paramIdxs a {@link List} instance
     */
    protected void setPostDataAssignmentHistory(List paramVals, List paramIdxs)
    {
        if (paramVals == null)
        {
            return;
        }
        
        LiteHistoryPolicy historyPolicy = LiteProcInst.getRootProcInstHistoryPolicy(this);
        for (int i = 0; i < paramVals.size(); i++)
        {
            // paramIdxs must be at least as long as paramVals and must hold Integer values. A null
            // paramIdxs with non-null values throws.
            historyPolicy.stepPostAssignment(this, ((Integer) paramIdxs.get(i)).intValue(), 
                paramVals.get(i) );
        }
    }
    
    /**
     * This method records the pre assignment values in the history.
     *
     * @param paramVals a {@link List} instance
     * @param paramIdxs a {@link List} instance
     */
    protected void setPreDataAssignmentHistory(List paramVals, List paramIdxs)
    {
        if (paramVals == null)
        {
            return;
        }
        
        LiteHistoryPolicy historyPolicy = this.getRootProcInstHistoryPolicy(this);
        for (int i = 0; i < paramVals.size(); i++)
        {
            // The same pairing by position applies here as for the post-assignment values.
            historyPolicy.stepPreAssignment(this, ((Integer) paramIdxs.get(i)).intValue(), 
                paramVals.get(i));
        }
    }
    
    protected void writeCoreDataPath(CoreSession coreSession, Map<String, Object> contextMap, Object valueToSet, 
        String path, RecordCreationType recordCreationType, Boolean bValidateResult)
    {
        CoreExprHelper.writeCoreDataPath(coreSession, contextMap, valueToSet, path, recordCreationType, bValidateResult);
    }
    
    protected void clearProcessData()
    {
        LiteProcInst rootProcInst = this.getRootLiteProcInst();

        if (rootProcInst.m_procDataList != null)
            rootProcInst.m_procDataList.clear();
        rootProcInst.m_currDataIndex = -1;
    }
    
    
    protected LiteProcInst createChildLiteProcInst(int subprocStpRank) throws Exception
    {
        LiteStepInfo[] stepInfos = getLiteProcessInfo().getLiteStepsInfo();
        // The step at this rank must be a subprocess step, or the cast throws ClassCastException.
        LiteSubprocessStepInfo subprocStepInfo = (LiteSubprocessStepInfo) stepInfos[subprocStpRank];
        return createChildLiteProcInst(subprocStepInfo, subprocStepInfo.getProxiedProcessBaseName(), 
            subprocStepInfo.getProxiedProcessVersion(), subprocStepInfo.isUsingLatest());
    }
    
    protected LiteProcInst createChildLiteProcInst(int subprocStpRank, String childProcFullName) throws Exception
    {
        StringHolder versionHolder = new StringHolder();
        String childProcBaseName = parseFullName(childProcFullName, versionHolder);
        String childProcVersion = versionHolder.value;
        LiteStepInfo[] stepInfos = getLiteProcessInfo().getLiteStepsInfo();
        LiteSubprocessStepInfo subprocStepInfo = (LiteSubprocessStepInfo) stepInfos[subprocStpRank];
        // An explicitly named child is looked up by its parsed name and version and never as the
        // latest version. The step's own proxied name and version are ignored.
        return createChildLiteProcInst(subprocStepInfo, childProcBaseName, childProcVersion, false);
    }

    protected LiteExecOutput createOutputContextMapForPromptStep()
    {
        // we have to subst any parmExpr at this point
        LiteStepInfo step = getCurrentStep();
        Map<String,Object> attributes = new HashMap<String,Object>(3);

        PromptInfo promptInfo = step.getPromptInfo();
        Prompt[] prompts = promptInfo.getPrompts();
        
        PromptInst[] promptInst = new PromptInst[prompts.length];
        for (int i = 0 ;i < prompts.length; i++)
        {
            promptInst[i] = new PromptInst(prompts[i]);
            promptInst[i].setPromptText(evalueStringWithCoreExpressions(prompts[i]));
        }
        attributes.put("Prompts", promptInst);
        
        // Add Prompt Number of Columns
        attributes.put("NumColumns", promptInfo.getNumColumns());
        
        // Now, just put it in the outputContext
        LiteExecOutput execOut = new LiteExecOutput();
        Map<String,Object> outputContext = execOut.getOutputContext();
        outputContext.put("<%PROMPT_ATTRIBUTES%>", (Serializable)attributes);
        Focus focus = this.getFocus();
        Object focusObj = null;

        if ((focus != null) && (focus instanceof TypedMapFocus))
        {
            focusObj = ((TypedMapFocus) focus).getMap();
            
            if (focusObj instanceof QuestionableMap)
            {
                focusObj = new MapWithAutoTypeConversion(
                    (Map) focusObj, ((QuestionableMap) focusObj).getTypeInfo());
            }
        }
        outputContext.put("ProcessVariables", focusObj);
        execOut.setStatus(LiteProcInstStatus.promptInteractionCN);
        
        // update history.
        LiteHistoryPolicy historyPolicy = LiteProcInst.getRootProcInstHistoryPolicy(this);
        historyPolicy.promptStepInstStarted(this, promptInst);
         
        return execOut;
    }

    protected Object evaluateCoreExpr(CoreSession coreSession, LiteProcInst inst,
                                      Map<String,Object> contextMap, String strExpr, Class rtnClass)
    {
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, strExpr);
        result = handleDateFormatting(result,strExpr);
        if (rtnClass != null)
        {
            // Only the public evaluateCoreExpr overload passes a return class, and it allows null.
            // Here rtnClass is null for prompt text.
            validateCoreReturnValue(strExpr, result, rtnClass, true, "msgContextMapExpr", this);
        }
        return result;
    }

    private Object handleDateFormatting(Object result, String strExpr){
        // Date formatting applies only when the whole expression string is itself a process
        // variable name holding a Date, and a String variable with "DateFormat" appended to that
        // name also exists. For example, "dueDate" is formatted using "dueDateDateFormat".
        if(result!=null && result instanceof Date){
            Object dateVar = this.getProcessVariables().get(strExpr);
	    if(dateVar !=null && dateVar instanceof Date){
	          Object dateFormattingVar = this.getProcessVariables().get(strExpr+DateFormatterSuffix);
		  if(dateFormattingVar!=null && dateFormattingVar instanceof String){
			 try{
			     SimpleDateFormat sdf = new SimpleDateFormat((String)dateFormattingVar);
			     // The formatted value comes from the process variable and not from the evaluated
			     // result, and the return becomes a String instead of a Date.
			     result = sdf.format((Date)dateVar);
			    }
			catch(Throwable t){
			    if(s_Log.isLoggable(LogLevel.SEVERE)){
				s_Log.log(LogLevel.SEVERE, t.getLocalizedMessage());				
			    }
			}	      
		    }
	    }
		
	}
    	return result;
    }

    protected String evalAIFServiceNameCoreExpr(String clfyServiceNameExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalAIFServiceNameCoreExpr", this, 
                new Object []{clfyServiceNameExpr});
        }

        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyServiceNameExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, clfyServiceNameExpr);
        validateCoreReturnValue(clfyServiceNameExpr, result, String.class, false, "msgServiceNameExpr", this);

        String s = (String) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalAIFServiceNameCoreExpr", null, s);
        }

        return s;
    }

    /**
     * Evaluates the query expression of a database read step.
     */
    protected Serializable evalDatabaseReadQueryCoreExpr(String clfyQueryExpr)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalDatabaseReadQueryCoreExpr", this, 
                new Object []{clfyQueryExpr});
        }

        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyQueryExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, clfyQueryExpr);
        validateCoreReturnValue(clfyQueryExpr, result, Serializable.class, false, "msgDbReadQueryExpr", this);

        Serializable s = (Serializable) result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalDatabaseReadQueryCoreExpr", null, s);
        }

        return s;
    }
    
    protected void evalDatabaseReadResultCoreExpr(String queryResultPath, Object queryObj)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {queryResultPath}, contextMap);
        RecordCreationType creationType = RecordCreationType.createAsNeededCN;
        // Query results are always written with records created as needed, whatever the step's
        // settings.
        CoreDataPath.writeItem(coreSession, contextMap, PATH_TYPE_FOCUS, queryResultPath, queryObj, creationType.value);
    }

    //-----------------------------------------------------------------------
    //Methods for Decision Gateway
    //-----------------------------------------------------------------------
    /**
     * Evaluate core expression for the decision gateway expression, without validating the result.
     * @param coreExpr The core expression string
     * @return The evaluated value
     */
    protected Object evalDecisionGatewayCoreExpr(String coreExpr)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {coreExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, coreExpr);

        return result;
    }
    
    /**
     * Evaluate the decision gate full core expression.
     * @param coreFullExpr The core expression string
     * @return The true/false result based on the value
     */
    protected boolean evalDecisionGatewayFullCoreExpr(String coreFullExpr)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {coreFullExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, coreFullExpr);
        validateCoreReturnValue(coreFullExpr, result, Boolean.class, false, "msgDecisionGatewayExpr", this);

        // validateCoreReturnValue has already rejected a null result, so the FALSE fallback cannot
        // be reached after that call.
        return result == null ? Boolean.FALSE : (Boolean) result;
    }

    /**
     * Evaluate the decision gate left result against the right expression.
     * @param leftResult The already evaluated left side
     * @param rightExp The right core expression string
     * @return The true/false result based on the value
     */
    protected boolean evalDecisionGatewayFullCoreExpr(Object leftResult, String rightExp)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(
                new String[]{rightExp}, contextMap);
        // The already evaluated left value is compared with the right expression using "~" as the
        // operator argument.
        return CoreExprHelper.evaluate23CoreExpr(
                coreSession, leftResult, rightExp, contextMap, "~", null);
    }

    //-----------------------------------------------------------------------
    //Methods for Subprocess cases
    //-----------------------------------------------------------------------
    
    /**
     * Evaluate Core Expression.
     *
     * @param clfyIterSource the path of the items to iterate over.
     * @return the Iterator for iteration
     */
    protected Iterator evalForEachIterCoreExpr(String clfyIterSource)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalForEachIterCoreExpr", this, 
                new Object []{clfyIterSource});
        }

        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyIterSource}, contextMap);
        // The iteration source is read as a path under the focus, not evaluated as a general
        // expression.
        Object result = CoreDataPath.readItem(coreSession, contextMap, PATH_TYPE_FOCUS, clfyIterSource, 0);
        // A missing source gives zero iterations. A collection or an object array iterates over
        // its elements, and any other single value gives exactly one iteration.
        if (result == null)
        {
            Iterator iterator = Collections.EMPTY_LIST.iterator();

            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalForEachIterCoreExpr", null, iterator);
            }

            return iterator;
        }

        if (result instanceof Collection)
        {
            Iterator iterator = ((Collection) result).iterator();

            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalForEachIterCoreExpr", null, iterator);
            }

            return iterator;
        }

        if (result instanceof Object[])
        {
            // Arrays.asList wraps the array without copying it, so the iteration sees the array
            // itself.
            Iterator iterator = Arrays.asList((Object[]) result).iterator();

            if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
            {
                Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalForEachIterCoreExpr", null, iterator);
            }

            return iterator;
        }

        Iterator iterator = Collections.singletonList(result).iterator();

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalForEachIterCoreExpr", null, iterator);
        }

        return iterator;
    }

    /**
     * Evaluate a Core Expression that returns the process binding string.
     *
     * @param clfyProcessKeyExpr  the core expression to be evaluated.
     * @return the value of the evaluated core expression.
     */
    protected String evalProcBindCoreExpr(String clfyProcessKeyExpr)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyProcessKeyExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, clfyProcessKeyExpr);
        validateCoreReturnValue(clfyProcessKeyExpr, result, String.class, false, "msgProcBindExpr", this);
        
        return (String) result;
    }

    /**
     * Evaluate the cause exception handled by ThrowException.
     *
     * @param throwCauseExpr  the core expression to be evaluated.
     * @return the value of the evaluated core expression.
     */
    protected Throwable evalThrowExceptionCauseExpr(String throwCauseExpr)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {throwCauseExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, throwCauseExpr);
        validateCoreReturnValue(throwCauseExpr, result, Throwable.class, false, "msgThrowExpCauseExpr", this); 

        return (Throwable) result;
    }

    /**
     * Evaluate a Core Expression that returns a boolean used in
     * the "while" condition of a subprocess.
     *
     * @param clfyWhileIterExpr  the core expression to be evaluated.
     * @return the value of the evaluated core expression.
     */
    protected boolean evalWhileIterCoreExpr(String clfyWhileIterExpr)
    {
        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyWhileIterExpr}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, clfyWhileIterExpr);
        validateCoreReturnValue(clfyWhileIterExpr, result, Boolean.class, false, "msgSubprocWhileExpr", this);

        // As in the decision gateway, a null result has already caused an exception in the
        // validation, so a while condition never silently ends the loop.
        return result == null ? Boolean.FALSE : (Boolean) result;
    }

    /**
     * evaluate the source of a StepData assignment.
     *
     * @param clfyAssignmentSource  the core expression to be evaluated.
     * @return the value of the evaluated core expression.
     */
    protected Object evalStepDataAssignmentSourceCoreExpr(String clfyAssignmentSource)
    {
        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logBefore(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalStepDataAssignmentSourceCoreExpr", this, 
                new Object []{clfyAssignmentSource});
        }

        Map<String,Object> contextMap = new HashMap<String,Object>();
        CoreSession coreSession = fillCoreExprContextMap(new String[] {clfyAssignmentSource}, contextMap);
        Object result = CoreExprHelper.evaluateCoreExpr(coreSession, contextMap, clfyAssignmentSource);
        Object o = result;

        if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
        {
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", "evalStepDataAssignmentSourceCoreExpr", null, o);
        }

        return o;
    }

  /**
   * write the targets of a StepData assignment.
   *
   * @param trgPaths  is a list of core expression paths to be assigned.
   * @param srcValues is a list of values associated with @trgPaths
   * @param createFlags is a list of record creation types for the paths
   * @param truncFlags is a list of flags that add the truncate write flag.
   */
  protected void evalStepDataAssignmentTargetCoreExpr(
      final List<?> trgPaths, 
      final List<?> srcValues,
      final List     createFlags,
      final List     truncFlags)
  {
      if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
      {
          Tracer.logBefore(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", 
              "evalStepDataAssignmentTargetCoreExpr", this, 
              new Object []{trgPaths, srcValues, createFlags, truncFlags});
      }

    String[] assignPaths = 
      (String[]) trgPaths.toArray(new String[trgPaths.size()]);
    Map<String,Object> contextMap = new HashMap<String,Object>();
    final CoreSession coreSession =
      fillCoreExprContextMap(assignPaths, contextMap);
    // The source values must be given in the same order as trgPaths, because writeItems pairs them
    // up by position.
    Object[] assignValues = srcValues.toArray(new Object[srcValues.size()]);
    // Errors from individual writes are collected into this array by writeItems instead of being
    // thrown, and the first one found is thrown afterwards.
    CoreRuntimeException[] errors  = new CoreRuntimeException[srcValues.size()];
    int[] writeFlags = new int[createFlags.size()];
    // createFlags and truncFlags must have the same length, with one entry for each target path,
    // or the indexed access fails.
    for (int i = 0; i < createFlags.size(); i++) 
    {
        writeFlags[i] = ((RecordCreationType)createFlags.get(i)).value;
        if (((Boolean)truncFlags.get(i)).booleanValue()) 
          writeFlags[i] |= 0x1000;
    }

    CoreDataPath.writeItems(
      coreSession,	
      contextMap,
      PATH_TYPE_FOCUS, 
      assignPaths,
      assignValues,
      writeFlags,
      errors
    );

    for (CoreRuntimeException error : errors)
    {
        if (error != null)
        {
            throw error;
        }
    }


    Object o = null;

    if (Tracer.allowTracingCN && autoLogTracerLog.canLogVerbose())
    { 
        if (true) { 
            Tracer.logAfterVoid(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", 
                "evalStepDataAssignmentTargetCoreExpr", null); 
        }
        else 
        { 
            Tracer.logAfter(autoLogTracerLog, "mellano.bpm.lite.LiteProcInst", 
                "evalStepDataAssignmentTargetCoreExpr", null, o); 
        }
    }
  }
    
  /**
   * retrieve pattern for an expression in an array of expressions.
   * @param exprs exprArray
   * @return String
   */
    protected String getExprWithPattern(final String exprs[], 
      String varPathPattern)
    {
        return CoreExprHelper.getExprWithPattern(exprs, varPathPattern);
  }
    
    /** convert to object   */
    protected static Integer toObject(Integer i)
    {
        return CoreExprHelper.toObject(i);
    }
    /** convert to object  */
    protected static Boolean toObject(Boolean b) 
    {
        return CoreExprHelper.toObject(b);
    }
    /** convert to object  */
    protected static Byte toObject(Byte b)
    {
        return CoreExprHelper.toObject(b);
    }
    /** convert to object  */
    protected static Character toObject(Character c) 
    {
        return CoreExprHelper.toObject(c);
    }
    /** convert to object  */
    protected static Double toObject(Double d)
    {
        return CoreExprHelper.toObject(d);
    }
    /** convert to object  */
    protected static Float toObject(Float f) 
    {
        return CoreExprHelper.toObject(f);
    }
    /** convert to object  */
    protected static Long toObject(Long lvalue) 
    {
        return CoreExprHelper.toObject(lvalue);
    }
    /** convert to object  */
    protected static Short toObject(Short s)
    {
        return CoreExprHelper.toObject(s);
    }
    /** convert to object  */
    protected static Object toObject(Object o)
    {
        return CoreExprHelper.toObject(o);
    }
    
    private LiteProcInst createChildLiteProcInst(
        LiteSubprocessStepInfo subprocStepInfo, String childProcBaseName, 
        String childProcVersion, boolean useLatest) throws Exception
        {
            LiteProcInstFactoryInput factoryInput = new LiteProcInstFactoryInput();
            // The test tag is passed both to the factory input and to create, so the whole chain
            // of children carries the same tag.
            factoryInput.setTestTag(getTestTag());
    
            LiteProcInstFactory factory = getLiteProcessHost().getLiteProcInstFactory(
                childProcBaseName, childProcVersion, factoryInput);
            this.m_childLiteProcInst = factory.create(this.getTestTag());
            
            // The parent's focus is shared only when the step asks for it and neither side uses a
            // VariablesBase path context. Otherwise the child keeps the focus it created itself.
            if (subprocStepInfo.isShareParentTypedMap()
                && !(getFocus().getPathContextObject() instanceof VariablesBase)
                && !(m_childLiteProcInst.getFocus().getPathContextObject() instanceof VariablesBase))
            {
                // setFocus accepts only a TypedMapFocus and otherwise throws, so the parent's
                // focus must be of that type whenever sharing applies.
                m_childLiteProcInst.setFocus(this.getFocus());
            }
            
            // These fields are set directly on the new child. The root lookup, the shared back
            // history and the iteration-target writes all depend on the parent link and on
            // m_subprocStepInfo.
            m_childLiteProcInst.m_parentLiteProcInst = this;
            // A new child always starts execution at cursor 0.
            m_childLiteProcInst.m_execCursor = 0;
            m_childLiteProcInst.m_subprocStepInfo = subprocStepInfo;
            return m_childLiteProcInst;
    }
    
    /** This method evaluates each {expression} in the raw prompt text
     * and replaces it with its value.
     */
    private String evalueStringWithCoreExpressions(Prompt prompt)
    {
        String rawText = prompt.getRawPromptText();
        StringBuffer soFar = new StringBuffer();
        
        int openCurly = rawText.indexOf('{');
        while(openCurly != -1)
        {
            soFar.append(rawText.substring(0, openCurly));
            int endCurly = rawText.indexOf('}', openCurly + 1);
            // The scan starts at the first '}' after the '{'. Each '}' preceded by a backslash is
            // skipped until an unescaped one is found. A '{' with no closing '}' is kept as text.
            while(endCurly != -1 && rawText.charAt(endCurly - 1) == '\\')
            {
                endCurly = rawText.indexOf('}', endCurly + 1);
            }
            if (endCurly == -1)
            {
                rawText = rawText.substring(openCurly);
                break;
            }
            // The text between the braces goes to the evaluator as it stands, with any escaping
            // backslashes still in it. For example, "Hi {$x} there" evaluates "$x" and keeps "Hi "
            // and " there" around the result.
            String toBeEvaluated = rawText.substring(openCurly + 1, endCurly);
            // A null result is inserted as the text "null", because the expression is evaluated
            // with no expected return type.
            soFar.append(String.valueOf(evaluateCoreExpr(toBeEvaluated, null)));
            // Only the text after the closing brace is searched again, so values that were already
            // substituted are never rescanned for braces.
            rawText = rawText.substring(endCurly + 1);
            openCurly = rawText.indexOf('{');
        }
        soFar.append(rawText);
        return soFar.toString();
    }
    
    /**
     * this method sets the data within the focus oject in the context map for a valid
     * core data path evaluation to take place.  It also supports accessing and using
     * the LiteProcInst directly.
     *
     * @param exprs an array of core exprs so as to see which paths are being used
     * @param contextMap the map to fill with the relevant context objects.
     */
    private CoreSession fillCoreExprContextMap(String[] exprs, Map<String,Object> contextMap)
    {				
        // The focus path object is always put under "Var", even when it is null. It is also put
        // under "Focus" only when it is non-null.
        if (m_focus != null)
        {
            Object focusObj = m_focus.getPathContextObject();            
            contextMap.put("Var", focusObj);
            if (focusObj != null)
                contextMap.put("Focus", focusObj);
        }
  
        // The instance itself is exposed to the expressions only if one of them uses the
        // "$LiteProcInst" path pattern.
        String instExpr = getExprWithPattern(exprs, procInstPathPatternCN);
        if (instExpr != null)
        {
            contextMap.put("LiteProcInst", this);				
        }
        
        // Each evaluation builds a new context map, but the session comes from the host on every
        // call.
        return getLiteProcessHost().getCoreSession();
    }

    public LiteProcInst getDeepestProcInst(LiteProcInst procInst)
    {
        LiteProcInst lastPi;
        // This follows the child links down from procInst. The instance given is returned when it
        // has no child, and it must not be null.
        do {
            lastPi = procInst;
            procInst = procInst.getChildLiteProcInst();
        } while (procInst != null);
        return lastPi;
    }

    LiteProcessHost getLiteProcessHost()
    {
        return m_liteFactory.getLiteProcessHost();
    }
    
    // full name may be a basename or basename-version
    private static String parseFullName(String fullName, StringHolder versionHolder)
    {
        String baseName = fullName;
        String version = null;
        
        // A name ends with a version only when it finishes with a dash followed by digits and
        // dots. For example, "Order-1.2" becomes base "Order" with version "1.2". "Order" and
        // "Order-x" stay whole, with a null version.
        Matcher m = fullNameReCN.matcher(fullName);
        if (m.matches())
        {
            // The leading group is greedy, so the last dash splits the name. For example, "A-B-3"
            // gives base "A-B" and version "3".
            baseName = m.group(1);
            version = m.group(2);
        }
            
        if (versionHolder != null)
        {
            versionHolder.value = version;
        }
        
        return baseName;
    }
    
    /**
     * This must run on the root instance, because only the root holds the snapshot list and the
     * index.
     */
    private Serializable restoreProcessData() throws LiteBackNotPossibleException
    {
        // An index outside the list, including an empty list, is reported as "back not possible"
        // instead of as an index error.
        if (m_currDataIndex < 0 || m_currDataIndex >= m_procDataList.size())
        {
            throw new LiteBackNotPossibleException("expInvalidCurrProcDataIndex",
                m_currDataIndex);
        }

        LiteProcessData procData = (LiteProcessData) m_procDataList.get(m_currDataIndex);
        LiteProcInst savedProcInst = null;

        try
        {
            savedProcInst = procData.getRootProcInst();
        }
        catch (UnrecoverableIOException exp)
        {
            throw new LiteBackNotPossibleException(exp);
        }
        
        // The restored child chain comes from the snapshot copy, so its parent link is pointed
        // back at this live root rather than at the copy.
        m_childLiteProcInst = savedProcInst.m_childLiteProcInst;
        if (m_childLiteProcInst != null)
        {
            m_childLiteProcInst.m_parentLiteProcInst = this;
        }
        
        m_execCursor = savedProcInst.m_execCursor;
        m_stepRank = savedProcInst.m_stepRank;
        // Only the execution-state fields are copied from the snapshot. Identity, times, status,
        // worker and the history values of this instance are kept.
        m_focus = savedProcInst.m_focus;
        m_iterRank = savedProcInst.m_iterRank;
        m_iterList = savedProcInst.m_iterList;
        
        return procData.getUserInput();
    }
    
    private static void validateCoreReturnValue(String coreExpr, 
        Object retval, Class<?> expectedType, 
        boolean allowNull, String explanationMsgKey, Object contextObjToLog)
    {
        // A null result passes only when nulls are allowed. Otherwise the message for a null
        // result has a boolean-specific wording.
        if (retval == null && allowNull)
        {
            return;
        }
        
        if (retval == null)
        {
            LocalizableString explanation = LStr.make(explanationMsgKey);
            LocalizableString m = null;
            if (expectedType == boolean.class
                || expectedType == Boolean.class)
            {
                m = LStr.make("expNullBoolResultFromCoreExpr", explanation,
                                     coreExpr, contextObjToLog.toString()); 
            }
            else
            {
                m = LStr.make("expNullResultFromCoreExpr", explanation,
                        coreExpr, contextObjToLog.toString(), expectedType.getName());
            }

            throw new CoreIllegalStateException(m);
        }
        else if (!expectedType.isAssignableFrom(retval.getClass()))
        {
            LocalizableString explanation = LStr.make(explanationMsgKey);
            LocalizableString m = LStr.make("expWrongTypeFromCoreExpr", 
                retval.toString(), retval.getClass().getName(),
                explanation, coreExpr, contextObjToLog.toString(), 
                expectedType.getName());
            throw new CoreIllegalStateException(m);
        }
    }
    
    /**
     * @return Date - the time when this instance was created.
     */
    public Date getCreationTime()
    {
        return m_creationTime;
    }
    
    /**
     * @return Date - the time when this instance was finished or cancelled, or null if not set.
     */
    public Date getEndTime()
    {
        return m_endTime;
    }
    
    /**
     * 
     * @param endTime The process end time.
     */
    protected void setEndTime(Date endTime)
    {
        m_endTime = endTime;
    }
    
    /**
     * @return RootStatus - the status of the root process regarding its work list.
     */
    public RootProcInstStatus getRootStatus()
    {
        return m_rootStatus;
    }
    
    protected void setRootStatus(RootProcInstStatus status)
    {
        m_rootStatus = status;
    }
    
    /**
     * @return Worker - the worker that initialized the process instance.
     * */
    public String getWorker()
    {
        return m_worker;
    }
    
    protected void setWorker(String worker)
    {
        // A null worker is ignored, so the worker is never null and starts as an empty string.
        if(worker != null)
            m_worker = worker;
    }

    /** Returns the Process Variables, that can be used in evaluation of the Core Expressions.
     */
    public ProcessVariables getProcessVariables()
    {
        // The process variables are fetched lazily and cached. The field is transient, so they are
        // fetched again after deserialisation.
        if(m_procVars == null)
        {
            m_procVars = getLiteProcessHost().getProcessVariables(this);
        }
        return m_procVars;
    }

    /** Map between the parent process variables and the child process
     * variables. For every key of the parentMap that also exists in the childMap,
     * the parent's value is put into the child map.
     * @param parentMap
     * @param childMap
     */
    protected void mapParentProcessVariablesToChild(Map parentMap, Map childMap)
    {
       assert (parentMap != null && childMap != null);
       Iterator parentIterator = parentMap.entrySet().iterator();
       while(parentIterator.hasNext())
       {
           Map.Entry entry =  (Map.Entry) parentIterator.next();
           // Keys found only in the parent are ignored, so the child never gains new variables
           // from this mapping.
           if(childMap.containsKey(entry.getKey()))
           {
               childMap.put(entry.getKey(), entry.getValue());
           }
       }
    }
    
    /** Map between the child process variables and the parent process
     * variables. Every key of the child's map must exist in the parent's map,
     * and is then put into the parent's map with the value from the child. Otherwise 
     * the {@link LiteProcInstVariableException} is thrown.
     * @param childMap
     * @param parentMap
     */
    protected void mapChildProcessVariablesToParent(Map childMap, Map parentMap)
    {
       assert (parentMap != null && childMap != null);
       Iterator childIterator = childMap.entrySet().iterator();
       while(childIterator.hasNext())
       {
           Map.Entry entry =  (Map.Entry) childIterator.next();
           if(parentMap.containsKey(entry.getKey()))
           {
               parentMap.put(entry.getKey(), entry.getValue());
           }
           else
           {
               throw new LiteProcInstVariableException(entry.getKey().toString(),
                   "expChildProcVarsNotSubSet");
           }
       }
    }
    
    /**
     * Obtain the extra history values in order to store them to the database. 
     * @return   {@link Map} the extra values.
     */
    public Map<String, Object> getExtraHistoryValues()
    {
        if (m_historyValues == null)
        {
            m_historyValues = new HashMap<String, Object>();
        }
        return m_historyValues;
    }
    
    private static Log autoLogTracerLog = LogManagerFactory.get().find("mellano.bpm.lite.LiteProcInst");
}
