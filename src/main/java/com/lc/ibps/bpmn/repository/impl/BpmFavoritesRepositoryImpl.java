/*
 * Finds a user's process favorites, either by definition or the latest one, in two steps. A DAO
 * query returns a record holding the id, and the inherited get then loads that id in full. An
 * overload takes the same inputs as a map. findByKey runs any named DAO query and converts its
 * results with the inherited transferPoList.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * <pre> 	
 * 描述：流程收藏表 处理实现类
 * </pre>
 */
@Repository
public class BpmFavoritesRepositoryImpl extends AbstractRepository<String,BpmFavoritesPo,BpmFavorites> implements BpmFavoritesRepository {

	private BpmFavoritesQueryDao bpmFavoritesQueryDao;

	@Autowired
	public void setBpmFavoritesQueryDao(BpmFavoritesQueryDao bpmFavoritesQueryDao) {
		this.bpmFavoritesQueryDao = bpmFavoritesQueryDao;
	}

	public Class<BpmFavoritesPo> getPoClass() {
		return BpmFavoritesPo.class;
	}

	@Override
	protected IQueryDao<String, BpmFavoritesPo> getQueryDao() {
		return bpmFavoritesQueryDao;
	}

	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(String curUser, String defId) {
		// Matches on current user id and definition id. An empty hit means that user has no
		// favorite for that definition, and null is returned without calling get.
		BpmFavoritesPo bpmFavoritesPo = this.bpmFavoritesQueryDao.getByKey(
				"getIdByDefIdCreateBy", b()
				.a("currentUserId", curUser)
				.a("defId", defId).p());
		if(BeanUtils.isEmpty(bpmFavoritesPo)) return null;
		return this.get(bpmFavoritesPo.getId());

	}

	@Override
	public BpmFavoritesPo getLastByCreateBy(String currentUserId) {
		// Here the user id is passed as the whole parameter rather than inside a map.
		BpmFavoritesPo bpmFavoritesPo = this.bpmFavoritesQueryDao.getByKey(
				"getIdLastByCreateBy", currentUserId);
		if(BeanUtils.isEmpty(bpmFavoritesPo)) return null;
		return this.get(bpmFavoritesPo.getId());
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(Map<String, Object> params) {
		// Reads currentUserId and defId from the map, turns each into text with String.valueOf,
		// and delegates to the two-string form.
		return getByDefIdCreateBy(String.valueOf(params.get("currentUserId")), String.valueOf(params.get("defId")));
	}

	@Override
	public List<BpmFavoritesPo> findByKey(String sqlKey, Map<String, Object> params) {
		// Overrides findByKey with a single-key form; the DAO list goes through transferPoList
		// instead of being returned directly.
		List<BpmFavoritesPo> idList = bpmFavoritesQueryDao.findByKey(sqlKey, params);
		return this.transferPoList(idList);
	}
}
