/*
 * MyBatis read DAO for UrlFormPo, resolving its statements under the same namespace as the write
 * DAO.
 */
package com.lc.ibps.bpmn.demo.persistence.dao.impl;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.demo.persistence.dao.UrlFormQueryDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单 QueryDao 实现
 */
@Repository
public class UrlFormQueryDaoImpl extends MyBatisQueryDaoImpl<String, UrlFormPo> implements UrlFormQueryDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches UrlFormDaoImpl, so reads and writes both resolve against the mapper named after
	 * UrlFormPo.
	 */
	@Override
	public String getNamespace() {
		return UrlFormPo.class.getName();
	}
}
