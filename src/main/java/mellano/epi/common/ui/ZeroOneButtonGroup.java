package mellano.epi.common.ui;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Button group in which at most one button is selected, as in {@link ButtonGroup}, but which also
 * allows none: deselecting the selected button clears the group's selection, where a plain
 * ButtonGroup ignores the request.
 */
public class ZeroOneButtonGroup extends ButtonGroup
{
    static final long serialVersionUID = 1L;

    public ZeroOneButtonGroup()
    {
        super();
    }

    public void setSelected(ButtonModel m, boolean b)
    {
        // Only a deselect of the model that is currently selected clears the group; a select, or a
        // deselect of any other model, goes to ButtonGroup unchanged.
        if (!b && m != null && m == getSelection())
        {
            clearSelection();
        }
        else
        {
            super.setSelected(m, b);
        }
    }
}
