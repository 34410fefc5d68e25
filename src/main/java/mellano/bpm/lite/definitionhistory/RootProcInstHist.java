/*
 * Holds the top of a process instance's history tree with cancel details, status, inputs, outputs
 * and the stack of open process and subprocess elements. init sets this object as the instance's
 * history before the inherited init runs and pushes it onto the current stack.
 * formatRootProcInstHistoryForLog copies the tree by serialization and walks it recursively.
 * During the walk it matches each step history to its step definition by objid and switches to a
 * subprocess's own factory for nested process histories, so choice prompt outputs become
 * value:displayText entries.
 */
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.ChoiceControlType;
import mellano.bpm.lite.ChoiceResponseControl;
import mellano.bpm.lite.LiteProcInst;
import mellano.bpm.lite.LiteProcInstFactory;
import mellano.bpm.lite.LiteProcInstFactoryInput;
import mellano.bpm.lite.LiteProcInstStatus;
import mellano.bpm.lite.LiteProcessInfo;
import mellano.bpm.lite.LiteStepInfo;
import mellano.bpm.lite.LiteSubprocessStepInfo;
import mellano.bpm.lite.ParamHist;
import mellano.bpm.lite.Prompt;
import mellano.bpm.lite.PromptInfo;
import mellano.bpm.lite.PromptResponseControl;
import mellano.bpm.lite.ResponseChoice;
import mellano.bpm.lite.ScoredParamHist;
import mellano.epi.util.IoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Root of the history tree of a running process instance. The tree is made of ElemHist
 * derived objects; the root also tracks the stack of currently open process and subprocess elements.
 */
@XmlRootElement
public class RootProcInstHist extends ProcInstHist {

   private static final long serialVersionUID = 1L;

   /**
    * The cancel fields start as empty strings rather than null.
    */
   private String m_CancelCode = "";
   private String m_CancelMessage = "";
   private LiteProcInstStatus     m_Status = LiteProcInstStatus.backFailedCN;
   private ParamHist[] m_Inputs;
   private ParamHist[] m_Outputs;

   /**
    * Stack of open ProcInstHist and SubprocessStepInstHist entries, with the innermost last; the
    * getter's XmlTransient keeps it out of the XML form.
    */
   private List<ProcInstElemHist> m_CurrStack = new ArrayList<ProcInstElemHist>();


   @XmlTransient
   /*package*/ List<ProcInstElemHist> getCurrStack() {
      return m_CurrStack;
   }

   @Override
   /*package*/ void init(LiteProcInst liteProcInst) {
      // Set first, so the history is already attached to the instance when the inherited init
      // pushes onto the current stack.
      liteProcInst.setHistory(this);
      super.init(liteProcInst);
   }

   @XmlAttribute
   public LiteProcInstStatus getStatus() {
      return m_Status;
   }

   public void setStatus(LiteProcInstStatus status) {
      m_Status = status;
   }

   public ParamHist[] getInputs() {
      return m_Inputs;
   }

   public void setInputs(ParamHist[] inputs) {
      m_Inputs = inputs;
   }

   public ParamHist[] getOutputs() {
      return m_Outputs;
   }

   public void setOutputs(ParamHist[] outputs) {
      m_Outputs = outputs;
   }

   @XmlAttribute
   public String getCancelCode() {
      return m_CancelCode;
   }

   public void setCancelCode(String cancelCode) {
      m_CancelCode = cancelCode;
   }

   @XmlAttribute
   public String getCancelMessage() {
      return m_CancelMessage;
   }

   public void setCancelMessage(String cancelMessage) {
      m_CancelMessage = cancelMessage;
   }

   /**
    * Writes the stack as "[SimpleName name, ...]"; for example two entries give "[RootProcInstHist
    * Main, SubprocessStepInstHist Sub]", and an empty stack gives "[]".
    */
   private void appendCurrStack(StringBuffer sBuf) {
      sBuf.append("[");

      for (ProcInstElemHist e : m_CurrStack) {
         sBuf.append(e.getClass().getSimpleName());
         sBuf.append(" " + e.getName() + ", ");
      }
      // deal with the extra ", "
      if (!m_CurrStack.isEmpty()) {
         sBuf.setLength(sBuf.length() - 2);
      }
      sBuf.append("]");
   }

