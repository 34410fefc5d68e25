package mellano.bpm.lite;

import mellano.core.CoreRuntimeException;

/**
 * Exception that indicates an error that we should not expect to recover from.
 */
public class UnrecoverableIOException
	extends CoreRuntimeException
{
	static final long serialVersionUID = 1L;

	/**
	 * All constructors build their message from LStr.make; the key defaults to
	 * "expUnrecoverableIO".
	 */
	public UnrecoverableIOException( Throwable cause )
	{
		super( LStr.make( "expUnrecoverableIO" ), cause );
	}

	public UnrecoverableIOException()
	{
		super( LStr.make( "expUnrecoverableIO" ) );
	}

	public UnrecoverableIOException( String expKey, Throwable cause )
	{
		super( LStr.make( expKey ), cause );
	}
}
