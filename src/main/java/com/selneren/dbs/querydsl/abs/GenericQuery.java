/*
 * Collects one typed projection, from sources, left joins with their on predicates, where
 * predicates and order specifiers through chained calls, then turns them into a JPAQuery when
 * paged. Each fetchPage call builds the query twice from the same collected state: once for the
 * total count and once with offset and limit for the page rows, and fills the given PageInfo with
 * both. Calls must go leftJoin then on, because on attaches its predicates to the last joined
 * entity. Rows are returned as fetched or converted one by one with an IResultMapper.
 */
package com.selneren.dbs.querydsl.abs;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;
import com.selneren.common.exception.ProcessException;
import com.selneren.dbs.PageInfo;

import java.util.Collection;
import java.util.List;

public class GenericQuery<T> extends AbsQuery {
	/**
	 * The projection; selectFrom and selectDistinctFrom set it to the entity itself.
	 */
	protected Expression<T> col;
	protected List<EntityPath<?>> entitys = Lists.newArrayList();
	protected List<EntityPath<?>> leftJoinEntitys = Lists.newArrayList();
	/**
	 * On predicates keyed by joined entity; buildJpaQuery requires one key for each leftJoin
	 * entry.
	 */
	protected Multimap<EntityPath<?>, Predicate> leftJoinConditions = ArrayListMultimap.create();
	/**
	 * This list and the next one hide AbsQuery's lists of the same names, and every method in this
	 * class reads and writes these.
	 */
	protected List<Predicate> whereConditions = Lists.newArrayList();
	protected List<OrderSpecifier<?>> orderConditions = Lists.newArrayList();

	public GenericQuery(JPAQueryFactory queryFactory) {
		super(queryFactory);
	}

	public GenericQuery<T> select(Expression<T> col) {
		this.col = col;
		return this;
	}

	public GenericQuery<T> selectDistinct(Expression<T> col) {
		super.distinct();
		this.col = col;
		return this;
	}

	public GenericQuery<T> selectFrom(EntityPath<T> entity) {
		col = entity;
		entitys.add(entity);
		return this;
	}

	public GenericQuery<T> selectDistinctFrom(EntityPath<T> entity) {
		super.distinct();
		col = entity;
		entitys.add(entity);
		return this;
	}

	public GenericQuery<T> from(EntityPath<?> entity) {
		entitys.add(entity);
		return this;
	}

	public GenericQuery<T> from(EntityPath<?>... entity) {
		entitys.addAll(Lists.newArrayList(entity));
		return this;
	}

	public GenericQuery<T> leftJoin(EntityPath<?>... entity) {
		leftJoinEntitys.addAll(Lists.newArrayList(entity));
		return this;
	}

	public GenericQuery<T> on(Predicate... leftJoinConditions) {
		if (leftJoinEntitys.isEmpty()) {
			throw new ProcessException(DEFAULT_ERROR_CODE, "QueryDslJpaBuilder拼接querydsl语法错误，左连接查询需要先调用leftJoin");
		}

		// Only the last joined entity gets the predicates: leftJoin(a, b).on(p) attaches p to b,
		// leaving a with none, which then fails the check in buildJpaQuery.
		EntityPath<?> target = leftJoinEntitys.get(leftJoinEntitys.size() - 1);
		this.leftJoinConditions.putAll(target, Lists.newArrayList(leftJoinConditions));
		return this;
	}

	public GenericQuery<T> where(Predicate whereCondition) {
		whereConditions.add(whereCondition);
		return this;
	}

	public GenericQuery<T> where(Predicate... whereCondition) {
		whereConditions.addAll(Lists.newArrayList(whereCondition));
		return this;
	}

	public GenericQuery<T> order(OrderSpecifier<?> orderCondition) {
		orderConditions.add(orderCondition);
		return this;
	}

	public GenericQuery<T> order(OrderSpecifier<?>... orderCondition) {
		orderConditions.addAll(Lists.newArrayList(orderCondition));
		return this;
	}

	public PageInfo<T> fetchPage(PageInfo<T> pageInfo) {
		if (pageInfo == null) {
			logger.error("query生成错误，未找到PageInfo对象");
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，未找到PageInfo对象");
		}
		if (entitys.isEmpty()) {
			logger.error("query生成错误，未找到实体对象");
		}

		JPAQuery<T> query = buildJpaQuery();
		// A length of zero or less fetches every matching row; start 20 and length 10 gives rows
		// 21 to 30.
		if (pageInfo.getLength() > 0) {
			query = query.offset(pageInfo.getStart()).limit(pageInfo.getLength());
		}
		List<T> list = query.fetch();

		// Counted on a freshly built query, so the offset and limit above do not reduce the total.
		Long count = buildJpaQuery().fetchCount();
		pageInfo.setTotolCount(count);
		pageInfo.setData(list);
		logger.trace("单表分页查询，查询实体［{}］，条件［{}］，排序［{}］，开始记录数［{}］，查询记录数［{}］", entitys, whereConditions,
				orderConditions, pageInfo.getStart(), pageInfo.getLength());
		return pageInfo;
	}

	public <E> PageInfo<E> fetchPage(PageInfo<E> pageInfo, IResultMapper<T, E> mapper) {
		if (pageInfo == null) {
			logger.error("query生成错误，未找到PageInfo对象");
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，未找到PageInfo对象");
		}
		if (entitys.isEmpty()) {
			logger.error("query生成错误，未找到实体对象");
		}

		Long count = buildJpaQuery().fetchCount();
		JPAQuery<T> query = buildJpaQuery();
		if (pageInfo.getLength() > 0) {
			query = query.offset(pageInfo.getStart()).limit(pageInfo.getLength());
		}
		List<T> list = query.fetch();

		List<E> results = Lists.newArrayList();
		for (T res : list) {
			// Rows are mapped in fetch order, so the page keeps the query's ordering.
			results.add(mapper.mapper(res));
		}

		pageInfo.setTotolCount(count);
		pageInfo.setData(results);
		logger.trace("单表分页查询，查询实体［{}］，条件［{}］，排序［{}］，开始记录数［{}］，查询记录数［{}］", entitys, whereConditions,
				orderConditions, pageInfo.getStart(), pageInfo.getLength());
		return pageInfo;
	}

	private JPAQuery<T> buildJpaQuery() {
		// Compares the number of joined entities with the number of distinct entities that got on
		// predicates, so each leftJoin needs a matching on call. With leftJoin(a), leftJoin(b) and
		// only one on, sizes 2 and 1 differ and this throws.
		if (leftJoinEntitys.size() != leftJoinConditions.keySet().size()) {
			throw new ProcessException(DEFAULT_ERROR_CODE, "query生成错误，leftJoin和on不匹配");
		}

		JPAQuery<T> query = null;
		if (distinct) {
			query = queryFactory.selectDistinct(col);
		} else {
			query = queryFactory.select(col);
		}

		query.from(entitys.toArray(new EntityPath<?>[entitys.size()]));

		if (!leftJoinEntitys.isEmpty()) {
			for (EntityPath<?> leftJoinEntity : leftJoinEntitys) {
				Collection<Predicate> onConditions = leftJoinConditions.get(leftJoinEntity);
				// Joins are added in the order leftJoin was called, each with all predicates given
				// for that entity.
				query.leftJoin(leftJoinEntity).on(onConditions.toArray(new Predicate[onConditions.size()]));
			}
		}
		query.where(whereConditions.toArray(new Predicate[whereConditions.size()]))
				.orderBy(orderConditions.toArray(new OrderSpecifier[orderConditions.size()]));

		return query;
	}
}
