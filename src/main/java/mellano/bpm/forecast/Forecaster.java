/*
 * Keeps one persisted forecast XML document per process instance and turns it into flat view
 * objects or a project-schedule export. The public static entry points look up or create the
 * stored Forecaster, build a ProcForecast tree from either the stored XML or caller-supplied
 * overrides, and only write back when overrides were given. Writes share the session's current
 * transaction: a transaction is started and committed here only when none is already active. The
 * tree and the view-object array map to each other through parent indexes, with the root at index
 * 0.
 */
package mellano.bpm.forecast;

import mellano.bpm.DbUtil;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.StepInstPending;
import mellano.bpm.monitor.valueobject.ForecastItemVo;
import org.jdom.Element;
import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.Transaction;
import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Forecaster implements Persistent
{
    private static final Log log = LogManagerCls.findLog(StepInstPending.class);
    private static final DataManager dm = DataManagerFactory.get();

    /**
     * Name of the persistent attribute used as primary key, matching the Objid accessors below.
     */
    public static final String atch__Forecaster__PrimaryKey = "Objid";
    public abstract String getForecastXml();
    public abstract void setForecastXml(String v);
    public abstract String getObjid();
    public abstract void setObjid(String v) throws ReadOnlyAttributeException;
    public abstract ProcInst getProcInst();
    public abstract void setProcInst(ProcInst v);

    /**
     * Returns the forecast items in tree preorder, each carrying its parent's array index, or null
     * when no Forecaster can be found or created for the instance.
     */
    public static ForecastItemVo[] forecast(String procInstObjid, ForecastItemVo[] overrideItems)
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstObjid);
        Forecaster forecaster = findOrCreate(procInst);
        if (forecaster == null) return null;
        // An empty override array reads the stored XML without writing, while a non-empty one
        // replaces the stored forecast; the array itself must not be null because its length is
        // read.
        Forecast forecast = null;
        // Generate the forecast
        if (overrideItems.length == 0)
        {
            // No overrides.  Forecast and report.
            forecast = new ProcForecast(procInst, forecaster.getForecastXml());
        }
        else
        {
            // Generate the forecast and save it.
            forecast = new ProcForecast(procInst, voToXmlElem(overrideItems));
            // The startedTxn flag makes this method commit only a transaction it opened itself, so
            // an outer caller's transaction stays open for that caller to finish.
            Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
            boolean startedTxn = false;
            if (! txn.isActive()) {
                txn.start();
                startedTxn = true;
            }
            forecaster.setForecastXml(forecast.toXml());
            if (txn.isActive() && startedTxn) try {
                txn.commit();
            } catch (Exception e) {
                // A failed commit is rolled back and not rethrown, so the caller still gets the
                // computed items even though nothing was saved.
                txn.rollback();
            }
        }
        // Convert into VO format
        ArrayList vos = new ArrayList();
        forecastToVo(forecast, vos, 0);
        return (ForecastItemVo[]) vos.toArray(new ForecastItemVo[vos.size()]);
    }

    // Convert the VO array into a forecast Element.
    private static Element voToXmlElem(ForecastItemVo[] vos)
    {
        // Elements are kept in the same order as the view objects, so a parent index maps straight
        // to an earlier element.
        ArrayList elems = new ArrayList();
        int count = vos.length;
        for (int i = 0; i < count; i++) {
            Element elem = new Element("Forecast");
            elems.add(elem);
            // The element for index i is added before this lookup, so an item whose parent is
            // itself (index 0 as written by forecastToVo) becomes the unattached root; e.g.
            // parents [0,0,1] give root, then child of root, then grandchild, and a parent index
            // above i throws.
            Element parentElem = (Element) elems.get(vos[i].getParent());
            if (parentElem != elem) {
                parentElem.addContent(elem);
            }
            if (vos[i].getStepId() != null) {
                elem.setAttribute("step", vos[i].getStepId());
            }
            if (vos[i].getOverrideStartTime() != 0) {
                elem.setAttribute("startType", "override");
                elem.setAttribute("startTime", ""+ vos[i].getOverrideStartTime());
            } else if (vos[i].getOverrideCalendarName() != null) {
                elem.setAttribute("overrideCalendar", vos[i].getOverrideCalendarName());
            }
        }
        // The first element is the root that carries the whole tree; an empty input gives null.
        return (elems.size() > 0) ? (Element) elems.get(0) : null;
    }

    // Convert the forecast into a VO array list
    private static void forecastToVo(Forecast forecast, ArrayList vos, int parent)
    {
        ForecastItemVo vo = new ForecastItemVo(forecast);
        vo.setParent(parent);
        vos.add(vo);
        // The index is captured right after adding, so every child in the recursion below points
        // back to this node; the root gets parent 0, which is its own index.
        int thisIndex = vos.size() - 1;
        for (Iterator itr = forecast.childrenSortByStartTime().iterator(); itr.hasNext(); ) {
            forecastToVo((Forecast)itr.next(), vos, thisIndex);
        }
    }

    /**
     * Uses find rather than findOrCreate, so a process instance with no stored forecast yields
     * null and nothing is created.
     */
    public static String forecastToMSProj(String procInstObjid)
    {
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstObjid);
        Forecaster forecaster = Forecaster.find(procInst);
        if (forecaster == null) return null;
        Forecast forecast = new ProcForecast(procInst, forecaster.getForecastXml());
        return forecast.toMSProj();
    }

    /**
     * The ProcForecast is built from the stored XML and not kept; nothing is saved here.
     */
    public static void forecast(ProcInst procInst) {
        Forecaster forecaster = Forecaster.find(procInst);
        if (forecaster == null) return;
        new ProcForecast(procInst, forecaster.getForecastXml());
    }

    // Find does not auto-create
    public static Forecaster find(ProcInst procInst) {
        try {
            // Query by example: a temporary object with only the process instance set matches
            // stored forecasters for that instance, and the first match is returned.
            Forecaster tmpObj = (Forecaster) dm.createTemporary(Forecaster.class);
            tmpObj.setProcInst(procInst);
            ArrayList objs = new ArrayList();
            if (dm.queryByExample(tmpObj, objs) <= 0) {
                return null;
            }
            return (Forecaster) objs.get(0);
        } catch (Exception e) {
            // Any lookup failure is printed and treated the same as no match.
            e.printStackTrace();
            return null;
        }
    }

    public static Forecaster create(ProcInst procInst) {
        Transaction txn = EpiSessionContext.getCurrentSession().getTransaction();
        boolean startedTxn = false;
        if (! txn.isActive()) {
            txn.start();
            startedTxn = true;
        }
        try {
            // The new object id comes from the JDBC connector's id source keyed by the forecast
            // table name.
            String objid = DbUtil.getJdbcConnector().getNextObjid("TABLE_BPM_FORECAST");
            Forecaster forecaster = (Forecaster) dm.create(Forecaster.class, objid);
            forecaster.setProcInst(procInst);
            if (txn.isActive() && startedTxn) txn.commit();
            return forecaster;
        } catch (Exception e) {
            // On failure only a transaction opened here is rolled back, and null tells
            // findOrCreate to look again.
            if (txn.isActive() && startedTxn) txn.rollback();
            return null;
        }
    }

    public static Forecaster findOrCreate(ProcInst procInst) {
        Forecaster forecaster = find(procInst);
        if (forecaster == null) {
            forecaster = create(procInst); // could occasionally be null.
            // A second find runs when create returns null, so null comes back only if both lookups
            // and the create fail.
            if (forecaster == null) forecaster = find(procInst);
        }
        return forecaster;
    }
}
