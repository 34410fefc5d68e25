/*
 * Builds one history record per prompt of the process instance's current prompt step, then fills
 * those records after the step runs and scores choice answers. createParamHists makes an array
 * aligned by index with the step's prompts. postRunFillParamHists fills that array from bound
 * values and passes score expressions to the abstract hooks. clearPostRunFillParamHists empties it
 * so it can be filled again.
 */
package mellano.bpm.lite;

import mellano.bpm.StepType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class LiteScorePolicy {


  /**
   * Evaluates the control's bind variable against the instance and stores the result as text;
   * String.valueOf turns a null result into the text "null".
   */
  private void postRunFillParam (LiteProcInst procInst, PromptResponseControl prc, ParamHist param) {
    String bindVar = prc.getBindVariable();
    Object val = procInst.evaluateCoreExpr(bindVar, null);
    param.setValue(String.valueOf(val));
  }
  
  /**
   * Choice prompts get a ScoredParamHist and every other prompt gets a plain ParamHist, named from
   * the prompt text holder at the same index, so promptTextHolders needs at least as many entries
   * as the step has prompts.
   */
  public ParamHist[] createParamHists (LiteProcInst procInst,
      PromptTextHolder[] promptTextHolders) {
    LiteStepInfo step = procInst.getCurrentStep();
    assert (step.getType() == StepType.promptCN);
    PromptInfo promptInfo = step.getPromptInfo();
    Prompt prompts[] = promptInfo.getPrompts();
    List<ParamHist> paramHistList = new ArrayList<ParamHist>(prompts.length);
    ParamHist param;
    int numP = prompts.length;
    for (int p = 0; p < numP; ++p) {
      PromptResponseControl prControl = prompts[p].getResponseControl();
      if (prControl instanceof ChoiceResponseControl) {
        param = new ScoredParamHist();
      }
      else {
        param = new ParamHist();
      }
      param.setName(promptTextHolders[p].getPromptText());
      paramHistList.add(param);
    }
    ParamHist[] retval = (ParamHist[]) paramHistList.toArray(new ParamHist[paramHistList.size()]);
    return retval;
  }

  public void postRunFillParamHists (LiteProcInst procInst, ParamHist[] paramHistAr) {
    LiteStepInfo step = procInst.getCurrentStep();
    assert(step.getType() == StepType.promptCN);
    PromptInfo promptInfo = step.getPromptInfo();
    Prompt[] prompts = promptInfo.getPrompts();
    int numP = prompts.length;

    for (int p = 0; p < numP; ++p) {
      PromptResponseControl prControl = prompts[p].getResponseControl();
      if (prControl instanceof ChoiceResponseControl) {
        ChoiceResponseControl crControl = (ChoiceResponseControl) prControl;
        ResponseChoice[] choices = crControl.getChoices();
        // The cast relies on createParamHists having put a ScoredParamHist at every choice
        // position for the same step.
        ScoredParamHist scoredParam = (ScoredParamHist)paramHistAr[p];
        postRunFillParam (procInst, crControl, paramHistAr[p]);
        // The value is split on commas, so a multi-select answer such as "red,blue" is scored once
        // per token; each token is matched against the choice values and only the first equal
        // choice counts.
        StringTokenizer tokenizer = new StringTokenizer(scoredParam.getValue(),",");
        while (tokenizer.hasMoreTokens())
        {
          String nextParamValue = tokenizer.nextToken();
          ResponseChoice otherChoice = crControl.getOtherChoice();
          for (int c = 0; c < choices.length; ++c) {
            ResponseChoice rChoice = choices[c];
            String choiceVal = rChoice.getValue();
            if (choiceVal.equals(nextParamValue))
            {
              String scoreExpr = rChoice.getScore();
              // An empty score expression adds nothing; an evaluated score goes both into this
              // record and into the instance total.
              if (!scoreExpr.equals(""))
              {
                Object scoreObj = procInst.evaluateCoreExpr(scoreExpr, null);
                incrementScoredParamForHistory(scoredParam,scoreObj);
                incrementScore(procInst, scoreObj);
              }
              // Identity test: when the picked choice is the "other" choice, a nested record named
              // after its display text holds the value bound to the extra control.
              if (otherChoice == rChoice) {
                ParamHist otherParam = new ParamHist();
                otherParam.setName(((ChoiceResponseControl)prControl).getOtherChoice().getDisplayText());
                PromptResponseControl otherControl = crControl.getOtherChoiceControl();
                postRunFillParam (procInst, otherControl, otherParam);
                scoredParam.setOtherParamHist(otherParam);           
              }
              break;
            }
          }
        }
      }
      else if (prControl instanceof TextBoxResponseControl) {
        // Text box answers are stored as text; prompts with any other control keep their value
        // unset.
        postRunFillParam (procInst, prControl, paramHistAr[p]);
      }
    }
  }

  /**
   * Every element must be non-null; scored records also lose their nested "other" record and their
   * score.
   */
  public void clearPostRunFillParamHists (ParamHist[] paramHistAr) {
    int numP = paramHistAr.length;
    for (int p = 0; p < numP; ++p) {
      paramHistAr[p].setValue(null);
      if (paramHistAr[p] instanceof ScoredParamHist)
      {
        ScoredParamHist scoredParam = (ScoredParamHist)paramHistAr[p];
        scoredParam.setOtherParamHist (null);
        scoredParam.setScoreForHistory(null);
      }
    }
  }
  
  public abstract void incrementScore(LiteProcInst procInst, Object delta);
  public abstract void incrementScoredParamForHistory(ScoredParamHist scoredParam, Object delta);
  public abstract ScoreForHistory getScoreForHistory(LiteProcInst procInst);
  public abstract Class<? extends ScoreForHistory> getScoreClass();
  public abstract String getScoreTypedMapKey();
  public abstract String getScoreTypedMapValueType();
}
