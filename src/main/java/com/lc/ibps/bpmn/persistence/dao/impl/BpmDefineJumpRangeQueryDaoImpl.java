/*
 * MyBatis DAO built on MyBatisQueryDaoImpl for jump-range records of process definitions, adding
 * two keyed lookups under the entity class's namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程定义跳转范围 DAO接口
 * </pre>
 */
@Repository
public class BpmDefineJumpRangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineJumpRangePo> implements BpmDefineJumpRangeQueryDao {
	private static final long serialVersionUID = 3582512556543246217L;

	@Override
    public String getNamespace() {
        return BpmDefineJumpRangePo.class.getName();
    }

	@Override
	public BpmDefineJumpRangePo getByDefIdNodeId(String defId, String nodeId) {
		// Looks up a single record by the definition and node id pair, both carried as map
		// entries.
		return this.getByKey("getByDefIdNodeId",  b().a("defId", defId).a("nodeId", nodeId).p());
	}

	@Override
	public List<BpmDefineJumpRangePo> findByDefId(String defId) {
		// Same definition filter as above, but without a node id, and it returns the list of
		// matches.
		return this.findByKey("findByDefId",  b().a("defId", defId).p());
	}

}
