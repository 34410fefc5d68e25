/*
 * A JTextField whose getText strips leading and trailing whitespace, so "  abc " reads as "abc";
 * the constructors only pass their arguments on.
 */
package mellano.epi.common.ui;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class SmartTextField extends JTextField
{
    static final long serialVersionUID = 1L;
    public SmartTextField()
    {
    }
    public SmartTextField(Document doc, String text, int columns)
    {
        super(doc, text, columns);
    }
    public SmartTextField(int columns)
    {
        super(columns);
    }
    public SmartTextField(String text)
    {
        super(text);
    }
    public SmartTextField(String text, int columns)
    {
        super(text, columns);
    }
    public String getText()
    {
    		// The document keeps the spaces; only this getter trims them.
    		return super.getText().trim();
   	}
}
