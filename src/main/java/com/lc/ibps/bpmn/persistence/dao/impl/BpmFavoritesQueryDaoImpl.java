package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程收藏 DAO实现
 * </pre>
 */
@Repository
public class BpmFavoritesQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesQueryDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // This shares its namespace with BpmFavoritesDaoImpl, because both use BpmFavoritesPo's
        // fully qualified class name.
        return BpmFavoritesPo.class.getName();
    }

}
