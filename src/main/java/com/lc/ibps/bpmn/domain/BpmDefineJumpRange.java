/*
 * Derives and stores, for each user or sign task of a process definition, the other nodes it may
 * jump to on approval and on rejection. buildNewJumpRange reads the BPMN XML into node definitions
 * and runs two depth-first weight passes from the start node, first for approval and then for
 * reject. Nodes that end up with the same weight form one jump area, and each stored row holds its
 * task's area minus the task itself, joined with commas. The passes keep their counters and mode
 * flags in static TransmittableThreadLocal values; init resets them before each pass, and the
 * recursive helpers read and change them as they go. createJumpRange, updateJumpRange,
 * deleteJumpRange, copyJumpRange and importBpmJumpRanges persist the results through the inherited
 * batch methods.
 */
package com.lc.ibps.bpmn.domain;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.google.common.collect.Lists;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.model.setting.BpmJumpAreaWeightDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineJumpRangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineJumpRangeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmDefineJumpRange extends AbstractDomain<String, BpmDefineJumpRangePo> {

	private static final long serialVersionUID = 1503517045273795025L;

	/**
	 * Weight given to the nodes now being visited; nodes that finish with equal weight form one
	 * jump area. Being thread-local, it lets the recursive helpers share it without passing it
	 * around, and calls on different threads do not mix.
	 */
	private final static ThreadLocal<Integer> AREA_WEIGHT = new TransmittableThreadLocal<>();

	/**
	 * Largest weight handed out so far in the current pass; a new area is opened by incrementing
	 * it and copying it into AREA_WEIGHT.
	 */
	private final static ThreadLocal<Integer> GLOBAL_WEIGHT = new TransmittableThreadLocal<>();

	/**
	 * False while an embedded subprocess is walked inline, so that reaching its END node resumes
	 * the walk at the parent subprocess's outgoing nodes.
	 */
	private final static ThreadLocal<Boolean> isMain = new TransmittableThreadLocal<>();

	/**
	 * True while inside the branches of a forking inclusive or parallel gateway; an END or an
	 * already visited node reached there opens a fresh weight for the next branch.
	 */
	private final static ThreadLocal<Boolean> isParallelOrInclusive = new TransmittableThreadLocal<>();

	/**
	 * Set by init: true for the reject pass, where subprocess contents are stepped over inline and
	 * call activities get no weight.
	 */
	private final static ThreadLocal<Boolean> isRejectMode = new TransmittableThreadLocal<>();

	private BpmDefineJumpRangeDao bpmDefineJumpRangeDao;

	private BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao;

	private BpmDefineJumpRangeRepository bpmDefineJumpRangeRepository;

	private IBpmDefineReader bpmDefineReader;

	@Autowired
	public void setBpmDefineJumpRangeDao(BpmDefineJumpRangeDao bpmDefineJumpRangeDao) {
		this.bpmDefineJumpRangeDao = bpmDefineJumpRangeDao;
	}

	
	@Autowired
	public void setBpmDefineJumpRangeQueryDao(BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao){
		this.bpmDefineJumpRangeQueryDao = bpmDefineJumpRangeQueryDao;
	}
	
	@Autowired
	public void setBpmDefineJumpRangeRepository(BpmDefineJumpRangeRepository bpmDefineJumpRangeRepository){
		this.bpmDefineJumpRangeRepository = bpmDefineJumpRangeRepository;
	}

	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	@Override
	protected void init() {
	}

	private BpmDefineJumpRangeDao bpmDefineJumpRangeDao() {
		return this.bpmDefineJumpRangeDao;
	}

	private BpmDefineJumpRangeQueryDao bpmDefineJumpRangeQueryDao() {
		return this.bpmDefineJumpRangeQueryDao;
	}

	@Override
	public Class<BpmDefineJumpRangePo> getPoClass() {
		return BpmDefineJumpRangePo.class;
	}
	
	@Override
	protected IDao<String, BpmDefineJumpRangePo> getInternalDao() {
		return bpmDefineJumpRangeDao();
	}

	@Override
	protected IQueryDao<String, BpmDefineJumpRangePo> getInternalQueryDao() {
		return bpmDefineJumpRangeQueryDao();
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String getInternalType() {
		return "BpmDefineJumpRange";
	}

	@Override
	public void create(BpmDefineJumpRangePo defineJumpRangePo) {
		super.create(defineJumpRangePo);
	}
	
	/**
	 * 创建节点跳转范围。
	 * 
	 * @param defId 流程定义ID
	 * @param xml 流程定义XML
	 */
	public void createJumpRange(String defId, String xml) {
		// Rows are built from the XML with fresh ids; the insert is skipped when nothing was
		// built.
		List<BpmDefineJumpRangePo> bpmDefineNodeJumpRanges = buildNewJumpRange(defId, xml);
		if (BeanUtils.isEmpty(bpmDefineNodeJumpRanges))
			return;
		createBatch(bpmDefineNodeJumpRanges);
	}

	/**
	 * 更新节点跳转范围。
	 * 
	 * @param defId
	 * @param xml
	 */
	public void updateJumpRange(String defId, String xml) {
		List<BpmDefineJumpRangePo> newJumpRanges = buildNewJumpRange(defId, xml);
		// New rows come from the XML with fresh ids, old rows are the stored ones for the same
		// definition, and the two are compared by node id.
		List<BpmDefineJumpRangePo> oldJumpRanges = bpmDefineJumpRangeQueryDao().findByDefId(defId);

		List<BpmDefineJumpRangePo> addPos = new ArrayList<BpmDefineJumpRangePo>();
		List<BpmDefineJumpRangePo> updatePos = new ArrayList<BpmDefineJumpRangePo>();
		List<String> deleteIds = new ArrayList<String>();

		// 新旧都有值
		if (BeanUtils.isNotEmpty(newJumpRanges) && BeanUtils.isNotEmpty(oldJumpRanges)) {
			analysisJumpRange(newJumpRanges, oldJumpRanges, addPos, updatePos, deleteIds);
		}
		// 以前的为空直接添加
		else if (BeanUtils.isEmpty(oldJumpRanges)) {
			if (BeanUtils.isNotEmpty(newJumpRanges)) {
				createBatch(newJumpRanges);
			}
		}
		// 现在的为空，删除历史数据
		else if (BeanUtils.isEmpty(newJumpRanges) && BeanUtils.isNotEmpty(oldJumpRanges)) {
			for (BpmDefineJumpRangePo oldJumpRange : oldJumpRanges) {
				deleteIds.add(oldJumpRange.getId());
			}
		}
		// Writes run as inserts, then deletes, then updates; matched rows keep their old id, so no
		// id deleted here is reused by an update.
		if (BeanUtils.isNotEmpty(addPos)) {
			createBatch(addPos);
		}
		if (BeanUtils.isNotEmpty(deleteIds)) {
			deleteByIds(deleteIds.toArray(new String[0]));
		}
		if (BeanUtils.isNotEmpty(updatePos)) {
			updateBatch(updatePos);
		}
	}

	/**
	 * Pairs each stored row with the first new row of the same node id. recordIds holds node ids
	 * already paired, so a second stored row for the same node finds no partner and is deleted. A
	 * paired new row takes the stored id and is queued for update only when its approval or reject
	 * range string differs; if both match, nothing is written. New rows whose node id was never
	 * paired are queued for insert. Example: old {A, B}, new {B', C} gives update B' if changed,
	 * delete A, insert C.
	 */
	private void analysisJumpRange(List<BpmDefineJumpRangePo> newJumpRanges, List<BpmDefineJumpRangePo> oldJumpRanges, List<BpmDefineJumpRangePo> addPos, List<BpmDefineJumpRangePo> updatePos,
			List<String> deleteIds) {
		List<String> recordIds = new ArrayList<String>();
		for (BpmDefineJumpRangePo oldJumpRange : oldJumpRanges) {
			boolean isDelete = true;
			String nodeId = oldJumpRange.getNodeId();
			for (BpmDefineJumpRangePo newJumpRange : newJumpRanges) {
				if (newJumpRange.getNodeId().equals(nodeId) && !recordIds.contains(newJumpRange.getNodeId())) {
					recordIds.add(newJumpRange.getNodeId());
					if (!newJumpRange.getJumpRange().equals(oldJumpRange.getJumpRange()) || !newJumpRange.getRejectJumpRange().equals(oldJumpRange.getRejectJumpRange())) {
						newJumpRange.setId(oldJumpRange.getId());
						updatePos.add(newJumpRange);
					}
					isDelete = false;
					break;
				}
			}
			if (isDelete)
				deleteIds.add(oldJumpRange.getId());
		}
		for (BpmDefineJumpRangePo newJumpRange : newJumpRanges) {
			if (recordIds.contains(newJumpRange.getNodeId()))
				continue;
			addPos.add(newJumpRange);
		}
	}

	/**
	 * 删除流程定义对应的所有节点跳转范围数据。
	 * 
	 * @param defId
	 */
	public void deleteJumpRange(String defId) {
		// Rows are looked up through the repository, then all deleted by id in one call.
		List<BpmDefineJumpRangePo> jumpRanges = bpmDefineJumpRangeRepository.findByDefId(defId);
		if (BeanUtils.isEmpty(jumpRanges))
			return;

		List<String> deleteIds = new ArrayList<String>();
		for (BpmDefineJumpRangePo jumpRange : jumpRanges) {
			deleteIds.add(jumpRange.getId());
		}

		String[] idArr = new String[deleteIds.size()];
		this.deleteByIds(deleteIds.toArray(idArr));
	}

	/**
	 * 拷贝流程定义的节点跳转范围
	 * 
	 * @param oldDefId
	 * @param newDefId
	 */
	public void copyJumpRange(String oldDefId, String newDefId) {
		List<BpmDefineJumpRangePo> jumpRanges = bpmDefineJumpRangeQueryDao().findByDefId(oldDefId);
		if (BeanUtils.isEmpty(jumpRanges))
			return;
		// Only the loaded objects change: each gets a fresh id and the new definition id, so the
		// source definition's rows stay as they are and copies are inserted.
		for (BpmDefineJumpRangePo jumpRange : jumpRanges) {
			jumpRange.setId(UniqueIdUtil.getId());
			jumpRange.setDefId(newDefId);
		}
		this.createBatch(jumpRanges);
	}

	/**
	 * Returns null when the XML yields no nodes or the approval pass weighs nothing, otherwise a
	 * possibly empty list of unsaved rows. Any exception, including one from reading the XML, is
	 * rethrown wrapped in BaseException.
	 */
	private List<BpmDefineJumpRangePo> buildNewJumpRange(String defId, String xml) {
		List<BpmDefineJumpRangePo> bpmDefineNodeJumpRanges = new ArrayList<BpmDefineJumpRangePo>();
		Map<Integer, List<String>> approvalValueMap = new HashMap<Integer, List<String>>();
		Map<Integer, List<String>> rejectValueMap = new HashMap<Integer, List<String>>();
		// 审批
		Map<String, Integer> approvalWeightMap = new HashMap<String, Integer>();
		// 驳回
		Map<String, Integer> rejectWeightMap = new HashMap<String, Integer>();
		try {
			// 转换流程定义XML为模型
			List<IBpmNodeDefine> nodeDefines = bpmDefineReader.findBpmNodeDefineListByXml(xml);
			if (BeanUtils.isEmpty(nodeDefines)) {
				return null;
			}
			// 计算通过和驳回的权重
			getApprovalAreaWeight(approvalWeightMap, nodeDefines);
			getRejectAreaWeight(rejectWeightMap, nodeDefines);
			if (BeanUtils.isEmpty(approvalWeightMap)) {
				return null;
			}
			// approvalValueMap格式是:weight:List<nodeId>
			for (Map.Entry<String, Integer> entry : approvalWeightMap.entrySet()) {
				String nodeId = entry.getKey();
				int weight = entry.getValue().intValue();
				if (approvalValueMap.containsKey(weight)) {
					approvalValueMap.get(weight).add(nodeId);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(nodeId);
					approvalValueMap.put(weight, list);
				}
			}
			for (Map.Entry<String, Integer> entry : rejectWeightMap.entrySet()) {
				String nodeId = entry.getKey();
				int weight = entry.getValue().intValue();
				if (rejectValueMap.containsKey(weight)) {
					rejectValueMap.get(weight).add(nodeId);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(nodeId);
					rejectValueMap.put(weight, list);
				}
			}
			// Collects user and sign tasks one level inside each subprocess, so that rows are also
			// built for them; the weight passes reached them through the child definitions.
			List<IBpmNodeDefine> subProcess = new ArrayList<IBpmNodeDefine>();
			for (IBpmNodeDefine nodeDefine : nodeDefines) {
				// 如果后续子流程中还存在子流程，则不进行处理
				if (nodeDefine.getType().equals(NodeType.SUBPROCESS)) {
					SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) nodeDefine;
					List<IBpmNodeDefine> childDefines = subProcNodeDefine.getBpmChildProcDefine().getBpmNodeDefineList();
					if (BeanUtils.isNotEmpty(childDefines)) {
						for (IBpmNodeDefine childDefine : childDefines) {
							if (childDefine.getType().equals(NodeType.USERTASK) || childDefine.getType().equals(NodeType.SIGNTASK)) {
								subProcess.add(childDefine);
							}
						}
					}
				}
			}
			// nodeDefines 这里放在这里才，上面都是需要计算的，计算完成，了再添加子任务
			if (BeanUtils.isNotEmpty(subProcess)) {
				// Appended only after weighing, so the passes above saw the top-level nodes alone;
				// this changes the list the reader returned.
				nodeDefines.addAll(subProcess);
			}
			for (IBpmNodeDefine node : nodeDefines) {

				// 如何是只处理UserTask和SignTask
				if (!(node.getType().equals(NodeType.USERTASK)) && !(node.getType().equals(NodeType.SIGNTASK))) {
					continue;
				}
				String nodeId = node.getNodeId();
				// 如果审批和驳回都为空，不保存
				if (BeanUtils.isEmpty(approvalWeightMap.get(nodeId)) && BeanUtils.isEmpty(rejectWeightMap.get(nodeId))) {
					continue;
				}
				// The range is everyone sharing the node's weight minus the node itself; copying
				// keeps the shared group list intact for the other nodes. Groups can also hold
				// non-task ids such as fork gateways and, in the approval pass, call activities
				// and END nodes, since these are recorded with weights too.
				List<String> approvalRanges = Lists.newArrayList(approvalValueMap.get(approvalWeightMap.get(nodeId)));
				approvalRanges.remove(nodeId);
				List<String> rejectRanges = Lists.newArrayList(rejectValueMap.get(rejectWeightMap.get(nodeId)));
				rejectRanges.remove(nodeId);
				// A node alone in both of its areas gets no row.
				if (!BeanUtils.isNotEmpty(approvalRanges) && !BeanUtils.isNotEmpty(rejectRanges)) {
					continue;
				}

				BpmDefineJumpRangePo po = new BpmDefineJumpRangePo();
				po.setId(UniqueIdUtil.getId());
				po.setDefId(defId);
				po.setNodeId(nodeId);
				po.setJumpRange(StringUtil.join(approvalRanges, ","));
				po.setRejectJumpRange(StringUtil.join(rejectRanges, ","));
				// Each row carries the caller's tenant taken from TenantContext.
				po.setTenantId(TenantContext.getCurrentTenantId());
				bpmDefineNodeJumpRanges.add(po);
			}
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return bpmDefineNodeJumpRanges;
	}

	/**
	 * 分析通过请求的权重映射
	 * 
	 * @param approvalWeightMap
	 * @param nodeDefines
	 */
	private void getApprovalAreaWeight(Map<String, Integer> approvalWeightMap, List<IBpmNodeDefine> nodeDefines) {
		List<String> nodeIdRecords = new ArrayList<String>();
		List<BpmJumpAreaWeightDefine> approvalWeightDefines = new ArrayList<>();
		int initGlobalWeight = 1;
		IBpmNodeDefine startNodeDefine = null;
		List<IBpmNodeDefine> endNodeDefines = new ArrayList<IBpmNodeDefine>();
		List<SubProcNodeDefine> subMultiNodeDefines = new ArrayList<>();
		// The last START found becomes the root, END nodes are kept for the fix-up below, and
		// parallel or multi-instance subprocesses are deferred so their contents get a weight of
		// their own after the main walk; plain embedded subprocesses are walked inline by
		// calculateWeight instead.
		for (IBpmNodeDefine nodeDefine : nodeDefines) {
			if (nodeDefine.getType().equals(NodeType.START)) {
				startNodeDefine = nodeDefine;
			}
			else if (nodeDefine.getType().equals(NodeType.END)) {
				endNodeDefines.add(nodeDefine);
			}
			// 子流程
			else if (nodeDefine.getType().equals(NodeType.SUBPROCESS)) {
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) nodeDefine;
				// 如果为同步或多实例子流程
				if (subProcNodeDefine.isParallel() || subProcNodeDefine.supportMuliInstance()) {
					subMultiNodeDefines.add(subProcNodeDefine);
				}
			}
		}
		// The main line starts at weight 1; nodeIdRecords marks visited nodes and is shared with
		// the deferred subprocess walks, so nodes already weighed are not weighed again.
		List<IBpmNodeDefine> nextDefines = startNodeDefine.getOutgoingNodeList();
		init(initGlobalWeight, false);
		for (IBpmNodeDefine nextDefine : nextDefines) {
			calculateWeight(nextDefine, approvalWeightDefines, nodeIdRecords);
		}
		// 计算同步和多实例
		if (BeanUtils.isNotEmpty(subMultiNodeDefines)) {
			for (SubProcNodeDefine subProcNodeDefine : subMultiNodeDefines) {
				// main=true opens a new global weight for each deferred subprocess, so its tasks
				// form an area separate from the main line.
				calculateSubProc(subProcNodeDefine, approvalWeightDefines, nodeIdRecords, true);
			}
		}
		for (BpmJumpAreaWeightDefine weightDefine : approvalWeightDefines) {
			approvalWeightMap.put(weightDefine.getNodeId(), weightDefine.getJumpWeight());
		}
		// 修正同步子流程中分支出现多个结束节点数据
		for (IBpmNodeDefine endNode : endNodeDefines) {
			// Walks backwards from each END and pulls the tasks on its tail back to weight 1.
			endNodeVerificationData(endNode, approvalWeightMap, initGlobalWeight);
		}

	}

	/**
	 * 分析拒绝请求的权重映射
	 * 
	 * @param rejectWeightMap
	 * @param nodeDefines
	 */
	private void getRejectAreaWeight(Map<String, Integer> rejectWeightMap, List<IBpmNodeDefine> nodeDefines) {
		List<String> nodeIdRecords = new ArrayList<String>();
		List<BpmJumpAreaWeightDefine> rejectWeightDefines = new ArrayList<>();
		int initGlobalWeight = 1;
		IBpmNodeDefine startNodeDefine = null;
		List<IBpmNodeDefine> endNodeDefines = new ArrayList<IBpmNodeDefine>();
		// 驳回也需要记录主流程中并行和多实例子流程权重
		List<SubProcNodeDefine> subProcNodeDefines = new ArrayList<SubProcNodeDefine>();
		for (IBpmNodeDefine nodeDefine : nodeDefines) {
			if (nodeDefine.getType().equals(NodeType.START)) {
				startNodeDefine = nodeDefine;
			}
			else if (nodeDefine.getType().equals(NodeType.END)) {
				endNodeDefines.add(nodeDefine);
			} else if (nodeDefine.getType().equals(NodeType.SUBPROCESS)) {
				subProcNodeDefines.add ((SubProcNodeDefine)nodeDefine);
			}
		}

		List<IBpmNodeDefine> nextDefines = startNodeDefine.getOutgoingNodeList();
		init(initGlobalWeight, true);
		for (IBpmNodeDefine nextDefine : nextDefines) {
			calculateWeight(nextDefine, rejectWeightDefines, nodeIdRecords);
		}
		// 驳回子流程也需要重计算
		if (BeanUtils.isNotEmpty(subProcNodeDefines)) {
			for (SubProcNodeDefine subProcNodeDefine : subProcNodeDefines) {
				calculateSubProc(subProcNodeDefine, rejectWeightDefines, nodeIdRecords, true);
			}
		}
		for (BpmJumpAreaWeightDefine weightDefine : rejectWeightDefines) {
			rejectWeightMap.put(weightDefine.getNodeId(), weightDefine.getJumpWeight());
		}
		// 修正同步子流程中分支出现多个结束节点数据
		for (IBpmNodeDefine endNode : endNodeDefines) {
			endNodeVerificationData(endNode, rejectWeightMap, initGlobalWeight);
		}
	}

	/**
	 * Resets the shared thread-local state for one pass; the helpers unbox these values, so a pass
	 * must call this before its first calculateWeight.
	 */
	private void init(int initGlobalWeight, Boolean isReject) {
		AREA_WEIGHT.set(initGlobalWeight);
		GLOBAL_WEIGHT.set(initGlobalWeight);
		isMain.set(true);
		isParallelOrInclusive.set(false);
		isRejectMode.set(isReject);
	}

	/**
	 * Depth-first walk that gives tasks the current AREA_WEIGHT and moves the weights at gateways;
	 * visited nodes and END nodes take the second branch, where they only close off areas.
	 * Example, approval pass, start→T1→fork G1→(A, B)→join G2→T2→END with A visited first: T1 and
	 * G1 get 1; the fork raises GLOBAL to 2, so A gets 2; the join drops AREA to 1, so T2 and END
	 * get 1; END inside the fork opens GLOBAL 3, so B gets 3; B reaching the visited G2 raises
	 * GLOBAL to 4.
	 */
	private void calculateWeight(IBpmNodeDefine nodeDefine, List<BpmJumpAreaWeightDefine> weightDefines, List<String> nodeIdRecords) {
		if (((!nodeIdRecords.contains(nodeDefine.getNodeId())) && (!nodeDefine.getType().equals(NodeType.END)))) {
			// 子流程
			if (nodeDefine.getType().equals(NodeType.SUBPROCESS)) {
				SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) nodeDefine;
				// 主要应对嵌套情况，嵌套，则不计算子流程内容
				if (isRejectMode.get() || subProcNodeDefine.isParallel() || subProcNodeDefine.supportMuliInstance()) {
					// Contents are stepped over and the walk goes on from the first outgoing node
					// only; the deferred pass weighs the contents. The subprocess node itself is
					// neither weighed nor marked visited.
					calculateWeight(subProcNodeDefine.getOutgoingNodeList().get(0), weightDefines, nodeIdRecords);
					return;
				}
				// Inline subprocess: isMain turns false, and the walk past it resumes from the
				// child END node rather than here.
				calculateSubProc(subProcNodeDefine, weightDefines, nodeIdRecords, false);
			}
			// 包容，同步
			else if (nodeDefine.getType().equals(NodeType.INCLUSIVEGATEWAY) || nodeDefine.getType().equals(NodeType.PARALLELGATEWAY)) {
				// A gateway with one incoming flow is a fork, any other is a join; originalValue
				// lets nested forks restore the outer flag when they finish.
				Boolean isStartGateWay = isStartGateWay(nodeDefine);
				Boolean originalValue = isParallelOrInclusive.get();
				if (isStartGateWay) {
					// 设置权重
					setAreaWeighRecord(nodeDefine, weightDefines, nodeIdRecords, AREA_WEIGHT.get().intValue());
					// 全局权重自增加
					autoincrement(GLOBAL_WEIGHT);
					AREA_WEIGHT.set(GLOBAL_WEIGHT.get());
				} else {
					// 区域权重递减
					selfDecrement(AREA_WEIGHT);
					// Example: a fork at weight 1 sets AREA to 2, and the first branch reaching
					// the join drops it back to 1 for the nodes after it. Marking the join visited
					// stops later branches here.
					nodeIdRecords.add(nodeDefine.getNodeId());
				}
				if (isStartGateWay) {
					// 设置状态
					isParallelOrInclusive.set(true);
				}
				List<IBpmNodeDefine> outGoingNodeDefines = nodeDefine.getOutgoingNodeList();
				for (IBpmNodeDefine outGoingNode : outGoingNodeDefines) {
					calculateWeight(outGoingNode, weightDefines, nodeIdRecords);
				}
				if (isStartGateWay) {
					isParallelOrInclusive.set(originalValue);
				}
			}
			// 排他
			else if (nodeDefine.getType().equals(NodeType.EXCLUSIVEGATEWAY)) {
				// A forking exclusive gateway keeps all its branches in one area; a joining one is
				// marked visited and passed through.
				if (isStartGateWay(nodeDefine)) {
					calculateExclusiveStartGateway(nodeDefine, weightDefines, nodeIdRecords);
				} else {
					nodeIdRecords.add(nodeDefine.getNodeId());
					List<IBpmNodeDefine> outGoingNodeDefines = nodeDefine.getOutgoingNodeList();
					for (IBpmNodeDefine outGoingNode : outGoingNodeDefines) {
						calculateWeight(outGoingNode, weightDefines, nodeIdRecords);
					}
				}
			}
			// 处理正常数据和调用外部流程
			else {
				// User and sign tasks take the current area weight; node kinds other than those
				// handled here are walked through without being weighed or marked visited.
				if (nodeDefine.getType().equals(NodeType.USERTASK) || (nodeDefine.getType().equals(NodeType.SIGNTASK))) {
					setAreaWeighRecord(nodeDefine, weightDefines, nodeIdRecords, AREA_WEIGHT.get().intValue());
				} else if (nodeDefine.getType().equals(NodeType.CALLACTIVITY)) {
					// 分类节点驳回没有节点权重
					if (!isRejectMode.get()) {
						setAreaWeighRecord(nodeDefine, weightDefines, nodeIdRecords, AREA_WEIGHT.get());
					} else {
						nodeIdRecords.add(nodeDefine.getNodeId());
					}
				}
				List<IBpmNodeDefine> outGoingNodeDefines = nodeDefine.getOutgoingNodeList();
				for (IBpmNodeDefine outGoingNode : outGoingNodeDefines) {
					calculateWeight(outGoingNode, weightDefines, nodeIdRecords);
				}
			}
		} else {
			// Reached by END nodes and by nodes already visited.
			if (!nodeIdRecords.contains(nodeDefine.getNodeId())) {
				// 驳回子流程不应该记录多实例和并行子流程权重
				if (!isRejectMode.get()) {
					// 同步子流程结束节点记录区域权重
					setAreaWeighRecord(nodeDefine, weightDefines, nodeIdRecords, AREA_WEIGHT.get());
				} else {
					nodeIdRecords.add(nodeDefine.getNodeId());
				}
			}
			// 以下条件表示同步子流程中的end节点数据重新存储
			if (!isMain.get() && nodeDefine.getType().equals(NodeType.END)) {
				// Child END of an inline subprocess: the walk continues at the parent subprocess's
				// outgoing nodes with isMain true, then sets it back to false before returning
				// into the child walk.
				IBpmNodeDefine subNodeDefine = nodeDefine.getParentBpmNodeDefine();
				isMain.set(true);
				for (IBpmNodeDefine outGoingNode : subNodeDefine.getOutgoingNodeList()) {
					calculateWeight(outGoingNode, weightDefines, nodeIdRecords);
				}
				isMain.set(false);
				return;
			}
			// 如果end节点存在在包容（同步）中，则需要重置此时权重。
			if (isParallelOrInclusive.get()) {
				// Inside a fork, an END or a revisited node ends one branch, and the next branch
				// starts on a fresh global weight; this is what keeps parallel branches in
				// separate areas.
				autoincrement(GLOBAL_WEIGHT);
				AREA_WEIGHT.set(GLOBAL_WEIGHT.get());
			}
		}
	}

	/**
	 * 排他网关分支权重计算：各分支使用网关所在的区域权重，
	 * 处于包容或并行分支下时临时取消该状态，处理完成后区域权重恢复为全局权重。
	 * 
	 * @param nodeDefine
	 * @param approvalWeightDefines
	 * @param nodeIdRecords
	 */
	private void calculateExclusiveStartGateway(IBpmNodeDefine nodeDefine, List<BpmJumpAreaWeightDefine> approvalWeightDefines, List<String> nodeIdRecords) {
		// Example with AREA 2 and GLOBAL 4 at the gateway: every branch restarts at 2, so all
		// branches share area 2, and AREA is left at 4 for whatever the caller walks next.
		Boolean isReverse = false;
		nodeIdRecords.add(nodeDefine.getNodeId());
		// 保留最后状态
		int gateWayWeight = AREA_WEIGHT.get().intValue();
		// 如果存在存在包容或者同步分支下，则需要取消后才能使用
		if (isParallelOrInclusive.get()) {
			// Clearing the flag stops END nodes and revisits inside these branches from opening
			// new weights, which would split the branches into different areas.
			isParallelOrInclusive.set(Boolean.FALSE);
			isReverse = true;
		}
		List<IBpmNodeDefine> outGoingNodeDefines = nodeDefine.getOutgoingNodeList();
		for (IBpmNodeDefine outGoingNode : outGoingNodeDefines) {
			AREA_WEIGHT.set(gateWayWeight);
			calculateWeight(outGoingNode, approvalWeightDefines, nodeIdRecords);
		}
		if (isReverse) {
			isParallelOrInclusive.set(Boolean.TRUE);
		}
		// 区域权重恢复为全局权重
		AREA_WEIGHT.set(GLOBAL_WEIGHT.get());
	}

	/**
	 * Walks a subprocess's child definition from its START node. With main false, for an inline
	 * embedded subprocess, the current area carries on and isMain is false during the walk, so the
	 * child END resumes at the parent's outgoing nodes. With main true, for a deferred subprocess,
	 * a new global weight opens first, so the child tasks form their own area; e.g. GLOBAL 3
	 * becomes 4 and the children get 4. Nothing is walked if the child has no START node.
	 */
	private void calculateSubProc(SubProcNodeDefine subProcNodeDefine, List<BpmJumpAreaWeightDefine> approvalWeightDefines, List<String> nodeIdRecords, Boolean main) {
		// isMain用来标记是否为主流程，如果不为主流程，说明可能是同步子流程，需要在同步子流程结束节点求权重
		if (!main) {
			isMain.set(false);
		}
		// 主流程中的子流程使用新的全局权重
		if (main) {
			autoincrement(GLOBAL_WEIGHT);
			AREA_WEIGHT.set(GLOBAL_WEIGHT.get());
		}

		IBpmNodeDefine startNode = null;
		List<IBpmNodeDefine> subList = subProcNodeDefine.getBpmChildProcDefine().getBpmNodeDefineList();
		for (IBpmNodeDefine nodeDefine : subList) {
			if (nodeDefine.getType().equals(NodeType.START)) {
				startNode = nodeDefine;
				break;
			}
		}

		// 子流程无开始节点时不处理
		if (Objects.isNull(startNode)) {
			return;
		}

		List<IBpmNodeDefine> outgoingNodeList = startNode.getOutgoingNodeList();
		for (IBpmNodeDefine outGoingNode : outgoingNodeList) {
			calculateWeight(outGoingNode, approvalWeightDefines, nodeIdRecords);
		}
		if (!main) {
			// 重置主流程，续接
			isMain.set(true);
		}
	}

	/**
	 * 假设输入一个网关的入度只有一个，则标记为分叉网关开始结点
	 * 
	 * @param nodeDefine
	 * @return
	 */
	private Boolean isStartGateWay(IBpmNodeDefine nodeDefine) {
		// A gateway with zero or with several incoming flows counts as a join.
		if (nodeDefine.getIncomeNodeList().size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Records the weight and marks the node visited together, so calculateWeight will not weigh it
	 * again.
	 */
	private void setAreaWeighRecord(IBpmNodeDefine nodeDefine, List<BpmJumpAreaWeightDefine> approvalWeightDefines, List<String> nodeIdRecords, int weight) {
		String nodeId = nodeDefine.getNodeId();
		approvalWeightDefines.add(new BpmJumpAreaWeightDefine(nodeId, weight));
		nodeIdRecords.add(nodeId);
	}

	/**
	 * Backward walk from an END node over incoming flows that resets user, sign and call-activity
	 * nodes to initWeight. A path stops at an inclusive or parallel gateway, at a START, or at a
	 * task already at initWeight, so only the tail after the last such gateway is pulled into the
	 * main area. Example: fork→A→END with A at 2 leaves A at 1. Nodes missing from weightMap are
	 * passed through unchanged.
	 */
	private void endNodeVerificationData(IBpmNodeDefine nodeDefine, Map<String, Integer> weightMap, int initWeight) {
		if ((nodeDefine.getType().equals(NodeType.INCLUSIVEGATEWAY)) || (nodeDefine.getType().equals(NodeType.PARALLELGATEWAY)) || (nodeDefine.getType().equals(NodeType.START))) {
			// A child START reached while isMain is false belongs to an inline subprocess, so the
			// walk leaves through the parent subprocess's incoming nodes.
			if ((!isMain.get()) && nodeDefine.getType().equals(NodeType.START)) {
				isMain.set(true);
				IBpmNodeDefine subNodeDefine = nodeDefine.getParentBpmNodeDefine();
				List<IBpmNodeDefine> incomeNodeList = subNodeDefine.getIncomeNodeList();
				for (IBpmNodeDefine incomeNode : incomeNodeList) {
					endNodeVerificationData(incomeNode, weightMap, initWeight);
				}
				isMain.set(false);
			}
		} else if (nodeDefine.getType().equals(NodeType.SUBPROCESS)) {
			SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) nodeDefine;
			// Subprocesses whose contents were weighed separately, and every subprocess in reject
			// mode, are stepped over to their incoming nodes.
			if (isRejectMode.get() || subProcNodeDefine.isParallel() || subProcNodeDefine.supportMuliInstance()) {
				List<IBpmNodeDefine> incomeNodeList = subProcNodeDefine.getIncomeNodeList();
				for (IBpmNodeDefine incomeNode : incomeNodeList) {
					endNodeVerificationData(incomeNode, weightMap, initWeight);
				}
			} else {
				// Inline subprocess: the walk enters through each child END node and does not go
				// on to the subprocess's own incoming nodes from this call.
				isMain.set(true);
				List<IBpmNodeDefine> endNodes = new ArrayList<IBpmNodeDefine>();
				List<IBpmNodeDefine> subList = subProcNodeDefine.getBpmChildProcDefine().getBpmNodeDefineList();
				for (IBpmNodeDefine endNode : subList) {
					if (endNode.getType().equals(NodeType.END)) {
						endNodes.add(endNode);
					}
				}
				for (IBpmNodeDefine endNode : endNodes) {
					List<IBpmNodeDefine> incomeNodeList = endNode.getIncomeNodeList();
					for (IBpmNodeDefine incomeNode : incomeNodeList) {
						endNodeVerificationData(incomeNode, weightMap, initWeight);
					}
				}
				isMain.set(true);
				return;
			}
		} else {
			String nodeId = nodeDefine.getNodeId();
			if ((nodeDefine.getType().equals(NodeType.USERTASK)) || (nodeDefine.getType().equals(NodeType.SIGNTASK)) || (nodeDefine.getType().equals(NodeType.CALLACTIVITY))) {
				if (BeanUtils.isNotEmpty(weightMap.get(nodeId))) {
					int old = weightMap.get(nodeId).intValue();
					if (initWeight == old)
						return;
					weightMap.put(nodeId, initWeight);
				}
			}
			for (IBpmNodeDefine incomeNode : nodeDefine.getIncomeNodeList()) {
				endNodeVerificationData(incomeNode, weightMap, initWeight);
			}
		}
	}

	/**
	 * Imported rows are reused with their id cleared and the target definition id set before the
	 * batch insert; without imported rows, the ranges are computed from the definition's BPMN XML.
	 */
	public void importBpmJumpRanges(BpmDefinePo bpmDef) {
		List<BpmDefineJumpRangePo> jumpRanges = bpmDef.getBpmDefineJumpRangeList();
		if (BeanUtils.isNotEmpty(jumpRanges)) {
			for (BpmDefineJumpRangePo jumpRange : jumpRanges) {
				jumpRange.setId(null);
				jumpRange.setDefId(bpmDef.getDefId());
			}
			this.createBatch(jumpRanges);
		} else {
			createJumpRange(bpmDef.getDefId(), bpmDef.getBpmnXml());
		}
	}

	/**
	 * Adds one to the thread-local weight in place; init must have set it first, since the value
	 * is unboxed.
	 */
	private static void autoincrement(ThreadLocal<Integer> weight) {
		Integer newWeight = weight.get();
		Integer oldWeight = newWeight;
		++newWeight;
		weight.set(newWeight);
	}

	/**
	 * Subtracts one in place; used when the walk reaches a join gateway.
	 */
	private static void selfDecrement(ThreadLocal<Integer> weight) {
		Integer newWeight = weight.get();
		Integer oldWeight = newWeight;
		--newWeight;
		weight.set(newWeight);
	}
}
