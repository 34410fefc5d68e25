/* Stand-in for the platform library (mellano.epi.util): what differs between Java versions (boxing, concurrent maps, Pack200). */
package mellano.epi.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.harmony.unpack200.Archive;

/**
 * The operations whose implementation depends on the Java version: boxing, concurrent maps and
 * the jars of process classes. Java no longer has Pack200, so getJarredBytes() writes a plain jar;
 * unpackBytes() takes a Pack200 stream (plain or gzipped, as older installations stored) and
 * turns it back into a jar with Apache Commons Compress, and passes a plain jar through.
 */
public class JdkCompatibilityHelper {

    private static final int PACK200_MAGIC = 0xCAFED00D;

    JdkCompatibilityHelper() {
    }

    public Integer makeInteger(int v) {
        return Integer.valueOf(v);
    }

    public Long makeLong(long v) {
        return Long.valueOf(v);
    }

    public Short makeShort(short v) {
        return Short.valueOf(v);
    }

    public Byte makeByte(byte v) {
        return Byte.valueOf(v);
    }

    public Character makeCharacter(char v) {
        return Character.valueOf(v);
    }

    public Float makeFloat(float v) {
        return Float.valueOf(v);
    }

    public Double makeDouble(double v) {
        return Double.valueOf(v);
    }

    /** A thread-safe map (no null keys or values). */
    public Map createConcurrentHashMap() {
        return new ConcurrentHashMap();
    }

    /** A thread-safe map for mostly-read use (no null keys or values). */
    public Map createConcurrentReaderHashMap() {
        return new ConcurrentHashMap();
    }

    /**
     * A jar of the given files. A class file goes under the path of its class
     * (<code>a/b/C.class</code>), read from the file itself; another file under its name.
     */
    public byte[] getJarredBytes(File[] files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream jar = new JarOutputStream(bytes);
        try {
            Set names = new HashSet();
            for (int i = 0; i < files.length; i++) {
                byte[] contents = readFile(files[i]);
                String name = files[i].getName();
                if (name.endsWith(".class")) {
                    String clsName = getClassName(contents);
                    if (clsName != null) {
                        name = clsName + ".class";
                    }
                }
                if (!names.add(name)) {
                    throw new IOException("Two files give the jar entry " + name);
                }
                JarEntry entry = new JarEntry(name);
                entry.setTime(files[i].lastModified());
                jar.putNextEntry(entry);
                jar.write(contents);
                jar.closeEntry();
            }
        }
        finally {
            jar.close();
        }
        return bytes.toByteArray();
    }

    /**
     * The jar held in <code>bytes</code>: a Pack200 stream (gzipped or not) is unpacked, a jar is
     * returned as it is.
     */
    public byte[] unpackBytes(byte[] bytes) throws IOException {
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            try {
                bytes = IoUtil.readBytes(in);
            }
            finally {
                in.close();
            }
        }
        if (bytes.length < 4 || readInt(bytes) != PACK200_MAGIC) {
            return bytes;
        }
        // The unpacker closes its log stream when done; it gets a file of its own, not System.out.
        File log = File.createTempFile("unpack200", ".log");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JarOutputStream jar = new JarOutputStream(out);
            Archive archive = new Archive(new ByteArrayInputStream(bytes), jar);
            archive.setQuiet(true);
            archive.setLogFile(log.getPath());
            try {
                archive.unpack();
            }
            catch (IOException e) {
                throw e;
            }
            catch (Exception e) {
                IOException ioe = new IOException("Cannot unpack Pack200 data: " + e);
                ioe.initCause(e);
                throw ioe;
            }
            jar.close();
            return out.toByteArray();
        }
        finally {
            log.delete();
        }
    }

    private static int readInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            return IoUtil.readBytes(in);
        }
        finally {
            in.close();
        }
    }

    /** The internal name (a/b/C) of the class in a class file, or null if it is not one. */
    static String getClassName(byte[] classFile) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
            if (in.readInt() != 0xCAFEBABE) {
                return null;
            }
            in.readUnsignedShort(); // minor
            in.readUnsignedShort(); // major
            int count = in.readUnsignedShort();
            String[] utf8 = new String[count];
            int[] classNameIndex = new int[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                    case 1:
                        utf8[i] = in.readUTF();
                        break;
                    case 7:
                        classNameIndex[i] = in.readUnsignedShort();
                        break;
                    case 8: case 16: case 19: case 20:
                        in.readUnsignedShort();
                        break;
                    case 15:
                        in.readUnsignedByte();
                        in.readUnsignedShort();
                        break;
                    case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                        in.readInt();
                        break;
                    case 5: case 6:
                        in.readLong();
                        i++;
                        break;
                    default:
                        return null;
                }
            }
            in.readUnsignedShort(); // access flags
            int thisClass = in.readUnsignedShort();
            return utf8[classNameIndex[thisClass]];
        }
        catch (IOException e) {
            return null;
        }
        catch (RuntimeException e) {
            return null;
        }
    }
}
