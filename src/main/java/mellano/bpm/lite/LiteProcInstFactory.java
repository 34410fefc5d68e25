/*
 * Builds instances of one generated lite process class and keeps that class together with its
 * process info and host. A factory is made either from an already loaded class or from a flattened
 * jar, whose first entry holds the serialized process info and whose next entry holds the class
 * bytes. Only the name-plus-version string is serialized. On reading, readResolve swaps the copy
 * for the factory the host returns. That needs a host placed first in the thread-local slot, as
 * LiteProcessData does around its readObject call.
 */
package mellano.bpm.lite;

import mellano.bpm.Focus;
import mellano.bpm.ProcessClassLoader;
import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.params.StringHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class LiteProcInstFactory implements Serializable
{
    /**
     * Used for every class defined from a flat process: a null code source with AllPermission, so
     * the loaded process code is granted all permissions.
     */
    private static final ProtectionDomain PROTECTION_DOMAIN = makeProtectionDomain();
    static final long serialVersionUID = 1L;

    /**
     * These fields are transient, so a deserialized copy lacks them; readResolve replaces that
     * copy before callers receive it.
     */
    private transient Class clazz=null;
    private transient LiteProcessHost liteHost;
    private transient LiteProcessInfo litevo;
    /**
     * Epoch milliseconds set by markLastContactWithServerTime; zero until that is first called.
     */
    private transient long lastServerContactTime;
    /**
     * Per-thread host read by readResolve; whoever deserializes must set it before reading and
     * clear it afterwards.
     */
    private static final ThreadLocal<LiteProcessHost> liteProcHostTls =
        new ThreadLocal<LiteProcessHost>();
    /**
     * The only serialized state, for example "Order-2.1" as built by makeFullName and split again
     * by extractBaseNameVersion.
     */
    private String liteProcClsName = null;

    /**
     * Creates a factory from an already available process info and process class.
     *
     * @param host
     * @param liteInfo
     * @param liteProcessClass
     */
    public LiteProcInstFactory(LiteProcessHost host,
                               LiteProcessInfo liteInfo,
                               Class liteProcessClass)
    {
        this.liteHost = host;
        this.clazz = liteProcessClass;
        this.litevo = liteInfo;
        // Must run after litevo is assigned, because it reads the base name and version from it.
        setLiteProcessNameWithVersion();
    }
    public LiteProcInstFactory(LiteProcessHost host,
                               FlatLiteProcess flat)
    {
        this.liteHost = host;
        ByteArrayInputStream bais = null;
        JarInputStream jis = null;
        ObjectInputStream ois = null;
        try
        {
            bais = new ByteArrayInputStream(flat.getBytes());
            jis = new JarInputStream(bais);

            // Load the lite config vo out of the jar by looking at the first entry
            JarEntry next = jis.getNextJarEntry();

            // Validate entry name
            if ((next != null) &&
                (next.getName().equals(LiteProcessVo.class.getName())))
            {
                // The first entry must carry exactly the LiteProcessVo class name; its content is
                // one serialized object read straight from the jar stream.
                ois = new ObjectInputStream(jis);
                this.litevo = (LiteProcessVo)ois.readObject();
                jis.closeEntry();
            }
            else
            {
                // A missing or differently named first entry is rejected before any class bytes
                // are read.
                throw new UnrecoverableIOException();
            }

            // Get the class
            byte[] bytes = ProcessClassLoader.unzipBytesFromNextEntry(jis);
            // The class bytes come from the entry after the info entry and are unpacked through
            // the JDK compatibility helper before the class is defined.
            byte[] pack200bytes =
                JdkCompatibilityHelperFactory.get().unpackBytes(bytes);
            // Passes the full name (base "Order" and version "2.1" give "Order-2.1"), the info's
            // name, the unpacked bytes and the shared domain to ProcessClassLoader.
            clazz = ProcessClassLoader.getProcessClass(
                makeFullName(litevo.getBaseName(),litevo.getVersion()),
                litevo.getName(), pack200bytes, PROTECTION_DOMAIN);
            setLiteProcessNameWithVersion();
        }
        catch (ClassNotFoundException cnfe)
        {
            // Both checked failures become UnrecoverableIOException, so the constructor declares
            // no checked exceptions.
            throw new UnrecoverableIOException(cnfe);
        }
        catch (IOException ioe)
        {
            throw new UnrecoverableIOException(ioe);
        }
        finally
        {
            // Close failures are only logged as a warning, so they never replace the constructor's
            // result or an exception already thrown.
            try
            {
                if (ois != null)
                {
                    ois.close();
                }
                if (jis != null)
                {
                    jis.close();
                }
            }
            catch (IOException ioe)
            {
                Logger.getLogger(this.getClass().getName()).
                    log(LogLevel.WARNING, LStr.make("errClosingOutputStream"));
            }
        }
    }

    /** Make the full name of a process.
     * @param baseName
     * @param version
     * @return Base name + "-" + version.
     */
    String makeFullName(String baseName, String version)
    {
        return baseName+"-"+version;
    }
    /** Extract version and rootname from the fullname which was produced in makeFullName
     * @param fullName The string to extract from
     * @param versionHolder A holder for the version number.
     * @return The root name (without version)
     */
    static String extractBaseNameVersion(String fullName, StringHolder versionHolder)
    {
        // Splits at the last dash so base names may contain dashes: "my-proc-3" gives base
        // "my-proc" and version "3".
        int indexOfDash = fullName.lastIndexOf('-');
	    // Rejects -1 (no dash at all) and 0 (dash first, leaving an empty base name).
	    if (indexOfDash < 1)
	    {
            throw new EpiIllegalArgumentException(Msg.def.get(338,fullName));
	    }
        // The version is everything after the dash, so "abc-" yields an empty version.
        versionHolder.value = fullName.substring(indexOfDash+1);
	    String nameWithoutVersion = fullName.substring(0,indexOfDash);
        return nameWithoutVersion;
    }
    void setLiteProcessNameWithVersion()
    {
        // Requires litevo to be non-null, which both constructors ensure before calling.
        liteProcClsName = makeFullName(litevo.getBaseName(),litevo.getVersion());
    }

    /** This method gets the last time the server was contacted.
     * @return The last server contact time.
     */
    long getLastServerContactTime()
    {
	    return lastServerContactTime;
    }

    /** This method is used to mark the last time the server was contacted.
     */
    void markLastContactWithServerTime()
    {
    	lastServerContactTime=System.currentTimeMillis();
    }

    public LiteProcInst create(String testTag)
    {
        // Same as the two-argument form with a null focus.
        return create(null, testTag);
    }
    public LiteProcInst create(Focus focus, String testTag)
    {
        try
        {
            // Generate an Instance of the generated process object from
            // the generated constructor
            //noinspection unchecked
            Constructor<LiteProcInst>[] constructors =
                clazz.getConstructors();
            LiteProcInst inst =
                constructors[0].newInstance(this, focus, testTag);
            return inst;
        }
        catch (IllegalAccessException iae)
        {
            // Every failure, reflective or thrown inside the constructor, becomes
            // LiteProcInstCreationException with the original as its cause.
            throw new LiteProcInstCreationException(iae);
        }
        catch (InstantiationException ie)
        {
            throw new LiteProcInstCreationException(ie);
        }
        catch (InvocationTargetException ite)
        {
            throw new LiteProcInstCreationException(ite);
        }
        catch (Exception e)
        {
            throw new LiteProcInstCreationException(e);
        }
    }

    public Class getLiteProcessClass()
    {
        return clazz;
    }

    public LiteProcessHost getLiteProcessHost()
    {
        return liteHost;
    }
    public LiteProcessInfo getLiteProcessInfo()
    {
        return litevo;
    }

    public static void setLiteProcHostTls(LiteProcessHost liteProcHost)
    {
        // Set before deserializing anything that contains a factory and reset to null afterwards,
        // so the host does not stay on the thread.
        liteProcHostTls.set(liteProcHost);
    }

    private Object readResolve() throws ObjectStreamException
    {
        // Without a host on this thread the copy cannot be resolved, so deserialization fails with
        // LiteProcHostNotSetException.
        LiteProcessHost liteProcHost = liteProcHostTls.get();
        if (liteProcHost != null)
        {
            // The host's factory is returned in place of this copy, so its transient class, info
            // and host are filled again.
            return getLiteProcInstFactoryFromFullName(liteProcHost, liteProcClsName);
        }
        else
        {
            throw new LiteProcHostNotSetException(
                LiteProcInstFactory.class.getName());
        }
    }

    static LiteProcInstFactory getLiteProcInstFactoryFromFullName(LiteProcessHost liteProcHost, String fullName)
    {
        StringHolder versionHolder = new StringHolder();
        // "Order-2.1" yields name "Order" and version "2.1", which are passed to the host with an
        // empty input object.
        String nameWithoutVersion = extractBaseNameVersion(fullName, versionHolder);
       
        LiteProcInstFactoryInput optionalInputs = new LiteProcInstFactoryInput();
        
        return (liteProcHost.getLiteProcInstFactory(nameWithoutVersion, versionHolder.value, optionalInputs));
    }
    
    // Loads the history of a lite process instance through the host.
    public Object getHistory(String liteProcInstId)
    {
        try 
        {
            // Runs the loadLiteHistory operation synchronously with the instance id as the single
            // input, reads the XML from the output key "String", and has the process's history
            // policy turn it into an object.
            Map<String,String> inputMap = new HashMap<>();
    	    String op = "mellano.bpm.ejb.aif.ProcMgr.loadLiteHistory";
            String service="";
            inputMap.put("liteProcInstId",liteProcInstId);
            Map output = liteHost.executeAifOperation(op, inputMap, service, true);
            String histXml = (String)output.get("String");
            // The process info's history policy must be a LiteHistoryPolicy, otherwise the cast
            // fails.
            LiteHistoryPolicy hp = (LiteHistoryPolicy)litevo.getHistoryPolicy();
            Object history = hp.unmarshalHistory(histXml,this);
            return (history);
    	} 
        catch (Exception e) 
        {
    	   // Any failure, including a failed cast or a missing output entry, is rethrown with the
    	   // instance id in the message.
    	   throw new CoreRuntimeException(LStr.make("expLoadHistoryFailed", liteProcInstId), e);
    	}
    
    }
    private static ProtectionDomain makeProtectionDomain()
    {
        PermissionCollection permCol = new Permissions();
        permCol.add(new AllPermission());
        return new ProtectionDomain(null, permCol);
    }

}
