/*
 * Hands out long ids per table name from a KiteSequence row. It reserves a block of step values in
 * the database at a time and serves them from memory. getNextSeq locks on the table name, creates
 * the row on first use through initIdGroup, and reserves a new block through geneNextIdGroup once
 * the cached value reaches the block's maximum. Both database calls go through the self proxy, so
 * each runs in its own transaction.
 */
package com.selneren.dbs.generator;

import com.selneren.dbs.infrastructure.shared.model.KiteSequence;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基于数据库的主键生成器
 */
@Repository
public class DbIdGenerator {
	Logger logger = LoggerFactory.getLogger(getClass());

	@PersistenceContext
	private EntityManager em;

	/**
	 * 本bean的Spring代理，经它调用才会新开事务
	 */
	@Autowired
	private DbIdGenerator self;

	private Map<String, Long> currValueMap = new ConcurrentHashMap<String, Long>();
	private Map<String, Long> maxValueMap = new ConcurrentHashMap<String, Long>();
	
	/**
	 * 每次取的ID个数，默认50
	 */
	@Value("#{env['kiteSeqStep']?:50}")
	private long step;
	
	/**
	 * 默认从1000开始
	 */
	@Value("#{env['kiteStartSeq']?:1000}")
	private long startSeq;

	public long generatorId(String tableName) {
		return getNextSeq(tableName);
	}

	/**
	 * 取下一个序列值 <br>
	 * 每次从数据库取一段（step个），本段用完后再取下一段
	 */
	private long getNextSeq(String tableName) {
		// Interning makes equal table names share one lock object, so callers for the same table
		// reserve and advance blocks one at a time.
		synchronized (tableName.intern()) {
			if(currValueMap.get(tableName)==null){
				try {
					self.initIdGroup(tableName);
				} catch (ConstraintViolationException e) {
					logger.debug("表[{}]的序列已存在",tableName);
				} catch (Exception e) {
					logger.error("表[{}]初始化序列数据失败",tableName,e);
				}
				// This is reached even if row creation threw, so the first id for a table comes
				// from a freshly reserved block.
				return getValue(tableName);
			}
			
			long currValue = currValueMap.get(tableName);
			long maxValue = maxValueMap.get(tableName);
			// Inside a block, values come from memory. Once currValue equals maxValue, a new block
			// is reserved.
			if (currValue < maxValue) {
				currValue = currValue + 1;
				currValueMap.put(tableName, currValue);
				return currValue;
			} else {
				return getValue(tableName);
			}
		}
	}

	
	/**
	 * 获取数值
	 */
	private long getValue(String tableName) {

		long maxValue = self.geneNextIdGroup(tableName);
		// With startSeq 1000 and step 50, the first update sets the row to 1050, so this block
		// serves 1001 through 1050.
		long currValue = maxValue - step + 1;
		currValueMap.put(tableName, currValue);
		maxValueMap.put(tableName, maxValue);
		return currValue;
	}

	/**
	 * 初始化序列 <br>
	 * 新开事务
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void initIdGroup(String tableName) {
		List<?> results = em.createQuery("SELECT t.seqValue FROM KiteSequence t where t.keyName=:keyName")
				.setParameter("keyName", tableName).getResultList();

		if (results == null || results.size() == 0) {
			KiteSequence sequence = new KiteSequence();
			sequence.setKeyName(tableName);
			sequence.setSeqValue(startSeq);
			em.persist(sequence);
		}
	}

	/**
	 * 获取下一段序列值 <br>
	 * 新开事务
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public long geneNextIdGroup(String tableName) {
		// The update runs before the read, so the value read is the new top of the reserved block.
		// getSingleResult throws if no row matches.
		em.createQuery("update KiteSequence t SET t.seqValue = t.seqValue+:step where t.keyName=:keyName")
				.setParameter("step", step).setParameter("keyName", tableName).executeUpdate();

		return Long.parseLong(em.createQuery("SELECT t.seqValue FROM KiteSequence t where t.keyName=:keyName")
				.setParameter("keyName", tableName).getSingleResult().toString());
	}
}
