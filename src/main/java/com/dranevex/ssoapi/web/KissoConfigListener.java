package com.dranevex.ssoapi.web;

import com.baomidou.kisso.web.WebKissoConfigurer;

import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>
 * kisso加载配置文件的监听器
 * </p>
 * 
 */
public class KissoConfigListener implements ServletContextListener {
	protected final static Logger logger = Logger.getLogger("KissoConfigListener");

	/**
	 * 启动容器
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Runs on every container start and hands the servlet context to the configurer, which
		// loads Kisso's configuration.
		new WebKissoConfigurer().initKisso(event.getServletContext());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		logger.info("Uninstalling Kisso ");
	}

}
