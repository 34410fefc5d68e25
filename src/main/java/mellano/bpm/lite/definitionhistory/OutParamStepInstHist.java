/*
 * Step history that also records output parameters. They are set when the step finishes and
 * cleared when back re-opens it, except on prompt steps.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.ParamHist;

import java.util.Arrays;

/**
 * OutParamStepInstHist is a StepInstHist with output (ParamHists).
 */

public class OutParamStepInstHist extends StepInstHist
{
   private static final long serialVersionUID = 1L;

   private ParamHist[] m_Outputs = ParamHist.EMPTY_PARAM_HIST_ARRAY;

   /**
	* Finishes and records args as the outputs.
	*/
   void finish(LiteProcInst procInst, ParamHist[] params)
   {
	  // Outputs are stored before the base finish runs.
	  setOutputs(params);
	  super.finish(procInst);
   }

   void unfinish(LiteProcInst rootProcInst)
   {
	  if (!(this instanceof PromptStepInstHist))
	  {
		 // prompt step outputs are kept
		 setOutputs(ParamHist.EMPTY_PARAM_HIST_ARRAY);
	  }
	  super.unfinish(rootProcInst);
   }

   public ParamHist[] getOutputs()
   {
	  return m_Outputs;
   }

   public void setOutputs(ParamHist[] outputs)
   {
	  this.m_Outputs = outputs;
   }

   void toBuf(StringBuffer buffer)
   {
	  super.toBuf(buffer);
	  // Strips the closing brace from the base text, so "{JavaStepInstHist FinishDate=...}" gains
	  // ", Outputs=[...]" before the brace is added again.
	  buffer.setLength(buffer.length()-1);
	  if (m_Outputs == null)
	  {
		 buffer.append(", Outputs=").append("null");
	  }
	  else
	  {
		 buffer.append(", Outputs=").append(Arrays.asList(m_Outputs).toString());
	  }
	  buffer.append("}");
   }
}
