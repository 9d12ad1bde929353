/*
 * Repository for task change (hand-over) records, which reads their assignee detail rows through
 * the injected BpmTaskChangeAssignRepository. loadCascade and findByTaskCascade load the parent
 * records, fetch their detail rows, pass those rows through BpmTaskChangeAssignBuilder.build and
 * attach them to each parent. findUserByTask turns a task's change records into employee/oid/id
 * maps, and the bpm.shift-limit.open switch decides how it does so. The remaining methods are
 * direct lookups by task, tasks, executor, owner, instance, or instance plus node, each filtered
 * by change status where a status is given.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.builder.BpmTaskChangeAssignBuilder;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class BpmTaskChangeRepositoryImpl extends AbstractRepository<String, BpmTaskChangePo, BpmTaskChange> implements
        BpmTaskChangeRepository {

    // 转办流转限制开关
    @Value("${bpm.shift-limit.open:true}")
    private boolean isShitLimitOpen;

    private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
    /**
     * Set by setter injection. loadCascade, findUserByTask and findByTaskCascade need it to read
     * detail rows.
     */
    private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;

    @Autowired
    public void setBpmTaskChangeQueryDao(BpmTaskChangeQueryDao bpmTaskChangeQueryDao) {
        this.bpmTaskChangeQueryDao = bpmTaskChangeQueryDao;
    }

    @Autowired
    public void setBpmTaskChangeAssignRepository(BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository) {
        this.bpmTaskChangeAssignRepository = bpmTaskChangeAssignRepository;
    }

    @Override
    public Class<BpmTaskChangePo> getPoClass() {
        return BpmTaskChangePo.class;
    }

    @Override
    protected IQueryDao<String, BpmTaskChangePo> getQueryDao() {
        return bpmTaskChangeQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bpm.running";
    }

    @Override
    public BpmTaskChangePo loadCascade(String id) {
        BpmTaskChangePo bpmTaskChangePo = null;
        // A blank id returns null without querying anything.
        if (StringUtil.isNotBlank(id)) {
            bpmTaskChangePo = get(id);
            List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository.findByMainId(id);
            // The detail rows pass through the builder before they are attached. findByTaskCascade
            // does the same step.
            BpmTaskChangeAssignBuilder.build(bpmTaskChangeAssignPoList);
            bpmTaskChangePo.setBpmTaskChangeAssignPoList(bpmTaskChangeAssignPoList);
        }
        return bpmTaskChangePo;

    }

    @Override
    public String getStatus(String taskId, String currentUserId, String changeStatusRunning) {
        return String.valueOf(bpmTaskChangeQueryDao.getStatus(taskId, currentUserId, changeStatusRunning));
    }

    @Override
    public List<Map<String, String>> findUserByTask(String taskId, String changeStatus) {
        // The result starts empty, so a blank task id or a task with no change records gives an
        // empty list, not null.
        List<Map<String, String>> rs = new ArrayList<>();
        if (StringUtil.isNotBlank(taskId)) {
            List<BpmTaskChangePo> bpmTaskChangePoList = findByTask(taskId, changeStatus);
            if (!isShitLimitOpen) {
                BpmChangeUtil.handleTaskChangeRecord(bpmTaskChangePoList, rs);
            } else if (BeanUtils.isNotEmpty(bpmTaskChangePoList)) {
                List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = null;
                Map<String, String> map = null;
                for (BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePoList) {
                    // This runs one detail query per change record, and each detail row becomes
                    // one map. For example, owner o1 with executors e1 and e2 plus owner o2 with
                    // e3 gives three maps: {employee: type, oid: o1, id: e1}, {…, oid: o1, id: e2}
                    // and {…, oid: o2, id: e3}.
                    bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository.findByMainId(bpmTaskChangePo.getId());
                    for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : bpmTaskChangeAssignPoList) {
                        map = new HashMap<>();
                        map.put("employee", bpmTaskChangeAssignPo.getType());
                        map.put("oid", bpmTaskChangePo.getOwnerId());
                        map.put("id", bpmTaskChangeAssignPo.getExecutor());
                        rs.add(map);
                    }
                }
            }
        }
        return rs;
    }

    @Override
    public List<BpmTaskChangePo> findByTask(String taskId, String changeStatus) {
        return findByKey("findByTask", "findIdsByTask", b().a("taskId", taskId).a("status", changeStatus).p());
    }

    @Override
    public List<BpmTaskChangePo> findByTaskCascade(String taskId, String changeStatus) {
        List<BpmTaskChangePo> changes = findByTask(taskId, changeStatus);
        // Returns null when no change matches, unlike findUserByTask, which returns an empty list.
        // Callers must check for null.
        if (BeanUtils.isEmpty(changes)) {
            return null;
        }

        List<String> changePoIds = new ArrayList<>();
        for (BpmTaskChangePo change : changes) {
            changePoIds.add(change.getId());
        }

        // All detail rows for all changes are read in one query and then matched to their parents
        // in memory. The matching loop runs once for every pair of change and detail row.
        List<BpmTaskChangeAssignPo> changeAssigns = bpmTaskChangeAssignRepository.findByMainIds(changePoIds);

        for (BpmTaskChangePo change : changes) {
            List<BpmTaskChangeAssignPo> assigns = new ArrayList<>();
            for (BpmTaskChangeAssignPo assign : changeAssigns) {
                if (change.getId().equals(assign.getTaskChangeId())) {
                    assigns.add(assign);
                }
            }

            // A change with no matching rows is left as it is. Build and set run only when at
            // least one row matches.
            if (BeanUtils.isNotEmpty(assigns)) {
                BpmTaskChangeAssignBuilder.build(assigns);
                change.setBpmTaskChangeAssignPoList(assigns);
            }
        }
        return changes;
    }

    @Override
    public BpmTaskChangePo getByTaskIdAndExecutorId(String taskId, String userId, String changeStatus) {
        return bpmTaskChangeQueryDao.getByKey("getByTaskIdAndExecutorId",
                b().a("taskId", taskId).a("userId", userId).a("status", changeStatus).p());
    }

    @Override
    public List<BpmTaskChangePo> findByInstNode(String instId, String nodeId, String changeStatus) {
        return findByKey("findByInstNode", "findIdsByInstNode",
                b().a("instId", instId).a("nodeId", nodeId).a("status", changeStatus).p());
    }

    @Override
    public List<BpmTaskChangePo> findByInst(List<String> instList) {
        return findByKey("findByInst", "findIdsByInst", b().a("instList", instList).p());
    }

    @Override
    public Integer queryCount(QueryFilter queryFilter) {
        // Only the filter's params map is passed to the count statement.
        return bpmTaskChangeQueryDao.countByKey("queryCount", queryFilter.getParams());
    }

    @Override
    public List<BpmTaskChangePo> queryExecutorRunningByUserId(String userId, String status, List<String> taskIds) {
        return findByKey("queryExecutorRunningByUserId", "queryExecutorRunningByUserId",
                b().a("userId", userId).a("status", status).a("taskIds", taskIds).p());
    }

    @Override
    public List<BpmTaskChangePo> findByTasks(List<String> taskIds, String changeStatus) {
        return findByKey("findByTasks", "findIdsByTasks", b().a("taskIds", taskIds).a("status", changeStatus).p());
    }

    @Override
    public List<BpmTaskChangePo> queryByExecutorId(String executorId) {
        // The bare executor id is passed as the parameter, not a named map, so the statement must
        // read it unnamed.
        return findByKey("queryByExecutorId", "queryByExecutorId", executorId);
    }


    @Override
    public List<BpmTaskChangePo> queryByOwnerId(String ownerId) {
        // Like queryByExecutorId, this passes the bare owner id.
        return findByKey("queryByOwnerId", "queryByOwnerId", ownerId);
    }
}
