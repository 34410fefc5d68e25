/*
 * Holds one static ServerInfoVo shared by the whole process. Once it is set, CRM mode and
 * forecasting are read from it; while it is null they come from CboHelperFactory and
 * ProcessMonitorSettingsCls.
 */
package mellano.bpm.monitor;

import mellano.bpm.CboHelperFactory;
import mellano.bpm.monitor.valueobject.ServerInfoVo;

public class MonitorUtil {

  private static ServerInfoVo serverInfo = null;

  public static ServerInfoVo getServerInfo() {
    return serverInfo;
  }

  public static void setServerInfo(ServerInfoVo si) {
    serverInfo = si;
  }

  public static boolean isCrmMode() {
    if (serverInfo != null) {
      return serverInfo.isCrmMode();
    }
    else {
      return CboHelperFactory.isSet();
    }
  }

  public static boolean getEnableForecasting() {
    if (serverInfo != null) {
      return serverInfo.getEnableForecasting();
    }
    else {
      return ProcessMonitorSettingsCls.getEnableForecasting();
    }
  }
}
