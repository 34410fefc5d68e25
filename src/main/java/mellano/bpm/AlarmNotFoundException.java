package mellano.bpm;

import mellano.epi.error.ApplicationException;

/**
 ** Thrown if an Alarm object is looked for, but not found.
 **/

public class AlarmNotFoundException
    extends ApplicationException
{
    static final long serialVersionUID = -2676253509591667230L;
/**
  ** The Id of the Alarm that was not found.
  **/
    private String alarmId;


    /**
       ** Constructor
       **
       ** @param alarmId the alarm Id.
     **
    **/
    AlarmNotFoundException(String alarmId)
    {

        // The message is built from the id alone, and getAlarmId returns it unchanged.
        super((Msg.def.get(305, alarmId)));
        this.alarmId = alarmId;
    }


    /**
       ** Constructor
       **
       ** @param alarmId the alarm Id.
           ** @param cause the causing exception
         **
        **/
        AlarmNotFoundException(String alarmId,Throwable cause)
        {

            // Same message as the constructor without a cause; the cause is kept for chaining.
            super((Msg.def.get(305, alarmId)),cause);
            this.alarmId = alarmId;
        }

    public String getAlarmId()
    {
        return alarmId;
    }
}
