package mellano.bpm.lite;

import mellano.bpm.Focus;
import mellano.bpm.FocusKind;
import mellano.core.CoreIllegalStateException;
import mellano.core.strings.LocalizableString;
import mellano.epi.util.CanHoldMap;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * focus for defn's whose context have a external representation that is a map
 * and declare it using {@link mellano.epi.util.CanHoldMap} interface.
 */
public class TypedMapFocus extends Focus
	implements Serializable
{
	/**
	 * Same shape as the "S:" pattern, but with an "M:" prefix.
	 */
	private static Pattern toStringRe =
		Pattern.compile( "^M:([\\w*\\.?]*)" );

	private Serializable m_TypedMapObj;

	/**
	 * Constructs a focus object without a map object.
	 * Suitable only as a model.
	 *
	 */
	public TypedMapFocus()
	{
		super();
	}

	/**
	 *
	 * @param typedMapObj instance of the class that will be tested against
	 * definitions that have focus == FocusKind.typedMapCN
	 */
	public TypedMapFocus( Object typedMapObj )
	{
		// Checked only when assertions are enabled; otherwise a non-Serializable object fails at
		// the cast below with ClassCastException. If assertions are on and the object is invalid
		// but not null, the message is built from it.
		assert isValidMapObj( typedMapObj ) :
			"Bad typedMapObj: " + typedMapObj.getClass().getName();
		this.m_TypedMapObj = ( Serializable ) typedMapObj;
	}

	/**
	 * Constructs a focus object without a map object.
	 * Suitable only as a model.
	 *
	 * @param focusType ignored
	 * @param pathId ignored
	 */
	public TypedMapFocus( String focusType, String pathId )
	{
		// Both arguments are discarded, so the result holds no object and exists() is false.
		this();
	}

	public boolean exists()
	{
		return this.m_TypedMapObj != null;
	}

	public Object getRootContextObject()
	{
		return this.m_TypedMapObj;
	}

	public Map getMap()
	{
		if ( m_TypedMapObj == null )
		{
			return null;
		}
		// CanHoldMap is tested before Map, so an object that implements both returns its held map.
		if ( m_TypedMapObj instanceof CanHoldMap )
		{
			return ( ( CanHoldMap ) m_TypedMapObj ).getMap();
		}
		
		if ( m_TypedMapObj instanceof Map)
		{
			return ( ( Map ) m_TypedMapObj );
		}
		
		// Reached only when the object is neither a Map nor a CanHoldMap, which the constructor
		// assert rules out when assertions are enabled.
		LocalizableString m =
				LStr.make( "expTypedMapHasNoMap", m_TypedMapObj.toString() );
		throw new CoreIllegalStateException( m );
	}

	public String getPathId()
	{
		return null;
	}

	public Object getPathContextObject()
	{
		return this.m_TypedMapObj;
	}


	/**
	 * This returns a string that will be unique per class of the map object.
	 * @return "M:" followed by the class name of the map object, or just "M:" when there is none.
	 */
	public String toString()
	{
		// A model built without a map object has no class name to append.
		if ( this.m_TypedMapObj == null )
		{
			return "M:";
		}
		return "M:" + this.m_TypedMapObj.getClass().getName();
	}




	public void validate( FocusKind focusKind, String focusType )
		throws LiteIllegalArgumentException
	{

		//notice that we just validate the focus, and not type
		if ( focusKind != FocusKind.typedMapCN )
		{
			throw new LiteIllegalArgumentException( "errInvalidFocusKind", focusKind
				.toString(), toString() );
		}



	}

	static final long serialVersionUID = 1L;

	/**
	 * @param typedMapObj the object to check
	 * @return true when typedMapObj is null, or is a Serializable
	 *         Map or CanHoldMap.
	 */
	static private boolean isValidMapObj( Object typedMapObj )
	{

		// Null is accepted so that a focus can be built without a map.
		if (  typedMapObj == null )
		{
			return true;
		}
		
		if (!((typedMapObj instanceof Map) || (typedMapObj instanceof CanHoldMap)))
		{
			return false;
		}
		

		if ( ! (typedMapObj instanceof Serializable))
		{
			return false;
		}



		return true;
	}



}
