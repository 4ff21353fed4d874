package com.rentetia.framework;

import java.io.InputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Loads WEB-INF/costreport.properties into Properties and opens the database manager when the
 * webapp starts; closes the manager when it stops.
 */
public class StartUp implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		try {
			java.util.Properties properties = new java.util.Properties();
			InputStream in = event.getServletContext().getResourceAsStream("/WEB-INF/costreport.properties");
			properties.load(in);
			in.close();
			Properties.loadProperties(properties);
		} catch (Exception e) {
			System.out.println("Error: " + e.toString() + " " + e.getMessage());
		}
		DataBaseUtil.createDBManager();
	}

	public void contextDestroyed(ServletContextEvent event) {
		DataBaseUtil.closeDBManager();
	}
}
