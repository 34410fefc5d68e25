package mellano.bpm;

/**
 An alarm for a business process.
*/
public class BusProcAlarm extends Alarm
{
	
}
