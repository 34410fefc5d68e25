/*
 * Runs periodic alarm scans by handing each scheduled task to an AlarmCallback, whose class is
 * named in the settings map, and exposes its tuning values as management attributes. The
 * constructor reads every setting once. register() then publishes the instance through
 * AlarmScannerFactory, which accepts only one scanner. A static flag can switch scanning off for
 * all instances at once, and changing either process-instance loading flag clears Scanner's cache.
 */
package mellano.bpm;

import mellano.epi.error.ReadOnlyAttributeException;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.SerialSchedulableCls;

import java.util.HashMap;

public class AlarmScannerCls extends SerialSchedulableCls
                             implements AlarmScannerClsMBean, AlarmScanner, Registerable {

    /**
     * Created by reflection in the constructor and never reassigned, since setAlarmCallback
     * ignores its argument.
     */
    private AlarmCallback callback;
    private final static Log log = LogManagerCls.findLog(AlarmScannerCls.class);
    private final static String scanTypeCN = "OnlyOneScanner";
    private final static String maxEventSizeCN = "MaxEventSize";
    private final static String maxActionTranSizeCN = "MaxActionTranSize";
    private final static String maxAlarmsCN = "MaxAlarms";
    private final static String querySizeCN = "QueryFetchSize";
    private final static String loadProcInstsCN = "LoadProcInsts";
    private final static String loadRootProcInstsCN = "LoadRootProcInsts";
    private final static String optimizeBatchQueriesNumCN = "OptimizeBatchQueriesNum";
    /**
     * Static, so enableScan on any instance switches scanning for every instance in the JVM. It is
     * volatile so a change made on one thread is seen by the thread running doSerialScheduledTask.
     */
    private static volatile boolean bEnable = true;
    
    private boolean isGlobalScan = true;
    private int maxEventSize = 0;
    private int maxActionTranSize = 0;
    private int maxAlarms = 0;
    /**
     * Has no initializer, so it stays 0 when QueryFetchSize is absent, like the three max values.
     */
    private int querySize;
    private boolean loadProcInsts = true;
    private boolean loadRootProcInsts = true;
    private boolean optimizeBatchQueriesNum = true;

    public AlarmScannerCls(HashMap initialSettings) throws ManagementException {
        // Runs outside the try, so exceptions from the base constructor are not wrapped with
        // message 116.
        super(initialSettings);
        try {
            // A missing class name, an unknown class, a class without an accessible no-argument
            // constructor, or one that is not an AlarmCallback all reach the catch below and
            // become a ManagementException.
            String cbClsName = (String) initialSettings.get("AlarmCallbackClass");
            Class cbClass = Class.forName(cbClsName);
            callback = (AlarmCallback) cbClass.newInstance();
            // Each optional setting keeps its field default when absent. A present value of the
            // wrong type throws ClassCastException, which is also wrapped, so a bad entry fails
            // construction even though earlier fields were already set.
            Boolean boolObj = (Boolean) initialSettings.get(scanTypeCN);
            if (boolObj != null) {
                isGlobalScan = boolObj.booleanValue();
            }
            Integer maxEventSizeValue = (Integer) initialSettings.get(maxEventSizeCN);
            if (maxEventSizeValue != null) {
                maxEventSize = maxEventSizeValue.intValue();
            }
            Integer maxActionTranSizeValue = (Integer) initialSettings.get(maxActionTranSizeCN);
            if (maxActionTranSizeValue != null) {
                maxActionTranSize = maxActionTranSizeValue.intValue();
            }
            Integer maxAlarmsValue = (Integer) initialSettings.get(maxAlarmsCN);
            if (maxAlarmsValue != null) {
                maxAlarms = maxAlarmsValue.intValue();
            }
            Integer querySizeValue = (Integer) initialSettings.get(querySizeCN);
            if (querySizeValue != null) {
                querySize = querySizeValue.intValue();
            }
            Boolean loadProcInstsValue = (Boolean) initialSettings.get(loadProcInstsCN);
            if (loadProcInstsValue != null) {
                loadProcInsts = loadProcInstsValue.booleanValue();
            }
            Boolean loadRootProcInstsValue = (Boolean) initialSettings.get(loadRootProcInstsCN);
            if (loadRootProcInstsValue != null) {
                loadRootProcInsts = loadRootProcInstsValue.booleanValue();
            }
            Boolean optimizeBatchQueriesNumValue = (Boolean) initialSettings.get(optimizeBatchQueriesNumCN);
            if (optimizeBatchQueriesNumValue != null) {
                optimizeBatchQueriesNum = optimizeBatchQueriesNumValue.booleanValue();
            }
        } catch (Exception e) {
            throw new ManagementException(Msg.def.get(116), e);
        }
    }

    public String getAlarmCallback() {
        // Class.toString() adds a kind prefix, so a callback of class a.B is reported as "class
        // a.B", not just the class name.
        return callback.getClass().toString();
    }
    
    public void setAlarmCallback(String callback) throws ReadOnlyAttributeException {
    	// read-only attribute: the value is ignored
    }
    
    public boolean isOnlyOneScanner() {
        return isGlobalScan;
    }

    protected void doSerialScheduledTask() {
        if(isScanEnabled()) {
            try {
                // Exceptions are logged rather than rethrown, so a failed scan still lets this
                // method return normally.
                callback.doScan();
            } catch (Exception e) {
                if (log.canLogError()) {
                    log.error(Msg.def.get(116), e);
                }
            }
        }
    }

    public void enableScan(boolean bFlag) {
        bEnable = bFlag;
    }

    public boolean isScanEnabled() {
        return bEnable;
    }
    public void register() throws ManagementException {
        try {
            // Succeeds only for the first scanner registered. A second call, from any instance,
            // hits SingletonAlreadySetException, which is rethrown with this scanner's toString in
            // message 253.
            AlarmScannerFactory.set(this);
        } catch (SingletonAlreadySetException sase) {
            throw new ManagementException(Msg.def.get(253,
                                                      this.toString()), sase);
        }
    }
    public int getMaxEventSize() {
        return maxEventSize;
    }
    public int getMaxActionTranSize() {
        return maxActionTranSize;
    }
    public int getMaxAlarms() {
        return maxAlarms;
    }
    public void setMaxEventSize(int maxEventSize) {
        this.maxEventSize = maxEventSize;
    }
    public void setMaxActionTranSize(int maxActionTranSize) {
        this.maxActionTranSize = maxActionTranSize;
    }
    public void setMaxAlarms(int maxAlarms) {
        this.maxAlarms = maxAlarms;
    }
    public int getQuerySize() {
        return querySize;
    }
    public boolean isLoadProcInsts() {
        return loadProcInsts;
    }
    public boolean isLoadRootProcInsts() {
        return loadRootProcInsts;
    }
    public void setLoadProcInsts(boolean loadProcInsts) {
        this.loadProcInsts = loadProcInsts;
        // The flag is stored before Scanner.clearCache() runs. setOptimizeBatchQueriesNum and the
        // size setters change their value without clearing the cache.
        Scanner.clearCache();
    }
    public void setLoadRootProcInsts(boolean loadRootProcInsts) {
        this.loadRootProcInsts = loadRootProcInsts;
        Scanner.clearCache();
    }
    public boolean isOptimizeBatchQueriesNum() {
        return optimizeBatchQueriesNum;
    }
    public void setOptimizeBatchQueriesNum(boolean b) {
        optimizeBatchQueriesNum = b;
    }
}
