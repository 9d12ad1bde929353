/*
 * Domain service for task supervision records, each owning a list of receiver records that the
 * BpmTaskSuperviseUser domain handles. saveCascade writes the parent, then each receiver linked to
 * it by superviseId. deleteByReminderId removes the receivers before their parent for every
 * supervision found under a reminder. Single reads go to the repository through functionGet.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务处理督办 实体
 * </pre>
 */
@Service
public class BpmTaskSupervise extends AbstractDomain<String, BpmTaskSupervisePo> {
	private static final long serialVersionUID = 7783026493851654055L;
	private BpmTaskSuperviseDao bpmTaskSuperviseDao;
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	/**
	 * Receiver domain used for the cascading saves and deletes of child records.
	 */
	private BpmTaskSuperviseUser bpmTaskSuperviseUser;
	
	@Autowired
	public void setBpmTaskSuperviseDao(BpmTaskSuperviseDao bpmTaskSuperviseDao) {
		this.bpmTaskSuperviseDao = bpmTaskSuperviseDao;
	}
	
	@Autowired
	public void setBpmTaskSuperviseQueryDao(BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao) {
		this.bpmTaskSuperviseQueryDao = bpmTaskSuperviseQueryDao;
	}
	
	@Autowired
	public void setBpmTaskSuperviseRepository(BpmTaskSuperviseRepository bpmTaskSuperviseRepository) {
		this.bpmTaskSuperviseRepository=bpmTaskSuperviseRepository;
	}
	
	@Autowired
	public void setBpmTaskSuperviseUser(BpmTaskSuperviseUser bpmTaskSuperviseUser) {
		this.bpmTaskSuperviseUser = bpmTaskSuperviseUser;
	}

	@Override
	protected void init() {
	}


	@Override
	public Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	
	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getInternalQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	@Override
	protected IDao<String, BpmTaskSupervisePo> getInternalDao() {
		return bpmTaskSuperviseDao;
	}
	
	/**
	 * Marked transient so it stays out of the serialized form; it forwards single-record reads to
	 * the repository.
	 */
	private transient Function<String, BpmTaskSupervisePo> functionGet = new Function<String, BpmTaskSupervisePo>() {
		@Override
		public BpmTaskSupervisePo apply(String t) {
			return bpmTaskSuperviseRepository.get(t);
		}
	};
	
	@Override
	protected Function<String, BpmTaskSupervisePo> getInternalFunctionGet() {
		// Registers the function with the base class before returning it, so each call re-applies
		// the same instance.
		setFunctionGet(functionGet);
		return functionGet;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * 根据提醒ID删除督办信息
	 * @param reminderId
	 */
	public void deleteByReminderId(String reminderId){
		// Each supervision's receivers come from the list carried on the po the repository
		// returns; an empty or missing list skips straight to deleting the parent.
		List<BpmTaskSupervisePo> supervises = bpmTaskSuperviseRepository.findByReminderId(reminderId);
		for (BpmTaskSupervisePo bpmTaskSupervisePo : supervises) {
			List<BpmTaskSuperviseUserPo> superviseUsers = bpmTaskSupervisePo.getBpmTaskSuperviseUserList();
			if(BeanUtils.isNotEmpty(superviseUsers)){
				for(BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo : superviseUsers){
					// Child receiver records are deleted before their parent supervision record.
					bpmTaskSuperviseUser.delete(bpmTaskSuperviseUserPo.getId());
				}
			}
			this.delete(bpmTaskSupervisePo.getId());
		}
	}
	
	/**
	 * 级联保存督办及接收者
	 */
	public void saveCascade(BpmTaskSupervisePo data) {
		// The parent is saved first; its id, read afterwards from data, becomes the superviseId of
		// every receiver.
		save(data);
		List<BpmTaskSuperviseUserPo> superviseUser =data.getBpmTaskSuperviseUserList();
		if(BeanUtils.isNotEmpty(superviseUser)){
			for(BpmTaskSuperviseUserPo po : superviseUser){
				//重置po的主键
				((BpmTaskSuperviseUserPo)po).setId(null);
				((BpmTaskSuperviseUserPo)po).setSuperviseId(data.getId());
				// Each receiver is saved through its own domain; with an empty list only the
				// parent is written.
				bpmTaskSuperviseUser.save((BpmTaskSuperviseUserPo)po);
			}
		}
	}

}
