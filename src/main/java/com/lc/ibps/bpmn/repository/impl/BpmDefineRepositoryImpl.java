/*
 * Repository for process definitions, built on AbstractRepository. Most lookups run a named
 * statement that yields only the definition id, then load the full record through the base get,
 * and attach the stored XML only on request. The list and count queries add the current user's
 * authorisation parameters to the caller's QueryFilter, which they change in place, and then mark
 * each row with its rights and whether it has a guide. The class also checks whether definitions
 * may be deleted, exports definitions with their related settings as XML files through a format
 * strategy, and compares flow nodes to classify an edit.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.core.strategy.BpmDefStrategy;
import com.lc.ibps.bpmn.core.strategy.BpmDefStrategyFactory;
import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;
import com.lc.ibps.bpmn.core.xml.element.Definitions;
import com.lc.ibps.bpmn.core.xml.element.FlowElement;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.persistence.query.BpmDefFieldSorts;
import com.lc.ibps.bpmn.persistence.query.BpmDefQueryFields;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.repository.BpmDefineActionSettingRepository;
import com.lc.ibps.bpmn.repository.BpmDefineJumpRangeRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;
import com.lc.ibps.bpmn.repository.BpmFormFilterRepository;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.bpmn.repository.BpmGuideRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmSignatureRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.repository.BpmUserRangeRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IFormRightsService;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

/**
 * 流程定义仓库实现
 */
@Repository
public class BpmDefineRepositoryImpl extends AbstractRepository<String, BpmDefinePo, BpmDefine> implements BpmDefineRepository {
	/**
	 * Used only by operationJudgment, to log the exception that turns its result into "failed".
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmDefineRepositoryImpl.class);	
	
	/**
	 * 流程流转配置--是否开启
	 */
    @Value("${bpm.jump-range.open:false}")
    private boolean jumpRangeEnabled;

	/**
	 * Returned by getQueryDao, so the inherited find and query helpers and the direct getByKey
	 * calls in this class all use this one DAO.
	 */
	private BpmDefineQueryDao bpmDefineQueryDao;
	
	@Autowired
	public void setBpmDefineQueryDao(BpmDefineQueryDao bpmDefineQueryDao) {
		this.bpmDefineQueryDao = bpmDefineQueryDao;
	}

	private BpmInstHisRepository bpmInstHisRepository;
	@Autowired
	public void setBpmInstHisRepository(BpmInstHisRepository bpmInstHisRepository) {
		this.bpmInstHisRepository = bpmInstHisRepository;
	}
	
	private BpmAuthRepository bpmAuthRepository;

	@Autowired
	public void setBpmAuthRepository(BpmAuthRepository bpmAuthRepository) {
		this.bpmAuthRepository = bpmAuthRepository;
	}

	private BpmTaskReminderRepository bpmTaskReminderRepository;

