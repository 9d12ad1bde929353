/*
 * Keeps one automatic-start rule per process definition, along with that rule's job rows.
 * Creating, updating or deleting a rule also writes its jobs through the BpmAutoStartJob domain
 * service. An update reconciles the stored jobs against the incoming list: new jobs are inserted,
 * every listed job is updated, and jobs left out of the list are deleted. save(defId, global)
 * turns the definition's global autoStart text into a rule, then creates, replaces or removes the
 * stored rule for that definition. Import and copy both create a fresh rule for another definition
 * id. Single reads go through the repository's loadCascade.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAutoStartQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAutoStartJobRepository;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.utils.BpmAutoStartUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IFormDefService;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** 
 * 对象功能:流程自动启动 service类
 */
@Service
@Transactional 
public class BpmAutoStart extends AbstractDomain<String,BpmAutoStartPo> {
    private static final long serialVersionUID = 1L;
    private BpmAutoStartDao bpmAutoStartDao;
    private BpmAutoStartQueryDao bpmAutoStartQueryDao;

    private BpmAutoStartRepository bpmAutoStartRepository;

    private BpmAutoStartJobRepository bpmAutoStartJobRepository;
    private IBoDefService boDefService;
    private IFormDefService formDefService;

    @Autowired
    public void setBpmAutoStartDao(BpmAutoStartDao bpmAutoStartDao)
    {
        this.bpmAutoStartDao=bpmAutoStartDao;
    }
    @Autowired
    public void setBpmAutoStartQueryDao(BpmAutoStartQueryDao bpmAutoStartQueryDao)
    {
        this.bpmAutoStartQueryDao = bpmAutoStartQueryDao;
    }
    @Autowired
    public void setBpmAutoStartRepository(BpmAutoStartRepository bpmAutoStartRepository) {
        this.bpmAutoStartRepository = bpmAutoStartRepository;
	}
    @Autowired
    @Lazy
    public void setBoDefService(IBoDefService boDefService) {
        this.boDefService = boDefService;
    }
    @Autowired
    @Lazy
    public void setFormDefService(IFormDefService formDefService) {
        this.formDefService = formDefService;
    }

    @Override
    protected void init() {}

    @Override
    public Class<BpmAutoStartPo> getPoClass() {
        return BpmAutoStartPo.class;
    }

	@Override
    protected IQueryDao<String, BpmAutoStartPo> getInternalQueryDao() {
    	return bpmAutoStartQueryDao;
	}
	@Override
    protected IDao<String, BpmAutoStartPo> getInternalDao() {
    	return bpmAutoStartDao;
    }
    
	/**
	 * Returns the cache region that the inherited caching uses for this domain's entities.
	 */
	@Override
    public String getInternalCacheName(){
    	return "ibps.bpm.def"; 
    }

	/**
	 * Domain service for the child job rows; every job insert, update and delete in this class
	 * goes through it.
	 */
	private BpmAutoStartJob bpmAutoStartJob;
    @Autowired
    public void setBpmAutoStartJob(BpmAutoStartJob bpmAutoStartJob) {
    	this.bpmAutoStartJob=bpmAutoStartJob;
	}

    @Autowired
	public void setBpmAutoStartJobRepository(BpmAutoStartJobRepository bpmAutoStartJobRepository) {
		this.bpmAutoStartJobRepository = bpmAutoStartJobRepository;
	}
	
