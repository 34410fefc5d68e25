/*
 * Lays out a read-only grid of one fault's details and fills it from a FaultInfoVo. jbInit places
 * rows 0 to 2 as two label/field pairs each, rows 3 to 5 as a label and a value spanning columns 1
 * to 3, and row 6 as the resolver sub-panel across all four columns. It then sets nextContentRow
 * to 7, which addContent uses so that caller components stack below the details in call order.
 * setFaultInfo writes every field, blanking them all for null and showing the "not available" text
 * for single missing values through toText.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Read-only details of one fault: objid, status, cause, code, time, fix kind, message, path to
 * the fault, stack trace and the resolver process instance. Used for the selected fault of the
 * faults tab and for the error of a step instance. Callers may append their own components below
 * the details with {@link #addContent(JComponent)}.
 */
public class FaultInfoPanel extends JPanel
{
    static final long serialVersionUID = 1L;
    private static final DynamicLocalMsg msg = Msg.def;

    private JLabel faultObjidLbl = new JLabel();
    private JTextField faultObjidTxtField = new JTextField();
    private JLabel faultStatusLbl = new JLabel();
    private JTextField faultStatusTxtField = new JTextField();
    private JLabel faultCauseLbl = new JLabel();
    private JTextField faultCauseTxtField = new JTextField();
    private JLabel faultCodeLbl = new JLabel();
    private JTextField faultCodeTxtField = new JTextField();
    private JLabel faultDateLbl = new JLabel();
    private JTextField faultDateTxtField = new JTextField();
    private JLabel faultFixKindLbl = new JLabel();
    private JTextField faultFixKindTxtField = new JTextField();
    private JLabel pathToFaultLbl = new JLabel();
    private JTextField pathToFaultTxtField = new JTextField();
    private JLabel msgLbl = new JLabel();
    /**
     * Two rows by 20 columns as an initial size; the scroll pane's preferred size below governs
     * the space it gets.
     */
    private JTextArea msgTxtArea = new JTextArea(2, 20);
    private JScrollPane msgScrollPane = new JScrollPane();
    private JLabel stackTraceLbl = new JLabel();
    private JTextArea stackTraceTxtArea = new JTextArea(3, 20);
    private JScrollPane stackTraceScrollPane = new JScrollPane();
    /**
     * The resolver sub-panel has its own four-column grid, separate from the outer one.
     */
    private JPanel resolverPanel = new JPanel(new GridBagLayout());
    private TitledBorder resolverBorder = null;
    private JLabel resProcInstObjidLbl = new JLabel();
    private JTextField resProcInstObjidTxtField = new JTextField();
    private JLabel resProcessNameLbl = new JLabel();
    private JTextField resProcessNameTxtField = new JTextField();
    /** Grid row that the next component given to addContent goes to. */
    private int nextContentRow = 0;

    public FaultInfoPanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            // A construction failure is reported, and the panel is left as far as it got built.
            DialogException dlge = new DialogException(msg.get(179, msg.get(312)), ex, 179);
            ErrorPanel.createErrorDialog((Frame) WindowUtil.getWindow(this), dlge);
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        faultObjidLbl.setText(msg.get(319));
        faultStatusLbl.setText(msg.get(321));
        faultCauseLbl.setText(msg.get(315));
        faultCodeLbl.setText(msg.get(316));
        faultDateLbl.setText(msg.get(317));
        faultFixKindLbl.setText(msg.get(318));
        pathToFaultLbl.setText(msg.get(331));
        msgLbl.setText(msg.get(328));
        stackTraceLbl.setText(msg.get(337));
        resProcInstObjidLbl.setText(msg.get(332));
        resProcessNameLbl.setText(msg.get(333));

