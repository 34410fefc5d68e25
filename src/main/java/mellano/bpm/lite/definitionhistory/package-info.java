/**
 * Orders the XML properties of every class in this package alphabetically and converts
 * LiteProcInstStatus values, such as RootProcInstHist's status, through LiteProcInstStatusAdapter.
 */
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlJavaTypeAdapter(value = LiteProcInstStatusAdapter.class, type = LiteProcInstStatus.class)
package mellano.bpm.lite.definitionhistory;

import mellano.bpm.lite.LiteProcInstStatus;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
