package mellano.epi.common.ui;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.WebStartHelperFactory;
import mellano.bpm.monitor.dialog.MonitorBaseDialog;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class ErrorPanel extends CommonInputPanel implements ActionListener
{
    static final long serialVersionUID = 1L;

	/** Object to notify the base panel to close it self  */
	WindowCloseNotifier closeNotifier = null ;

	// Message bundle
	static DynamicLocalMsg msg = Msg.def;

	private static final Log s_Log = LogManagerFactory.get().find( ErrorPanel.class );

	// Action command definitions
	private static final String OK_CMD = "ok";
	private static final String SHOW_CMD = "show";
	private static final String HIDE_CMD = "hide";
	private static final String COPY_STACK_CMD = "CopyStack";
	private static final String COPY_MESSAGE_CMD = "CopyMessage";

	private static ImageIcon exceptionIcon = IconMgr.getIconByName( "exception_16.png" );
	private static ImageIcon lineIcon      = IconMgr.getIconByName( "minus_sign_16.png" );

    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( "" );
    static final String treeViewCN = "Tree View";
    static final String stackViewCN = "Stack View";
	
	// exceptions tree
	JTree exceptionTree = new JTree();

	Throwable throwable = null;

	// message panel
	JButton okButton;
	JPanel messagePanel = new JPanel();
	JTextArea messageTextArea = new JTextArea();
	JLabel messageLabel = new JLabel();

    JScrollPane stackScrollPane = new JScrollPane();
	JTextArea stackTextArea = new JTextArea();
	
    JScrollPane messageScrollPane = new JScrollPane();

	JButton moreButton = new JButton();
	
    JPanel exceptionPanel = new JPanel();
    JLabel errorDetailsLabel = new JLabel();
    JRadioButton treeViewRadioButton = new JRadioButton();
    JRadioButton stackTraceRadioButton = new JRadioButton();
    ButtonGroup viewButtonGroup = new ButtonGroup();
    JPanel detailsPanel = new JPanel();
    CardLayout cardLayout1 = new CardLayout();
    JScrollPane treeScrollPane = new JScrollPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JPanel spacePanel = new JPanel();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();

	/**
	 *  Constructor
	 *  
	 *  @param throwable throwable object to be displayed
	 *  
	 */
	public ErrorPanel( Throwable throwable )
	{
		// GUI setup errors are printed and swallowed, so the constructor never throws. A failed
		// setup leaves a partly built panel.
		try
		{
			// Save throwable parameter
			this.throwable = throwable;

			// Init GUI 
			jbInit();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}

	void init()
	{
        viewButtonGroup.add(treeViewRadioButton);
        viewButtonGroup.add(stackTraceRadioButton);
        // The tree view is the default card, and it matches the card CardLayout shows first, since
        // treeScrollPane was added first.
        treeViewRadioButton.setSelected(true);
		
		String stackTrace = getStackTraceString( this.throwable );
		// With no throwable, the details section is taken out of the layout and spacePanel fills
		// its row. The more button is disabled, so the details can never be shown.
		if(stackTrace == null)
		{
			this.remove(exceptionPanel);
			moreButton.setEnabled(false);
			moreButton.setText( msg.get( 20 ));
			moreButton.setActionCommand(SHOW_CMD);
			moreButton.setEnabled(false);
			exceptionPanel.setVisible(false);
			spacePanel.setVisible(true);
			messageScrollPane.setPreferredSize( new Dimension ( 100, 50 ) );
			repaint();
			moreButton.setText( msg.get( 20 ));
			moreButton.setActionCommand(SHOW_CMD);
		}
		else
		{
			// With a throwable, the details start visible, so the button offers to hide them.
			moreButton.setText( msg.get( 18 ));
			moreButton.setActionCommand(HIDE_CMD);
			moreButton.setEnabled(true);
		}
	}

	/**
	 *  GUI Initialization function
	 *  
	 *   @throws Exception
	 */
	void jbInit() throws Exception
	{
		// Set the layout for this panel
		this.setLayout( gridBagLayout3 );

		// Message panel
		messageTextArea.setBackground( new java.awt.Color( 212, 208, 200 ) );
		messageTextArea.setText( "" );
		messagePanel.setLayout( gridBagLayout2 );

		// Message label
		messageLabel.setText( msg.get( 19 ) );

		// Stack text area
		stackTextArea.setBackground( new java.awt.Color( 212, 208, 200 ) );
		stackTextArea.setText( "" );

		// More button
		moreButton.setText( "" );

		// Exception panel
		exceptionPanel.setLayout( gridBagLayout1 );
		errorDetailsLabel.setText(msg.get( 17 ));
		treeViewRadioButton.setText(msg.get( 69 ));
		treeViewRadioButton.addActionListener(new ErrorPanel_treeViewRadioButton_actionAdapter(this));
		stackTraceRadioButton.setText(msg.get( 68 ));
		stackTraceRadioButton.addActionListener(new ErrorPanel_stackTraceRadioButton_actionAdapter(this));
		detailsPanel.setLayout( cardLayout1 );
		spacePanel.setLayout(gridBagLayout4);
		exceptionPanel.add(treeViewRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 0, 278), 56, 3));
        exceptionPanel.add(stackTraceRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 0, 322), 12, -3));
        exceptionPanel.add(errorDetailsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 19, 0, 358), 0, 8));
        exceptionPanel.add(detailsPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 13, 25, 8), 338, 40));
		detailsPanel.add(treeScrollPane, treeViewCN);
		detailsPanel.add(stackScrollPane, stackViewCN);
		add( messagePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
		            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 6, 0, 13 ), 17, -1 ) );
		
		treeScrollPane.getViewport().add(exceptionTree, null);
		exceptionTree.setAutoscrolls(false);
		stackScrollPane.getViewport().add(stackTextArea, null);

		detailsPanel.add(treeScrollPane, treeViewCN);
		detailsPanel.add(stackScrollPane, stackViewCN);
		add( exceptionPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets( 0, 6, 0, 13 ), 9, -4 ) );

        messagePanel.add( moreButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(21, 302, 14, 3), 0, 0) );
        messagePanel.add( messageScrollPane,		new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0
		            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 0, 15, 0, 3 ), 407, 80 ) );
        messagePanel.add( messageLabel,    new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 6, 16, 0, 0 ), 0, 0 ) );
        add(spacePanel,         new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0
		            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets( 9, -1, 4, 4 ), 463, 6 ) );
		spacePanel.setVisible(false);

		messageScrollPane.getViewport().add(messageTextArea, null);
		stackScrollPane.getViewport().add(stackTextArea,   null);

		// init() must run after the layout is built, because it removes exceptionPanel from this
		// panel when there is no throwable.
		init();
	}

	private void initDetails()
	{
		// Add exceptions data
		String stackTrace = getStackTraceString(this.throwable);

		// A null trace means there is no throwable. The tree and stack text then stay empty,
		// matching the collapsed layout chosen in init().
		if ( stackTrace != null )
		{
			// Build and set tree model and tree data
			DefaultMutableTreeNode exDetailsNode = null;

			// Load throwable and its causes and generate data
			Throwable th = this.throwable;

			// Collects every throwable already added to the tree, for the loop check below. The
			// initial capacity of 3 only sizes the list; it does not limit how many causes are
			// listed.
			ArrayList exList = new ArrayList( 3 );
			while ( th != null )
			{
				// Double check throwable in case there is rotation cause
				if ( exList.contains( th ) ) break;
				exList.add( th );
				// One child of rootNode per throwable in the cause chain, labelled with its class
				// and, when present, its message in parentheses. That throwable's stack frames
				// become the leaves under this node.
				exDetailsNode = new DefaultMutableTreeNode
				              ( th.getClass().toString() +
				                ( th.getMessage() == null ? "" : ": (" + th.getMessage() + ")" ) );

				// Add stack info
				StackTraceElement[] elms = th.getStackTrace();
				for ( int i = 0; i < elms.length; i ++ )
				{
					exDetailsNode.add( new DefaultMutableTreeNode( elms[i].toString() ) );
				}

				// Add exception node to root node
				rootNode.add( exDetailsNode );

				// Get cause and repeat
				th = th.getCause();
			}

			// Create tree model and display tree
			DefaultTreeModel treeModel = new DefaultTreeModel( rootNode );
			exceptionTree.setModel( treeModel );
			exceptionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );
			exceptionTree.setCellRenderer( new ExceptionTreeCellRenderer() );
			
			// Set stack trace text
			stackTextArea.setText( stackTrace );
			stackTextArea.setEditable( false );
			stackTextArea.moveCaretPosition(0);
		}
	}
	

	/**
	 *  Print to error dialog
	 *  
	 *  Message is taken from exception
	 *  
	 *  @param parentFrame parent frame
	 *  @param dlgException exception to display
	 *  
	 *  @return true if dialog opened successfully
	 */
	public static synchronized boolean createErrorDialog( Frame parentFrame, DialogException dlgException )
	{
		// The exception's localized message is used as the dialog text. The method always returns
		// true, even though the javadoc says true means the dialog opened.
		createErrorDialogHelper( parentFrame, dlgException.getLocalizedMessage(), dlgException );
		return true;
	}



	/**
	 *  Print to error dialog
	 *  
	 *  Message is taken from exception
	 *  
	 *  @param parentDialog parent dialog
	 *  @param dlgException exception to display
	 *  
	 *  @return true if dialog opened successfully
	 */
	public static synchronized boolean createErrorDialog( Dialog parentDialog, DialogException dlgException )
	{
		createErrorDialogHelper( parentDialog, dlgException.getLocalizedMessage(), dlgException );
		return true;
	}



	/**
	 *  Print to error dialog
	 *  
	 *  Message is provided by caller and throwable is taken from throwable
	 *  
	 *  @param parentFrame parent frame ( may be null )
	 *  @param errorMsg Bad error message to be displayed
	 *  @param throwable Throwable throwable to be displayed ( may be null )
	 */
	public static void createErrorDialog( Frame parentFrame, String errorMsg, Throwable throwable )
	{
		createErrorDialogHelper( parentFrame, errorMsg, throwable );
	}


	/**
	 *  Create error dialog
	 *  
	 *  Message is provided by caller and throwable is taken from throwable
	 *  
	 *  @param parentDialog parent dialog ( may be null )
	 *  @param errorMsg Bad error message to be displayed
	 *  @param throwable Throwable throwable to be displayed ( may be null )
	 */
	public static void createErrorDialog( Dialog parentDialog, String errorMsg, Throwable throwable )
	{
		createErrorDialogHelper( parentDialog, errorMsg, throwable );
	}


	/**
	 *  Create error dialog
	 *  
	 *  Message is provided by caller and throwable is taken from throwable
	 *  
	 *  @param parentWindow parent window.
	 *  @param errorMsg Bad error message to be displayed
	 *  @param throwable Throwable throwable to be displayed
	 */
	public static void createErrorDialogHelper( Window parentWindow, String errorMsg, Throwable throwable )
	{
		//
		// Create input panel and put into base
		//
		ErrorPanel inputPanel = new ErrorPanel(throwable);
		// note - ErrorPanel adjusts its layout according to the existence of throwable

		BasePanel basePanel = new BasePanel( inputPanel );
		// The OK button lives on BasePanel but reports to this panel, which handles OK_CMD in
		// actionPerformed().
		inputPanel.okButton = basePanel.addButton(msg.get( 21 ),
		                                          BasePanel.BUTTON_LOCATION_RIGHT, inputPanel );
		inputPanel.okButton.setActionCommand(OK_CMD );
		// The more button's listener is attached here and not in jbInit(). A panel created without
		// this helper ignores show and hide clicks.
		inputPanel.moreButton.addActionListener( inputPanel );
		inputPanel.messageScrollPane.setPreferredSize( new Dimension ( 120, 50) );
		inputPanel.stackScrollPane.setPreferredSize( new Dimension ( 120, 100 ) );
		inputPanel.stackScrollPane.setMaximumSize( new Dimension ( 400, 50 ) );
		// The tree is given the same background as the stack text, so switching views looks
		// consistent. It must be opaque for that background to be painted.
		inputPanel.exceptionTree.setBackground( inputPanel.stackTextArea.getBackground() );
		inputPanel.exceptionTree.setOpaque( true );
		if ( ApmMain.isInWebStartMode )
		{
			// Ctrl+C is routed through this panel only in Web Start mode, and only while the text
			// area has focus. In other modes the text area's own key handling applies.
			KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
			inputPanel.stackTextArea.registerKeyboardAction( inputPanel, COPY_STACK_CMD, copy,
			                                                 JComponent.WHEN_FOCUSED );
			inputPanel.messageTextArea.registerKeyboardAction( inputPanel, COPY_MESSAGE_CMD, copy,
			                                                 JComponent.WHEN_FOCUSED );
		}


		// Setting the error message text
		inputPanel.messageTextArea.setText( errorMsg );
		inputPanel.messageTextArea.setEditable( false );
		inputPanel.messageTextArea.moveCaretPosition( 0 );
		inputPanel.messageTextArea.select( 0, 0 );

		// Setting dialog name, based on whether exception is given
		String title = msg.get( 23 );
		// The title depends only on whether a throwable was given, not on the message text.
		if ( throwable == null )
		{
			title = msg.get( 22 );
		}


		// Allocate dialog with base panel
		MonitorBaseDialog dlg = null;


		// Allocate dialog based on the parent type ( frame or dialog ) if provided
		if( parentWindow instanceof Dialog )
		{
			dlg = new MonitorBaseDialog( (Dialog)parentWindow, title, basePanel, ApmMain.prefs, "upa_32.png" );
		}
		else if( parentWindow instanceof Frame )
		{
			dlg = new MonitorBaseDialog( (Frame)parentWindow, title, basePanel, ApmMain.prefs, "upa_32.png" );
		}
		else
		{
			// With no Dialog or Frame parent, including null, a new Frame is created to own the
			// dialog.
			dlg = new MonitorBaseDialog( new Frame(), title, basePanel, ApmMain.prefs, "upa_32.png" );
		}

		// Associate ok button
		inputPanel.setWindowCloseNotifier( dlg );

		// Adjust window and show it
		dlg.pack();

		// Init details Tree/Text
		inputPanel.initDetails();

		// Show dialog
		dlg.setVisible( true );
	}


	public static void main( String[] argv ) throws Exception
	{
		String s = null;

		   try
		   {
		      UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
		   }
		   catch ( Exception x )
		   {
		      x.printStackTrace();
		   }

		try
		{
			// s is null, so this always throws NullPointerException.
			s.length();
		}
		catch ( NullPointerException x )
		{
			// The dialog gets a null throwable, so it opens in the collapsed layout with only the
			// message.
			ErrorPanel.createErrorDialog( (Frame) null, "This is the Error Text", null );
		}
	}

	//
	// ErrorPanel action listener
	//
	@Override
	public void actionPerformed( ActionEvent event )
	{
		if ( OK_CMD.equals( event.getActionCommand() ) )
		{
			// closeNotifier is set only by createErrorDialogHelper(). A panel built any other way
			// has it null here.
			closeNotifier.winDispose();                // Dispose base dialog
		}
		else if ( SHOW_CMD.equals( event.getActionCommand() ) )
		{
			// Showing the details hides spacePanel and restores the preferred sizes, so the
			// details take over the spacePanel's space.
			exceptionPanel.setVisible(true);
			spacePanel.setVisible(false);
			messageScrollPane.setPreferredSize( new Dimension ( 100, 50) );
			stackScrollPane.setPreferredSize( new Dimension ( 100, 100 ) );
			stackScrollPane.setMaximumSize( new Dimension ( 400, 50 ) );
			stackTextArea.moveCaretPosition( 0 );
			repaint();
			moreButton.setText( msg.get( 18 ));
			moreButton.setActionCommand(HIDE_CMD);
		}
		else if ( HIDE_CMD.equals( event.getActionCommand() ) )
		{
			// Hiding swaps spacePanel back in, so the message area keeps its position when the
			// details are collapsed.
			exceptionPanel.setVisible(false);
			spacePanel.setVisible(true);
			messageScrollPane.setPreferredSize( new Dimension ( 100, 50) );
			repaint();
			moreButton.setText( msg.get( 20 ));
			moreButton.setActionCommand(SHOW_CMD);
		}
		else if ( COPY_STACK_CMD.equals( event.getActionCommand() ) ||
		          COPY_MESSAGE_CMD.equals( event.getActionCommand() ) )
		{
			// Only the two text areas register these commands, so the event source is always a
			// JTextArea.
			selectionCb( (JTextArea) event.getSource() );
		}
	}


	//
	// setWindowCloseNotifier()
	//
	public void setWindowCloseNotifier( WindowCloseNotifier notifier )
	{
		closeNotifier = notifier;
	}


	//
	// getStackTraceString()
	//
	private static String getStackTraceString( Throwable throwable )
	{
		String retValue = null;

		// Extract stack trace string
		if ( throwable != null )
		{
			StringWriter strWriter = new StringWriter();
			throwable.printStackTrace( new PrintWriter( strWriter ) );
			// printStackTrace includes the "Caused by" sections, so the text view covers the same
			// chain as the tree.
			retValue = strWriter.getBuffer().toString();
		}

		return retValue;
	}


	

	//
	// selectionCb()
	//
	private void selectionCb( JTextArea txtArea )
	{
		String s = "";
		// Copies only in Web Start mode and only when text is selected. Otherwise nothing happens.
		// A failed copy is logged as a warning and never rethrown.
		if ( ApmMain.isInWebStartMode && txtArea.getSelectedText() != null )
		{
			s = txtArea.getSelectedText();
			try
			{
				// Copy selected text to clipboard
				WebStartHelperFactory.get().copyStringToClipboard( s );
			}
			catch ( Exception x )
			{
				// Notify log of failing
				if ( s_Log.canLogWarning() )
				{
					s_Log.warning( msg.get( 34 ), x );
				}
			}
		}
	}
	
	
	/**
	 * 
	 * Cell renderer for exception tree
	 *
	 */
	static class ExceptionTreeCellRenderer extends DefaultTreeCellRenderer
	{
        static final long serialVersionUID = 1L;

		/*
		 * (Non Javadoc)
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus )
		{
			super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
			// Exception nodes and stack line nodes get different icons
			if ( ! ((DefaultMutableTreeNode) value).isRoot() )
			{
				if ( ((DefaultMutableTreeNode)((DefaultMutableTreeNode)value).getParent()).isRoot() )
				{
					setIcon( exceptionIcon );
				}
				else
				{
					setIcon( lineIcon );
				}
			}
			else
			{
				setIcon( null );
			}
			setOpaque( true );
			return this;
		}
	}

    void treeViewRadioButton_actionPerformed(ActionEvent e)
    {
        // The cast relies on detailsPanel having been given cardLayout1 in jbInit().
        CardLayout cl = (CardLayout)(detailsPanel.getLayout());
        cl.show(detailsPanel, treeViewCN);
    }

    void stackTraceRadioButton_actionPerformed(ActionEvent e)
    {
        CardLayout cl = (CardLayout)(detailsPanel.getLayout());
        cl.show(detailsPanel, stackViewCN);
    }

    static class ErrorPanel_treeViewRadioButton_actionAdapter implements java.awt.event.ActionListener
    {
        ErrorPanel adaptee;

        ErrorPanel_treeViewRadioButton_actionAdapter(ErrorPanel adaptee)
        {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            adaptee.treeViewRadioButton_actionPerformed(e);
        }
    }

    static class ErrorPanel_stackTraceRadioButton_actionAdapter implements java.awt.event.ActionListener
    {
        ErrorPanel adaptee;

        ErrorPanel_stackTraceRadioButton_actionAdapter(ErrorPanel adaptee)
        {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            adaptee.stackTraceRadioButton_actionPerformed(e);
        }
    }
}
