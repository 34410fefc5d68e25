/*
 * Records the key of a failed business process lookup and which kind of key it was, so callers can
 * ask for the missing id or name. Each getter returns null when the key was of the other kind.
 */
package mellano.bpm;

import mellano.epi.error.ContractException;

/**
 Thrown when no business process is found for the given id or name.
*/
public class BusProcNotFoundException extends ContractException
{
	private LookupKeyKind keyKind;
	private String key;
	
	
	BusProcNotFoundException( String attemptedKey, LookupKeyKind keyKind)
	{
		// The message labels the key "id" only for LookupKeyKind.idCN; any other kind is labelled
		// "name".
		this( Msg.def.get(357, (keyKind == LookupKeyKind.idCN) ? "id" : "name", attemptedKey), attemptedKey, keyKind);
	}


	BusProcNotFoundException( String msg, String attemptedKey, LookupKeyKind keyKind)
	{
		super( msg);
		this.keyKind = keyKind;
		this.key = attemptedKey;
	}

	BusProcNotFoundException( String msg, String attemptedKey, LookupKeyKind keyKind, Throwable t)
	{
		super( msg, t);
		this.keyKind = keyKind;
		this.key = attemptedKey;
	}


	public String getBusProcId()
	{
		return (keyKind == LookupKeyKind.idCN) ? key : null;
	}


	public String getBusProcName()
	{
		return (keyKind == LookupKeyKind.nameCN) ? key : null;
	}

	static final long serialVersionUID = 3170566255685711963L;
}
