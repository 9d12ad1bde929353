/*
 * Spring-managed BpmAuth repository that reads through BpmAuthQueryDao for base operations and
 * uses BpmAuthDefRepository for the two custom queries. getActRightByUserId gathers the definition
 * rows a user is authorised for, drops blank and repeated definition keys, and returns a map
 * holding a quoted comma list of keys and an ordered key-to-rights map. findByDefKey goes the
 * other way: it takes the rows for one definition key, loads each parent BpmAuth through the
 * inherited get, and can attach that auth's full rights list.
 */
package com.lc.ibps.bpmn.repository.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;

/**
 * BpmAuth 仓库实现
 */
@Repository
public class BpmAuthRepositoryImpl extends AbstractRepository<String, BpmAuthPo, BpmAuth> implements BpmAuthRepository {

	/**
	 * Set through the autowired setter below and handed to the base class through getQueryDao.
	 */
	private BpmAuthQueryDao bpmAuthQueryDao;

	@Autowired
	public void setBpmAuthQueryDao(BpmAuthQueryDao bpmAuthQueryDao) {
		this.bpmAuthQueryDao = bpmAuthQueryDao;
	}

	@Override
	public Class<BpmAuthPo> getPoClass() {
		return BpmAuthPo.class;
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getQueryDao() {
		return bpmAuthQueryDao;
	}

	/**
	 * Fixed cache name string this repository reports to AbstractRepository.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.auth";
	}

	/**
	 * Injected by setter; both custom queries depend on it, so neither works until Spring has
	 * wired it.
	 */
	private BpmAuthDefRepository bpmAuthDefRepository;

	@Autowired
	public void setBpmAuthDefRepository(BpmAuthDefRepository bpmAuthDefRepository) {
		this.bpmAuthDefRepository = bpmAuthDefRepository;
	}

	/**
	 * 当前用户被授权的流程：authIds 为以逗号分隔的带单引号流程key（用于 SQL in），
	 * authRightMap 为 流程key -> 授权权限
	 */
	@Override
	public Map<String, Object> getActRightByUserId(String userId, String rightType, boolean isNeedRight, boolean isNeedMap) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Every authorisation row for this user and rightType; the loop then drops blank and
		// repeated definition keys.
		List<BpmAuthDefPo> defs = bpmAuthDefRepository.findByUserIdFilter(userId, rightType);
		// A LinkedHashMap keeps keys in first-seen order, so the map and the authIds string list
		// keys in the same order.
		Map<String, AuthorizeRightVo> authRightMap = new LinkedHashMap<String, AuthorizeRightVo>();
		StringBuilder authIds = new StringBuilder();
		if (BeanUtils.isNotEmpty(defs)) {
			for (BpmAuthDefPo def : defs) {
				String defKey = def.getDefKey();
				// Skips blank keys, and any key already in the map, so each key enters authIds
				// once. Example: keys a, b, a, blank give authIds 'a','b' and a map holding a and
				// b.
				if (StringUtil.isBlank(defKey) || authRightMap.containsKey(defKey)) {
					continue;
				}
				// A comma is written only before the second and later keys, so there is no leading
				// or trailing comma.
				if (authIds.length() > 0) {
					authIds.append(",");
				}
				authIds.append("'").append(defKey).append("'");
				AuthorizeRightVo vo = new AuthorizeRightVo();
				// When isNeedRight is false the entry is a bare AuthorizeRightVo; otherwise the
				// flag Y and rightType are passed to it.
				if (isNeedRight) {
					vo.setRightByAuthorizeType("Y", rightType);
				}
				authRightMap.put(defKey, vo);
			}
		}
		// With no rows, authIds is an empty string and authRightMap is an empty map; the result
		// map itself is never null.
		result.put("authIds", authIds.toString());
		// isNeedMap 为 false 时调用方也会读取该映射，统一返回
		result.put("authRightMap", authRightMap);
		return result;
	}

	@Override
	public List<BpmAuthPo> findByDefKey(String defKey, boolean needRights) {
		// Rows for the definition key; each row's authId leads to one BpmAuth.
		List<BpmAuthDefPo> defs = bpmAuthDefRepository.findByDefKey(defKey);
		List<BpmAuthPo> auths = new ArrayList<BpmAuthPo>();
		// With no rows, an empty list is returned instead of null.
		if (BeanUtils.isEmpty(defs)) {
			return auths;
		}
		for (BpmAuthDefPo def : defs) {
			// One get per row with no grouping by authId, so two rows that share an authId add
			// that auth to the result twice.
			BpmAuthPo auth = get(def.getAuthId());
			// Rows whose auth no longer loads are skipped instead of failing the whole call.
			if (auth == null) {
				continue;
			}
			if (needRights) {
				// Replaces the auth's rights list with every row for that auth id, not just the
				// rows for the requested definition key.
				auth.setRightsDefList(bpmAuthDefRepository.findByAuthId(auth.getId()));
			}
			auths.add(auth);
		}
		return auths;
	}
}
