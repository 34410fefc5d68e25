/*
 * A serializable answer option: the text shown, the value stored, a score kept as a string
 * expression, and a default flag. All of them stay null or false until set.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class ResponseChoice implements Serializable
{
	private static final long serialVersionUID = 1L;
  private boolean m_default;
  private String m_score;
  private String m_displayText;
  private String m_value;

  public ResponseChoice()
  {
  }

  public String getDisplayText()
  {
    return m_displayText;
  }

  /**
   * Prompt.getResponseChoiceForValue matches choices against this value with equals, so it must be
   * non-null, and only the first of any duplicates within one control can ever be found.
   */
  public String getValue()
  {
    return m_value;
  }

  public String getScore()
  {
    return m_score;
  }

  public void setScore( String scoreExpression )
  {
    m_score = scoreExpression;
  }

  public void setDisplayText( String displayText )
  {
    m_displayText = displayText;
  }

  public boolean isDefault()
  {
    return m_default;
  }

  public void setDefault( boolean isdefault )
  {
    m_default = isdefault;
  }

  public void setValue( String value )
  {
    m_value = value;
  }
}
