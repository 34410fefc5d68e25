/*
 * Response control that offers a fixed set of choices, plus an optional "other" choice with its
 * own text box. The choices array must be set before getDefaultIndex is called.
 */
package mellano.bpm.lite;

public class ChoiceResponseControl extends PromptResponseControl {

    private static final long serialVersionUID = 1L;

    private ResponseChoice[] m_choices;
    private ResponseChoice m_otherChoice;
    private TextBoxResponseControl m_otherChoiceControl;

    public ResponseChoice[] getChoices() {
        return m_choices;
    }

    public ResponseChoice getOtherChoice() {
        return m_otherChoice;
    }

    public TextBoxResponseControl getOtherChoiceControl() {
        return m_otherChoiceControl;
    }

    /**
     * Default selection when this response control is rendered.
     * -1 as default index means no default selection.
     */
    public int getDefaultIndex(){
        // Returns the first choice marked as default. For choices [A, B(default), C(default)] the
        // result is 1.
        for(int i=0;i<m_choices.length;i++){
            if(m_choices[i].isDefault()){
                return i;
            } // end if
        } // end for

        return -1;
    }

    public void setChoices(ResponseChoice[] choices) {
        m_choices = choices;
    }

    public void setOtherChoice(ResponseChoice otherChoice) {
        m_otherChoice = otherChoice;
    }

    public void setOtherChoiceControl(TextBoxResponseControl otherChoiceControl) {
        m_otherChoiceControl = otherChoiceControl;
    }
}
