/*
 * Recomputes who may handle workflow tasks and brings the stored candidate assignments into line
 * with the result. automaticallyUpdateExecutors loads the given tasks, or all tasks when no ids
 * are given. It reads their current assignment rows of every type except the assign type, and
 * resolves each task's real-time users on pooled worker threads, in batches run one after another,
 * into a shared ConcurrentHashMap. The two maps are then compared per task to find identities to
 * add and rows to delete. Running task changes owned by removed executors are cancelled, new rows
 * are created, old rows are deleted, and each task's approval record gets its qualified-executor
 * list rewritten.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.runner.BpmTaskUpdateExecutorRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动更新处理人用户工具类
 */
public class BpmTaskUpdateExecutorsUtil {

	private static final Logger logger = LoggerFactory.getLogger(BpmTaskUpdateExecutorsUtil.class);

	/**强制取人处理配置键*/
	private static final String KEY_EXTRACTION = "bpm.task.user.forced.extraction";
	/**自动更新处理人限制线程数*/
	private static final String KEY_UPDATE_EXECUTOR = "auto.update.executor.task.thread";

	/**
	 * Entry point, where a null or empty id list means all tasks are processed. It stops early
	 * when no task is found or when no task resolved any real-time user, so in that case existing
	 * assignments are left untouched rather than all deleted.
	 */
	public static void automaticallyUpdateExecutors(List<String> taskIds) {
		List<BpmTaskPo> tasks =
			BeanUtils.isEmpty(taskIds) ? queryAllRunningTasks() : ((BpmTaskRepository) AppUtil.getBean(BpmTaskRepository.class)).findByIds(taskIds);
		if (BeanUtils.isEmpty(tasks)) {
			return;
		}
		List<String> sendMessageTaskIds = new ArrayList<>();
		// 候选人集合记录集合
		Map<String, List<BpmTaskAssignPo>> assignMap = calcTaskAssign(tasks);
		// 实时处理人集合
		Map<String, List<BpmIdentity>> realTimeUsersMap = new ConcurrentHashMap<>();
		// Defaults to true when the property is unset; the flag is only passed on to each
		// BpmTaskUpdateExecutorRunner.
		boolean forcedExtraction = AppUtil.getProperty(KEY_EXTRACTION, Boolean.class, true);
		// The map must be thread-safe because the runners started in multiCalc write into it
		// concurrently, keyed by task id.
		calcBpmIdentities(forcedExtraction, tasks, realTimeUsersMap);
		if (BeanUtils.isEmpty(realTimeUsersMap)) {
			return;
		}
		handleChangeCandidates(tasks, assignMap, realTimeUsersMap, sendMessageTaskIds);
	}

	/**
	 * 查询所有活跃的任务，不分页
	 */
	private static List<BpmTaskPo> queryAllRunningTasks() {
		// 查询所有数据
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		// The page is set to null so the repository query returns its rows in one list instead of
		// a single page.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		return bpmTaskRepository.query(queryFilter);
	}

	/**
	 * 计算任务已经指派的任务候选人
	 */
	private static Map<String, List<BpmTaskAssignPo>> calcTaskAssign(List<BpmTaskPo> tasks) {
		List<String> taskIds = new ArrayList<>();
		for (BpmTaskPo taskPo : tasks) {
			taskIds.add(taskPo.getId());
		}
		BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		// Rows of the ASSIGN_TYPE_ASSIGN kind are left out here, so this sync never compares,
		// deletes or re-creates them; the result is keyed by task id.
		return bpmTaskAssignRepository.findByTasksExcludingAssignType(taskIds, BpmTaskAssignPo.ASSIGN_TYPE_ASSIGN);
	}

