/*
 * Runs at web application startup to resolve the 'requisite.home' context parameter to an existing
 * directory, store its absolute path through RequisiteHome.setHome, and then call
 * RuleMapper.getInstance. A relative value is looked up under WEB-INF and mapped to the filesystem
 * with getRealPath. Every failed check prints its message to standard output and throws
 * RequisiteRuntimeException before the home is set, so the mapper is only reached with a verified
 * directory. contextDestroyed does nothing.
 */
package requisite.servlet;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import requisite.RequisiteHome;
import requisite.exception.RequisiteRuntimeException;
import requisite.rule.RuleMapper;

/**
 * ServletContextListener that sets the requisite home directory
 * and loads the RuleMapper.
 */
public class RequisiteHomeServletContextListener implements ServletContextListener {
    
    public void contextInitialized(ServletContextEvent event) {
        ServletContext sc = event.getServletContext();
        
        // set home;
        String home = sc.getInitParameter("requisite.home");
        // A missing parameter is fatal; there is no default home.
        if (home == null) {
            String message =
                "Requsite Error : The context-param, 'requisite.home' was not set in web.xml";
            System.out.println(message);
            throw new RequisiteRuntimeException(message);
        }
        
        File file = new File(home);
        // Example: 'conf' becomes WEB-INF/conf, which getRealPath then maps to a filesystem path
        // inside the deployed application.
        if (!file.isAbsolute()) {
            // not absolute
            // regards given string as a relative path under WEB-INF directory
            file = new File("WEB-INF", home);
            
            String real = sc.getRealPath(file.getPath());
            // The servlet API returns null when the container cannot map the path to a real file,
            // for instance when the application is not expanded on disk.
            if (real == null) {
                String message =
                    new StringBuffer("Requsite Error : Cannot translate the given 'requisite.home' to real path: ")
                        .append(home).toString();
                System.out.println(message);
                throw new RequisiteRuntimeException(message);
            }
            
            file = new File(real);
        }
        
        if (!file.exists()) {
            String message =
                new StringBuffer("Requsite Error : 'requisite.home' directory does not exist ").append(
                    file.getAbsolutePath()).toString();
            System.out.println(message);
            throw new RequisiteRuntimeException(message);
        }
        
        // Checked after existence so the two failures give different messages.
        if (!file.isDirectory()) {
            String message =
                new StringBuffer("Requsite Error : 'requisite.home' is not directory ").append(
                    file.getAbsolutePath()).toString();
            System.out.println(message);
            throw new RequisiteRuntimeException(message);
        }
        
        RequisiteHome.setHome(file.getAbsolutePath());
        System.out.println(new StringBuffer("Requsite : Setting home... ").append(RequisiteHome.getHome()).toString());
        
        // Load RuleMapper at startup
        RuleMapper.getInstance();
    }
    
    public void contextDestroyed(ServletContextEvent event) {
    }
}
