/*
 * Decides whether a user may act on a workflow task, and checks that suspend, lock and recover
 * requests fit the current task and instance state. validatePermission can first run the
 * list-operation checks. It then loads the task and rules out the revoke and initiator-termination
 * cases. Next it works out whether the current user is a candidate, through group assignment, task
 * executors, party membership, running task changes or process approval rights. For a candidate,
 * the node's buttons are compared with the action. taskListOperationVerification passes each task
 * id to taskOperationVerify, which enforces the lock owner and then picks one of three state
 * checks by action; each check signals failure by throwing BaseException.
 */
package com.lc.ibps.bpmn.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmTaskService;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskListPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskListRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyGroupPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 权限相关的工具类。
 */
public class BpmPermissionUtil {
	/**
	 * These three repositories are looked up once when the class is initialized and are shared by
	 * every call of taskOperationVerify; validatePermission fetches its own task repository on
	 * each call instead.
	 */
	private static BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
	private static BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
	private static BpmTaskListRepository bpmTaskListRepository = AppUtil.getBean(BpmTaskListRepository.class);

	/**
	 * @return  boolean
	 * @Description:验证权限
	 */
	public static boolean validatePermission(String taskId, String action, String curUser, Boolean ignorePermission) throws Exception {
		// Set when the caller asked to ignore permission; such a call then ends with true rather
		// than PermissionException when no button matches. Results: false for blank input, a
		// missing task, revoke, initiator termination, or an action found among the user's
		// buttons; true for the id "-1", a super user or an ignored-permission call; otherwise an
		// exception.
		boolean isInterpose = false;
		// Even when permission is ignored, the lock, suspend and recover rules are still enforced
		// here, and they may throw before any other check runs.
		if (BeanUtils.isNotEmpty(ignorePermission) && ignorePermission) {
			BpmPermissionUtil.taskListOperationVerification(taskId, action, null, curUser);
			isInterpose = true;
		}

		if (StringUtil.isBlank(taskId) || StringUtil.isBlank(action)) {
			return false;
		}
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (task == null) {
			return false;
		}
		// 如果是撤回流程授权
		if (ActionType.REVOKE.getKey().equalsIgnoreCase(action)) {
			// A revoke action is never decided through the candidate checks below.
			return false;
		}

		//如果允许发起人终止，直接返回
		if (BpmPermissionUtil.validatePressionPromoterStop(taskId, action, curUser, task)) {
			// Only an end-process action by the instance creator, on a node that allows initiator
			// termination, takes this exit.
			return false;
		}
		User defaultUser = ContextUtil.getCurrentUser();
		boolean mark = false;
		List<PartyEntityPo> pes = null;
		// 允许分配给匿名
		if ("-1".equalsIgnoreCase(curUser)) {
			// The id "-1" returns before any executor, party or approval-right lookup.
			return true;
		}
		BpmTaskService bpmTaskService = AppUtil.getBean(BpmTaskService.class);
		// 获取当前任务对应的执行用户
		List<Map<String, String>> users = bpmTaskService.getUserByTask(taskId);
		// Candidate matching below uses the context user, while the approval-right lookup further
		// down uses curUser; the two may differ.
		String userId = defaultUser.getUserId();

		IPartyEntityService partyEntityService = AppUtil.getBean(IPartyEntityService.class);
		APIResult<List<PartyEntityPo>> entityResult = partyEntityService.findAllByUserId(defaultUser.getUserId());

		if (entityResult.isSuccess()) {
			pes = entityResult.getData();

			String pgId = null;

			// The "userGroupList" variable may hold PartyGroupPo objects or plain maps, so the id
			// is read either way.
			List<Object> partyGroups = (List<Object>) entityResult.getVariable("userGroupList");
			if (BeanUtils.isNotEmpty(partyGroups)) {
				// 利用group的id匹配，排除掉group的子部门、子岗位等
				BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
				List<BpmTaskAssignPo> bpmTaskAssignPos = bpmTaskAssignRepository.getByTask(taskId);
				Set<String> groupIdSet = Sets.newHashSet();
				for (Object partyGroup : partyGroups) {
					if (BeanUtils.isInherit(partyGroup.getClass(), PartyGroupPo.class)) {
						groupIdSet.add(((PartyGroupPo) partyGroup).getId());
					} else {
						groupIdSet.add(MapUtil.getString((Map) partyGroup, "id"));
					}
				}
				// Only the task's own assignment rows are compared, by exact id, so a
				// sub-department or sub-post of one of the user's groups doesn't match; the first
				// matching executor wins.
				for (BpmTaskAssignPo bpmTaskAssignPo : bpmTaskAssignPos) {
					String bpmtId = bpmTaskAssignPo.getExecutor();
					if (StringUtil.isNotBlank(bpmtId) && groupIdSet.contains(bpmtId)) {
						pgId = bpmtId;
						break;
					}
				}
			}
			// 如果不是分配给组直接选择其中的用户进行处理，而不用进行用户组的判断
			if (!StringUtil.isNotEmpty(pgId)) {
				// Without a group match, each executor entry is either a party, saved for a
				// membership query, or a user compared by id. A direct match ends the loop early,
				// because the party query is then skipped.
				List<PartyVo> partyVos = Lists.newArrayList();
				for (Map<String, String> user : users) {
					// 如果执行用户信息包含着用户组,合并
					if ("party".equals(user.get("type"))) {
						String type = user.get("partyType");
						String id = user.get("id");
						partyVos.add(new PartyVo(type, id));
					} else if (user.containsKey("id") && userId.equals(user.get("id").toString())) { // 执行用户id
						mark = true;
						break;
					}
				}
				// 用户组查询
				if(!mark && BeanUtils.isNotEmpty(partyVos)){
					// All parties are resolved in one call. A failed call is rethrown with its
					// state and cause, and a null user list for a party counts as empty.
					IPartyUserService partyUserService = AppUtil.getBean(IPartyUserService.class);
					APIResult<Map<String, List<DefaultPartyUserPo>>> usersResult = partyUserService.findByPartys(partyVos);
					if (!usersResult.isSuccess()) {
						throw new NotRequiredI18nException(usersResult.getState(), usersResult.getCause());
					}
					List<DefaultPartyUserPo> usersTemp = Lists.newArrayList();
					//合并所有角色的用户
					Map<String,List<DefaultPartyUserPo>> result =  usersResult.getData();
					Collection<List<DefaultPartyUserPo>> values = result.values();
					for(List<DefaultPartyUserPo> value : values){
						usersTemp.addAll(Optional.ofNullable(value).orElse(new ArrayList<>()));
					}
					List<User> usersList = cast2User(usersTemp);
					if (containsUser(usersList, defaultUser)) {
						mark = true;
					}
				}
			} else {
				// A group assignment already matched the user, so the executor scan is skipped.
				mark = true;
			}

			// 判断用户是否可以处理当前任务
			BpmTaskChangeRepository bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
			// Users on running task changes for this task also count as candidates, whatever the
			// earlier result was.
			users = bpmTaskChangeRepository.findUserByTask(taskId, "running");
			for (Map<String, String> user : users) {
				if (user.containsKey("id") && userId.equals(user.get("id").toString())) { // 执行用户id
					mark = true;
					break;
				}
			}
			// 判断用户拥有流程审批权限标识
			BpmAuthRepository bpmAuthRepository = AppUtil.getBean(BpmAuthRepository.class);
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, "task", true, false);
			String actRights = (String) actRightMap.get("authIds");
			// authIds is matched as text against the key wrapped in single quotes. For example,
			// authIds "'leave','trip'" with key leave hits "'leave'", while key lea does not
			// match.
			if (StringUtil.isNotBlank(actRights) && actRights.contains(StringUtil.build("'", task.getProcDefKey(), "'"))) {
				mark = true;
			}

			// For a candidate, BpmButtonUtil supplies the buttons for the node, task, user id and
			// group ids; an action equal to any button alias returns false.
			if (mark) {
				// 验证用户是否可以执行当前任务
				String defId = task.getProcDefId();
				String nodeId = task.getNodeId();
				IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
				IBpmNodeDefine taskNodeDef = bpmDefineReader.getNode(defId, nodeId);

				List<PartyEntity> groups = new ArrayList<>();
				groups.addAll(pes);

				List<String> gids = PartyUtil.partyToGroupId(groups);
				List<Button> buttons = BpmButtonUtil.getButtons(taskNodeDef, task, defaultUser.getUserId(), gids);
				for (Button button : buttons) {
					if (action.equals(button.getAlias())) {
						return false;
					}
				}
			}

			// Reached when the user is not a candidate or no button alias matched the action.
			if (defaultUser.isSuper()) {
				return true;
			}

			if (isInterpose) {
				return true;
			}

			throw new PermissionException(I18nUtil.getMessage("com.lc.ibps.bpmn.utils.BpmPermissionUtil.validatePermission", task.getSubject()));
		} else {
			throw new NotRequiredI18nException(entityResult.getState(), entityResult.getCause());
		}
	}

	/**
	 * @return boolean
	 * @Description:验证是否允许发起人终止流程
	 */
	private static boolean validatePressionPromoterStop(String taskId, String action, String curUser, BpmTaskPo task) {
		// Any action other than end-process is answered false at once.
		if (ActionType.END_PROCESS.getKey().equals(action)) {
			// 如果是终止流程
			IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
			IBpmProcDefine<IBpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
			boolean isAllow = BpmPermissionUtil.handleSubProccess(task, procDefine);
			if (isAllow) {
				// 如果允许发起人终止，并且当前处理用户流程是当前用户发起的，则返回允许授权
				BpmInstRepository instanceRepository = AppUtil.getBean(BpmInstRepository.class);
				IBpmProcInst bpmProcInst = instanceRepository.get(task.getProcInstId());
				//判断用户是否是流程发起人
				if (bpmProcInst != null && StringUtil.isNotBlank(curUser) && curUser.equals(bpmProcInst.getCreateBy())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks the definition's nodes depth-first. A node with the task's node id allows termination
	 * when the AllowPromoterStop flag of its first properties entry is true. Subprocess nodes are
	 * searched recursively through their child definitions, and the first true result ends the
	 * search. A missing or empty definition gives false.
	 */
	private static boolean handleSubProccess(BpmTaskPo task, IBpmProcDefine<?> procDefine) {
		boolean isAllow = false;
		if (procDefine == null || procDefine.getBpmNodeDefineList() == null || procDefine.getBpmNodeDefineList().size() == 0) {
			return false;
		}
		//循环本级流程的所有节点（主流程）
		for (IBpmNodeDefine bpmNodeDefine : procDefine.getBpmNodeDefineList()) {
			if (bpmNodeDefine == null || StringUtil.isBlank(bpmNodeDefine.getNodeId())) {
				continue;
			}
			//节点中如果有发起人节点，则节点中的属性中的 AllowPromoterStop 、第0个元素表示默认的属性
			//判断发起人节点是否允许发起人终止。
			if (bpmNodeDefine.getNodeId().equals(task.getNodeId())) {//主流程
				// Assumes the properties list has at least one entry and that this entry is a
				// NodeAttributes.
				Boolean allowPromoterStop = ((NodeAttributes) bpmNodeDefine.getNodePropertiesList().get(0)).getAllowPromoterStop();
				if (allowPromoterStop != null && allowPromoterStop) {
					isAllow = true;
					return isAllow;
				}
			}
			// Nodes that didn't allow termination continue here, and they are searched further
			// only if they are subprocesses.
			if (!bpmNodeDefine.getType().getKey().equalsIgnoreCase(NodeType.SUBPROCESS.getKey())) {
				continue;
			}
			IBpmProcDefine<?> subProcDefine = ((SubProcNodeDefine) bpmNodeDefine).getBpmChildProcDefine();
			if (subProcDefine == null || subProcDefine.getBpmNodeDefineList() == null || subProcDefine.getBpmNodeDefineList().size() == 0) {
				continue;
			}
			//递推，知道找到发起人节点为止。（子流程主体）
			isAllow = handleSubProccess(task, subProcDefine);
			if (isAllow) {
				break;
			}
		}
		return isAllow;
	}

	/**
	 * @return boolean
	 * @Description:判断用户是否在用户列表中
	 */
	private static boolean containsUser(List<User> userList, User defaultUser) {
		// Users are compared only by user id; an empty or null list means no match.
		if (BeanUtils.isEmpty(userList)) {
			return false;
		}
		for (User u : userList) {
			if (u.getUserId().equals(defaultUser.getUserId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Description: 转换为User
	 */
	private static List<User> cast2User(List<DefaultPartyUserPo> users) {
		if (BeanUtils.isEmpty(users)) {
			return Collections.emptyList();
		}

		// Each DefaultPartyUserPo is added as it is to a new list typed as User.
		List<User> res = new ArrayList<>();
		for (DefaultPartyUserPo user : users) {
			res.add(user);
		}
		return res;
	}

	/**
	 * 任务操作验证(多个逗号分割),满足条件不能操作
	 */
	public static void taskListOperationVerification(String taskId, String action, String taskIds, String curUser) {
		// Nothing is checked without an action, or when neither a single id nor a comma list is
		// given.
		if (StringUtil.isBlank(action)) {
			return;
		}
		if (StringUtil.isBlank(taskId) && StringUtil.isBlank(taskIds)) {
			return;
		}

		// Ids in the comma list are checked first, then taskId, so an id present in both is
		// checked twice. The first failing task stops the rest by throwing.
		String[] ids = StringUtil.split(taskIds, ",");
		if (BeanUtils.isNotEmpty(ids)) {
			for (String id : ids) {
				taskOperationVerify(id, action, curUser);
			}
		}

		if (StringUtil.isNotBlank(taskId)) {
			taskOperationVerify(taskId, action, curUser);
		}
	}

	private static void taskOperationVerify(String taskId, String action, String curUser) {
		// A task or instance that can't be found is skipped silently rather than rejected.
		BpmTaskPo bpmTaskPo = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(bpmTaskPo)) {
			return;
		}
		BpmInstPo bpmInstPo = bpmInstRepository.get(bpmTaskPo.getProcInstId());
		if (BeanUtils.isEmpty(bpmInstPo)) {
			return;
		}
		BpmTaskListPo taskListPo = bpmTaskListRepository.getByTaskIdOfFirst(taskId);
		String instStatus = bpmInstPo.getStatus();
		String taskStatus = taskListPo.getTaskStatus();

		//如果任务为锁定状态，但是锁定用户和当前用户不是一个人，不允许再进行操作
		if ("Y".equalsIgnoreCase(taskListPo.getLocked()) && !bpmTaskPo.getLockUser().equals(curUser)) {
			// A task list entry locked ("Y") by someone else blocks every action, and the error
			// names the lock user.
			PartyEntityPo partyEntityPo = PartyUtil.get(bpmTaskPo.getLockUser());
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST_ONLY_LOCK_USER.getCode(),
				String.format(StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST_ONLY_LOCK_USER.getText(), partyEntityPo.getName()), partyEntityPo.getName());
		}

		// Actions other than suspend, lock and recover pass once the lock check is met.
		if (action.equals(ActionType.SUSPEND.getKey())) {//挂起
			BpmPermissionUtil.suspendVerify(instStatus, taskStatus, bpmTaskPo.getSubject());
		} else if (action.equals(ActionType.LOCK.getKey())) {//锁定
			BpmPermissionUtil.lockVerify(instStatus, taskListPo, bpmTaskPo, curUser);
		} else if (action.equals(ActionType.RECOVER.getKey())) {//恢复
			BpmPermissionUtil.recoverVerify(instStatus, taskStatus, bpmTaskPo.getSubject());
		}
	}

	private static void suspendVerify(String instStatus, String taskStatus, String taskSubject) {
		// Suspend needs a task list status of "pedding" and a running instance; anything else
		// throws with the task subject.
		if (!("pedding".equals(taskStatus) && ProcInstStatus.STATUS_RUNNING.getKey().equals(instStatus))) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_LIST.getCode(),
				String.format(StateEnum.ERROR_BPMN_INSTANCE_SUSPEND_FAILED_TASK_LIST.getText(), taskSubject), taskSubject);
		}
	}

	private static void lockVerify(String instStatus, BpmTaskListPo taskListPo, BpmTaskPo bpmTaskPo, String curUserId) {
		PartyUserPo user = PartyUtil.getUser(curUserId);
		// Locking is allowed only for a super user or the task list's assigner, and this is
		// checked before the state rules.
		if (!user.isSuper() && !user.getId().equals(taskListPo.getAssigner())) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST_NO_ASSIGNER.getCode(), StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST_NO_ASSIGNER.getText());
		}
		// The task must also be "pedding" in a running instance and currently unlocked ("N"). Any
		// other locked value fails, including a lock the current user already holds.
		if (!("pedding".equals(taskListPo.getTaskStatus()) && ProcInstStatus.STATUS_RUNNING.getKey().equals(instStatus) && "N".equalsIgnoreCase(taskListPo.getLocked()))) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST.getCode(),
				String.format(StateEnum.ERROR_BPMN_INSTANCE_LOCK_FAILED_TASK_LIST.getText(), bpmTaskPo.getSubject()),  bpmTaskPo.getSubject());
		}
	}

	private static void recoverVerify(String instStatus, String taskStatus, String taskSubject) {
		// Recover needs a pending task whose instance is suspended, the counterpart of the suspend
		// rule.
		if (!("pedding".equals(taskStatus) && ProcInstStatus.STATUS_SUSPEND.getKey().equals(instStatus))) {
			throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_RECOVER_FAILED_TASK_LIST.getCode(),
				String.format(StateEnum.ERROR_BPMN_INSTANCE_RECOVER_FAILED_TASK_LIST.getText(), taskSubject), taskSubject);
		}
	}
}
