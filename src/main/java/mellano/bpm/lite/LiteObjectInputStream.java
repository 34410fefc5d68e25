package mellano.bpm.lite;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

public class LiteObjectInputStream extends ObjectInputStream {

	/**
	 * the liteHost
	 */
	LiteProcessHost liteHost = null;

	/**
	 * Instantiates a new lite object input stream.
	 * 
	 * @param liteHost
	 * @param theStream
	 * @throws IOException
	 * <p><b>Class:</b><i>IOException</i></p>
	 * @throws StreamCorruptedException
	 * <p><b>Class:</b><i>StreamCorruptedException</i></p>
	 */
	public LiteObjectInputStream(LiteProcessHost liteHost, 
		InputStream theStream) throws IOException, StreamCorruptedException {
	
		super(theStream);
		this.liteHost = liteHost;
	}

	/**
	 * Resolves the class with this class's loader; for expressions
	 * the full name is read and the loader of the matching lite
	 * process class is used instead.
	 *
	 * @param osc
	 * <p><b>Class:</b><i>ObjectStreamClass</i></p>
	 * @return the clazz, or null if it could not be loaded
	 * <p><b>Class:</b><i>Class</i></p>
	 * @throws IOException
	 * <p><b>Class:</b><i>IOException</i></p>
	 * @throws ClassNotFoundException
	 * <p><b>Class:</b><i>ClassNotFoundException</i></p>
	 */

	@Override
	protected Class<?> resolveClass(ObjectStreamClass osc)
		throws IOException, ClassNotFoundException {

		Class theClass = null;
		ClassLoader clsLoader = this.getClass().getClassLoader();
		String objClsName = osc.getName();	
	
		// For expression classes the owning process's full name follows as a UTF string, and
		// reading it here consumes it from the stream.
		if (objClsName.startsWith("mellano.bpm.expr.")) {
			String fullName = readUTF();
			
			LiteProcInstFactory liteFactory = LiteProcInstFactory.getLiteProcInstFactoryFromFullName(liteHost, fullName);

			// If no factory matches the name, this class's own loader is kept.
			if (liteFactory != null) {
				clsLoader = liteFactory.getLiteProcessClass().getClassLoader();
			} 
		}

		try {
			// Passing true runs the class's static initializers as it is resolved.
			theClass = Class.forName(
				objClsName, true, clsLoader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return theClass;
	}  
}
