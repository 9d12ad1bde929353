/*
 * Stores and reads approval opinion records for process instances, cached in the
 * "ibps.bpm.running" region through the inherited AbstractRepository lookups. Most finders pass a
 * named list query, a matching id query and their parameters to findByKey. Lookups by instance
 * first climb the parent chain with getTopInstId, then gather that top instance and all its
 * descendants with getListByInstId. One call therefore returns opinions for a whole process tree,
 * subprocesses included. evict clears the record's own entry together with two batch entries built
 * from the same id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class BpmApproveRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveRepository {

    private BpmApproveQueryDao bpmApproveQueryDao;

    @Autowired
    public void setBpmApproveQueryDao(BpmApproveQueryDao bpmApproveQueryDao) {
		this.bpmApproveQueryDao = bpmApproveQueryDao;
	}

    @Override
    public Class<BpmApprovePo> getPoClass() {
        return BpmApprovePo.class;
    }
    
    @Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveQueryDao;
	}

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.running";
    }

    @Override
    public String getInternalType() {
        return "BpmApprove";
    }


	@Override
    public void getInternal(BpmApprovePo po) {
    }

    /**
     * Each loaded record whose task name is blank gets its task key as its name, so every record
     * has a label; a null or empty list is returned untouched.
     */
    @Override
    protected void buildInternalList(List<BpmApprovePo> list) {
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        for (BpmApprovePo bpmApprovePo : list) {
            if (StringUtil.isBlank(bpmApprovePo.getTaskName())) {
                bpmApprovePo.setTaskName(bpmApprovePo.getTaskKey());
            }
        }
    }

    @Override
    public Integer queryHandledCount(QueryFilter queryFilter) {
        // The six node statuses counted as handled are agree, oppose, the three reject variants
        // and abandon; they go in as the "list" parameter, which adds that entry to the caller's
        // own filter object.
        List<String> list = new ArrayList<String>();
        list.add(NodeStatus.AGREE.getKey());
        list.add(NodeStatus.OPPOSE.getKey());
        list.add(NodeStatus.REJECT.getKey());
        list.add(NodeStatus.REJECT_TO_START.getKey());
        list.add(NodeStatus.REJECT_TO_PREVIOUS.getKey());
        list.add(NodeStatus.ABANDON.getKey());
        queryFilter.addParamsFilter("list", list);
        return bpmApproveQueryDao.countByQueryFilter("queryHandledCount", queryFilter);
    }

    @Override
    public List<BpmApprovePo> queryHandled(QueryFilter queryFilter) {
        List<String> list = new ArrayList<String>();
        list.add(NodeStatus.AGREE.getKey());
        list.add(NodeStatus.OPPOSE.getKey());
        list.add(NodeStatus.REJECT.getKey());
        list.add(NodeStatus.REJECT_TO_START.getKey());
        list.add(NodeStatus.REJECT_TO_PREVIOUS.getKey());
        list.add(NodeStatus.ABANDON.getKey());
        queryFilter.addParamsFilter("list", list);
        // Supplies queryHandledCount as the count statement key, next to the same status list that
        // queryHandledCount uses.
        queryFilter.addParamsFilter("countSqlKey","queryHandledCount");

		//使用缓存操作
		List<BpmApprovePo> list2 = queryByKey("queryHandled", "queryIdsHandled", "queryHandledBatch", queryFilter);
		return list2;
    }

    @Override
    public List<BpmApprovePo> getByInstId(String instId) {
    	// Opinions are read for the whole tree: the id is first raised to its top instance, then
    	// expanded to that instance plus every descendant.
    	String supInstId = getTopInstId(instId);
    	List<String> instList = getListByInstId(supInstId);

		return findByKey("getByInstIds","getIdByInstIds", b().a("instIdList", instList).p());
    }

    @Override
	public List<BpmApprovePo> findByInstIdOrSupIdAndHis(String instId) {
    	String supInstId = getTopInstId(instId);
    	List<String> instList = getListByInstId(supInstId);

		return findByKey("findByInstIdOrSupIdAndHis","findIdsByInstIdOrSupIdAndHis", "findSelfOrSupOrHisByIds", b().a("instIdList", instList).p());
	}

    @Override
    public List<BpmApprovePo> getByInstId(String instId, String sort) {
    	String supInstId = getTopInstId(instId);
    	List<String> instList = getListByInstId(supInstId);

		List<BpmApprovePo> list = findByKey("getByInstIds","getIdByInstIds", b().a("instIdList", instList).a("sort", sort).p());

		return list;
    }


    /**
     * 获取任务对应的顶级实例ID，包括主实例上的子流程，取第一级主流程 添加 instId = supinstId 的情况
     *
     * @param instId
     * @return
     */
    @Override
    public String getTopInstId(String instId) {
        String rtn = instId;
        // Precondition: instId must not be null, since equalsIgnoreCase is called on it; an
        // instance whose parent is itself is already top-level and is returned as is.
        String supInstId = bpmApproveQueryDao.getSupInstByInstId(instId);
        if (instId.equalsIgnoreCase(supInstId)) {
            return rtn;
        }

        // Walks upward until the parent lookup yields a value isZeroEmpty accepts, or a
        // self-reference. Example: C has parent B, B has parent A, A has none; rtn goes from C to
        // B to A, the lookup for A ends the loop, and A is returned.
        while (!StringValidator.isZeroEmpty(supInstId) && !supInstId.equalsIgnoreCase(rtn)) {
            rtn = supInstId;
            supInstId = bpmApproveQueryDao.getSupInstByInstId(supInstId);
        }

        return rtn;
    }

    /**
     * Depth-first walk that appends every descendant of supperId to instList in pre-order; a child
     * equal to its own parent is skipped, since recursing on it would never end.
     */
    private void getChildInst(String supperId, List<String> instList) {
        List<String> list = bpmApproveQueryDao.getBySupInstId(supperId);
        if (BeanUtils.isEmpty(list)) {
            return;
        }

        for (String instId : list) {
            if (supperId.equalsIgnoreCase(instId)) {
                continue;
            }
            instList.add(instId);
            getChildInst(instId, instList);
        }
    }

    @Override
    public List<String> getListByInstId(String supInstId) {
        List<String> instList = new ArrayList<String>();
        // The top id goes first, so the list is never empty and the root comes before its
        // descendants.
        instList.add(supInstId);
        getChildInst(supInstId, instList);
        return instList;
    }

    @Override
    public List<BpmApprovePo> findCurrentByInstId(String instId) {
		return findByKey("findByInstNodeId","findIdsByInstNodeId", b().a("instId", instId).p());
    }

    @Override
    public List<BpmApprovePo> getListByInstNodeId(String instId, String nodeId) {
        // null cannot bind to boolean, so this call resolves to the String-status overload below
        // and queries with a null status through the getByInstNodeId keys.
        return findByInstNodeId(instId, nodeId, null);
    }

    @Override
    public List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull) {
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		// The auditor parameter is added, with value 1, only when requested; when false it is left
		// out entirely.
		if(isAuditorNull){
			params.put("auditor", 1);
		}
		List<BpmApprovePo> list = findByKey("findByInstNodeId","findIdsByInstNodeId", params);
		return list;
    }

    @Override
    public List<BpmApprovePo> getByInstIdsAndWait(List<String> list) {
    	List<BpmApprovePo> result = findByKey("getByInstIdsAndWait","getIdByInstIdsAndWait",b().a("list", list).p());
    	return result;
    }

    @Override
    public List<BpmApprovePo> getFormOpinionByInstId(String instId) {
        return getByInstId(instId);
    }

    @Override
    public BpmApprovePo getByTaskId(String taskId, String status) {
        List<BpmApprovePo> bpmCheckOpinions = findByKey("getByTaskId","getIdByTaskId",b().a("taskId", taskId).a("status", status).p());
        // Several records may match; only the first is returned, and null when there are none.
        if (bpmCheckOpinions.size() > 0) {
            return bpmCheckOpinions.get(0);
        }
        return null;
    }

    @Override
	public List<BpmApprovePo> findByPinstDefId(String pinstId, String defId) {
		List<BpmApprovePo> list = findByKey("findByPinstDefId","findIdsByPinstDefId", b().a("pinstId", pinstId).a("bpmnDefId", defId).p());
		return list;
	}

    @Override
	public List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, String status) {
		return findByKey("getByInstNodeId","getIdByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("status", status).p());
	}


	@Override
	public BpmApprovePo findByInstIdStatus(String instId) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addParamsFilter("instId", instId);
		// Page size is one row; an empty result still yields null.
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();

		List<BpmApprovePo> list =  bpmApproveQueryDao.queryByQueryFilter("findByInstIdStatus", queryFilter);
		return BeanUtils.isNotEmpty(list)? list.get(0): null;
	}

	@Override
	public List<BpmApprovePo> findByTaskIds(List<String> taskIds,String status) {
		List<BpmApprovePo> list = findByKey("findByTaskIds","findByTaskIds", b().a("taskIds", taskIds).a("status", status).p());
		return list;
	}

    @Override
    public BpmApprovePo getByInstNodeId(String instId, String nodeId, String taskId) {
        BpmApprovePo po = bpmApproveQueryDao.getByKey("getIdByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("taskId", taskId).p());
        // When no record matches, null is returned without the second lookup through get.
        if (BeanUtils.isEmpty(po)) {
            return null;
        }

        //由于不确定传进来的taskId是不是具体的id所以这里采用从库重新获取就对象的方式。
        return get(po.getId());
    }

	@Override
	public Map<String, Integer> getActionTimesByProcInstIds(List<String> procInstIds,List<String> actionTypes) {
		Map<String, Integer> map = new HashMap<String, Integer>();

		List<BpmApprovePo> bpmApprovePos = findByKey("getActionTimesByProcInstIds","getActionTimesByProcInstIds",b().a("procInstIds", procInstIds).a("actionTypes", actionTypes).p());

		// Rows map process instance id to action count; a later row for the same instance replaces
		// an earlier one. A null or empty procInstIds, or no rows, gives null rather than an empty
		// map.
		if (BeanUtils.isNotEmpty(procInstIds)) {
			for (BpmApprovePo po : bpmApprovePos) {
				if (BeanUtils.isNotEmpty(po)) {
					map.put(po.getProcInstId(), po.getActionTypeTimes());
				}
			}
		}

		return BeanUtils.isNotEmpty(map) ? map:null;
	}

	@Override
	public List<BpmApprovePo> findByAuditor(String auditor) {
		return findByKey("findByAuditor","findByAuditor", auditor);
	}

	@Override
	public void evict(String pk) {
		super.evict(pk);
		// Also drops the entries built from this id and the batch keys used by queryHandled and
		// findByInstIdOrSupIdAndHis, so those cached batches no longer hold the old record.
		super.evict(StringUtil.build(pk, "queryHandledBatch"));
		super.evict(StringUtil.build(pk, "findSelfOrSupOrHisByIds"));
	}
}
