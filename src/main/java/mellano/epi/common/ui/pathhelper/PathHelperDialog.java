package mellano.epi.common.ui.pathhelper;

import javax.swing.JPanel;

/** Callback interface for showing a Path Helper dialog.
    Instances of this class can be obtained via {@link PathHelperDialogFactory#getPathHelperDialog}.

    @see PathHelperDialogFactory
*/
public interface PathHelperDialog {
    /** Callback method to show a PathHelperPanel.
     *
     * @param pathHelperPanel PathHelperPanel
     * @return PathSelection
     */
    public PathSelection showPathHelperDialog(PathHelperPanel pathHelperPanel);

    /**
     * iconName is a resource name such as "search_16.png"; the filter panel calls this and expects
     * it to return only after the dialog closes.
     */
    public void showDialog(String title, String iconName, JPanel panel);
    /**
     * Called by panel buttons to close the dialog that showDialog opened.
     */
    public void dispose();
}
