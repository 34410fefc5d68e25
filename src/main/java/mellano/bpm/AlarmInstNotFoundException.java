package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 ** Thrown when the alarm instance looked for does not exist.
 **/

public class AlarmInstNotFoundException
    extends ApplicationException
{
    static final long serialVersionUID = -7475591146031961796L;
/**
  ** The alarm instance object ID that was not found.
  **/
    private String alarmInstId;

    /**
     ** Constructor
     **
     ** @param alarmInstId the alarm instance object Id that was not found.
     **
     ** @param throwable the exception which caused this exception to be thrown.
     **
    **/
    public AlarmInstNotFoundException(String alarmInstId, Throwable throwable)
    {
        // The id is turned into a string first, so a null id shows as the text "null" in the
        // message.
        super((Msg.def.get(298, ""+alarmInstId)), throwable);
        this.alarmInstId = alarmInstId;
    }

  /**
    ** Returns the object id of the alarm instance
    **
    ** @return the object id of the alarm instance
    **
   **/
    public String getAlarmInstId()
    {
        return alarmInstId;
    }
}
