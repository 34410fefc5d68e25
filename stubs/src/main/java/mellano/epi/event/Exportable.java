/* Stand-in for the platform library (mellano.epi.event): marks the events that may be exported outside the engine. */
package mellano.epi.event;

/**
 * Marks an event class whose events may be exported (see {@link ExportedEventsConsumer}).
 */
public interface Exportable {
}
