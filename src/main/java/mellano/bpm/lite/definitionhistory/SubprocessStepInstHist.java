/*
 * Records a subprocess step that pushes itself onto the instance's current stack after the step
 * init and pops the top entry after finish, just as ProcInstHist does, so the process history
 * nested under it sits above it on that stack; toBuf adds its children.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInst;

import java.util.List;

public class SubprocessStepInstHist extends StepInstHist {

   private static final long serialVersionUID = 1L;

   @Override
   /* package */ void init(LiteProcInst procInst) {
      super.init(procInst);
      List<ProcInstElemHist> stack = DefinitionLiteHistoryPolicy.getCurrStack(procInst);
      stack.add(this);
   }

   @Override
   /* package */ void finish(LiteProcInst procInst) {
      super.finish(procInst);
      List<ProcInstElemHist> stack = DefinitionLiteHistoryPolicy.getCurrStack(procInst);
      int size = stack.size();
      // Pops the last entry, which relies on the nested process having finished and popped itself
      // first.
      stack.remove(size - 1);
   }

   @Override
   /*package*/ void toBuf(StringBuffer sBuf) {
      super.toBuf(sBuf);
      sBuf.setLength(sBuf.length() - 1);
      sBuf.append(", Children=").append(getChildren());
      sBuf.append("}");
   }

}