	/**
	 * 计算任务实时处理人
	 */
	private static void calcBpmIdentities(boolean forcedExtraction, List<BpmTaskPo> runningTasks, Map<String, List<BpmIdentity>> realTimeUsersMap) {
		// limit serves as both the batch size and the pool's thread count, and defaults to 5.
		// pages is the batch count: for example, 12 tasks with limit 5 give ceil(2.4) = 3, and
		// that count is passed to PageUtils.getAllPageDatas to split the list.
		int limit = AppUtil.getProperty(KEY_UPDATE_EXECUTOR, Integer.class, 5);
		double pages = Math.ceil((float) runningTasks.size() / limit);
		List<List<BpmTaskPo>> batchTaskList = PageUtils.getAllPageDatas((int) pages, runningTasks);
		int pageTotal = batchTaskList.size();
		try {
			// Batches run one after another, because each multiCalc call blocks until its batch
			// has finished.
			for (int batchCount = 0; batchCount < pageTotal; batchCount++) {
				if(logger.isDebugEnabled()) {
					logger.debug("Start counting people, the current batch is {}, the number of limit threads is {}, and the total number of pages is {}.",
							batchCount, limit, pages);
				}

				multiCalc(forcedExtraction, limit, batchTaskList.get(batchCount), realTimeUsersMap);
			}
		} catch (Exception e) {
			// The first failing batch aborts the rest, and the error surfaces wrapped in a
			// BaseException, so automaticallyUpdateExecutors does not go on to write anything.
			throw new BaseException(e);
		}
	}

	/**
	 * Runs one batch: it creates a pool of limit threads, queues one runner per task named after
	 * the task id, starts them and waits for all of them. Failures are not thrown as they happen;
	 * every exception message is collected, and one BaseException with the comma-joined messages
	 * is thrown after the whole batch has finished.
	 */
	private static void multiCalc(boolean forcedExtraction, int limit, List<BpmTaskPo> batchTasks, Map<String, List<BpmIdentity>> realTimeUsersMap) {
		StringJoiner errorJoiner = new StringJoiner(",");

		MultiTaskExecutor executor = null;
		ExecutorService executorService = null;
		String name = "Auto-Update-Task-BpmIdentities-Calc";
		executorService = MultiTaskExcutorUtil.getDefaultExcutorService(limit);
		executor = new MultiTaskExecutor(name, executorService);
		// The caller's context is read once on the calling thread and handed to every runner in
		// the batch.
		ContextModelVo contextVo = ContextUtil.getContextVo();
		for (BpmTaskPo bpmTask : batchTasks) {
			executor.addTask(StringUtil.build(name, "-", bpmTask.getId()),
				new BpmTaskUpdateExecutorRunner(contextVo, forcedExtraction, bpmTask, realTimeUsersMap));
		}
		executor.start();

		// 等待executor里的task全部执行完，才继续
		boolean successOrNot = executor.waitForTasks();
		if(logger.isDebugEnabled()) {
			logger.debug("end calc result is {}.", successOrNot);
		}

		Map<String, Exception> results = executor.getResults();
		if(logger.isDebugEnabled()) {
			logger.debug("calc executor results => {}", results);
		}

		results.forEach((k, v) ->{
			// A null value means that task finished without an exception.
			if(null != v) {
				if(logger.isErrorEnabled()) {
					logger.error("{}", v.getMessage(), v);
				}
				errorJoiner.add(v.getMessage());
			}
		});

		if(errorJoiner.length() > 0){
			throw new BaseException(errorJoiner.toString());
		}
	}

