/*
 * Serializable layout for a group of prompts: the prompts to show and a column count, which
 * default to an empty array and one column.
 */
package mellano.bpm.lite;

import java.io.Serializable;

public class PromptInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
  private static final Prompt[] EMPTY_PROMPTS = new Prompt[ 0 ];
  private int m_numColumns = 1;
  private Prompt[] m_prompts = EMPTY_PROMPTS;

  public PromptInfo()
  {
  }

  public int getNumColumns()
  {
    return m_numColumns;
  }

  public void setNumColumns( int numColumns )
  {
    m_numColumns = numColumns;
  }

  public Prompt[] getPrompts()
  {
    // Both the getter and the setter pass the array itself without copying, and setPrompts(null)
    // leaves the field null.
    return m_prompts;
  }

  public void setPrompts( Prompt[] prompts )
  {
    m_prompts = prompts;
  }
}
