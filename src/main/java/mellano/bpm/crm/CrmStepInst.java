package mellano.bpm.crm;

import mellano.bpm.StepInst;

/** CRM Step Instance **/

public abstract class CrmStepInst extends StepInst
{
}
