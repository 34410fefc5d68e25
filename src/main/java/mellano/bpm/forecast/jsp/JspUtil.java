/*
 * Gives JSP pages static access to one remote forecasting session. init reads a JNDI name from a
 * web resource, looks up the home interface, creates the remote object and one session id, and the
 * other methods forward to them. Any throwable is turned into a returned string, or false for
 * override. setServletContext must run before the first init, because the resource is read through
 * the stored context. Only getAllProcs calls init, so the other calls expect it to have run
 * already.
 */
package mellano.bpm.forecast.jsp;

import mellano.bpm.forecast.ejb.Forecaster;
import mellano.bpm.forecast.ejb.ForecasterHome;
import mellano.epi.session.EpiSessionId;
import mellano.epi.util.ResourceUtil;

import java.io.InputStream;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;

public class JspUtil
{
  private static ServletContext servletContext = null;
  
  /**
   * Shared by every caller. It stays null until init succeeds and is set back to null on failure,
   * so the next init tries again.
   */
  private static Forecaster forecaster = null;
  private static EpiSessionId id = null;
  
  public static void setServletContext(ServletContext ctx)
  {
    servletContext = ctx;
  }
  
  public static void init()
  {
    if (forecaster != null)
    {
      return;
    }
    
    InitialContext ctx = null;
    
    try
    {
      // Read JNDI name of EJB home interface from jndiName resource file.
      String jndiName = readResource("/jndiName");
  
      Properties props = new Properties(System.getProperties());
    
      ctx = new InitialContext(props);
    
      Object homeObj = ctx.lookup(jndiName);
      ForecasterHome home = (ForecasterHome)PortableRemoteObject.narrow(homeObj, 
                                                                        ForecasterHome.class);
      forecaster = home.create();
  
      // One session id is created per successful init and reused for every later forwarded call.
      id = forecaster.createSession();
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      forecaster = null;
    }
    finally
    {
      // Runs on both the success and the failure path, so the lookup context is released either
      // way.
      ResourceUtil.close(ctx);
    }
  }

  public static String getAllProcs()
  {
    try
    {
      init();
      return forecaster.getAllProcs(id);
    }
    catch(Throwable t)
    {
      return t.toString();
    }
  }

  public static String getProcInstsOfAProc(String procObjid)
  {
    try
    {
      if (procObjid == null)
      {
        return null;
      }
      
      // Without an earlier init the reference is still null; the resulting exception's text is
      // returned instead of XML.
      return forecaster.getProcInstsOfAProc(id, procObjid);
    }
    catch(Throwable t)
    {
      return t.toString();
    }
  }
   
  public static String forecastProcInst(String procInstObjid)
  {
    try
    {
      if (procInstObjid == null)
      {
        return "";
      }
      
      // A "Proc:" prefix selects a definition forecast: "Proc:42" sends "42" after the five prefix
      // characters are dropped.
      if (procInstObjid.startsWith("Proc:"))
      {
        return forecaster.forecastProc(id, procInstObjid.substring(5));
      }
      else
      {
        return forecaster.forecastProcInst(id, procInstObjid);
      }
    }
    catch(Throwable t)
    {
      return t.toString();
    }
  }

  public static boolean override(int index, String value)
  {
    try
    {
      return forecaster.override(id, index, value);
    }
    catch(Throwable t)
    {
      t.printStackTrace();
      return false;
    }
  }

  private static String readResource(String resName)
    throws Throwable
  {
    StringBuffer sb = new StringBuffer();
    InputStream is = null;

    is = servletContext.getResourceAsStream(resName);
    
    // available() only sizes the buffer. The loop keeps reading until end of stream and decodes
    // each chunk with the default charset.
    int bufLen = is.available();
    byte[] buf = new byte[bufLen + 1];
    int len;

    while ((len = is.read(buf)) != -1)
    {
      sb.append(new String(buf, 0, len));
    }
  
    is.close();
  
    return sb.toString();
  }
}
