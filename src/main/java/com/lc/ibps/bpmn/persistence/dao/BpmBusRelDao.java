package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

/**
 * <pre>
 * 描述：业务数据关联 操作对象，用作数据库操作
 * </pre>
 */
public interface BpmBusRelDao extends IDao<String, BpmBusRelPo> {

	/**
	 * 按业务主键与表单标识删除关联
	 */
	void delByBusKey(String businesskey, String formIdentify);

}
