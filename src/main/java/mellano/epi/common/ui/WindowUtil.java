package mellano.epi.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

/**
 *  This class contains some informations and helper methods.
 */
public class WindowUtil
{
    
    // cursors for different cases
    private static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
    /**
     * Shared by the glass-pane wait-cursor helpers below.
     */
    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    
    /**
     * Center a window on the screen. A window larger than the screen is placed at the
     * top-left corner of the screen.
     * 
     * @param win The Window to be centered.
     */
    public static void centerWindow(Window win)
    {
        // compute top-left co-ordinates
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winSize = win.getSize();

        // Clamping to the screen keeps the offsets from going negative, so an oversized window
        // lands at 0,0.
        if (winSize.height > screenSize.height) winSize.height = screenSize.height;
        if (winSize.width > screenSize.width) winSize.width = screenSize.width;
        win.setLocation((screenSize.width - winSize.width) / 2, (screenSize.height - winSize.height) / 2);
    }
    
    
    /**
     * Walks up the parent chain and returns the first enclosing Window, the component itself if it
     * is one, or null if there is none.
     */
    public static Window getWindow(Component compObj)
    {
        Window window = null;
        while (compObj != null)
        {
            if (compObj instanceof Window)
            {
                window = (Window)compObj;
                break;
            }
            compObj = compObj.getParent();
        }
         
        return window;
        
    }
    
    /** 
     * JDialogHideFrameListner implements a ComponentListener, when added to a JDialog it keeps
     * keeps its parent JFrame opetions in sync with the JDialog movements 
     */
    public static class JDialogHideFrameListner implements ComponentListener
    {
        private JDialog dlg = null;
        
        public JDialogHideFrameListner(JDialog dlg)
        {
            this.dlg = dlg;
        }

        public void componentResized(ComponentEvent e)
        {
            // This assumes the dialog's parent is a Frame; any other owner makes this cast throw.
            Frame frame = (Frame)dlg.getParent();
            frame.setLocation(dlg.getX(), dlg.getY());
        }

        public void componentMoved(ComponentEvent e)
        {
            Frame frame = (Frame)dlg.getParent();
            frame.setLocation(dlg.getX(), dlg.getY());
        }

        public void componentShown(ComponentEvent e)
        {
            Frame frame = (Frame)dlg.getParent();
            frame.setLocation(dlg.getX(), dlg.getY());
            frame.setVisible(true);
        }

        public void componentHidden(ComponentEvent e)
        {
            Frame frame = (Frame)dlg.getParent();
            frame.setVisible(false);
        }
      }
   
    
    /**
     * Keeps the parent frame of a given JDialog at the dialog's position, showing it
     * while the dialog is shown and hiding it when the dialog is hidden.
     * 
     * @param dlg The dialog whose parent frame is tied to it.
     */
    public static void hideParentFrame(JDialog dlg)
    {
        dlg.addComponentListener(new JDialogHideFrameListner(dlg));
    }
    
    
    /**
     * Lock this window to a minimum size (i.e. prevent it from being minimized any further).
     * There are two ways to determine the minimum size of the window (both are used):
     * 1. The window's minimum size (if set explicitly in designer).
     * 2. 100x100
     * 
     * @param win the window to lock
     */
    public static void lockInMinSize(Window win)
    {
    	// The minimum size is read once, so later changes to it are not picked up by the listener.
    	final int minWidth = Math.max(100, win.getMinimumSize().width);
    	final int minHeight = Math.max(100, win.getMinimumSize().height);
    	    	
    	win.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event)
			{    	
				Component comp = event.getComponent();				
				// The size is set back only when it falls below the limit; setSize fires another
				// resize event, but that one passes the check.
				if (comp.getWidth() < minWidth || comp.getHeight() < minHeight)
				{
	    			comp.setSize(
	    					Math.max(minWidth, comp.getWidth()),
	    					Math.max(minHeight, comp.getHeight()));
				}
			}
		});
    }
    
    
    
    /**
     * Set the position of a window, moving it back so that its bottom-right corner
     * does not go past the screen.
     * 
     * @param win the window to be relocated
     * @param location the new location; null is ignored
     */
    public static void setLocation(Window win, Point location)
    {
    	if (location != null)
    	{
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension winSize = win.getSize();
	        
	        // Only the right and bottom edges are limited, so a negative or oversized location can
	        // still leave the window off the top or left of the screen. The passed Point is
	        // changed in place.
	        location.x = Math.min(location.x, screenSize.width - winSize.width);
	        location.y = Math.min(location.y, screenSize.height - winSize.height);
	        
	        win.setLocation(location);
    	}
        
    }
    
    
    

    /**
     * Recoursively enables/disables components contained in given container, including the container itself.
     */
	public static void setEnabledRecursively(Container container, boolean enabled)
	{
	    container.setEnabled(enabled);

	    int cnt = container.getComponentCount();
	    for (int i=0; i<cnt; i++) {
	        Component child = container.getComponent(i);
	        // Each container also enables itself through the recursive call, so every component is
	        // set exactly once.
	        if (child instanceof Container) {
	            setEnabledRecursively((Container)child, enabled);
	        } else {
	            child.setEnabled(enabled);
	        }
	    }
	}	

	
	/**
	 * Create a JOptionPane with a max width of x characters per line.
	 * 
	 * @param maxCharactersPerLine the max number of characters to allow before a wrap.
	 * @return the new JOptionPane.
	 */
	public static JOptionPane getNarrowOptionPane(final int maxCharactersPerLine)
	{
		// The override makes JOptionPane wrap message text at the given number of characters.
		class NarrowOptionPane extends JOptionPane
	    {
	    	  static final long serialVersionUID = 1L;
	    	  private int m_MaxCharactersPerLine;
	    	  
	    	  NarrowOptionPane(int maxCharactersPerLine)
	    	  {
	    	    m_MaxCharactersPerLine = maxCharactersPerLine;
	    	  }

	    	  @Override
	    	  public int getMaxCharactersPerLineCount()
	    	  {
	    	    return m_MaxCharactersPerLine;
	    	  }
	    }
	     
	    return new NarrowOptionPane(maxCharactersPerLine);
	}

    
    public static void startWaitCursor(RootPaneContainer window)
    {
    	Component glassPane = window.getGlassPane();
    	glassPane.setCursor(WAIT_CURSOR);
    	// A visible glass pane shows the wait cursor over the whole window and takes its mouse
    	// input.
    	glassPane.setVisible(true);
    }
    
    public static void stopWaitCursor(RootPaneContainer window)
    {
    	Component glassPane = window.getGlassPane();
    	glassPane.setCursor(DEFAULT_CURSOR);
    	glassPane.setVisible(false);
    }
    
    public static void startWaitCursor(JComponent component)
    {
        // The cast throws if the top-level ancestor is not a RootPaneContainer; null means the
        // component has no window yet, and nothing happens.
        RootPaneContainer window = (RootPaneContainer)component.getTopLevelAncestor();
        if (window != null)
            startWaitCursor(window);
    }

    public static void stopWaitCursor(JComponent component)
    {
    	RootPaneContainer window = (RootPaneContainer)component.getTopLevelAncestor();
        if (window != null)
            stopWaitCursor(window);
    }


}
