package mellano.bpm;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.xml.XmlWrapup;

import java.util.ArrayList;
import java.util.List;

/**
 * Process data that is global (not tied to one business process),
 * such as the subclass arrays used by the process engine.
 */
public class GlobalProcessData implements XmlWrapup
{
	private static final Log log = LogManagerFactory.get().find(GlobalProcessData.class);
	/**
	 * Records whether the configuration set the AlarmInst subclasses; endData applies a default if
	 * it did not.
	 */
	private boolean didSetAlarmInstArray = false;
	static final SubclassingPolicy[] emptySubclassingPolicyArray = new SubclassingPolicy[0];

	public GlobalProcessData()
	{
	}


	/**
	 * Sets the Dependency subclasses by class name.
	 */
	public void setDependencySubclassAr(String classAr[])
	{
		Dependency.setSubclassAr(toClassArray(classAr));
	}

	public String[] getDependencySubclassAr()
	{
		return null;
	}

	/**
	 * @see #setDependencySubclassAr(String[])
	 */
	public void setRendezvousSubclassAr(String classAr[])
	{
		Rendezvous.setSubclassAr(toClassArray(classAr));
	}

	public String[] getRendezvousSubclassAr()
	{
		return null;
	}

	/**
	 * @see #setDependencySubclassAr(String[])
	 */
	public void setAlarmInstSubclassAr(String classAr[])
	{
		// Set before the conversion, so that endData does not overwrite the configured value.
		didSetAlarmInstArray = true;
		AlarmInst.setSubclassAr(toClassArray(classAr));
	}

	public String[] getAlarmInstSubclassAr()
	{
		return null;
	}
	
	public SubclassingPolicy[] getSubclassingPolicies() {
	    return emptySubclassingPolicyArray;
	}
	
	public void setSubclassingPolicies(SubclassingPolicy[] policies) {
	}

	/**
	 * Loads the named classes; a class that cannot be loaded yields a null entry.
	 */
	private static Class[] toClassArray(String[] classNames)
	{
		// Throws NullPointerException when classNames is null.
		List <Class> classes = new ArrayList <Class>(classNames.length);
		ClassLoader ldr = GlobalProcessData.class.getClassLoader();
		int num = classNames.length;

		for (int i = 0; i < num; i++)
		{
			String className = classNames[i];
			try
			{
				// Loads without initializing, so static initializers of the listed classes do not
				// run here.
				Class cls = Class.forName(className, false, ldr);
				classes.add(cls);
			}
			catch (Exception e)
			{
				// Adding a null keeps the output positions aligned one-to-one with the input
				// names.
				classes.add(null);
				if (log.canLogDebug())
				{
					log.debug("Obsolete class \"" + className + "\" is being ignored by the process engine.");
				}

			}
		}

		return (Class[])classes.toArray(new Class[classes.size()]);
	}


	/**
	 * Runs once the configuration data has been read. If no AlarmInst subclasses were given, the
	 * engine falls back to AlarmInst itself and logs a warning.
	 */
	public void endData()
	{
		if (!didSetAlarmInstArray)
		{
			AlarmInst.setSubclassAr(new Class[] {AlarmInst.class});
			if (log.canLogWarning()) log.warning(Msg.def.get(753));
		}
	}
}
