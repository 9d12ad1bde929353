/*
 * Write-side MyBatis DAO for business-data relation rows, bound to the BpmBusRelPo namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务数据关联 DAO实现
 * </pre>
 */
@Repository
public class BpmBusRelDaoImpl extends MyBatisDaoImpl<String, BpmBusRelPo> implements BpmBusRelDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmBusRelPo.class.getName();
    }

	/**
	 * Both values go into one map under the keys businesskey and formIdentify; the key spelling
	 * must match the mapped statement.
	 */
	@Override
	public void delByBusKey(String businesskey, String formIdentify) {
		this.deleteByKey("delByBusKey", b().a("businesskey", businesskey).a("formIdentify", formIdentify).p());
	}

}
