package mellano.bpm;

import mellano.epi.datamanager.CardinalityConstraintException;
import mellano.epi.error.EpiAugmentedClassException;
import mellano.epi.error.EpiIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory class for various exceptions of the <code>mellano.bpm</code> package.
 */

abstract class ExceptionFactory
{
  /**
   * Prevent instantiation
   */
  private ExceptionFactory()
  {
    // no instances of this class
  }

  /**
   * Create an <code>BpmOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @param procInstElem :
   *            processInstanceElement that causes this exception.
   * @return the filled in <code>BpmOpException</code>
   */
  static BpmOpFailedException createBpmOpFailed(String str, Exception e, ProcInstElem procInstElem)
  {
    String expMessage;

    // The label added to the message depends on the element kind; anything that is neither a
    // ProcInst nor a SubprocessStepInst is labelled as a step instance.
    if (procInstElem instanceof ProcInst)
    {
      expMessage = str + consProcInst + procInstElem.toString();
    }
    else if (procInstElem instanceof SubprocessStepInst)
    {
      expMessage = str + consSubprocessStepInst + procInstElem.toString();
    }
    else
    {
      expMessage = str + consStepInst + procInstElem.toString();
    }

    // The element's string form is passed separately as well, so handlers can read it without
    // parsing the message.
    return new BpmOpFailedException(expMessage, e, procInstElem.toString());

  }

  /**
   * Create an <code>BpmOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @param id :
   *            the id of the busprocess instance.
   * @return the filled in <code>BpmOpException</code>
   */
  static BpmOpFailedException createBpmOpFailed(String str, Exception e, String id, BusinessProcess busProc)
  {
    // The message reads as: text, business-process label and name, id label and id.
    return new BpmOpFailedException(str + consBusProc + busProc.getName() + consId + id, e);
  }

  /**
   * Create an <code>BpmOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @param step :
   *            parent
   * @param procInst :
   *            the parent procInst.
   * @return the filled in <code>BpmOpException</code>
   */

  static BpmOpFailedException createBpmOpFailed(String str, Exception e, Step step, ProcInst procInst)
  {
    return new BpmOpFailedException(str + consStep + step.toString() + consParentProcInst + procInst.toString(), e);
  }

  /**
   * Create an <code>BpmStepInstsOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @param stepInsts :
   *            an <code>ArrayList</code> of StepInst's to perform the operation on.
   * @return the filled in <code>BpmStepInstsOpFailedException</code>
   */

  static BpmStepInstsOpFailedException createBpmStepInstsOpFailed(String str, Exception e, List stepInsts)
  {
    // Every list element must be a StepInst, or the cast throws ClassCastException.
    int num = stepInsts.size();

    // Sized to the input so the id list matches stepInsts one to one and in order.
    List stepInstIds = new ArrayList(num);
    // iterate and create the arraylist.
    for (int i = 0; i < num; i++)
    {
      stepInstIds.add(((StepInst)stepInsts.get(i)).toString());
    }

    return new BpmStepInstsOpFailedException(str, e, stepInstIds);
  }

  /**
   * Create an <code>BpmOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @param id :
   *            the id of the instance.
   * @return the filled in <code>BpmOpException</code>
   */

  static BpmOpFailedException createBpmOpFailed(String str, Exception e, String id)
  {
    return new BpmOpFailedException(str + consId + id, e);
  }

  /**
   * Create an <code>BpmOpFailedException</code> based on the given parameters.
   * 
   * @param str :
   *            The Exception message.
   * @param e :
   *            base exception.
   * @return the filled in <code>BpmOpFailedException</code>
   */

  static BpmOpFailedException createBpmOpFailed(String str, Exception e)
  {
    return new BpmOpFailedException(str, e);
  }

  /**
   * Create an <code>IllegalStepInstStatusException</code> based on the given parameters.
   * 
   * @param stepInst :
   *            the StepInst whose status illegal for the requested operation.
   * @param wantedStatus :
   *            the status that is illegal for the requested action is trying to change to, if any. If non-null, it
   *            indicates that the new status is not equal to the old one and is illegal for the requested action.
   * @param excp :
   *            Cardinality constraint exception.
   * 
   */

  static IllegalStepInstStatusException createIllegalStepInstStatus(StepInst stepInst, StepInstStatus wantedStatus,
      CardinalityConstraintException excp)
  {
    // The current status is passed as null here, unlike the two-argument overload which reads it
    // from the step instance.
    return new IllegalStepInstStatusException(stepInst.toString(), null, wantedStatus, excp);
  }

