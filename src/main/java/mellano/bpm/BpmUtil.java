package mellano.bpm;

import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.util.TypedCollection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
Helper methods used within the BPM implementation.
*/
public class BpmUtil
{
	// Writes a 32 bit number as a base-64 string to a StringBuffer, least significant digit first.
	static void intToBase64(StringBuffer buf, int number)
	{
		final String strBase64Chars =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";

		int strUnitMask = 0x3f;  // = 0011 1111

		// Count the leading all-zero groups of six bits, checking from the most significant end.
		int lastDigit = 0;
		// Each pass tests the top six bits and shifts them out; at most six passes, since 6 * 6 =
		// 36 covers all 32 bits.
		for ( int tmpNum = number; lastDigit < 6 && (tmpNum & 0xfc000000) == 0; lastDigit++)
		{
			tmpNum <<= 6;  // prime the 6 bits for the next check
		}
		// Example: 64 (binary 1 000000) has five leading zero groups, so two digits are written,
		// "AB".
		lastDigit = 6 - lastDigit;  // now tells how many least sig digits to pull
		// Zero has six zero groups and would give no digits, so one digit is forced and 0 is
		// written as "A".
		if ( lastDigit == 0)  lastDigit = 1;  // if we get all zeros, we would simply miss the intended first and only digit
		for ( int i = 0; i < lastDigit; i++)
		{
			int nextChar = (number & strUnitMask);
			// An unsigned shift is used so a negative number does not pull in sign bits; with six
			// digits the top group holds only two bits.
			number >>>= 6;
			buf.append( strBase64Chars.charAt( nextChar));
		}
		return;
	}

	/**
	 * Null is allowed here and is logged as the text "null".
	 */
	public static String hasIdToIdForLogging( HasId hasId)
	{
		if (hasId == null)
		{
			return "null";
		}
		return hasId.getIdForLogging();
	}

	/**
	 * Unlike the single-element form, a null list or a null element is not tolerated here.
	 */
	public static List hasIdListToIdForLoggingList( List hasIds)
	{
		List retval = new ArrayList( hasIds.size());
		int numH = hasIds.size();
		for (int h=0; h < numH; h++)
		{
			HasId hasId = (HasId)hasIds.get(h);
			retval.add( hasId.getIdForLogging());
		}
		return retval;
	}

	/**
	 * The result array is index-aligned with the input; null elements are not tolerated.
	 */
	public static String[] hasIdArToIdForLoggingAr( HasId[] hasIds)
	{
		String[] retval = new String[hasIds.length];
		int numH = hasIds.length;
		for (int h=0; h < numH; h++)
		{
			HasId hasId = hasIds[h];
			retval[h] = hasId.getIdForLogging();
		}
		return retval;
	}

	//***********************************************************************************

    /**
     * Sort all ProcInst objects by ProcInst Id.
     */
    public static SortedSet sortProcInstsByIdForLocking( TypedCollection procInsts)
    {
    	if ( procInsts == null)
    	{
            throw new EpiIllegalStateException( Msg.def.get(541, "procInsts"));   //"The null $1$ is illegal in this method"
    	}
        Class cls = procInsts.getContentType();
        // Checks the declared content type of the collection, not each element, before the casts
        // in the comparator.
        if ( ! ProcInst.class.isAssignableFrom( cls))
        {
            throw new EpiIllegalStateException( Msg.def.get(768, cls.getName(), "procInsts", "mellano.bpm.ProcInst"));
                //"The TypedCollection of Class $1$ is illegal here; $2$ should contain Objects implementing interface $3$"
        }

        Comparator comp = new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                ProcInst p1 = (ProcInst)o1;
                ProcInst p2 = (ProcInst)o2;
                return p1.getId().compareTo(p2.getId());
            }
        };

        // Instances with equal ids compare as equal, so only the first of them is kept in the set.
        SortedSet retVal = new TreeSet(comp);
        retVal.addAll( procInsts);
        return retVal;
    }

	//***********************************************************************************

	public static SortedSet sortRendsByIdForLocking( TypedCollection rends)
	{
		if ( rends == null)
		{
			throw new EpiIllegalStateException( Msg.def.get(541, "rends"));   //"The null $1$ is illegal in this method"
		}
		Class cls = rends.getContentType();
		// As with process instances, the declared content type must be Rendezvous before the
		// comparator casts.
		if ( ! Rendezvous.class.isAssignableFrom( cls))
		{
			throw new EpiIllegalStateException( Msg.def.get(768, cls.getName(), "rends", "mellano.bpm.Rendezvous"));
		//"The TypedCollection of Class $1$ is illegal here; $2$ should contain Objects implementing interface $3$"
		}

		Comparator comp = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Rendezvous r1 = (Rendezvous)o1;
				Rendezvous r2 = (Rendezvous)o2;
				return r1.getId().compareTo(r2.getId());
			}
		};

		// Ordering by id gives every caller the same locking order; elements with duplicate ids
		// collapse to one.
		SortedSet retVal = new TreeSet(comp);
		retVal.addAll( rends);
		return retVal;
	}
}
