// Stand-in for the platform's cache-loading bootstrap base class (not part of this project).
package com.lc.ibps.base.db.bootstrap;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * 启动时的缓存加载。服务启动后，{@link CacheLoadingRunner} 按 {@link #getOrder()} 顺序对每个这样的 Bean 调用一次
 * {@link #initialize()}，即 {@link #loading()}。
 * <p>
 * {@link #loading(IRepository, String, Function)} 逐行读取仓库的全部数据（缓存开启时即进入缓存），并对每个主键调用 perId。
 */
public abstract class AbstractCacheLoadingInitializable implements Ordered {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public abstract int getOrder();

	public abstract String getType();

	protected abstract String getRegion();

	public abstract String getRegionName();

	protected abstract void loading();

	/** 执行加载；异常只记日志。 */
	public void initialize() {
		long begin = System.currentTimeMillis();
		try {
			loading();
			if (log.isInfoEnabled()) {
				log.info("Cache loading {} ({}) done in {} ms.", getType(), getRegion(), System.currentTimeMillis() - begin);
			}
		} catch (Throwable e) {
			log.error("Cache loading {} ({}) failed: {}", getType(), getRegion(), e.getMessage(), e);
		}
	}

	/** 读取仓库的每一行。 */
	@SuppressWarnings("rawtypes")
	protected int loading(IRepository repository, String name) {
		return loading(repository, name, null);
	}

	/**
	 * 读取仓库的每一行，并对每个主键调用 perId。
	 *
	 * @return 行数
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected int loading(IRepository repository, String name, Function<String, Void> perId) {
		if (repository == null) {
			return 0;
		}
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		List<Object> list = repository.query(queryFilter);
		int size = 0;
		if (list != null) {
			for (Object row : list) {
				if (!(row instanceof AbstractPo)) {
					continue;
				}
				Serializable id = ((AbstractPo) row).getId();
				if (id == null) {
					continue;
				}
				size++;
				if (repository.isCacheOpenning()) {
					repository.get(id);
				}
				if (perId != null) {
					try {
						perId.apply(id.toString());
					} catch (RuntimeException e) {
						log.warn("Cache loading {} failed for {}: {}", name, id, e.getMessage());
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("Cache loading {}: {} row(s).", name, size);
		}
		return size;
	}

}
