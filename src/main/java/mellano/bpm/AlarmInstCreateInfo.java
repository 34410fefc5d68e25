package mellano.bpm;

/** 
 ** Information class for AlarmInst instantiations.
 **/

public class AlarmInstCreateInfo
{
    /**
     ** Subclass to be instantiated; defaults to the configured dynamic
     ** alarm instance class.
     **/
    public Class alarmInstSubclass = ConfigCls.getDynamicAlarmInstClass_();

}
