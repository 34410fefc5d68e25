/*
 * Records one step: init takes the instance's current step, passes it to the parent for the name,
 * and keeps its objid, which RootProcInstHist uses to match histories to step definitions.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteStepInfo;

import javax.xml.bind.annotation.XmlAttribute;

public class StepInstHist extends ProcInstElemHist {

   private static final long serialVersionUID = 1L;

   private String m_StepObjid;

   @Override
   /*package*/ void init(LiteProcInst procInst) {
      // The instance must already have its current step set when init is called.
      LiteStepInfo sInfo = procInst.getCurrentStep();
      super.init(procInst, sInfo);
      setStepObjid(sInfo.getObjid());
   }

   @XmlAttribute
   public String getStepObjid() {
      return m_StepObjid;
   }

   public void setStepObjid(String stepObjid) {
      m_StepObjid = stepObjid;
   }

}
