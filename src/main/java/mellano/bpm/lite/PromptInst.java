/*
 * Pairs a Prompt definition with the text resolved for one use of it. The text is null until
 * setPromptText is called, and toString returns that text, which may be null.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class PromptInst implements PromptTextHolder, Serializable
{
	private static final long serialVersionUID = 1L;
  private Prompt m_prompt;
  private String m_promtText;

  public PromptInst( Prompt prompt )
  {
    m_prompt = prompt;
  }

  public Prompt getPrompt()
  {
    return m_prompt;
  }

  public String getPromptText()
  {
    return m_promtText;
  }

  public void setPromptText( String promptText )
  {
    m_promtText = promptText;
  }
  
  public String toString()
  {
    return m_promtText;
  }
}
