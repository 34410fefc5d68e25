/*
 * Abstract serializable base for foreground inputs that holds an output parameter map, plus
 * package-private hooks whose defaults answer true and do no validation.
 */
package mellano.bpm.ejb;

public abstract class ForegroundInput implements java.io.Serializable
{
  static final long serialVersionUID = 1L;

  private java.util.Map outParams = null;

  public void setOutParams(java.util.Map outParams)
  {
    this.outParams = outParams;
  }

  /**
   * Creates an empty HashMap on first read, so this getter never returns null, even after
   * setOutParams(null).
   */
  public java.util.Map getOutParams()
  {
    if (outParams == null)
    {
      outParams = new java.util.HashMap();
    }
    return outParams;
  }

  boolean shouldComplainAboutNothingToDoYields()
  {
    return true;
  }

  void validateForLite()
  {
    // no validation
  }
}
