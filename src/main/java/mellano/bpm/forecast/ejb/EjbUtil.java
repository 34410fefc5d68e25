package mellano.bpm.forecast.ejb;

import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusinessProcess;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.forecast.DbHelper;
import mellano.bpm.forecast.Forecast;
import mellano.bpm.forecast.Forecaster;
import mellano.bpm.forecast.ProcForecast;
import org.jdom.Element;
import mellano.epi.datamanager.Transaction;
import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The work of the forecaster bean: lists of processes and process instances, and forecasts of
 * either, all as XML. The last forecast made in a session is kept in the session, so that a later
 * override can name one of its items by its index in the XML.
 */
public class EjbUtil
{
  /**
   * Private key object of the last forecast in the session local storage.
   */
  private static final Object lastForecastKeyCN = new Object();

  /**
   * Only static methods are used, so no instance is ever made.
   */
  private EjbUtil()
  {
  }

  /**
   * @return &lt;procs&gt; with one &lt;proc objid name version&gt; per non-private process
   */
  public static String getAllProcs()
  {
    Element procsElem = new Element("procs");
    // Processes come out in the order DbHelper returns them; nothing here sorts them.
    Iterator itr = DbHelper.getAllProcs().iterator();
    while (itr.hasNext()) {
      DbHelper.Proc proc = (DbHelper.Proc)itr.next();
      Element procElem = new Element("proc");
      // valueOf turns a null field into "", so every attribute is present on each element.
      procElem.setAttribute("objid", valueOf(proc.objid));
      procElem.setAttribute("name", valueOf(proc.name));
      procElem.setAttribute("version", valueOf(proc.version));
      procsElem.addContent(procElem);
    }
    return Forecast.elemToString(procsElem);
  }

  /**
   * @return &lt;procInsts proc&gt; with one &lt;procInst objid creationTime activationTime
   *         completionTime&gt; per instance of the process, oldest first
   */
  public static String getProcInstsOfAProc(String procObjid)
  {
    Element procInstsElem = new Element("procInsts");
    procInstsElem.setAttribute("proc", valueOf(procObjid));
    Iterator itr = DbHelper.getProcInstsOfAProc(procObjid).iterator();
    while (itr.hasNext()) {
      DbHelper.ProcInst procInst = (DbHelper.ProcInst)itr.next();
      Element procInstElem = new Element("procInst");
      procInstElem.setAttribute("objid", valueOf(procInst.objid));
      procInstElem.setAttribute("creationTime", valueOf(procInst.creation_time));
      procInstElem.setAttribute("activationTime", valueOf(procInst.activation_time));
      procInstElem.setAttribute("completionTime", valueOf(procInst.completion_time));
      procInstsElem.addContent(procInstElem);
    }
    return Forecast.elemToString(procInstsElem);
  }

  /**
   * Forecasts a run of a process definition starting now.
   * @return the forecast tree as XML
   */
  public static String forecastProc(String procObjid)
  {
    BusinessProcess proc = BusProcManagerFactory.get().getBusProcByObjid(procObjid);
    ProcForecast forecast = new ProcForecast(null, null, proc, null);
    // The forecast is stored before its XML is built, so an override that follows in the session
    // indexes this very tree.
    setLastForecast(forecast);
    return forecast.toXml();
  }

  /**
   * Forecasts a process instance, with the overrides saved for it.
   * @return the forecast tree as XML
   */
  public static String forecastProcInst(String procInstObjid)
  {
    ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstObjid);
    Forecaster forecaster = Forecaster.find(procInst);
    // With no Forecaster row for the instance, no overrides have been saved, and the forecast gets
    // null XML.
    String xml = (forecaster == null) ? null : forecaster.getForecastXml();
    ProcForecast forecast = new ProcForecast(procInst, xml);
    setLastForecast(forecast);
    return forecast.toXml();
  }

  /**
   * Overrides an item of the last forecast of the session. Items are indexed in the order of the
   * forecast XML: the root first, then each item followed by its children in start time order.
   * An override of a process instance's forecast is saved for it, and the forecast made again.
   * @param index the index of the item
   * @param value the new start date, in the form of {@link Forecast#toDateString(java.util.Date)}
   * @return true if the item was overridden
   */
  public static boolean override(int index, String value)
  {
    ProcForecast forecast = getLastForecast();
    if (forecast == null) {
      return false;
    }
    // The item list is rebuilt on every call, from the forecast as it stands now.
    List items = new ArrayList();
    addItems(forecast, items);
    // An index out of range gives false rather than an exception.
    if (index < 0 || index >= items.size()) {
      return false;
    }
    Forecast item = (Forecast)items.get(index);
    // A value the item rejects returns false before anything is saved or replaced.
    if (!item.override(value)) {
      return false;
    }
    ProcInst procInst = forecast.getProcInst();
    // A process forecast has no instance, so its override lives only in the session copy and is
    // never saved.
    if (procInst != null) {
      // The XML is taken after the override so that it carries the new date.
      String xml = forecast.toXml();
      saveForecastXml(procInst, xml);
      // The forecast is rebuilt from the saved XML, so later indexes follow the start time order
      // after the change.
      setLastForecast(new ProcForecast(procInst, xml));
    }
    return true;
  }

  /**
   * Pre-order walk: a root with children A and B, where A starts first and has child A1, gives
   * root=0, A=1, A1=2, B=3.
   */
  private static void addItems(Forecast forecast, List items)
  {
    items.add(forecast);
    Iterator itr = forecast.childrenSortByStartTime().iterator();
    while (itr.hasNext()) {
      addItems((Forecast)itr.next(), items);
    }
  }

  private static void saveForecastXml(ProcInst procInst, String xml)
  {
    // With no Forecaster, nothing is saved, yet override still returns true.
    Forecaster forecaster = Forecaster.findOrCreate(procInst);
    if (forecaster == null) {
      return;
    }
    Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
    // Only a transaction started here is committed; one already active is left for its owner to
    // commit.
    boolean startedTxn = false;
    if (!txn.isActive()) {
      txn.start();
      startedTxn = true;
    }
    forecaster.setForecastXml(xml);
    if (startedTxn) {
      txn.commit();
    }
  }

  private static ProcForecast getLastForecast()
  {
    Map sls = EpiSessionContext.getCurrentSession().getSessionLocalStorage();
    // The key is a private object, so only this class reaches the entry. This is null until a
    // forecast is made in the session.
    return (ProcForecast)sls.get(lastForecastKeyCN);
  }

  private static void setLastForecast(ProcForecast forecast)
  {
    Map sls = EpiSessionContext.getCurrentSession().getSessionLocalStorage();
    sls.put(lastForecastKeyCN, forecast);
  }

  private static String valueOf(String s)
  {
    return (s == null) ? "" : s;
  }
}
