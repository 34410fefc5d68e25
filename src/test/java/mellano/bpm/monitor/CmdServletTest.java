/*
 * Starts the engine server once for the whole class in a JVM of its own, on a free port and an H2
 * database under a temporary directory, and waits until its log reports that it has started. Every
 * test then works against that one live server, so all tests share its database and state. Logins
 * go through ApmMain.connect, and the commands that follow travel through ServletHelper and
 * DialogHelper. Other tests send plain HTTP requests, write rows straight into the database over
 * JDBC, or run ArchiveInstaller against the same database. The server process is destroyed after
 * the last test.
 */
package mellano.bpm.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import mellano.bpm.Alarm;
import mellano.bpm.ArchiveInstaller;
import mellano.bpm.BusinessProcess;
import mellano.bpm.Step;
import mellano.bpm.expr.StepInstCheck;
import mellano.bpm.monitor.command.CheckConnection;
import mellano.bpm.monitor.command.StartStepInstById;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.dialog.Filters;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.epi.datamanager.jdbc.JdbcConnector;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine server started as a user starts it (AppServer's main, the shipped apm-server.xml, on
 * an empty H2 directory and a free port), and the monitor's commands sent to its CmdServlet over
 * HTTP as ApmMain and the dialogs send them; the web application's other parts over HTTP.
 */
class CmdServletTest {

    @TempDir
    static Path dir;