   @Override
   /*package*/ void toBuf(StringBuffer sBuf) {
      super.toBuf(sBuf);
      sBuf.setLength(sBuf.length() - 1);
      sBuf.append(", CancelCode=").append(m_CancelCode);
      sBuf.append(", CancelMessage=").append(m_CancelMessage);
      // Arrays print element by element via Arrays.asList; a null array prints as null.
      if (m_Inputs == null) {
         sBuf.append(", Inputs=").append("null");
      }
      else {
         sBuf.append(", Inputs=").append(Arrays.asList(m_Inputs).toString());
      }
      if (m_Outputs == null) {
         sBuf.append(", Outputs=").append("null");
      }
      else {
         sBuf.append(", Outputs=").append(Arrays.asList(m_Outputs).toString());
      }
      sBuf.append(", Status=").append(m_Status);
      sBuf.append(", CurrStack=");
      appendCurrStack(sBuf);
      sBuf.append("}");
   }
   
   /**
    * Same as {@link #formatRootProcInstHistoryForLog(LiteProcInstFactory)}.
    *
    * @param rootProcInstFactory the factory of the root process
    * @return the history with choice values replaced by choice display text
    */
   public RootProcInstHist substituteChoiceValuesWithChoiceDisplayText(LiteProcInstFactory rootProcInstFactory) {
      return formatRootProcInstHistoryForLog(rootProcInstFactory);
   }

   /**
    * Returns a deep copy of this history in which the outputs of choice prompts are rewritten as
    * comma separated "value:displayText" entries. If the rewrite fails, this history is returned unchanged.
    *
    * @param rootProcInstFactory the factory of the root process, used to look up prompt definitions
    * @return the formatted copy, or this history on failure
    */
   public RootProcInstHist formatRootProcInstHistoryForLog(LiteProcInstFactory rootProcInstFactory) {

      // The copy happens outside the try, so only exceptions thrown during the rewrite fall back
      // to returning this history.
      RootProcInstHist retval = (RootProcInstHist) IoUtil.copyViaSerialization(this);
      try {
         // Starts with no step info; the root's ProcInstHist branch supplies step infos for its
         // children.
         mungeChoiceHistParamVals(rootProcInstFactory, retval, null);
         return retval;
      }
      catch(Throwable t) {
         // fall back to the unmodified history
         return this;
      }
   }

