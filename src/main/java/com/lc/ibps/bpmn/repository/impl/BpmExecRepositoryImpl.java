/*
 * Builds and reads the execution records of running process instances. The route between records
 * is kept in a separate sequence repository as source-to-target links. construct and the three
 * constructByAutoNode overloads all start from newExec and return records that none of them saves.
 * The readers sort every result newest first by creation time, so index 0 always means the most
 * recent record. findPrevs walks the links backwards and findBehandExecs walks them forwards to
 * find earlier or later records.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmExecSeqRepository;

/**
 * 执行堆栈（BPM_EXEC）仓库实现。
 * 执行记录之间的路线保存在执行路径表（BpmExecSeq：src -> target）。
 */
@Repository
public class BpmExecRepositoryImpl extends AbstractRepository<String, BpmExecPo, BpmExec> implements BpmExecRepository {

	/**
	 * Sorts by creation time, newest first, and places records with no time last. For example,
	 * times 10:00, null and 11:00 sort as 11:00, 10:00, null.
	 */
	private static final Comparator<BpmExecPo> NEWEST_FIRST = new Comparator<BpmExecPo>() {
		@Override
		public int compare(BpmExecPo o1, BpmExecPo o2) {
			Date d1 = o1.getCreateTime();
			Date d2 = o2.getCreateTime();
			if (d1 == null && d2 == null) {
				return 0;
			}
			// A missing time on the left side compares as larger, which pushes that record toward
			// the end.
			if (d1 == null) {
				return 1;
			}
			if (d2 == null) {
				return -1;
			}
			return d2.compareTo(d1);
		}
	};

	private BpmExecQueryDao bpmExecQueryDao;
	/**
	 * Holds the execution path links. Both the backward walk (findPrevs) and the forward walk
	 * (findBehandExecs) query it.
	 */
	private BpmExecSeqRepository bpmExecSeqRepository;

	@Autowired
	public void setBpmExecQueryDao(BpmExecQueryDao bpmExecQueryDao) {
		this.bpmExecQueryDao = bpmExecQueryDao;
	}

	@Autowired
	public void setBpmExecSeqRepository(BpmExecSeqRepository bpmExecSeqRepository) {
		this.bpmExecSeqRepository = bpmExecSeqRepository;
	}

