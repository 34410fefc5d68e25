/*
 * Holds a step instance's step name and type. The setters are package-private, so only code in
 * this package, such as VoFactory.makeStepInstVo, fills it.
 */
package mellano.bpm.ejb;

import mellano.bpm.StepType;

public class StepInstVo {
    private String m_StepName;
    private StepType m_StepType;
    public String getStepName() { return m_StepName; }
    void setStepName(String stepName) { m_StepName = stepName; }
    public StepType getStepType() { return m_StepType; }
    void setStepType(StepType stepType) { m_StepType = stepType; }
}
