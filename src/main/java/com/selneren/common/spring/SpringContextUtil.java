/*
 * Holds the ApplicationContext that Spring passes to this component in a static field, so objects
 * not created by Spring can look up beans through getApplicationContext.
 */
package com.selneren.common.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有当前的ApplicationContext，供非Spring创建的对象取bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		applicationContext = ctx;
	}

	/**
	 * Returns null until Spring has created this component and called setApplicationContext.
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
