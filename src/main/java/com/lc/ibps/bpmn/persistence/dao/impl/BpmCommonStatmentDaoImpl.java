package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：常用语 DAO实现
 * </pre>
 */
@Repository
public class BpmCommonStatmentDaoImpl extends MyBatisDaoImpl<String, BpmCommonStatmentPo> implements BpmCommonStatmentDao {

	private static final long serialVersionUID = 1L;

	@Override
    public String getNamespace() {
        // The namespace equals BpmCommonStatmentPo's full class name; the mapper must declare the
        // same string.
        return BpmCommonStatmentPo.class.getName();
    }

}
