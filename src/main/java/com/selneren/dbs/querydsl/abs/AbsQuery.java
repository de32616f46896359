/*
 * Base state shared by the fluent query classes: the factory that builds queries, a distinct flag
 * read when the query is built, and lists of where and order conditions filled by chained calls.
 */
package com.selneren.dbs.querydsl.abs;

import com.google.common.collect.Lists;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库查询基类
 */
public abstract class AbsQuery {
	protected static Logger logger = LoggerFactory.getLogger(AbsQuery.class);

	protected static final String DEFAULT_ERROR_CODE = "E_999";

	protected JPAQueryFactory queryFactory;

	/**
	 * Only ever set to true, by distinct(), and never cleared, so one distinct call makes the
	 * whole query distinct.
	 */
	protected boolean distinct = false;
	protected List<Predicate> whereConditions = Lists.newArrayList();
	protected List<OrderSpecifier<?>> orderConditions = Lists.newArrayList();

	public AbsQuery(JPAQueryFactory queryFactory) {
		this.queryFactory = queryFactory;
	}

	protected AbsQuery distinct() {
		this.distinct = true;
		return this;
	}

}
