/*
 * Spring-managed domain object that plugs UrlFormPo persistence into the shared AbstractDomain
 * base. Its overrides supply the base with the write and read DAOs, the entity class, the cache
 * name and the update-log switch. Both DAOs arrive through setter injection, so the DAO getters
 * return null until Spring has wired the bean.
 */
package com.lc.ibps.bpmn.demo.domain;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.demo.persistence.dao.UrlFormDao;
import com.lc.ibps.bpmn.demo.persistence.dao.UrlFormQueryDao;
import com.lc.ibps.bpmn.demo.persistence.entity.UrlFormPo;

/**
 * 自定义url表单领域对象
 */
@Service
public class UrlForm extends AbstractDomain<String, UrlFormPo> {

	private static final long serialVersionUID = 1L;

	private UrlFormDao urlFormDao;
	private UrlFormQueryDao urlFormQueryDao;

	@Autowired
	public void setUrlFormDao(UrlFormDao urlFormDao) {
		this.urlFormDao = urlFormDao;
	}

	@Autowired
	public void setUrlFormQueryDao(UrlFormQueryDao urlFormQueryDao) {
		this.urlFormQueryDao = urlFormQueryDao;
	}

	@Override
	protected void init() {

	}

	@Override
	public Class<UrlFormPo> getPoClass() {
		return UrlFormPo.class;
	}

	@Override
	protected IDao<String, UrlFormPo> getInternalDao() {
		return urlFormDao;
	}

	@Override
	protected IQueryDao<String, UrlFormPo> getInternalQueryDao() {
		return urlFormQueryDao;
	}

	/**
	 * Cached UrlFormPo values are kept under the "ibps.sys" name; changing it changes where they
	 * are stored and looked up.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.sys";
	}

	/**
	 * Returning false switches the base class's update logging off for this entity.
	 */
	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}
}
