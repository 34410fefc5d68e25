/*
 * Serializable settings for how a prompt's answer is captured: the variable it binds to (an empty
 * string by default), whether an answer is required (false by default), and the choice control
 * type, which stays null until set.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class PromptResponseControl implements Serializable
{
	private static final long serialVersionUID = 1L;
  private String m_bindVariable = "";
  private boolean m_required = false;
  private ChoiceControlType m_controlType;

  public PromptResponseControl()
  {
  }

  public String getBindVariable()
  {
    return m_bindVariable;
  }

  public void setBindVariable( String bindVariable )
  {
    m_bindVariable = bindVariable;
  }

  public boolean isRequired()
  {
    return m_required;
  }

  public void setRequired( boolean required )
  {
    m_required = required;
  }

  public ChoiceControlType getControlType()
  {
    return m_controlType;
  }

  public void setControlType( ChoiceControlType controlType )
  {
    m_controlType = controlType;
  }
}