    private static Process server;
    private static Path serverLog;
    /**
     * Chosen once in startServer; every URL, the login and the second server's start all use it.
     */
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // Binding port 0 lets the operating system pick a free port; the socket is closed again so
        // that the server can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        serverLog = dir.resolve("server.log");
        server = startServer(serverLog);
        // Polls the log every 100 ms for up to 60 seconds; the test fails with the whole log if
        // the process dies or the deadline passes first.
        long end = System.currentTimeMillis() + 60000;
        while (!log().contains("infServerStarted")) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                fail("server did not start:\n" + log());
            }
            Thread.sleep(100);
        }
    }

    /** AppServer's main in a JVM of its own, on the test's database and port. */
    private static Process startServer(Path log) throws Exception {
        // Runs the current JVM's java binary with the test's class path, so the server sees the
        // same classes and resources; AUTO_SERVER lets the tests open the same H2 database over
        // JDBC while the server holds it.
        return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dapm.db.url=jdbc:h2:" + dir.resolve("db").resolve("apm") + ";AUTO_SERVER=TRUE",
                "-Dapm.http.port=" + port,
                "mellano.epi.appserver.AppServer")
            .redirectErrorStream(true).redirectOutput(log.toFile()).start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        if (server != null) {
            // waitFor makes sure the process has ended before JUnit removes the temporary
            // directory it writes to.
            server.destroy();
            server.waitFor();
        }
    }

    private static String log() throws Exception {
        // Answers an empty string until the server has created its log, so the start loop can poll
        // from the first moment; the whole file is read on every call.
        return Files.exists(serverLog) ? new String(Files.readAllBytes(serverLog), StandardCharsets.UTF_8) : "";
    }

    /**
     * Connects to the apm-mgmt context on this server; the tests treat a true return as a
     * completed exchange and read the authentication outcome from result.
     */
    private static boolean login(String user, String password, MonitorAuthResult result) throws Exception {
        MonitorAuthData data = new MonitorAuthData();
        data.setUserName(user);
        data.setUserPassword(password);
        return ApmMain.connect("apm-mgmt", false, "localhost", port, data, result);
    }

    @Test
    void checkConnectionRoundTripAuthenticatesTheUser() throws Exception {
        MonitorAuthResult result = new MonitorAuthResult();
        assertTrue(login("alice", "secret", result));
        assertTrue(result.isAuthenticated());
        assertEquals("alice", result.getUserName());

        MonitorAuthData data = new MonitorAuthData();
        data.setUserName("alice");
        data.setUserPassword("secret");
        // Reuses the connection login set up; the server's answer wraps the sent string in double
        // angle brackets.
        ServletHelper.sendCmd(new CheckConnection("ping", data, new MonitorAuthResult()));
        assertEquals("<<ping>>", ((CheckConnection) ServletHelper.receiveCmd()).responseStr);
    }

    @Test
    void theServerAnswersThatForecastingIsOn() throws Exception {
        assertTrue(login("dave", "secret", new MonitorAuthResult()));
        assertTrue(DialogHelper.getServerInfo().getEnableForecasting());
    }

    @Test
    void aCommandHoldingAClassNoCommandCarriesIsRefusedUnread() throws Exception {
        // Posts a serialized command directly, without ServletHelper; its map holds a
        // java.io.File, and the server must answer 500 and log REJECTED.
        HttpURLConnection c = (HttpURLConnection) new URL(
            "http://localhost:" + port + "/apm-mgmt/processmonitor/cmd").openConnection();
        c.setDoOutput(true);
        try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
            out.writeObject(new StartStepInstById("none", null, Map.of("file", new File("plain.txt")), "default"));
        }
        assertEquals(500, c.getResponseCode());
        assertTrue(log().contains("REJECTED"), log());
    }

    @Test
    void emptyPasswordIsRefused() throws Exception {
        MonitorAuthResult result = new MonitorAuthResult();
        // The exchange itself succeeds, so connect returns true even though authentication fails.
        assertTrue(login("alice", "", result));
        assertFalse(result.isAuthenticated());
    }

    @Test
    void preferencesSavedAreLoadedAgain() throws Exception {
        assertTrue(login("bob", "secret", new MonitorAuthResult()));
        MonitorPrefSection prefs = DialogHelper.loadUserPrefsFromDb("bob");
        // The -1 default shows that nothing is stored yet for bob, who is used by no other test.
        assertEquals(-1, prefs.getInt(MonitorPrefSection.USR_PREF_SERVER_TIMEOUT, -1));
        prefs.setInt(MonitorPrefSection.USR_PREF_SERVER_TIMEOUT, 90);
        DialogHelper.saveUserPrefsToDb(prefs);

        assertEquals(90, DialogHelper.loadUserPrefsFromDb("bob").getInt(MonitorPrefSection.USR_PREF_SERVER_TIMEOUT, -1));
        // A user who saved nothing still gets the default, so preferences are kept per user.
        assertEquals(-1, DialogHelper.loadUserPrefsFromDb("carol").getInt(MonitorPrefSection.USR_PREF_SERVER_TIMEOUT, -1));
    }

    @Test
    void startReturnsTheJnlpWithItsPlaceholdersFilled() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
            "http://localhost:" + port + "/apm-mgmt/processmonitor/start").openConnection();
        assertEquals(200, c.getResponseCode());
        // The content type may carry parameters such as a charset, so only the part before ";" is
        // compared.
        assertEquals("application/x-java-jnlp-file", c.getContentType().split(";")[0]);
        String jnlp;
        try (InputStream in = c.getInputStream()) {
            jnlp = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(jnlp.contains("codebase=\"http://localhost:" + port + "/apm-mgmt/processmonitor\""), jnlp);
        // The test treats any remaining double underscore as an unfilled placeholder.
        assertFalse(jnlp.contains("__"), jnlp);
    }

    @Test
    void pagesOfThreeShowEachInstanceOnceWhenTheFirstColumnTies() throws Exception {
        assertTrue(login("dave", "secret", new MonitorAuthResult()));
        // seven root instances of a process without a package, alike in every column but the objid
        try (Connection con = DriverManager.getConnection(
                "jdbc:h2:" + dir.resolve("db").resolve("apm") + ";AUTO_SERVER=TRUE", "sa", "");
             Statement st = con.createStatement()) {
            // The one process row that all seven instances point to through PROCESS2PROCESS.
            st.executeUpdate("insert into TABLE_BPM_PROCESS (OBJID, ID, NAME, VERSION) values ('1', 'p', 'HelloWorld', '1.0')");
            Timestamp started = Timestamp.valueOf("2026-01-01 12:00:00");
            try (PreparedStatement ps = con.prepareStatement(
                    "insert into TABLE_BPM_PROC_INST (OBJID, PROCESS2PROCESS, EXEC_DOMAIN, STATUS, ROOT_STATUS,"
                    + " CREATION_TIME, ACTIVATION_TIME, COMPLETION_TIME) values (?, '1', 'default', 10, 0, ?, ?, ?)")) {
                for (int i = 1; i <= 7; i++) {
                    ps.setString(1, String.valueOf(i));
                    // Parameters 2 to 4 are the creation, activation and completion times, all set
                    // to the same instant.
                    for (int t = 2; t <= 4; t++) ps.setTimestamp(t, started);
                    ps.executeUpdate();
                }
            }
        }
        // the predefined filter with no condition, paged as MainFrame pages it
        List<String> seen = new ArrayList<>();
        // Begin takes the values 0, 3 and 6, giving the ranges 0 to 3, 3 to 6 and 6 to 9; the last
        // page holds only the seventh row. Seeing ids 1 to 7 in order, each once, means ties are
        // broken the same way on every page.
        for (int begin = 0; begin < 9; begin += 3) {
            // A fresh filter is taken for each page, and only its paging range is set.
            MonitorSqlFilter filter = Filters.getNoFilterForProcInstGrid();
            filter.setBeginPagingIndex(begin);
            filter.setEndPagingIndex(begin + 3);
            for (ProcInstGridVo vo : DialogHelper.getProcInstGridVos(filter)) {
                seen.add(vo.getObjid());
            }
        }
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), seen);
    }

    /** The committers of TABLE_BPM_RECOVERY with their runs. */
    private static List<String> recoveryRuns() throws Exception {
        // Each row reads "committer run", ordered by OBJID, so two reads compare equal only if the
        // table is unchanged.
        List<String> runs = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(
                "jdbc:h2:" + dir.resolve("db").resolve("apm") + ";AUTO_SERVER=TRUE", "sa", "");
             ResultSet rs = con.createStatement().executeQuery(
                "select COMMITTER, COMMITTER_RUN from TABLE_BPM_RECOVERY order by OBJID")) {
            while (rs.next()) runs.add(rs.getString(1) + " " + rs.getInt(2));
        }
        return runs;
    }

    @Test
    void aSecondStartOnThePortInUseIsRefusedAndLeavesTheLiveServersRunAlone() throws Exception {
        // A non-empty table shows that the live server has recorded its run before the second
        // start is tried.
        List<String> runs = recoveryRuns();
        assertFalse(runs.isEmpty());
        Process second = startServer(dir.resolve("second.log"));
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        // The second server, on the same port and database, must exit by itself with status 1
        // within 60 seconds.
        assertEquals(1, second.exitValue());
        assertEquals(runs, recoveryRuns());
    }

    /**
     * Fails with the path as its message unless the answer is 200; otherwise returns the body as
     * UTF-8.
     */
    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        assertEquals(200, c.getResponseCode(), path);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Installs StepInstCheck into the server's database with -notify for this server; answers the installer's report. */
    private static String installWithNotify() throws Exception {
        // The XML and class directories are found through the test class path, so the installer
        // reads the same files the tests were built with.
        Path xmlDir = Paths.get(CmdServletTest.class.getResource("/mellano/bpm/StepInstCheck.xml").toURI()).getParent();
        Path classesDir = Paths.get(StepInstCheck.class.getResource("StepInstCheck.class").toURI()).getParent();
        String url = "jdbc:h2:" + dir.resolve("db").resolve("apm") + ";AUTO_SERVER=TRUE";
        // The installer is run with this property set to the test database; the finally block
        // restores the earlier value, or clears it if there was none.
        String previousDbUrl = System.setProperty(JdbcConnector.urlPropertyCN, url);
        try {
            // -notify points the installer at the running server's host and port; the returned
            // string is the installer's report.
            return ArchiveInstaller.deploy(new String[] {"-jdbcDriver", "org.h2.Driver",
                "-jdbcUrl", url, "-user", "sa", "-password", "",
                "-notify", "localhost:" + port, "-proc", "StepInstCheck", "-xmlDir", xmlDir.toString(),
                "-classesDir", classesDir.toString(), "-procClass", BusinessProcess.class.getName(),
                "-stepClass", Step.class.getName(), "-alarmClass", Alarm.class.getName(), "-noexit"},
                (DataSource) null, null);
        }
        finally {
            if (previousDbUrl == null) System.clearProperty(JdbcConnector.urlPropertyCN); else System.setProperty(JdbcConnector.urlPropertyCN, previousDbUrl);
        }
    }

    @Test
    void installWithNotifyPrintsTheServersReloadFromBpmRefreshJsp() throws Exception {
        String answer = installWithNotify();
        // Message 705 is compared only up to its first colon, so the numbers formatted after it do
        // not matter; message 695 must not appear.
        assertTrue(answer.contains(mellano.bpm.Msg.def.get(723, "localhost", String.valueOf(port))), answer);
        assertTrue(answer.contains(mellano.bpm.Msg.def.get(705, "0", "0").split(":")[0]), answer);
        assertFalse(answer.contains(mellano.bpm.Msg.def.get(695)), answer);
    }

    @Test
    void forecastPageListsTheProcessesForecastsARunAndOverridesAStepsStart() throws Exception {
        installWithNotify();
        String procs = get("/apm-mgmt/forecast.jsp");
        // Takes the process's id from the link in front of its name; the forecast URL then uses
        // that id both as the process and, prefixed with "Proc:", as the instance.
        Matcher m = Pattern.compile("proc=(\\w+)\">StepInstCheck ").matcher(procs);
        assertTrue(m.find(), procs);
        String forecast = "/apm-mgmt/forecast.jsp?proc=" + m.group(1) + "&inst=Proc:" + m.group(1);
        String page = get(forecast);
        assertTrue(page.contains("<td>step sic.b</td>"), page);
        // Overrides the start of item 1 with a URL-encoded date, and expects the page to confirm
        // the override.
        String overridden = get(forecast + "&index=1&start=" + URLEncoder.encode("Tue, Jan 05 2100, 09:00:00 AM +0000", "UTF-8"));
        assertTrue(overridden.contains("Override of item 1: true"), overridden);
    }

    @Test
    void monitorJarOfTheJnlpIsServedFromTheBuild() throws Exception {
        // Resolved against the working directory the tests run in.
        Path jar = Paths.get("target", "processmonitor", "monitor.jar");
        HttpURLConnection c = (HttpURLConnection) new URL(
            "http://localhost:" + port + "/apm-mgmt/processmonitor/monitor.jar").openConnection();
        // the build makes the jar after the tests: a first build's server answers that it has none
        assertEquals(Files.exists(jar) ? 200 : 404, c.getResponseCode());
        if (Files.exists(jar)) {
            // A served jar must have exactly the built file's length.
            assertEquals(Files.size(jar), c.getContentLengthLong());
        }
    }
}