        // All value components get the same read-only look; the text areas also take the text area
        // font.
        JTextField[] fields = {faultObjidTxtField, faultStatusTxtField, faultCauseTxtField,
            faultCodeTxtField, faultDateTxtField, faultFixKindTxtField, pathToFaultTxtField,
            resProcInstObjidTxtField, resProcessNameTxtField};
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setEditable(false);
            fields[i].setBorder(MainFrame.custBorder);
            fields[i].setBackground(MainFrame.odd);
        }
        JTextArea[] areas = {msgTxtArea, stackTraceTxtArea};
        for (int i = 0; i < areas.length; i++)
        {
            areas[i].setEditable(false);
            areas[i].setBorder(MainFrame.custBorder);
            areas[i].setBackground(MainFrame.odd);
            areas[i].setFont(ApmMain.textAreaFont);
        }
        msgScrollPane.getViewport().add(msgTxtArea, null);
        // Preferred heights of 40 and 60 px give the stack trace more room at first, while the
        // equal weighty of 0.5 on rows 4 and 5 splits any extra height evenly between them.
        msgScrollPane.setPreferredSize(new Dimension(100, 40));
        stackTraceScrollPane.getViewport().add(stackTraceTxtArea, null);
        stackTraceScrollPane.setPreferredSize(new Dimension(100, 60));

        resolverBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            msg.get(336), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
            ApmMain.labelsFont);
        resolverPanel.setBorder(resolverBorder);
        // The resolver shows two label/field pairs in one row, and the fields, with weightx 1.0,
        // share the width.
        resolverPanel.add(resProcInstObjidLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        resolverPanel.add(resProcInstObjidTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        resolverPanel.add(resProcessNameLbl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        resolverPanel.add(resProcessNameTxtField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        // Two label/value pairs per row for the short values.
        addPair(faultObjidLbl, faultObjidTxtField, 0, 0);
        addPair(faultStatusLbl, faultStatusTxtField, 2, 0);
        addPair(faultCauseLbl, faultCauseTxtField, 0, 1);
        addPair(faultCodeLbl, faultCodeTxtField, 2, 1);
        addPair(faultDateLbl, faultDateTxtField, 0, 2);
        addPair(faultFixKindLbl, faultFixKindTxtField, 2, 2);
        // The value spans gridwidth 3 (columns 1 to 3), so it lines up with the right edge of the
        // two-pair rows above, which use columns 0 to 3.
        add(pathToFaultLbl, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(pathToFaultTxtField, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // NORTHWEST keeps the label level with the top line of the multi-line area beside it.
        add(msgLbl, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(msgScrollPane, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(stackTraceLbl, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(stackTraceScrollPane, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.5
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        // weighty 0 keeps the resolver from growing, so all extra height goes to the message and
        // stack trace rows.
        add(resolverPanel, new GridBagConstraints(0, 6, 4, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // Row 7 is the first free row after the resolver row.
        nextContentRow = 7;
    }

    /**
     * The label goes in column col and the field in col + 1, taking weightx 1.0 so the fields
     * absorb spare width; e.g. col 2, row 0 puts the label at (2,0) and the field at (3,0).
     */
    private void addPair(JLabel label, JTextField field, int col, int row)
    {
        add(label, new GridBagConstraints(col, row, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(field, new GridBagConstraints(col + 1, row, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Appends a component below the fault details (and below any component added before it),
     * across the whole width of the panel.
     */
    public void addContent(JComponent content)
    {
        // The post-increment gives the first call row 7 and the next row 8, each spanning all four
        // columns with no vertical weight.
        add(content, new GridBagConstraints(0, nextContentRow++, 4, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // A component added after the panel is shown needs a new layout pass.
        revalidate();
    }

    /**
     * Shows the given fault; null blanks every field.
     */
    public void setFaultInfo(FaultInfoVo vo)
    {
        // With no fault, fields are blanked with empty text rather than the "not available" text
        // that toText gives a single missing value.
        if (vo == null)
        {
            faultObjidTxtField.setText("");
            faultStatusTxtField.setText("");
            faultCauseTxtField.setText("");
            faultCodeTxtField.setText("");
            faultDateTxtField.setText("");
            faultFixKindTxtField.setText("");
            pathToFaultTxtField.setText("");
            msgTxtArea.setText("");
            stackTraceTxtArea.setText("");
            resProcInstObjidTxtField.setText("");
            resProcessNameTxtField.setText("");
            return;
        }
        // The objid, message and stack trace skip toText, so a null one is never shown as the "not
        // available" text.
        faultObjidTxtField.setText(vo.getFaultObjid());
        faultStatusTxtField.setText(toText(vo.getFaultStatus()));
        faultCauseTxtField.setText(toText(vo.getFaultCause()));
        faultCodeTxtField.setText(toText(vo.getFaultCode()));
        faultDateTxtField.setText(DialogHelper.formatDate(vo.getFaultTime()));
        faultFixKindTxtField.setText(toText(vo.getFaultFixKind()));
        pathToFaultTxtField.setText(toText(vo.getPathToFault()));
        msgTxtArea.setText(vo.getFaultMsg());
        // Moving the caret to 0 makes a long message or trace show from its start.
        msgTxtArea.setCaretPosition(0);
        stackTraceTxtArea.setText(vo.getStackTrace());
        stackTraceTxtArea.setCaretPosition(0);
        resProcInstObjidTxtField.setText(toText(vo.getResolverProcInstId()));
        resProcessNameTxtField.setText(toText(vo.getResolverProcessName()));
    }

    /**
     * Missing values read as the shared "not available" text.
     */
    private static String toText(Object value)
    {
        // e.g. a null fix kind shows message 195, and any other value shows its toString().
        return (value == null) ? msg.get(195) : value.toString();
    }
}
