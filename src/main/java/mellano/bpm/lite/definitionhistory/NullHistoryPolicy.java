/*
 * History policy that records nothing: every hook returns without effect, back has nothing to
 * undo, and both marshal methods return null. Callers that use it must accept a null result from
 * marshalHistory and unmarshalHistory.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteExecInput;
import mellano.bpm.lite.LiteExecOutput;
import mellano.bpm.lite.LiteHistoryPolicy;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.PromptTextHolder;

import java.io.Serializable;
import java.util.Map;

public class NullHistoryPolicy extends LiteHistoryPolicy
{
   public void aifStepInstFinished(LiteProcInst procInst, Map aifOutputs)
   {
   }

   public void aifStepInstStarted(LiteProcInst procInst, Map aifInputs)
   {
   }

   /**
    * With no history kept there is no stack to unwind, so going back changes nothing.
    */
   public void back(LiteProcInst procInst)
   {
   }

   public void databaseReadStepInstFinished(LiteProcInst procInst, Map dbOutputs)
   {
   }

   public void databaseReadStepInstStarted(LiteProcInst procInst, Map dbInputs)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst)
   {
   }

   /**
    * The primitive overloads do not forward to the Object overload here; each one ignores its
    * value by itself.
    */
   public void javaStepInstFinished(LiteProcInst procInst, byte funcOutput)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, char funcOutput)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, double funcOutput)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, float funcOutput)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, int funcOutput)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, long funcOutput)
   {
   }

   public void decisionGateway(LiteProcInst procInst, Object switchVal)
   {
   }

   public void javaStepInstFinished(LiteProcInst procInst, Object funcOutput)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, byte param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, char param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, double param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, float param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, int param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, long param)
   {
   }

   public void javaStepInstParam(LiteProcInst procInst, Object param)
   {
   }

   public void javaStepInstStarted(LiteProcInst procInst)
   {
   }

   public void javaStepInstThisParam(LiteProcInst procInst, Object thisParam)
   {
   }

   public String marshalHistory(Serializable history, LiteProcInstFactory factory)
   {
	  // Returns null rather than an empty string, so no XML is produced.
	  return null;
   }

   public Serializable unmarshalHistory(String marshalledHistory, LiteProcInstFactory factory)
   {
	  // Returns null for any input, including XML written by DefinitionLiteHistoryPolicy.
	  return null;
   }

   /**
    * The cancel code and message are dropped.
    */
   public void procInstCancel(LiteProcInst procInst, String cancelCode, String cancelMsg)
   {
   }

   /**
    * No stack is built, so nothing is unwound after an exception.
    */
   public void procInstExceptionCaught(LiteProcInst procInst, Exception e)
   {
   }

   public void rootProcInstFinished(LiteProcInst procInst, LiteExecOutput exitContext)
   {
   }

   /**
    * No root history is started, so nothing is attached or finished later in the run.
    */
   public void rootProcInstStarted(LiteProcInst procInst, LiteExecInput execInput)
   {
   }

   public void subprocInstFinished(LiteProcInst procInst)
   {
   }

   public void subprocInstStarted(LiteProcInst procInst)
   {
   }

   public void subprocessStepInstStarted(LiteProcInst procInst)
   {
   }

   public void subprocessStepInstFinished(LiteProcInst procInst)
   {
   }

   public void promptStepInstFinished(LiteProcInst procInst)
   {
   }

   public void promptStepInstStarted(LiteProcInst procInst, PromptTextHolder[] promptTextHolders)
   {
   }

   public void showpageStepInstFinished(LiteProcInst procInst, Map proceedContext)
   {
   }

   public void showpageStepInstPrefillOutput(LiteProcInst procInst, Map prefillContext)
   {
   }

   public void showpageStepInstStarted(LiteProcInst procInst, Map showContext)
   {
   }

   public void stepPostAssignment(LiteProcInst procInst, int index, Object expressionValue)
   {
   }

   public void stepPreAssignment(LiteProcInst procInst, int index, Object expressionValue)
   {
   }

   public void throwExceptionStepInst(LiteProcInst procInst, Throwable t)
   {
   }
}
