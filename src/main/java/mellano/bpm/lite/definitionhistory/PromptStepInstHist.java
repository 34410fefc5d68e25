/*
 * Records a prompt step whose outputs are parameter histories built by the instance's score policy
 * from the prompt texts at init. finish has the policy fill those outputs after the run before the
 * parent finish, and unfinish has the policy clear that filling before the parent unfinish.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteScorePolicy;
import mellano.bpm.lite.PromptTextHolder;

public class PromptStepInstHist extends OutParamStepInstHist { 

   private static final long serialVersionUID = 1L;

   /*package*/ void init(LiteProcInst procInst, PromptTextHolder[] promptTextHolders) {
      super.init(procInst);
      LiteScorePolicy scorePolicy = DefinitionLiteHistoryPolicy.getScorePolicy(procInst);
      setOutputs(scorePolicy.createParamHists(procInst, promptTextHolders));
   }

   @Override
   /*package*/ void finish(LiteProcInst procInst) {
      LiteScorePolicy scorePolicy = DefinitionLiteHistoryPolicy.getScorePolicy(procInst);
      scorePolicy.postRunFillParamHists(procInst, getOutputs());
      super.finish(procInst);
   }

   @Override
   /*package*/ void unfinish(LiteProcInst rootProcInst) {
      // The root instance's policy is used here because unfinish receives only the root instance.
      LiteScorePolicy scorePolicy = DefinitionLiteHistoryPolicy.getScorePolicy(rootProcInst);
      scorePolicy.clearPostRunFillParamHists(getOutputs());
      super.unfinish(rootProcInst);
   }

}
