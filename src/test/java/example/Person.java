/*
 * JPA entity for the PERSON table with a generated Long id, a name and a department. The
 * no-argument constructor is for JPA, and the two-argument one is for callers.
 */
package example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "PERSON")
public class Person {
	/**
	 * Ids come from HibernateIdGenerator with tableName PERSON, so every Person draws from the
	 * counter kept under that key.
	 */
	@Id
	@GeneratedValue(generator = "personId")
	@GenericGenerator(name = "personId", strategy = "com.selneren.dbs.generator.HibernateIdGenerator",
			parameters = @Parameter(name = "tableName", value = "PERSON"))
	private Long id;
	private String name;
	private String department;
	public Person() {
	}
	public Person(String name, String department) {
		this.name = name;
		this.department = department;
	}
	public Long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDepartment() {
		return department;
	}
}