	/**
	 * Runs the write phase. Adds and deletes are computed first, then handleDeleteExecutorShift
	 * cancels task changes while the rows to delete are still known, and only then are rows
	 * written. When nothing is to be added or deleted, it returns before touching any approval
	 * record.
	 */
	private static void handleChangeCandidates(List<BpmTaskPo> runningTasks, Map<String, List<BpmTaskAssignPo>> assignMap,
		Map<String, List<BpmIdentity>> realTimeUsersMap, List<String> sendMessageTaskIds) {
		// The caller passes only a non-empty realTimeUsersMap, so from
		// automaticallyUpdateExecutors this guard never returns.
		if (BeanUtils.isEmpty(assignMap) && BeanUtils.isEmpty(realTimeUsersMap)) {
			return;
		}
		Map<String, List<BpmIdentity>> addExecutorMap = new HashMap<>();// 指派候选人集合map
		List<BpmTaskAssignPo> deleteAssigns = new ArrayList<>();// 待删除指派人数据集合
		candidateChangeComparison(assignMap, realTimeUsersMap, addExecutorMap, deleteAssigns);
		// Covers tasks that have real-time users but no entry in assignMap; entries already added
		// by candidateChangeComparison are kept.
		handleNotAssignsTasks(assignMap, realTimeUsersMap, addExecutorMap);
		handleDeleteExecutorShift(deleteAssigns);
		// 没有需要处理的数据
		if (BeanUtils.isEmpty(addExecutorMap) && BeanUtils.isEmpty(deleteAssigns)) {
			return;
		}
		handleTaskAssign(runningTasks, addExecutorMap, deleteAssigns);
		// Runs for every task in the list once any task changed, not only for the changed ones.
		handldOpinion(runningTasks, realTimeUsersMap);

	}

	/**
	 * 修改审批意见
	 *
	 * @param runningTasks 任务集合
	 * @param realTimeUsersMap 实时处理人map集合
	 */
	private static void handldOpinion(List<BpmTaskPo> runningTasks, Map<String, List<BpmIdentity>> realTimeUsersMap) {
		BpmApprove bpmApprove = AppUtil.getBean(BpmApprove.class);
		BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
		if (BeanUtils.isNotEmpty(realTimeUsersMap)) {
			// Every task is rewritten, and one with no real-time users gets the empty JSON array
			// "[]" as its qualified list.
			for (BpmTaskPo bpmTaskPo : runningTasks) {
				List<BpmIdentity> realUsers = realTimeUsersMap.get(bpmTaskPo.getId());
				BpmApprovePo approvePo = bpmApproveRepository.getByTaskId(bpmTaskPo.getId(), null);
				String qualfieds = "[]";
				if (BeanUtils.isNotEmpty(realUsers)) {
					qualfieds = BpmIdentityUtil.buildQualfiedExecutorsJsonArrStr(realUsers);
				}
				approvePo.setQualfieds(qualfieds);
				bpmApprove.save(approvePo);
			}
		}

	}

