/*
 * Stores and queries process instances, working on running records first and falling back to
 * history records where a lookup misses. History rows are copied property by property into
 * BpmInstPo, so callers always get the running type back. Most list methods put user or key
 * parameters into a QueryFilter and hand them, with named statement keys, to the inherited
 * findByKey/queryByKey. Note that overloads taking a QueryFilter change the caller's filter in
 * place. The permission-aware query is also what cannotDelete2 uses to decide which selected
 * instances may be removed.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Lists;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.utils.PageUtil;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BpmInstRepositoryImpl extends AbstractRepository<String, BpmInstPo, BpmInst> implements BpmInstRepository {
	/**
	 * Backs getQueryDao and is also called directly for count, statistics and id lookups.
	 */
	private BpmInstQueryDao bpmInstQueryDao;

	/**
	 * Fallback store: several lookups turn to it when the running record is absent.
	 */
	private BpmInstHisRepository bpmInstHisRepository;

	private BpmAuthRepository bpmAuthRepository;

	private IBoInstanceService boInstanceService;

	private BpmDefineRepository bpmDefineRepository;

	private BpmExecRepository bpmExecRepository;

	@Autowired
	public void setBpmInstQueryDao(BpmInstQueryDao bpmInstQueryDao) {
		this.bpmInstQueryDao = bpmInstQueryDao;
	}

	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	@Autowired
	public void setBoInstanceService(IBoInstanceService boInstanceService) {
		this.boInstanceService = boInstanceService;
	}

	/**
	 * Injected lazily, so Spring sets a proxy here and resolves the real bean on first use.
	 */
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}

	@Autowired
	public void setBpmExecRepository(BpmExecRepository bpmExecRepository) {
		this.bpmExecRepository = bpmExecRepository;
	}

	@Override
	public Class<BpmInstPo> getPoClass() {
		return BpmInstPo.class;
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getQueryDao() {
		return bpmInstQueryDao;
	}

	/**
	 * 缓存
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefinition, ProcInstCmd procInstCmd, BpmInstPo defaultBpmProcessInstance) {
		// An explicit subject on the command always wins; the rule below is only parsed when none
		// was given.
		if (StringUtil.isNotEmpty(procInstCmd.getSubject())) {
			return procInstCmd.getSubject();
		}
		// 处理一下业务数据
		DataObjectModel dataObject = null;
		// A data object is built only when business data exists and the global form is INNER;
		// otherwise the rule is parsed with a null data object.
		if (StringUtil.isNotEmpty(procInstCmd.getBusData())) {
			//创建数据对象
			BpmProcExtendDefine bpmProcExtendDefine = ((BpmProcExtendDefine) bpmDefinition.getBpmProcExtendDefine());
			FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
			if (FormCategory.INNER.equals(formCategory)) {
				ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
				APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(boDef.getKey(), boDef.getVersion(), procInstCmd.getBusData()));
				if (!dataObjectResult.isSuccess()) {
					// A failed form-service call aborts subject building, passing the service's
					// state and cause on.
					throw new NotRequiredI18nException(dataObjectResult.getState(), dataObjectResult.getCause());
				}
				dataObject = dataObjectResult.getData();
			}
		}

		BpmProcExtendDefine defExt = (BpmProcExtendDefine) bpmDefinition.getBpmProcExtendDefine();
		// Falls back to the current user's name when no start user name is set.
		String startUserName = StringUtil.isNotBlank(procInstCmd.getStartUserName()) ? procInstCmd.getStartUserName() : procInstCmd.getCurUserName();
		String rule = defExt.getExtendAttributes().getSubjectRule();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(("title"), bpmDefinition.getProcDefineName());
		map.put(("startorName"), startUserName);
		map.put(("startDate"), DateUtil.getCurrentTime("yyyy-MM-dd"));
		map.put(("startTime"), DateUtil.getCurrentTime());
		map.put(("businessKey"), procInstCmd.getBusinessKey());
		// Added after the built-in keys, so a process variable named e.g. "title" replaces the
		// definition name in the subject. The cast requires the command to be an IbpsProcInstCmd.
		map.putAll(((IbpsProcInstCmd) procInstCmd).getVariables());// 流程变量可以在主题里面使用。
		rule = BpmUtil.parseRule(rule, dataObject, map);
		return rule;
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(String proceInstId) {
		// Tries the running record, then history; returns null only when neither exists, otherwise
		// climbs to the top ancestor.
		IBpmProcInst instance = (IBpmProcInst) this.get(proceInstId);
		if (BeanUtils.isEmpty(instance)) {
			instance = getHistoryById(proceInstId);
		}
		if (BeanUtils.isEmpty(instance)) {
			return null;
		}
		instance = findParentInst(instance);
		return instance;
	}

	/**
	 * 递归查找顶级父流程实例
	 */
	private IBpmProcInst findParentInst(IBpmProcInst instance) {
		// Climbs one level per call while a parent id is set. For C→B→A with A having no parent, C
		// resolves to A; if B's parent record is found in neither store, B is returned.
		if (!StringValidator.isZeroEmpty(instance.getParentInstId())) {
			IBpmProcInst instance1 = (IBpmProcInst) this.get(instance.getParentInstId());
			if (BeanUtils.isEmpty(instance1)) {
				instance1 = getHistoryById(instance.getParentInstId());
			}
			if (BeanUtils.isNotEmpty(instance1)) {
				return findParentInst(instance1);
			}
		}
		return instance;
	}

	@Override
	public BpmInstPo getBpmInstById(String instId) {
		// Same running-then-history fallback as getTopBpmProcInst, without the climb.
		BpmInstPo po = this.get(instId);
		if (BeanUtils.isEmpty(po)) {
			po = getHistoryById(instId);
		}
		return po;
	}

	@Override
	public BpmInstPo getByInstId(String bpmnInstId) {
		// Resolves the engine instance id to this table's id first, then loads through get; there
		// is no history fallback here.
		BpmInstPo po = bpmInstQueryDao.getByKey("getIdByBpmnInstId", bpmnInstId);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return this.get(po.getId());
	}

	@Override
	public BpmInstPo getHistoryById(String id) {
		BpmInstHisPo po = bpmInstHisRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		BpmInstPo newPo = new BpmInstPo();
		// Only non-null properties are copied into a fresh running PO, so fields absent from
		// history stay at their defaults.
		BeanUtils.copyNotNullProperties(newPo, po);
		return newPo;
	}

	@Override
	public List<BpmInstPo> findByUserId(String userId) {
		List<BpmInstPo> list = findByKey("getByUserId", "getIdByUserId", userId);
		return list;
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, Page page) {
		// Builds a fresh filter, so only userId and the page reach the statement.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.setPage(page);
		return queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList) {
		List<BpmInstPo> list = findByKey("getByUserIdGroupList", "getIdByUserIdGroupList", b().a("userId", userId).a("groupList", groupList).p());
		return list;
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		queryFilter.addParamsFilter("groupList", groupList);
		return queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByAttendUserId(String usreId) {
		List<BpmInstPo> list = findByKey("getByAttendUserId", "getIdByAttendUserId", usreId);
		return list;
	}

	@Override
	public List<BpmInstPo> findByBpmnDefKey(String bpmDefKey) {
		return this.findByKey("getListByBpmnDefKey", "getIdListByBpmnDefKey", bpmDefKey);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter) {
		// Adds an equality filter to the caller's filter, using the user id as both value and real
		// value.
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByKey("getByAttendUserId", "getIdByAttendUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("groupList", groupList, groupList, QueryOP.EQUAL);
		return queryByKey("getByUserIdGroupList", "getIdByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByKey("getByUserId", "getIdByUserId", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// Passes the count statement's key as a parameter next to userId; queryRequestCount calls
		// that same count statement directly.
		queryFilter.addParamsFilter("countSqlKey", "getMyRequestCount");
		return queryByKey("getMyRequest", "getId4MyRequest", queryFilter);
	}

	@Override
	public Integer queryRequestCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// Uses only the filter's params, so userId must be added first, as done on the line above.
		return bpmInstQueryDao.countByKey("getMyRequestCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		// Same pattern as queryRequest: the draft count key travels with the query parameters.
		queryFilter.addParamsFilter("countSqlKey", "getMyDraftsCount");
		return queryByKey("getMyDrafts", "getId4MyDrafts", queryFilter);
	}

	@Override
	public Integer queryDraftsCount(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return bpmInstQueryDao.countByKey("getMyDraftsCount", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByKey("getHandled", "getId4Handled", queryFilter);
	}

	@Override
	public List<BpmInstPo> findByParentId(String parentId, boolean includeSelf) {
		// Collects the tree depth-first with each parent before its children. For P with children
		// A (child A1) and B, includeSelf=true gives [P, A, A1, B].
		List<BpmInstPo> list = new ArrayList<BpmInstPo>();
		if (includeSelf) {
			BpmInstPo instance = (BpmInstPo) this.get(parentId);
			list.add(instance);
		}
		List<BpmInstPo> instances = findByParentId(parentId);
		if (BeanUtils.isEmpty(instances)) {
			return list;
		}
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
		return list;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean includeSelf) {
		// Ids come back in the same depth-first order as findByParentId.
		List<BpmInstPo> plist = findByParentId(parentId, includeSelf);
		List<String> list = new ArrayList<String>();
		for (BpmInstPo i : plist) {
			list.add(i.getId());
		}
		return list;
	}

	/**
	 * 根据父流程ＩＤ递归查找子流程
	 */
	private void recursionByParent(BpmInstPo parentInst, List<BpmInstPo> list) {
		// Adding before descending keeps the parent-before-child order.
		list.add(parentInst);
		List<BpmInstPo> instances = findByParentId(parentInst.getId());
		if (BeanUtils.isEmpty(instances)) {
			return;
		}
		for (BpmInstPo instance : instances) {
			recursionByParent(instance, list);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BpmInstPo> query(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		// For non-super users the filter gets "isNeedRight" and, when non-empty, the granted auth
		// ids; super users query without these params.
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		if (!isSuper) {
			isNeedRight = "yes";
			// 查询出当前用户相关授权资源。
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights); // 授权业务相关参数。
			}
			// Maps definition key to the rights granted; used below to attach rights per row.
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}
		List<BpmInstPo> bpmInstList = query(queryFilter);
		// 超级管理员授权资源拥有所有权限。
		if (StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null) {
			for (BpmInstPo bpmInst : bpmInstList) {
				// Each row gets the rights for its definition key, or null when the map has none
				// for that key.
				bpmInst.setAuthorizeRight(authorizeRightMap.get(bpmInst.getProcDefKey()));
			}
		} else {
			// One shared AuthorizeRightVo with full "Y" instance rights goes on every row, so
			// changing it on one row changes all.
			AuthorizeRightVo authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", "instance");
			for (BpmInstPo bpmProcessInstance : bpmInstList) {
				bpmProcessInstance.setAuthorizeRight(authorizeRight);
			}
		}
		return bpmInstList;
	}

	@Override
	public List<BpmInstPo> findByDefId(String defId) {
		return findByKey("getListByDefId", "getIdListByDefId", defId);
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(IBpmProcInst instance) {
		return getTopBpmProcInst(instance.getId());
	}

	@Override
	public BpmInstPo getHistoryByInstId(String instId) {
		BpmInstHisPo hisPo = bpmInstHisRepository.getByInstId(instId);
		BpmInstPo po = new BpmInstPo();
		BeanUtils.copyNotNullProperties(po, hisPo);
		return po;
	}

	@Override
	public Map<String, Object> cannotDelete2(QueryFilter queryFilter, String curUser, String... ids) {
		Map<String, Object> result = new HashMap<String, Object>();

		// 将草稿的流程排除
		queryFilter.addFilterWithRealValue("status_", ProcInstStatus.STATUS_DRAFT.getKey(), ProcInstStatus.STATUS_DRAFT.getKey(), QueryOP.NOT_EQUAL);
		// 选中的ID
		queryFilter.addFilterWithRealValue("id_", ids, ids, QueryOP.IN);
		// 可以删除的流程ID
		List<String> canDelIds = new ArrayList<String>();
		// 符合权限的流程
		List<BpmInstPo> authBpmDefines = query(queryFilter, curUser, false);

		// 查找是自己创建的流程定义，自己创建的流程定义可以删除
		List<BpmDefinePo> myList = bpmDefineRepository.findByCreatorId(curUser);
		Set<String> defKeys = new HashSet<String>();
		for (BpmDefinePo bpmDefinePo : myList) {
			defKeys.add(bpmDefinePo.getDefKey());
		}

		// 如果自己有创建这个定义，则可以删除。
		Iterator<BpmInstPo> iterator = authBpmDefines.iterator();
		// Rows of definitions the user created are deletable outright; removing them here leaves
		// only the others for the rights check below. E.g. ids {1,2,3}: 1 is from the user's own
		// definition → deletable; 2 has instanceDel "Y" → deletable; 3 has "N" → a failure message
		// is appended.
		while (iterator.hasNext()) {
			BpmInstPo bpmDefinePo = iterator.next();
			if (defKeys.contains(bpmDefinePo.getProcDefKey())) {
				iterator.remove();
				canDelIds.add(bpmDefinePo.getId());
			}
		}

		StringBuilder message = new StringBuilder();

		BpmInstPo inst = null;
		AuthorizeRightVo authorizeRight = null;
		String instanceDel = null;
		int len = authBpmDefines.size();
		for (int i = 0; i < len; i++) {
			inst = authBpmDefines.get(i);
			authorizeRight = inst.getAuthorizeRight();
			instanceDel = authorizeRight.getInstanceDel();
			// Anything other than "Y", including null, counts as no delete right and appends one
			// localized message naming the definition.
			if (!"Y".equals(instanceDel)) {
				message.append(I18nUtil.getMessage("com.lc.ibps.bpmn.provider.BpmInstProvider.remove.failure", new Object[]{inst.getProcDefName()}));
			} else {
				canDelIds.add(inst.getId());
			}
		}

		// Ids the permission query did not return appear neither in canDeleteIds nor in the
		// message.
		result.put("canDeleteIds", canDelIds);
		result.put("message", message.toString());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String curUserId, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		// Adds the same permission params as query, but the statistics come back without any
		// rights attached.
		if (!isSuper) {
			isNeedRight = "yes";
			// 查询出当前用户相关授权资源。
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUserId, "instance", true, false);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights); // 授权业务相关参数。
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);
		}

		List<RunningStatVO> list = bpmInstQueryDao.queryRunningStat(queryFilter);

		return list;
	}

	@Override
	public IBpmProcInst getHistoryByBizKey(String bizKey) {

		BpmInstHisPo hisPo = bpmInstHisRepository.getByBizKey(bizKey);

		// Returned as the history PO itself, without copying it into a running PO.
		return hisPo;
	}

	@Override
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		// Resolves the business key to an id, then loads through get; null when no id matches.
		BpmInstPo po = bpmInstQueryDao.getByKey("getId4InfoByBizKey", bizKey);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return this.get(po.getId());
	}

	@Override
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		List<BpmInstPo> insts = findByKey("getByDefKeyBizKey", "getIdByDefKeyBizKey", b().a("defKey", defKey).a("bizKey", bizKey).p());
		if (BeanUtils.isNotEmpty(insts)) {
			for (BpmInstPo inst : insts) {
				// Returns the first instance, in result order, whose parent id
				// isStringValidator.isZeroEmpty, i.e. a top-level one; null when none qualifies.
				if (BeanUtils.isNotEmpty(inst) && StringValidator.isZeroEmpty(inst.getParentInstId())) {
					return inst;
				}
			}
		}
		return null;
	}

	@Override
	public List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		List<BpmInstPo> instList = queryByKey("getRevoke", "getId4Revoke", queryFilter);
		return instList;
	}

	@Override
	public List<BpmInstPo> queryRevokeIncludeSign(String userId, QueryFilter queryFilter) {
		List<BpmInstPo> myInstList = new ArrayList<>();
		// A new filter keeps the caller's field logic and sort but no page and none of its params,
		// so every candidate loads and the user match is done in Java below.
		DefaultQueryFilter defaultQueryFilter = new DefaultQueryFilter();
		defaultQueryFilter.setFieldLogic(queryFilter.getFieldLogic());
		defaultQueryFilter.setFieldSortList(queryFilter.getFieldSortList());
		defaultQueryFilter.setPage(null);
		defaultQueryFilter.addParamsFilter("nodeType", new String[]{NodeType.USERTASK.getKey(), NodeType.SIGNTASK.getKey(), NodeType.EXCLUSIVEGATEWAY.getKey()});
		// The third key names the cache entry that evict also clears.
		List<BpmInstPo> instList = queryByKey("getRevoke", "getId4Revoke", "getRevokeCacheSql", defaultQueryFilter);
		if (BeanUtils.isEmpty(instList)) {
			return myInstList;
		}
		List<BpmInstPo> result = new ArrayList<>();
		for (BpmInstPo bpmInstPo : instList) {
			if (BeanUtils.isEmpty(bpmInstPo)) {
				continue;
			}
			// User tasks count only when the user is the recorded executor.
			if (NodeType.USERTASK.getKey().equals(bpmInstPo.getNodeType()) && userId.equals(bpmInstPo.getExerId())) {
				result.add(bpmInstPo);
			} else if (NodeType.SIGNTASK.getKey().equals(bpmInstPo.getNodeType())) {
				// Sign tasks count when the user executed any of the preceding sign executions.
				List<BpmExecPo> prevSignExecList = bpmExecRepository.findPrevSignExec(bpmInstPo.getExecId());
				for (BpmExecPo exec : prevSignExecList) {
					if (userId.equals(exec.getExerId())) {
						result.add(bpmInstPo);
						break;
					}
				}
			} else if (NodeType.EXCLUSIVEGATEWAY.getKey().equals(bpmInstPo.getNodeType())) {
				// Walks back past gateways, rewriting this row's execution fields on reaching a
				// user task.
				boolean enabled = getPrevUserTaskNode(bpmInstPo);
				// The node type becomes USERTASK only if the walk reached a user task. For
				// userTask(u1) → gateway → gateway, the row takes u1 as executor and is kept for
				// u1; if the step before is another node type, enabled is true but the type stays
				// gateway, so the row is dropped.
				if (NodeType.USERTASK.getKey().equals(bpmInstPo.getNodeType()) && enabled && userId.equals(bpmInstPo.getExerId())) {
					result.add(bpmInstPo);
				}
			}
		}

		if (BeanUtils.isEmpty(queryFilter.getPage())) {
			return result;
		}
		// Pages in memory with the caller's page number and size; the total is the full filtered
		// count.
		return PageUtil.buildList(result, queryFilter.getPage().getPageNo(), queryFilter.getPage().getPageSize(), result.size());
	}

	/**
	 * 越过排他网关向前查找，遇到用户任务时将其执行信息写入实例；没有上一个执行记录时返回false
	 */
	private boolean getPrevUserTaskNode(BpmInstPo bpmInstPo) {
		// Returns false when there is no earlier execution; reaching any non-gateway node ends the
		// walk with true.
		BpmExecPo prevExec = bpmExecRepository.getPrevExec(bpmInstPo.getExecId());
		if (BeanUtils.isEmpty(prevExec)) {
			return false;
		}
		boolean result = true;
		if (NodeType.EXCLUSIVEGATEWAY.getKey().equals(prevExec.getNodeType())) {
			// The exec id is moved back at each gateway, so the row keeps the last visited
			// execution even if no user task is found.
			bpmInstPo.setExecId(prevExec.getId());
			result = getPrevUserTaskNode(bpmInstPo);
		} else if (NodeType.USERTASK.getKey().equals(prevExec.getNodeType())) {
			bpmInstPo.setMyNode(prevExec.getNodeName());
			bpmInstPo.setExecId(prevExec.getId());
			bpmInstPo.setNodeType(NodeType.USERTASK.getKey());
			bpmInstPo.setEndTime(prevExec.getEndTime());
			bpmInstPo.setExerId(prevExec.getExerId());
		}
		return result;
	}

	@Override
	public Integer queryAllHandledCount(QueryFilter queryFilter) {
		// The skip flag is set only around this one query and removed right after it.
		setSkipInternal();
		List<BpmInstPo> list = queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
		removeSkipInternal();
		// The count is the size of the list returned, with 0 for a null list.
		return null == list ? 0 : list.size();
	}

	@Override
	public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter) {
		return queryByKey("getAllHandled", "getId4AllHandled", queryFilter);
	}

	@Override
	public List<String> findInstIdsByIds(List<String> instIdList) {
		return bpmInstQueryDao.findInstIdsByIds(instIdList);
	}

	@Override
	public List<BpmInstPo> findByDefKeyFormal(String defKey, String formal) {

		return findByKey("getByDefKeyFormal","getIdByDefKeyFormal", b()
				.a("defKey", defKey)
				.a("formal", formal)
				.p());
	}

	@Override
	public List<BpmInstPo> findByDefId(List<String> defIds) {
		// The same statement key is passed for both the list query and the id query.
		return findByKey("findIdsByDefId","findIdsByDefId", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmInstPo> findByParentId(String parentId) {
		return findByKey("getByParentId","getIdByParentId", parentId);
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		return bpmInstQueryDao.findRequestIn7Days(userId);
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return bpmInstQueryDao.findCompletedIn7Days(userId);
	}

	@Override
	public Map<String, BpmInstPo> findByIdsAsMap(List<String> ids) {
		Map<String, BpmInstPo> map = new HashMap<>();
		List<BpmInstPo> list = findByIds(ids);
		if(BeanUtils.isNotEmpty(list)) {
			for (BpmInstPo bpmInstPo : list) {
				// Keyed by id; a repeated id keeps the last row. An empty map comes back when
				// nothing matches.
				map.put(bpmInstPo.getId(), bpmInstPo);
			}
		}
		return map;
	}

	@Override
	public void evict(String pk) {
		super.evict(pk);

		// Also evicts the key built from the id plus "getRevokeCacheSql", the key passed by
		// queryRevokeIncludeSign.
		super.evict(StringUtil.build(pk, "getRevokeCacheSql"));
	}

	@Override
	public List<BpmInstPo> transFromHis(List<BpmInstHisPo> bpmInstHisPos) {
		PageList<BpmInstPo> result = new PageList<BpmInstPo>();
		// A null input gives an empty PageList rather than null.
		if(Objects.isNull(bpmInstHisPos)){
			return result;
		}
		// Paged input keeps its page result, so paging info survives the conversion; other lists
		// come back as a plain ArrayList.
		if(BeanUtils.isInherit(bpmInstHisPos.getClass(), PageList.class)) {
			PageList<BpmInstHisPo> hresult = (PageList<BpmInstHisPo>)bpmInstHisPos;
			result.setPageResult(hresult.getPageResult());
			for (BpmInstHisPo hisPo : bpmInstHisPos) {
				BpmInstPo po = new BpmInstPo();
				BeanUtils.copyNotNullProperties(po, hisPo);
				result.add(po);
			}
			return result;
		}

		List<BpmInstPo> list = Lists.newArrayList();
		for (BpmInstHisPo hisPo : bpmInstHisPos) {
			BpmInstPo po = new BpmInstPo();
			BeanUtils.copyNotNullProperties(po, hisPo);
			list.add(po);
		}
		return list;
	}
}
