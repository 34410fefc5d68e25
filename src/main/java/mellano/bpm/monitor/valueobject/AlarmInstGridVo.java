/*
 * Declares an empty class with no fields or methods of its own.
 */
package mellano.bpm.monitor.valueobject;

public class AlarmInstGridVo
{
}