   /**
    * Recursively rewrites choice prompt outputs in eh's subtree. For a process history it loads
    * the step infos from lpif to match its children. For a prompt step it uses inLsInfo, the
    * definition matched by the parent, and pairs prompts with output param histories by index.
    * Other elements just recurse, and their children get null step info because lsInfos stays
    * null.
    */
   private static void mungeChoiceHistParamVals(LiteProcInstFactory lpif, ElemHist eh, LiteStepInfo inLsInfo) {

      LiteStepInfo[] lsInfos = null;
      if (eh instanceof ProcInstHist) {
         LiteProcessInfo lpInfo = lpif.getLiteProcessInfo();
         lsInfos = lpInfo.getLiteStepsInfo();
      }
      else if (eh instanceof PromptStepInstHist) {
         if (inLsInfo != null) {
            PromptStepInstHist psih = (PromptStepInstHist) eh;
            PromptInfo promptInfo = inLsInfo.getPromptInfo();
            Prompt[] prompts = promptInfo.getPrompts();
            ParamHist[] paramHists = psih.getOutputs();
            int numP = prompts.length;
            for (int p = 0; p < numP; ++p) {
               boolean atLeastOneValue = false;
               PromptResponseControl respCtrl = prompts[p].getResponseControl();
               if (respCtrl instanceof ChoiceResponseControl) {
                  String val = paramHists[p].getValue();

                  // Null, or the text "null" from a radio button group, counts as no choice made
                  // and is logged as empty.
                  if (val == null || (val.equals("null") && respCtrl.getControlType().getValue() == ChoiceControlType.radioButtonGroupEnumValCN)) {
                     paramHists[p].setValue("");
                  }
                  else {
                     ResponseChoice otherChoice = ((ChoiceResponseControl)respCtrl).getOtherChoice();
                     // Multiple selections are stored comma separated, and each value is looked up
                     // on its own; for example "a,b", where a shows "Yes" and b matches no choice,
                     // becomes "a:Yes,b:null".
                     StringTokenizer tokenizer = new StringTokenizer(val, ",");
                     String resultForLog = "";
                     while (tokenizer.hasMoreTokens()) {
                        atLeastOneValue = true;
                        String nextVal = tokenizer.nextToken();
                        ResponseChoice rc = prompts[p].getResponseChoiceForValue(nextVal);
                        String choiceDisplayText;
                        if (rc == null) {
                           choiceDisplayText = "null";
                        }
                        else {
                           choiceDisplayText = rc.getDisplayText();
                        }
                        resultForLog += (nextVal + ":" + choiceDisplayText);
                        // append the text entered for the "other" choice
                        if (rc != null && rc == otherChoice) {
                           ParamHist other = ((ScoredParamHist)paramHists[p]).getOtherParamHist();
                           resultForLog += (":" +other.getValue());
                        }
                        resultForLog += ","; // trailing separator is removed below

                     }
                     // Needed because with no tokens, for example a value of only commas,
                     // lastIndexOf returns -1 and substring would throw.
                     if (atLeastOneValue) {
                        
                        resultForLog = resultForLog.substring(0, resultForLog.lastIndexOf(','));
                     }

                     paramHists[p].setValue(resultForLog);
                  }
               }
            }      
         }
      }   
      List<ElemHist> kids = eh.getChildren();
      int numC = kids.size();
      ElemHist kid;
      
      for (int c = 0; c < numC; ++c) {
         kid = kids.get(c);
         // Each child gets the factory for its own process and the step info matching its objid;
         // that match is possible only when eh is a process history.
         mungeChoiceHistParamVals(getLiteProcInstFactory(lpif, inLsInfo, kid), kid, lsInfos == null ? null : getLiteInfoForElemHist(lsInfos, kid));
      }
   }

   /**
    * Returns the step definition whose objid equals the history's step objid, or null when nothing
    * matches or the history is not a step.
    */
   private static LiteStepInfo getLiteInfoForElemHist(LiteStepInfo[] lsInfos, 
         ElemHist elemHist) {

      if (! (elemHist instanceof StepInstHist)) { // also catches null
         return null;
      }
      StepInstHist sih = (StepInstHist) elemHist;
      String objid = sih.getStepObjid();

      for (LiteStepInfo liteStepInfo : lsInfos) {
         if (liteStepInfo.getObjid().equals(objid)) {
            return liteStepInfo;
         }
      }
      return null; 
   }

   private static LiteProcInstFactory getLiteProcInstFactory(
 LiteProcInstFactory lpif, LiteStepInfo stepInfo, ElemHist childElemHist) {
      // a subprocess step's child process history uses the factory of the proxied process version
      if (lpif != null &&
           (stepInfo instanceof LiteSubprocessStepInfo) &&
              (childElemHist instanceof ProcInstHist) ) {
         LiteSubprocessStepInfo subprocStepInfo = (LiteSubprocessStepInfo)stepInfo;
         String baseName = subprocStepInfo.getProxiedProcessBaseName();
         String version = ((ProcInstHist)childElemHist).getVersion();
         LiteProcInstFactoryInput factoryInput =  new LiteProcInstFactoryInput();
         // A fresh factory input is passed, and the version recorded in the child history selects
         // the process version, so prompts are read from the definition that actually ran.
         return lpif.getLiteProcessHost().getLiteProcInstFactory(baseName, version, factoryInput);
         
      }
      // Otherwise the child uses the parent's factory unchanged, including when it is null.
      return lpif;
   }


}
