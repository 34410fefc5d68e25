/*
 * Shows the common about dialog over the given frame, using a localized string from the dialog
 * package's Msg and the upa_32.png icon.
 */
package mellano.bpm.monitor.dialog;

import mellano.epi.common.ui.AboutDialog;
import mellano.epi.common.util.images.IconMgr;

import java.awt.Frame;

public class AboutBox {
	public static void showAboutBox(Frame parent) {
		AboutDialog.showAboutDialog(parent, Msg.def.get(194), IconMgr.getIconByName("upa_32.png"), null);
	}

}
