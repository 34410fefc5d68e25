package mellano.bpm.monitor.command;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

/**
 * A user messages class holding constant String messages associated to
 * unique integers.
 */
public class Msg extends LocalizedStringMap
{
	/**
	 * Messages for this package are looked up through this by number.
	 */
	public static final DynamicLocalMsg def =
		new DynamicLocalMsg("mellano.bpm.monitor.command");
	public static final String pkgName = "mellano.bpm.monitor.command";

	/**
	 * Index of the single entry in values; the two must stay in step.
	 */
	public static final int noStringValueCN = 0;
	public static final String[] values =
		{
			"noStringValue"			//@ define error no string value
		};

	public Msg(Locale locale)
	{
		super(Msg.class,locale);
	}

	/**
	 * Returns the shared array itself, so callers must not change it.
	 */
	public String[] getContents()
	{
		return values;
	}

}
