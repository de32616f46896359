/*
 * Tests DbIdGenerator and the Hibernate id generator against a fresh context and database, where
 * each key starts at 1000 and reserves blocks of 50. The tests cover ids that cross a block
 * boundary, blocks that stay reserved after the caller rolls back, uniqueness under concurrent
 * threads, and ids assigned when an entity is persisted. Each test uses its own key names, so the
 * counters do not affect one another.
 */
package com.selneren.dbs.generator;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.annotation.DirtiesContext.ClassMode;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

import example.ExampleConfig;
import example.Person;

/**
 * 新的上下文和数据库，各表的序列都从1000开始，每段50个
 */
@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
@DirtiesContext(classMode = ClassMode.BEFORE_CLASS)
public class IdGeneratorTest {
	@Autowired
	private DbIdGenerator dbIdGenerator;
	@Autowired
	private PlatformTransactionManager txManager;
	@Autowired
	private DataSource ds;
	@PersistenceContext
	private EntityManager em;

	@Test
	public void outsideTransactionAcrossBlocksPerTable() {
		// Ids 1001 to 1050 fill the first block, and 1051 needs a second block. The loop shows
		// that the counter carries on across that boundary.
		for (long id = 1001; id <= 1051; id++) {
			assertEquals(id, dbIdGenerator.generatorId("T_OUT"));
		}
		// A different key keeps its own counter and starts again at 1001.
		assertEquals(1001, dbIdGenerator.generatorId("T_OTHER"));
	}

	@Test
	public void blocksStayReservedWhenCallerRollsBack() {
		new TransactionTemplate(txManager).execute(status -> {
			for (long id = 1001; id <= 1051; id++) {
				assertEquals(id, dbIdGenerator.generatorId("T_IN"));
			}
			// The whole transaction is rolled back after the caller has drawn 51 ids.
			status.setRollbackOnly();
			return null;
		});
		// The stored value is still 1100, covering two blocks of 50 (1001-1050 and 1051-1100). The
		// reservation was not undone with the caller's rollback.
		assertEquals(Long.valueOf(1100), new JdbcTemplate(ds).queryForObject(
				"SELECT SEQ_VALUE FROM KITE_SEQUENCE WHERE KEY_NAME = ?", Long.class, "T_IN"));
		// The next id continues at 1052 and does not reuse the rolled-back ids.
		assertEquals(1052, dbIdGenerator.generatorId("T_IN"));
	}

	/**
	 * 各线程各自拼出同一个表名，再与其他表同时取号
	 */
	@Test
	public void concurrentCallersGetDistinctIds() throws Exception {
		Set<Long> ids = ConcurrentHashMap.newKeySet();
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int t = 0; t < 8; t++) {
			String other = "T_OTHER" + t;
			pool.execute(() -> {
				for (int i = 0; i < 300; i++) {
					// Each call builds a new String instance with the same content. The test
					// passes only if equal keys share one counter, whatever the String identity.
					ids.add(dbIdGenerator.generatorId(new StringBuilder("T_PAR").toString()));
					dbIdGenerator.generatorId(other);
				}
			});
		}
		pool.shutdown();
		pool.awaitTermination(1, TimeUnit.MINUTES);
		// 8 threads times 300 calls gives 2400. Any duplicate id would leave the set smaller than
		// that.
		assertEquals(2400, ids.size());
	}

	@Test
	@Transactional
	public void hibernateIdsFromKiteSequence() {
		// Each persist draws from the PERSON key through the Hibernate generator, so the ids run
		// 1001, 1002 and 1003.
		for (long id = 1001; id <= 1003; id++) {
			Person p = new Person("ann", "sales");
			em.persist(p);
			assertEquals(Long.valueOf(id), p.getId());
		}
	}
}
