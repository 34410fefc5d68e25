<%-- Reloads the server's business processes (ArchiveInstaller -notify asks for it after an install); the
     engine's report is framed by the header and end tags the installer looks for. --%><%@ page
    contentType="text/plain" session="false" import="mellano.epi.management.services.RegistryAgent" %><%= RegistryAgent.refreshBusProcs() %>
