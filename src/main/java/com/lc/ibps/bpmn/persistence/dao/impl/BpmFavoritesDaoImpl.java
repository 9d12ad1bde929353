package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程收藏 DAO实现
 * </pre>
 */
@Repository
public class BpmFavoritesDaoImpl extends MyBatisDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmFavoritesQueryDaoImpl, because both use
        // BpmFavoritesPo's fully qualified class name.
        return BpmFavoritesPo.class.getName();
    }

}
