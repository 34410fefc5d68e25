package mellano.bpm.monitor.valueobject;

import mellano.bpm.monitor.ProcessMonitorSettingsCls;

import java.io.Serializable;

/**
 * What the Process Monitor client needs to know about the server it is connected to: grid and
 * query limits, CRM mode, execution domains, server and database names for the title, the
 * triggered root instances browse setting and whether forecasting is enabled.
 * Built on the server by {@link mellano.bpm.monitor.ProcessMonitorImpl#getServerInfo()} and
 * kept on the client in {@link mellano.bpm.monitor.MonitorUtil}.
 */
public class ServerInfoVo implements Serializable
{
    static final long serialVersionUID = 1L;

    private int maxGridSize;
    private int maxQuerySize;
    private boolean crmMode;
    private int version;
    /**
     * Starts as an empty array, so a client whose server set no domains can loop over it without a
     * null check; the setter may still store null.
     */
    private String[] execDomains = new String[0];
    private String nodeName;
    private String hostName;
    private String dbUrl;
    private String dbHostName;
    private String dbName;
    private String dbUserName;
    private BrowseTriggeredRootProcInsts browseTriggeredRootProcInsts;
    /**
     * Taken from the monitor settings when the object is built, which happens on the server; the
     * client reads the value that came over the wire.
     */
    private boolean enableForecasting = ProcessMonitorSettingsCls.getEnableForecasting();

    /**
     * Only the forecasting flag gets a value here; the other fields stay zero, false or null until
     * their setters are called.
     */
    public ServerInfoVo()
    {
    }

    public int getMaxGridSize()
    {
        return maxGridSize;
    }

    public void setMaxGridSize(int maxGridSize)
    {
        this.maxGridSize = maxGridSize;
    }

    public int getMaxQuerySize()
    {
        return maxQuerySize;
    }

    public void setMaxQuerySize(int maxQuerySize)
    {
        this.maxQuerySize = maxQuerySize;
    }

    public boolean isCrmMode()
    {
        return crmMode;
    }

    public void setCrmMode(boolean crmMode)
    {
        this.crmMode = crmMode;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * Returns the held array itself, so changes made through it show in this object.
     */
    public String[] getExecDomains()
    {
        return execDomains;
    }

    public void setExecDomains(String[] execDomains)
    {
        this.execDomains = execDomains;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getDbUrl()
    {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl)
    {
        this.dbUrl = dbUrl;
    }

    public String getDbHostName()
    {
        return dbHostName;
    }

    public void setDbHostName(String dbHostName)
    {
        this.dbHostName = dbHostName;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public String getDbUserName()
    {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName)
    {
        this.dbUserName = dbUserName;
    }

    public BrowseTriggeredRootProcInsts getBrowseTriggeredRootProcInsts()
    {
        return browseTriggeredRootProcInsts;
    }

    public void setBrowseTriggeredRootProcInsts(BrowseTriggeredRootProcInsts browseTriggeredRootProcInsts)
    {
        this.browseTriggeredRootProcInsts = browseTriggeredRootProcInsts;
    }

    /**
     * There is no setter: the flag is only ever the settings value read when the object was built.
     */
    public boolean getEnableForecasting()
    {
        return enableForecasting;
    }
}
