package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.MainFrame;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.util.DynamicLocalMsg;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

/**
 * WebStart provides a capability for an application to be a "Single Instance App", i.e. only one
 * instance of an application can be running on a machine at any given time,
 * and if the user tries to launch another one of them, the arguments are passed to the
 * original running instance instead.
 * 
 * This class handles initializing the appropriate handlers for this to work properly. 
 */
public class SingleInstanceHelperCls implements SingleInstanceHelper
{
    static DynamicLocalMsg msg = Msg.def;
    /**
     * On any failure an error dialog is shown and false is returned.
     */
    public boolean init( final MainFrame mainFrame, String argv[] )
    {
    	boolean retVal = false;
        try
        {
            // register for activations of further instances
    		final SingleInstanceService singleInstanceService = (SingleInstanceService) ServiceManager.lookup(
    				"javax.jnlp.SingleInstanceService");
                    
    		final SingleInstanceListener listener = new SingleInstanceListener(){
    			public void newActivation(String[] args)
    			{   
                    // Each argument arrives base64-encoded and is decoded in place before use.
                    for( int ii = 0 ; ii < args.length ; ++ii )
                    {
                        String inStr = args[ii];
                        String outStr = EncodingUtils.base64Decode( inStr );
                        args[ii] = outStr;
                    }
                    // With 2 to 6 arguments, only the first two are used; args[1] is true only for
                    // "true" in any case. With 1 argument, only the process instance is handled.
                    // With 0 or more than 6 arguments, nothing happens.
                    switch( args.length )
                    {
                        case 6:
                        case 5:
                        case 4:
                        case 3:
                        case 2:
                            // The user may want us to show or hide the main window
                            // on subsequent activations of the application.
                            ApmMain.showMainWindow = Boolean.valueOf( args[1] ).booleanValue();
                            // Fall through to handle the first argument.
                        case 1:
                            // Show the details of the given process instance.
                            if( !"ALL".equalsIgnoreCase( args[0] ) )
                            {
                                // Stored globally before the details frame is opened.
                                ApmMain.procInstId = args[0];
                                mainFrame.displayDetailsFrameFromCmdLine(ApmMain.procInstId );
                            } else // user wants to see whole list
                            {
                                // "ALL" brings the main window up only when showMainWindow is
                                // true; otherwise the window is left as it is.
                                if( ApmMain.showMainWindow )
                                    if ( mainFrame.isVisible() )
                                        mainFrame.toFront();
                                    else
                                        mainFrame.setVisible(true);
                            }
                        default: ;
                    }
                }
            };
                
            // Success means the listener was added, even if adding the shutdown hook below fails.
            singleInstanceService.addSingleInstanceListener(listener);
            retVal = true;

            try
            {
                // Removes the listener at JVM exit. A failure to add the hook is ignored.
                Runtime.getRuntime().addShutdownHook(
                    new Thread()
                    {
                        public void run()
                        {
                            singleInstanceService.removeSingleInstanceListener(listener);
                        }
                    } 
                );
            }
            catch( Exception e )
            {
                // ignore
            }
        }
		catch( Throwable t )
        {
			// Catches any Throwable, including a failed service lookup.
			DialogException dlge = new DialogException(msg.get(Msg.failedToInitSingleInstanceServiceExpCN), t, Msg.failedToInitSingleInstanceServiceExpCN);
        	ErrorPanel.createErrorDialog(ApmMain.parentFrame, dlge);
        }
    	
    	return retVal;
    }
}
