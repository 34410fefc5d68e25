/*
 * Local command that asks ProcessMonitorImpl for server information and exposes it in retVal;
 * through LocalCommand its execution domain is null.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ServerInfoVo;

/**
 * return ServerInfoVo
 * 
 */
public class GetServerInfo extends LocalCommand {
	static final long serialVersionUID = 1L;
 
	public ServerInfoVo retVal;
	protected void executeIntern () throws Exception {
        retVal = ProcessMonitorImpl.getServerInfo();
    }
}
