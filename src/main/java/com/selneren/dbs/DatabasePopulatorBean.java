/*
 * Runs the .sql scripts found under init on any classpath root against the injected DataSource
 * once the bean's fields are injected, but only when the databaseInit environment value is true.
 * Any exception is logged rather than rethrown, so a script failure does not abort bean creation.
 */
package com.selneren.dbs;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Component;

/**
 * 数据库初始化 <br>
 * 支持初始化多个SQL脚本，只需要把脚本放到 classpath*:init 目录下，SQL命名随意
 * 
 */
@Component
public class DatabasePopulatorBean {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private DataSource ds;

	@Autowired
	private ApplicationContext ctx;

	/**
	 * 默认false <br>
	 */
	@Value("#{env['databaseInit']?: false}")
	private boolean databaseInit;

	@PostConstruct
	public void init() {
		if (databaseInit) {
			logger.info("初始化数据开始...");
			try {
				Resource[] resources = ctx.getResources("classpath*:init/*.sql");
				if (logger.isDebugEnabled()) {
					for (Resource res : resources) {
						logger.debug("发现SQL脚本:{}", res.getURI().getPath());
					}
				}
				// The two true flags make execution continue past failing statements and ignore
				// failed DROP statements. Scripts are read as UTF-8.
				DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(true, true, "utf-8", resources), ds);
			} catch (Exception e) {
				logger.error("初始化数据出错！", e);
			}
			// This is logged even after an error, because the catch above does not rethrow.
			logger.info("初始化数据完成");
		}
	}
}
