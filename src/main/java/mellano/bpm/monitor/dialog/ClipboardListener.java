/*
 * Wires keyboard copy and paste for Swing components to the Web Start clipboard helper, and does
 * nothing unless ApmMain.isInWebStartMode is set. addCopyListeners walks a component tree and
 * attaches a key listener to each text component, tree and table it finds. Each listener turns
 * Ctrl+C, or Ctrl+X where cutting is allowed, into a copy of its selection. addPasteListener binds
 * Ctrl+V on one text component to a paste action. Each entry point and handler catches Throwable
 * and prints it, so clipboard failures do not propagate into the UI.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.WebStartHelperFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

public class ClipboardListener {

	/**
	 * Fires on key press, not on release, with Control held.
	 */
	static private final KeyStroke pasteCN = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
	static private final String pasteCommandCN = "PasteCommand";

	public static void addCopyListeners(Component comp) {
		try {
			if( ApmMain.isInWebStartMode)
				addCopyListenersIntern(comp);
		} catch( Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void addPasteListener(JTextComponent textComponent) {
		try {
			if( ApmMain.isInWebStartMode)
				textComponent.registerKeyboardAction(new TextPasteListener(textComponent), pasteCommandCN, pasteCN, JComponent.WHEN_FOCUSED);			
		} catch( Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Text components, trees and tables are themselves Containers, so they are matched first and
	 * their own children are not walked; only other containers recurse. Only components present at
	 * call time are covered, and each call adds fresh listeners without checking for ones already
	 * attached.
	 */
	private static void addCopyListenersIntern(Component comp) {
		if( comp instanceof JTextComponent) {
			JTextComponent textComponent = (JTextComponent)comp;
			textComponent.addKeyListener(new TextComponentCopyListener(textComponent));
		} else if (comp instanceof JTree) {
			JTree tree = (JTree)comp;
			tree.addKeyListener(new TreeCopyListener(tree));
		} else if (comp instanceof JTable) {
				JTable table = (JTable)comp;
				table.addKeyListener(new TableCopyListener(table));
		} else if( comp instanceof Container) {
			final Component[] childComponents = ((Container)comp).getComponents();
			for( final Component child : childComponents) {
				addCopyListenersIntern(child);
			}
		}
	}

	private static abstract class AbstractCopyListener implements KeyListener {

		public void keyTyped(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			try {
				// Ctrl+X copies the selection exactly like Ctrl+C; this listener does not remove
				// any text.
				if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_C || (e.getKeyCode() == KeyEvent.VK_X && cutEnabled()))) {
					String text = getSelectedText();
					// A null selection, such as no selected tree path or no selected table row,
					// copies nothing.
					if (text != null) {
						WebStartHelperFactory.get().copyStringToClipboard(text);
					}
				}
			} catch( Throwable t) {
				t.printStackTrace();
			}
		}

		protected abstract String getSelectedText();
		protected abstract boolean cutEnabled();
	}

	private static class TextComponentCopyListener extends AbstractCopyListener {
		private final JTextComponent textComponent;

		private TextComponentCopyListener(JTextComponent textComponent) {
			this.textComponent = textComponent;
		}

		protected String getSelectedText() {
			return textComponent.getSelectedText();
		}

		protected boolean cutEnabled() {
			return textComponent.isEditable();
		}
	}
	
	private static class TreeCopyListener extends AbstractCopyListener {
		private final JTree tree;
		private TreeCopyListener(JTree tree) {
			this.tree = tree;
		}

		protected String getSelectedText() {
			final TreePath path = tree.getSelectionPath();
			if( path!=null) {
				Object obj = path.getLastPathComponent();
				if(obj!=null)
					return obj.toString();
			}
			return null;
		}

		protected boolean cutEnabled() {
			return false;
		}
	}

	//*****************************************************************************
	// Table copy listener
	//******************************************************************************

	private static class TableCopyListener extends AbstractCopyListener {
	
		private final JTable table;
	
		private TableCopyListener(JTable table) {
			this.table = table;
		}
		
		protected String getSelectedText() {
			// Only the first selected row is copied, as its cells joined by tabs, with null cells
			// empty; for example, the values a, null and 5 give a, tab, tab, 5. A result of -1
			// means no row is selected.
			final int row = table.getSelectedRow();
			if( row>=0) {
				final TableModel model = table.getModel();
				final int cols = model.getColumnCount();
				final StringBuilder b = new StringBuilder();
				for( int i=0; i < cols; ++i) {
					final Object obj = table.getModel().getValueAt(row, i);
					final String val = obj==null ? "" : obj.toString();
					b.append(val);
					if( i < cols-1)
						b.append('\t');
				}
				return b.toString();
			}			
			return null;
		}

		protected boolean cutEnabled() {
			return false;
		}
	}
	
	//*****************************************************************************
	// Text paste listener
	//******************************************************************************

	private static class TextPasteListener implements ActionListener {
		private final JTextComponent textComponent;

		private TextPasteListener(JTextComponent textComponent) {
			this.textComponent = textComponent;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Pastes only for the registered command and only when the component is editable,
				// so read-only fields ignore Ctrl+V.
				if (pasteCommandCN.equals(e.getActionCommand()) && textComponent.isEditable()) {
					WebStartHelperFactory.get().pasteStringFromClipboard(textComponent);
				}
			} catch( Throwable t) {
				t.printStackTrace();
			}
		}
	}

}
