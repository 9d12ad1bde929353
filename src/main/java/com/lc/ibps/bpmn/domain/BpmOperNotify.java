/*
 * Manages process notification records together with their recipient rows. Both creating and
 * saveCascade stamp each recipient with the parent's id and batch-create the recipients through
 * BpmOperNotifyRecer. Single-record lookups go through the repository's loadCascade. Cascade
 * deletion clears recipients before parents, and read() marks a notification as read for one user
 * id.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.repository.BpmOperNotifyRepository;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程办理提醒表业务对象
 * </pre>
 *
 */
@Service
public class BpmOperNotify extends AbstractDomain<String, BpmOperNotifyPo> {

	private static final long serialVersionUID = -473945811681718110L;
	
	private BpmOperNotifyDao bpmOperNotifyDao;
	
	private BpmOperNotifyQueryDao bpmOperNotifyQueryDao;
	
	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao;
	
	private BpmOperNotifyRecer bpmOperNotifyRecer;
	
	private BpmOperNotifyRepository bpmOperNotifyRepository;

	@Autowired
	public void setBpmOperNotifyDao(BpmOperNotifyDao bpmOperNotifyDao) {
		this.bpmOperNotifyDao = bpmOperNotifyDao;
	}

	@Autowired
	public void setBpmOperNotifyQueryDao(BpmOperNotifyQueryDao bpmOperNotifyQueryDao) {
		this.bpmOperNotifyQueryDao = bpmOperNotifyQueryDao;
	}
	
	@Autowired
	public void setBpmOperNotifyRecerDao(BpmOperNotifyRecerDao bpmOperNotifyRecerDao) {
		this.bpmOperNotifyRecerDao = bpmOperNotifyRecerDao;
	}
	
	@Autowired
	public void setBpmOperNotifyRecer(BpmOperNotifyRecer bpmOperNotifyRecer) {
		this.bpmOperNotifyRecer = bpmOperNotifyRecer;
	}
	
	@Autowired
	public void setBpmOperNotifyRepository(BpmOperNotifyRepository bpmOperNotifyRepository) {
		this.bpmOperNotifyRepository = bpmOperNotifyRepository;
	}

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmOperNotifyPo> getPoClass() {
		return BpmOperNotifyPo.class;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyPo> getInternalQueryDao() {
		return bpmOperNotifyQueryDao;
	}

	@Override
	protected IDao<String, BpmOperNotifyPo> getInternalDao() {
		return bpmOperNotifyDao;
	}
	
	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}
	
	/**
	 * Marked transient so it is left out of serialization. Each lookup delegates to loadCascade,
	 * so the base class gets the record together with its recipients.
	 */
	private transient Function<String, BpmOperNotifyPo> functionGet = new Function<String, BpmOperNotifyPo>() {
		@Override
		public BpmOperNotifyPo apply(String t) {
			return bpmOperNotifyRepository.loadCascade(t);
		}
	};
	
	@Override
	protected Function<String, BpmOperNotifyPo> getInternalFunctionGet() {
		// Registers the function with the base class before handing it back.
		setFunctionGet(functionGet);
		return functionGet;
	}
	
	@Override
	protected void createInternal(BpmOperNotifyPo notifyPo) {
		// The parent is created first, and only then is its getId() copied into each recipient
		// before the batch insert.
		super.createInternal(notifyPo);
		if(BeanUtils.isNotEmpty(notifyPo.getBpmOperNotifyRecerPoList())) {
		 	for(BpmOperNotifyRecerPo bpmOperNotifyRecerPo : notifyPo.getBpmOperNotifyRecerPoList()) {
		 		bpmOperNotifyRecerPo.setNotifyId(notifyPo.getId());
		 	}
		 	bpmOperNotifyRecer.createBatch(notifyPo.getBpmOperNotifyRecerPoList());
	 	}
	}
	
	/**
	 * 保存
	 * 
	 * @param notifyPo
	 */
	public void saveCascade(BpmOperNotifyPo notifyPo) {
		// When isDelBeforeSave is not set, existing recipients are kept and the listed ones are
		// added to them. When it is set, the old recipients are cleared first.
		save(notifyPo);
		if (notifyPo.isDelBeforeSave()) {
			bpmOperNotifyRecerDao.deleteByMainId(notifyPo.getId());
		}
		if(BeanUtils.isNotEmpty(notifyPo.getBpmOperNotifyRecerPoList())) {
		 	for(BpmOperNotifyRecerPo bpmOperNotifyRecerPo : notifyPo.getBpmOperNotifyRecerPoList()) {
		 		bpmOperNotifyRecerPo.setNotifyId(notifyPo.getId());
		 	}
		 	bpmOperNotifyRecer.createBatch(notifyPo.getBpmOperNotifyRecerPoList());
	 	}
	}
	
	/**
	 * 删除 BpmOperNotifyPo 以及对应的级联子表数据
	 * @param ids
	 */
	public void deleteByIdsCascade(String[] ids) {
		// Recipient rows are deleted for each id before the parents are deleted in one call.
		for(String id:ids){
			bpmOperNotifyRecerDao.deleteByMainId(id);
		}
		deleteByIds(ids);
	}
	
	/**
	 * 移除提醒消息：将阅读者对此消息进行阅读
	 * @param id
	 * @param uid
	 */
	public void read(String id, String uid){
		bpmOperNotifyRecerDao.read(id,uid);
	}
	
	/**
	 * 批量移除提醒消息：将阅读者对此消息进行阅读
	 * @param ids
	 * @param uid
	 */
	public void read(String[] ids, String uid){
		// A null or empty array returns without doing anything.
		if(BeanUtils.isEmpty(ids)){
			return;
		}
		for(String id:ids){
			read(id, uid);
		}
	}
}
