/*
 * Shows read-only information about the current monitor session: the user, the current package,
 * the execution domains, the admin flag, the server mode, and the server's maximum grid and query
 * sizes. createDialog delegates to createDialogHelper. That method builds the panel, wraps it in a
 * BasePanel with a single OK button, places it in a MonitorBaseDialog, fills the fields through
 * init and then shows the window. jbInit builds the layout with every field empty and
 * non-editable. The values come from the ServerInfoVo and MonitorAuthResult captured by the
 * constructor, and pressing OK disposes the window through the close notifier.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorAuthResult;
import mellano.bpm.monitor.valueobject.ServerInfoVo;
import mellano.epi.common.ui.BasePanel;
import mellano.epi.common.ui.CommonInputPanel;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowCloseNotifier;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SessionInfoPanel extends CommonInputPanel implements ActionListener
{

    static final long          serialVersionUID = 1L;
    static DynamicLocalMsg     msg              = Msg.def;
    /**
     * Set by createDialogHelper to the dialog itself; while it is null, actionPerformed closes
     * nothing.
     */
    WindowCloseNotifier        closeNotifier    = null;

    /**
     * Both value objects are stored before jbInit runs, so they are kept even when building the
     * layout fails, and init reads them later.
     */
    ServerInfoVo               m_ServerVo;
    MonitorAuthResult            m_AuthResultVo;

    JButton okButton;
    /**
     * Action command given to the OK button; actionPerformed compares the event's command against
     * it to decide whether to close the window.
     */
    private static final String OK_CMD = "ok";


    JPanel panel1 = new JPanel();
    JLabel userLoginLbl = new JLabel();
    JTextField userNameTxtField = new JTextField();
    JLabel packageLbl = new JLabel();
    JTextField currPackageTxtField = new JTextField();
    JLabel execDomainLbl = new JLabel();
    JTextField execDomainTxtField = new JTextField();
    JLabel serverModeLbl = new JLabel();
    JTextField serverModeTxtField = new JTextField();
    JLabel isAminLbl = new JLabel();
    JTextField isAdminTxtField = new JTextField();
    JLabel maxGridSizeLbl = new JLabel();
    JLabel maxQuerySizeLbl = new JLabel();
    JTextField maxGridSizeTxtField = new JTextField();
    JTextField maxQuerySizeTxtField = new JTextField();


    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();

    public SessionInfoPanel(ServerInfoVo serverVo,MonitorAuthResult authResultVo)
    {
        try {
            m_ServerVo = serverVo;
            m_AuthResultVo = authResultVo;
            // Builds only empty, read-only components; init fills in the values separately.
            jbInit();
        }
        catch (Exception ex) {
            DialogException dlge = new DialogException(msg.get(179,msg.get(411)),ex,
                179);
            ErrorPanel.createErrorDialog(
                (java.awt.Dialog)mellano.epi.common.ui.WindowUtil.getWindow(this),dlge);
        }
    }

    /*
    *  creates the dialog window
    */
    public static boolean createDialog(Frame frame,String title,boolean modal,ServerInfoVo serverVo,MonitorAuthResult authResultVo)
    {
        createDialogHelper(frame,title,modal,serverVo,authResultVo);
        // Always returns true, since the dialog only displays data and has no cancel button.
        return true;
    }

    public static void createDialogHelper(Frame frame,String   title,
        boolean  modal,ServerInfoVo serverVo,MonitorAuthResult authResultVo)
    {
        SessionInfoPanel inputPanel = new SessionInfoPanel(serverVo,authResultVo);
        BasePanel          basePanel = new BasePanel(inputPanel);
        // The panel is the button's listener, so OK clicks reach actionPerformed.
        inputPanel.okButton = basePanel.addButton(msg.get(200),BasePanel.BUTTON_LOCATION_RIGHT,
            inputPanel);
        inputPanel.okButton.setActionCommand(OK_CMD);
        MonitorBaseDialog dlg = new MonitorBaseDialog(frame,title,basePanel,ApmMain.prefs,"upa_32.png");
        inputPanel.setWindowCloseNotifier(dlg);
        mellano.epi.common.ui.WindowUtil.centerWindow(dlg);
        mellano.epi.common.ui.WindowUtil.lockInMinSize(dlg);
        // Fills the fields after the dialog is built and before it becomes visible, so the empty
        // texts left by jbInit are replaced before the window appears; both value objects are
        // dereferenced here.
        inputPanel.init();
        dlg.setVisible(true);
    }

    private void init()
    {
        userNameTxtField.setText(m_AuthResultVo.getUserName());
        maxGridSizeTxtField.setText(String.valueOf(m_ServerVo.getMaxGridSize()));
        maxQuerySizeTxtField.setText(String.valueOf(m_ServerVo.getMaxQuerySize()));
        // A null current package shows message 170 instead of an empty field.
        currPackageTxtField.setText(m_AuthResultVo.getCurrentPackage()==null?msg.get(170):m_AuthResultVo.getCurrentPackage());
        isAdminTxtField.setText(String.valueOf(m_AuthResultVo.isAdmin()));
        // Shows message 177 when the server is in CRM mode and message 198 otherwise.
        serverModeTxtField.setText(m_ServerVo.isCrmMode()?msg.get(177):msg.get(198));
        execDomainTxtField.setText(formatExecDomains(m_ServerVo.getExecDomains()));
    }

    /**
     * Joins the domains with ";" and removes the trailing separator: {"a","b"} builds "a;b;", the
     * last ";" becomes a space giving "a;b ", and trim returns "a;b". An empty array yields "",
     * and a null array throws NullPointerException at length.
     */
    private String formatExecDomains(String[] execDomains)
    {
        StringBuffer retVal = new StringBuffer(30);
        for (int i=0;i<execDomains.length;i++)
            retVal.append(execDomains[i]).append(";");
        // This guard is needed because an empty array leaves an empty buffer, where setCharAt at
        // index -1 would throw.
        if (retVal.toString().endsWith(";"))
            retVal.setCharAt(retVal.length()-1,' ');
        // trim removes the space that replaced the final separator, and also any leading
        // whitespace of the first domain or trailing whitespace of the last.
        return retVal.toString().trim();
    }

    private void jbInit()
        throws Exception
    {
        setLayout(borderLayout1);
        panel1.setLayout(gridBagLayout1);
        // Fixed 250x250 minimum and preferred size; because panel1 sits in the NORTH region, it
        // keeps its preferred height and stretches to the full width.
        panel1.setMinimumSize(new Dimension(250, 250));
        panel1.setPreferredSize(new Dimension(250, 250));
        userLoginLbl.setText(msg.get(412));
        packageLbl.setText(msg.get(406));
        execDomainLbl.setText(msg.get(407));
        serverModeLbl.setText(msg.get(410));
        isAminLbl.setRequestFocusEnabled(true);
        isAminLbl.setText(msg.get(405));
        maxGridSizeLbl.setText(msg.get(408));
        maxQuerySizeLbl.setText(msg.get(409));
        // Each field gets the shared border and background from MainFrame and is made
        // non-editable, so the values are for display only; the text is cleared here and set later
        // by init.
        maxQuerySizeTxtField.setText("");
        maxQuerySizeTxtField.setBorder(MainFrame.custBorder);
        maxQuerySizeTxtField.setBackground(MainFrame.odd);
        maxQuerySizeTxtField.setEditable(false);
        execDomainTxtField.setText("");
        execDomainTxtField.setBorder(MainFrame.custBorder);
        execDomainTxtField.setBackground(MainFrame.odd);
        execDomainTxtField.setEditable(false);
        maxGridSizeTxtField.setText("");
        maxGridSizeTxtField.setBorder(MainFrame.custBorder);
        maxGridSizeTxtField.setBackground(MainFrame.odd);
        maxGridSizeTxtField.setEditable(false);
        isAdminTxtField.setText("");
        isAdminTxtField.setBorder(MainFrame.custBorder);
        isAdminTxtField.setBackground(MainFrame.odd);
        isAdminTxtField.setEditable(false);
        currPackageTxtField.setText("");
        currPackageTxtField.setBorder(MainFrame.custBorder);
        currPackageTxtField.setBackground(MainFrame.odd);
        currPackageTxtField.setEditable(false);
        userNameTxtField.setText("");
        userNameTxtField.setBorder(MainFrame.custBorder);
        userNameTxtField.setBackground(MainFrame.odd);
        userNameTxtField.setEditable(false);
        serverModeTxtField.setText("");
        serverModeTxtField.setBorder(MainFrame.custBorder);
        serverModeTxtField.setBackground(MainFrame.odd);
        serverModeTxtField.setEditable(false);

        // Gaps of 10 pixels between the BorderLayout regions; only NORTH is used.
        borderLayout1.setHgap(10);
        borderLayout1.setVgap(10);
        add(panel1,BorderLayout.NORTH);
        // Labels go in column 0 and fields in column 1, one row per item: 0 user, 1 package, 2
        // exec domains, 3 admin, 4 server mode, 5 max grid size, 6 max query size. The gridy value
        // sets the row order, not the order of the add calls, which is why serverModeLbl is added
        // before isAminLbl yet appears below it.
        panel1.add(userLoginLbl,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(packageLbl,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(execDomainLbl,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(serverModeLbl,
            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(isAminLbl,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        // Fields have weightx 1.0 and HORIZONTAL fill, so they take all extra width, while labels
        // have weight 0 and keep their natural size.
        panel1.add(serverModeTxtField,
            new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(execDomainTxtField,
            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(currPackageTxtField,
            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(userNameTxtField,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(isAdminTxtField,
            new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));


        // The two size rows continue below the server mode row at row 4.
        panel1.add(maxGridSizeLbl,
            new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(maxQuerySizeLbl,
            new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(maxGridSizeTxtField,
            new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(maxQuerySizeTxtField,
            new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    /**************************************************************************
    *                         Listeners
    **************************************************************************/

    public void actionPerformed(ActionEvent event)
    {
        // Any command other than OK_CMD is ignored and the window stays open.
        String command = event.getActionCommand();
        if ( OK_CMD.equals(command) && closeNotifier!=null )
            closeNotifier.winDispose();
    }

    public void setWindowCloseNotifier(WindowCloseNotifier notifier)
    {
        closeNotifier = notifier;
    }
}
