/*
 * Builds multi-column queries whose rows come back as Tuple. Chained calls gather projected
 * expressions, from sources and left joins with on predicates, plus the where and order lists
 * inherited from AbsQuery. fetchPage builds the query twice from this state, counting all matches
 * on one copy and fetching a page on the other, then stores both in the given PageInfo, optionally
 * converting each Tuple with an IResultMapper. Building fails unless at least one from source has
 * been set.
 */
package com.selneren.dbs.querydsl.abs;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.selneren.common.exception.ProcessException;
import com.selneren.dbs.PageInfo;

import java.util.Collection;
import java.util.List;

public class TupleQuery extends AbsQuery {
	/**
	 * Projected expressions in the order added; each Tuple holds values in this order.
	 */
	protected List<Expression<?>> cols = Lists.newArrayList();
	protected List<EntityPath<?>> entitys = Lists.newArrayList();
	protected List<EntityPath<?>> leftJoinEntitys = Lists.newArrayList();
	protected Multimap<EntityPath<?>, Predicate> leftJoinConditions = ArrayListMultimap.create();

	public TupleQuery(JPAQueryFactory queryFactory) {
		super(queryFactory);
	}

	public TupleQuery select(Expression<?> col) {
		cols.add(col);
		return this;
	}

	public TupleQuery select(Expression<?>... col) {
		cols.addAll(Lists.newArrayList(col));
		return this;
	}

	public TupleQuery selectDistinct(Expression<?> col) {
		// The flag applies to the whole query, not only to the column added here.
		distinct = true;
		return select(col);
	}

	public TupleQuery selectDistinct(Expression<?>... col) {
		distinct = true;
		return select(col);
	}

	/**
	 * The entity is both projected and used as a from source.
	 */
	public TupleQuery selectfrom(EntityPath<?> entity) {
		return select(entity).from(entity);
	}

	public TupleQuery selectfrom(EntityPath<?>... entity) {
		return select(entity).from(entity);
	}

	public TupleQuery from(EntityPath<?> entity) {
		entitys.add(entity);
		return this;
	}

	public TupleQuery from(EntityPath<?>... entity) {
		entitys.addAll(Lists.newArrayList(entity));
		return this;
	}

	public TupleQuery leftJoin(EntityPath<?>... entity) {
		leftJoinEntitys.addAll(Lists.newArrayList(entity));
		return this;
	}

	public TupleQuery on(Predicate... leftJoinConditions) {
		if (leftJoinEntitys.isEmpty()) {
			throw new ProcessException(DEFAULT_ERROR_CODE, "QueryDslJpaBuilder拼接querydsl语法错误，左连接查询需要先调用leftJoin");
		}

		// Predicates go only to the last joined entity, so call on after each single leftJoin to
		// give every join its own clause.
		EntityPath<?> target = leftJoinEntitys.get(leftJoinEntitys.size() - 1);
		this.leftJoinConditions.putAll(target, Lists.newArrayList(leftJoinConditions));
		return this;
	}

	public TupleQuery where(Predicate whereCondition) {
		// Adds to the list inherited from AbsQuery, which buildJpaQuery reads.
		whereConditions.add(whereCondition);
		return this;
	}

	public TupleQuery where(Predicate... whereCondition) {
		whereConditions.addAll(Lists.newArrayList(whereCondition));
		return this;
	}

	public TupleQuery order(OrderSpecifier<?> orderCondition) {
		orderConditions.add(orderCondition);
		return this;
	}

	public TupleQuery order(OrderSpecifier<?>... orderCondition) {
		orderConditions.addAll(Lists.newArrayList(orderCondition));
		return this;
	}

	public PageInfo<Tuple> fetchPage(PageInfo<Tuple> pageInfo) {
		if (pageInfo == null) {
			logger.error("query生成错误，未找到PageInfo对象");
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，未找到PageInfo对象");
		}

		// The count comes from its own query built before the paged one, so offset and limit never
		// reduce the total.
		Long count = buildJpaQuery().fetchCount();
		JPAQuery<Tuple> query = buildJpaQuery();
		// A length of zero or less disables paging: start 0 and length 0 returns every row, while
		// start 10 and length 5 returns rows 11 to 15.
		if (pageInfo.getLength() > 0) {
			query = query.offset(pageInfo.getStart()).limit(pageInfo.getLength());
		}
		List<Tuple> list = query.fetch();
		pageInfo.setTotolCount(count);
		pageInfo.setData(list);
		logger.trace("单表分页查询，查询实体［{}］，条件［{}］，排序［{}］，开始记录数［{}］，查询记录数［{}］", entitys, whereConditions,
				orderConditions, pageInfo.getStart(), pageInfo.getLength());
		return pageInfo;
	}

	public <T> PageInfo<T> fetchPage(PageInfo<T> pageInfo, IResultMapper<Tuple, T> mapper) {
		if (pageInfo == null) {
			logger.error("query生成错误，未找到PageInfo对象");
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，未找到PageInfo对象");
		}
		Long count = buildJpaQuery().fetchCount();
		JPAQuery<Tuple> query = buildJpaQuery();
		if (pageInfo.getLength() > 0) {
			query = query.offset(pageInfo.getStart()).limit(pageInfo.getLength());
		}
		List<Tuple> list = query.fetch();

		List<T> results = Lists.newArrayList();
		for (Tuple tuple : list) {
			// Each Tuple is mapped in fetch order; with no rows fetched the mapper is never called
			// and the data list is empty.
			results.add(mapper.mapper(tuple));
		}

		pageInfo.setTotolCount(count);
		pageInfo.setData(results);
		logger.trace("单表分页查询，查询实体［{}］，条件［{}］，排序［{}］，开始记录数［{}］，查询记录数［{}］", entitys, whereConditions,
				orderConditions, pageInfo.getStart(), pageInfo.getLength());
		return pageInfo;
	}

	private JPAQuery<Tuple> buildJpaQuery() {
		// With no from call this throws before any query runs.
		if (entitys == null || entitys.isEmpty()) {
			logger.error("query生成错误，未指定目标表");
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，未指定目标表");
		}

		// Stored into an EntityPathBase array, so each from source must be an EntityPathBase
		// instance or toArray throws ArrayStoreException.
		EntityPathBase<?> [] entityArray = entitys.toArray(new EntityPathBase<?> [entitys.size()]);
		
		Expression<?>[] colArray = cols.toArray(new Expression<?>[cols.size()]);
		JPAQuery<Tuple> query = null;
		if (distinct) {
			query = queryFactory.selectDistinct(colArray);
		} else {
			query = queryFactory.select(colArray);
		}

		query.from(entityArray);
		if (!leftJoinEntitys.isEmpty()) {
			for (EntityPath<?> leftJoinEntity : leftJoinEntitys) {
				// ArrayListMultimap.get returns an empty collection for an entity that never got
				// an on call, so that join is given an empty predicate array.
				Collection<Predicate> onConditions = leftJoinConditions.get(leftJoinEntity);
				query.leftJoin(leftJoinEntity).on(onConditions.toArray(new Predicate[onConditions.size()]));
			}
		}
		query.where(whereConditions.toArray(new Predicate[whereConditions.size()]))
				.orderBy(orderConditions.toArray(new OrderSpecifier[orderConditions.size()]));

		return query;
	}
}
