/*
 * Spring setup shared by the tests and the demo: an embedded H2 database, a Hibernate JPA entity
 * manager factory over it, a JPA transaction manager, and a Properties bean named env with
 * databaseInit set. Component scanning of com.selneren registers the library's components, such as
 * SpringContextUtil.
 */
package example;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 调用方的Spring配置：内存H2数据库，表由init脚本创建
 */
@Configuration
@EnableTransactionManagement
@ComponentScan("com.selneren")
public class ExampleConfig {

	@Bean
	public DataSource dataSource() {
		// A generated unique name gives each context its own in-memory database. That is why a
		// context rebuilt by DirtiesContext starts with fresh sequence counters.
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
		emf.setDataSource(dataSource);
		emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// Entities are scanned in both packages: example supplies Person, and com.selneren
		// supplies any the library declares.
		emf.setPackagesToScan("com.selneren", "example");
		return emf;
	}

	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory emf) {
		return new JpaTransactionManager(emf);
	}

	@Bean
	public Properties env() {
		Properties env = new Properties();
		env.setProperty("databaseInit", "true");
		return env;
	}
}
