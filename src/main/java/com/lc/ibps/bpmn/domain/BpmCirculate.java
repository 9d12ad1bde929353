/*
 * Manages circulation notices and their receiver rows. Writes cascade to the receivers through the
 * BpmCirculateRecer domain service. An update reconciles the stored receivers against the incoming
 * list: new receivers are inserted, every listed receiver is updated, and receivers left out are
 * deleted. Single reads load a notice with its receivers via loadCascade. Marking notices as read
 * is delegated per notice id to the receiver service.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCirculateQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculatePo;
import com.lc.ibps.bpmn.persistence.entity.BpmCirculateRecerPo;
import com.lc.ibps.bpmn.repository.BpmCirculateRecerRepository;
import com.lc.ibps.bpmn.repository.BpmCirculateRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** 
 * 对象功能:传阅单 Service类
 */
@Service
@Transactional 
public class BpmCirculate extends AbstractDomain<String,BpmCirculatePo> {
	private static final long serialVersionUID = 1L;
	private BpmCirculateDao bpmCirculateDao;
	private BpmCirculateQueryDao bpmCirculateQueryDao;

	private BpmCirculateRepository bpmCirculateRepository;
    @Autowired
    public void setBpmCirculateDao(BpmCirculateDao bpmCirculateDao) {
    	this.bpmCirculateDao = bpmCirculateDao;
    }
    @Autowired
    public void setBpmCirculateQueryDao(BpmCirculateQueryDao bpmCirculateQueryDao)
    {
    	this.bpmCirculateQueryDao = bpmCirculateQueryDao;
    }
    @Autowired
    public void setBpmCirculateRepository(BpmCirculateRepository bpmCirculateRepository) {
		this.bpmCirculateRepository = bpmCirculateRepository;
	}

	@Override
	protected void init() {
		
	}
	
	@Override
	public Class<BpmCirculatePo> getPoClass() {
		return BpmCirculatePo.class;
	}

	@Override
	protected IQueryDao<String, BpmCirculatePo> getInternalQueryDao() {
		return bpmCirculateQueryDao;
	}

	@Override
	protected IDao<String, BpmCirculatePo> getInternalDao() {
		return bpmCirculateDao;
	}

	/**
	 * Receiver domain service; every receiver write and every read-marking goes through it.
	 */
	private BpmCirculateRecer bpmCirculateRecer;
    @Autowired
    public void setBpmCirculateRecer(BpmCirculateRecer bpmCirculateRecer) {
    	this.bpmCirculateRecer=bpmCirculateRecer;
	}
	
	private BpmCirculateRecerRepository bpmCirculateRecerRepository;
    @Autowired
	public void setBpmCirculateRecerRepository(BpmCirculateRecerRepository bpmCirculateRecerRepository) {
		this.bpmCirculateRecerRepository = bpmCirculateRecerRepository;
	}
	@Override
	public String getInternalCacheName() {
		return "bpmCirculate";
	}
	
	/**
	 * Created once per instance and marked transient so it is not serialized; every call to
	 * getInternalFunctionGet registers this same loader.
	 */
	private transient Function<String, BpmCirculatePo> functionGet = new Function<String, BpmCirculatePo>() {

		@Override
		public BpmCirculatePo apply(String t) {
			return bpmCirculateRepository.loadCascade(t);
		}
	};
	protected Function<String, BpmCirculatePo> getInternalFunctionGet() {
		this.setFunctionGet(functionGet);
		return functionGet;
	}
	
