/*
 * Static entry point for database helpers: sqlHelp exposes the LIKE-pattern methods, and JPA
 * returns a QueryDslJpaBuilder from either an EntityManager or a JPAQueryFactory.
 */
package com.selneren.dbs;

import com.querydsl.jpa.impl.JPAQueryFactory;
import com.selneren.dbs.querydsl.QueryDslJpaBuilder;

import javax.persistence.EntityManager;

/**
 * 数据库工具方法
 */
public final class KD {

	private static final Object LOCK = new Object();
	
	public static final class sqlHelp extends BaseQueryUtils {
	}

	/**
	 * querydsl 查询构造器
	 */
	public static final QueryDslJpaBuilder JPA(EntityManager em) {
		return QueryDslJpaBuilder.getBuilder(em);
	}
	public static final QueryDslJpaBuilder JPA(JPAQueryFactory queryFactory) {
		return QueryDslJpaBuilder.getBuilder(queryFactory);
	}
}
