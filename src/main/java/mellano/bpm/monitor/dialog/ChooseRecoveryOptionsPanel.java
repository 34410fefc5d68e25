/*
 * Shows a dialog for recovering a faulted step instance, where the user either finishes it or
 * reruns it and, for a service step, can edit the outputs in a parameters panel. createDialog
 * clears the static retVal, builds this panel, adds OK and Cancel through BasePanel, and shows the
 * dialog. actionPerformed carries out the chosen recovery on OK, then closes the dialog through
 * the close notifier unless the error says to keep it open. Because setVisible returns at once for
 * a non-modal dialog, createDialog's result reflects an OK only when modal is true.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.StepType;
import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.epi.common.ui.BasePanel;
import mellano.epi.common.ui.CommonInputPanel;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowCloseNotifier;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Lets the user choose how a fault raised while finishing a step instance is recovered: finish
 * the step instance again, with the service outputs edited as needed (the outputs the fault
 * recorded are filled in), or rerun it.
 */
public class ChooseRecoveryOptionsPanel extends CommonInputPanel implements ActionListener
{
    static final long serialVersionUID = 1L;
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Commands that route events in actionPerformed: OK and Cancel come from the buttons
     * createDialog adds, and the other two come from the radio buttons.
     */
    static final String OK_CMD = "OK_CMD";
    static final String CANCEL_CMD = "CANCEL_CMD";
    static final String FINISH_OPT_CMD = "FINISH_OPT_CMD";
    static final String RERUN_OPT_CMD = "RERUN_OPT_CMD";

    /**
     * Shared like ServiceParamsPanel's result: cleared before each dialog and read after a modal
     * dialog closes.
     */
    static boolean retVal = false;

    /**
     * Set by createDialog after construction, not by jbInit.
     */
    JButton okButton;
    JButton cancelButton;

    private FaultInfoVo faultInfoVo;
    private String execDomain;
    /**
     * The constructor computes this before jbInit, because jbInit reads it to decide whether to
     * build genericParamsPanel.
     */
    private boolean isServiceStep;

    JPanel optionsPanel = new JPanel(new GridBagLayout());
    JRadioButton finishRadioBut = new JRadioButton();
    JRadioButton rerunRadioBut = new JRadioButton();
    ButtonGroup optionsGroup = new ButtonGroup();
    /**
     * Stays null for a non-service step; actionPerformed uses that to pick the finish path that
     * sends an empty output map.
     */
    ServiceParamsGenericPanel genericParamsPanel = null;

