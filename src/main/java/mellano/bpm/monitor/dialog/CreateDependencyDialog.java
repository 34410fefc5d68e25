/*
 * Modal dialog in which the user picks the status a dependent step must wait for before a
 * dependency on a prerequisite endpoint is created. The constructor stores both endpoints, builds
 * the form through jbInit, then packs and centers the window. The combo's choices depend on the
 * dependent's current status, and a label restates the pending dependency whenever the selection
 * changes. OK calls DialogHelper.createDependency with both object ids and the chosen status. The
 * dialog closes only when that call succeeds, after which getDependencyId returns the new id.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.StepInstStatus;
import mellano.bpm.monitor.valueobject.DependencyEndpoint;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class CreateDependencyDialog extends JDialog {
  static final long serialVersionUID = 1L;
  static DynamicLocalMsg msg = Msg.def;
  // variables
  private JFrame parentFrame;
  /**
   * Assigned only in the constructor: prereq supplies the id and name of the step being depended
   * on, and dependent supplies those of the step that waits.
   */
  private DependencyEndpoint prereq;
  private DependencyEndpoint dependent;
  /**
   * Stays null until createDependency succeeds, so a cancelled or failed dialog leaves it null.
   */
  private String dependencyId;
  // UI variables
  JLabel statusLabel = new JLabel();
  JLabel detailsLabel = new JLabel();  
  JComboBox statusCombo = new JComboBox();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel mainPanel = new JPanel();
  JPanel buttonsPanel = new JPanel();

  public CreateDependencyDialog(JFrame frame, DependencyEndpoint prereq, DependencyEndpoint dependent) {
    // The true flag makes the dialog modal, so a caller that shows it with setVisible(true) blocks
    // until dispose and can then read getDependencyId.
    super(frame, msg.get(64), true);
    parentFrame = frame;
    this.prereq = prereq;
    this.dependent = dependent;
    jbInit();
    pack();
    WindowUtil.centerWindow(this);
    WindowUtil.lockInMinSize(this);
  }
  /**
   * UI initialization
   */
  private void jbInit() {    
    mainPanel.setLayout(new GridBagLayout());
    buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    statusLabel.setText(msg.get(63));
    okButton.setText(msg.get(200));
    cancelButton.setText(msg.get(171));
    // combo
    setStatusCombo();
    updateDetails();
    // panel
    getContentPane().add(mainPanel);
    mainPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
    mainPanel.add(statusCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
    mainPanel.add(detailsLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
    buttonsPanel.add(okButton);
    buttonsPanel.add(cancelButton);
    mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 136, 14, 8), 7, 3));
    // listeners
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A false result means the error has already been shown, so the dialog stays open for
        // another try.
        if (createDependency()) dispose();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    // Pressing Enter anywhere in the dialog activates OK.
    getRootPane().setDefaultButton(okButton);
    // clipboard listener
    ClipboardListener.addCopyListeners(this);
  }  
  /**
   * UI update goodie - combo content
   */
  private void setStatusCombo() {
    statusCombo.setEditable(false);
    StepInstStatus status = dependent.getStepInstStatus();
    // Only a dependent whose status value is at or below dependencyUnsatisfiedEnumValCN, and is
    // not doubtfulCN, may choose between available and finished; any other status gets finished
    // alone in a disabled combo.
    if (status.value <= StepInstStatus.dependencyUnsatisfiedEnumValCN && status != StepInstStatus.doubtfulCN) {
      statusCombo.addItem(StepInstStatus.availableCN);
      statusCombo.addItem(StepInstStatus.finishedCN);
      statusCombo.setEnabled(true);
      // The listener is attached after the items are added, so filling the combo does not fire it;
      // jbInit sets the first details text by calling updateDetails directly.
      statusCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateDetails();
        }      
      });
    } else {
      statusCombo.addItem(StepInstStatus.finishedCN);
      statusCombo.setEnabled(false);
    }
    // setting renderer
    statusCombo.setRenderer(new DefaultListCellRenderer(){
      private static final long serialVersionUID = 1L;
      // renderer - better presentation
      public Component getListCellRendererComponent(JList list, 
                                                    Object value,
                                                    int index, 
                                                    boolean isSelected,                                                                                                                
                                                    boolean cellHasFocus) {
        // The superclass call supplies the selection colors and focus border; only the text is
        // replaced with the status name in the default locale.
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        StepInstStatus status = (StepInstStatus)value;
        label.setText(status.toString(Locale.getDefault()));
        return label;
      }
    });      
  }
  /**
   * UI update goodie - combo details
   */
  private void updateDetails() {
    StepInstStatus status = (StepInstStatus)statusCombo.getSelectedItem();
    // The message receives the dependent's name, the selected status and the prerequisite's name,
    // in that order.
    detailsLabel.setText(msg.get(62, dependent.getName(), status.toString(Locale.getDefault()), prereq.getName()));
  }
  /**
   * Creating dependency
   */
  private boolean createDependency() {
    // getting selected status
    StepInstStatus status = (StepInstStatus)statusCombo.getSelectedItem();
    // creating dependency
    try {
      // The wait cursor goes on the parent frame, and the finally block removes it on success and
      // on failure alike.
      WindowUtil.startWaitCursor(parentFrame);
      dependencyId = DialogHelper.createDependency(prereq.getObjid(), dependent.getObjid(), status);
      return true;
    } catch(Exception e) {
      // Any exception from the helper is reported here and turned into false, so dependencyId is
      // not assigned.
      ErrorPanel.createErrorDialog(parentFrame, e.getLocalizedMessage(), e);
      return false;
    } finally {
      WindowUtil.stopWaitCursor(parentFrame);
    }
  } 
  /**
   * Method retrieves dependency ID.
   * @return ID of the created dependency, or null if none was created
   */
  public String getDependencyId() {
    return dependencyId;
  }
}