	/**
	 * Each call builds a new loader that reads a rule together with its jobs via loadCascade, and
	 * registers it with setFunctionGet before returning it.
	 */
	protected Function<String, BpmAutoStartPo> getInternalFunctionGet() {
		Function<String, BpmAutoStartPo> functionGet = new Function<String, BpmAutoStartPo>() {

			@Override
			public BpmAutoStartPo apply(String t) {
				return bpmAutoStartRepository.loadCascade(t);
			}
		};
		this.setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	protected void createInternal(BpmAutoStartPo bpmAutoStartPo) {
    	// The parent is written first, and the id it then carries is copied into each job's
    	// autoId.
    	super.createInternal(bpmAutoStartPo);
    	List<BpmAutoStartJobPo> bpmAutoStartJobPos = bpmAutoStartPo.getBpmAutoStartJobPoList();
    	if(BeanUtils.isNotEmpty(bpmAutoStartJobPos)){
    		for (BpmAutoStartJobPo job : bpmAutoStartJobPos) {
				// Every job gets a freshly generated id, whatever id it came in with.
				job.setId(UniqueIdUtil.getId());
				job.setAutoId(bpmAutoStartPo.getId());
			}
    		bpmAutoStartJob.createBatch(bpmAutoStartJobPos);
    	}
	}
	@Override
	protected void updateInternal(BpmAutoStartPo bpmAutoStartPo) {
		super.updateInternal(bpmAutoStartPo);
		List<BpmAutoStartJobPo> bpmAutoStartJobPos = bpmAutoStartPo.getBpmAutoStartJobPoList();
		String bpmAutoStartJobPoMainId=null;
			bpmAutoStartJobPoMainId=bpmAutoStartPo.getId();
		if(BeanUtils.isNotEmpty(bpmAutoStartJobPos)){
			List<BpmAutoStartJobPo> addBpmAutoStartJobPos=new ArrayList<BpmAutoStartJobPo>();
			List<String> bpmAutoStartJobPoIds=new ArrayList<String>();
			for (Iterator<BpmAutoStartJobPo> bpmAutoStartJobPoIt = bpmAutoStartJobPos.iterator(); bpmAutoStartJobPoIt.hasNext();) {
				BpmAutoStartJobPo bpmAutoStartJobPo = bpmAutoStartJobPoIt.next();
				// A job counts as new only when no stored row matches its id. A blank id gets a
				// generated id plus a link to this parent. A non-blank id with no stored row is
				// inserted as given. For example, with [A stored, B blank], B gets an id and is
				// created, the id list becomes [A, B], both are updated, and any other stored jobs
				// of this rule are deleted.
				BpmAutoStartJobPo bpmAutoStartJobPo0 = bpmAutoStartJobRepository.get(bpmAutoStartJobPo.getId());
				if(!BeanUtils.isNotEmpty(bpmAutoStartJobPo0)){
					if(StringUtil.isBlank(bpmAutoStartJobPo.getId())){
						bpmAutoStartJobPo.setId(getIdGenerator().getId());
						bpmAutoStartJobPo.setAutoId(bpmAutoStartPo.getId());
					}
					addBpmAutoStartJobPos.add(bpmAutoStartJobPo);
					bpmAutoStartJobPoIds.add(bpmAutoStartJobPo.getId());
				}else{
					bpmAutoStartJobPoIds.add(bpmAutoStartJobPo0.getId());
				}
			}
			if(BeanUtils.isNotEmpty(addBpmAutoStartJobPos)){
				bpmAutoStartJob.createBatch(addBpmAutoStartJobPos);
			}
			if(BeanUtils.isNotEmpty(bpmAutoStartJobPos)){
				// This runs over the whole incoming list, including the jobs just created above.
				bpmAutoStartJob.updateBatch(bpmAutoStartJobPos);
			}
			// Removes every stored job of this rule whose id was not collected in the loop.
			bpmAutoStartJob.deleteByMainIdNotIds(bpmAutoStartJobPoMainId, bpmAutoStartJobPoIds);
		}else{
			// A null or empty job list deletes all jobs of this rule.
			bpmAutoStartJob.deleteByMainId(bpmAutoStartJobPoMainId);
		}
	}

	public void saveCascade(BpmAutoStartPo bpmAutoStartPo) {
		// This runs before the loop, so the id copied into each job's autoId is the one the parent
		// ends up with.
		autoId(bpmAutoStartPo);
		if(BeanUtils.isNotEmpty(bpmAutoStartPo.getBpmAutoStartJobPoList())){
	    	for (BpmAutoStartJobPo bpmAutoStartJobPo : bpmAutoStartPo.getBpmAutoStartJobPoList()) {
	    		bpmAutoStartJobPo.setAutoId(bpmAutoStartPo.getId());
			}
    	}
		this.save(bpmAutoStartPo);
	}
	public void deleteByIdsCascade(String[] ids){
		// Jobs are deleted for each id that resolves to a stored rule; unknown ids are skipped
		// here but still passed to deleteByIds. The array itself must not be null.
		for (String id : ids) {
			BpmAutoStartPo po = bpmAutoStartRepository.get(id);
			 if(BeanUtils.isNotEmpty(po)){
				 if(BeanUtils.isNotEmpty(po.getId())){
					 bpmAutoStartJob.deleteByMainId(po.getId());
				 }
			 }
		}
		this.deleteByIds(ids);
	}
    /**
     *
     * 
     * <pre>
     * 根据流程全局设置保存或移除自动启动规则
     * </pre>
     *
     * @param defId
     * @param global
     */
    public void save(String defId, BpmDefineGlobal global) {
		// A null or empty global setting does nothing at all; it neither saves nor removes a rule.
		if (BeanUtils.isEmpty(global)) {
			return;
		}
		String autoStart = global.getAutoStart();
		// A rule is stored only when the autoStart text is non-blank and the autoStart attribute
		// is "true". Any other case falls through to removeAutoStart.
		if (!StringUtil.isBlank(autoStart) && isSave(global)) {
			BpmAutoStartPo newAutoStart = BpmAutoStartUtil.toAutoStart(autoStart);
			newAutoStart.setDefId(defId);
			BpmAutoStartPo oldAutoStart = bpmAutoStartRepository.getByDefId(defId);
			// If both rules exist, the new one takes the old id, so the stored row is replaced in
			// place. If there is no old rule, a non-empty new one is created. If only the old rule
			// exists, it is deleted.
			if(BeanUtils.isNotEmpty(newAutoStart) && BeanUtils.isNotEmpty(oldAutoStart)){
				newAutoStart.setId(oldAutoStart.getId());
				this.update(newAutoStart);
			}else if(BeanUtils.isEmpty(oldAutoStart)){
				if(BeanUtils.isNotEmpty(newAutoStart)){
					this.create(newAutoStart);
				}
			}else if(BeanUtils.isEmpty(newAutoStart) && BeanUtils.isNotEmpty(oldAutoStart)){
				this.delete(oldAutoStart.getId());
			}
			// Returning here keeps the save path from falling through to removal.
			return;
		}
		removeAutoStart(defId);
	}

    /**
     * Scans every attribute. It returns true if any attribute is named autoStart with a value of
     * exactly "true"; the comparison is case-sensitive. An autoStart attribute with a null value
     * would throw.
     */
    private boolean isSave(BpmDefineGlobal global) {
    	List<Attribute> attrs=global.getAttributes();
    	boolean isSave=false;
    	for (Attribute attribute : attrs) {
			if("autoStart".equals(attribute.getName()) && attribute.getValue().equals("true")){
				isSave=true;
			}
		}
		return isSave;
	}

    /**
     * 
     * <pre>
     * 导入自动启动规则
     * </pre>
     *
     * @param bpmDef
     */
	public void importBpmAutoStart(BpmDefinePo bpmDef) {
		 BpmAutoStartPo bpmAutoStart =bpmDef.getBpmAutoStart();
		 if(BeanUtils.isNotEmpty(bpmAutoStart)){
			 if(!checkImport(bpmAutoStart)){
				 return;
			 }
			 // If the start user does not resolve to a party user, the fixed id "1" is used
			 // instead.
			 PartyUserPo user = PartyUtil.getUser(bpmAutoStart.getStartUser());
			 if(BeanUtils.isEmpty(user)){
				 bpmAutoStart.setStartUser("1");
			 }
			 // Clearing the id makes create treat the rule as new, and it is bound to the imported
			 // definition.
			 bpmAutoStart.setId(null);
			 bpmAutoStart.setDefId(bpmDef.getDefId());
			 this.create(bpmAutoStart);
		 }
	}
    /**
     * A failed service call throws with the call's state and cause. A missing business object or
     * form returns false, so the import is skipped quietly. The form lookup runs only after the
     * business object is found.
     */
    private boolean checkImport(BpmAutoStartPo bpmAutoStart) {
        APIResult<BoDefPo> boResult =  boDefService.getByCode(bpmAutoStart.getBoCode());
        if(boResult.isFailed()){
            throw new NotRequiredI18nException(boResult.getState(),boResult.getCause());
        }
        if(BeanUtils.isEmpty(boResult.getData())){
            return false;
        }
        APIResult<FormDefPo> formDefPoAPIResult =  formDefService.getMainByFormKey(bpmAutoStart.getFormKey(),false);
        if(formDefPoAPIResult.isFailed()){
            throw new NotRequiredI18nException(formDefPoAPIResult.getState(),formDefPoAPIResult.getCause());
        }
        if(BeanUtils.isEmpty(formDefPoAPIResult.getData())){
            return false;
        }
        return true;
    }
	/**
	 * 
	 * <pre>
	 * 移除自动启动的规则。
	 * </pre>
	 *
	 * @param defId
	 */
    public void removeAutoStart(String defId) {
    	// A definition with no rule is a no-op. Otherwise the rule is deleted, followed by its
    	// jobs, using the rule id read beforehand.
    	BpmAutoStartPo autoStartPo = bpmAutoStartRepository.getByDefId(defId);
    	if(BeanUtils.isEmpty(autoStartPo)){
    		return;
    	}
    	delete(autoStartPo.getId());
    	this.bpmAutoStartJob.deleteByMainId(autoStartPo.getId());
    }
    /**
     * 
     * <pre>
     * 复制之前流程的自动启动
     * </pre>
     *
     * @param oldDefId
     * @param newDefId
     */
    public void copyAutoStart(String oldDefId,String newDefId) {
    	// The old definition's rule is reused as a new record with a new id and the new definition
    	// id, and the old row is left unchanged.
    	BpmAutoStartPo autoStartPo = bpmAutoStartRepository.getByDefId(oldDefId);
    	if(BeanUtils.isEmpty(autoStartPo)){
    		return;
    	}
    	autoStartPo.setId(UniqueIdUtil.getId());
    	autoStartPo.setDefId(newDefId);
    	this.create(autoStartPo);
	}
}
