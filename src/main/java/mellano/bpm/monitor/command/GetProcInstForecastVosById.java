package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ForecastItemVo;

/**
 * Command to get the forecast value objects for process instance specified by procinstId.
 */
public class GetProcInstForecastVosById extends RemoteCommand
{
    /**
     * Remote command that fetches the forecast value objects for one process instance, given input
     * items.
     */
    static final long serialVersionUID = 1L;
    
    /*
     * private 'in' fields
     */
	private String procinstId = null;
	private ForecastItemVo[] inputForecastItemVos = null;
    
    /*
     * public 'out' fields
     */
    public ForecastItemVo[] forecastVos = null;
    
    /* ---------------------------------------------- command members and constructor ---------------------------------------------- */
    
    public GetProcInstForecastVosById(String id, String execDomain, ForecastItemVo[] forecastItemVos)
    {
    	super(execDomain);
    	// The input items are kept by reference, so changes made before execution are seen by the
    	// engine.
    	inputForecastItemVos = forecastItemVos;
		procinstId = id;
    }
            
	/**
	 * @see mellano.bpm.monitor.command.RemoteCommand#executeIntern()
	 */
    protected void executeIntern() throws Exception
    {
    	// The domain is not passed, and forecastVos stays null if the call throws.
    	forecastVos = ProcessMonitorImpl.getProcInstForecastVosById(procinstId, inputForecastItemVos);
    }
}
