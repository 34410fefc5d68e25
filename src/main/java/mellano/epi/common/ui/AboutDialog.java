package mellano.epi.common.ui;

import mellano.bpm.monitor.dialog.ClipboardListener;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.Sys;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static class to manage the displaying of the "about" dialog.
 *
 */
public class AboutDialog
{
  private static final Log s_Log =
    LogManagerFactory.get().find(AboutDialog.class);

  /**
   * Show the dialog
   *
   * @param parentFrame  Parent frame
   * @param appName      Application name
   * @param icon         Icon image to display on the dialog
   * @param licenseInfo  Third party license information
   */
  public static void showAboutDialog(Component parentFrame,
                                     String    appName,
                                     ImageIcon icon,
                                     String    licenseInfo)
  {
    // The panel is built fresh on every call, so nothing is shared between dialogs; it is
    // transparent so the option pane background shows through.
    JPanel aboutPanel = new JPanel();
    aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));
    aboutPanel.setOpaque(false);

    // Add app name: bold, biggish font
    JLabel title = new  JLabel(appName);
    Font   font = title.getFont();
    // Keeps the current font family and adds two points to its size, e.g. 12 becomes a bold 14.
    title.setFont(new Font(font.getName(), Font.BOLD, font.getSize() + 2));

    aboutPanel.add(title);
    // A label holding one space serves as a blank line between groups in the vertical box.
    aboutPanel.add(new JLabel(" "));

    // Add copyright
    aboutPanel.add(new JLabel(Msg.def.get(77)));

    // Hyperlink for the website
    final String homeUrl = Msg.def.get(70);
    JLabel www = new JLabel(homeUrl);
    // The label only looks like a link; this listener is what opens the browser on a click.
    www.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        try {
          BrowserLauncher.openURL(homeUrl);
        }
        catch (Exception ex) {
          // A failure to open the browser is only logged, never shown, so the dialog stays usable.
          if (s_Log.canLogError()) {
            s_Log.error(Msg.def.get(76,
                                    homeUrl), ex);
          }
        }
      }
    });
    www.setForeground(Color.blue);
    aboutPanel.add(www);
    aboutPanel.add(new JLabel(" "));

    // Version and build date come from system properties; if one is unset, the message gets null
    // as its argument.
    Properties props = Sys.getProperties();
    // Add version text
    aboutPanel.add(new JLabel(Msg.def.get(74,
                                          props.getProperty("epi.version"))));

    // Add build date
    aboutPanel.add(new JLabel(Msg.def.get(73,
                                          props.getProperty("epi.build.date"))));
    aboutPanel.add(new JLabel(" "));

    // Add text area for third party license stuff
    if (licenseInfo == null) {
    	// With no license text passed in, a default message fills the text area.
    	licenseInfo = Msg.def.get(75);
    }
    JTextArea license = new JTextArea();
    license.setColumns(4);
    license.setRows(4);
    license.setLineWrap(false);
    license.setWrapStyleWord(false);
    license.setEditable(false);
    license.setText(licenseInfo);
    // The read-only area takes the panel's background so it reads as part of the dialog.
    license.setBackground(aboutPanel.getBackground());

    JScrollPane scrollPane = new JScrollPane(license);
    aboutPanel.add(scrollPane);

    // Registered after all children are added, so the copy listeners reach every label and the
    // text area.
    ClipboardListener.addCopyListeners(aboutPanel);

    JOptionPane.showMessageDialog(parentFrame, aboutPanel, appName,
                                  JOptionPane.PLAIN_MESSAGE, icon);
  }
}
