/*
 * Starts the example Spring context and checks with plain JDBC that the KITE_SEQUENCE and PERSON
 * tables exist in its embedded database.
 */
package com.selneren.dbs;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import example.ExampleConfig;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
public class DatabasePopulatorBeanTest {
	@Autowired
	private DataSource ds;

	@Test
	public void initScriptsCreateTables() {
		// Both names are counted in one query, so the result is 2 only when each table is present.
		Integer tables = new JdbcTemplate(ds).queryForObject("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES"
				+ " WHERE TABLE_NAME IN ('KITE_SEQUENCE', 'PERSON')", Integer.class);
		assertEquals(2, tables.intValue());
	}
}