  /**
   * Create an <code>IllegalStepInstStatusException</code> based on the given parameters.
   * 
   * @param stepInst :
   *            the StepInst whose status illegal for the requested operation.
   * @param wantedStatus :
   *            the status that is illegal for the requested action is trying to change to, if any. If non-null, it
   *            indicates that the new status is not equal to the old one and is illegal for the requested action.
   * 
   */

  static IllegalStepInstStatusException createIllegalStepInstStatus(StepInst stepInst, StepInstStatus wantedStatus)
  {
    return new IllegalStepInstStatusException(stepInst.toString(), stepInst.getStatusIntern(), wantedStatus, null);
  }

  /*
   * Create an <code>PreconditionFailedException</code> based on the given parameter.
   * 
   * @param stepInst :
   *            the StepInst.
   *  @return the filled in <code>PreconditionFailedException</code>
  */

  static PreconditionFailedException createPreconditionFailed(StepInst stepInst)
  {
    return new PreconditionFailedException(stepInst.toString());
  }

  /**
   * Create an <code>UnworkableProcInstElemException</code> based on the given parameters.
   * 
   * @param procInstElem :
   *            the ProcInstElem that is not in a valid status for work on it (unwork etc.).
   *  @return the filled in <code>UnworkableProcInstElemException</code>
   */

  static UnworkableProcInstElemException createUnworkableProcInstElem(ProcInstElem procInstElem)
  {
    // Carries the root status so the handler can report why work is not possible.
    return new UnworkableProcInstElemException(procInstElem.toString(), procInstElem.getRootStatus());
  }

  /**
   * Create an <code>EpiAugmentedClassException</code> based on the given parameter.
   * 
   * @param str :
   *            The Exception message.
   * @param atr :
   *            the name of the attribute.
   * @param e :
   *            base exception.
   * @param procInstlem :
   *            the procInstElem that causes this exception.
   *  @return the filled in <code>EpiAugmentedClassException</code>
   */

  static EpiAugmentedClassException createEpiAugmentedClass(String str, String atr, Exception e, ProcInstElem procInstlem)
  {
    return new EpiAugmentedClassException(str + consProcInstElem + procInstlem.toString() + consAtrName + atr, e);
  }

  /**
   * Create an <code>CorruptBusProcData</code> based on the given parameter.
   * 
   * @param str :
   *            The Exception message.
   * @param ex :
   *            base exception.
   * @param busproc :
   *            the business process being used.
   *  @return the filled in <code>CorruptBusProcData</code>
   */

  static CorruptBusProcDataException createCorruptBusProcData(String str, Throwable ex, BusinessProcess busproc)
  {
    return new CorruptBusProcDataException(str + consBusProc + busproc.getName(), ex);
  }
  
  /**
   * Create an <code>EpiIllegalArgumentException</code> based on the given parameter.
   * 
   * @param str :
   *            The Exception message.
   * @param procInstElem :
   *            the procInstElem that causes this exception.
   */

  static EpiIllegalArgumentException createEpiIllegalArgument(String str, ProcInstElem procInstElem)
  {

    String expMessage;

    // Same labelling rule as createBpmOpFailed: anything that is not a ProcInst or a
    // SubprocessStepInst is labelled as a step instance.
    if (procInstElem instanceof ProcInst)
    {
      expMessage = str + consProcInst + procInstElem.toString();
    }
    else if (procInstElem instanceof SubprocessStepInst)
    {
      expMessage = str + consSubprocessStepInst + procInstElem.toString();
    }
    else
    {
      expMessage = str + consStepInst + procInstElem.toString();
    }

    return new EpiIllegalArgumentException(expMessage);
  }

  /**
   * Create an <code>EpiIllegalArgumentException</code> based on the given parameter.
   * 
   * @param str :
   *            The Exception message.
   * @param step :
   *            parent
   * @param procInst :
   *            the parent procInst.
   */

  static EpiIllegalArgumentException createEpiIllegalArgument(String str, Step step, ProcInst procInst)
  {
    return new EpiIllegalArgumentException(str + consStep + step.toString() + consParentProcInst + procInst.toString());
  }

  /**
   * Message fragments are looked up once, when the class loads, and reused in every message built
   * here.
   */
  private static final String consParentProcInst = Msg.def.get(88);
  private static final String consProcInstElem = Msg.def.get(90);
  private static final String consBusProc = Msg.def.get(86);
  private static final String consAtrName = Msg.def.get(85);
  private static final String consStep = Msg.def.get(91);
  private static final String consId = Msg.def.get(87);
  private static final String consStepInst = Msg.def.get(92);
  private static final String consProcInst = Msg.def.get(89);
  private static final String consSubprocessStepInst = Msg.def.get(93);

}
