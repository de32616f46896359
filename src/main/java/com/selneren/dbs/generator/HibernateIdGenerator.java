package com.selneren.dbs.generator;

import com.selneren.common.spring.SpringContextUtil;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.IdentifierGeneratorHelper;
import org.hibernate.id.IntegralDataTypeHolder;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * Hibernate id generator that takes ids from the DbIdGenerator bean, keyed by the "tableName"
 * mapping parameter.
 */
public class HibernateIdGenerator implements IdentifierGenerator, Configurable{
	private static final String TABLE_NAME="tableName";
	private String tableName;
	private DbIdGenerator dbIdGenerator;
	private IntegralDataTypeHolder integralDataTypeHolder;

	@Override
	public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
		// Hibernate builds this instance, not Spring, so the bean is looked up on the first
		// generate.
		initKiteIdGenerator();
		// Each call converts the long into the mapped id type on its own copy of the holder.
		return integralDataTypeHolder.copy().initialize(dbIdGenerator.generatorId(tableName)).makeValue();
	}

	/**
	 * Checked twice so that only the first callers take the lock.
	 */
	private void initKiteIdGenerator() {
		if(dbIdGenerator==null){
			synchronized (this) {
				if(dbIdGenerator==null){
					this.dbIdGenerator = SpringContextUtil.getApplicationContext().getBean(DbIdGenerator.class);
				}
				
			}
		}
	}

	@Override
	public void configure(Type type, Properties properties, ServiceRegistry serviceRegistry) throws MappingException {
		// Without a tableName parameter this is null, and generation then fails with a
		// NullPointerException at synchronized (tableName.intern()).
		this.tableName = properties.getProperty(TABLE_NAME);
		this.integralDataTypeHolder =IdentifierGeneratorHelper.getIntegralDataTypeHolder(type.getReturnedClass());
	}
}
