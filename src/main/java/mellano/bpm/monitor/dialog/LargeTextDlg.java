package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/***
 * Generic dialog class to display a field with possibly a large amount of text
 * 
 ***/
public class LargeTextDlg extends JDialog {
  /**
   * Class comment: a dialog that shows read-only text in a scrolling area with a single close
   * button, and it is laid out once when it is constructed.
   */
  static final long serialVersionUID = 1L;

  static DynamicLocalMsg msg = Msg.def;

  /**
   * The lookup runs once when the class loads, so changing the message source later does not
   * change this value. The constructors take their own title and shadow it.
   */
  static final String title = msg.get(194);

  JPanel panel1 = new JPanel();

  JPanel jPanel1 = new JPanel();

  JPanel jPanel2 = new JPanel();

  JScrollPane jScrollPane1 = new JScrollPane();

  JButton closeBut = new JButton();

  FlowLayout flowLayout1 = new FlowLayout();

  BorderLayout borderLayout1 = new BorderLayout();

  JTextArea jTextArea1 = new JTextArea();

  GridBagLayout gridBagLayout1 = new GridBagLayout();

  String displayValue;

  /**
   * Dialog constructor to show the specified text in the specified dialog
   * window
   * 
   * @param frame
   *          the parent Frame for this dialog window
   * @param title
   *          the title for this dialog window
   * @param value
   *          the text to display in this dialog window
   * @param modal
   *          when true, the dialog is shown modal
   */
  public LargeTextDlg(Frame frame, String title, String value, boolean modal) {
    super(frame, title, modal);
    // The text is kept here and only placed into the text area after jbInit has built the
    // components.
    displayValue = value;
    try {
      jbInit();
      pack();
      // The fixed size replaces the size chosen by pack, so every instance opens at 400x300
      // whatever the length of the text.
      setSize(400, 300);
      jTextArea1.setText(displayValue);
      // Moving the caret to 0 keeps the view scrolled to the top. Without it, a long text would
      // open scrolled to the end where setText left the caret.
      jTextArea1.setCaretPosition(0);
    }
    catch (Exception ex) {
      // A failure during setup is reported through an error dialog and is not thrown. The caller
      // still receives the dialog, even if it is only partly built.
      DialogException dlge = new DialogException(msg.get(179, title), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * Dialog constructor to show the specified text in the specified dialog
   * window
   * 
   * @param dlg
   *          the parent Dialog for this dialog window
   * @param title
   *          the title for this dialog window
   * @param value
   *          the text to display in this dialog window
   * @param modal
   *          when true, the dialog is shown modal
   */
  public LargeTextDlg(Dialog dlg, String title, String value, boolean modal) {
    super(dlg, title, modal);
    displayValue = value;
    try {
      jbInit();
      pack();
      setSize(400, 300);
      // Unlike the Frame-parented constructor, this one does not reset the caret position, so the
      // view may open scrolled away from the start of the text.
      jTextArea1.setText(displayValue);
    }
    catch (Exception ex) {
      DialogException dlge = new DialogException(msg.get(179, title), ex, 179);
      ErrorPanel.createErrorDialog(this, dlge);
    }
  }

  /**
   * Dialog constructor to show the specified text in the specified dialog
   * window - shows as a modal dialog
   * 
   * @param parentFrame
   *          the parent Frame for this dialog window
   * @param title
   *          the title for this dialog window
   * @param value
   *          the text to display in this dialog window
   */
  public LargeTextDlg(Frame parentFrame, String title, String value) {
    this(parentFrame, title, value, true);
  }

  /**
   * Dialog constructor to show the specified text in the specified dialog
   * window - shows as a modal dialog
   * 
   * @param parentDlg
   *          the parent Dialog for this dialog window
   * @param title
   *          the title for this dialog window
   * @param value
   *          the text to display in this dialog window
   */
  public LargeTextDlg(Dialog parentDlg, String title, String value) {
    this(parentDlg, title, value, true);
  }

  /**
   * Builds the layout: the scrolling text fills row 0 and takes all extra space, while the button
   * row at row 1 only stretches horizontally.
   */
  private void jbInit() throws Exception {
    panel1.setLayout(gridBagLayout1);
    jPanel2.setLayout(flowLayout1);
    jPanel1.setLayout(borderLayout1);
    closeBut.setText(msg.get(172));

    closeBut.addActionListener(new LargeTextDlg_closeBut_actionAdapter(this));
    jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jTextArea1.setFont(ApmMain.textAreaFont);
    jTextArea1.setBorder(MainFrame.custBorder);
    jTextArea1.setBackground(MainFrame.odd);
    jTextArea1.setEditable(false);
    this.getContentPane().add(panel1);
    panel1.add(
        jPanel1,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
            5, 5, 5), 100, 100));
    jScrollPane1.getViewport().add(jTextArea1, null);
    jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    panel1.add(jPanel2,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    jPanel2.add(closeBut, null);
    // Making Close the default button lets Enter close the dialog.
    this.getRootPane().setDefaultButton(closeBut);
    ClipboardListener.addCopyListeners(this);
  }

  /**
   * Hides the dialog and then releases its native resources. The dialog is not meant to be shown
   * again after this.
   */
  void closeBut_actionPerformed(ActionEvent e) {
    this.setVisible(false);
    dispose();
  }

  class LargeTextDlg_closeBut_actionAdapter implements ActionListener {
    LargeTextDlg adaptee;

    LargeTextDlg_closeBut_actionAdapter(LargeTextDlg adaptee) {
      this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      adaptee.closeBut_actionPerformed(e);
    }
  }
}
