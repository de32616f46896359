/*
 * Command-line demo. It starts the example context and saves one Person for each name:department
 * argument in a single transaction. It then takes an id outside any transaction and runs three
 * paged queries through KD.JPA: a filtered typed page, a left-joined tuple page and a mapped
 * second page, printing each result. The context is closed when main returns.
 */
package example;

import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.querydsl.core.Tuple;
import com.selneren.dbs.KD;
import com.selneren.dbs.PageInfo;
import com.selneren.dbs.generator.DbIdGenerator;

/**
 * 调用示例，参数形如 ann:sales bob:sales cat:it
 */
public class ExampleMain {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
			// The shared EntityManager uses the current transaction when there is one. That lets
			// one object serve both the TransactionTemplate block and the later queries.
			EntityManager em = SharedEntityManagerCreator.createSharedEntityManager(ctx.getBean(EntityManagerFactory.class));

			// 1. 一个事务内保存，主键来自HibernateIdGenerator
			new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class)).execute(status -> {
				for (String arg : args) {
					// The limit of 2 keeps any further colons inside the department. An argument
					// with no colon gives a one-element array, and parts[1] then throws.
					String[] parts = arg.split(":", 2);
					Person p = new Person(parts[0], parts[1]);
					em.persist(p);
					// The id is already set here because persist runs the generator immediately.
					System.out.println("saved " + arg + " id=" + p.getId());
				}
				return null;
			});

			// 2. 事务外直接取号
			System.out.println("DbIdGenerator ORDERS id=" + ctx.getBean(DbIdGenerator.class).generatorId("ORDERS"));

			QPerson person = QPerson.person;
			// The first argument's department becomes the filter. With no arguments, args[0]
			// throws.
			String department = args[0].split(":", 2)[1];

			// 3. 类型化分页
			PageInfo<Person> page = new PageInfo<Person>();
			// Start stays 0, so this returns up to the first ten matches.
			page.setLength(10);
			KD.JPA(em).selectFrom(person).where(person.department.like(KD.sqlHelp.like(department)))
					.order(person.name.asc()).fetchPage(page);
			System.out.println("department like %" + department + "%: "
					+ page.getData().stream().map(Person::getName).collect(Collectors.toList()) + " total=" + page.getTotolCount());

			// 4. Tuple分页，左连接同部门的其他人
			QPerson other = new QPerson("other");
			PageInfo<Tuple> pairs = KD.JPA(em).select(person.name, other.name).from(person).leftJoin(other)
					.on(other.department.eq(person.department), other.id.ne(person.id))
					.order(person.name.asc(), other.name.asc()).fetchPage(new PageInfo<Tuple>());
			for (Tuple t : pairs.getData()) {
				System.out.println("colleague of " + t.get(person.name) + ": " + t.get(other.name));
			}
			System.out.println("pairs total=" + pairs.getTotolCount());

			// 5. 映射结果，第二页（每页2条）
			PageInfo<String> names = new PageInfo<String>();
			// Start 2 with length 2 skips the first two names. For example, with ann, bob and cat
			// it returns only cat@it, while the total is still 3.
			names.setStart(2);
			names.setLength(2);
			KD.JPA(em).selectFrom(person).order(person.name.asc()).fetchPage(names, p -> p.getName() + "@" + p.getDepartment());
			System.out.println("page 2 of names: " + names.getData() + " total=" + names.getTotolCount());
		}
	}
}
