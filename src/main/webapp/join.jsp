<%@ page contentType="text/plain; charset=UTF-8" import="java.util.Enumeration" %><%
	// the parameters as the application reads them: validated and corrected by RequisiteValidationFilter
	for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
		String name = (String) e.nextElement();
		out.println(name + "=" + request.getParameter(name));
	}
%>
