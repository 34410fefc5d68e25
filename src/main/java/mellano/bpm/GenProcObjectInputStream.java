package mellano.bpm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * An implementation of {@link ObjectInputStream} for reading
 * objects of generated process classes.
 * <p>
 * On top of reading the object,
 * it resolves generated classes (package mellano.bpm.expr.) through the class loader
 * of the business process named in the stream.
 */
public class GenProcObjectInputStream extends ObjectInputStream
{
	/**
	 * Create new instance from which to deserialize a generated proc object.
	 *
	 * @param theStream	stream from which to read object
	 */
	public GenProcObjectInputStream (InputStream theStream) throws IOException, StreamCorruptedException
	{
		super (theStream);
	}

	/**
	 * Overrides the method 'resolveClass' in ObjectInputStream to
	 * load generated classes from the business process's class loader.
	 *
	 * @param  osc object stream class
	 * @return the resolved class; null if it could not be loaded
	 */
	@Override
	protected Class resolveClass (ObjectStreamClass osc) throws IOException, ClassNotFoundException
	{
		Class			theClass = null;

		ClassLoader clsLoader = getClass().getClassLoader();

		String objClsName = osc.getName();

		// Only generated classes carry the process-name annotation, so reading it for any other
		// class would misalign the stream.
		if (objClsName.startsWith("mellano.bpm.expr."))
		{
			// the process name was written by GenProcObjectOutputStream.annotateClass()
			String      fullName = readUTF();
			// The process name must be read here for every generated class, even when no process
			// matches, so that the stream stays in sync.
			BusinessProcess bproc = BusProcManagerFactory.get().getBusProcByName(fullName);

			if (bproc != null)
			{
				// When the process is unknown, loading falls back to this class's own loader.
				clsLoader = ((Object) bproc.getProcExecutor()).getClass().getClassLoader();
			}
		}

		try
		{
			theClass = Class.forName(objClsName, true, clsLoader);
		}
		catch (Exception e)
		{
			// A load failure yields null instead of throwing.
			e.printStackTrace();
		}

		return theClass;
	}

	/**
	 * Convenience routine to deserialize an object from a byte array.
	 *
	 * @param genObjData 	serialized data
	 * @return 				deserialized object
	 */
	public static Object deserializeGenProcObject (byte[] genObjData) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream         bis = new ByteArrayInputStream(genObjData);
		GenProcObjectInputStream     ois = new GenProcObjectInputStream(bis);
		return ois.readObject();
	}

}
