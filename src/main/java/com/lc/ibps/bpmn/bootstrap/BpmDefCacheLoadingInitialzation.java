package com.lc.ibps.bpmn.bootstrap;

import com.lc.ibps.base.db.bootstrap.AbstractCacheLoadingInitializable;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads process definitions, their XML, common statements and form rights into region
 * ibps.bpm.def.
 */
@Component
public class BpmDefCacheLoadingInitialzation extends AbstractCacheLoadingInitializable {
	private static final Logger logger = LoggerFactory.getLogger(BpmDefCacheLoadingInitialzation.class);

	private BpmDefineRepository bpmDefineRepository;
	private IBpmDefineReader bpmDefineReader;
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;
	private BpmFormRightsRepository bpmFormRightsRepository;
	
	public BpmDefCacheLoadingInitialzation() {
		if (logger.isDebugEnabled()) {
			logger.debug(this.getClass().getSimpleName() + " init...");
		}
	}
	
	@Autowired
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}
	
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}

	@Autowired
	public void setBpmDefineXmlRepository(
			BpmDefineXmlRepository bpmDefineXmlRepository) {
		this.bpmDefineXmlRepository = bpmDefineXmlRepository;
	}


	@Autowired
	public void setBpmCommonStatmentRepository(BpmCommonStatmentRepository bpmCommonStatmentRepository) {
		this.bpmCommonStatmentRepository = bpmCommonStatmentRepository;
	}
	
	@Autowired
	public void setBpmFormRightsRepository(BpmFormRightsRepository bpmFormRightsRepository) {
		this.bpmFormRightsRepository = bpmFormRightsRepository;
	}

	/**
	 * Shares order 12 with the authorization and running-data loaders.
	 */
	@Override
	public int getOrder() {
		return 12;
	}

	@Override
	public String getType() {
		return "BpmDefCacheLoading";
	}

	@Override
	protected String getRegion() {
		return "ibps.bpm.def";
	}

	@Override
	public String getRegionName() {
		return "流程定义";
	}

	@Override
	protected void loading() {
		// Each loaded definition id is also passed to the reader below.
		loading(bpmDefineRepository, "bpm.define", new Function<String, Void>(){

			@Override
			public Void apply(String defId) {
				// The returned definition is discarded, so this call matters only for what
				// getBpmProcDefine does along the way.
				bpmDefineReader.getBpmProcDefine(defId);
				// Void has no instances, so null is the only value this Function can return.
				return null;
			}
		});
		// Loaded without a callback, unlike bpm.define above.
		loading(bpmDefineXmlRepository, "bpm.define.xml");
		
		loading(bpmCommonStatmentRepository, "bpm.common.statment");
		loading(bpmFormRightsRepository, "bpm.form.rights");
	}
}
