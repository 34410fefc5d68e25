/*
 * Shows a table model in a single-selection table panel inside a MonitorBaseDialog with one Close
 * button. Each static helper builds the panel, wraps it in a BasePanel whose button reports to the
 * panel itself, creates the dialog and stores it in the inherited closeNotifier field. A click
 * then reaches actionPerformed, which has that dialog dispose itself. The overloads differ only in
 * the model type, which picks the parent constructor.
 */
package mellano.epi.common.ui;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.dialog.MonitorBaseDialog;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ListSelectionModel;

public class ProcessTableViewPanel extends ObjectTablePanel
    implements ActionListener
{
    static final long serialVersionUID = 1L;
    /**
     * Shared localized text source; its entries are fetched by number, as with the button label
     * and the dialog title below.
     */
    static DynamicLocalMsg msg = Msg.def;


    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS                                                           //
    ////////////////////////////////////////////////////////////////////////////

    public ProcessTableViewPanel(GridTableModel tableModel,
                                 boolean autoResize)
    {
        super(tableModel, ListSelectionModel.SINGLE_SELECTION, autoResize);
    }

    /**
     * The flag goes to the parent's isSorted parameter, so true here wraps the model for sorting
     * instead of changing column resizing.
     */
    public ProcessTableViewPanel(SimpleTableModel tableModel,
                                 boolean autoResize)
    {
        super(tableModel, ListSelectionModel.SINGLE_SELECTION, autoResize);
    }

    ////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS                                                         //
    ////////////////////////////////////////////////////////////////////////////

    public static void showProcessTableViewDialog(GridTableModel tableModel,
                                                  Window parentWin,
                                                  boolean autoResize)
    {
        ProcessTableViewPanel             inputPanel;
        BasePanel                         basePanel;
        MonitorBaseDialog             dlg;

        // create dialog content
        inputPanel = new ProcessTableViewPanel(tableModel, autoResize);
        basePanel = new BasePanel(inputPanel);
        // The panel itself is the button's ActionListener, which is how a click ends up in
        // actionPerformed.
        basePanel.addButton(msg.get(31), // Close
                            BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);

        // create and show dialog
        dlg = new MonitorBaseDialog(new Frame(), msg.get(32), basePanel, ApmMain.prefs, "upa_32.png");
        // Set before the dialog is shown, so the Close button already has a dialog to dispose; the
        // dialog is owned by a fresh Frame, not by parentWin.
        inputPanel.closeNotifier = dlg;
        // Without a parent window the dialog keeps its default placement.
        if(parentWin != null)
        {
            dlg.setLocationRelativeTo(parentWin);
        }
        dlg.setVisible(true);
    }

    /**
     * Same flow as the GridTableModel overload, except that autoResize becomes the parent
     * constructor's sort flag.
     */
    public static void showProcessTableViewDialog(SimpleTableModel tableModel,
                                                  Window parentWin,
                                                  boolean autoResize)
    {
        ProcessTableViewPanel             inputPanel;
        BasePanel                         basePanel;
        MonitorBaseDialog             dlg;

        // create dialog content
        inputPanel = new ProcessTableViewPanel(tableModel, autoResize);
        basePanel = new BasePanel(inputPanel);
        basePanel.addButton(msg.get(31), // Close
                            BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);

        // create and show dialog
        dlg = new MonitorBaseDialog(new Frame(), msg.get(32), basePanel, ApmMain.prefs,"upa_32.png");
        inputPanel.closeNotifier = dlg;
        if(parentWin != null)
        {
            dlg.setLocationRelativeTo(parentWin);
        }
        dlg.setVisible(true);
    }

    ////////////////////////////////////////////////////////////////////////////
    // INTERFACE METHODS                                                      //
    ////////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------
    // ActionListener
    // ------------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        // Any action event on the panel closes the dialog; the null check covers panels built
        // outside the static helpers, where no dialog was stored.
        if(closeNotifier != null)
        {
            closeNotifier.winDispose();
        }
    }
}
