// Creates one instance of the installed HelloWorld process through the engine's caller API (the ProcMgrSession
// bean): the engine's services are started in this JVM, on the same database, with the web server on a free port.
// Run from the project's root: jshell --class-path "target/classes:$(ls target/dependency/*.jar | tr '\n' ':')" example/create-instance.jsh
import mellano.epi.appserver.AppServer;
import mellano.epi.appserver.EjbRegistry;
import mellano.bpm.ejb.*;
var server = AppServer.start(null, "localhost", 0);
var home = (ProcMgrSessionLocalHome) EjbRegistry.lookup("/mellano/bpm/ejb/ProcMgrSessionLocal");
var procMgr = home.create();
var session = procMgr.createProcMgrSession("example");
var created = procMgr.createRootProcInst(session, "HelloWorld", "1.0", new RootCreateInput());
System.out.println("Created HelloWorld instance " + created.getProcInstId());
procMgr.removeProcMgrSession(session);
server.stop();
/exit
