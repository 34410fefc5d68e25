package mellano.epi.common.ui.pathhelper;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * This singleton makes it possible to create a PathHelperDialog without
 * knowing what implementation of the interface to use.
 * 
 * The application must call PathHelperDialogFactory.set
 * during initialization.
 *
 */
public abstract class PathHelperDialogFactory
{
	/**
	 * Write-once holder: set() refuses a second non-null value, so the class chosen at startup
	 * stays fixed for the process.
	 */
	private static  Class pathHelperDlgCls = null;


	/** get() returns the configured PathHelperDialog class (Class), which
	 *  implements the PathHelperDialog interface. You must first call
	 * set().
	 */
	public static Class get() {
		if (pathHelperDlgCls == null) {
			throw (new SingletonNotSetException(
			   Msg.def.get(46, PathHelperDialog.class.getName() + " class"))); }
			return pathHelperDlgCls ;
	}


	/**
	 * Sets the PathHelperDialog class to use. The argument must denote
	 * a class derived from mellano.epi.common.ui.pathhelper.PathHelperDialog.
	 */
	public static void set(Class pathHelperDlgCls) throws SingletonAlreadySetException {
		// Only a non-null current value blocks set(), so passing null leaves the factory unset and
		// set() can be called again.
		if (PathHelperDialogFactory.pathHelperDlgCls != null) {
			throw (new SingletonAlreadySetException(
						 Msg.def.get(45, PathHelperDialog.class.getName() + " class"))); }
	         PathHelperDialogFactory.pathHelperDlgCls = pathHelperDlgCls;
	}
		
	 /**
	  * Creates a PathHelperDialog implementation.
	  * @return PathHelperDialog, or null.
	  */
	 public static PathHelperDialog getPathHelperDialog() {
		 try {
			 // A class that is not a PathHelperDialog yields null here rather than a
			 // ClassCastException; callers must check for null.
			 Object modalDialog = PathHelperDialogFactory.get().newInstance();
			 if (modalDialog instanceof PathHelperDialog) {
				 return (PathHelperDialog) modalDialog; }
			 return null; }
		 catch (InstantiationException e) {
			 e.printStackTrace();
			 return null;
		 } catch (IllegalAccessException e) {
			 e.printStackTrace();
			 return null;
         }
    }
}
