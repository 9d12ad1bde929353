// Stand-in for the platform framework's DDD domain base class (not part of this project).
package com.lc.ibps.base.framework.domain;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.framework.builder.MapBuilder;
import com.lc.ibps.base.framework.id.IdGenerator;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 领域服务基类：增、改、删、保存，批量操作，按语句更新，以及缓存清除。
 * <p>
 * 子类通过 createInternal/updateInternal/deleteInternal 加上子表的处理；每次修改后调用 {@link #evict(Serializable)}。
 */
public abstract class AbstractDomain<PK extends Serializable, P extends AbstractPo<PK>> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final transient Logger logger = LoggerFactory.getLogger(getClass());

	private transient Function<PK, P> functionGet;

	protected abstract void init();

	public abstract Class<P> getPoClass();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	@PostConstruct
	public void postConstruct() {
		init();
	}

	/** 缓存区域。 */
	public String getInternalCacheName() {
		return getPoClass().getName();
	}

	/** 是否记录修改前后的数据（这里记调试日志）。 */
	public boolean isUpdateLogOpenning() {
		return true;
	}

	/** 类型标签。 */
	public String getInternalType() {
		return getPoClass().getSimpleName();
	}

	/** 读取当前持久化状态的函数；默认按主键读取。 */
	protected Function<PK, P> getInternalFunctionGet() {
		if (functionGet != null) {
			return functionGet;
		}
		return id -> getInternalQueryDao().get(id);
	}

	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	public MapBuilder b() {
		return new MapBuilder();
	}

	public IdGenerator getIdGenerator() {
		return UniqueIdUtil.getIdGenerator();
	}

	private static boolean isBlank(Object id) {
		return id == null || id.toString().trim().isEmpty();
	}

	/** 主键为空时生成一个。 */
	@SuppressWarnings("unchecked")
	public void autoId(P p) {
		if (p != null && isBlank(p.getId())) {
			p.setId((PK) getIdGenerator().getId());
		}
	}

	// ---------------------------------------------------------------- hooks

	protected void createInternal(P p) {
		getInternalDao().create(p);
	}

	protected void updateInternal(P p) {
		getInternalDao().update(p);
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
	}

	protected void postDeleteLog(PK id, P oldData) {
		if (isUpdateLogOpenning() && logger.isDebugEnabled()) {
			logger.debug("{} deleted {}: {}", getInternalType(), id, oldData);
		}
	}

	// ---------------------------------------------------------------- operations

	/** 新增：主键为空时生成，预设的主键保留。 */
	public void create(P p) {
		autoId(p);
		createInternal(p);
		evict(p.getId());
		if (isUpdateLogOpenning() && logger.isDebugEnabled()) {
			logger.debug("{} created {}", getInternalType(), p.getId());
		}
	}

	public void update(P p) {
		updateInternal(p);
		evict(p.getId());
		if (isUpdateLogOpenning() && logger.isDebugEnabled()) {
			logger.debug("{} updated {}", getInternalType(), p.getId());
		}
	}

	public void delete(PK id) {
		P old = null;
		if (isUpdateLogOpenning()) {
			try {
				old = getInternalFunctionGet().apply(id);
			} catch (RuntimeException e) {
				logger.debug("{} could not read {} before deleting it: {}", getInternalType(), id, e.getMessage());
			}
		}
		deleteInternal(id);
		evict(id);
		postDeleteLog(id, old);
	}

	/** 保存：主键为空或没有这一行时新增，否则更新。 */
	public void save(P p) {
		if (isBlank(p.getId()) || getInternalQueryDao().get(p.getId()) == null) {
			create(p);
		} else {
			update(p);
		}
	}

	public void createBatch(List<P> list) {
		if (list == null) {
			return;
		}
		for (P p : list) {
			create(p);
		}
	}

	public void updateBatch(List<P> list) {
		if (list == null) {
			return;
		}
		for (P p : list) {
			update(p);
		}
	}

	@SuppressWarnings("unchecked")
	public void deleteByIds(PK... ids) {
		if (ids == null) {
			return;
		}
		for (PK id : ids) {
			delete(id);
		}
	}

	public void removeByIdArray(PK[] ids) {
		deleteByIds(ids);
	}

	public void removeByIdList(List<PK> ids) {
		if (ids == null) {
			return;
		}
		for (PK id : ids) {
			delete(id);
		}
	}

	/**
	 * 执行一条更新语句，再清除所涉主键的缓存。
	 *
	 * @param statementKey 语句
	 * @param pk 一个主键，或主键的集合/数组
	 * @param params 语句参数
	 */
	@SuppressWarnings("unchecked")
	public void update(String statementKey, Object pk, Object params) {
		getInternalDao().updateByKey(statementKey, params);
		if (pk instanceof Collection) {
			for (Object id : (Collection<?>) pk) {
				evict((PK) id);
			}
		} else if (pk instanceof Object[]) {
			for (Object id : (Object[]) pk) {
				evict((PK) id);
			}
		} else if (pk != null) {
			evict((PK) pk);
		}
	}

	/** 清除主键对应的缓存。 */
	public void evict(PK pk) {
		if (pk == null) {
			return;
		}
		J2CacheUtil.evict(getInternalCacheName(), J2CacheUtil.key(TenantContext.getCurrentTenantId(), getPoClass().getName(), pk));
	}

}
