/*
 * Checks that ServerInfoVo takes the forecasting flag from ProcessMonitorSettingsCls when it is
 * built and keeps it through Java serialization. Once the object is installed as the server info,
 * that flag is what MonitorUtil.getEnableForecasting answers, whatever the local setting says.
 * reset turns the flag off and clears the server info after each test, since both are static.
 */
package mellano.bpm.monitor.valueobject;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.bpm.monitor.MonitorUtil;
import mellano.bpm.monitor.ProcessMonitorSettingsCls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerInfoVoTest {

    @AfterEach
    void reset() {
        ProcessMonitorSettingsCls.setEnableForecasting(false);
        MonitorUtil.setServerInfo(null);
    }

    @Test
    void forecastingFlagTravelsFromServerSettingsToClient() throws Exception {
        // built on the server while forecasting is enabled there
        ProcessMonitorSettingsCls.setEnableForecasting(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The bytes capture the flag as it stands at this point.
        out.writeObject(new ServerInfoVo());
        out.close();

        // the client's own settings say nothing about the server's
        ProcessMonitorSettingsCls.setEnableForecasting(false);
        ServerInfoVo received = (ServerInfoVo) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        MonitorUtil.setServerInfo(received);
        assertTrue(MonitorUtil.getEnableForecasting());

        // A ServerInfoVo built while the local setting is off carries false and replaces the
        // received one.
        MonitorUtil.setServerInfo(new ServerInfoVo());
        assertFalse(MonitorUtil.getEnableForecasting());
    }
}
