/*
 * Builds display details for a step design from a Step. The constructor picks the "function" text
 * by step type. That text is the operation name for service steps, the start function for script
 * and java steps, and the page name for showpage steps. Remote process steps get a message naming
 * the process and its domain, and subprocess steps that iterate get a message naming the iteration
 * type. It also resolves the assignee and one category entry for each category of the parent
 * process. The fields are protected, so a subclass can overwrite them after this constructor runs.
 */
package mellano.bpm.monitor.valueobject;

import mellano.bpm.BusinessProcess;
import mellano.bpm.IterationType;
import mellano.bpm.RemoteProcessCall;
import mellano.bpm.Step;
import mellano.bpm.StepCategory;
import mellano.bpm.StepType;
import mellano.bpm.SubprocessStep;
import mellano.epi.util.DynamicLocalMsg;

import java.util.Locale;

public class StepDetailsVo extends DetailsVo
{
    static DynamicLocalMsg msg = mellano.bpm.monitor.valueobject.Msg.def;

    static final long serialVersionUID = 1L;

    protected String stepId;
    protected String name;
    protected String description;
    /**
     * Default text kept when no branch of the constructor replaces it, for example for step types
     * not listed there or for a subprocess step with no iteration.
     */
    protected String function = msg.get(15);
    protected StepType stepType;
    protected String assignee;
    /**
     * Stays the empty array for every step type except service. For a service step it is also the
     * empty array when reading the parameters fails.
     */
    protected FieldVo[] serviceParams = FieldVo.EMPTY_FIELDS_ARRAY;
    protected StepCategoryVo[] m_StepCategories = StepCategoryVo.EMPTY_CATEGORIES_ARRAY;


    public StepDetailsVo(Step step)
    {
        stepId = step.getId();
        name = step.getName();
        description = step.getDescription();
        stepType = step.getType();

        if (stepType == StepType.serviceCN)
        { // service
            function = step.getServiceCall().getOperationName();
            try
            {
                // Any exception from reading the parameters is swallowed, and the details still
                // build with no parameters.
                serviceParams = FieldVo.getSrvParamsFromStep(step);
            } catch (Exception e)
            {
                serviceParams = FieldVo.EMPTY_FIELDS_ARRAY;
            }
        } else if (stepType == StepType.unverifiedCN || stepType == StepType.javaCN)
        { // script or java
            function = step.getStartFunc();
        } else if (stepType == StepType.showpageCN)
        {
            // showpage
            function = step.getShowpage().getName();
        } else if (stepType == StepType.remoteProcessCN)
        {
            // remote process
            RemoteProcessCall rpc = step.getRemoteProcessCall();
            // A null version is left out, and any other version is joined with a dash. For
            // example, process "P" with version "2" gives "P-2", and with a null version gives
            // "P".
            String version = rpc.getProcessVersion();
            if (version == null)
            {
                version = "";
            } else
            {
                version = "-" + version;
            }
            function = Msg.def.get(20, rpc.getProcessName() + version, rpc.getExecutionDomain().getName());
        } else if (stepType == StepType.subprocessCN)
        {
            // subprocess
            SubprocessStep subStep = (SubprocessStep) step;
            IterationType iterType = subStep.getIterType();
            // With no iteration the default function text from msg 15 is kept.
            if (iterType != IterationType.noneCN)
            {
                function = Msg.def.get(19, iterType.toString(Locale.getDefault()));
            }
        }

        // A subclass may replace this value. StepInstDetailsVo overwrites it with the assignee it
        // is given.
        this.assignee = ProcessDetailsVo.getAssigneeForDisplay(step);

        // get categories
        BusinessProcess parentProc = step.getParentProcess();
        StepCategory[] cats = parentProc.getStepCategories();
        // One entry for each category of the parent process, in the same order. Each entry holds
        // the step's item name in that category, or msg 17 when the step has no item there.
        m_StepCategories = new StepCategoryVo[cats.length];
        for (int i = 0; i < cats.length; i++)
        {
            m_StepCategories[i] = new StepCategoryVo(cats[i].getName(), (step.getCategoryItem(cats[i]) != null) ? step.getCategoryItem(
                            cats[i]).getName() : msg.get(17));
        }
    }


    public String getStepId()
    {
        return stepId;
    }


    public String getName()
    {
        return name;
    }


    public String getDescription()
    {
        return description;
    }


    public String getFunction()
    {
        return function;
    }


    public StepType getStepType()
    {
        return stepType;
    }


    public String getAssignee()
    {
        return assignee;
    }


    public FieldVo[] getServiceParams()
    {
        return serviceParams;
    }


    public boolean isStepBased()
    {
        return true;
    }


    public StepCategoryVo[] getStepCategories()
    {
        return m_StepCategories;
    }
}
