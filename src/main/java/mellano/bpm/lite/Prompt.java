/*
 * A serializable definition of one prompt: its name, raw text and user notes, all starting as
 * empty strings, plus the control that captures the response, which is null until set.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class Prompt implements Serializable
{
	private static final long serialVersionUID = 1L;
  private String m_name = "";
  private String m_rawPromptText = "";
  private String m_userNotes = "";
  private PromptResponseControl m_responseControl;

  public Prompt()
  {
  }

  public PromptResponseControl getResponseControl()
  {
    return m_responseControl;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName( String name )
  {
    m_name = name;
  }

  public String getRawPromptText()
  {
    return m_rawPromptText;
  }

  public void setRawPromptText( String rawPromptText )
  {
    m_rawPromptText = rawPromptText;
  }

  public void setResponseControl( PromptResponseControl responseControl )
  {
    m_responseControl = responseControl;
  }

  public String getUserNotes()
  {
    return m_userNotes;
  }

  public void setUserNotes( String notes )
  {
    m_userNotes = notes;
  }

  /**
   * The response control must be a non-null ChoiceResponseControl, and each choice must have a
   * non-null value; otherwise the cast or the equals call throws. The method returns the first
   * choice whose value equals the argument, or null. For example, with choices valued Y and N, the
   * argument N returns the second choice.
   */
  public ResponseChoice getResponseChoiceForValue( String value )
  {
    ChoiceResponseControl choiceRespCtrl = (ChoiceResponseControl) getResponseControl();
    ResponseChoice[] respChoices = choiceRespCtrl.getChoices();
    int numC = respChoices.length;
    for( int c = 0; c < numC; c++ )
    {
      if ( respChoices[ c ].getValue().equals( value ) )
        return respChoices[ c ];
    }
    return null;
  }
}
