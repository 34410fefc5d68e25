<%-- The forecast pages: the processes; the instances of the process chosen (proc); the forecast of the instance or,
     for "Proc:<objid>", of a run of the process starting now (inst), whose items are numbered in the order of its
     XML; an override of an item's start (index, start) before the forecast is shown again. --%><%@ page
    contentType="text/html" session="false"
    import="java.util.*, java.io.StringReader, org.jdom.*, org.jdom.input.SAXBuilder, mellano.bpm.forecast.Forecast, mellano.bpm.forecast.jsp.JspUtil" %><%!
  /** The root element of the XML text, or null when the text is no XML (an error's text). */
  static Element parse(String xml) {
    try { return new SAXBuilder().build(new StringReader(xml)).getRootElement(); } catch (Exception e) { return null; }
  }
  static String esc(String s) {
    return (s == null) ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  static String time(String millis) {
    long t = Long.parseLong(millis);
    return (t == 0) ? "" : Forecast.toDateString(new Date(t));
  }
  /** The element and its descendants, each before its children. */
  static void items(Element e, List out) {
    out.add(e);
    for (Iterator i = e.getChildren().iterator(); i.hasNext();) items((Element)i.next(), out);
  }
%><%
  JspUtil.setServletContext(application);
  String proc = request.getParameter("proc"), inst = request.getParameter("inst");
  String index = request.getParameter("index"), start = request.getParameter("start");
  String procs = JspUtil.getAllProcs();
%><html><head><title>Forecast</title></head><body>
<h2>Processes</h2>
<% Element procsElem = parse(procs);
   if (procsElem == null) { %><pre><%= esc(procs) %></pre><% } else { %><ul><%
   for (Iterator i = procsElem.getChildren("proc").iterator(); i.hasNext();) { Element p = (Element)i.next(); %>
  <li><a href="forecast.jsp?proc=<%= esc(p.getAttributeValue("objid")) %>"><%= esc(p.getAttributeValue("name")) %> <%= esc(p.getAttributeValue("version")) %></a></li><%
   } %></ul><% }
   if (proc != null) {
     String insts = JspUtil.getProcInstsOfAProc(proc); Element instsElem = parse(insts); %>
<h2>Instances</h2>
<ul><li><a href="forecast.jsp?proc=<%= esc(proc) %>&amp;inst=Proc:<%= esc(proc) %>">a run starting now</a></li><%
     if (instsElem == null) { %></ul><pre><%= esc(insts) %></pre><% } else {
     for (Iterator i = instsElem.getChildren("procInst").iterator(); i.hasNext();) { Element pi = (Element)i.next(); %>
  <li><a href="forecast.jsp?proc=<%= esc(proc) %>&amp;inst=<%= esc(pi.getAttributeValue("objid")) %>"><%= esc(pi.getAttributeValue("objid")) %></a>
    created <%= esc(pi.getAttributeValue("creationTime")) %>, completed <%= esc(pi.getAttributeValue("completionTime")) %></li><%
     } %></ul><% }
   }
   if (inst != null) {
     if (index != null && start != null) { %>
<p>Override of item <%= esc(index) %>: <%= JspUtil.override(Integer.parseInt(index.trim()), start) %></p><%
     }
     String xml = JspUtil.forecastProcInst(inst); Element root = parse(xml); %>
<h2>Forecast of <%= esc(inst) %></h2><%
     if (root == null) { %><pre><%= esc(xml) %></pre><% } else {
       List items = new ArrayList(); items(root, items); %>
<table border="1"><tr><th>item</th><th>process / step</th><th>start</th><th>start type</th><th>end</th><th>end type</th><th>anomaly</th></tr><%
       for (int n = 0; n < items.size(); n++) { Element e = (Element)items.get(n); %>
  <tr><td><%= n %></td><td><%= esc(e.getName()) %> <%= esc(e.getAttributeValue(e.getName())) %></td>
    <td><%= esc(time(e.getAttributeValue("startTime"))) %></td><td><%= esc(e.getAttributeValue("startType")) %></td>
    <td><%= esc(time(e.getAttributeValue("endTime"))) %></td><td><%= esc(e.getAttributeValue("endType")) %></td>
    <td><%= esc(e.getAttributeValue("anomaly")) %></td></tr><%
       } %></table>
<form action="forecast.jsp" method="get"><input type="hidden" name="proc" value="<%= esc(proc) %>"/>
  <input type="hidden" name="inst" value="<%= esc(inst) %>"/>
  Override the start of item <input name="index" size="3"/> with
  <input name="start" size="40" value="<%= esc(Forecast.toDateString(new Date())) %>"/> <input type="submit" value="Override"/></form><%
     }
   } %>
</body></html>
