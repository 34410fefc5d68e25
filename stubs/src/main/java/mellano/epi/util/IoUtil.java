/* Stand-in for the platform library (mellano.epi.util): stream helpers. */
package mellano.epi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;

/**
 * Stream helpers.
 */
public class IoUtil {

    /** The stack trace of <code>t</code> as text. */
    public static String getStackTrace(Throwable t) {
        return ExceptionUtil.getStackTrace(t);
    }

    /** Reads the stream to its end as UTF-8 text (the stream is not closed). */
    public static String readStream(InputStream in) throws IOException {
        Reader r = new InputStreamReader(in, "UTF-8");
        StringBuffer b = new StringBuffer();
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) > 0) {
            b.append(buf, 0, n);
        }
        return b.toString();
    }

    /** Reads the stream to its end. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A deep copy of <code>o</code>, made by serializing and deserializing it. */
    public static Object copyViaSerialization(Object o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            final ClassLoader cl = o == null ? IoUtil.class.getClassLoader() : o.getClass().getClassLoader();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
                protected Class resolveClass(java.io.ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                    try {
                        return Class.forName(desc.getName(), false, cl);
                    }
                    catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            return in.readObject();
        }
        catch (Exception e) {
            throw new mellano.epi.error.EpiIllegalArgumentException("Cannot copy " + o + " by serialization", e);
        }
    }
}
