package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

/**
 * <pre>
 * 描述：执行服务数据 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmExecDao extends IDao<String, BpmExecPo> {

	/**
	 * 按ID列表删除
	 */
	void removeByIds(List<String> ids);

}
