/*
 * Encodes a string by removing an enclosing CDATA wrapper, encrypting it and adding a fixed
 * prefix. Decoding removes that prefix and tries decryption first. If that fails, it decodes the
 * rest as plain Base64 UTF-8 text.
 */
package mellano.bpm.monitor;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.Base64;
import mellano.epi.util.EncryptionUtil;
import mellano.epi.util.params.BooleanHolder;

import java.io.IOException;

class EncodingUtils
{
	public static final String BASE64_PREFIX = "Base64_";
	static final String CDATA_PREFIX = "<![CDATA[";
	static final String CDATA_SUFFIX = "]]>";
	static final String BASE64_CHARACTER_ENCODING = "UTF-8";

	static String base64Encode(String s)
		throws IOException
	{
		if ( s == null )
		{
			return null;
		}
		if ( "".equals(s) )
		{
			return "";
		}

		if ( s.startsWith(CDATA_PREFIX) )
		{
			// Strips the wrapper by length: "<![CDATA[abc]]>" has 15 characters, the prefix takes
			// 9 and the suffix 3, so substring(9, 12) gives "abc".
			s = s.substring(CDATA_PREFIX.length(), s.length() - CDATA_SUFFIX.length());
		}

		String encryptedS = EncryptionUtil.encrypt(s);
		String retval = BASE64_PREFIX + encryptedS;
		return retval;
	}

	static String base64Decode(String s)
	{
		if ( s == null )
		{
			return null;
		}

		if ( s.startsWith(BASE64_PREFIX) )
		{
			s = s.substring(BASE64_PREFIX.length());

			//decrypt and in case that fail, fall back to base64
			BooleanHolder b = new BooleanHolder();
			// The holder's value is read right after the call: true means decryptedS holds the
			// result, and false selects the Base64 fallback.
			String decryptedS = EncryptionUtil.decryptSpeculative(s, b);
			if ( b.value )
			{
				s = decryptedS;
			}
			else
			{
				byte[] decodedBytes = Base64.decode(s);
				try
				{
					s = new String(decodedBytes, BASE64_CHARACTER_ENCODING);
				}
				catch ( Exception e )
				{
					// Message 17 gets the prefix-free input, and the charset error is kept as the
					// cause.
					String m = Msg.def.get(17, s);
					throw new EpiIllegalArgumentException(m, e);
				}
			}
		}
		//input without the prefix is returned unchanged
		return s;
	}
}
