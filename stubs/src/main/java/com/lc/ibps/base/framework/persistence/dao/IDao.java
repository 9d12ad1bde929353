// Stand-in for the platform framework's write DAO interface (not part of this project).
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;

import com.lc.ibps.base.framework.builder.MapBuilder;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 写操作 DAO：语句为 {@code getNamespace() + "." + key}，通用语句 create、update、remove。
 */
public interface IDao<PK extends Serializable, P extends AbstractPo<PK>> extends Serializable {

	/** MyBatis 命名空间（Po 的类名）。 */
	String getNamespace();

	/** 新增；主键为空时先生成一个。 */
	void create(P p);

	void update(P p);

	void delete(PK id);

	int createByKey(String sqlKey, Object params);

	int updateByKey(String sqlKey, Object params);

	int deleteByKey(String sqlKey, Object params);

	MapBuilder b();

}
