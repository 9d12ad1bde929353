// Stand-in for the platform's bootstrap runner of the cache-loading beans (not part of this project).
package com.lc.ibps.base.db.bootstrap;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Component;

/**
 * 服务启动完成后，按 getOrder() 顺序运行每个 {@link AbstractCacheLoadingInitializable} 一次。
 */
@Component
public class CacheLoadingRunner implements ApplicationRunner {

	private final ObjectProvider<AbstractCacheLoadingInitializable> initializables;

	public CacheLoadingRunner(ObjectProvider<AbstractCacheLoadingInitializable> initializables) {
		this.initializables = initializables;
	}

	@Override
	public void run(ApplicationArguments args) {
		List<AbstractCacheLoadingInitializable> list = new ArrayList<AbstractCacheLoadingInitializable>();
		initializables.forEach(list::add);
		AnnotationAwareOrderComparator.sort(list);
		for (AbstractCacheLoadingInitializable initializable : list) {
			initializable.initialize();
		}
	}

}
