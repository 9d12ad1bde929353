package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineActionSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import org.springframework.stereotype.Repository;

import java.util.List;

/**
 * <pre>
 * 描述：流程动作定义 DAO实现
 * </pre>
 */
@Repository
public class BpmDefineActionSettingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineActionSettingPo> implements BpmDefineActionSettingQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace is the fully qualified class name of BpmDefineActionSettingPo, so moving
        // or renaming that class changes it.
        return BpmDefineActionSettingPo.class.getName();
    }

	@Override
	public List<BpmDefineActionSettingPo> findByDefId(String defId) {
		return this.findByKey("findByDefId", b().a("defId", defId).p());
	}

	@Override
	public List<BpmDefineActionSettingPo> findByDefIdNodeId(String defId, String nodeId) {
		// Both defId and nodeId reach the statement under exactly these key names, and neither is
		// checked for null here.
		return this.findByKey("findByDefIdNodeId", b().a("defId", defId).a("nodeId", nodeId).p());
	}

}
