package mellano.bpm.lite;

/**
 * A single-method contract for objects that supply prompt text, implemented by PromptInst.
 */
public interface PromptTextHolder
{
  public String getPromptText();
}
