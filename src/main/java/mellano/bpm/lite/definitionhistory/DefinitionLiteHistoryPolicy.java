/*
 * Records a process run as a tree of history elements that mirrors the process definition, with
 * subprocess calls and steps nested under the process that ran them. The engine calls the started
 * and finished hooks. A started hook builds an element, and its init attaches it as a child of the
 * element on top of the current stack, which lives in the root instance's RootProcInstHist and is
 * shared by every instance in the run. Finished hooks find that same element again, either as the
 * stack top or as the last child of the top process history, so no other element may be attached
 * between a start and its finish. back undoes the run up to the last prompt or showpage step, and
 * the marshal methods turn the tree into XML and back with JAXB.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteExecInput;
import mellano.bpm.lite.LiteExecOutput;
import mellano.bpm.lite.LiteHistoryPolicy;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcInstStatus;
import mellano.bpm.lite.LiteProcessInfo;
import mellano.bpm.lite.LiteScorePolicy;
import mellano.bpm.lite.ParamHist;
import mellano.bpm.lite.PromptTextHolder;
import mellano.bpm.lite.ScoreForHistory;
import mellano.bpm.lite.ScoredParamHist;
import mellano.core.CoreRuntimeException;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * DefinitionLiteHistoryPolicy extends LiteHistoryPolicy to store the history layout
 * based on the original process definition. Process StepInstances are nested in
 * original StepInstances, so we should see in the history the same nested
 * StepInstances structure of the original process definition, branches in
 * flows, subprocess calls, etc.
 */

public class DefinitionLiteHistoryPolicy extends LiteHistoryPolicy
{
   /**
    * Gets the top-most StepInstHist on the stack.
    * It actually looks at the child histories of the top-most ProcInstElemHist
    * and returns the last one.
    */
   private StepInstHist getCurrStepInstHist(LiteProcInst procInst)
   {
	  // Assumes the stack top is a ProcInstHist whose last child is the step just started; a top
	  // with no children throws IndexOutOfBoundsException.
	  ProcInstHist hist = (ProcInstHist)currStackGetTop(procInst);
	  List<ElemHist> children = hist.getChildren();
	  StepInstHist retval = (StepInstHist)children.get(children.size()-1);
	  return retval;
   }

   /**
    * Creates and returns a ParamHist[] array based on the content of a Map.
    *
    * @param ctxMap The map from which to create the ParamHist array.
    * @param omitKey The key of the element in the parameters' map to leave out
    *
    * @return The ParamHist[] array.
    */
   private ParamHist[] map2ParamHist(Map ctxMap, String omitKey)
   {
	  // A null map yields the shared empty array, not a fresh one.
	  if (ctxMap == null)
	  {
		 return ParamHist.EMPTY_PARAM_HIST_ARRAY;
	  }

	  // One slot is subtracted whenever omitKey is given, counting on the loop below to skip
	  // exactly one entry.
	  int numParams = ctxMap.size() - (omitKey == null ? 0 : 1);
	  Set eSet = ctxMap.entrySet();
	  ParamHist[] params = new ParamHist[numParams];
	  // e starts at -1 because it is pre-incremented before each store.
	  int e = -1;

	  for (Iterator iter = eSet.iterator(); iter.hasNext();)
	  {
		 Map.Entry ent = (Map.Entry)iter.next();
		 String key = (String)ent.getKey();
		 if (omitKey != null)
		 {
			if (key.equals(omitKey))
			{
			   continue;
			}
		 }
		 ParamHist param = new ParamHist();
		 param.setName(key);
		 // String.valueOf turns a null value into the text "null".
		 param.setValue(String.valueOf(ent == null ? null : ent.getValue()));
		 params[++e] = param;
	  }

	  // Sorting by name makes the order independent of map iteration, so {b=2, a=1} is stored as
	  // [a=1, b=2].
	  Arrays.sort(params, new Comparator<ParamHist>()
	  {
		 public int compare(ParamHist ph1, ParamHist ph2)
		 {
			return ph1.getName().compareTo(ph2.getName());
		 }
	  });
	  return params;

   }

   /**
    * The policy always comes from the root instance's process info, so nested instances use the
    * root's score policy.
    */
   static LiteScorePolicy getScorePolicy(LiteProcInst procInst)
   {
	  LiteProcessInfo lpi = procInst.getRootLiteProcInst().getLiteProcessInfo();
	  LiteScorePolicy policy = (LiteScorePolicy)lpi.getScorePolicy();
	  return policy;
   }

   /**
    * The stack is kept in the root's history, so every nested instance in a run reads and changes
    * the same list.
    */
   static List<ProcInstElemHist> getCurrStack(LiteProcInst procInst)
   {
	  RootProcInstHist rpiHist = (RootProcInstHist)procInst.getRootLiteProcInst().getHistory();
	  List<ProcInstElemHist> stack = rpiHist.getCurrStack();

	  return stack;
   }

