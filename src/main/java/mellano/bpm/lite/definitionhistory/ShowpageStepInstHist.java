/*
 * Records a show-page step with an extra prefill outputs array, which starts as the shared empty
 * array and is reset to it on unfinish before the parent unfinish runs. toBuf appends that array
 * inside the parent's braces and prints null if it was set to null.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.ParamHist;

import java.util.Arrays;

public class ShowpageStepInstHist extends OutParamStepInstHist {

   private static final long serialVersionUID = 1L;

   private ParamHist[] m_PrefillOutputs = ParamHist.EMPTY_PARAM_HIST_ARRAY;

   @Override
   /*package*/ void unfinish(LiteProcInst rootProcInst) {
      setPreFillOutputs(ParamHist.EMPTY_PARAM_HIST_ARRAY);
      super.unfinish(rootProcInst);
   }

   public ParamHist[] getPreFillOutputs() {
      return m_PrefillOutputs;
   }

   public void setPreFillOutputs(ParamHist[] outputs) {
      m_PrefillOutputs = outputs;
   }

   @Override
   /*package*/ void toBuf(StringBuffer sBuf) {
      super.toBuf(sBuf);
      sBuf.setLength(sBuf.length() - 1);
      if (m_PrefillOutputs == null) {
         sBuf.append(", PrefillOutputs=").append("null");
      }
      else {
         sBuf.append(", PrefillOutputs=").append(Arrays.asList(m_PrefillOutputs).toString());
      }
      sBuf.append("}");
   }

}
