/*
 * Persists approval-history records of process instances through keyed MyBatis statements named
 * under this entity's namespace. Each method packs its arguments into the parameter its named
 * statement expects: a single id, a list, or a map. The two updStatusByWait overloads run the same
 * statement and differ only in whether a reason entry is present.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程执行节点历史 DAO接口
 * </pre>
 */
@Service
public class BpmApproveDaoImpl extends MyBatisDaoImpl<String, BpmApprovePo> implements BpmApproveDao {

	private static final long serialVersionUID = -8949295972816483636L;

	@Override
    public String getNamespace() {
        // The entity class's fully qualified name serves as the MyBatis namespace for the
        // statement keys used below.
        return BpmApprovePo.class.getName();
    }

	@Override
	public void archiveHistory(String procInstId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("procInstId", procInstId);
		this.updateByKey("archiveHistory", params);
	}

	@Override
	public void createHistory(List<BpmApprovePo> bpmApproveList) {
		this.createByKey("createHistory", b().a("list", bpmApproveList).p());
	}

	@Override
	public void delByInstList(List<String> instList) {
		// The id list itself is the statement parameter, not wrapped in a map.
		this.deleteByKey("delByInstList", instList);
	}

	@Override
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor) {
		Map<String, Object> params = new HashMap<>();
		params.put("procInstId", procInstId);
		params.put("nodeId", nodeId);
		params.put("status", status);
		params.put("auditor", auditor);
		// Completion time is stamped in the application at call time, in milliseconds from
		// SystemClock, not by the database.
		params.put("completeTime", new Timestamp(SystemClock.now()));
		this.updateByKey("updStatusByWait", params);
	}

	@Override
	public void updStatusByWait(String procInstId, String nodeId, String status, String auditor, String reason) {
		Map<String, Object> params = new HashMap<>();
		params.put("procInstId", procInstId);
		params.put("nodeId", nodeId);
		params.put("status", status);
		params.put("auditor", auditor);
		// Only this overload adds a reason entry; the other overload leaves that key absent from
		// the map.
		params.put("reason", reason);
		params.put("completeTime", new Timestamp(SystemClock.now()));
		this.updateByKey("updStatusByWait", params);
	}

	@Override
	public void updStatusByInstList(List<String> list, NodeStatus status) {
		// The status enum is passed as its key value rather than as the enum object.
		Map<String, Object> params = b().a("list", list).a("status", status.getKey()).p();
		this.updateByKey("updStatusByInstList", params);
	}

	@Override
	public void delByInstId(String instId) {
		this.deleteByKey("delByInstId", instId);
	}

}
