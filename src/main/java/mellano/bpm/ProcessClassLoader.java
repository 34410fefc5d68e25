/*
 * Loads the classes of a business process from a jar held in memory, and unzips single entries
 * from a zip stream. getProcessClass mangles the simple class name with getMangledNameFor and
 * prefixes the expression package to it. It then defines every jar entry in one fresh loader and
 * returns the class whose name matches. unzipBytesFromNextEntry reads the bytes of one zip entry
 * into an array.
 */
package mellano.bpm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.ProtectionDomain;
import java.util.jar.JarInputStream;
import java.util.zip.ZipInputStream;

public class ProcessClassLoader extends ClassLoader
{
    /**
     * Size of the copy buffer used to read each entry.
     */
    private static final int BLOCKSIZE=4096;

    public static final String ProcessPackageCN = "mellano.bpm.expr.";

    /**
     * Set once by the constructor and only read back through getProcessFullName.
     */
    private String m_ProcessFullName;
    

    /**
     * Private, so each loader is made inside getProcessClass, one per call. Its parent is the
     * loader of this class, so names not defined from the jar are looked up there.
     */
    private ProcessClassLoader(String processFullName)
    {
        super(ProcessClassLoader.class.getClassLoader());
        m_ProcessFullName = processFullName;
    }

    public String getProcessFullName() {
        return m_ProcessFullName;
    }

    /**
     * Returns null when no entry defines the requested name. A failed read throws
     * CorruptBusProcDataException.
     */
    public static Class getProcessClass(String fullProcessName, String simpleClassName, byte[] jarBytes, ProtectionDomain protDom) {
        Class retval=null;
        Class cls=null;
        byte[] inbuf= new byte[BLOCKSIZE];

         // Non-alphanumeric characters become '_', e.g. "my-proc 1" becomes
         // "mellano.bpm.expr.my_proc_1".
         String clsName = getMangledNameFor(simpleClassName);
         clsName = ProcessPackageCN + clsName;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(jarBytes);
            JarInputStream jis = new JarInputStream(bais);
            ProcessClassLoader ldr = new ProcessClassLoader(fullProcessName);
            while (jis.getNextJarEntry() != null) {
                // read bytes from stream
                ByteArrayOutputStream clsBytesStream = new ByteArrayOutputStream();
                int read;
                // read returns -1 at the end of the current entry, not of the whole jar, so this
                // loop collects exactly one entry's bytes.
                while ((read = jis.read(inbuf, 0, BLOCKSIZE)) != -1) {
                    clsBytesStream.write(inbuf, 0, read);
                }

                byte[] clsBytes = clsBytesStream.toByteArray();
                
                // every entry is defined in the loader; the requested class is returned
                if(protDom==null) {
                    // A null name makes defineClass take the class name from the bytes themselves;
                    // the check below compares that name.
                    cls = ldr.defineClass(null, clsBytes, 0, clsBytes.length);
                } else {
                    cls = ldr.defineClass(null, clsBytes, 0, clsBytes.length, protDom);
                }
                
                String newClsName = cls.getName();
                if(newClsName.equals(clsName))
                    retval = cls;
            }
            
        } catch (IOException e) { // corrupt data
            // The simple, unmangled class name goes into message 577.
            throw new CorruptBusProcDataException(Msg.def.get(577,simpleClassName), e);
        }
        return retval;
	}
    
    /**
     * Moves zis to its next entry and returns all bytes of that entry. The stream is left after
     * that entry, ready for the next call.
     */
    public static byte[] unzipBytesFromNextEntry(ZipInputStream zis) throws IOException
    {
                             zis.getNextEntry();
                             byte[] inbuf= new byte[BLOCKSIZE];

                            // read bytes from stream
                             ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            int read;
                            while ((read=zis.read(inbuf,0,BLOCKSIZE)) != -1)
                                byteStream.write(inbuf,0,read);

                          byte[] unzippedBytes = byteStream.toByteArray();
                          return unzippedBytes;
    }
    
    /**
     * Keeps the length and replaces each char that fails Character.isLetterOrDigit with '_', so
     * "a.b$c" gives "a_b_c". A null name throws NullPointerException from the StringBuffer
     * constructor.
     */
    public static String getMangledNameFor(String name) {
        StringBuffer procName = new StringBuffer( name);
        
        for(int i=0;i<procName.length();i++)
            if(!Character.isLetterOrDigit(procName.charAt(i)))
                procName.setCharAt(i,'_');
        
        return procName.toString();
    }
}
