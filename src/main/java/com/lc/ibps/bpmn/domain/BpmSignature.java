/*
 * Stores the per-node signature settings of a process definition as one row per node id. save
 * replaces a definition's rows with rows built from the global "signature", "signatureNode" and
 * "signatureType" attributes. The other methods copy rows to a new definition, import rows carried
 * on a definition, or delete them. The class is annotated @Transactional, so each public call runs
 * in a Spring transaction.
 */
package com.lc.ibps.bpmn.domain;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureDao;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.repository.BpmSignatureRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BpmSignature extends AbstractDomain<String, BpmSignaturePo> {
	
	private static final long serialVersionUID = 1L;
	private BpmSignatureDao bpmSignatureDao;
	private BpmSignatureQueryDao bpmSignatureQueryDao;
	private BpmSignatureRepository bpmSignatureRepository;

	@Autowired
	public void setBpmSignatureDao(BpmSignatureDao bpmSignatureDao) {
		this.bpmSignatureDao = bpmSignatureDao;
	}

	@Autowired
	public void setBpmSignatureQueryDao(BpmSignatureQueryDao bpmSignatureQueryDao) {
		this.bpmSignatureQueryDao = bpmSignatureQueryDao;
	}
	
	@Autowired
	public void setBpmSignatureRepository(BpmSignatureRepository bpmSignatureRepository) {
		this.bpmSignatureRepository = bpmSignatureRepository;
	}

	@Override
	protected void init() {
	}
	
	@Override
	public Class<BpmSignaturePo> getPoClass() {
		return BpmSignaturePo.class;
	}

	@Override
	protected IQueryDao<String, BpmSignaturePo> getInternalQueryDao() {
		return bpmSignatureQueryDao;
	}

	@Override
	protected IDao<String, BpmSignaturePo> getInternalDao() {
		return bpmSignatureDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 保存流程签章设置数据。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 * @param defId 流程定义ID。
	 * @param global 
	 */
	public void save(String defId, BpmDefineGlobal global) {
		// An empty global returns before the delete below, so the existing rows stay untouched.
		if(BeanUtils.isEmpty(global)){
			return;
		}
		//删除原有设置
		List<BpmSignaturePo> list = bpmSignatureRepository.findByDefId(defId);
		for(BpmSignaturePo  bpmSignaturePo : list){
			delete(bpmSignaturePo.getId());
		}
		
		if(BeanUtils.isEmpty(global)){
			return;
		}
		//保存设置
		List<BpmSignaturePo> pos = buildSignature(defId, global);
		if(BeanUtils.isNotEmpty(pos)){
			createBatch(pos);
		}
	}

	/**
	 * 构造实体对象。
	 * <pre>
	 * 
	 * </pre>
	 * @param defId 流程定义ID。
	 * @param global 
	 */
	private List<BpmSignaturePo> buildSignature(String defId, BpmDefineGlobal global) {
		// A later attribute with the same name overwrites an earlier one, and attributes with any
		// other name are ignored.
		List<Attribute> attrs = global.getAttributes();
		String open = "false";
		String nodeStr = "";
		String type = "";
		for(Attribute attr : attrs){
			if("signature".equals(attr.getName())){
				open = attr.getValue();
			}else if("signatureNode".equals(attr.getName())){
				nodeStr = attr.getValue();
			}else if("signatureType".equals(attr.getName())){
				type = attr.getValue();
			}
		}
		List<BpmSignaturePo> pos = Lists.newArrayList();
		// Only the exact string "true" enables signing. For example, signature="true" with
		// signatureNode="T1,T2" produces two rows that share the type.
		if(!"true".equals(open) ||StringUtil.isBlank(nodeStr)){
			return pos;
		}
		// The split does no trimming, so "T1, T2" yields the node id " T2".
		String[] nodes = nodeStr.split(",");
		// This check matters: a string of commas only, such as ",", is not blank yet splits into
		// an empty array.
		if(BeanUtils.isEmpty(nodes)){
			return pos;
		}
		for(String nodeId : nodes){
			BpmSignaturePo po = new BpmSignaturePo();
			po.setDefId(defId);
			po.setNodeId(nodeId);
			po.setType(type);
			pos.add(po);
		}
		return pos;
	}

	/**
	 * 拷贝流程定义涉及的签章信息。
	 * <pre>
	 * 
	 * </pre>
	 * @param oldDefId 旧的定义ID。
	 * @param newDefId 新的定义ID。
	 */
	public void copyBpmSignature(String oldDefId, String newDefId) {
		List<BpmSignaturePo> list = bpmSignatureRepository.findByDefId(oldDefId);
		
		if(BeanUtils.isEmpty(list)) return;
		
		List<BpmSignaturePo> tmp = Lists.newArrayList();
		for(BpmSignaturePo po : list){
			// Each copy keeps the node id and type, takes the new definition id and has no id of
			// its own.
			tmp.add(new BpmSignaturePo(newDefId, po.getNodeId(), po.getType()));
		}
		
		createBatch(tmp);
	}

	/**
	 * 导入流程定义涉及的签章信息。
	 * <pre>
	 * 
	 * </pre>
	 * @param bpmDef
	 */
	public void importBpmSignature(BpmDefinePo bpmDef) {
		List<BpmSignaturePo> bpmSignaturePos = bpmDef.getBpmSignaturePoList();
		
		if(BeanUtils.isNotEmpty(bpmSignaturePos)){
			for(BpmSignaturePo po : bpmSignaturePos){
				// The imported id is cleared, and the definition id is replaced by the importing
				// definition's id.
				po.setId(null);
				po.setDefId(bpmDef.getDefId());
			}
			createBatch(bpmSignaturePos);
		}
	}

	/**
	 * 删除流程定义涉及的签章信息。
	 * <pre>
	 * 
	 * </pre>
	 * @param defId 
	 */
	public void removeBpmSignature(String defId) {
		List<BpmSignaturePo> pos = bpmSignatureRepository.findByDefId(defId);
		// If the definition has no rows, nothing is deleted. Otherwise the rows are deleted one by
		// one.
		if(BeanUtils.isEmpty(pos)) return;
		for(BpmSignaturePo po : pos){
			delete(po.getId());
		}
	}
}