   /**
    * The top is the last list element; an empty stack throws IndexOutOfBoundsException.
    */
   static ProcInstElemHist currStackGetTop(LiteProcInst procInst)
   {
	  List<ProcInstElemHist> stack = getCurrStack(procInst);

	  return stack.get(stack.size() - 1);
   }

   public void rootProcInstStarted(LiteProcInst procInst, LiteExecInput execInput)
   {
	  RootProcInstHist rpiHist = new RootProcInstHist();
	  // Inputs are set before init; ElemHist.init never attaches a RootProcInstHist to a parent.
	  rpiHist.setInputs(map2ParamHist(execInput.getInputContext(), null));
	  rpiHist.init(procInst);
   }

   public void rootProcInstFinished(LiteProcInst procInst, LiteExecOutput exitContext)
   {
	  // By now every nested element must have been finished, leaving the root history on top.
	  // Outputs and the completed status are set after finish runs.
	  RootProcInstHist rpiHist = (RootProcInstHist)currStackGetTop(procInst);
	  rpiHist.finish(procInst);
	  rpiHist.setOutputs(map2ParamHist(exitContext.getOutputContext(), null));
	  rpiHist.setStatus(LiteProcInstStatus.completeCN);
   }

   public void subprocInstStarted(LiteProcInst procInst)
   {
	  ProcInstHist piHist = new ProcInstHist();
	  // init hangs the new subprocess history under the current stack top.
	  piHist.init(procInst);
   }

   public void subprocInstFinished(LiteProcInst procInst)
   {
	  ProcInstHist piHist = (ProcInstHist)currStackGetTop(procInst);
	  piHist.finish(procInst);
   }

   public void subprocessStepInstStarted(LiteProcInst procInst)
   {
	  SubprocessStepInstHist siHist = new SubprocessStepInstHist();
	  siHist.init(procInst);
   }

   public void subprocessStepInstFinished(LiteProcInst procInst)
   {
	  // Unlike prompt and showpage steps, the subprocess step is taken from the stack top itself,
	  // not from the last child of the top.
	  List<ProcInstElemHist> stack = getCurrStack(procInst);
	  SubprocessStepInstHist siHist = (SubprocessStepInstHist)stack.get(stack.size()-1);
	  siHist.finish(procInst);
   }

   public void promptStepInstStarted(LiteProcInst procInst, PromptTextHolder[] promptTextHolders)
   {
	  PromptStepInstHist siHist = new PromptStepInstHist();
	  siHist.init(procInst);
	  // Prompt outputs are built by the score policy when the step starts, and
	  // OutParamStepInstHist.unfinish keeps them when back re-opens the step.
	  ParamHist[] params = getScorePolicy(procInst).createParamHists(procInst,promptTextHolders);
	  siHist.setOutputs(params);
   }

   public void promptStepInstFinished(LiteProcInst procInst)
   {
	  PromptStepInstHist siHist = (PromptStepInstHist)getCurrStepInstHist(procInst);
	  siHist.finish(procInst);
   }

   public void showpageStepInstStarted(LiteProcInst procInst, java.util.Map showContext)
   {
	  // The show context is not recorded; only prefill and proceed values reach this element.
	  ShowpageStepInstHist siHist = new ShowpageStepInstHist();
	  siHist.init(procInst);
   }

   public void showpageStepInstFinished(LiteProcInst procInst, java.util.Map proceedContext)
   {
	  ShowpageStepInstHist siHist = (ShowpageStepInstHist)getCurrStepInstHist(procInst);
	  // The values the page proceeded with become the step's outputs.
	  ParamHist[] params = map2ParamHist(proceedContext, null);
	  siHist.finish(procInst, params);
   }

   public void showpageStepInstPrefillOutput(LiteProcInst procInst, Map prefillContext)
   {
	  ShowpageStepInstHist siHist = (ShowpageStepInstHist)getCurrStepInstHist(procInst);
	  siHist.setPreFillOutputs(map2ParamHist(prefillContext, null));
   }

   public void throwExceptionStepInst(LiteProcInst procInst, Throwable t)
   {
	  // The element is created and initialised with the throwable in one call; this class has no
	  // matching finish hook for it.
	  ThrowExceptionStepInstHist siHist = new ThrowExceptionStepInstHist();
	  siHist.init(procInst, t);
   }

