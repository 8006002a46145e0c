/*
 * Servlet filter that wraps each request in RequisiteHttpServletRequestWrapper, whose constructor
 * validates the parameters, and passes the wrapper down the chain. When a RuleValidationException
 * is caught, the response is reset and replaced with a small HTML page whose script shows the
 * escaped message in an alert and steps back in the browser history. The page charset comes from
 * the request encoding, else the filter's 'encoding' init parameter, else none is set.
 */
package requisite.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import requisite.exception.RuleValidationException;

public class RequisiteValidationFilter implements Filter {

	private static final String multipart = "multipart/form-data";

	private String encoding;

	public void destroy() {
		// do nothing
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			// multipart/form-data requests are passed through without wrapping, unless the container gives parameters of them
			if (isMultipart(request) && !request.getParameterNames().hasMoreElements()) {
				chain.doFilter(request, response);
			} else {
				chain.doFilter(new RequisiteHttpServletRequestWrapper((HttpServletRequest) request), response);
			}
		} catch (RuleValidationException e) {
			String message = e.getMessage() == null ? "Requisite says : Bad Request" : e.getMessage();
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head>");
			sb.append("<script type=\"text/javascript\">");
			sb.append(" alert(\"");
			// escape for use inside a JavaScript string literal
			sb.append(message.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"").replaceAll("<", "\\\\x3c")
					.replaceAll("\n", "\\\\n"));
			sb.append(" \"); ");
			sb.append("history.back(-1);");
			sb.append("</script></head>");
			sb.append("<body></body></html>");

			String encoding = request.getCharacterEncoding();
			if (encoding == null || encoding.length() == 0) {
				encoding = this.encoding;
			}

			// reset discards headers and buffered output already written, so the error page is not
			// mixed with partial content.
			response.reset();
			if (encoding == null || encoding.length() == 0) {
				response.setContentType("text/html");
			} else {
				response.setContentType(new StringBuffer("text/html;charset=").append(encoding).toString());
			}
			response.getWriter().print(sb.toString());
		}
	}

	protected boolean isMultipart(ServletRequest req) {
		String contentType = req.getContentType();
		// Prefix match, so 'multipart/form-data; boundary=...' also counts; the comparison is
		// case-sensitive.
		return (contentType != null && contentType.length() >= multipart.length() && multipart.equals(contentType.substring(0, multipart.length())));
	}

	public void init(FilterConfig config) throws ServletException {
		this.encoding = config.getInitParameter("encoding");
	}

}
