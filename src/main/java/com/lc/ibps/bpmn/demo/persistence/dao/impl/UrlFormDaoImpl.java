/*
 * MyBatis write DAO for UrlFormPo whose statement namespace is the entity's fully qualified class
 * name.
 */
package com.lc.ibps.bpmn.demo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.demo.persistence.dao.UrlFormDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单 Dao 实现
 */
@Repository
public class UrlFormDaoImpl extends MyBatisDaoImpl<String, UrlFormPo> implements UrlFormDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Moving or renaming UrlFormPo changes this namespace, and the mapper's namespace must follow
	 * it.
	 */
	@Override
	public String getNamespace() {
		return UrlFormPo.class.getName();
	}
}
