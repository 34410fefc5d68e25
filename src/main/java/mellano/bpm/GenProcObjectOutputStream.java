package mellano.bpm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Class for serializing instances of generated process classes loaded by a {@link ProcessClassLoader}.
 * Writes the full name of the business process for each generated class.
 */
public class GenProcObjectOutputStream extends ObjectOutputStream
{
	/**
	 *  Creates an ObjectOutputStream that Writes to the specified stream.
	 *
	 *  @param out the output stream to use for writing object data
	 *
	 * @exception	IOException if the stream header cannot be written
	 */
	public GenProcObjectOutputStream(OutputStream out) throws IOException
	{
		super(out);
	}

	/**
	 * Override ObjectOutputStream.annotateClass() to write the full name of the business
	 * process of a generated class to the stream.
	 *
	 * @param    cl			the class to annotate value is of this generated class
	 *					or mellano.bpm.expr.[bpName]; e.g. mellano.bpm.expr.TestMethods.ProcVar
	 */
	protected void annotateClass(Class cl) throws IOException
	{
		// check whether value is of a generated class
		// or mellano.bpm.expr.[bpName]; e.g. mellano.bpm.expr.TestMethodsSuper.Rendezvous
		if (cl.getName().startsWith("mellano.bpm.expr."))
		{
			// Assumes generated classes are always loaded by a ProcessClassLoader; any other
			// loader throws ClassCastException.
			ProcessClassLoader  loader = (ProcessClassLoader)cl.getClassLoader();
			String              fullName = loader.getProcessFullName();
			// Must match the readUTF in GenProcObjectInputStream.resolveClass, which reads this
			// value back for the same class prefix.
			writeUTF(fullName);
		}
	}

	/**
	 * Convenience routine to serialize the object into a byte buffer.
	 *
	 * @param genObj the object to serialize
	 * @return ByteArray of the serialized instance
	 * @exception	IOException if the object cannot be written
	 */
	public static byte[] serializeGenProcObject(Serializable genObj) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GenProcObjectOutputStream oos = new GenProcObjectOutputStream(bos);
		oos.writeObject(genObj);
		// Closing flushes the buffered data into bos before the bytes are taken.
		oos.close();
		return bos.toByteArray();
	}
}
