package mellano.epi.common.ui;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the user's web browser.
 */
public class BrowserLauncher
{
    private BrowserLauncher()
    {
    }

    /**
     * Opens the given URL in the system's default browser.
     *
     * @param url the address to open
     * @throws Exception when no browser could be started for it
     */
    public static void openURL(String url) throws Exception
    {
        // Parsed first, so a malformed URL fails with URISyntaxException before any browser or
        // process is started.
        URI uri = new URI(url);
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            Desktop.getDesktop().browse(uri);
            return;
        }
        // Without desktop support the platform's own launcher is started.
        String osName = System.getProperty("os.name", "").toLowerCase();
        String[] cmd;
        if (osName.startsWith("windows"))
        {
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
        }
        else if (osName.startsWith("mac"))
        {
            cmd = new String[] {"open", uri.toString()};
        }
        else
        {
            cmd = new String[] {"xdg-open", uri.toString()};
        }
        // The command is started and not waited on; an exception comes only when the command
        // itself cannot be started.
        Runtime.getRuntime().exec(cmd);
    }
}
