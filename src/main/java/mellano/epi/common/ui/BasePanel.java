/*
 * Wraps a CommonInputPanel with a button bar below it, split into a left and a right button group.
 * The constructor stores the input panel and calls jbInit once, which puts the input panel in the
 * center and the button bar to the south, with small spacer panels around the groups. addButton
 * fills the groups, and the first button added to the right group becomes the default button.
 */
package mellano.epi.common.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BasePanel extends JPanel
{
    static final long serialVersionUID = 1;

    /**
     * addButton accepts only these two values; any other location returns null without creating a
     * button.
     */
    public static int BUTTON_LOCATION_RIGHT = 0;
    public static int BUTTON_LOCATION_LEFT = 1;


    CommonInputPanel inputPanel = null;
    JPanel leftPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel westPanel = new JPanel();
    JPanel buttonsPanel = new JPanel();
    JPanel rightButtonPanel = new JPanel();
    JPanel eastPanel = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel leftButtonPanel = new JPanel();
    JPanel southPanel = new JPanel();
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel northPanel = new JPanel();
    GridLayout gridLayout2 = new GridLayout();
    JPanel rightPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();

    JButton defaultButton;

    /**
     * Any exception from jbInit is printed and swallowed, so the constructor still returns,
     * possibly with a partly built layout.
     */
    public BasePanel(CommonInputPanel panel)
    {
        try
        {
            inputPanel = panel;
            // The input panel must be stored before jbInit runs, because jbInit adds it to the
            // center.
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards to the input panel; the base CommonInputPanel then calls cancel, which saves
     * preferences.
     */
    public void windowClosing(WindowEvent e)
    {
        inputPanel.windowClosing(e);
    }
    void jbInit() throws Exception
    {
        westPanel.setLayout(borderLayout1);
        leftPanel.setPreferredSize(new Dimension(10, 10));
        leftPanel.setMinimumSize(new Dimension(10, 10));
        leftPanel.setMaximumSize(new Dimension(10, 32767));
        buttonsPanel.setLayout(borderLayout2);
        buttonsPanel.setBorder(null);
        rightButtonPanel.setLayout(gridLayout1);
        eastPanel.setLayout(borderLayout4);
        // With one row and zero columns, each added button becomes a new equal-width column, with
        // 5-pixel gaps between buttons.
        gridLayout1.setHgap(5);
        gridLayout1.setRows(1);
        gridLayout1.setVgap(0);
        leftButtonPanel.setLayout(gridLayout2);
        // The north and south spacers are 10 pixels tall, so the button row sits 10 pixels below
        // the input panel and 10 above the bottom edge.
        southPanel.setMaximumSize(new Dimension(32767, 10));
        southPanel.setMinimumSize(new Dimension(10, 10));
        southPanel.setPreferredSize(new Dimension(10, 10));
        northPanel.setMaximumSize(new Dimension(32767, 10));
        northPanel.setMinimumSize(new Dimension(10, 10));
        northPanel.setPreferredSize(new Dimension(10, 10));
        gridLayout2.setHgap(5);
        gridLayout2.setRows(1);
        gridLayout2.setVgap(0);
        rightPanel.setMaximumSize(new Dimension(10, 32767));
        this.setLayout(borderLayout3);
        buttonsPanel.add(centerPanel,  BorderLayout.CENTER);
        buttonsPanel.add(southPanel,  BorderLayout.SOUTH);
        buttonsPanel.add(westPanel, BorderLayout.WEST);
        westPanel.add(leftPanel, BorderLayout.WEST);
        westPanel.add(leftButtonPanel, BorderLayout.CENTER);
        buttonsPanel.add(eastPanel, BorderLayout.EAST);
        eastPanel.add(rightPanel, BorderLayout.EAST);
        eastPanel.add(rightButtonPanel, BorderLayout.CENTER);
        buttonsPanel.add(northPanel,  BorderLayout.NORTH);
        this.add(inputPanel, BorderLayout.CENTER);
        this.add(buttonsPanel, BorderLayout.SOUTH);
    }

    public JButton addButton(String butText, int location, ActionListener listener)
    {
        if(location != BUTTON_LOCATION_RIGHT && location != BUTTON_LOCATION_LEFT)
            return null;

        JButton but = new JButton();
        but.setMargin(new Insets(2,5,2,5));


        but.setText(butText);
        if(listener != null)
            but.addActionListener(listener);
        // Only right-group buttons can become the default: the first one added keeps that role,
        // and later ones never replace it.
        if(location == BUTTON_LOCATION_RIGHT)
        {
            rightButtonPanel.add(but, null);
            if(defaultButton == null)
                defaultButton = but;
        }
        else
            leftButtonPanel.add(but, null);

        return but;
    }

    /**
     * Returns null until a button has been added to the right group.
     */
    public JButton getDefaultButton()
    {
        return defaultButton;
    }

    public void setVisible(boolean aFlag)
    {
        super.setVisible(aFlag);
    }
}