	@Override
	protected void createInternal(BpmCirculatePo bpmCirculatePo) {
    	super.createInternal(bpmCirculatePo);
    	// Receivers keep any id they came with; only notifyId is set, to the parent's id read
    	// after the parent write.
    	List<BpmCirculateRecerPo> bpmCirculateRecerPos = bpmCirculatePo.getBpmCirculateRecerPoList();
    	if(BeanUtils.isNotEmpty(bpmCirculateRecerPos)){
    		for (BpmCirculateRecerPo recerPo : bpmCirculateRecerPos) {
				recerPo.setNotifyId(bpmCirculatePo.getId());
			}
    		bpmCirculateRecer.createBatch(bpmCirculateRecerPos);
    	}
	}
	@Override
	protected void updateInternal(BpmCirculatePo bpmCirculatePo) {
		super.updateInternal(bpmCirculatePo);
		List<BpmCirculateRecerPo> bpmCirculateRecerPos = bpmCirculatePo.getBpmCirculateRecerPoList();
		String bpmCirculateRecerPoMainId=null;
			bpmCirculateRecerPoMainId=bpmCirculatePo.getId();
		if(BeanUtils.isNotEmpty(bpmCirculateRecerPos)){
			List<BpmCirculateRecerPo> addBpmCirculateRecerPos=new ArrayList<BpmCirculateRecerPo>();
			List<String> bpmCirculateRecerPoIds=new ArrayList<String>();
			for (Iterator<BpmCirculateRecerPo> bpmCirculateRecerPoIt = bpmCirculateRecerPos.iterator(); bpmCirculateRecerPoIt.hasNext();) {
				BpmCirculateRecerPo bpmCirculateRecerPo = bpmCirculateRecerPoIt.next();
				// A receiver counts as new when no stored row matches its id. A blank id gets a
				// generated id, while notifyId stays as it came in. The id list gathers every
				// listed receiver, so the delete below keeps exactly those.
				BpmCirculateRecerPo bpmCirculateRecerPo0 = bpmCirculateRecerRepository.get(bpmCirculateRecerPo.getId());
				if(!BeanUtils.isNotEmpty(bpmCirculateRecerPo0)){
					if(StringUtil.isBlank(bpmCirculateRecerPo.getId())){
						bpmCirculateRecerPo.setId(getIdGenerator().getId());
					}
					addBpmCirculateRecerPos.add(bpmCirculateRecerPo);
					bpmCirculateRecerPoIds.add(bpmCirculateRecerPo.getId());
				}else{
					bpmCirculateRecerPoIds.add(bpmCirculateRecerPo0.getId());
				}
			}
			if(BeanUtils.isNotEmpty(addBpmCirculateRecerPos)){
				bpmCirculateRecer.createBatch(addBpmCirculateRecerPos);
			}
			if(BeanUtils.isNotEmpty(bpmCirculateRecerPos)){
				// Runs over the full incoming list, including the receivers just created.
				bpmCirculateRecer.updateBatch(bpmCirculateRecerPos);
			}
			// Deletes stored receivers of this notice whose ids are not in the collected list.
			bpmCirculateRecer.deleteByMainIdNotIds(bpmCirculateRecerPoMainId, bpmCirculateRecerPoIds);
		}else{
			// A null or empty receiver list deletes all receivers of the notice.
			bpmCirculateRecer.deleteByMainId(bpmCirculateRecerPoMainId);
		}
	}

	public void saveCascade(BpmCirculatePo bpmCirculatePo) {
		// Runs before notifyId is copied, so each receiver is linked to the id the notice ends up
		// with.
		autoId(bpmCirculatePo);
		if(BeanUtils.isNotEmpty(bpmCirculatePo.getBpmCirculateRecerPoList())){
	    	for (BpmCirculateRecerPo bpmCirculateRecerPo : bpmCirculatePo.getBpmCirculateRecerPoList()) {
	    		bpmCirculateRecerPo.setNotifyId(bpmCirculatePo.getId());
			}
    	}
		this.save(bpmCirculatePo);
	}
	public void deleteByIdsCascade(String[] ids){
		// Receivers are removed for each id that resolves to a stored notice; then all the given
		// ids go to deleteByIds. The array must not be null.
		for (String id : ids) {
			BpmCirculatePo po = bpmCirculateRepository.get(id);
			 if(BeanUtils.isNotEmpty(po)){
				 if(BeanUtils.isNotEmpty(po.getId())){
					 bpmCirculateRecer.deleteByMainId(po.getId());
				 }
			 }
		}
		this.deleteByIds(ids);
	}

	public void read(String[] ids, String userId) {
		// A null or empty array returns at once; otherwise each id is marked read for the user,
		// one at a time.
		if(BeanUtils.isEmpty(ids)) return;
		for(String id:ids){
			read(id,userId);
		}
	}
	public void read(String id, String uid) {
		// The notice id and user id are passed unchanged to the receiver service.
		bpmCirculateRecer.read(id, uid);
	}
}
