/* Stand-in for the platform library (mellano.epi.xml): receiver of DatXmlCustomReader's events. */
package mellano.epi.xml;

/**
 * Receives a DAT document from {@link DatXmlCustomReader} as events instead of built objects.
 */
public interface DatXmlCustomHandler
{
    /**
     * Called once per object id, when the object is first met: at its own object element or at the
     * first reference to it, whichever comes first in the document.
     *
     * @param className the object's class attribute
     * @param objectName the text of the object's "Name" attr, or null
     * @return the handler's object standing for it; it is passed back in the attribute events and as
     *         the value of references to the same id
     */
    Object onObject(String className, String objectName);

    /** Called when an attr, refer or list child of an object element starts. */
    void onStartAttribute(Object obj, String atrName);

    /**
     * Called when it ends, with its value: the text of an attr, the handler's object for a refer,
     * a List of such values for a list.
     */
    void onEndAttribute(Object obj, String atrName, Object value);
}