	@Autowired
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository) {
		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}

	private BpmTrigerFlowRepository bpmTrigerFlowRepository;

	@Autowired
	public void setBpmTrigerFlowRepository(BpmTrigerFlowRepository bpmTrigerFlowRepository) {
		this.bpmTrigerFlowRepository = bpmTrigerFlowRepository;
	}


	private BpmGuideRepository bpmGuideRepository;

	@Autowired
	public void setBpmGuideRepository(BpmGuideRepository bpmGuideRepository) {
		this.bpmGuideRepository = bpmGuideRepository;
	}

	private BpmDefineXmlRepository bpmDefineXmlRepository;
	@Autowired
	public void setBpmDefineXmlRepository(BpmDefineXmlRepository bpmDefineXmlRepository) {
		this.bpmDefineXmlRepository = bpmDefineXmlRepository;
	}

	private BpmFavoritesRepository bpmFavoritesRepository;

	@Autowired
	public void setBpmFavoritesRepository(BpmFavoritesRepository bpmFavoritesRepository) {
		this.bpmFavoritesRepository = bpmFavoritesRepository;
	}

	private BpmInstRepository bpmInstRepository;
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}

	private IFormRightsService formRightsService;
	@Autowired
	public void setFormRightsService(IFormRightsService formRightsService) {
		this.formRightsService = formRightsService;
	}

	private BpmFormRightsRepository bpmFormRightsRepository;
	@Autowired
	public void setBpmFormRightsRepository(
			BpmFormRightsRepository bpmFormRightsRepository) {
		this.bpmFormRightsRepository = bpmFormRightsRepository;
	}

	private BpmDefineJumpRangeRepository bpmDefineJumpRangeRepository;
	@Autowired
	public void setBpmDefineJumpRangeRepository(
			BpmDefineJumpRangeRepository bpmDefineJumpRangeRepository) {
		this.bpmDefineJumpRangeRepository = bpmDefineJumpRangeRepository;
	}

	private BpmDefineActionSettingRepository bpmDefineActionSettingRepository;
	@Autowired
	public void setBpmDefineActionSettingRepository(
			BpmDefineActionSettingRepository bpmDefineActionSettingRepository) {
		this.bpmDefineActionSettingRepository = bpmDefineActionSettingRepository;
	}

	private BpmUserRangeRepository bpmUserRangeRepository;
	@Autowired
	public void setBpmUserRangeRepository(
			BpmUserRangeRepository bpmUserRangeRepository) {
		this.bpmUserRangeRepository = bpmUserRangeRepository;
	}

	private BpmSignatureRepository bpmSignatureRepository;
	@Autowired
	public void setBpmSignatureRepository(
			BpmSignatureRepository bpmSignatureRepository) {
		this.bpmSignatureRepository = bpmSignatureRepository;
	}
	private BpmAutoStartRepository bpmAutoStartRepository;
	@Autowired
	public void setBpmAutoStartRepository(
			BpmAutoStartRepository bpmAutoStartRepository) {
		this.bpmAutoStartRepository = bpmAutoStartRepository;
	}
	private BpmFormFilterRepository bpmFormFilterRepository;
	@Autowired
	public void setBpmFormFilterRepository(
			BpmFormFilterRepository bpmFormFilterRepository) {
		this.bpmFormFilterRepository = bpmFormFilterRepository;
	}

	/**
	 * This and getQueryDao tell AbstractRepository which entity class and DAO back the generic
	 * operations.
	 */
	@Override
	public Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getQueryDao() {
		return this.bpmDefineQueryDao;
	}

	/**
	 * The cache name reported to the base repository for definition records.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * Delegates with needXml false, so the returned record never carries its XML.
	 */
	@Override
	public BpmDefinePo getByDefKey(String defKey) {
		return getByDefKey(defKey, false);
	}
	
	@Override
	public BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId) {
		// Matches on all three of parent definition, parent node and source definition. The row
		// found supplies only the id, and the full record comes from get.
		BpmDefinePo po = (BpmDefinePo) bpmDefineQueryDao.getByKey("getId4CallActivity",
				b().a("parentDefId", parentDefId)
				.a("parentNodeId", parentNodeId)
				.a("srcDefId", srcDefId).p());
		
		if (null == po) {
			return null;
		}
		
		return get(po.getDefId());
	}
	
	@Override
	public List<BpmDefinePo> findCallActivity(String parentDefId) {
		// Passes the base helper a list statement key and an id-only statement key together with
		// the parent definition id.
		List<BpmDefinePo> result = this.findByKey("findCallActivity", "findIds4CallActivity", parentDefId);
		return result;
	}

	@Override
	public BpmDefinePo getByDefId(String defId) {
		// Delegates with needXml false.
		return getByDefId(defId, false);
	}

	/**
	 * @param needXml true:获取defXml; false:不获取
	 */
	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean needXml) {
		// The statement resolves the key to a row whose defId then loads the complete record. An
		// unknown key returns null before any get.
		BpmDefinePo po = (BpmDefinePo) bpmDefineQueryDao.getByKey("getIdByKeyWithXml", defKey);
		if(BeanUtils.isEmpty(po))
			return null;
		
		BpmDefinePo result = get(po.getDefId());
		if (BeanUtils.isNotEmpty(result) && needXml) {
			// XML is attached only when a record was loaded and needXml is true. setForUpdate and
			// removeForUpdate wrap the read and must stay paired so the mode set on the XML
			// repository ends with this read.
			bpmDefineXmlRepository.setForUpdate();
			result.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlRepository.get(po.getId()));
			bpmDefineXmlRepository.removeForUpdate();
		}
		return result;
	}
	
	@Override
	public BpmDefinePo getCallActByDefKey(String defKey, String parentDefId, String parentNodeId, String srcDefId, boolean needXml) {
		BpmDefinePo po = null;
		Map<String, Object> params = b().a("defKey", defKey)
				.a("parentDefId", parentDefId)
				.a("parentNodeId", parentNodeId)
				.a("srcDefId", srcDefId).p();
		// May match several rows. Only the first in the returned order is used, and null is
		// returned when there is none.
		List<BpmDefinePo> list = findByKey("getCallActivity", "getId4CallActivity", params);
		if(BeanUtils.isEmpty(list))
			return po;
		
		po = list.get(0);
		// The XML read below uses the same setForUpdate and removeForUpdate pairing as
		// getByDefKey.
		BpmDefinePo result = get(po.getDefId());
		if (BeanUtils.isNotEmpty(result) && needXml) {
			bpmDefineXmlRepository.setForUpdate();
			result.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlRepository.get(po.getId()));
			bpmDefineXmlRepository.removeForUpdate();
		}
		
		return result;
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean needXml) {
		// A missing id gives null, and the XML step is then skipped.
		BpmDefinePo result = get(defId);
		if (BeanUtils.isNotEmpty(result) && needXml) {
			bpmDefineXmlRepository.setForUpdate();
			result.setBpmDefineXmlPo((BpmDefineXmlPo)bpmDefineXmlRepository.get(result.getId()));
			bpmDefineXmlRepository.removeForUpdate();
		}
		return result;
	}

	@Override
	public String getDefIdByBpmnDefId(String bpmnDefId) {
		BpmDefinePo po = (BpmDefinePo) bpmDefineQueryDao.getByKey("getIdByBpmnDefId", bpmnDefId);
		// Returns null instead of failing when no definition has this engine definition id.
		return po == null ? null : po.getDefId();
	}

	@Override
	public List<BpmDefinePo> findByDefKey(String defKey) {
		List<BpmDefinePo> list = this.findByKey("findByDefKey","findIdsByDefKey", defKey);
		return list;
	}

	/**
	 * 根据创建人查询流程定义
	 */
	@Override
	public List<BpmDefinePo> findByCreatorId(String userId) {
		// Both statement keys are passed to the base helper, following the same lookup pattern as
		// the other find methods.
		List<BpmDefinePo> result = super.findByKey("findByCreatorId", "findIdsByCreatorId", userId);
		return result;
	}
	
	@Override
	public List<BpmDefinePo> findHisByDefKey(String defKey) {
		List<BpmDefinePo> list = this.findByKey("findHisByDefKey","findHisIdsByDefKey", defKey);
		return list;
	}

	@Override
	public Integer getMaxVersion(String defKey) {
		// Returns the next version number. A stored maximum of 3 yields 4, and a key with no
		// versions (null) yields 1.
		Integer version = bpmDefineQueryDao.getMaxVersion(defKey);
		if(version != null)
			return version + 1;
		return 1;
	}

	@Override
	public List<BpmDefinePo> query(BpmDefQueryFields bpmDefQueryFields, FieldRelation fieldRelation, Page page) {
		// Builds a filter whose where clauses are joined by the given relation and paged by the
		// given page, then runs the inherited query.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		DefaultFieldLogic fieldLogic = new DefaultFieldLogic(fieldRelation);
		fieldLogic.setWhereClauses(bpmDefQueryFields.getQueryFields());
		queryFilter.setFieldLogic(fieldLogic);
		queryFilter.setPage(page);

		return query(queryFilter);
	}

	@Override
	public List<BpmDefinePo> find(BpmDefQueryFields bpmDefQueryFields, FieldRelation fieldRelation, BpmDefFieldSorts bpmDefFieldSorts) {
		// The same as the paged query, except that sorts are applied and the page is set to null.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();

		DefaultFieldLogic fieldLogic = new DefaultFieldLogic(fieldRelation);
		fieldLogic.setWhereClauses(bpmDefQueryFields.getQueryFields());
		queryFilter.setFieldLogic(fieldLogic);
		queryFilter.setFieldSortList(bpmDefFieldSorts.getFieldSorts());
		queryFilter.setPage(null);

		return query(queryFilter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BpmDefinePo> query(QueryFilter queryFilter, String curUser, boolean isSuper) {
		// Stays null for super users. Later it decides whether per-definition rights are looked up
		// or one blanket right is used.
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		AuthorizeRightVo authorizeRight = null;
		// The default right type, used unless the filter params carry a non-empty "rightType".
		String rightType = "manage";
		if (!isSuper) {
			isNeedRight = "yes";

			Map<String, Object> params = queryFilter.getParams();
			String right = (String) params.get("rightType");
			if (StringUtil.isNotEmpty(right)) {
				rightType = right;
			}
			// The returned map supplies "authIds", a comma-joined id string for the SQL filter,
			// and "authRightMap", which is keyed by definition key.
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, rightType, true, true);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				// Added only when non-empty. "isNeedRight" is added regardless, so a user with no
				// rights still gets the rights-restricted query.
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);

		}
		// The filter now holds the caller's conditions plus the rights parameters added above.
		List<BpmDefinePo> list = query(queryFilter);
		if (BeanUtils.isEmpty(list)) {
			// Returns a fresh empty PageList, not the list from the query, when nothing matched.
			return new PageList<BpmDefinePo>();
		}

		// True only for a non-super user whose rights map came back non-null.
		Boolean isHashRight = StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null;
		if (!isHashRight) {
			// A single AuthorizeRightVo granted "Y" for the right type is built once and then set
			// on every row, so all rows share one instance.
			authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", rightType);
		}

		for (BpmDefinePo bpmDefinition : list) {
			if (isHashRight) {
				// The lookup is by definition key. A key absent from the map leaves that row's
				// authorizeRight null.
				authorizeRight = authorizeRightMap.get(bpmDefinition.getDefKey());
			}
			bpmDefinition.setAuthorizeRight(authorizeRight);
			// One guide lookup per row. hasGuide is only ever set to true here and is never
			// cleared.
			if(BeanUtils.isNotEmpty(bpmGuideRepository.getByDefId(bpmDefinition.getId()))) {
				bpmDefinition.setHasGuide(true);
			}
		}
		return list;
	}

	@Override
	public Integer queryCount(QueryFilter queryFilter, String curUser, boolean isSuper) {
		String isNeedRight = null;
		String rightType = "manage";
		if (!isSuper) {
			isNeedRight = "yes";
			
			Map<String, Object> params = queryFilter.getParams();
			String right = (String) params.get("rightType");
			if (StringUtil.isNotEmpty(right)) {
				rightType = right;
			}
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, rightType, true, true);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);

		}
		// Runs the "queryCount" statement on the changed filter.
		return bpmDefineQueryDao.countByQueryFilter("queryCount", queryFilter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BpmDefinePo> queryByFavorites(QueryFilter queryFilter, String curUser, boolean isSuper) {
		String isNeedRight = null;
		Map<String, AuthorizeRightVo> authorizeRightMap = null;
		AuthorizeRightVo authorizeRight = null;
		String rightType = "manage";
		if (!isSuper) {
			isNeedRight = "yes";

			Map<String, Object> params = queryFilter.getParams();
			String right = (String) params.get("rightType");
			if (StringUtil.isNotEmpty(right)) {
				rightType = right;
			}
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, rightType, true, true);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				queryFilter.addParamsFilter("actRights", actRights);
			}
			authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
			queryFilter.addParamsFilter("isNeedRight", isNeedRight);

		}
		// Added for every caller, super users included.
		queryFilter.addParamsFilter("favoritesUserId", curUser);
		List<BpmDefinePo> list = this.queryByKey("queryByFavorites", "queryIdsByFavorites", queryFilter);
		if (BeanUtils.isEmpty(list)) {
			return new PageList<BpmDefinePo>();
		}

		Boolean isHashRight = StringUtil.isNotEmpty(isNeedRight) && authorizeRightMap != null;
		if (!isHashRight) {
			authorizeRight = new AuthorizeRightVo();
			authorizeRight.setRightByAuthorizeType("Y", rightType);
		}

		for (BpmDefinePo bpmDefinition : list) {
			if (isHashRight) {
				authorizeRight = authorizeRightMap.get(bpmDefinition.getDefKey());
			}
			bpmDefinition.setAuthorizeRight(authorizeRight);
			if(BeanUtils.isNotEmpty(bpmGuideRepository.getByDefId(bpmDefinition.getId()))) {
				bpmDefinition.setHasGuide(true);
			}
		}
		return list;
	}
	
	
	@Override
	public void loadFavorites(List<BpmDefinePo> definitions, String curUser) {
		if (BeanUtils.isEmpty(definitions)) {
			return;
		}
		
		BpmFavoritesPo bpmFavoritesPo = null;
		for (BpmDefinePo po : definitions) {
			// One repository call per definition, matched on the current user and the definition
			// id.
			bpmFavoritesPo = bpmFavoritesRepository.getByDefIdCreateBy(curUser, po.getDefId());
			if (BeanUtils.isEmpty(bpmFavoritesPo)) {
				continue;
			}
			po.setFavorites(true);
		}
	}

	/**
	 * 根据BPMN定义ID获取流程定义
	 */
	@Override
	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		// The row found supplies the defId, and the full record is loaded through get.
		BpmDefinePo po = (BpmDefinePo) bpmDefineQueryDao.getByKey("getIdByBpmnDefId", bpmnDefId);
		return get(po.getDefId());
	}

	/**
	 * 根据流程引擎部署ID获取流程定义
	 */
	@Override
	public BpmDefinePo getByBpmnDeployId(String bpmnDeployId) {
		// Resolves by engine deployment id and then loads the full record through get.
		BpmDefinePo po = (BpmDefinePo) bpmDefineQueryDao.getByKey("getIdByBpmnDeployId", bpmnDeployId);
		return get(po.getDefId());
	}
	
	@Override
	public List<BpmDefinePo> findByMap(Map<String, Object> map) {
		// Passes the caller's map through as the statement parameters.
		List<BpmDefinePo> list = this.findByKey("findByMap","findIdsByMap", map);
		return list;
	}
	
	@Override
	public String cannotDelete(QueryFilter queryFilter, String curUser, String... ids) {
		// Limits the rights query to main definitions among the given ids and runs it with isSuper
		// false, so rights are always looked up.
		queryFilter.addFilterWithRealValue("is_main_", "Y", "Y", QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("def_id_", ids, ids, QueryOP.IN);
		List<BpmDefinePo> authBpmDefines = this.query(queryFilter, curUser, false);
		StringBuilder bpmDefineNames = new StringBuilder();
		BpmDefinePo define = null;
		AuthorizeRightVo authorizeRight = null;
		String managentDel = null;
		for (int i = 0, len = authBpmDefines.size(); i < len; i++) {
			define = authBpmDefines.get(i);
			authorizeRight = define.getAuthorizeRight();
			managentDel = authorizeRight.getManagementDel();
			// Any value other than "Y" for management delete counts as no right to delete.
			if (!"Y".equals(managentDel)) {
				bpmDefineNames.append(define.getName()).append(",");
			}
		}

		List<BpmInstPo> instList = null;
		List<BpmInstHisPo> instHisList = null;
		for (String id : ids) {
			// Running instances are checked first. The history table is queried only when none are
			// found.
			instList = bpmInstRepository.findByDefId(id);
			if (BeanUtils.isNotEmpty(instList)) {
				define = get(id);
				bpmDefineNames.append(define.getName()).append(",");
			} else {
				instHisList = bpmInstHisRepository.findByDefId(id);
				if (BeanUtils.isNotEmpty(instHisList)) {
					define = get(id);
					bpmDefineNames.append(define.getName()).append(",");
				}
			}
		}
		if (bpmDefineNames.length() >0) {
			// Drops the trailing comma. For example "A,B," becomes "A,B".
			bpmDefineNames.setLength(bpmDefineNames.length() - 1);
		}
		
		return bpmDefineNames.toString();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void cannotDelete(QueryFilter queryFilter, String curUser, Boolean isSuper,
			String... ids) {
		// Ids that match no definition are silently absent. If none match at all, the final else
		// throws "not existed".
		List<BpmDefinePo> waitDelDefs = findByIds(Arrays.asList(ids));
		if (BeanUtils.isNotEmpty(waitDelDefs)) {
			//判断是否有已发布的定义
			String isFormalDef = isTestStatus(waitDelDefs);
			// isTestStatus returns the names whose testStatus is not "test". Any such name stops
			// the whole deletion before the rights or instance checks run.
			if (StringUtil.isNotEmpty(isFormalDef)) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_OFFICIAL_STATUS_DELETE.getCode(),
						String.format(StateEnum.ERROR_BPMN_DEFINITION_OFFICIAL_STATUS_DELETE.getText(),
								isFormalDef), new Object[]{ isFormalDef } );
			}
			StringBuilder bpmDefineNames = new StringBuilder();
			if (isSuper) {
				for (BpmDefinePo bpmDefinePo : waitDelDefs) {
					// Here instances are looked up by definition key, unlike the other
					// cannotDelete, which looks them up by id. The running instances are checked
					// first, then history.
					List<BpmInstPo> bpmInstPos = bpmInstRepository.findByBpmnDefKey(bpmDefinePo.getDefKey());
					if (BeanUtils.isNotEmpty(bpmInstPos)) {
						bpmDefineNames.append(bpmDefinePo.getName()).append(",");
					} else {
						List<BpmInstHisPo> instHisList = bpmInstHisRepository.findByDefKey(bpmDefinePo.getDefKey());
						if (BeanUtils.isNotEmpty(instHisList)) {
							bpmDefineNames.append(bpmDefinePo.getName()).append(",");
						}
					}
				}
				if (bpmDefineNames.length() >0) {
					bpmDefineNames.setLength(bpmDefineNames.length() - 1);
					throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_EXISTED.getCode(),
							String.format(StateEnum.ERROR_BPMN_INSTANCE_EXISTED.getText(),
									bpmDefineNames), new Object[]{ bpmDefineNames } );
				}
			} else {
				//判断权限
				Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, "manage", true, true);
				// Each of the three checks below throws the same authority error: for an empty
				// rights map, empty authIds, or an empty per-key rights map.
				if (BeanUtils.isEmpty(actRightMap)) {
					throw new BaseException(StateEnum.ERROR_AUTHORITY_DELETE.getCode(),
							String.format(StateEnum.ERROR_AUTHORITY_DELETE.getText()), new Object[]{ } );
				}
				String authIds = actRightMap.get("authIds").toString();
				if (StringUtil.isEmpty(authIds)) {
					throw new BaseException(StateEnum.ERROR_AUTHORITY_DELETE.getCode(),
							String.format(StateEnum.ERROR_AUTHORITY_DELETE.getText()), new Object[]{ } );
				}
				// The id string is split on commas. isHaveAuth compares its parts with keys
				// wrapped in single quotes.
				String [] defIds = authIds.split(",");
				Map<String, AuthorizeRightVo> authorizeRightMap = (Map<String, AuthorizeRightVo>) actRightMap.get("authRightMap");
				if (BeanUtils.isEmpty(authorizeRightMap)) {
					throw new BaseException(StateEnum.ERROR_AUTHORITY_DELETE.getCode(),
							String.format(StateEnum.ERROR_AUTHORITY_DELETE.getText()), new Object[]{ } );
				}
				// Every definition must pass the rights check before the instance check runs.
				String noAuthName = isHaveAuth(defIds, waitDelDefs, authorizeRightMap);
				if (noAuthName.length() >0) {
					throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_PERMISSION_DELETE.getCode(),
							String.format(StateEnum.ERROR_BPMN_DEFINITION_PERMISSION_DELETE.getText(),
									noAuthName), new Object[]{ noAuthName } );
				}
				for (BpmDefinePo bpmDefinePo : waitDelDefs) {
					List<BpmInstPo> bpmInstPos = bpmInstRepository.findByBpmnDefKey(bpmDefinePo.getDefKey());
					if (BeanUtils.isNotEmpty(bpmInstPos)) {
						bpmDefineNames.append(bpmDefinePo.getName()).append(",");
					} else {
						List<BpmInstHisPo> instHisList = bpmInstHisRepository.findByDefKey(bpmDefinePo.getDefKey());
						if (BeanUtils.isNotEmpty(instHisList)) {
							bpmDefineNames.append(bpmDefinePo.getName()).append(",");
						}
					}
				}
				if (bpmDefineNames.length() >0) {
					bpmDefineNames.setLength(bpmDefineNames.length() - 1);
					// The non-super path reports existing instances under a different error code
					// from the super path.
					throw new BaseException(StateEnum.ERROR_BPMN_INSTANCE_EXISTED_CANNOT_DELETE.getCode(),
							String.format(StateEnum.ERROR_BPMN_INSTANCE_EXISTED_CANNOT_DELETE.getText(), bpmDefineNames), new Object[]{ bpmDefineNames } );
				}
			}
		} else {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NOT_EXISTED.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_NOT_EXISTED.getText(), new Object[]{ } );
		}
	}

	/**
	 * Despite its name, returns the comma-joined names of definitions whose testStatus is not
	 * exactly "test", null included. Given the statuses "test", "formal" and null, it returns the
	 * last two names.
	 */
	private String isTestStatus(List<BpmDefinePo> defPos) {
		StringBuilder defNames = new StringBuilder();
		for (BpmDefinePo bpmDefinePo : defPos) {
			if (!"test".equals(bpmDefinePo.getTestStatus())) {
				defNames.append(bpmDefinePo.getName());
				defNames.append(",");
			}
		}
		if (defNames.length() >0) {
			defNames.setLength(defNames.length() - 1);
		}
		return defNames.toString();
	}

	/**
	 * Returns the comma-joined names the user may not delete. A name is listed when its quoted key
	 * is missing from authIds, when authMap has no entry for it, or when its management delete
	 * value is not "Y".
	 */
	private String isHaveAuth(String [] authIds, List<BpmDefinePo> defPos, Map<String, AuthorizeRightVo> authMap) {
		List<String> arrays = Arrays.asList(authIds);
		StringBuilder defNames = new StringBuilder();
		for (BpmDefinePo defPo : defPos) {
			// The match uses the key in quotes. For example, defKey leave matches only the entry
			// 'leave'.
			if (!arrays.contains(StringUtil.build("'", defPo.getDefKey(), "'"))) {
				defNames.append(defPo.getName()).append(",");
			} else {
				if (BeanUtils.isEmpty(authMap.get(defPo.getDefKey()))) {
					defNames.append(defPo.getName()).append(",");
				} else {
					AuthorizeRightVo authRight = authMap.get(defPo.getDefKey());
					if (!"Y".equals(authRight.getManagementDel())) {
						defNames.append(defPo.getName()).append(",");
					}
				}
			}
		}
		if (defNames.length() > 0) {
			defNames.setLength(defNames.length() - 1);
		}
		return defNames.toString();
	}

	@Override
	public void export(List<String> idList, String realFilePath) {
		File dir = new File(realFilePath);
		// 导出的文件目录如果不存在,则先要创建该目录
		if(!dir.exists() || (dir.exists() && dir.isFile())) {
			dir.mkdirs();
		}

		for (String id : idList) {
			// Loaded with its XML so that the serialized output includes the process model.
			BpmDefinePo po = getByDefId(id, true);
			// 获取流程流转
			if(jumpRangeEnabled) {
				// Jump ranges are exported only when bpm.jump-range.open is true, and that
				// property defaults to false.
				List<BpmDefineJumpRangePo> jumpRanges = bpmDefineJumpRangeRepository.findByDefId(id);
				po.setBpmDefineJumpRangeList(jumpRanges);
			}
			// 获取动作设置
			List<BpmDefineActionSettingPo> bpmDefineActionSettings = bpmDefineActionSettingRepository.findByDefId(id);
			po.setBpmDefineActionSettingList(bpmDefineActionSettings);
			// 获取范围设置
			List<BpmUserRangePo> bpmUserRangePos = bpmUserRangeRepository.findByDefId(id);
			po.setBpmUserRangePoList(bpmUserRangePos);
			// 获取提醒信息
			List<BpmTaskReminderPo> reminders = bpmTaskReminderRepository.findByDefId(id);
			po.setReminders(reminders);
			//获取触发流程
			List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository.findByDefId(id);
			po.setTrigerFlows(trigerFlows);
			// 获取授权数据
			List<BpmAuthPo> auths = bpmAuthRepository.findByDefKey(po.getDefKey(), true);
			po.setAuths(auths);
			//获取表单权限数据
			APIResult<List<FormRightsPo>> formRightsResult = formRightsService.findByFlowKey(po.getDefKey());
			// Form rights are attached only when the remote call reports success. A failure leaves
			// them unset without stopping the export.
			if (formRightsResult.isSuccess()) {
				po.setFormRightsList(formRightsResult.getData());
			}
			//获取流程表单权限数据
			List<BpmFormRightsPo> bpmFormRights = bpmFormRightsRepository.findByDefId(id);
			po.setBpmFormRightsList(bpmFormRights);

			//获取签章配置
			List<BpmSignaturePo> signatures = bpmSignatureRepository.findByDefId(id);
			po.setBpmSignaturePoList(signatures);
			//获取数据过滤
			List<BpmFormFilterPo> filters = bpmFormFilterRepository.findByDefIdNodeId(id, null);
			po.setBpmFormFilterPoList(filters);
			//获取自动启动数据
			BpmAutoStartPo autoStartPo = bpmAutoStartRepository.getByDefId(id);
			po.setBpmAutoStart(autoStartPo);
			
			// Serialized through the XML strategy. A null result is still passed to writeFile.
			String strXml = load(po, DataFormat.XML);
            // The file name is the key, an underscore, the id and then the XML format's value. For
            // example, key leave and id 42 give leave_42 followed by "." and that value.
            String fileName = StringUtil.build(po.getDefKey(), "_", po.getDefId(), ".", DataFormat.XML.value());
            FileUtil.writeFile(StringUtil.build(realFilePath, File.separator, fileName), strXml);
		}
	}

	@Override
	public String load(BpmDefinePo po, DataFormat dataFormat) {
		// Picks the serializer registered for the format. When no strategy exists, it returns null
		// instead of throwing.
		BpmDefStrategy strategy = BpmDefStrategyFactory.get(dataFormat);
		if(BeanUtils.isEmpty(strategy))
			return null;
		
		return strategy.load(po);
	}

	@Override
	public BpmDefinePo parse(String str, DataFormat dataFormat) {
		// The reverse of load through the same strategy lookup, and also null when the format has
		// no strategy.
		BpmDefStrategy strategy = BpmDefStrategyFactory.get(dataFormat);
		if(BeanUtils.isEmpty(strategy))
			return null;
		
		return strategy.parse(str);
	}

	@Override
	public List<BpmDefinePo> queryDef(String curUser, boolean isSuper) {
		String isNeedRight = null;
		String rightType = "start";
		Map<String, Object> map = new HashMap<String, Object>();
		if (!isSuper) {
			isNeedRight = "yes";
			
			Map<String, Object> actRightMap = bpmAuthRepository.getActRightByUserId(curUser, rightType, true, true);
			String actRights = (String) actRightMap.get("authIds");
			if (StringUtil.isNotEmpty(actRights)) {
				map.put("actRights", actRights);
			}
			map.put("isNeedRight", isNeedRight);
		}
		// Super users send an empty map, so no rights parameters are applied.
		List<BpmDefinePo> list = findByKey("queryDef", "queryDefIds", map);
		if (BeanUtils.isEmpty(list)) {
			return new PageList<BpmDefinePo>();
		}
		return list;
	}
	
	/**  
	 * Description : 操作判断
	 */ 
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> operationJudgment(String defId, String defXml) {
		// Always returns a map with "result" and "message". "operation" is set on success, and
		// "cause" carries the exception on failure.
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			result.put("result", "success");
			// Without a definition id the edit is treated as new, and "pass" is returned without
			// parsing anything.
			if(BeanUtils.isEmpty(defId)) {
				//新建
				result.put("operation", "pass");
				result.put("message", "操作成功");
				return result;
			}
			// Both XML documents are parsed into maps of flow elements, which are then compared.
			if(StringUtil.isNotEmpty(defXml)) {
				Definitions definition = BpmnXmlUtil.getDefinitionsByXml(defXml);
				com.lc.ibps.bpmn.core.xml.element.Process process = BpmnXmlUtil.getProcess(definition);
				List<JAXBElement<? extends FlowElement>> flowElements = process.getFlowElement();
				Map<String, FlowElement> flowElementMap = BpmnXmlUtil.getFlowElementMap(flowElements);
								
				//获取数据库数据
				BpmDefinePo oldDef = getByDefId(defId,true);
				//新增
				if(BeanUtils.isEmpty(oldDef)) {
					// An id with no stored definition is also treated as new and passes.
					result.put("operation", "pass");
					result.put("message", "操作成功");
					return result;
				}
				// The stored model is read from the record's bpmnXml, which is available because
				// the record was loaded with its XML.
				Definitions oldDefinition = BpmnXmlUtil.getDefinitionsByXml(oldDef.getBpmnXml());
				com.lc.ibps.bpmn.core.xml.element.Process oldProcess = BpmnXmlUtil.getProcess(oldDefinition);
				List<JAXBElement<? extends FlowElement>> oldFlowElements = oldProcess.getFlowElement();
				Map<String, FlowElement> oldFlowElementMap = BpmnXmlUtil.getFlowElementMap(oldFlowElements);
				//判断节点数量变化
				if(flowElementMap.keySet().containsAll(oldFlowElementMap.keySet())
						&& flowElementMap.size() == oldFlowElementMap.size()) {
					
					//节点类型变化
					for(String flowKey : flowElementMap.keySet()) {
						// Reached only when the key sets are identical. Any node whose element
						// class changed, for example a user task that became a script task, gives
						// "Operation-Update".
						if(!flowElementMap.get(flowKey).getClass().getName().equals(oldFlowElementMap.get(flowKey).getClass().getName())) {
							result.put("operation", "Operation-Update");
							result.put("message", "操作成功");
							return result;
						}
					}
					
					//无节点变化
					result.put("operation", "pass");
					result.put("message", "操作成功");
					return result;
					
				}else if(flowElementMap.size() < oldFlowElementMap.size()) {
					// Fewer nodes than before gives "Operation-Del". Three old nodes and two new
					// ones is a deletion even if a key was also renamed.
					result.put("operation", "Operation-Del");
					result.put("message", "操作成功");
					return result;
					
				}else if(flowElementMap.size() > oldFlowElementMap.size()) {
					// More nodes than before gives "Operation-Add".
					result.put("operation", "Operation-Add");
					result.put("message", "操作成功");
					return result;
					
				}else {
					// Equal counts with different keys gives "Operation-Update". For example,
					// {start, a, end} changed to {start, b, end}.
					result.put("operation", "Operation-Update");
					result.put("message", "操作成功");
					return result;
				}
				
			}else {
				//未传入XML
				result.put("operation", "pass");
				// Without new XML nothing can be compared, so the edit passes.
				result.put("message", "操作成功");
				return result;
			}
			
		}catch (Exception e) {
			// Any exception, including a parse failure, is converted into a "failed" result
			// instead of being thrown.
			result.put("result", "failed");
			result.put("message", "操作失败");
			result.put("cause", e);
			logger.warn("操作失败，" + e.getMessage(),e);
		}
		return result;
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... boCodes) {
		// Passes the code array as one statement parameter to the base find helper.
		List<BpmDefinePo> list = this.findByKey("findByBoCodes", "findIdsByBoCodes", b().a("boCodes", boCodes).p());
		return list;	
	}

	@Override
	public List<BpmDefinePo> findByBoCodeVersion(String boCode, int version) {
		// Matches on the code and the exact version together.
		List<BpmDefinePo> list = this.findByKey("findByBoCodeVersion", "findIdsByBoCodeVersion", b().a("boCode", boCode).a("version", version).p());
		return list;
	}


	@Override
	public boolean isDefKeyExists(String defId, String defKey) {
		// True when the counting statement finds at least one row for this id and key pair.
		return bpmDefineQueryDao.countByKey("isDefKeyExists", b().a("defId", defId).a("defKey", defKey).p()) > 0;
	}


	@Override
	public List<BpmDefinePo> findByDefKeys(List<String> defKeys) {
		// The whole key list is passed as one statement parameter.
		List<BpmDefinePo> list = this.findByKey("findByDefKeys", "findIdsByDefKeys", b().a("defKeys", defKeys).p());
		return list;	
	}


	@Override
	public List<BpmDefinePo> findByParentDefIds(List<String> defIds) {
		// The statement keys used here are the singular "ParentDefId" forms, even though the
		// method takes a list of ids.
		List<BpmDefinePo> list = this.findByKey("findByParentDefId", "findIdsByParentDefId", b().a("defIds", defIds).p());
		return list;
	}
	
	@Override
	public List<BpmDefinePo> findByParentDefKeys(List<String> defKeys) {
		// Finds definitions by a list of parent keys.
		List<BpmDefinePo> list = this.findByKey("findByParentDefKeys", "findIdsByParentDefKeys", b().a("defKeys", defKeys).p());
		return list;
	}

	@Override
	public Map<String, BpmDefinePo> findBpmDefineMessageByIds(List<String> defIds) {
		// Keyed by definition id. The icon fields of child definitions are overwritten with their
		// parent's before the map is built.
		Map<String, BpmDefinePo> bpmDefinePoMap = new HashMap<String, BpmDefinePo>();
		List<BpmDefinePo> bpmDefinePos = findByIds(defIds);
		// Runs before the empty check, on the list returned by findByIds.
		loadCallActivitiIconMessage(bpmDefinePos);
		if (BeanUtils.isNotEmpty(bpmDefinePos)) {
			for (BpmDefinePo bpmDefinePo : bpmDefinePos) {
				bpmDefinePoMap.put(bpmDefinePo.getId(), bpmDefinePo);
			}
		}
		return bpmDefinePoMap;
	}

	@Override
	public Map<String, BpmDefinePo> findApproveDefIconByInstIds(List<String> instIds) {
		Map<String, BpmDefinePo> map = new HashMap<String, BpmDefinePo>();
		// The same statement key serves as both the list key and the id key.
		List<BpmDefinePo> list = findByKey("findApproveDefIconByInstIds", "findApproveDefIconByInstIds", b().a("instIds", instIds).p());
		if (BeanUtils.isNotEmpty(list)) {
			for (BpmDefinePo bpmDefinePo : list) {
				// Keyed by the row's procDefInstId. When two rows share one, the later row
				// replaces the earlier.
				map.put(bpmDefinePo.getProcDefInstId(), bpmDefinePo);
			}
		}
		return map;
	}


	@Override
	public Map<String, BpmDefinePo> findTaskChangeDefIconByInstIds(List<String> instIds) {
		Map<String, BpmDefinePo> map = new HashMap<String, BpmDefinePo>();
		// Works the same way as findApproveDefIconByInstIds, but with the task-change statement.
		List<BpmDefinePo> list = findByKey("findTaskChangeDefIconByInstIds", "findTaskChangeDefIconByInstIds", b().a("instIds", instIds).p());
		if (BeanUtils.isNotEmpty(list)) {
			for (BpmDefinePo bpmDefinePo : list) {
				map.put(bpmDefinePo.getProcDefInstId(), bpmDefinePo);
			}
		}
		return map;
	}

	// 子流程定义沿用父流程定义的图标
	private void loadCallActivitiIconMessage(List<BpmDefinePo> bpmDefines) {
		// Collects the non-blank parent ids so that all parents are fetched in a single findByIds
		// call.
		List<String> parentIds = new ArrayList<String>();
		for (BpmDefinePo bpmDefine : bpmDefines) {
			String parentId = bpmDefine.getParentDefId();
			if (StringUtil.isNotBlank(parentId)) {
				parentIds.add(parentId);
			}
		}
		if (BeanUtils.isNotEmpty(parentIds)) {
			// A definition whose parent is not among the rows returned keeps its own icon.
			List<BpmDefinePo> parents = findByIds(parentIds);
			for (BpmDefinePo bpmDefine : bpmDefines) {
				String parentId = bpmDefine.getParentDefId();
				if (StringUtil.isBlank(parentId)) {
					continue;
				}
				for (BpmDefinePo parentPo : parents) {
					// Scans the parent list linearly for each child and stops at the first id
					// match, so icon and background colour always come from the same parent.
					if (parentPo.getId().equals(parentId)) {
						bpmDefine.setIcon(parentPo.getIcon());
						bpmDefine.setIconBgColor(parentPo.getIconBgColor());
						break;
					}
				}
			}
		}
	}

}
