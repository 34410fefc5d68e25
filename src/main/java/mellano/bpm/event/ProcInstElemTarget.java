package mellano.bpm.event;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.Step;
import mellano.bpm.StepInst;

/**
 * Data area holding the target of a procInst or stepInst event: the element
 * itself (if known), its parent process instance and its step.
 */
public class ProcInstElemTarget
{
  /** The suspected parent. */
  private ProcInst parentProcInst;
  /** The step of the element. */
  private Step step;
  /** The element, in case it is a process instance. */
  private ProcInst procInst;
  /** The element, in case it is a step instance. */
  private StepInst stepInst;

  /**
   * Constructs the data area out of the element.
   *
   * @param elem The element.
   */
  public ProcInstElemTarget(final ProcInstElem elem)
  {
    // Anything not a ProcInst is cast to StepInst, so any other ProcInstElem type throws
    // ClassCastException here; a null elem skips to the else branch, where the cast passes and
    // getParentProcInst throws.
    if(elem instanceof ProcInst)
    {
      procInst = (ProcInst)elem;
      stepInst = null;
    }
    else
    {
      stepInst = (StepInst)elem;
      procInst = null;
    } // if
    // Parent and step come from the element for both kinds, so they agree with it.
    parentProcInst = elem.getParentProcInst();
    step = elem.getStep();
  } // ProcInstElemTarget

  /**
   * Constructs the data area out of the a parent, 
   * and a step whose inst is suspected to exist.
   *
   * @param parentProcInst The suspected parent proc inst.
   * @param step The step
   */
  public ProcInstElemTarget(final ProcInst parentProcInst, final Step step)
  {
    // With this constructor no element is known: getProcInst, getStepInst and getElement all
    // return null.
    this.parentProcInst = parentProcInst;
    this.step = step;
    procInst = null;
    stepInst = null;
  } // ProcInstElemTarget

  /**
   * Gets the parent proc inst.
   *
   * @return The parent proc inst.
   */
  public ProcInst getParentProcInst()
  {
    return parentProcInst;
  } // getParentProcInst

  /**
   * Gets the step.
   *
   * @return The step.
   */
  public Step getStep()
  {
    return step;
  } // getStep

  /**
   * Gets the procInst, if the elem is a procInst. If the elem is of
   * some other type, this method will return null.
   *
   * @return The procInst.
   */
  public ProcInst getProcInst()
  {
    return procInst;
  } // getProcInst

  /**
   * Gets the stepInst, if the elem is a stepInst. If the elem is of
   * some other type, this method will return null.
   *
   * @return The stepInst.
   */
  public StepInst getStepInst()
  {
    return stepInst;
  } // getStepInst

  /**
   * Gets the encapsulated procInst or stepInst element or null.
   *
   * @return The procInst or stepInst.
   */
  public ProcInstElem getElement()
  {
    // At most one of procInst and stepInst is set, so the order of the checks only matters when
    // both are null.
    if(procInst != null) return procInst;
    return stepInst;
  } // getElement

} // ProcInstElemTarget
