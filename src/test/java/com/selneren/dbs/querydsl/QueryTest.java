/*
 * Drives the KD.JPA query builder against four seeded Person rows inside a test transaction that
 * Spring rolls back after each test. selectFrom queries fill a PageInfo with entities or mapped
 * values plus a total count. select with from builds tuple queries that support left joins. Misuse
 * raises ProcessException: on without a join, a null page, or select without from.
 */
package com.selneren.dbs.querydsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.annotation.Transactional;

import com.querydsl.core.Tuple;
import com.selneren.common.exception.ProcessException;
import com.selneren.dbs.KD;
import com.selneren.dbs.PageInfo;

import example.ExampleConfig;
import example.Person;
import example.QPerson;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = ExampleConfig.class)
@Transactional
public class QueryTest {
	private QPerson person = QPerson.person;
	private QPerson other = new QPerson("other");

	@PersistenceContext
	private EntityManager em;

	@Before
	public void seed() {
		// Seeds ann, bob and dan in sales and cat in it. Each test sees these four rows.
		for (String arg : new String[] { "ann:sales", "bob:sales", "cat:it", "dan:sales" }) {
			em.persist(new Person(arg.split(":")[0], arg.split(":")[1]));
		}
	}

	@Test
	public void typedPage() {
		PageInfo<Person> page = new PageInfo<Person>();
		page.setStart(1);
		page.setLength(2);
		// like("ale") gives %ale%, which matches the three sales rows. Sorted by name descending
		// they are dan, bob, ann. Start 1 with length 2 skips dan and leaves bob and ann.
		KD.JPA(em).selectFrom(person).where(person.department.like(KD.sqlHelp.like("ale")))
				.order(person.name.desc()).fetchPage(page);
		assertEquals(Arrays.asList("bob", "ann"), page.getData().stream().map(Person::getName).collect(Collectors.toList()));
		// The total counts every match (3), not only the two rows on the page.
		assertEquals(Long.valueOf(3), page.getTotolCount());
	}

	@Test
	public void typedPageMapsEveryRow() {
		// A new PageInfo has start and length 0, so all four rows come back, each mapped to
		// name@department.
		PageInfo<String> page = KD.JPA(em).selectFrom(person).order(person.name.asc())
				.fetchPage(new PageInfo<String>(), p -> p.getName() + "@" + p.getDepartment());
		assertEquals(Arrays.asList("ann@sales", "bob@sales", "cat@it", "dan@sales"), page.getData());
		assertEquals(Long.valueOf(4), page.getTotolCount());
	}

	@Test
	public void typedQueryErrors() {
		// Calling on straight after selectFrom, with no join, throws with code E_999.
		assertEquals("E_999", assertThrows(ProcessException.class,
				() -> KD.JPA(em).selectFrom(person).on(person.name.isNull())).getCode());
		assertThrows(ProcessException.class, () -> KD.JPA(em).selectFrom(person).fetchPage(null));
	}

	@Test
	public void tupleLeftJoinKeepsUnmatchedRows() {
		// Each person joins everyone else in the same department. ann, bob and dan each get two
		// sales colleagues (6 rows). cat has none but is kept by the left join with a null, which
		// gives 7 rows.
		PageInfo<Tuple> page = KD.JPA(em).select(person.name, other.name).from(person).leftJoin(other)
				.on(other.department.eq(person.department), other.id.ne(person.id))
				.order(person.name.asc(), other.name.asc()).fetchPage(new PageInfo<Tuple>());
		List<Tuple> rows = page.getData();
		assertEquals(7, rows.size());
		// Row 0 is ann paired with bob, her first colleague in name order.
		assertEquals("bob", rows.get(0).get(other.name));
		// Rows 0 to 3 are ann and bob with two colleagues each, so row 4 is cat with a null
		// partner.
		assertEquals("cat", rows.get(4).get(person.name));
		assertNull(rows.get(4).get(other.name));
	}

	@Test
	public void tupleWithoutFromThrows() {
		// select followed by no from fails when the page is fetched.
		assertThrows(ProcessException.class, () -> KD.JPA(em).select(person.name, person.department).fetchPage(new PageInfo<Tuple>()));
	}
}
