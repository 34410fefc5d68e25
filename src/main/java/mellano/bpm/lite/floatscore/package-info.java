/**
 * Tells JAXB to order this package's mapped properties alphabetically.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
package mellano.bpm.lite.floatscore;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
