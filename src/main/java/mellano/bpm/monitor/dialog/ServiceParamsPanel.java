/*
 * Shows a panel for entering the fault parameters of a step instance inside a MonitorBaseDialog
 * with OK and Cancel buttons, and reports through a boolean whether the finish action ran. The
 * createDialog overloads, one for a Dialog owner and one for a Frame owner, clear the shared
 * static retVal. They then call createDialogHelper, which builds the panel, attaches the buttons
 * and the close notifier, and shows the window. The parameter editing and the finish call itself
 * live in ServiceParamsGenericPanel. actionPerformed calls finishStepInst only when the command
 * matches FINISH_STEP_INST_CMD, then disposes the window unless the error handling asks to keep it
 * open.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;

/**
 * This dialog will allow user to specify fault parameters for an APM task.
 */
public class ServiceParamsPanel
    extends CommonInputPanel implements ActionListener
{

  static final long serialVersionUID = 1L;

  /**
   * Set by createDialogHelper to the dialog itself; while it is null, actionPerformed never closes
   * anything.
   */
  WindowCloseNotifier closeNotifier=null;
  static DynamicLocalMsg     msg  = Msg.def;

  /* action command for okButton  */
  public static final String FINISH_STEP_INST_CMD = "FINISH_STEP_INST_CMD";

  /* action command for cancelButton  */
  public static final String CANCEL_CMD = "CANCEL_CMD";

  JButton okButton;
  JButton cancelButton;

  /**
   * Static, so every instance shares it: createDialog resets it before showing the window and
   * reads it after createDialogHelper returns, and actionPerformed sets it when the finish command
   * runs.
   */
  static boolean retVal=false;


  BorderLayout borderLayout1 = new BorderLayout();

  /**
   * Does the actual parameter editing; if its constructor throws, jbInit is skipped and an error
   * dialog with message 179 is shown instead.
   */
  ServiceParamsGenericPanel genericParamsPanel =null;
  public ServiceParamsPanel(String stepInstObjid,
      String stepId, String stepInstName,
      String faultId, String execDomain,Map faultParams,boolean requireMissingParams)
  {
    try {
      genericParamsPanel = new ServiceParamsGenericPanel(stepInstObjid,stepId,
          stepInstName,faultId,execDomain,faultParams,requireMissingParams);
      jbInit();
    }
    catch(Exception ex)
    {
      DialogException dlge = new DialogException(msg.get(179,msg.get(399)),ex,179);
      ErrorPanel.createErrorDialog((java.awt.Dialog)mellano.epi.common.ui.WindowUtil.getWindow(this),dlge);
    }
  }

  void jbInit()
      throws Exception
  {
    setLayout(borderLayout1);
    add(genericParamsPanel,BorderLayout.CENTER);

  }






  /*
  *  creates the dialog window
  */
  public static boolean createDialog(Dialog dlg,String stepInstObjid,
      String stepId,String stepInstName,String faultId,
      String  execDomain,Map faultParams,
      String title,boolean modal,String actionCmd,boolean requireMissingParams)
  {
    // Reset first so that a result from an earlier dialog does not carry over into this call.
    retVal=false;
    createDialogHelper(dlg,stepInstObjid,stepId,stepInstName,faultId,
        execDomain,faultParams,title,modal,actionCmd,requireMissingParams);
    return retVal;
  }

  /*
  *  creates the dialog window
  */

  public static boolean createDialog(Frame frame,String stepInstObjid,
                      String stepId,String stepInstName,String faultId,
                      String  execDomain,Map faultParams,
                      String title,boolean modal,String actionCmd,boolean requireMissingParams)
  {
    retVal=false;
    createDialogHelper(frame,stepInstObjid,stepId,stepInstName,faultId,
                       execDomain,faultParams,title,modal,actionCmd,requireMissingParams);
    return retVal;
 }


 public static void createDialogHelper(Window win,String stepInstObjid,
      String         stepId,String stepInstName,String faultId,
      String  execDomain,Map faultParams,
      String             title,boolean      modal,String actionCmd,boolean requireMissingParams)
   {
    ServiceParamsPanel inputPanel = new ServiceParamsPanel(
        stepInstObjid,stepId,stepInstName,faultId,execDomain,faultParams, requireMissingParams);
    BasePanel          basePanel = new BasePanel(inputPanel);
    // Both buttons use this panel as their listener, so their clicks arrive in actionPerformed.
    inputPanel.okButton  = basePanel.addButton(msg.get(200),
                                               BasePanel.BUTTON_LOCATION_RIGHT,inputPanel);
    inputPanel.cancelButton = basePanel.addButton(msg.get(171),
                                                  BasePanel.BUTTON_LOCATION_RIGHT,
                                                  inputPanel);
    // The OK command comes from the caller; only FINISH_STEP_INST_CMD makes actionPerformed call
    // finishStepInst, and any other value just closes the dialog.
    inputPanel.okButton.setActionCommand(actionCmd);
    inputPanel.cancelButton.setActionCommand(CANCEL_CMD);
     // For example, title "Fault: ", name "Approve" and objid "42" give "Fault: Approve [42]";
     // setTitle below replaces the plain title passed to the constructor with this one.
     String fullTitle = title + stepInstName + " [" +stepInstObjid + "]";
    MonitorBaseDialog dlg = null;
    // The owner is cast to choose the Dialog or Frame constructor; any owner that is not a Dialog
    // takes the Frame cast.
    if (win instanceof Dialog)
      dlg = new MonitorBaseDialog((Dialog)win,title,basePanel,ApmMain.prefs,"upa_32.png");
    else        
      dlg = new MonitorBaseDialog((Frame)win,title,basePanel,ApmMain.prefs,"upa_32.png");
    
    dlg.setTitle(fullTitle);
    inputPanel.setWindowCloseNotifier(dlg);
    dlg.setVisible(true);
  }
  public void actionPerformed(ActionEvent event)
  {
    boolean keepOpened=false;
    String command = event.getActionCommand();
    if (FINISH_STEP_INST_CMD.equals(command))
    {
      try
      {
        // Set before the call, so it stays true even when finishStepInst throws.
        retVal=true;
        genericParamsPanel.finishStepInst();
      }
      catch(Exception e)
      {
        // The exception decides whether the window stays open after the error dialog is shown.
        keepOpened=DialogHelper.keepPopupOpened(e);
        DialogException dlge = new DialogException(msg.get(102,
            genericParamsPanel.getStepInstName(),genericParamsPanel.getStepInstObjid()),e,102);
        ErrorPanel.createErrorDialog((java.awt.Dialog)mellano.epi.common.ui.WindowUtil.getWindow(this),dlge);
      }
    }
    //close the dialog if needed
    if (!keepOpened && closeNotifier!=null)
      closeNotifier.winDispose();
  }
  public void setWindowCloseNotifier(WindowCloseNotifier notifier)
  {
    closeNotifier = notifier;
  }
 
}
