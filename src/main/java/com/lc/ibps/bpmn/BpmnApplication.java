package com.lc.ibps.bpmn;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * <pre>
 * The start of the workflow (BPM) service: builds the beans, the database schema and the
 * Activiti engine, runs the cache-loading bootstraps, and runs until it is stopped.
 * </pre>
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class BpmnApplication {

	public static void main(String[] args) throws InterruptedException {
		SpringApplication.run(BpmnApplication.class, args);
		// the service opens no port: its callers are Java callers and the platform's timers
		Thread.currentThread().join();
	}

}
