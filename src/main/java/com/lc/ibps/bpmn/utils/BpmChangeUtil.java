/*
 * Finds which tasks a user's running shifts still hide from them, groups cancelled shifts into
 * chains, checks whether a user may shift a task, and flattens shift records into display rows. A
 * shift record has an owner, a parent record id, a create time, a cancel time and assignment rows
 * naming each executor. Both chain builders sort records by create time first, because a link can
 * only be joined to a chain whose earlier records are already known. unlimitedParseShift drives
 * handleRevokeCascading, and handleTaskChangeRecord drives handleChangeAssigns. Repositories are
 * looked up through AppUtil on each call rather than held in fields.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeTbl;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmChangeUtil {


    /**
     * 根据操作用户id获取不属于条件的任务id
     *
     * @param oid 操作用户id
     * @return 不属于条件的任务id
     */
    public static List<String> getNotInTaskIdsByUser(String oid){
        List<String> notInTaskIds = new ArrayList<>();
        BpmTaskChangeRepository bpmTaskChangeRepository = (BpmTaskChangeRepository) AppUtil.getBean(BpmTaskChangeRepository.class);
        DefaultQueryFilter queryFilter = new DefaultQueryFilter();
        // Only running shifts the user owns count; each gives one task id to leave out of that
        // user's task queries.
        queryFilter.addFilterWithRealValue("OWNER_ID_", oid,oid, QueryOP.EQUAL);
        queryFilter.addFilterWithRealValue("STATUS_", "running","running", QueryOP.EQUAL);
        List<BpmTaskChangePo> taskChangePos = bpmTaskChangeRepository.query(queryFilter);
        if (BeanUtils.isEmpty(taskChangePos)) {
            return notInTaskIds;
        }
        for (BpmTaskChangePo taskChangePo : taskChangePos) {
            notInTaskIds.add(taskChangePo.getTaskId());
        }
        // A task is given back when the same user is also the executor of a running shift on it,
        // for example because another shift handed it back to them, so those task ids are removed
        // from the list.
        List<BpmTaskChangePo> theOwnerIsAlsoTheExecutorChangePo = bpmTaskChangeRepository.queryExecutorRunningByUserId(oid, "running", notInTaskIds);
        if (BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorChangePo)){
            List<String> removeTaskIds = new ArrayList<>();
            if (BeanUtils.isNotEmpty(theOwnerIsAlsoTheExecutorChangePo)) {
                for (BpmTaskChangePo taskChangePo : theOwnerIsAlsoTheExecutorChangePo) {
                    if (BeanUtils.isNotEmpty(taskChangePo) && notInTaskIds.contains(taskChangePo.getTaskId())){
                        removeTaskIds.add(taskChangePo.getTaskId());
                    }
                }
            }
            // removeAll drops every copy of a removed id, so a task with two owned shifts is fully
            // restored.
            notInTaskIds.removeAll(removeTaskIds);
        }
        return notInTaskIds;
    }

    /**
     * 无限极解析撤销
     *
     * @param changes  变更记录
     * @param shiftMap 返回数据：每条撤销链路中最后一条变更记录id与第一个人的对应关系
     */
    public static void unlimitedParseShift(List<BpmTaskChangePo> changes, Map<String, String> shiftMap) {
        if (BeanUtils.isEmpty(changes)){
            return;
        }
        List<BpmTaskChangePo> revokedChanges = new ArrayList<>();
        for (BpmTaskChangePo change : changes) {
            // Only records in the "cancel" state can form chains, and getStatus is called
            // directly, so each record must carry a status.
            if (change.getStatus().equals("cancel")) {
                revokedChanges.add(change);
            }
        }
        if (BeanUtils.isEmpty(revokedChanges)){
            return;
        }
        // Sorting by create time makes the earliest cancelled record of each chain its head; later
        // links get recorded by the recursion and are then skipped at the id check below.
        revokedChanges.sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));

        // 第一步，将所有的被移交人 某次移交撤回 关联为一个链路
        Map<String, List<BpmTaskChangePo>> revokeChangeMap = new HashMap<>();
        List<String> recordIds = new ArrayList<>();
        for (BpmTaskChangePo change : revokedChanges) {
            String changeId = change.getId();
            if (recordIds.contains(changeId)) {
                continue;
            }
            recordIds.add(changeId);
            List<BpmTaskChangePo> changeIds = new ArrayList<>();
            changeIds.add(change);
            // Each chain is keyed by the owner of its head record, that is, the first person who
            // shifted the task.
            revokeChangeMap.put(change.getOwnerId(), changeIds);
            handleRevokeCascading(change.getOwnerId(), change, revokedChanges, recordIds, revokeChangeMap);
        }

        // 第二步，将每条链路中最后一条变更记录与链路中的第一个人关联
        if (BeanUtils.isNotEmpty(revokeChangeMap)){
            for (Map.Entry<String, List<BpmTaskChangePo>> entity : revokeChangeMap.entrySet()) {
                // Example: A shifts to B as c1, B shifts to C as c2 with parent c1, and both are
                // cancelled together; the chain under A is [c1, c2], so shiftMap gets c2 -> A.
                entity.getValue().sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));
                shiftMap.put(entity.getValue().get(entity.getValue().size() - 1).getId(), entity.getKey());
            }
        }
    }

    /**
     * 解析撤销连锁反应
     *
     * @param originalChangeId 最原始变更的所有人ID,用来找到第一个人
     * @param change           当前变更记录
     * @param revokeChanges    被撤销的变更记录
     * @param recordChangeIds  变更记录Id 用来判断所有的数据是否被操作过 防止重复处理
     * @param revokeChangeMap  最终需要被返回的撤销记录
     */
    private static void handleRevokeCascading(String originalChangeId, BpmTaskChangePo change, List<BpmTaskChangePo> revokeChanges, List<String> recordChangeIds, Map<String, List<BpmTaskChangePo>> revokeChangeMap) {
        // The caller has already put the chain list for originalChangeId, so links found here are
        // appended to that same list.
        List<BpmTaskChangePo> taskChangePos = revokeChangeMap.get(originalChangeId);
        for (BpmTaskChangeAssignPo changeAssign : change.getBpmTaskChangeAssignPoList()) {
            String executorId = changeAssign.getExecutor();
            String changeId = changeAssign.getTaskChangeId();
            for (BpmTaskChangePo revokeChange : revokeChanges) {
                String parentChangeId = revokeChange.getParentId();
                // A record is the next link when its parent is the current record's shift, its
                // owner is the executor that shift assigned to, and it was cancelled at exactly
                // the same time, so it belongs to the same revoke.
                if (StringUtil.isNotBlank(parentChangeId) && parentChangeId.equals(changeId) && executorId.equals(revokeChange.getOwnerId()) && change.getCancelTime().equals(revokeChange.getCancelTime())){
                    recordChangeIds.add(revokeChange.getId());
                    taskChangePos.add(revokeChange);
                    handleRevokeCascading(originalChangeId, revokeChange, revokeChanges, recordChangeIds, revokeChangeMap);
                }
            }
        }
    }

    /**
     * 判断是否具有移交权限
     *
     * @param data          变更信息
     * @param currentUserId 当前用户Id
     */
    public static void isHaveShiftRights(BpmTaskChangePo data, String currentUserId) {
        boolean isHaveRights = false;
        List<String> executorIds = new ArrayList<>();
        List<String> originAssignIds = new ArrayList<>();
        List<String> currentAssignInChangeIds = new ArrayList<>();
        List<String> originAssignInChangeIds = new ArrayList<>();
        BpmTaskAssignRepository bpmTaskAssignRepository = (BpmTaskAssignRepository) AppUtil.getBean(BpmTaskAssignRepository.class);
        // The task's current assignees count as the original executors here.
        List<BpmTaskAssignPo> taskAssigns = bpmTaskAssignRepository.getByTask(data.getTaskId());
        for (BpmTaskAssignPo assign : taskAssigns) {
            originAssignIds.add(assign.getExecutor());
        }
        List<BpmTaskChangeAssignPo> changeAssigns = data.getBpmTaskChangeAssignPoList();
        // 判断移交人中是否存在原执行人 若存在则异常抛出提醒
        for (BpmTaskChangeAssignPo changeAssignPo : changeAssigns) {
            if (originAssignIds.contains(changeAssignPo.getExecutor())) {
                originAssignInChangeIds.add(changeAssignPo.getExecutor());
            }
            executorIds.add(changeAssignPo.getExecutor());
        }
        // The shift is rejected before any rights check if a target is already an original
        // executor; the message names them.
        if (BeanUtils.isNotEmpty(originAssignInChangeIds)) {
            String names = PartyUtil.findNamesStringByIds(originAssignInChangeIds);
            throw new BaseException(StateEnum.ERROR_BPMN_SHIFT_IS_ORIGIN_ASSIGN.getCode(), String.format(StateEnum.ERROR_BPMN_SHIFT_IS_ORIGIN_ASSIGN.getText(), names), names);
        }

        BpmTaskChangeRepository bpmTaskChangeRepository = (BpmTaskChangeRepository) AppUtil.getBean(BpmTaskChangeRepository.class);
        // Each map from findUserByTask is read by its "id" key and taken as a user who holds the
        // task through a running shift.
        List<Map<String, String>> maps = bpmTaskChangeRepository.findUserByTask(data.getTaskId(), "running");
        // 判断当前用户是否为当前执行人，并收集移交人中已是当前执行人的人员
        if (BeanUtils.isNotEmpty(maps)) {
            for (Map<String, String> map : maps) {
                String eid = map.get("id");
                if (eid.equals(currentUserId)) {
                    isHaveRights = true;
                }
                if (executorIds.contains(eid)) {
                    currentAssignInChangeIds.add(eid);
                }
            }
        }
        // Holding the task directly as an assignee also grants the right to shift.
        for (BpmTaskAssignPo bpmTaskAssign : taskAssigns) {
            if (bpmTaskAssign.getExecutor().equals(currentUserId)) {
                isHaveRights = true;
            }

            if (executorIds.contains(bpmTaskAssign.getExecutor())) {
                currentAssignInChangeIds.add(bpmTaskAssign.getExecutor());
            }
        }
        // The errors come in a fixed order: original executor first, then current holder, and only
        // then missing rights.
        if (BeanUtils.isNotEmpty(currentAssignInChangeIds)) {
            String names = PartyUtil.findNamesStringByIds(currentAssignInChangeIds);
            throw new BaseException(StateEnum.ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN.getCode(), String.format(StateEnum.ERROR_BPMN_SHIFT_TO_CURRENT_ASSIGN.getText(), names), names);
        }
        if (!isHaveRights) {
            throw new BaseException(StateEnum.ERROR_BPMN_SHIFT.getCode(), StateEnum.ERROR_BPMN_SHIFT.getText());
        }

    }


    /**
     * 处理撤销 list
     * 将被撤回的移交办理关联起来 只显示当前任务是被已撤销移交的第一个人信息
     *
     * @param pos 变更记录数据
     * @param rs  返回数据
     */
    public static void handleTaskChangeRecord(List<BpmTaskChangePo> pos, List<Map<String, String>> rs) {

        if (BeanUtils.isEmpty(pos)) {
            return;
        }
        List<String> changeIds = new ArrayList<>();
        for (BpmTaskChangePo change : pos) {
            if (BeanUtils.isNotEmpty(change)){
                changeIds.add(change.getId());
            }
        }

        // Null entries are skipped, so a list made only of nulls adds nothing to rs.
        if (BeanUtils.isEmpty(changeIds)) {
            return;
        }

        BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository = (BpmTaskChangeAssignRepository) AppUtil.getBean(BpmTaskChangeAssignRepository.class);
        List<BpmTaskChangeAssignPo> changeAssigns = bpmTaskChangeAssignRepository.findByMainIds(changeIds);

        Map<String, List<BpmTaskChangeAssignPo>> assignMap = new HashMap<>();
        for (BpmTaskChangeAssignPo changeAssign : changeAssigns) {
            String taskChangeId = changeAssign.getTaskChangeId();
            if (assignMap.containsKey(taskChangeId)) {
                assignMap.get(taskChangeId).add(changeAssign);
            } else {
                List<BpmTaskChangeAssignPo> list = new ArrayList<>();
                list.add(changeAssign);
                assignMap.put(changeAssign.getTaskChangeId(), list);
            }
        }

        // This sorts the caller's list in place; earliest first is needed because
        // handleChangeAssigns relies on the map entries left by earlier shifts.
        pos.sort(Comparator.comparing(BpmTaskChangeTbl::getCreateTime));
        Map<String, Set<String>> changeMap = new HashMap<>();
        for (BpmTaskChangePo change : pos) {
            handleChangeAssigns(change, assignMap.get(change.getId()), changeMap);
        }
        List<String> records = new ArrayList<>();
        for (BpmTaskChangeAssignPo changeAssign : changeAssigns) {
            String executorId = changeAssign.getExecutor();
            Set<String> ownerIds = changeMap.get(executorId);
            // records lets each executor produce rows only once, even when several assignment rows
            // name them.
            if (BeanUtils.isNotEmpty(ownerIds) && !records.contains(executorId)) {
                for (String ownerId : ownerIds) {
                    // One row is added for each first owner the executor's task can be traced back
                    // to.
                    rs.add(createChangeMap(ownerId, executorId, changeAssign.getType()));
                }
                records.add(executorId);
            }
        }
    }

    /**
     * Keeps changeMap from each current executor to the set of first owners, moving an owner's
     * entry forward to the new executors when that owner shifts the task again.
     */
    private static void handleChangeAssigns(BpmTaskChangePo change, List<BpmTaskChangeAssignPo> changeAssignList, Map<String, Set<String>> changeMap) {
        Set<String> ownerIds = new HashSet<>();
        List<String> executorIds = new ArrayList<>();
        String ownerId = change.getOwnerId();
        for (BpmTaskChangeAssignPo changeAssign : changeAssignList) {

            String executorId = changeAssign.getExecutor();
            // The executor already has an entry, so this shift's owner is added to that existing
            // set.
            if (changeMap.containsKey(executorId)) {
                ownerIds = changeMap.get(executorId);
                ownerIds.add(ownerId);
            } else if (changeMap.containsKey(ownerId)) {
                executorIds.add(executorId);
            } else {
                ownerIds.add(ownerId);
                changeMap.put(executorId, ownerIds);
            }
        }
        if (BeanUtils.isEmpty(executorIds)) {
            return;
        }
        // Example: A to B gives {B: {A}}; B to C defers C, then B's set moves to C, giving {C:
        // {A}}.
        ownerIds = changeMap.get(ownerId);
        changeMap.remove(ownerId);
        for (String executorId : executorIds) {
            changeMap.put(executorId, ownerIds);
        }
    }

    private static Map<String, String> createChangeMap(String ownerId, String executorId, String type) {
        // Each row carries the assignment type under "employee", the first owner under "oid" and
        // the current executor under "id".
        Map<String, String> map = new HashMap<>();
        map.put("employee", type);
        map.put("oid", ownerId);
        map.put("id", executorId);
        return map;
    }

}
