package mellano.bpm.lite;

import java.io.Serializable;

public class JavaBodyInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until set; holds the source text for a Java body step.
     */
    private String m_BodyText;

    public JavaBodyInfo() {
    }
    /**
     * @return Returns the JavaBodyText.
     */
    public String getBodyText() {
        return m_BodyText;
    }
    /**
     * @param bodyText The JavaBodyText to set.
     */
    public void setBodyText(String bodyText) {
        m_BodyText = bodyText;
    }
}
