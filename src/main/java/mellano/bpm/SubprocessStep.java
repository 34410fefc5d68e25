/*
 * Describes a process step that runs another business process as a child, and creates its run-time
 * instance. When the step does not iterate, instantiate resolves the proxied process and creates a
 * child ProcInst. Resolution tries, in turn, a name and version lookup or a lookup in the package
 * the root instance was created by, then a run-time binding through the parent's ProcExecutor.
 * When the step iterates, instantiate creates one iteration-control record of iterClass instead.
 * endData must run before getContextInstAction: it may promote the step to singleCN and then
 * derives how the child's variable context relates to the parent's.
 */
package mellano.bpm;

import mellano.bpm.lite.LiteSubprocessStepInfo;
import mellano.bpm.lite.LiteSubprocessStepVo;
import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.params.StringHolder;
import mellano.epi.xml.XmlWrapup;

public class SubprocessStep extends Subprocess
    implements LiteSubprocessStepInfo, XmlWrapup
{

    /**
     * Zero-length array shared as a ready-made empty value; having no elements, it holds nothing a
     * caller could change.
     */
    static final SubprocessStep[] emptySubprocessStepArray = new SubprocessStep[0];

    //====>> Properties, Extensions
    private String proxiedProcessBaseName;
    /**
     * Prefix stripped from the base name by getUnqualifiedProxiedProcessBaseName when the base
     * name starts with this package plus a dot.
     */
    private String proxiedProcessPackage;
    /**
     * When true, lookupProxiedProcess searches the root instance's creating package instead of
     * using the full base name.
     */
    private boolean proxiedProcessSearchPackage;
    /**
     * Null means no fixed version, and isUsingLatest then reports true; the setter turns an empty
     * string into null.
     */
    private String proxiedProcessVersion;
    /**
     * Printed by addTreeStringFields as "attribute = expr" lines; may be null, in which case
     * nothing is printed.
     */
    private RootContextMapping[] rootContextMappings;
    private SubprocessContextMap subprocContextMap;
    /**
     * Reported by isShareParentTypedMap; when false, computeContextInstAction always yields
     * createNewCN.
     */
    private boolean useParentVariables;
    private String rootContextParent2ChildMap;
    private String rootContextChild2ParentMap;
    //<<==== Properties, Extensions

    //====>> Properties
    private boolean isAttacher;
    /**
     * A non-null value makes the step a catcher; its subclass decides getCatcherType, and it
     * forces a shared context when parent variables are used.
     */
    private CatcherInfo catcherInf;

    /** The IterationType, which also selects the StepInst subclass used
     * for iteration controls, if any. */
    private IterationType iterType = IterationType.noneCN;

    /** The StepInst subclass represented in ICs (iteration controls,
     * aka control group elements). */
    private Class iterClass;

    /** The Java or SQL expression used to select the items to
        iterate over. */
    private String iterExpr;

    /** The variable on which to iterate (for iteration only). */
    private String iterTarget;

    /** The iteration order. One or more expressions on the iterated typed
        for example age,desc. */
    private String iterOrder;

    /** The 'expected number of iterations' attribute for ad-hoc tasks. */
    private int expectedNumIterations;

    /** What kind of processing to do to the var with my name in the calling process. */
    private RootContextAction rootContextAction;

    /** How the proxied process is bound; only boundCN resolves it by name and version. */
    private ProcessBindingType processBindingType = ProcessBindingType.boundCN;
    //<<==== Properties

    //====>> Transient Fields
    private ContextInstAction contextInstAction; // generated on endData
    //<<==== Transient Fields

    //====>> Constructors
    public SubprocessStep(
        )
    {
        setAllowsAsyncReturn(false);
        setCommitBeforeSuccessorRuns(false);
    }
    //<<==== Constructors

    //====>> General Support Methods
    public @Override String toString()
    {
        // super.getClass() returns the run-time class just as getClass() does, so subclasses print
        // their own class name.
        return super.getClass().getName() + ": name=" + getName() +
            ", id=" + getId() + ", proxied process="+ getProxiedProcessName();
    }
    //<<==== General Support Methods

    //====>> Instantiation support
    @Override
    StepInst instantiate(
        ProcInst parentProcInst,
        CreateInfo createInfo
        ) throws
            DataManagerException,
            BpmOpFailedException,
            BusProcNotFoundException
    {
        StepInst retval = null;
        // Without iteration, the step's instance is the child process instance itself.
        if (getIterType() == IterationType.noneCN)
        {
            // Saved because instantiateToProcInst overwrites createInfo.dynamicInstantiation with
            // the child process's own setting.
            boolean parentDynamicInstantiation = createInfo.dynamicInstantiation;
            retval = instantiateToProcInst(parentProcInst, null, null, createInfo, null, null);

            boolean childDynamicInstantiation = createInfo.dynamicInstantiation;
            // Restores the parent's mode so the parent's remaining steps are created under it, not
            // under the child's.
            createInfo.setDynamicInstantiation(parentDynamicInstantiation);
            // Only the static-parent, dynamic-child case queues the outermost instance. For
            // example, parent false and child true pushes it; parent true and child false pushes
            // nothing.
            if (!parentDynamicInstantiation && childDynamicInstantiation)
            {
                createInfo.nextStack.push(createInfo.outermostProcInst);
            }
        }
        else
        {
            // With iteration, a single control record of iterClass is created under an id from the
            // IdGenerator for this step and parent instance.
            IdGenerator idGen = IdGeneratorFactory.get();
            String id = idGen.getStepInstId(this, parentProcInst);
            DataManager dMgr = DataManagerFactory.get();
            SubprocessStepInst ic = (SubprocessStepInst)dMgr.create(
                getIterClass(), id);
            retval = ic;
            // The control is initialised before instantiateIntern receives it as the step
            // instance.
            ic.initIntern(this, parentProcInst, createInfo);
            instantiateIntern(retval, parentProcInst, createInfo);
            // Only controls created in static mode are pushed onto nextStack.
            if (!createInfo.dynamicInstantiation)
            {
                createInfo.nextStack.push(retval);
            }
        }
        // Runs for both branches, so alarms this step triggers are attached to whichever instance
        // was created.
        instantiateAlarmsTriggeredByMe(parentProcInst, retval, true, createInfo);
        return retval;
    }

    /**
     * Instantiate myself AND create the child process instance.
     */
    StepInst instantiateToProcInst(
        ProcInst parentProcInst,
        BusinessProcess busProc,
        Object    myIter,
        CreateInfo createInfo,
        Step referenceStep,
        FaultInfo faultInfo
        ) throws
            DataManagerException,
            BpmOpFailedException,
            BusProcNotFoundException
    {
        // The root create info's test tag is passed to every lookup, so the child is chosen under
        // the same tag as the whole instantiation.
        String testTag = createInfo.rootCreateInfo.getTestTag();
        busProc = lookupProxiedProcess(parentProcInst,busProc,testTag);
        // Overwrites the caller's dynamic flag; instantiate saves and restores it around this
        // call.
        createInfo.setDynamicInstantiation(busProc.isDynamicInstantiation());
        StepInst retval = ProcInst.createIntern(busProc, this, parentProcInst,
            null, myIter, createInfo, referenceStep, faultInfo);
        return retval;
    }

    BusinessProcess lookupProxiedProcess(
        ProcInst parentProcInst,
        BusinessProcess busProc,
        String testTag)
    {
        // A process passed in by the caller skips every lookup.
        if (busProc==null)
        {
            // Both lookups return null when the binding type is not boundCN, which leads to the
            // run-time binding below.
            if (getProxiedProcessSearchPackage())
            {
                busProc = getProxiedProcessFromPackage(testTag, parentProcInst);
            }
            else
            {
                busProc = getProxiedProcess(testTag);
            }
            // The ProcExecutor evaluates a full process name for this step. parseFullName splits
            // it into a base name and a version, returning the version through the StringHolder.
            if (busProc==null)
            {
                // Let the ProcExecutor resolve the process name at run time
                ProcExecutor pe =
                    getParentProcess().getProcExecutor();
                String procFullName =
                    pe.evalProcBind(parentProcInst, this);
                StringHolder versionHolder = new StringHolder();
                String baseName =
                    BusinessProcess.parseFullName(procFullName, versionHolder);
                BusProcManager bpMgr = BusProcManagerFactory.get();
                busProc = bpMgr.getBusProcByVersion(baseName,
                                                    versionHolder.value,
                                                    testTag);
            }
        }
        // Checked only when JVM assertions are enabled.
        assert(busProc!=null);
        return busProc;
    }

    /**  Looks up the proxied process in the package the root process
     *   instance was created by. Returns null if the step is not bound.
     */
    private BusinessProcess getProxiedProcessFromPackage(String testTag, ProcInst parentProcInst)
    {

        try
        {   BusProcManager bpMgr = BusProcManagerFactory.get();
            // Only boundCN resolves by package; other binding types return null so the caller
            // falls back to run-time binding.
            if (getProcessBindingType() == ProcessBindingType.boundCN)
            {
                // Package-qualified name parts are removed so the name can be looked up inside the
                // root instance's package.
                String packageName  = getPackageFromRootProc(parentProcInst);
                String unqualifiedBaseName =
                    getUnqualifiedProxiedProcessBaseName();
                return bpMgr.getBusProcByPackage(packageName,
                                              unqualifiedBaseName,
                                              getProxiedProcessVersion(),
                                              testTag);
            }
            else
            {
                return null;
            }

        }
        catch (Exception e) {
            // Any exception thrown inside the try, including the one from getPackageFromRootProc,
            // is wrapped with message 444, which names the proxied process, the parent process and
            // this step.
            String msg = Msg.def.get(444,
                                     getProxiedProcessName(),
                                     getParentProcess().getName(),
                                     getName());
            throw new EpiIllegalStateException(msg, e);
        }
    }

    private String getPackageFromRootProc(ProcInst parentProcInst)
    {
        // Read from the root instance rather than the direct parent, so nested subprocesses all
        // resolve within the package the root was created by.
        String requestedPackage = parentProcInst.getRootProcInst().getCreatedByPackage();
        // Null and empty are treated alike: both fail with message 399, which names the root
        // process.
        if (requestedPackage == null || requestedPackage.equals(""))
        {
            String msg = Msg.def.get(399,
                                            parentProcInst.getRootProcInst().getBusProc().getDisplayName());
            throw new EpiIllegalStateException(msg);
        }else{
            return requestedPackage;
        }
    }

    public BusinessProcess getProxiedProcess(String testTag)
    {
        try {
            BusProcManager bpMgr = BusProcManagerFactory.get();
            // Same binding rule as the package lookup: only boundCN looks up by name, and anything
            // else yields null.
            if (getProcessBindingType() == ProcessBindingType.boundCN)
            {
                // Uses the full base name as stored, which may still carry its package qualifier,
                // together with the possibly null version.
                return bpMgr.getBusProcByVersion(getProxiedProcessBaseName(),
                                                 getProxiedProcessVersion(),
                                                 testTag);
            }
            else
            {
                return null;
            }

        }
        catch (Exception e) {
            String msg = Msg.def.get(444,
                                     getProxiedProcessName(),
                                     getParentProcess().getName(),
                                     getName());
            throw new EpiIllegalStateException(msg, e);
        }
    }

    //<<==== Instantiation support

    //====>> Mutators/Accessors
    public String getProxiedProcessName()
    {
        // An unbound step has no fixed name, so message 744 is returned in its place.
        if (getProcessBindingType() != ProcessBindingType.boundCN)
        {
            return Msg.def.get(744);
        }
        // Without a version the bare base name is returned. Otherwise they are joined with a dash;
        // for example, base "Order" and version "2" give "Order-2".
        if (isUsingLatest())
        {
            return getProxiedProcessBaseName();
        }
        else
        {
            return getProxiedProcessBaseName() +
                "-" + getProxiedProcessVersion();
        }
    }

    @Override
    public boolean isUsingLatest()
    {
        // Empty is checked as well as null, although setProxiedProcessVersion already stores empty
        // as null.
        return getProxiedProcessVersion() == null ||
               getProxiedProcessVersion().isEmpty();
    }

    @Override
    public boolean isShareParentTypedMap()
    {
        return useParentVariables;
    }

    protected @Override void addTreeStringFields(String indent, StringBuffer buf)
    {
        super.addTreeStringFields(indent, buf);
        // Appends a line with the proxied process name, then one further-indented line per root
        // context mapping.
        buf.append(Msg.def.get(735,
                                   indent,
                                   getProxiedProcessName()));
        RootContextMapping[] rsMappings = getRootContextMappings();
        // Without mappings, output stops after the proxied name line.
        if (rsMappings == null)
        {
            return;
        }
        for (int i=0; i<rsMappings.length; i++)
        {
            buf.append(indent+"   ");
            buf.append(rsMappings[i].getAttributeName() + " = " +
                rsMappings[i].getExpr() + "\n");
        }
    }

    public RootContextMapping[] getRootContextMappings()
    {
        return rootContextMappings;
    }

    public void setRootContextMappings(RootContextMapping[] rootContextMappings)
    {
        this.rootContextMappings = rootContextMappings;
    }

    public SubprocessContextMap getSubprocContextMap()
    {
        return subprocContextMap;
    }

    public void setSubprocContextMap(SubprocessContextMap subprocCtxMap)
    {
        this.subprocContextMap = subprocCtxMap;
    }

    public String getRootContextParent2ChildMap()
    {
        return rootContextParent2ChildMap;
    }

    public void setRootContextParent2ChildMap(String rootCtxMap)
    {
        this.rootContextParent2ChildMap = rootCtxMap;
    }

    public String getRootContextChild2ParentMap()
    {
        return this.rootContextChild2ParentMap;
    }

    public void setRootContextChild2ParentMap(String rootCtxMap)
    {
        this.rootContextChild2ParentMap = rootCtxMap;
    }

    @Override
    public boolean isAttacher()
    {
        return isAttacher;
    }

    public void setAttacher(boolean attacher)
    {
        isAttacher = attacher;
    }

    public boolean isUseParentVariables()
    {
        return useParentVariables;
    }

    public void setUseParentVariables(boolean useParentVars)
    {
        this.useParentVariables = useParentVars;
    }

    public CatcherInfo getCatcherInf()
    {
        return catcherInf;
    }

    public void setCatcherInf(CatcherInfo catcherInf)
    {
        this.catcherInf = catcherInf;
    }

    /**
     * Null maps to otherCN, and the two known CatcherInfo subclasses map to their own types. Any
     * other subclass throws AssertionException.
     */
    public CatcherType getCatcherType()
    {
        if (this.catcherInf == null)
        {
            return CatcherType.otherCN;
        }
        else if (catcherInf instanceof CancelHandler)
        {
            return CatcherType.cancelHandlerCN;
        }
        else if (catcherInf instanceof FaultResolver)
        {
            return CatcherType.faultResolverCN;
        }
        else
        {
            throw new AssertionException("unhandled CatcherInfo subclass");
        }
    }

    @Override
    public IterationType getIterType()
    {
        return this.iterType;
    }

    /**
     * The iteration type also fixes iterClass: adHocCN uses AdHocControl and every other iterating
     * type uses SubprocessStepInst. Setting noneCN leaves any earlier iterClass in place. The
     * parent process must already be set, because it is told the old and new types before the
     * field changes.
     */
    public final void setIterType(IterationType iterType)
    {
        if (iterType != IterationType.noneCN)
        {
            if (iterType == IterationType.adHocCN)
            {
                this.iterClass = AdHocControl.class;
            }
            else
            {
                this.iterClass = SubprocessStepInst.class;
            }
        }
        getParentProcess().checkIterativeSubporcessSteps(this.iterType,iterType);
        this.iterType = iterType;
    }


    /** The StepInst subclass represented in ICs (iteration controls,
     * aka control group elements). */
    Class getIterClass()
    {
        return this.iterClass;
    }

    @Override
    public String getProxiedProcessBaseName()
    {
        return this.proxiedProcessBaseName;
    }

    public void setProxiedProcessBaseName(String proxiedProcessBaseName)
    {
        this.proxiedProcessBaseName = proxiedProcessBaseName;
    }

    public String getUnqualifiedProxiedProcessBaseName()
    {
        // For example, package "a.b" and base "a.b.Proc" give "Proc", while base "x.Proc" is
        // returned unchanged. With a null or empty package the base name is returned as is. The
        // base name must be non-null whenever a package is set.
        if (proxiedProcessPackage != null
                && proxiedProcessPackage.length() > 0
                && proxiedProcessBaseName.startsWith(proxiedProcessPackage + "."))
        return
            proxiedProcessBaseName.substring(proxiedProcessPackage.length() + 1);
        else
            return proxiedProcessBaseName;
    }
    public String getProxiedProcessPackage()
    {
        return proxiedProcessPackage;
    }

    public void setProxiedProcessPackage(String proxiedProcessPackage)
    {
        this.proxiedProcessPackage = proxiedProcessPackage;
    }

    public boolean getProxiedProcessSearchPackage()
    {
        return proxiedProcessSearchPackage;
    }

    public void setProxiedProcessSearchPackage(boolean searchPackage)
    {
        this.proxiedProcessSearchPackage = searchPackage;
    }

    @Override
    public String getProxiedProcessVersion()
    {
        return proxiedProcessVersion;
    }

    public void setProxiedProcessVersion(String proxiedProcessVersion)
    {
        // Empty and null are stored the same way, so every version check needs to handle only
        // null.
        if (proxiedProcessVersion != null  && proxiedProcessVersion.isEmpty())
        {
            proxiedProcessVersion = null;
        }
        this.proxiedProcessVersion = proxiedProcessVersion;
    }

    public String getIterExpr()
    {
        return this.iterExpr;
    }

    public void setIterExpr(String iterExpr)
    {
        this.iterExpr = iterExpr;
    }

    public String getIterTarget()
    {
        return this.iterTarget;
    }

    public void setIterTarget(String iterTarget)
    {
        this.iterTarget = iterTarget;
    }

    public String getIterOrder()
    {
        return this.iterOrder;
    }

    public void setIterOrder(String iterOrder)
    {
        this.iterOrder = iterOrder;
    }

    public int getExpectedNumIterations()
    {
        return this.expectedNumIterations;
    }

    public void setExpectedNumIterations(int expectedNumIterations)
    {
        this.expectedNumIterations = expectedNumIterations;
    }

    public mellano.bpm.ContextInstAction getContextInstAction()
    {
        // Set only by endData; with assertions enabled, a call before then fails here.
        assert(this.contextInstAction!=null) :
            "nil ContextInstAction on " + this;
        return this.contextInstAction;
    }

    /**
     * Derives the child context mode. Without parent variables it is a new context. With them it
     * is shared unless a copy is needed for parallel iteration, or for a background step that is
     * not reached on every path.
     */
    private mellano.bpm.ContextInstAction computeContextInstAction()
    {
        if (!useParentVariables)
        {
            return ContextInstAction.createNewCN;
        }

        boolean isShared = false;

        // Catchers always share the parent context
        if (catcherInf!=null)
        {
            // Catchers share regardless of iteration type or foreground state.
            isShared = true;
        }
        else
        {
            IterationType iterType = getIterType();
            // Parallel instances would use one context at the same time, so forEachParallelCN and
            // adHocCN always copy.
            boolean isParallelIterative =
                (iterType == IterationType.forEachParallelCN ||
                 iterType == IterationType.adHocCN);

            isShared = !isParallelIterative;

            if (isShared)
            {
                // A foreground step shares at once; only background steps go on to the path check.
                isShared = this.isForeground();

                // See if we are on all paths (or all if/else paths)
                if (!isShared)
                {
                    // A background step shares only if each incoming flow's source step has either
                    // a single outflow or all outflows in one if/else group. For example, groups
                    // 3,3 share, while groups 3,4 or -1,-1 copy.
                    isShared = true;
                    int num = getInFlows().length;
                    // The isShared condition ends the scan at the first source step that fails.
                    for (int i = 0; i < num && isShared; i++)
                    {
                        Flow inflow = getInFlows()[i];
                        Step fromStep = inflow.getFromStep();
                        Flow[] outflows = fromStep.getOutFlows();
                        if (outflows.length > 1)
                        {
                            int gatewayNum = outflows[0].getIfElseGroupNumber();
                            int jNum = outflows.length;
                            for (int j = 1; j < jNum; j++)
                            {
                                // A group number of -1 on the first outflow fails at once, since
                                // such outflows belong to no if/else group.
                                if (gatewayNum == -1 ||
                                    outflows[j].getIfElseGroupNumber() != gatewayNum)
                                {
                                    isShared = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (isShared)
        {
            return ContextInstAction.shareParentCN;
        }
        else
        {
            return ContextInstAction.copyCN;
        }
    }

    @Override
    public RootContextAction getRootContextAction()
    {
        return rootContextAction;
    }

    public void setRootContextAction(RootContextAction action)
    {
        rootContextAction = action;
    }

    public ProcessBindingType getProcessBindingType()
    {
        return this.processBindingType;
    }

    public void setProcessBindingType(ProcessBindingType processBindingType)
    {
        this.processBindingType = processBindingType;
    }
    //<<==== Mutators/Accessors

    @Override
    public RecordCreationType getIterTargetRecordCreationType(){
         // Every subprocess step reports createAsNeededCN, whatever its iteration settings.
         return RecordCreationType.createAsNeededCN;
    }

    @Override
    boolean instantiatesAsProcInst()
    {
        // Matches the branch in instantiate: only non-iterating steps become a ProcInst directly.
        return getIterType() == IterationType.noneCN;
    }

    //====>> DataWrapup Methods
    public @Override void endData()
        throws CorruptBusProcDataException
    {
        // An attaching or detached step is logically an iteration (of one)
        super.endData();
        // Runs after super.endData so the attach and detach settings are available. A promotion to
        // singleCN also sets iterClass and notifies the parent process through setIterType.
        if (this.iterType == IterationType.noneCN &&
            (isAttacher() || isDetached()))
        {
            setIterType(IterationType.singleCN);
        }
        // Computed last because it reads the final iteration type.
        this.contextInstAction = computeContextInstAction();
    }
    //<<==== DataWrapup Methods

    public LiteSubprocessStepInfo buildSubprocessLiteStepInfo()
    {
        // Builds a new value object filled from this step's getters, including the fixed record
        // creation type and the parent-variable flag.
        LiteSubprocessStepVo lite = new LiteSubprocessStepVo();
        lite.setDescription(getDescription());
        lite.setName(getName());
        lite.setObjid(getObjid());
        lite.setType(getType());
        lite.setProxiedProcessBaseName(getProxiedProcessBaseName());
        lite.setProxiedProcessVersion(getProxiedProcessVersion());
        lite.setRootContextAction(getRootContextAction());
        lite.setIterTargetRecordCreationType(getIterTargetRecordCreationType());
        lite.setShareParentTypedMap(isShareParentTypedMap());
        return lite;
    }
}
