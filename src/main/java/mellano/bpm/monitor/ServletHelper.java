/*
 * Sends a serialized ServletExecutor command to the server URL over HTTP and reads the executed
 * command back. initURL must run first to set the URL. sendCmd opens the connection and writes the
 * object, and receiveCmd reads the reply from that same static connection on a pooled thread while
 * the caller waits up to ApmMain.serverTimeout seconds. An exception carried in the reply is
 * rethrown as MonitorOperationFailedException. All state is static, so one send and receive pair
 * must finish before the next send replaces the connection.
 */
package mellano.bpm.monitor;

import mellano.epi.concurrent.Executor;
import mellano.epi.concurrent.PooledExecutor;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServletHelper 
{
    private static String serverStr;
    private static HttpURLConnection serverConn = null;
    private static URL serverURL = null;
    private static final int RETRY_MAX_SECONDS = 5;
    private static final int RETRY_SLEEP_MSECS = 100;
    
    private static Executor executor = new PooledExecutor();
    
    public static void initURL(String serverString) throws Exception
    {
        serverStr = serverString;
        serverURL = new URL(serverStr);
    }
    
    public static void sendCmd(ServletExecutor cmdObj) throws Exception
    {
    	serverConn = (HttpURLConnection) serverURL.openConnection();
        serverConn.setDoInput(true);
        serverConn.setDoOutput(true);
        serverConn.setUseCaches(false);
        serverConn.setRequestProperty("Content-Type", "application/octet-stream");
	        
        ObjectOutputStream oos = new ObjectOutputStream(getHttpOutputStream(serverConn));
        oos.writeObject(cmdObj);
        oos.flush();
        oos.close();
    }
    
    public static ServletExecutor receiveCmd() throws Exception
    {
        ReadResponse readResponse = new ReadResponse();
        executor.execute( readResponse );
    	
        synchronized( readResponse )
        {
            if ( ! readResponse.finished )
            {
            	// Converts seconds to milliseconds. A timeout of 0 gives wait(0), which blocks
            	// until the reader finishes.
            	long serverTimeout = ApmMain.serverTimeout * 1000L;
                long waitTime = serverTimeout;
                long start = System.currentTimeMillis();
                do
                {
                    readResponse.wait( waitTime );
		    if (readResponse.finished)
			    break;
                	if ( serverTimeout > 0L )
                	{
                		// Waits only for the time left. With 30 seconds configured and 12000 ms
                		// already gone, the next wait is 18000 ms, so a wake-up before the reader
                		// is done does not restart the full period.
                		waitTime = serverTimeout - ( System.currentTimeMillis() - start );
                		if ( waitTime <= 0L )
                			throw new MonitorOperationFailedException(Msg.def.get(Msg.expServerTimeoutCN, String.valueOf(ApmMain.serverTimeout)));
                	}
                } while ( true );
            }
        }
	    
        if (readResponse.exception != null)
        	throw readResponse.exception;
        
        ServletExecutor retVal = readResponse.retVal;
        // A reply whose getException is non-null is thrown instead of returned, and a null reply
        // is returned as is. A non-empty human-readable message is kept along with the
        // popup-closing flag; otherwise only the exception is wrapped.
        if (retVal != null && retVal.getException() != null)
        {
            MonitorOperationFailedException mofe = null;
            if (retVal.getHumanReadableError() != null && ! retVal.getHumanReadableError().equals(""))
            {
                mofe = new MonitorOperationFailedException(retVal.getException(), retVal.getHumanReadableError());        
                mofe.closePopups(retVal.shouldClosePopups());
            }
            else
                mofe = new MonitorOperationFailedException(retVal.getException());
            throw mofe;
        }
        return retVal;
    }
    
    private static OutputStream getHttpOutputStream(HttpURLConnection conn) throws Exception
    {
	    long startTime = System.currentTimeMillis();
	    // Retries every 100 ms for up to 5 seconds, about 50 attempts. Only BindException is
	    // retried, and the last one is thrown if time runs out.
	    long stopTime = startTime + ( RETRY_MAX_SECONDS * 1000L );
	    BindException lastError = null;
	    do
	    {
		    try
		    {
			    return conn.getOutputStream();
		    }
		    catch( BindException be )
		    {
			    lastError = be;
			    // Sleep for RETRY_SLEEP_MSECS.
			    Thread.currentThread().sleep( RETRY_SLEEP_MSECS );
		    }
	    } while( System.currentTimeMillis() < stopTime );
	    // Shoot, the retry didn't work.
	    throw lastError;
    }
    
    private static class ReadResponse implements Runnable
    {
        ServletExecutor retVal = null;
        Exception exception = null;
        boolean finished = false;
        
        public void run()
        {
	        ObjectInputStream ois = null;
	        try
	        {
		        ois = new ObjectInputStream(serverConn.getInputStream());
		        retVal = (ServletExecutor) ois.readObject();
	        }
	        catch (Exception e)
	        {
	            exception = e;
	        }
	        finally
	        {
		        if (ois != null)
			        try { ois.close(); } catch (Exception e) { }
	            // finished is set and notifyAll is called under the same lock receiveCmd waits on.
	            // Because of this the waiter cannot miss the signal, and it sees retVal and
	            // exception once it leaves its synchronized block.
	            synchronized (this)
	            {
	        	    finished = true;
	        	    notifyAll();
	            }
	        }
        }
    }
}
