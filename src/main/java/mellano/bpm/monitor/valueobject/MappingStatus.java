package mellano.bpm.monitor.valueobject;

import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Keeps statuses of the mapping between process instances in a source and a destination system.
 * <p>Deserialized objects are replaced with the corresponding constants in
 *		private Object readResolve()
 */
public final class MappingStatus implements java.io.Serializable,mellano.epi.reflect.LocalizedEnum
{
    /**@undocumented*/
    static final long serialVersionUID = 1L;

    /**@undocumented*/
    public final int value;
    /**@undocumented*/
    private final String name;

    /**
     * The status when there is a match between instances in the source and the destination systems.
     * @see  #notMappedCN
     * @see  #doubtfulCN
     */
    public static final MappingStatus mappedCN = new MappingStatus("mapped",0);
    /**
     * The status when there is no match between instances in the source and the destination systems.
     * @see  #mappedCN
     * @see  #doubtfulCN
     */
    public static final MappingStatus notMappedCN = new MappingStatus("notMapped",1);
    /**
     * The status when there is doubt whether a process instance in the source system 
     * is a process instance in the destination system
     * @see  #mappedCN
     * @see  #notMappedCN
     */
    public static final MappingStatus doubtfulCN = new MappingStatus("doubtful",2);

    public static final int mappedEnumValCN = 0;
    public static final int notMappedEnumValCN = 1;
    public static final int doubtfulEnumValCN = 2;

    /**
     * Holds the constants in the order of their int values, so index i holds the status whose
     * value is i.
     */
    private static final MappingStatus [] objects = new MappingStatus[3];

    static
    {
        init();
    }

    /**
     * Must run after the three constants are created; static initializers run in textual order, so
     * moving this block above them would fill the array with nulls.
     */
    private static void init()
    {
        int i= -1;
        objects[++i] = mappedCN;
        objects[++i] = notMappedCN;
        objects[++i] = doubtfulCN;
    }

    private MappingStatus(String name,int value)
    {
        this.value = value;
        this.name = name;
    }
    	
	/**@undocumented*/

	public String toString(){
		return name;
	}
	
	/**@undocumented*/
	public String toString(Locale l)	{
	
		String packageName = "mellano.bpm.monitor.valueobject";
		String key = "MappingStatus_" + name;

		// A missing or empty translation falls back to the plain name, so the result is never null
		// or empty.
		String retval = mellano.epi.util.LocalizedStringMap.findString(l, packageName, key,mellano.epi.util.ArrayUtil.emptyStringArrayCN);
		if (retval == null || retval.equals(""))	{
			if (System.getProperty("mellano.epi.DEVEL") != null){
				System.out.println("Failed to localize "+packageName+":"+key+" in Locale "+l);
			}
			retval = toString();
		}	
	    return retval;	
	}
	
	/**@undocumented*/
	public static MappingStatus valueOf(String s){
		int num = objects.length;
		for (int i = 0; i < num ; i++ ){
			if (MappingStatus.objects[i].name.equals(s)){
				return MappingStatus.objects[i];
			}
		}
    	throw new NoSuchElementException("MappingStatus.valueOf "+s);
	}

	/**@undocumented*/
	public static MappingStatus valueOf(String s,Locale l){
		int num = objects.length;
		for (int i = 0; i < num ; i++ ){
			if (MappingStatus.objects[i].toString(l).equals(s)){
				return MappingStatus.objects[i];
			}
		}
    	throw new NoSuchElementException("MappingStatus.valueOf "+s);
	}
 
	/**@undocumented*/
	public static MappingStatus valueOf(int val){
		// The case numbers must stay equal to the value of each constant, since readResolve
		// depends on them.
		switch (val)
		{
			case 0:
				return MappingStatus.mappedCN;
			case 1:
				return MappingStatus.notMappedCN;
			case 2:
				return MappingStatus.doubtfulCN;
			default:
				throw new NoSuchElementException("MappingStatus.valueOf "+val);
		 }
	}
 
	/**@undocumented*/
	public static final MappingStatus[] getObjects(){
		// Returns a copy so callers cannot change the shared lookup table.
		MappingStatus[] retVal = new MappingStatus[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			retVal[i] = objects[i];
		}
		return retVal;
	}
  
	/**@undocumented*/
	public int getValue(){
		return value;
	}

	/**
	 * Swaps a deserialized copy for the matching constant so that identity comparison with ==
	 * keeps working; an unknown value makes deserialization fail.
	 */
	private Object readResolve() throws java.io.ObjectStreamException
	{
		return valueOf(value);
	}

}