   public void javaStepInstFinished(LiteProcInst procInst, Object javaOutput)
   {
	  // Java steps are recorded only on finish, because javaStepInstStarted does nothing, so the
	  // element is created, attached and finished at once. The result is stored as one parameter
	  // named "->".
	  JavaStepInstHist siHist = new JavaStepInstHist();
	  ParamHist[] params = new ParamHist[1];
	  params[0] = new mellano.bpm.lite.ParamHist();
	  params[0].setName("->");
	  // For example an int result 7 is boxed by an overload below and stored as "->" = "7"; a null
	  // result becomes "null".
	  params[0].setValue(String.valueOf(javaOutput));
	  siHist.init(procInst);
	  siHist.finish(procInst, params);
   }

   public void javaStepInstFinished(LiteProcInst procInst)
   {
	  JavaStepInstHist siHist = new JavaStepInstHist();
	  // A call without a result records no outputs.
	  ParamHist[] params = ParamHist.EMPTY_PARAM_HIST_ARRAY;
	  siHist.init(procInst);
	  siHist.finish(procInst, params);
   }

   public void javaStepInstFinished(LiteProcInst procInst, byte funcOutput)
   {
	  // Each primitive overload boxes its value so every Java result goes through the Object
	  // overload.
	  javaStepInstFinished(procInst, Byte.valueOf(funcOutput));
   }

   public void javaStepInstFinished(LiteProcInst procInst, char funcOutput)
   {
	  javaStepInstFinished(procInst, Character.valueOf(funcOutput));
   }

   public void javaStepInstFinished(LiteProcInst procInst, double funcOutput)
   {
	  javaStepInstFinished(procInst, Double.valueOf(funcOutput));
   }

   public void javaStepInstFinished(LiteProcInst procInst, float funcOutput)
   {
	  javaStepInstFinished(procInst, Float.valueOf(funcOutput));
   }

   public void javaStepInstFinished(LiteProcInst procInst, int funcOutput)
   {
	  javaStepInstFinished(procInst, Integer.valueOf(funcOutput));
   }

   public void javaStepInstFinished(LiteProcInst procInst, long funcOutput)
   {
	  javaStepInstFinished(procInst, Long.valueOf(funcOutput));
   }

   public void aifStepInstFinished(LiteProcInst procInst, Map aifOutputs)
   {
	  // Like Java steps, AIF and database read steps are built and finished in one call, since
	  // their started hooks are empty.
	  AifStepInstHist siHist = new AifStepInstHist();
	  ParamHist[] params = map2ParamHist(aifOutputs, null);
	  siHist.init(procInst);
	  siHist.finish(procInst, params);
   }

   public void databaseReadStepInstFinished(LiteProcInst procInst, java.util.Map dbOutputs)
   {
	  DatabaseReadStepInstHist siHist = new DatabaseReadStepInstHist();
	  ParamHist[] params = map2ParamHist(dbOutputs, null);
	  siHist.init(procInst);
	  siHist.finish(procInst, params);
   }

   public void procInstCancel(LiteProcInst procInst, String cancelCode, String cancelMsg)
   {
	  // Reads the history of the instance passed in rather than the root's, and marks it aborted
	  // with the current time.
	  RootProcInstHist hist = (RootProcInstHist)procInst.getHistory();
	  hist.setCancelCode(cancelCode);
	  hist.setCancelMessage(cancelMsg);
	  hist.setStatus(LiteProcInstStatus.abortedCN);
	  hist.setFinishDate(new Date());
   }

   public void procInstExceptionCaught(LiteProcInst procInst, Exception e)
   {
	  // Unwinds the stack after an exception: elements are popped from the top until a
	  // ProcInstHist whose process objid matches the catching instance's process is found, and
	  // that one stays on top. If none matches, the stack ends empty. For example, with [root,
	  // subproc, step] where only root matches, step and subproc are popped.
	  LiteProcInstFactory factory = procInst.getLiteFactory();
	  LiteProcessInfo proc = factory.getLiteProcessInfo();
	  List<ProcInstElemHist> stack = getCurrStack(procInst);
	  while (stack.size() > 0)
	  {
		 ProcInstElemHist elemHist = stack.get(stack.size() - 1);
		 if (elemHist instanceof ProcInstHist &&
			 ((ProcInstHist)elemHist).getProcessObjid().equals(proc.getObjid()))
		 {
			return;
		 }
		 stack.remove(stack.size() - 1);
	  }
   }

   public void aifStepInstStarted(LiteProcInst procInst, Map aifInputs)
   {
   }

   public void decisionGateway(LiteProcInst procInst, Object switchVal)
   {
	  // A null switch value is recorded as an empty string, any other value through
	  // String.valueOf.
	  DecisionGatewayHist dgHist = new DecisionGatewayHist();
	  dgHist.init(procInst);
	  dgHist.setLeftHandSideValue( switchVal == null? ""
												   : String.valueOf(switchVal) );
   }

   /**
    * Inputs, parameters and assignments are not part of this history, so these hooks record
    * nothing.
    */
   public void javaStepInstStarted(LiteProcInst procInst)
   {
   }

