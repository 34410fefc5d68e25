package mellano.bpm.lite;

import mellano.epi.error.EpiIllegalStateException;

/**
 * Prompt Response Control: TextBox.
 */

public class TextBoxResponseControl extends PromptResponseControl
{
	private static final long serialVersionUID = 1L;

	/**
	 * Flag that shows whether the control is of type Date/Time.
	 */
	private boolean m_dateTimeControl = false;

	/**
	 * The number of lines in the text-box.
	 */
	private int m_numberOfLines = 1;

	/**
	 * returns the number of lines in the text-box.
	 */
	public int numberOfLines()
	{
		// Returns the same value as getNumberOfLines.
		return m_numberOfLines;
	}

	/**
	 * returns whether the control is of type Date/Time or not
	 */
	public boolean isDateTimeControl()
	{
		return m_dateTimeControl;
	}

	/**
	 * Returns the number of lines in the text-box.
	 */
	public int getNumberOfLines()
	{
		return m_numberOfLines;
	}

	/**
	 * Sets the number of lines in the text-box.
	 */
	public void setNumberOfLines( int numberOfLines )
	{
		this.m_numberOfLines = numberOfLines;
	}

	/**
	 * Sets whether the control is of type Date/Time or not
	 */
	public void setDateTimeControl( boolean dateTimeControl )
	{
		this.m_dateTimeControl = dateTimeControl;
	}

	/**
	 * @see mellano.bpm.lite.PromptResponseControl#setControlType(mellano.bpm.lite.ChoiceControlType)
	 */
	public void setControlType( ChoiceControlType controlType )
	{
		// Only the text-field type is accepted; any other value, including null, throws before the
		// parent is updated.
		if ( controlType != ChoiceControlType.textFieldCN )
		{
			throw new EpiIllegalStateException( Msg.def.get( 17, String.valueOf( controlType ) ) );
		}
		super.setControlType( controlType );
	}

}
