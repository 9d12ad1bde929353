package com.lc.ibps.bpmn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class BpmnApplicationTest {

	@Autowired
	private DataSource dataSource;

	@Test
	void contextStartsOnTheDatabase() {
		// A plain query proves that the context started and the data source answers. The null
		// check keeps unboxing from throwing.
		Integer one = new JdbcTemplate(dataSource).queryForObject("SELECT 1", Integer.class);
		assertTrue(one != null && one == 1);
	}

}
