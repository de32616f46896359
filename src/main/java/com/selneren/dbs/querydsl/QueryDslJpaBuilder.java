/*
 * Wraps a QueryDSL JPAQueryFactory and starts fluent queries on it. Each select method creates a
 * new GenericQuery for one typed column or entity, or a TupleQuery for several expressions fetched
 * as Tuple rows, and sets its projection. Queries started from one builder share only the factory,
 * so each keeps its own conditions.
 */
package com.selneren.dbs.querydsl;

import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.selneren.dbs.querydsl.abs.GenericQuery;
import com.selneren.dbs.querydsl.abs.TupleQuery;

import javax.persistence.EntityManager;

public class QueryDslJpaBuilder {
	private JPAQueryFactory queryFactory;

	private QueryDslJpaBuilder(JPAQueryFactory queryFactory) {
		this.queryFactory = queryFactory;
	}

	/**
	 * Creates a new JPAQueryFactory around the given EntityManager on every call.
	 */
	public static QueryDslJpaBuilder getBuilder(EntityManager em) {
		return new QueryDslJpaBuilder(new JPAQueryFactory(em));
	}
	
	public static QueryDslJpaBuilder getBuilder(JPAQueryFactory queryFactory) {
		return new QueryDslJpaBuilder(queryFactory);
	}

	public <T> GenericQuery<T> select(Expression<T> col) {
		return new GenericQuery<T>(queryFactory).select(col);
	}

	public <T> GenericQuery<T> selectDistinct(Expression<T> col) {
		return new GenericQuery<T>(queryFactory).selectDistinct(col);
	}

	public TupleQuery select(Expression<?>... col) {
		return new TupleQuery(queryFactory).select(col);
	}

	public TupleQuery selectDistinct(Expression<?>... col) {
		return new TupleQuery(queryFactory).selectDistinct(col);
	}

	public <T> GenericQuery<T> selectFrom(EntityPath<T> col) {
		return new GenericQuery<T>(queryFactory).selectFrom(col);
	}

	/**
	 * Each entity is both projected and used as a from source, so selectFrom(a, b) selects a and b
	 * from a and b.
	 */
	public TupleQuery selectFrom(EntityPath<?>... entity) {
		return new TupleQuery(queryFactory).select(entity).from(entity);
	}

	public <T> GenericQuery<T> selectDistinctFrom(EntityPath<T> col) {
		return new GenericQuery<T>(queryFactory).selectDistinctFrom(col);
	}

	public TupleQuery selectDistinctFrom(EntityPath<?>... col) {
		// Same as above but sets the distinct flag, so duplicate rows of the projected entities
		// are dropped.
		return new TupleQuery(queryFactory).selectDistinct(col).from(col);
	}
}