    public ChooseRecoveryOptionsPanel(FaultInfoVo faultInfoVo, String execDomain)
    {
        this.faultInfoVo = faultInfoVo;
        this.execDomain = execDomain;
        isServiceStep = faultInfoVo.getTriggerStepType() == StepType.serviceCN;
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            // A failure while building the controls is reported, and construction goes on.
            DialogException dlge = new DialogException(msg.get(179, msg.get(32)), ex, 179);
            ErrorPanel.createErrorDialog((Dialog) WindowUtil.getWindow(this), dlge);
        }
        // Only a service step has outputs to edit; they are those of the step instance, with the
        // values recorded with the fault laid over them.
        if (isServiceStep)
        {
            try
            {
                genericParamsPanel.populatePanel(faultInfoVo.getTriggerStepInstId(),
                    faultInfoVo.getTriggerStepName(), faultInfoVo.getFaultObjid(),
                    faultInfoVo.getInParams(), execDomain, false);
            }
            catch (Exception ex)
            {
                DialogException dlge = new DialogException(msg.get(2), ex, 2);
                ErrorPanel.createErrorDialog((Dialog) WindowUtil.getWindow(this), dlge);
            }
        }
    }

    void jbInit() throws Exception
    {
        setLayout(new BorderLayout());
        finishRadioBut.setText(msg.get(1));
        finishRadioBut.setActionCommand(FINISH_OPT_CMD);
        finishRadioBut.addActionListener(this);
        rerunRadioBut.setText(msg.get(3));
        rerunRadioBut.setActionCommand(RERUN_OPT_CMD);
        rerunRadioBut.addActionListener(this);
        optionsGroup.add(finishRadioBut);
        optionsGroup.add(rerunRadioBut);
        // Finish is the default, so the parameters panel starts enabled.
        finishRadioBut.setSelected(true);
        optionsPanel.add(finishRadioBut, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only the rerun cell has weightx 1.0, so it takes the spare width and both buttons stay
        // packed on the left.
        optionsPanel.add(rerunRadioBut, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(optionsPanel, BorderLayout.NORTH);
        if (isServiceStep)
        {
            genericParamsPanel = new ServiceParamsGenericPanel();
            add(genericParamsPanel, BorderLayout.CENTER);
        }
    }

    /*
    *  creates the dialog window; returns true when a finish or rerun was attempted
    */
    public static boolean createDialog(Frame frame, FaultInfoVo faultInfoVo, String execDomain,
                                       String titlePrefix, boolean modal)
    {
        // The flag is static and keeps the previous dialog's value, so it must be cleared first.
        retVal = false;
        ChooseRecoveryOptionsPanel inputPanel = new ChooseRecoveryOptionsPanel(faultInfoVo, execDomain);
        BasePanel basePanel = new BasePanel(inputPanel);
        // The panel itself listens to both buttons, and the action commands set just after tell
        // them apart.
        inputPanel.okButton = basePanel.addButton(msg.get(200), BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);
        inputPanel.okButton.setActionCommand(OK_CMD);
        inputPanel.cancelButton = basePanel.addButton(msg.get(171), BasePanel.BUTTON_LOCATION_RIGHT, inputPanel);
        inputPanel.cancelButton.setActionCommand(CANCEL_CMD);
        // e.g. prefix "Recovery - ", step "Step1", objid "42" gives "Recovery - Step1 [42]"
        String title = titlePrefix + faultInfoVo.getTriggerStepName() + " ["
            + faultInfoVo.getTriggerStepInstId() + "]";
        MonitorBaseDialog dlg = new MonitorBaseDialog(frame, title, basePanel, ApmMain.prefs, "upa_32.png");
        // When modal, setVisible below blocks until the dialog is disposed, so retVal is read
        // after OK or Cancel.
        dlg.setModal(modal);
        inputPanel.setWindowCloseNotifier(dlg);
        WindowUtil.centerWindow(dlg);
        dlg.setVisible(true);
        return retVal;
    }

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        // Radio clicks only toggle the parameters panel and return, so they never close the
        // dialog.
        if (FINISH_OPT_CMD.equals(command) || RERUN_OPT_CMD.equals(command))
        {
            // The outputs matter only for finishing.
            if (genericParamsPanel != null)
                WindowUtil.setEnabledRecursively(genericParamsPanel, finishRadioBut.isSelected());
            return;
        }
        // Cancel skips the OK branch and closes directly.
        boolean keepOpened = false;
        if (OK_CMD.equals(command))
        {
            try
            {
                WindowUtil.startWaitCursor(this);
                // Set before the call, so a failed attempt still makes the caller refresh.
                retVal = true;
                // There are three paths: rerun by id, finish with the edited outputs held by the
                // parameters panel, or finish by id with no outputs for a non-service step.
                if (rerunRadioBut.isSelected())
                {
                    DialogHelper.forceRunStepInstById(faultInfoVo.getTriggerStepInstId(),
                        faultInfoVo.getFaultObjid(), false, execDomain);
                }
                else if (genericParamsPanel != null)
                {
                    genericParamsPanel.finishStepInst();
                }
                else
                {
                    DialogHelper.forceFinishStepInstById(faultInfoVo.getTriggerStepInstId(),
                        faultInfoVo.getFaultObjid(), Collections.EMPTY_MAP, true, execDomain);
                }
            }
            catch (Exception e)
            {
                // Whether the dialog stays open for another try is decided from the exception.
                keepOpened = DialogHelper.keepPopupOpened(e);
                DialogException dlge = new DialogException(msg.get(4), e, 4);
                ErrorPanel.createErrorDialog((Dialog) WindowUtil.getWindow(this), dlge);
            }
            finally
            {
                // The cursor is restored whether the call succeeds or fails.
                WindowUtil.stopWaitCursor(this);
            }
        }
        // Without a notifier (setWindowCloseNotifier not called), nothing closes the window.
        if (!keepOpened && closeNotifier != null)
            closeNotifier.winDispose();
    }

    public void setWindowCloseNotifier(WindowCloseNotifier notifier)
    {
        closeNotifier = notifier;
    }
}