   public void databaseReadStepInstStarted(LiteProcInst procInst, java.util.Map dbInputs)
   {
   }

   public void stepPreAssignment(LiteProcInst procInst, int index, Object expressionValue)
   {
   }

   public void stepPostAssignment(LiteProcInst procInst, int index, Object expressionValue)
   {
   }

   public void javaStepInstThisParam(LiteProcInst procInst, Object thisParam)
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

   /**
	* remove history elements after last is finished, i.e. subproc, step inst, or paused step inst.
	*/
   public void back(LiteProcInst rootProcInst)
   {
	  // Drops the last child of the top process history, then lets the root walk backwards,
	  // removing elements until a prompt or showpage step is reached. Ancestors of that step that
	  // had left the stack are collected outermost first and appended, so the innermost ends on
	  // top.
	  List<ProcInstElemHist> stack = getCurrStack(rootProcInst);
	  ProcInstHist piHist = (ProcInstHist)stack.get(stack.size() - 1);
	  List<ElemHist> kids = piHist.getChildren();
	  kids.remove(kids.size() - 1);
	  RootProcInstHist rpiHist = (RootProcInstHist)stack.get(0);
	  List<ProcInstElemHist> addTheseToStack = new ArrayList<ProcInstElemHist>();
	  rpiHist.goBackAmDone(rootProcInst, stack, addTheseToStack);
	  stack.addAll(addTheseToStack);
   }

   public String marshalHistory(Serializable history, LiteProcInstFactory factory)
   {
	  try
	  {
		 // A new JAXBContext is built on every call from the fixed class list plus any score
		 // class.
		 Class<?>[] classes = getContextClasses(factory);
		 JAXBContext jc = JAXBContext.newInstance(classes);
		 Marshaller m = jc.createMarshaller();
		 try
		 {
			// Formatting is optional; if the provider rejects the property, unformatted XML is
			// written instead.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		 }
		 catch (PropertyException pe)
		 {
		 }
		 StringWriter sw = new StringWriter();
		 m.marshal(history, sw);
		 return sw.toString();
	  }
	  catch (JAXBException jbe)
	  {
		 // JAXB failures surface as the unchecked CoreRuntimeException.
		 throw new CoreRuntimeException(jbe);
	  }
   }

   public Serializable unmarshalHistory(String marshalledHistory, LiteProcInstFactory factory)
   {
	  try
	  {
		 Class<?>[] classes = getContextClasses(factory);
		 JAXBContext jc = JAXBContext.newInstance(classes);
		 Unmarshaller u = jc.createUnmarshaller();
		 // The XML root must map to a RootProcInstHist, otherwise the cast throws
		 // ClassCastException.
		 RootProcInstHist hist = (RootProcInstHist)u.unmarshal(new StreamSource(
				 new StringReader(marshalledHistory)));
		 return hist;
	  }
	  catch (JAXBException jbe)
	  {
		 throw new CoreRuntimeException(jbe);
	  }
   }

   private Class<? extends ScoreForHistory> getScoreClass(LiteProcInstFactory factory)
   {
	  // Unlike getScorePolicy, this reads the policy from the factory's process info.
	  LiteProcessInfo lpInfo = factory.getLiteProcessInfo();
	  LiteScorePolicy policy = (LiteScorePolicy)lpInfo.getScorePolicy();
	  return policy.getScoreClass();
   }

   /**
    * The history types JAXB must know to marshal and unmarshal the tree; a new element type has to
    * be listed here.
    */
   private static Class<?>[] s_histClasses =
			   {
			   AifStepInstHist.class,
			   DatabaseReadStepInstHist.class,
			   DecisionGatewayHist.class,
			   ElemHist.class,
			   JavaStepInstHist.class,
			   OutParamStepInstHist.class,
			   ProcInstElemHist.class,
			   ProcInstHist.class,
			   PromptStepInstHist.class,
			   RootProcInstHist.class,
			   ScoredParamHist.class,
			   ShowpageStepInstHist.class,
			   StepInstHist.class,
			   SubprocessStepInstHist.class,
			   ThrowExceptionStepInstHist.class
	  };

   private Class<?>[] getContextClasses(LiteProcInstFactory factory)
   {
	  Class<? extends ScoreForHistory> scoreCls = getScoreClass(factory);
	  // Without a score class the shared array itself is returned.
	  if (scoreCls == null)
	  {
		 return s_histClasses;
	  }
	  // With a score class the array grows by one, e.g. the 15 fixed classes plus the score class
	  // give 16.
	  Class<?>[] classes = new Class<?>[s_histClasses.length + 1];
	  System.arraycopy(s_histClasses, 0, classes, 0, s_histClasses.length);
	  classes[classes.length - 1] = scoreCls;
	  return classes;
   }
}
