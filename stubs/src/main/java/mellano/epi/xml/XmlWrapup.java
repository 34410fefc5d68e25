/* Stand-in for the platform library (mellano.epi.xml): wrap-up callback of objects read from DAT XML. */
package mellano.epi.xml;

/**
 * Implemented by objects read by {@link DatXmlReader}. Once the whole document is read and every
 * reference is resolved, the reader calls endData() on each such object, in document order.
 */
public interface XmlWrapup
{
    void endData();
}