	@Override
	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getQueryDao() {
		return bpmExecQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * Makes an unsaved record in the init state with a fresh id and the current user as executor.
	 * Start time and create time are set to the same instant.
	 */
	private BpmExecPo newExec(String procDefId, String procInstId, BpmExecPo parentExec, String parentProcInstId) {
		Date now = new Date();
		BpmExecPo exec = new BpmExecPo();
		exec.setId(UniqueIdUtil.getId());
		exec.setProcDefId(procDefId);
		exec.setProcInstId(procInstId);
		// A blank parent instance id is stored as the string "0" rather than null or empty.
		exec.setParentProcInstId(StringUtil.isBlank(parentProcInstId) ? "0" : parentProcInstId);
		exec.setExerId(ContextUtil.getCurrentUserId());
		exec.setExecStatus(BpmExecPo.EXEC_STATUS_INIT);
		// The interpose, gateway and multi-task flags start at 0. findPrevSignExec keeps only
		// records whose isMulitiTask is 1, so records built here stay out of it until that flag is
		// changed.
		exec.setInterpose((short) 0);
		exec.setIsGatewayMetjoin((short) 0);
		exec.setIsMulitiTask((short) 0);
		exec.setStartTime(now);
		exec.setCreateTime(now);
		if (parentExec != null) {
			// Links the new record to its parent with a sequence entry. The entry gets only the
			// source side and a time; no target field is set here.
			BpmExecSeqPo seq = new BpmExecSeqPo();
			seq.setSrcExecId(parentExec.getId());
			// The source execution id and the source process execution id both receive the
			// parent's id.
			seq.setSrcProcExecId(parentExec.getId());
			seq.setCreateTime(now);
			exec.addExecSeq(seq);
		}
		return exec;
	}

	@Override
	public BpmExecPo construct(IBpmTask bpmTask, BpmExecPo parentExec, String parentProcInstId) {
		// Task id, node id and name come from the task. The node type is always set to USERTASK,
		// whatever node the task sits on.
		BpmExecPo exec = newExec(bpmTask.getProcDefId(), bpmTask.getProcInstId(), parentExec, parentProcInstId);
		exec.setNodeId(bpmTask.getNodeId());
		exec.setNodeName(bpmTask.getName());
		exec.setNodeType(NodeType.USERTASK.getKey());
		exec.setTaskId(bpmTask.getId());
		return exec;
	}

	/**
	 * Marks a record built for an automatic node. A null node leaves the record in the init state
	 * with no node fields set.
	 */
	private void fillNode(BpmExecPo exec, IBpmNodeDefine node) {
		if (node == null) {
			return;
		}
		exec.setNodeId(node.getNodeId());
		exec.setNodeName(node.getName());
		// A node with no type leaves nodeType unset.
		if (node.getType() != null) {
			exec.setNodeType(node.getType().getKey());
		}
		// 自动节点不等待，入栈即完成
		exec.setTaskId("0");
		exec.setExecStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		// The end time equals the start time, so the record has zero duration.
		exec.setEndTime(exec.getStartTime());
	}

	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine node, IBpmTask bpmTask, BpmExecPo parentExec, String parentProcInstId) {
		BpmExecPo exec = newExec(bpmTask.getProcDefId(), bpmTask.getProcInstId(), parentExec, parentProcInstId);
		fillNode(exec, node);
		return exec;
	}

	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine node, BpmInstPo inst, BpmExecPo parentExec, String parentProcInstId) {
		// This overload takes the instance id from the instance record's own id.
		BpmExecPo exec = newExec(inst.getProcDefId(), inst.getId(), parentExec, parentProcInstId);
		fillNode(exec, node);
		return exec;
	}

	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine node, String procDefId, String procInstId, BpmExecPo parentExec,
			String parentProcInstId) {
		BpmExecPo exec = newExec(procDefId, procInstId, parentExec, parentProcInstId);
		fillNode(exec, node);
		return exec;
	}

	/**
	 * Sorts a copy, so the list the query returned keeps its order. A null or empty input gives a
	 * new empty list, which lets callers test isEmpty without checking for null.
	 */
	private List<BpmExecPo> sortNewestFirst(List<BpmExecPo> list) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		if (BeanUtils.isNotEmpty(list)) {
			result.addAll(list);
			Collections.sort(result, NEWEST_FIRST);
		}
		return result;
	}

	private List<BpmExecPo> findByInstId(String procInstId) {
		return sortNewestFirst(findByKey("findByInstId", "findIdsByInstId", b().a("procInstId", procInstId).p()));
	}

	@Override
	public BpmExecPo getByTaskId(String taskId) {
		if (StringUtil.isBlank(taskId)) {
			return null;
		}
		// Several records can carry the same task id; the most recently created one is returned.
		List<BpmExecPo> list = sortNewestFirst(findByKey("findByTaskId", "findIdsByTaskId", b().a("taskId", taskId).p()));
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<BpmExecPo> findByInstNodeStatus(String procInstId, String nodeId, Short execStatus) {
		// The result is sorted newest first, so getFirstByInstNodeStatus and the other callers
		// read index 0 as the latest record.
		return sortNewestFirst(findByKey("findByInstNodeStatus", "findIdsByInstNodeStatus",
				b().a("procInstId", procInstId).a("nodeId", nodeId).a("execStatus", execStatus).p()));
	}

	@Override
	public BpmExecPo getFirstByInstNodeStatus(String procInstId, String nodeId, Short execStatus) {
		List<BpmExecPo> list = findByInstNodeStatus(procInstId, nodeId, execStatus);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 发起节点：实例最早的用户任务执行记录
	 */
	@Override
	public BpmExecPo getInit(String procInstId) {
		List<BpmExecPo> list = findByInstId(procInstId);
		BpmExecPo init = null;
		// The list is newest first, and init is overwritten at each user or sign task, so the loop
		// ends on the oldest such record. For example, [C user 12:00, B auto 11:00, A user 10:00]
		// yields A.
		for (BpmExecPo exec : list) {
			if (NodeType.USERTASK.getKey().equals(exec.getNodeType()) || NodeType.SIGNTASK.getKey().equals(exec.getNodeType())) {
				init = exec;
			}
		}
		// If there is no user or sign task, the last element is taken, which is the oldest record
		// of any type. Records with no create time sort last, so one of them would be chosen here.
		if (init == null && !list.isEmpty()) {
			init = list.get(list.size() - 1);
		}
		return init;
	}

	/**
	 * Follows the links whose target is execId back to their sources. Sources that no longer load
	 * are dropped. A blank id, or an id with no links, gives an empty list.
	 */
	private List<BpmExecPo> findPrevs(String execId) {
		List<BpmExecPo> prevs = new ArrayList<BpmExecPo>();
		if (StringUtil.isBlank(execId)) {
			return prevs;
		}
		List<BpmExecSeqPo> seqs = bpmExecSeqRepository.findByTargetExecId(execId);
		if (BeanUtils.isEmpty(seqs)) {
			return prevs;
		}
		for (BpmExecSeqPo seq : seqs) {
			BpmExecPo prev = get(seq.getSrcExecId());
			if (prev != null) {
				prevs.add(prev);
			}
		}
		return sortNewestFirst(prevs);
	}

	@Override
	public BpmExecPo getPrevExec(String execId) {
		List<BpmExecPo> prevs = findPrevs(execId);
		// When there are several incoming links, such as after a join, the most recently created
		// source is chosen.
		return prevs.isEmpty() ? null : prevs.get(0);
	}

	@Override
	public BpmExecPo getPrevProcExec(String procInstId, String nodeId, Short execStatus) {
		// Takes the latest record of the node in the given status, then steps back one link from
		// it. Either step can give null.
		BpmExecPo current = getFirstByInstNodeStatus(procInstId, nodeId, execStatus);
		return current == null ? null : getPrevExec(current.getId());
	}

	@Override
	public List<BpmExecPo> findPrevSignExec(String execId) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		BpmExecPo exec = get(execId);
		if (exec == null) {
			return result;
		}
		// Starts from the instance and node of the given record and looks at every record there,
		// not just that record. It passes null as the status and keeps only records flagged
		// isMulitiTask 1.
		for (BpmExecPo e : findByInstNodeStatus(exec.getProcInstId(), exec.getNodeId(), null)) {
			if (e.getIsMulitiTask() != null && e.getIsMulitiTask().shortValue() == 1) {
				result.add(e);
			}
		}
		return result;
	}

	@Override
	public List<BpmExecPo> findPrevSignExecByCurrentTaskId(String taskId) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		BpmExecPo current = getByTaskId(taskId);
		if (current == null) {
			return result;
		}
		// Steps one link back from the latest record of the task. It then returns every completed
		// record of that previous node that has a real task id, newest first.
		BpmExecPo prev = getPrevExec(current.getId());
		if (prev == null) {
			return result;
		}
		for (BpmExecPo e : findByInstNodeStatus(prev.getProcInstId(), prev.getNodeId(), BpmExecPo.EXEC_STATUS_COMPLETE)) {
			if (StringUtil.isNotBlank(e.getTaskId()) && !"0".equals(e.getTaskId())) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * 目标节点（最近一次的执行记录）之后的所有执行记录，沿执行路径向后查找
	 */
	private List<BpmExecPo> findBehandExecs(String procInstId, String targetNodeId, boolean includeSelf) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		// The walk starts from the latest record of the target node, with null passed as the
		// status.
		BpmExecPo target = getFirstByInstNodeStatus(procInstId, targetNodeId, null);
		if (target == null) {
			return result;
		}
		// visited holds the ids that have already been queued. A record reached by two paths, or
		// through a loop in the links, is therefore processed only once.
		Set<String> visited = new LinkedHashSet<String>();
		List<BpmExecPo> queue = new ArrayList<BpmExecPo>();
		queue.add(target);
		visited.add(target.getId());
		if (includeSelf) {
			result.add(target);
		}
		while (!queue.isEmpty()) {
			// Taking from the front gives a breadth-first order. For example, T linked to A and B,
			// with A linked to C, yields T (if includeSelf), A, B, C.
			BpmExecPo exec = queue.remove(0);
			List<BpmExecSeqPo> seqs = bpmExecSeqRepository.findBySrcExecId(exec.getId());
			if (BeanUtils.isEmpty(seqs)) {
				continue;
			}
			for (BpmExecSeqPo seq : seqs) {
				String nextId = seq.getTargetExecId();
				// visited.add returns false for an id seen before, so the record is skipped before
				// it is loaded.
				if (StringUtil.isBlank(nextId) || !visited.add(nextId)) {
					continue;
				}
				BpmExecPo next = get(nextId);
				// A link to a record that no longer loads is skipped. Because that record is never
				// queued, its own successors are not explored either.
				if (next == null) {
					continue;
				}
				result.add(next);
				queue.add(next);
			}
		}
		return result;
	}

	@Override
	public List<String> findBehandExecIds(String procInstId, String targetNodeId, boolean includeSelf) {
		List<String> ids = new ArrayList<String>();
		// The ids keep the breadth-first order of the walk.
		for (BpmExecPo exec : findBehandExecs(procInstId, targetNodeId, includeSelf)) {
			ids.add(exec.getId());
		}
		return ids;
	}

	@Override
	public List<String> findBehandNodeIds(String execId, String procInstId, String targetNodeId, boolean includeSelf) {
		// Node ids are deduplicated in first-seen order, so a node reached more than once, for
		// example through a loop back, appears once.
		Set<String> ids = new LinkedHashSet<String>();
		for (BpmExecPo exec : findBehandExecs(procInstId, targetNodeId, includeSelf)) {
			if (StringUtil.isNotBlank(exec.getNodeId())) {
				ids.add(exec.getNodeId());
			}
		}
		return new ArrayList<String>(ids);
	}

	@Override
	public List<String> findBehandTaskIds(String execId, String procInstId, String targetNodeId, boolean includeSelf) {
		Set<String> ids = new LinkedHashSet<String>();
		for (BpmExecPo exec : findBehandExecs(procInstId, targetNodeId, includeSelf)) {
			// Blank task ids and "0" are skipped, so records built through fillNode are left out.
			if (StringUtil.isNotBlank(exec.getTaskId()) && !"0".equals(exec.getTaskId())) {
				ids.add(exec.getTaskId());
			}
		}
		return new ArrayList<String>(ids);
	}

	/**
	 * 执行记录的执行人身份
	 */
	@Override
	public List<BpmIdentity> findBpmIdentityById(String execId) {
		List<BpmIdentity> identitys = new ArrayList<BpmIdentity>();
		BpmExecPo exec = get(execId);
		// No record, or a blank or "0" executor, gives an empty list. Otherwise the list holds at
		// most one identity.
		if (exec == null || StringUtil.isBlank(exec.getExerId()) || "0".equals(exec.getExerId())) {
			return identitys;
		}
		BpmIdentity identity = DefaultBpmIdentity.getIdentityByUserId(exec.getExerId());
		if (identity != null) {
			identitys.add(identity);
		}
		return identitys;
	}

	/**
	 * 节点已完成的执行记录（含执行人），最近的在前
	 */
	@Override
	public List<BpmExecPo> findBpmIdentityByIdNodeId(String procInstId, String nodeId) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		for (BpmExecPo exec : findByInstNodeStatus(procInstId, nodeId, null)) {
			// Keeps records with a real executor that have left the init state, so records fresh
			// from newExec are excluded. Auto-node records are complete and still pass. The order
			// is newest first, as returned by findByInstNodeStatus.
			if (StringUtil.isNotBlank(exec.getExerId()) && !"0".equals(exec.getExerId())
					&& !BpmExecPo.EXEC_STATUS_INIT.equals(exec.getExecStatus())) {
				result.add(exec);
			}
		}
		return result;
	}
}
