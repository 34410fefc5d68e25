package mellano.bpm;

import mellano.bpm.event.ExportableEvent;
import mellano.bpm.event.ExportedEventsPolicy;
import mellano.bpm.intermed.BPM_PROCESS;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcessInfo;
import mellano.bpm.lite.LiteProcessVo;
import mellano.bpm.lite.LiteStepInfo;
import mellano.bpm.lite.definitionhistory.NullHistoryPolicy;
import mellano.bpm.lite.floatscore.NullScorePolicy;
import mellano.epi.calendar.BizCalendar;
import mellano.epi.calendar.CalendarManagerFactory;
import mellano.epi.datamanager.Connector;
import mellano.epi.datamanager.Cursor;
import mellano.epi.error.AssertionException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.error.EpiUnsupportedOperationException;
import mellano.epi.event.ExportedEventsConsumer;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.Attribute;
import mellano.epi.util.ArrayUtil;
import mellano.epi.util.params.StringHolder;
import mellano.epi.xml.XmlWrapup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * A BPMS business process definition.
 * </p>
 * 
 */
public class BusinessProcess extends BusProcElem implements Comparable,
		HasId, XmlWrapup, LiteProcessInfo {
	private static final long serialVersionUID = 1L;

	private static final Log log = LogManagerCls.findLog(BusinessProcess.class);

	/**
	 * The implied version of a business process, used when a name carries no
	 * version.
	 */
	static final String implicitVersionCN = "1.0";

	private static final Pattern fullNameReCN = Pattern
			.compile("(.+)-([0-9.]+)");

	private Map stepNameMap;

	private boolean isStarInTesterArray;

	private String owningProcessId;
	private BusinessProcess owningProcess = null;

	/**
	 * The steps in this process.
	 */
	private Step[] steps = Step.emptyStepArray;

	/**
	 * The end step of the process.
	 */
	private Step endStep;

	/**
	 * The process's cancel handler step; this may be null.
	 */
	private SubprocessStep cancelHdlrStep;

	/**
	 * The process's fault resolver step; this may be null.
	 */
	private SubprocessStep faultRslvrStep;

	/**
	 * The process's on-ramp ad hoc steps.
	 */
	private SubprocessStep[] onRampAdHocs = SubprocessStep.emptySubprocessStepArray;

	/**
	 * The process's ad hoc steps.
	 */
	private SubprocessStep[] adHocs = SubprocessStep.emptySubprocessStepArray;

	/**
	 * The policy that controls the creation and use of subclasses for this
	 * business process definition.
	 */
	private SubclassingPolicy subclassingPolicy;

	/**
	 * The date this business process definition was created.
	 */
	private Date creationDate = new Date(949381200000L);

	/**
	 * The {@link ProcExecutor} for running this workflow.
	 */
	private ProcExecutor busProcExecutor;

	private LiteProcInstFactory liteProcInstFactory;

	/**
	 * The number of time this process was deployed if its the default version of
	 * the process, otherwise 0 (zero)
	 */
	private int deployCount = 0;

	/**
	 * The number of time this process was saved
	 */
	private int saveCount;

	/**
	 * The base name (without version number) for this business process. It also
	 * serves as a human readable identification for the business process.
	 */
	private String baseName;

	/**
	 * The full name for the business process. It is a concatenation of the base
	 * name and version. Members of the superclass still refer to this name by
	 * <tt>name</tt>.
	 */
	private String fullName;

	/**
	 * The version of this business process. Valid version numbers consist of a
	 * sequence of digits and periods, e.g. v0(.v1(.v2(...))).
	 */
	private String version;

	/**
	 * The name used to display this process.
	 * 
	 */
	private String m_DisplayName;

	private String m_WindowName;

	/**
	 * The testers valid for this busproc.
	 */
	private String[] validTesters = ArrayUtil.emptyStringArrayCN;

	/**
	 * Whether this proces suppresses verification errors. If true, it does.
	 */
	private boolean suppressesVerifyErrors;

	/**
	 * The step categories for steps of this process.
	 */
	private StepCategory[] m_stepCategories = StepCategory.EMPTY_ARRAY;

	/**
	 * The EXPR for the calendar for this process; the value should be enclosed
	 * in back ticks, like `&nbsp;ops_cal` or null.
	 */
	private String calendarExpr;

	/**
	 * Handy declared attribute.
	 */
	private static final Attribute atr_BPM_PROCESS_DIAGRAM = Attribute
			.requireAttribute(BPM_PROCESS.class, "DIAGRAM");

	/**
	 * The Type for this business process
	 */
	private ProcessType type = ProcessType.heavyServerCN;

	/**
	 * The category of this business process.
	 */
	private String category; 

	private ForecastType forecastType;

	private boolean isTransient;

	/**
	 * Is this process a reference process.
	 */
	private boolean isReferenceProcess;

	/**
	 * Should we run the focus init early.
	 */
	private boolean doRunInitFocusEarly = false;

	/**
	 * Should this process's root instance be an attacher, or not
	 */
	private boolean rootAttacher = true;

	/**
	 * The kind of process context for this process
	 */
	private FocusKind focusKind;

	/**
	 * The context class (this process's FocusKind is FocusKind.rootContextCN)
	 */
	private String focusType;

	/**
	 * The CDOs available to this business process
	 */
	private Cdo[] cdoContext;

	private RunType runType;

	/**
	 * The execution domain, resolved from the JMS resource name
	 */
	private ExecutionDomain executionDomain;

	/**
	 * Whether the process is in development, deployed, retired, etc.
	 */
	private ProcessStatus status;

	/**
	 * Whether this process can run several instances of its benign steps in in
	 * parallel within a single instance of the process.
	 */
	private boolean parallel;

	/**
	 * Whether this process should be verified for a begin-to-end connection of
	 * steps.
	 */
	private boolean needsConnectedVerification;

	/**
	 * The process duration
	 */
	private String duration;

	/**
	 * Whether processes referred by this process should use exit context in one
	 * sense of it or the other. If true, they should use the old sense.
	 */
	private boolean legacyBackflow;

	/**
	 * The diagram data consisting of SVG XML of the business process.
	 */
	private String svgDiagram;

	private SubprocessStep callerBoundAdHocStep;

	/**
	 * The version number of this process's definition.
	 */
	private int definitionVersion;

	/**
	 * Does this process have support for the old CDO way of handling data.
	 */
	private boolean hasLegacyCdoSupport;

	/**
	 * Context populated when this process terminates.
	 */
	private ContextObject[] exitContext;

	/**
	 * Process level variables for strongly typd context mode.
	 */
	private ContextObject[] processVariables;

	/**
	 * If true use strongly typed context else use BPC
	 */
	private boolean useStronglyTypedVars;

	/**
	 * Context mapping of exit context
	 */
	private ContextMapping[] exitContextMap;

	/**
	 * The fully qualified process name of this remote process for the process
	 * designer
	 */
	private String remoteName;

	/**
	 * The fully qualified name of the package the process belongs
	 */
	private String packageName;

	/**
	 * CRM owner path
	 */
	private String m_OwningCrmUserPath;

	private byte[] bytesForFlatLiteProcess;

	private boolean hasSubprocessSteps = false;
	private boolean hasIterativeSteps = false;
	private boolean dynamicInstantiation = false;

	private static boolean dataConversionBehavior = false;

	private String execDomainNameForInstanceConverter = null;

	/**
	 * Exported events policy
	 */
	private ExportedEventsPolicy exportedEventsPolicy;

	/**
	 * Per-thread map of business processes currently being loaded, from ID to
	 * BusinessProcess. We have to do this to get around circular references
	 * through business processes such as a sub-process step referencing another
	 * business process that has, finally, a sub-process step referencing the
	 * first business process.
	 */
	private static final ThreadLocal beingLoadedTls = new ThreadLocal() {
		@Override
		protected Object initialValue() {
			return new HashMap();
		}
	};

	/**
	 * Gets the base name of the business process (without any version
	 * qualifier).
	 * 
	 * @return The base name of the business process
	 */
	@Override
	public String getBaseName() {
		return baseName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String newval) {
		packageName = newval;
	}

	/**
	 * Gets the unqualified base name for the process. That is, if the package
	 * name is <tt>com.acme.examples.widgetProv</tt> and the process's base
	 * name is <tt>com.acme.examples.widgetProv.cancelOrder</tt>, this returns
	 * <tt>cancelOrder</tt>. If the process has no package name, this is
	 * equivalent to {@link #getBaseName}.
	 * 
	 * @return The unqualified base name for the business process.
	 */
	public String getUnqualifiedBaseName() {
		if (packageName != null && packageName.length() > 0
				&& baseName.startsWith(packageName + ".")) {
			// add 1 to length to get the '.' too
			return baseName.substring(packageName.length() + 1);
		} else {
			return baseName;
		}
	}

	/**
	 * Gets the process context class. This is ONLY if
	 * <code>{@link #getFocusKind}() == {@link FocusKind#rootContextCN}</code>.
	 * 
	 * @return The process context class.
	 * 
	 * @throws EpiUnsupportedOperationException
	 *             <code>{@link #getFocusKind}() != {@link FocusKind#rootContextCN}</code>
	 *             or the class cannot be loaded
	 */
	public Class getRootContextClass() {
		if (getFocusKind() != FocusKind.rootContextCN)
			throw new EpiUnsupportedOperationException(
					Msg.def.get(611, toString()));
		String clsName = getFocusType();
		Class cls = null;
		try {
			cls = Class.forName(clsName);
			return cls;
		} catch (Exception e) {
			throw new EpiUnsupportedOperationException(Msg.def.get(472, clsName),
					e);
		}
	}

	/**
	 * Sets whether this process can run several instances of its benign steps in
	 * in parallel within a single instance of the process.
	 * 
	 * @param parallel
	 *            Whether this process can run several instances of its benign
	 *            steps in in parallel within a single instance of this process.
	 */
	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	/**
	 * Gets the name of the business process, as given to {@link #setName}.
	 * 
	 * @return The name of the business process.
	 */
	@Override
	public String getName() {
		return super.getName();
	}

	/**
	 * Gets the full name of the business process.
	 * 
	 * @return The full name of the business process.
	 */
	public String getFullName() {
		return this.fullName;
	}

	/**
	 * Returns a name to be used to display this process. It includes the
	 * name of every enclosing private process, separated by double colons.
	 */
	public String getDisplayName() {
		return m_DisplayName;
	}

	/**
	 * Gets the version of the business process. Versions are dot-separated
	 * sequences of integers, e.g., "1.2.30".
	 * 
	 * @return The version of the business process.
	 */
	@Override
	public String getVersion() {
		return this.version;
	}

	/**
	 * Sets the name and version of the business process. This must be the full
	 * name of the process, that is, the "baseName" followed by a hyphen and a
	 * version number. If no version is present, the implied version is used.
	 * 
	 * @param name
	 *            The name and version of the business process.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);

		StringBuffer baseName = new StringBuffer();
		StringBuffer version = new StringBuffer();
		explodeFullName(name, baseName, version);
		this.baseName = baseName.toString();
		this.version = version.toString();

		this.fullName = makeFullName(this.baseName, this.version);
		m_DisplayName = this.baseName;
	}

	/**
	 * Get the array of steps for the business process.
	 * 
	 * @return The array of steps for the business process.
	 */
	public Step[] getSteps() {
		return steps;
	}

	@Override
	public LiteStepInfo[] getLiteStepsInfo() {
		return steps;
	}

	/**
	 * Set the array of steps for the business process.
	 */
	public void setSteps(Step[] steps) {
		this.steps = steps;
	}

	/**
	 * @return If the process has steps of type {@link SubprocessStep}.
	 */
	public boolean hasSubprocessSteps() {
		return hasSubprocessSteps;
	}

	/**
	 * @return If the process has {@link SubprocessStep}(s) with an
	 *         {@link IterationType} other than {@link IterationType#noneCN}.
	 */
	public boolean hasIterativeSubporcessSteps() {
		return hasIterativeSteps;
	}

	/**
	 * @return If this process is to be dynamically and on demand compiled/loaded
	 *         when it is a sub-process/reference process in the invoking
	 *         process, or whether it should be statically compiled/loaded.
	 */
	@Override
	public boolean isDynamicInstantiation() {
		return dynamicInstantiation;
	}

	/**
	 * Set if the process is to be instantiated dynamically (on-demand), or
	 * should be instantiated directly (and whole) when the process containing
	 * it is statically compiled.
	 */
	public void setDynamicInstantiation(boolean dynamicInstantiation) {
		this.dynamicInstantiation = dynamicInstantiation;
	}

	/**
	 * Updates whether this process still has iterative subprocess steps after a
	 * step's iteration type changed.
	 */
	void checkIterativeSubporcessSteps(IterationType oldIterType,
			IterationType newIterType) {
		// Turning a step iterative only sets the flag; turning one off rescans all steps, since
		// another subprocess step may still iterate. A change from none to none leaves the flag
		// unchanged.
		if (newIterType != IterationType.noneCN) {
			hasIterativeSteps = true;
		} else {
			// if old steps had iterative steps, find out
			// if still iterative steps exist
			if (oldIterType != IterationType.noneCN) {
				hasIterativeSteps = false;
				for (int i = 0; i < this.steps.length; i++) {
					Step step = this.steps[i];
					if (step instanceof SubprocessStep) {
						IterationType iterType = step.getIterType();
						if (iterType != IterationType.noneCN) {
							hasIterativeSteps = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Get the step with the given name.
	 * 
	 * @param stepName
	 *            The stepName of the step to get
	 * 
	 * @return The step with the given name
	 * 
	 * @throws StepNotFoundException
	 *             if a step with the given name does not exist
	 */
	public Step getStepByName(String stepName) throws StepNotFoundException {
		// The name map exists only after endData has run; before that this call throws a
		// NullPointerException.
		Step retval = (Step) stepNameMap.get(stepName);

		if (retval == null)
			throw new StepNotFoundException(this, stepName);

		return retval;
	}

	/**
	 * Gets the end step for the business process.
	 * 
	 * @return The end step for the business process.
	 */
	public Step getEndStep() {
		return endStep;
	}

	/**
	 * Sets the end step for the business process.
	 * 
	 * @param endStep
	 *            The end step for the business process.
	 */
	public void setEndStep(Step endStep) {
		this.endStep = endStep;
	}

	/**
	 * Gets the fault resolver for the business process; this is null if there
	 * is no fault resolver defined for this busproc.
	 * 
	 * @return The fault resolver for the business process.
	 */
	public SubprocessStep getFaultRslvrStep() {
		return faultRslvrStep;
	}

	/**
	 * Sets the fault resolver step for the business process.
	 * 
	 * @param faultRslvrStep
	 *            The fault resolver step for the business process.
	 */
	public void setFaultRslvrStep(SubprocessStep faultRslvrStep) {
		this.faultRslvrStep = faultRslvrStep;
	}

	/**
	 * Gets the cancel step for the business process; this is null if there is
	 * no cancel step defined for this busproc.
	 * 
	 * @return The cancel step for the business process.
	 */
	public SubprocessStep getCancelHdlrStep() {
		return cancelHdlrStep;
	}

	/**
	 * Sets the cancel step for the business process.
	 * 
	 * @param cancelHdlrStep
	 *            The cancel step for the business process.
	 */
	public void setCancelHdlrStep(SubprocessStep cancelHdlrStep) {
		this.cancelHdlrStep = cancelHdlrStep;
	}

	/**
	 * Gets the {@link SubclassingPolicy} for this business process definition.
	 * 
	 * @return The policy that controls the creation and use of subclasses for
	 *         this business process definition.
	 */
	public SubclassingPolicy getSubclassingPolicy() {
		// The default policy is cached into the field on first use, so later changes to the
		// default are not seen by this process.
		if (subclassingPolicy == null) {
			this.subclassingPolicy = SubclassingPolicy.getDefault();
			if (this.subclassingPolicy == null) {
				throw new AssertionException(
						"Trying to access the subclassing policy for process \""
								+ getName() + "\" before it is set.");
			}
		}
		return subclassingPolicy;
	}

	/**
	 * Not supported; always throws.
	 * 
	 * @return Never returns normally
	 */
	public String getSubclassingPolicyName() {
		throw new AssertionException("This method should not be called.");
	}

	/**
	 * Sets the {@link SubclassingPolicy} for this Process Definition by name.
	 * Ignored while data conversion behavior is on.
	 * 
	 * @param spName
	 *            the Name of the referred SubclassingPolicy
	 */
	public void setSubclassingPolicyName(String spName) {
		// During data conversion the policy name is ignored entirely, and a null or empty name
		// leaves the current policy unchanged.
		if (!dataConversionBehavior) {
			try {
				if (spName != null && !spName.isEmpty()) {
					subclassingPolicy = SubclassingPolicy.getPolicyByName(spName);
				}
			} catch (Exception e) {
				String msg = Msg.def.get(351, getName(), spName);
				throw new EpiIllegalStateException(msg, e);
			}
		}
	}

	/**
	 * Gets the date this business process definition was created.
	 * 
	 * @return The date this business process definition was created.
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Convenience method which gets the Begin <code>Step</code> of this
	 * business process.
	 * 
	 * @return The Begin <code>Step</code> of this business process.
	 */
	public Step getBeginStep() {
		// Assumes the begin step is always first, which holds because steps are kept sorted by
		// diagram rank; an empty step array throws here.
		return steps[0];
	}

	/**
	 * Gets the adhoc steps for this busproc. These are the steps that we're
	 * willing to run as part of an adhoc subprocess step.
	 * 
	 * @return The adhoc steps for this busproc
	 */
	public SubprocessStep[] getAdHocs() {
		return adHocs;
	}

	/**
	 * Gets the on-ramp adhoc steps for this busproc. These are the steps that we're
	 * willing to run as part of an on-ramp adhoc subprocess step.
	 * 
	 * @return The on-ramp adhoc steps for this busproc
	 */
	public SubprocessStep[] getOnRampAdHocs()
	{
	  return onRampAdHocs;
	}

	/**
	 * Sets the proc executor.
	 * 
	 * @param val
	 *            The new val
	 */
	void setProcExecutor(ProcExecutor val) {
		this.busProcExecutor = val;
	}

	/**
	 * Gets the {@link ProcExecutor} the protocol manager will use to run
	 * instances of this business process.
	 * 
	 * @return The proc executor.
	 */
	public ProcExecutor getProcExecutor() {
		return busProcExecutor;
	}

	public LiteProcInstFactory getLiteProcInstFactory() {
		return liteProcInstFactory;
	}

	public void setLiteProcInstFactory(LiteProcInstFactory liteProcInstFactory) {
		this.liteProcInstFactory = liteProcInstFactory;
	}

	public ProcessType getType() {
		return type;
	}

	public void setType(ProcessType newval) {
		type = newval;
	}

	/**
	 * Gets the process window name.
	 * 
	 * @return The process window name.
	 */
	@Override
	public String getWindowName() {
		return m_WindowName;
	}
	/**
	 * Sets the process window name for the process tree window for this
	 * business process.
	 * 
	 * @param windowName
	 *            The window name.
	 */
	public void setWindowName(String windowName) {
		m_WindowName = windowName;
	}

	/**
	 * Gets the category of this business process. The category is just a
	 * human-readable string used for grouping busprocs for display purposes,
	 * like in process tracking. It can be null.
	 * 
	 * @return The category of this business process. It can be null.
	 */
	@Override
	public String getCategory() {
		return category;
	}

	/**
	 * Sets the category of this business process. See {@link #getCategory()}
	 * for a description of what this category is.
	 * 
	 * @param category
	 *            The category of this business process. It can be null.
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Gets step category named <code>name</code> (or aliased name if there's
	 * no exact match).
	 * 
	 * @return The named step category, or null if there's no such step category
	 *         defined for this process.
	 */
	@Override
	public StepCategory getNamedStepCategory(String name) {
		if (name == null || name.length() == 0)
			return null;
		for (int i = 0; i < m_stepCategories.length; i++) {
			if (m_stepCategories[i].getName().equals(name))
				return m_stepCategories[i];
		}
		for (int i = 0; i < m_stepCategories.length; i++) {
			if (m_stepCategories[i].getAlias().equals(name))
				return m_stepCategories[i];
		}
		return null;
	}

	/**
	 * Gets the step categories for this process.
	 * 
	 * @return An array of step categories.
	 */
	@Override
	public StepCategory[] getStepCategories() {
		return (StepCategory[]) m_stepCategories.clone();
	}

	/**
	 * Sets ths process's step categories.
	 * 
	 * @param cats
	 *            The step categories.
	 */
	public void setStepCategories(StepCategory[] cats) {
		if (cats == null)
			m_stepCategories = StepCategory.EMPTY_ARRAY;
		else
			m_stepCategories = cats;
	}

	public ForecastType getForecastType() {
		return forecastType;
	}

	public void setForecastType(ForecastType forecastType) {
		this.forecastType = forecastType;
	}

	public boolean isTransient() {
		return isTransient;
	}

	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public boolean isReferenceProcess() {
		return isReferenceProcess;
	}

	public void setReferenceProcess(boolean isReferenceProcess) {
		this.isReferenceProcess = isReferenceProcess;
	}

	/**
	 * @return Should we run the focus init early
	 */
	public boolean isDoRunInitFocusEarly() {
		return doRunInitFocusEarly;
	}

	/**
	 * Should we run the focus init early
	 * 
	 * @param runInitFocusEarly
	 *            do run the focus init early
	 */
	public void setDoRunInitFocusEarly(boolean runInitFocusEarly) {
		this.doRunInitFocusEarly = runInitFocusEarly;
	}

	public boolean isAttacherWhenRoot() {
		return rootAttacher;
	}

	/**
	 * Set whether when on deployment this process's root instance is an
	 * attacher, or not
	 * 
	 * @param rootAttacher
	 *            Whether the root instance is an attacher
	 */
	public void setAttacherWhenRoot(boolean rootAttacher) {
		this.rootAttacher = rootAttacher;
	}

	/**
	 * Returns the kind of process context for this process
	 * 
	 * @return The kind
	 */
	@Override
	public FocusKind getFocusKind() {
		return focusKind;
	}

	/**
	 * Set the focus kind
	 * 
	 * @param kind
	 *            The kind
	 */
	public void setFocusKind(FocusKind kind) {
		this.focusKind = kind;
	}

	/**
	 * Get the focus type, i.e. the process context class name when the focus
	 * kind is {@link FocusKind#rootContextCN}.
	 * 
	 * @return The focus type.
	 */
	@Override
	public String getFocusType() {
		return focusType;
	}

	/**
	 * Set the focus type
	 * 
	 * @param fType
	 *            The process context class name
	 */
	public void setFocusType(String fType) {
		this.focusType = fType;

	}

	/**
	 * Returns the CDOs defined for this process
	 * 
	 * @return The CDOs
	 */
	public Cdo[] getCdoContext() {
		return cdoContext;
	}

	/**
	 * Sets the CDOs for this process
	 * 
	 * @param cdoContext
	 *            The CDOs
	 */
	public void setCdoContext(Cdo[] cdoContext) {
		this.cdoContext = cdoContext;
	}

	public RunType getRunType() {
		return runType;
	}

	public void setRunType(RunType runType) {
		this.runType = runType;
	}

	/**
	 * @return Returns the JMS resource name.
	 */
	public String getJmsResourceName() {
		// Throws a NullPointerException when no execution domain is set.
		return getExecutionDomain().getName();
	}

	/**
	 * @param val
	 *            The JMS resource name to set.
	 */
	public void setJmsResourceName(String val) {
		// During data conversion only the name is kept, since the execution domain cannot be
		// resolved yet; getExecutionDomain then stays null and getJmsResourceName would throw.
		if (dataConversionBehavior) {
			// Instance conversion wants to resolve the execution domain
			// using just it's name and consumer name. There isn't enough
			// information to resolve the exec domain here (like for
			// eg. consumer name isn't available yet)
			execDomainNameForInstanceConverter = val;
		} else {
			ExecutionDomainsCls execDom = (ExecutionDomainsCls) ExecutionDomainFactory
					.get();
			executionDomain = execDom.getNamedExecutionDomain(val);
		}
	}

	public String getExecDomainNameForInstanceConverter() {
		return execDomainNameForInstanceConverter;
	}

	/**
	 * @return Returns the executionDomain.
	 */
	public ExecutionDomain getExecutionDomain() {
		return executionDomain;
	}

	/**
	 * Gets whether this process is in development, deployed, retired, etc.
	 * 
	 * @return Whether this process is in development, deployed, retired, etc.
	 * @see mellano.bpm.ProcessStatus
	 */
	@Override
	public ProcessStatus getStatus() {
		return status;
	}

	/**
	 * Sets whether this process is in development, deployed, retired, etc.
	 * 
	 * @param status
	 *            Whether this process is in development, deployed, retired,
	 *            etc.
	 * @see mellano.bpm.ProcessStatus
	 */
	public void setStatus(ProcessStatus status) {
		this.status = status;
	}

	/**
	 * Whether this process can run several instances of its benign steps in in
	 * parallel within a single instance of the process.
	 * 
	 * @return Whether this process can run several instances of its benign steps
	 *         in in parallel within a single instance of this process.
	 */
	public boolean isParallel() {
		return parallel;
	}

	/**
	 * Gets the owning process for this process, if any. The owning process is
	 * looked up lazily by its identifier and cached.
	 * 
	 * @return The owning process for this process, if any; null if none.
	 */
	public BusinessProcess getOwningProcess() {
		// The lookup is retried on every call while the owner is still null, so a missing owner
		// costs a process manager lookup each time isPrivate is asked.
		if (owningProcess == null && owningProcessId != null
				&& owningProcessId.length() > 0) {
			try {
				BusProcManager busProcMgr = BusProcManagerFactory.get();
				if (busProcMgr != null) {
					owningProcess = busProcMgr.getBusProc(owningProcessId);
				}
			} catch (BusProcNotFoundException ex) {
				// if the owning process is gone, treat this process
				// as having no owner
				owningProcess = null;
			}
		}

		return owningProcess;
	}

	/**
	 * Returns whether this process is private, that is, whether it has an
	 * owning process.
	 * 
	 * @return true if the process is private
	 */
	public boolean isPrivate() {
		return getOwningProcess() != null;
	}

	public String getOwningProcessId() {
		return owningProcessId;
	}

	/**
	 * Used in serialization.
	 * 
	 * @param newval
	 *            The processs's new owning process identifier
	 */
	public void setOwningProcessId(String newval) {
		this.owningProcessId = newval;
	}

	/**
	 * Whether this process should be verified for a begin-to-end connection of
	 * steps.
	 * 
	 * @return Whether this process should be verified for a begin-to-end
	 *         connection of steps.
	 */
	public boolean getNeedsConnectedVerification() {
		return needsConnectedVerification;
	}

	/**
	 * Sets whether this process should be verified for a begin-to-end
	 * connection of steps.
	 * 
	 * @param needsConnectedVerification
	 *            Whether this process should be verified for a begin-to-end
	 *            connection of steps.
	 */
	public void setNeedsConnectedVerification(boolean needsConnectedVerification) {
		this.needsConnectedVerification = needsConnectedVerification;
	}

	/**
	 * The process duration.
	 * 
	 * @return The process duration.
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * Sets the process duration.
	 * 
	 * @param duration
	 *            The process duration.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Whether processes referred by this process should use exit context in one
	 * sense of it or the other. If true, they should use the old sense.
	 * 
	 * @return Whethter processes referred by this process should use exit
	 *         context in one sense of it or the other. If true, they should use
	 *         the old sense.
	 */
	public boolean isLegacyBackflow() {
		return legacyBackflow;
	}

	/**
	 * Sets whether processes referred by this process should use exit context in
	 * one sense of it or the other. If true, they should use the old sense.
	 * 
	 * @param legacyBackflow
	 *            Whether processes referred by this process should use the old
	 *            sense of exit context.
	 */
	public void setLegacyBackflow(boolean legacyBackflow) {
		this.legacyBackflow = legacyBackflow;
	}

	/**
	 * returns svg diagram xml of this process
	 */
	public String getSvgDiagram() {
		// The diagram is read from the database once and cached; a row with a null diagram is
		// fetched again on the next call. Any failure, including no matching row, becomes an
		// EpiIllegalStateException.
		if (this.svgDiagram == null) {
			Connector conn = DbUtil.getConnector();
			Attribute[] procAtrs = new Attribute[] { atr_BPM_PROCESS_DIAGRAM };
			String whereClause = "where ID = ?";
			String[] bindAtrs = new String[] { getId() };
			Cursor cursor = null;
			try {
				cursor = conn.nativeQuery(BPM_PROCESS.class, procAtrs,
						whereClause, bindAtrs);
				BPM_PROCESS proc = (BPM_PROCESS) cursor.next();
				this.svgDiagram = proc.getDIAGRAM();
			} catch (Exception e) {
				String msg = Msg.def.get(589);
				throw new EpiIllegalStateException(msg, e);
			} finally {
				if (cursor != null) {
					try {
						// A failure while closing is ignored so it cannot hide the diagram value
						// or the original exception.
						cursor.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return this.svgDiagram;
	}

	/**
	 * Finds the start index (inclusive) of a number ending a char array.
	 * 
	 * @param chars
	 *            The char array.
	 * @param startIndex
	 *            The index to search backwards from.
	 * @return The index after the last non-digit found, or 0 if none is found
	 *         above index 0.
	 */
	private int getStartOfNumFromEnd(char[] chars, int startIndex) {
		// Index 0 is never checked, so an all-digit array returns 0; for "ab12" from index 3 this
		// returns 2.
		for (int i = startIndex; i > 0; i--) {
			if (!Character.isDigit(chars[i]))
				return i + 1;
		}
		return 0;
	}

	/**
	 * Final initializations after the object has been read from the database.
	 */
	@Override
	public void endData() {
		super.endData();

		// If this busproc contains a reference to itself,
		// temporarily record it in a TLS map so that the later,
		// sub-reference of the same busproc can grab it from the
		// map.
		Map beingLoadedMap = (Map) beingLoadedTls.get();
		String id = this.getId();
		try {
			// The entry must be present before endDataIntern runs, because resolving subprocess
			// steps inside it may reach this same id again and must find this instance instead of
			// loading it anew.
			beingLoadedMap.put(id, this);
			endDataIntern();
		} finally {
			// Removed in finally so a failed load does not leave a half-built process visible to
			// later lookups on this thread.
			beingLoadedMap.remove(id);
		}
	}

	/**
	 * Final initializations after I have been added to the beingLoaded map.
	 */
	private void endDataIntern() {
		// If dynamic instantiation of the process is mandated for all
		// processes using a boot configuration property, mark this
		// process for dynamic instantiation.
		if (ConfigCls.doDynamicInstantiation_()) {
			dynamicInstantiation = true;
		}

		// Capacity is about 1.2 times the step count so the map holds every step name without
		// rehashing under the default 0.75 load factor; for 10 steps that is 12 buckets. Duplicate
		// step names keep only the last step put.
		this.stepNameMap = new HashMap((int) Math.ceil(steps.length * 1.2));

		// Build Ad Hoc arrays
		ArrayList onRampList = new ArrayList(steps.length);
		ArrayList adHocList = new ArrayList(steps.length);
		for (int i = 0, num = steps.length; i < num; i++) {
			Step step = steps[i];
			stepNameMap.put(step.getName(), step);
			if (step instanceof SubprocessStep) {
				// Set only to true here; hasSubprocessSteps is never cleared, so replacing steps
				// later with setSteps does not reset it.
				hasSubprocessSteps = true;
				SubprocessStep subprocessStep = (SubprocessStep) step;
				if (subprocessStep.getIterType() == IterationType.adHocCN) {
					adHocList.add(subprocessStep);
					if (subprocessStep.isOnRampAdHoc()) {
						onRampList.add(subprocessStep);
					}
				}
			}
		}
		onRampAdHocs = new SubprocessStep[onRampList.size()];
		onRampList.toArray(onRampAdHocs);
		adHocs = new SubprocessStep[adHocList.size()];
		adHocList.toArray(adHocs);

		// isPrivate resolves the owning process lazily, so this walk may load owners through the
		// process manager. The display name is built from the innermost part outwards, each
		// owner's pretty name prefixed with "::", and the root's base name first; for a chain root
		// P, private A, private B this gives "P::A::B".
		if (this.isPrivate()) {
			StringBuffer displayName = new StringBuffer(
					this.getPrettyPortionOfPrivateName());
			BusinessProcess rootProc = getOwningProcess();
			while (rootProc.isPrivate()) {
				displayName.insert(0, "::");
				displayName.insert(0, rootProc.getPrettyPortionOfPrivateName());
				rootProc = rootProc.getOwningProcess();
			}
			displayName.insert(0, "::");
			displayName.insert(0, rootProc.getBaseName());
			m_DisplayName = displayName.toString();

			// Private busprocs use the root busproc's execution domain.
			this.executionDomain = rootProc.getExecutionDomain();
		}
		// Lite client, lite server and reference processes may lack an execution domain; every
		// other process must have one once loading ends. This check runs only with assertions
		// enabled.
		assert (getType() == ProcessType.liteClientCN
				|| getType() == ProcessType.liteServerCN
				|| isReferenceProcess() || getExecutionDomain() != null) : "Business process \""
				+ getName()
				+ "\" is in an illegal state because it does not have an "
				+ "execution domain.";
		// stepsAreSorted throws on mismatch instead of returning false, so with assertions enabled
		// an unsorted step array fails loading with a descriptive message.
		assert stepsAreSorted() : "Steps are not sorted as expected";

		// to register consumers for exported events.
		registerExportedEventsConsumer();
	}

	private String getPrettyPortionOfPrivateName() {
		assert this.isPrivate() : "Not a private process!";
		String internalName = getBaseName();
		// Private process base names have the form "::pretty::rest"; the part between the first
		// two "::" pairs is returned, so "::approve::x" yields "approve". Outside assertions, a
		// name without a second "::" makes substring throw on index -1.
		assert internalName.startsWith("::") : "Private process name does not start with ::";
		int endIdx = internalName.indexOf("::", 2);
		assert endIdx != -1 : "Can't find the second :: in a private process name";
		return internalName.substring(2, endIdx);
	}

	/**
	 * Gets the calendar for this process. Returns null for elapsed time. If a
	 * calendar expression is set, it must be a constant expression naming the
	 * calendar; otherwise the default calendar of the calendar manager is
	 * used.
	 * 
	 * @return The calendar for this process.
	 * @see mellano.bpm.BusProcElem
	 * @see mellano.epi.calendar.BizCalendar
	 */
	@Override
	public BizCalendar getCalendar() {
		// Elapsed-time processes use no calendar, so null here means elapsed time and not a
		// missing calendar.
		if (getTimeType() == TimeType.elapsedCN)
			return null;

		if (calendarExpr != null && !calendarExpr.equals("")) {

			StringHolder o_calendar = new StringHolder();

			// Only a constant expression can name the calendar here; any other expression is
			// rejected rather than evaluated.
			if (isConstantExpr(calendarExpr, o_calendar)) {
				return CalendarManagerFactory.get().find(o_calendar.value);
			} else {
				String msg = Msg.def.get(564, getName(), calendarExpr);
				throw new EpiIllegalStateException(msg);
			}
		} else {
			return CalendarManagerFactory.get().find();
		}
	}

	/**
	 * Returns the formal calendar Expr field for the Business Process. It may be
	 * a back-ticked String literal or a Java Expr.
	 * 
	 * <p>
	 * This method is only usable while data conversion behavior is on.
	 * </p>
	 * 
	 * @return The formal calendar Expr field for the Business Process.
	 */
	public String getCalendarExpr() {
		if (dataConversionBehavior) {
			return calendarExpr;
		} else {
			// Outside data conversion this returns null, and throws instead when assertions are
			// enabled.
			assert (false) : "should not be called";
			return null;
		}
	}

	/**
	 * Sets the Calendar Expr for the business process. May be a back-ticked
	 * String literal or a Java Expr. Note that it might be null or empty, in
	 * which case the default calendar is used.
	 * 
	 * @param calendarExpr
	 *            the Java Expr for the calendar name
	 */
	public void setCalendarExpr(String calendarExpr) {
		this.calendarExpr = calendarExpr;
	}

	/**
	 * Gets the bus proc alarm for this process.
	 * 
	 * @return The bus proc alarm for this process
	 */
	private Alarm getBusProcAlarm() {
		Step beginStep = getBeginStep();
		Alarm[] alarms = beginStep.getAlarmsTriggeredByMe();

		// Only the first alarm of the BusProcAlarm kind counts; later ones on the begin step are
		// ignored.
		for (int i = 0, numA = alarms.length; i < numA; i++) {
			if (alarms[i] instanceof BusProcAlarm) {
				return alarms[i];
			}
		}
		return null;
	}

	/**
	 * Utility method to proved the time type of the alarm
	 * 
	 * @return time type of the begin step's alarm
	 */
	@Override
	public TimeUnitType getOverdueUnitType() {
		Alarm alarm = getBusProcAlarm();
		if (alarm != null)
			return alarm.getTimeUnitType();
		else
			return TimeUnitType.noneCN;
	}

	/**
	 * Utility method to proved the start type of the alarm
	 * 
	 * @return start type of begin step's alarm
	 */
	@Override
	public AlarmTriggerOccurrence getOverdueStartType() {
		Alarm alarm = getBusProcAlarm();
		if (alarm != null)
			return alarm.getTriggerOccurrence();
		else
			return null;
	}

	/**
	 * Utility method to proved the duration of the alarm
	 * 
	 * @return time for the begin step's alarm
	 */
	@Override
	public long getOverdueTime() {
		Alarm alarm = getBusProcAlarm();
		if (alarm != null)
			return alarm.getDueTime();
		else
			return 0;
	}

	@Override
	public int getDeployCount() {
		return this.deployCount;
	}

	public void setDeployCount(int val) {
		this.deployCount = val;
	}

	public int getSaveCount() {
		return this.saveCount;
	}

	public void setSaveCount(int val) {
		this.saveCount = val;
	}

	/**
	 * Whether this process suppresses verification errors.
	 * 
	 * @return Whether this process suppresses verification errors
	 */
	public boolean getSuppressesVerifyErrors() {
		return suppressesVerifyErrors;
	}

	/**
	 * Sets whether this process should suppress verification errors.
	 * 
	 * @param val
	 *            Whether this process should suppress verification errors
	 */
	public void setSuppressesVerifyErrors(boolean val) {
		this.suppressesVerifyErrors = val;
	}

	/**
	 * Returns the description of the busproc. First the busproc is rendered
	 * using {@link #toString}. Then the description for this business
	 * process is appended. Then the tree string is appended. This is used by
	 * the management service to let managers get details about a busproc.
	 * 
	 * @return The description of the busproc for the management service.
	 */
	protected String describeToManagement() {
		String desc = getDescription();
		if (desc == null)
			desc = Msg.def.get(721);
		return toString() + "\n\n" + desc + "\n\n" + toTreeString();
	}

	@Override
	public String toString() {
		return this.getClass().getName() + ": name=" + getName() + ", id="
				+ getId();
	}

	/**
	 * Compares this busproc with another by comparing names. The natural
	 * ordering for business processes is by name
	 * 
	 * @param otherObj
	 *            The other busproc for the comparison
	 * @return As for Comparable.compareTo
	 */
	@Override
	public int compareTo(Object otherObj) {
		BusinessProcess otherBusProc = (BusinessProcess) otherObj;
		// Ordering is by the name given to setName, so processes with equal names compare as equal
		// regardless of id.
		return this.getName().compareTo(otherBusProc.getName());
	}

	public String toTreeString() {
		StringBuffer buf = new StringBuffer(256);
		toTreeString(buf);
		return buf.toString();
	}

	public String toTreeString(StringBuffer buf) {
		addTreeString("", buf);
		return buf.toString();
	}

	public void addTreeString(String indent, StringBuffer buf) {
		String bProcNameTemp = Msg.def.get(719, getName());
		buf.append(indent + "\n" + bProcNameTemp + "\n");
		buf.append(indent);
		// The underline is as long as the title line, not counting the indent.
		for (int i = 0; i < bProcNameTemp.length(); i++)
			buf.append("=");
		buf.append("\n");
		addTreeStringFields(indent, buf);
		buf.append("\n");
		Step[] bprocSteps = getSteps();
		buf.append(Msg.def.get(722, indent, Integer.toString(bprocSteps.length)));
		String stepIndent = indent + "   ";
		for (int i = 0; i < bprocSteps.length; i++) {
			bprocSteps[i].addTreeString(stepIndent, buf);
		}
		buf.append("\n");
	}

	protected void addTreeStringFields(String indent, StringBuffer buf) {
		String rootContextClass = "<none>";
		if (getFocusKind() == FocusKind.rootContextCN)
			rootContextClass = getFocusType();

		buf.append(Msg.def.get(720, indent, this.getClass().getName(),
				getId(), getDescription(), getAssigneeType().toString(),
				rootContextClass));

	}

	/**
	 * Gets the implied version for a business process, i.e. the version used
	 * for names that carry no version. It is "1.0".
	 * 
	 * @return The implied version for a business process.
	 */
	public static String getImpliedVersion() {
		return implicitVersionCN;
	}

	/**
	 * Returns the mangled name for the argument, as computed by the
	 * {@link ProcessClassLoader}.
	 * 
	 * @param name
	 *            The real business process name
	 * 
	 * @return The mangled name for the business process
	 */
	public static String getMangledName(String name) {
		return ProcessClassLoader.getMangledNameFor(name);
	}

	/**
	 * Places version numbers in correct sortable (as string) order. This is done
	 * by left padding each dot-separated part of the version with 0's to a
	 * width of at least 4, e.g., 1.10 -> 0001.0010.
	 */
	public static String convertToSortableVersion(String shortVersion) {
		StringBuffer sortableVer = new StringBuffer();
		// Parts longer than four characters are kept whole, and numbers are not parsed; "1.10"
		// gives "0001.0010" and "12345" stays "12345".
		String[] pieces = shortVersion.split("\\.");
		for (int i = 0, num = pieces.length; i < num; i++) {
			appendWithMinWidth(sortableVer, pieces[i], 4, '0');
			if (i < num - 1)
				sortableVer.append('.');
		}
		return sortableVer.toString();
	}

	public static String convertFromSortableVersion(String sortableVersion) {
		StringBuffer shortVer = new StringBuffer();
		String[] pieces = sortableVersion.split("\\.");
		for (int i = 0, num = pieces.length; i < num; i++) {
			// crude way to trim off leading zeros
			String numStr = pieces[i];
			// Parsing as an integer drops leading zeros, so "0001.0010" gives "1.10"; a
			// non-numeric part throws NumberFormatException and a part too large for an int also
			// throws.
			numStr = Integer.valueOf(numStr).toString();
			shortVer.append(numStr);
			if (i < num - 1)
				shortVer.append('.');
		}
		return shortVer.toString();
	}

	private static void appendWithMinWidth(StringBuffer buf, String s,
			int minWidth, char padChar) {
		int numToPad = Math.max(minWidth - s.length(), 0);
		for (int i = 0; i < numToPad; i++)
			buf.append(padChar);
		buf.append(s);
	}

	/**
	 * Gets the testers valid for this busproc. See
	 * {@link #isValidTester(String)} for a discussion of the entries in this
	 * array.
	 * 
	 * @return The testers valid for this busproc
	 */
	@Override
	public String[] getValidTesters() {
		return validTesters;
	}

	void setValidTesters(String[] validTesters) {
		// Sorting the caller's array in place is required so binarySearch here and in
		// isValidTester works.
		Arrays.sort(validTesters);
		this.validTesters = validTesters;

		if (Arrays.binarySearch(validTesters, "*") >= 0) {
			isStarInTesterArray = true;
		} else {
			isStarInTesterArray = false;
		}
	}

	/**
	 * Returns whether the named user is or isn't a tester for this busproc.
	 * Every user is a tester if there are no tester entries or one of them is
	 * "*"; otherwise the user must be listed.
	 * 
	 * @param user
	 *            The user to check for tester status.
	 * 
	 * @return Whether user is valid tester
	 */
	public boolean isValidTester(String user) {
		// An empty list means every user is a tester; a "*" entry does too.
		return validTesters.length == 0 || isStarInTesterArray
				|| Arrays.binarySearch(validTesters, user) >= 0;
	}

	boolean areSameValidTesters(String[] validTesters) {
		// Sorts the argument in place so it compares equal to the stored sorted array regardless
		// of input order.
		Arrays.sort(validTesters);
		return Arrays.equals(validTesters, this.validTesters);
	}

	static boolean checkIsValidTester(String user, String[] validTesters) {
		boolean retval = false;

		int len = validTesters.length;
		// Unlike isValidTester, an empty list here means no user is a tester.
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (validTesters[i].equals("*")
						|| validTesters[i].equals(user)) {
					retval = true;
					break;
				}
			}
		}

		return retval;
	}

	/**
	 * Makes a full name from a base name and version.
	 * 
	 * @param baseName
	 *            The base name
	 * @param version
	 *            The version
	 * @return The base name and version joined by a hyphen
	 */
	static String makeFullName(String baseName, String version) {
		return baseName + "-" + version;
	}

	/**
	 * Appends to the name the version found in it, or the implied version if
	 * it has none.
	 * 
	 * @param name
	 *            The name
	 * @return The versioned string.
	 */
	static String guaranteeVersionedName(String name) {
		StringBuffer baseName = new StringBuffer();
		StringBuffer version = new StringBuffer();
		// The name is split into base and version, so "a-2.0" stays "a-2.0" and "a" becomes
		// "a-1.0".
		explodeFullName(name, baseName, version);
		return makeFullName(baseName.toString(), version.toString());
	}

	/**
	 * Extract components of a full name, basically just looking for a "-"
	 * followed by a version made of digits and dots.
	 * 
	 * @param fullName
	 *            The fullName to explode
	 * @param baseName
	 *            The base (left of hyphen) is placed here
	 * @param version
	 *            The version (right of hyphen) is placed here
	 */
	public static void explodeFullName(String fullName, StringBuffer baseName,
			StringBuffer version) {
		String baseNameStr = fullName;
		String versionStr = implicitVersionCN;

		// The greedy first group takes up to the last hyphen followed only by digits and dots, so
		// "x-1-2.0" gives base "x-1" and version "2.0". With no match the whole name is the base
		// and the version is "1.0".
		Matcher m = fullNameReCN.matcher(fullName);
		if (m.matches()) {
			baseNameStr = m.group(1);
			versionStr = m.group(2);
		}

		if (baseName != null) {
			baseName.setLength(0);
			baseName.append(baseNameStr);
		}
		if (version != null) {
			version.setLength(0);
			version.append(versionStr);
		}
	}

	/**
	 * Extract components of a full name, basically just looking for a
	 * name-version junction. <br>
	 * If matches, the base (left of hyphen) is returned and the version (right
	 * of hyphen) is placed inside versionHolder. <br>
	 * Else, null is placed inside versionHolder and the fullName is
	 * returned.
	 * 
	 * @param fullName
	 *            The fullName to parse
	 * @param versionHolder
	 *            The version will be placed here if matches
	 */
	public static String parseFullName(String fullName,
			StringHolder versionHolder) {

		String baseName = fullName;
		String version = null;

		Matcher m = fullNameReCN.matcher(fullName);
		// Unlike explodeFullName, no implied version is supplied; the holder gets null when the
		// name carries none.
		if (m.matches()) {
			baseName = m.group(1);
			version = m.group(2);
		}

		if (versionHolder != null)
			versionHolder.value = version;

		return baseName;
	}

	public int getCreationTime() {
		ConfigCls.requireBpaCompatibility();
		// Seconds since the epoch truncated to int; dates past the int range wrap to wrong values.
		return (int) (creationDate.getTime() / 1000);
	}

	public void setCreationTime(int creationTime) {
		// The cast to long must come before multiplying, or seconds past about 24 days would
		// overflow int arithmetic.
		creationDate = new Date((long) creationTime * 1000);
	}

	public SubprocessStep getCallerBoundAdHocStep() {
		return callerBoundAdHocStep;
	}

	public void setCallerBoundAdHocStep(SubprocessStep callerBoundAdHocStep) {
		this.callerBoundAdHocStep = callerBoundAdHocStep;
	}

	/**
	 * Set the flag if the behavior regarding the BPD metadate changes from the
	 * normal expectation (is used while converting/moving data from one place to
	 * another in BPMS to modify the behavior)
	 */

	public static void setDataConversionBehavior() {
		// This static switch affects every process in the class loader and there is no way shown
		// to turn it off again.
		dataConversionBehavior = true;
	}

	public static boolean getDataConversionBehavior() {
		return dataConversionBehavior;
	}

	/**
	 * Sets the Definition Version of the Business Process definition
	 *
	 * @param defVersion
	 *            the definition version
	 */

	public void setDefinitionVersion(int defVersion) {
		definitionVersion = defVersion;
	}

	/**
	 * @return true if old CDO support enabled. Else false.
	 */
	public boolean getHasLegacyCdoSupport() {
		return hasLegacyCdoSupport;
	}

	public void setHasLegacyCdoSupport(boolean hasLegacyCdoSupport) {
		this.hasLegacyCdoSupport = hasLegacyCdoSupport;
	}

	public int getDefinitionVersion() {
		return definitionVersion;
	}

	private boolean stepsAreSorted() {
		Step[] sortedSteps = new Step[steps.length];
		System.arraycopy(steps, 0, sortedSteps, 0, steps.length);
		Arrays.sort(sortedSteps, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Step s1 = (Step) o1;
				Step s2 = (Step) o2;
				// Sorting by subtraction of ranks assumes ranks are small enough that the
				// difference cannot overflow an int.
				return s1.getRankInDiagram() - s2.getRankInDiagram();
			}
		});

		// Compares element identity in order, so steps with equal rank must already be in the
		// order a stable sort would keep them.
		if (!Arrays.equals(steps, sortedSteps)) {
			String m = Msg.def.get(634, this.getFullName(), Arrays
					.asList(sortedSteps).toString(), Arrays.asList(steps)
					.toString());
			throw new EpiIllegalStateException(m);
		}
		return true;
	}

	public ContextObject[] getExitContext() {
		return this.exitContext;
	}

	public void setExitContext(ContextObject[] newval) {
		this.exitContext = newval;
	}

	public void setProcessVariables(ContextObject[] newval) {
		this.processVariables = newval;
	}

	public ContextObject[] getProcessVariables() {
		return this.processVariables;
	}

	public void setUseStronglyTypedVars(boolean newval) {
		this.useStronglyTypedVars = newval;
	}

	public boolean isUseStronglyTypedVars() {
		return this.useStronglyTypedVars;
	}

	public ContextMapping[] getExitContextMap() {
		return this.exitContextMap;
	}

	public void setExitContextMap(ContextMapping[] newval) {
		this.exitContextMap = newval;
	}

	/**
	 * Checks if this is a remote process or not, i.e. whether it has a remote
	 * name.
	 * 
	 * @return true if this is a remote process
	 */
	public boolean isRemoteProcess() {
		if (this.getRemoteName() != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the remote process name
	 * 
	 * @return The remote process name, or null
	 */
	public String getRemoteName() {

		return this.remoteName;
	}

	/**
	 * Sets the process name of this remote process.
	 * 
	 * @param newval
	 *            The remote process name
	 */
	public void setRemoteName(String newval) {
		this.remoteName = newval;
	}

	/**
	 * @return owning crm user path
	 */
	public String getOwningCrmUserPath() {
		return m_OwningCrmUserPath;
	}

	/**
	 * @param val
	 *            owning crm user path; an empty string is stored as null
	 */
	public void setOwningCrmUserPath(String val) {
		// An empty path is stored as null, so the getter never returns an empty string.
		if ("".equals(val)) {
			val = null;
		}
		m_OwningCrmUserPath = val;
	}

	public void setStrCats(String newval) {
	}

	public String getStrCats() {
		return "";
	}

	@Override
	public BusinessProcess getBusProc() {
		return this;
	}

	public ExportedEventsPolicy getExportedEventsPolicy() {
		return exportedEventsPolicy;
	}

	public void setExportedEventsPolicy(
			ExportedEventsPolicy exportedEventsPolicy) {
		this.exportedEventsPolicy = exportedEventsPolicy;
	}

	@Override
	public String getSortableVersion() {
		return convertToSortableVersion(this.version);
	}

	public void saveBytesForFlatLiteProcessCreation(byte[] bytes) {
		bytesForFlatLiteProcess = bytes;

	}

	public byte[] getSavedBytesForFlatLiteProcessCreation() {
		return bytesForFlatLiteProcess;
	}

	LiteProcessInfo buildLiteProcessInfo(Map stepId2objid) {
		LiteProcessVo lite = new LiteProcessVo();

		lite.setDescription(getDescription());
		lite.setCategory(getCategory());
		lite.setObjid(getObjid());
		lite.setVersion(getVersion());
		lite.setBaseName(getBaseName());
		lite.setName(getName());
		lite.setDeployCount(getDeployCount());
		lite.setStatus(getStatus());
		lite.setValidTesters(getValidTesters());
		lite.setFocusKind(getFocusKind());
		lite.setFocusType(getFocusType());
		lite.setWindowName(getWindowName());
		lite.setStepCategories(getStepCategories());

		Step[] steps = getSteps();
		LiteStepInfo stepsInfo[] = new LiteStepInfo[steps.length];
		for (int i = 0; i < steps.length; i++) {
			stepsInfo[i] = steps[i].buildLiteStepInfo(stepId2objid);
		}
		lite.setLiteStepsInfo(stepsInfo);
		return lite;
	}

	/**
	 * This method will return ExportableEvents that are specified to be
	 * published when the root business process with the specified event class
	 * is terminated
	 * 
	 * @param eventClass
	 *            Exported event class
	 * @return ExportableEvent
	 */
	public ExportableEvent getRootProcessExportedEvent(Class eventClass) {

		if (exportedEventsPolicy == null) {
			return null;
		}

		ExportableEvent[] events = exportedEventsPolicy
				.getRootProcessExportedEvents();
		for (int i = 0; i < events.length; i++) {
			// Classes are matched by identity, so a subclass of the requested event class does not
			// match.
			if (events[i].getEventClass() == eventClass) {
				return events[i];
			}
		}

		return null;

	}

	/**
	 * This method will return ExportableEvents that are specified to be
	 * published when a sub-process of the specified event class terminates
	 * 
	 * @param eventClass
	 *            Exported event class
	 * @return ExportableEvent
	 */
	public ExportableEvent getSubprocessExportedEvent(Class eventClass) {

		if (exportedEventsPolicy == null) {
			return null;
		}

		ExportableEvent[] events = exportedEventsPolicy
				.getSubprocessExportedEvents();
		for (int i = 0; i < events.length; i++) {
			if (events[i].getEventClass() == eventClass) {
				return events[i];
			}
		}

		return null;

	}

	/**
	 * This method will return ExportableEvents that are specified to be
	 * published when a step of the specified event class completes
	 * 
	 * @param eventClass
	 *            Exported event class
	 * @return ExportableEvent
	 */
	public ExportableEvent getStepExportedEvent(Class eventClass) {

		if (exportedEventsPolicy == null) {
			return null;
		}

		ExportableEvent[] events = exportedEventsPolicy
				.getStepExportedEvents();
		for (int i = 0; i < events.length; i++) {
			if (events[i].getEventClass() == eventClass) {
				return events[i];
			}
		}

		return null;

	}

	/**
	 * This method triggers registration of consumers for exported events.
	 */
	private void registerExportedEventsConsumer() {

		if (exportedEventsPolicy != null) {
			Set events = exportedEventsPolicy.getAllExportedEvents();
			Iterator i = events.iterator();
			while (i.hasNext()) {
				ExportableEvent event = (ExportableEvent) i.next();
				ExportedEventsConsumer.registerConsumer(event.getEventClass(),
						event.isGuaranteedDelivery());
			}
		}
	}

	@Override
	public Object getHistoryPolicy() {
		return new NullHistoryPolicy();

	}

	@Override
	public Object getScorePolicy() {
		return new NullScorePolicy();
	}

	/**
	 * Gets the business process with the given id that is currently being
	 * loaded on this thread, or null if none such is in the process of being
	 * loaded. This protects against cycles of business processes.
	 */
	static BusinessProcess getBeingLoaded(String id) {
		Map beingLoadedMap = (Map) beingLoadedTls.get();
		return (BusinessProcess) beingLoadedMap.get(id);
	}
}