	/**
	 * Turns each identity in addExecutorMap into a NORMAL assignment row, taking the process
	 * instance id from the matching task; ids with no matching task in runningTasks produce no
	 * rows. New rows are created in one batch before the obsolete rows are deleted by id.
	 */
	private static void handleTaskAssign(List<BpmTaskPo> runningTasks, Map<String, List<BpmIdentity>> addExecutorMap,
		List<BpmTaskAssignPo> deleteAssigns) {
		BpmTaskAssign bpmTaskAssignDomain = AppUtil.getBean(BpmTaskAssign.class);
		List<BpmTaskAssignPo> addAssigns = new ArrayList<>();
		if (BeanUtils.isNotEmpty(addExecutorMap)) {
			for (Map.Entry<String, List<BpmIdentity>> addExecutor : addExecutorMap.entrySet()) {
				String taskId = addExecutor.getKey();
				for (BpmTaskPo runningTask : runningTasks) {
					if (runningTask.getId().equals(taskId)) {
						for (BpmIdentity identity : addExecutor.getValue()) {
							BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
							taskAssign.setTaskId(taskId);
							taskAssign.setProcInstId(runningTask.getProcInstId());
							taskAssign.setType(identity.getType());
							taskAssign.setExecutor(identity.getId());
							taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_NORMAL);
							addAssigns.add(taskAssign);
						}
					}
				}
			}
		}
		if (BeanUtils.isNotEmpty(addAssigns)) {
			bpmTaskAssignDomain.createBatch(addAssigns);
		}
		if (BeanUtils.isNotEmpty(deleteAssigns)) {
			List<String> deleteIds = new ArrayList<>();
			for (BpmTaskAssignPo bpmTaskAssignPo : deleteAssigns) {
				deleteIds.add(bpmTaskAssignPo.getId());
			}
			String[] idArr = new String[deleteIds.size()];
			bpmTaskAssignDomain.deleteByIds(deleteIds.toArray(idArr));
		}
	}

	/**
	 * 任务未在任务候选人的实时处理人集合里添加
	 *
	 * @param assignMap 候选人map集合
	 * @param realTimeUsersMap 实时处理人map集合
	 * @param addExecutorMap 指派候选人集合map
	 */
	private static void handleNotAssignsTasks(Map<String, List<BpmTaskAssignPo>> assignMap, Map<String, List<BpmIdentity>> realTimeUsersMap,
		Map<String, List<BpmIdentity>> addExecutorMap) {
		// Keeps only the tasks absent from assignMap, that is, tasks that have real-time users but
		// no existing rows of the compared types.
		Map<String, List<BpmIdentity>> entries = realTimeUsersMap.entrySet().stream()
			.filter(entryMap -> !assignMap.containsKey(entryMap.getKey()))
			.collect(Collectors.toMap(entryMap -> entryMap.getKey(), entryMap -> entryMap.getValue()));
		if (BeanUtils.isEmpty(entries)) {
			return;
		}
		for (Map.Entry<String, List<BpmIdentity>> entry : entries.entrySet()) {
			String taskId = entry.getKey();
			// Entries already put by candidateChangeComparison are not overwritten, and empty user
			// lists are skipped, so no task is recorded with nothing to add.
			if (!addExecutorMap.containsKey(taskId)) {
				if (BeanUtils.isNotEmpty(entries.get(taskId))) {
					addExecutorMap.put(taskId, entries.get(taskId));
				}
			}
		}
	}

	/**
	 * Cancels running task changes whose owner is an executor being removed from that task. Rows
	 * are grouped by task id, and the running changes for those tasks are fetched in one query. A
	 * change is revoked when its owner id equals the executor of a row being deleted for the same
	 * task, and the cancellation is recorded under the current user id.
	 */
	private static void handleDeleteExecutorShift(List<BpmTaskAssignPo> deleteAssigns) {
		if (BeanUtils.isEmpty(deleteAssigns)) {
			return;
		}
		Map<String, List<BpmTaskAssignPo>> deleteExecutorMap = new HashMap<>();
		Set<String> taskIds = new HashSet<>();
		for (BpmTaskAssignPo bpmTaskAssign : deleteAssigns) {
			String taskId = bpmTaskAssign.getTaskId();
			taskIds.add(taskId);
			if (deleteExecutorMap.containsKey(taskId)) {
				deleteExecutorMap.get(taskId).add(bpmTaskAssign);
			} else {
				List<BpmTaskAssignPo> bpmTaskAssignPos = new ArrayList<>();
				bpmTaskAssignPos.add(bpmTaskAssign);
				deleteExecutorMap.put(taskId, bpmTaskAssignPos);
			}
		}
		BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
		// Only changes in the "running" state are considered.
		List<BpmTaskChangePo> taskChanges = bpmTaskChangeRepository.findByTasks(new ArrayList<>(taskIds), "running");
		if (BeanUtils.isEmpty(taskChanges)) {
			return;
		}
		List<BpmTaskChangePo> revokeChanges = new ArrayList<>();
		for (BpmTaskChangePo bpmTaskChange : taskChanges) {
			String taskId = bpmTaskChange.getTaskId();
			List<BpmTaskAssignPo> identities = deleteExecutorMap.get(taskId);
			if (BeanUtils.isNotEmpty(identities)) {
				for (BpmTaskAssignPo bpmTaskAssign : identities) {
					if (bpmTaskAssign.getExecutor().equals(bpmTaskChange.getOwnerId())) {
						revokeChanges.add(bpmTaskChange);
					}
				}
			}
		}
		if (BeanUtils.isNotEmpty(revokeChanges)) {
			BpmTaskChange bpmTaskChangeDomain = AppUtil.getBean(BpmTaskChange.class);
			bpmTaskChangeDomain.cancelChanges(revokeChanges, ContextUtil.getCurrentUserId());
		}
	}

	/**
	 * @param assignMap 候选人范围容器对比
	 * @param realTimeUsersMap 任务实时处理人容器对比，转化候选人范围容器
	 */
	private static void candidateChangeComparison(Map<String, List<BpmTaskAssignPo>> assignMap, Map<String, List<BpmIdentity>> realTimeUsersMap,
			Map<String, List<BpmIdentity>> addExecutorMap, List<BpmTaskAssignPo> deleteAssigns) {
		// With no existing rows at all, every real-time list becomes an add and nothing is
		// deleted.
		if (BeanUtils.isEmpty(assignMap) && BeanUtils.isNotEmpty(realTimeUsersMap)) {
			for (Map.Entry<String, List<BpmIdentity>> entry : realTimeUsersMap.entrySet()) {
				String taskId = entry.getKey();
				addExecutorMap.put(taskId, realTimeUsersMap.get(taskId));
			}
			return;
		}
		// Only tasks that already have rows are compared here; tasks missing from assignMap are
		// left to handleNotAssignsTasks.
		for (Map.Entry<String, List<BpmTaskAssignPo>> entry : assignMap.entrySet()) {
			List<BpmIdentity> addExecutors = new ArrayList<>();
			String taskId = entry.getKey();
			List<BpmIdentity> bpmIdentities = realTimeUsersMap.get(taskId);
			if (BeanUtils.isNotEmpty(bpmIdentities)) {
				compareBpmIdentity(bpmIdentities, entry.getValue(), addExecutors, deleteAssigns);
				if (BeanUtils.isNotEmpty(addExecutors)) {
					addExecutorMap.put(taskId, addExecutors);
				}
			} else {
				// A task with rows but no resolved users loses all of them: for example, rows for
				// A and B with no entry in realTimeUsersMap both go to deleteAssigns.
				deleteAssigns.addAll(assignMap.get(taskId));
			}
		}
	}

	/**
	 * Compares one task by identity id only, ignoring type. An existing row whose executor is not
	 * among the real-time ids is queued for deletion, and a real-time identity matched by no row
	 * is queued for adding. For example, rows for A and B against users B and C delete A, add C
	 * and leave B as it is.
	 */
	private static void compareBpmIdentity(List<BpmIdentity> bpmIdentities, List<BpmTaskAssignPo> assigns, List<BpmIdentity> addExecutors,
			List<BpmTaskAssignPo> deleteAssigns) {
		List<String> bpmIdentityRecordIds = new ArrayList<>();
		Map<String, BpmIdentity> bpmIdentityMap = new HashMap<>();
		for (BpmIdentity bpmIdentity : bpmIdentities) {
			bpmIdentityMap.put(bpmIdentity.getId(), bpmIdentity);
		}
		for (BpmTaskAssignPo assign : assigns) {
			BpmIdentity bpmIdentity = bpmIdentityMap.get(assign.getExecutor());
			if (BeanUtils.isNotEmpty(bpmIdentity)) {
				bpmIdentityRecordIds.add(bpmIdentity.getId());
			} else {
				deleteAssigns.add(assign);
			}
		}
		for (BpmIdentity bpmIdentity : bpmIdentities) {
			if (!bpmIdentityRecordIds.contains(bpmIdentity.getId())) {
				addExecutors.add(bpmIdentity);
			}
		}
	}
}
