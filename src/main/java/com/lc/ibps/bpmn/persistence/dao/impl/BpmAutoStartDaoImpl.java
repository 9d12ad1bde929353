/*
 * MyBatis DAO built on MyBatisDaoImpl for auto-start records that adds nothing to the inherited
 * operations beyond naming the namespace as the entity class's fully qualified name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：BPM_AUTO_START DAO接口
 * </pre>
 */
@Repository
public class BpmAutoStartDaoImpl extends MyBatisDaoImpl<String, BpmAutoStartPo> implements BpmAutoStartDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        return BpmAutoStartPo.class.getName();
    }

}
