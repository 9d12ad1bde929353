/*
 * Declares a String-keyed repository for BpmFavorites, adding lookups by user with definition id
 * and the latest favorite created by a user.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import java.util.Map;

public interface BpmFavoritesRepository extends IRepository<String, BpmFavoritesPo, BpmFavorites> {

	BpmFavoritesPo getByDefIdCreateBy(String curUser, String defId);

	BpmFavoritesPo getLastByCreateBy(String currentUserId);

	/**
	 * Map-based overload of getByDefIdCreateBy for callers that pass the criteria as named
	 * parameters.
	 */
	BpmFavoritesPo getByDefIdCreateBy(Map<String, Object> params);
}
