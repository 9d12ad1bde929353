/*
 * MyBatis DAO built on MyBatisDaoImpl for jump-range records of process definitions, adding one
 * keyed delete to the inherited operations under the entity class's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义跳转范围 DAO接口
 * </pre>
 */
@Repository
public class BpmDefineJumpRangeDaoImpl extends MyBatisDaoImpl<String, BpmDefineJumpRangePo> implements BpmDefineJumpRangeDao {
	private static final long serialVersionUID = 3430338332000376737L;

	@Override
    public String getNamespace() {
        return BpmDefineJumpRangePo.class.getName();
    }

	@Override
	public void deleteJumpRangeByDefId(String defId) {
		// The definition id is the bare statement parameter rather than an entry in a map.
		this.deleteByKey("deleteJumpRangeByDefId", defId);
	}

}
