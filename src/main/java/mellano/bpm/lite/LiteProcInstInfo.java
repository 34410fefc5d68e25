/*
 * Read and write access to an instance's current step, process info and extra history values.
 */
package mellano.bpm.lite;

import java.util.Map;

public interface LiteProcInstInfo
{
    LiteStepInfo getCurrentStep();
    void setCurrentStep(LiteStepInfo step);
    LiteProcessInfo getLiteProcessInfo();
    Map<String,Object> getExtraHistoryValues();
    void setLiteProcessInfo(LiteProcessInfo liteProcessInfo);
}
