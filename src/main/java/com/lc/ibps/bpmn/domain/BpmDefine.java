/*
 * Manages workflow process definitions: it stores them through the definition DAOs under a named
 * cache, converts and merges design XML into engine BPMN, and deploys it through
 * NatProDefineService. deploy follows one of three paths (first deployment, deployment of a draft,
 * or a version upgrade that clones a new main version). After each save, updateData re-syncs the
 * node-bound records, such as reminders, trigger flows, form rights, sub-processes, jump ranges,
 * action settings and user ranges, against the stored XML. remove, import, saveSetting and copy
 * fan out to the same collaborator domains and recurse into sub-process definitions. The
 * thread-local currentDefineLocal is shared between cloneToMain, copyCallActivity and deploy while
 * a version upgrade re-parents its sub-processes, and jumpRangeEnabled switches every jump-range
 * step on or off.
 */
package com.lc.ibps.bpmn.domain;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.core.engine.def.DefXmlTransForm;
import com.lc.ibps.bpmn.core.engine.def.handler.AttributesBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.helper.BpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.bpmn.utils.BpmDefinitionXmlUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程定义领域模型。
 *
 */
@Service
public class BpmDefine extends AbstractDomain<String, BpmDefinePo> {

	/**
	 * Used only for debug output of imported XML and of sub-process settings.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmDefine.class);
	
	private static final long serialVersionUID = -7180330515975111047L;

	/**
	 * TransmittableThreadLocal also carries its value into tasks handed to pooled threads from
	 * this thread. cloneToMain sets it to the newly created main version, copyCallActivity reads
	 * it to re-point a sub-process parent, and deploy's upgrade branch removes it once cloneToMain
	 * returns.
	 */
	private ThreadLocal<BpmDefinePo> currentDefineLocal = new TransmittableThreadLocal<BpmDefinePo>();
	
	/**
	 * Read from the bpm.jump-range.open property and false when the property is absent; when
	 * false, every jump-range create, update, delete, import and copy in this class is skipped.
	 */
	@Value("${bpm.jump-range.open:false}")
	private boolean jumpRangeEnabled;
	
	@Autowired
	public void setBpmDefineDao(BpmDefineDao bpmDefineDao) {
		this.bpmDefineDao = bpmDefineDao;
	}
	
	@Autowired
	public void setBpmDefineQueryDao(BpmDefineQueryDao bpmDefineQueryDao) {
		this.bpmDefineQueryDao = bpmDefineQueryDao;
	}
	
	@Autowired
	@Lazy
	public void setBpmDefineRepository(BpmDefineRepository bpmDefineRepository) {
		this.bpmDefineRepository = bpmDefineRepository;
	}
	
	@Autowired
	public void setNatProDefineService(NatProDefineService natProDefineService) {
		this.natProDefineService = natProDefineService;
	}
	
	@Autowired
	public void setDefXmlTransForm(DefXmlTransForm defXmlTransForm) {
		this.defXmlTransForm = defXmlTransForm;
	}
	
	@Autowired
	public void setBpmDefineReader(IBpmDefineReader bpmDefineReader) {
		this.bpmDefineReader = bpmDefineReader;
	}
	
	@Autowired
	public void setBpmDefineXmlRepository(BpmDefineXmlRepository bpmDefineXmlRepository) {
		this.bpmDefineXmlRepository = bpmDefineXmlRepository;
	}
	
	@Autowired
	public void setBpmInstRepository(BpmInstRepository bpmInstRepository) {
		this.bpmInstRepository = bpmInstRepository;
	}
	
	@Autowired
	@Lazy
	public void setBpmTaskReminderRepository(BpmTaskReminderRepository bpmTaskReminderRepository) {
		this.bpmTaskReminderRepository = bpmTaskReminderRepository;
	}
	
	@Autowired
	public void setAttributesBpmnNodeXmlHandler(AttributesBpmnNodeXmlHandler attributesBpmnNodeXmlHandler) {
		this.attributesBpmnNodeXmlHandler = attributesBpmnNodeXmlHandler;
	}
	
	@Autowired
	public void setBpmAuth(BpmAuth bpmAuth) {
		this.bpmAuth = bpmAuth;
	}
	
	@Autowired
	public void setBpmDefineXml(BpmDefineXml bpmDefineXml) {
		this.bpmDefineXml = bpmDefineXml;
	}
	
	@Autowired
	public void setBpmAuthDef(BpmAuthDef bpmAuthDef) {
		this.bpmAuthDef = bpmAuthDef;
	}
	
	@Autowired
	public void setBpmInst(BpmInst bpmInst) {
		this.bpmInst = bpmInst;
	}
	
	@Autowired
	public void setBpmInstHis(BpmInstHis bpmInstHis) {
		this.bpmInstHis = bpmInstHis;
	}
	
	@Autowired
	public void setBpmTask(BpmTask bpmTask) {
		this.bpmTask = bpmTask;
	}
	
	@Autowired
	public void setBpmTaskReminder(BpmTaskReminder bpmTaskReminder) {
		this.bpmTaskReminder = bpmTaskReminder;
	}
	
	@Autowired
	public void setBpmDefineJumpRange(BpmDefineJumpRange bpmDefineJumpRange) {
		this.bpmDefineJumpRange = bpmDefineJumpRange;
	}
	
	@Autowired
	public void setBpmTrigerFlow(BpmTrigerFlow bpmTrigerFlow) {
		this.bpmTrigerFlow = bpmTrigerFlow;
	}
	
	@Autowired
	public void setBpmFormRightsDomain(BpmFormRights bpmFormRightsDomain) {
		this.bpmFormRightsDomain = bpmFormRightsDomain;
	}
	
	@Autowired
	public void setBpmDefineActionSetting(BpmDefineActionSetting bpmDefineActionSetting) {
		this.bpmDefineActionSetting = bpmDefineActionSetting;
	}
	
	@Autowired
	public void setBpmUserRange(BpmUserRange bpmUserRange) {
		this.bpmUserRange = bpmUserRange;
	}
	
	@Autowired
	@Lazy
	public void setBpmTaskRepository(BpmTaskRepository bpmTaskRepository) {
		this.bpmTaskRepository = bpmTaskRepository;
	}
	
	@Autowired
	@Lazy
	public void setBoDefService(IBoDefService boDefService) {
		this.boDefService = boDefService;
	}
	
	@Autowired
	public void setBpmSignature(BpmSignature bpmSignature) {
		this.bpmSignature = bpmSignature;
	}
	
	@Autowired
	public void setBpmFormFilter(BpmFormFilter bpmFormFilter) {
		this.bpmFormFilter = bpmFormFilter;
	}
	
	@Autowired
	public void setBpmAutoStart(BpmAutoStart bpmAutoStart) {
		this.bpmAutoStart = bpmAutoStart;
	}

	private BpmDefineDao bpmDefineDao;
	private BpmDefineQueryDao bpmDefineQueryDao;
	private BpmDefineRepository bpmDefineRepository;
	
	private NatProDefineService natProDefineService;
	private DefXmlTransForm defXmlTransForm;
	private IBpmDefineReader bpmDefineReader;
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	private BpmInstRepository bpmInstRepository;
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	private AttributesBpmnNodeXmlHandler attributesBpmnNodeXmlHandler;
	private BpmAuth bpmAuth;
	private BpmDefineXml bpmDefineXml;
	private BpmAuthDef bpmAuthDef;
	private BpmInst bpmInst;
	private BpmInstHis bpmInstHis;
	private BpmTask bpmTask;
	private BpmTaskReminder bpmTaskReminder;
	private BpmDefineJumpRange bpmDefineJumpRange;
	private BpmTrigerFlow bpmTrigerFlow;
	private BpmFormRights bpmFormRightsDomain;
	private BpmDefineActionSetting bpmDefineActionSetting;
	private BpmUserRange bpmUserRange;
	private BpmTaskRepository bpmTaskRepository;
	private IBoDefService boDefService;
	private BpmSignature bpmSignature;
	private BpmFormFilter bpmFormFilter;
	private BpmAutoStart bpmAutoStart;


	@Override
	protected void init() {
		
	}

	@Override
	public Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	/**
	 * The base class performs its writes through this DAO and its reads through the query DAO
	 * below.
	 */
	@Override
	protected IDao<String, BpmDefinePo> getInternalDao() {
		return bpmDefineDao;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getInternalQueryDao() {
		return bpmDefineQueryDao;
	}

	/**
	 * Loader the base class uses on a cache miss: it fetches the definition by defId, passing true
	 * as the repository's second argument. It is transient, so it is skipped when the domain
	 * object is serialized.
	 */
	private transient Function<String, BpmDefinePo> functionGet = new Function<String, BpmDefinePo>() {
		@Override
		public BpmDefinePo apply(String t) {
			return bpmDefineRepository.getByDefId(t, true);
		}
	};
	
	/**
	 * Re-registers the loader with the base class on every call before returning it.
	 */
	@Override
	protected Function<String, BpmDefinePo> getInternalFunctionGet() {
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		// Cache region that holds definitions keyed by id; evict below clears entries from it.
		return "ibps.bpm.def";
	}

	/**
	 * Besides the entry for the id itself, three setting-builder keys derived from the same id are
	 * evicted, so cached setting data built for this definition is not reused after a change.
	 */
	@Override
	public void evict(String pk) {
		super.evict(pk);
		super.evict(StringUtil.build("setting.builder.data.", pk));
		super.evict(StringUtil.build("setting.builder.data.var.", pk));
		super.evict( StringUtil.build("setting.builder.data.layout", pk));
	}

	/**
	 * The XML record is given the definition's id only after the base create has run, so both rows
	 * share one key; a definition without a BpmDefineXmlPo fails here.
	 */
	@Override
	public void create(BpmDefinePo data) {
		super.create(data);
		data.getBpmDefineXmlPo().setId(data.getId());
		bpmDefineXml.create(data.getBpmDefineXmlPo());
	}

	/**
	 * 重写更新方法。
	 * <br>
	 * 主要实现：
	 * <pre>
	 * 	1、更新流程定义。
	 * 	2、更新流程定义XML。
	 * 	3、更新关联授权。
	 * 	4、执行清除更新前缓存。
	 * </pre>
	 * 
	 */
	@Override
	protected void updateInternal(BpmDefinePo data) {
		// The definition row is always written, but the XML row is written only when both bpmnXml
		// and defXml are non-blank, so a partial XML payload leaves the stored XML untouched.
		super.updateInternal(data);
		if (BeanUtils.isNotEmpty(data.getBpmDefineXmlPo())
				&& StringUtil.isNotBlank(data.getBpmDefineXmlPo().getBpmnXml())
				&& StringUtil.isNotBlank(data.getBpmDefineXmlPo().getDefXml()
						)) {
			
			// Keeps the XML record keyed by the definition id, as in create.
			data.getBpmDefineXmlPo().setId(data.getId());
			bpmDefineXml.update(data.getBpmDefineXmlPo());
		}
		
		//也更新授权的name（供选择器查询显示使用）。
		bpmAuthDef.updateNameByDefKey(data.getDefKey(), data.getName());
		
		// Runs after both writes so the reader's next load sees the new row and XML.
		bpmDefineReader.cleanCache(data.getId());
	}

	/**
	 * 重写删除方法。
	 * <br>
	 * 主要实现：
	 * <pre>
	 * 	1、删除流程定义。
	 * 	2、删除流程定义XML。
	 * </pre>
	 */
	@Override
	protected void deleteInternal(String id_) {
		// The XML row shares the definition's id, so the same id removes it.
		super.deleteInternal(id_);
		bpmDefineXml.delete(id_);
	}

	/**
	 * 部署流程定义(包含子流程)。
	 * 
	 * @param bpmDefine
	 */
	public boolean deploy(final IBpmDefine bpmDefine) {
		// Only definitions that pass the availability check are handled. A blank status marks a
		// first deployment. Otherwise the stored record is read, and a blank bpmnDefId on it marks
		// a draft that was never deployed; anything else is a version upgrade.
		if (BpmDefinitionXmlUtil.isNotAvailable(bpmDefine)) {
			return false;
		}
		//1.新增
		//2.草稿版本部署
		//3.版本升级
		boolean isNewDef = StringUtil.isBlank(bpmDefine.getStatus());
		
		boolean isDraft = false;
		String oldBpmnXml = "";
		// On a repeated first deployment of the same key, the incoming version must differ from
		// the current main one.
		if (isNewDef) {
			//同一个新定义，部署多次的话，将同key的其它版本更新为非主版本
			BpmDefinePo mainBpmDefine = bpmDefineRepository.getByDefKey(bpmDefine.getDefKey(), false);
			if (mainBpmDefine != null) {
				// Example: the main version is 2 and the incoming version is 2, so false is
				// returned and nothing is written; if the incoming version is 3, deployment
				// continues.
				if (bpmDefine.getVersion().intValue() == mainBpmDefine.getVersion().intValue()) {
					return false;
				}
				// Collects the defId of every version sharing the key, so that all of them can be
				// marked non-main before the new one is created as main.
				List<BpmDefinePo> sameKeyDefines = bpmDefineRepository.findByDefKey(bpmDefine.getDefKey());
				List<String> ids = new ArrayList<>();
				for(BpmDefinePo po:sameKeyDefines) {
					ids.add(po.getDefId());
				}
				// The mapper statement receives the id list plus the new defId and the existing
				// key.
				update("updateNotMainVersion2", ids, b().a("defId",  bpmDefine.getDefId()).a("defKey", mainBpmDefine.getDefKey()).p());
			} 
		} else {
			// The stored bpmnXml is kept so plugin settings and merged attributes from the earlier
			// XML carry into the new one.
			BpmDefinePo tempDef = (BpmDefinePo) bpmDefineRepository.get(bpmDefine.getDefId());
			if (tempDef != null) {
				oldBpmnXml = tempDef.getBpmnXml();
				if (StringUtil.isBlank(tempDef.getBpmnDefId())) {
					isDraft = true;
				}
			}
		}
		// Namespaces are normalised before conversion, because conversion reads the design XML
		// from the definition.
		bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		//1、把XML转换为activiti规范的xml
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);
		// A blank conversion result aborts before any engine call or table write in the draft and
		// upgrade paths.
		if (StringUtil.isBlank(bpmnXml)) {
			return false;
		}
		

		// oldDoc stays null on a first deployment, which makes updateBpmnPlugins and mergeBpmn
		// work from the new document alone.
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Document oldDoc = null;
		if (StringUtil.isNotBlank(oldBpmnXml)) {
			oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		}
		// Node validation runs on the converted document before sub-process defaults, plugins or
		// merging are applied.
		BpmDefineXmlUtil.checkBpmNode(doc);
		
		//2、初始化子流程数据
		if (isNewDef && StringUtil.isNotBlank(bpmDefine.getParentDefId())) {
			// Default call-activity settings are initialised only when a new definition is itself
			// a sub-process, identified by a parent defId.
			BpmDefineXmlUtil.initCallActivitySetting(doc);
		}
		
		//3、更新已经配置的插件信息
		doc = updateBpmnPlugins(doc, oldDoc);

		//4、合并流程定义信息
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		// Snapshot taken after merging but before the call-activity rewrite; it is stored as
		// primaryBpmnXml and is the XML passed to updateData and cloneToMain, while bpmnXml holds
		// the rewritten form.
		String primaryBpmnXml = new String(doc.asXML());
		// Rewrites call-activity elements for this definition; the result becomes the XML sent to
		// the engine.
		doc = BpmDefineXmlUtil.updateCallActivityElement(bpmDefine, doc);
		
		//最终合并好的流程定义XML
		bpmnXml = doc.asXML();
		
		//5、部署流程定义到Activiti
		String deployId = null;
		String bpmnDefId = null;
	
		try {
			// The engine returns a deployment id, and the process-definition id is then looked up
			// from it; an encoding failure ends deploy with false before the definition row is
			// written.
			deployId = natProDefineService.deploy("", bpmDefine.getName(), bpmnXml);
			bpmnDefId = natProDefineService.getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		// The incoming definition must be a BpmDefinePo, because all three paths set PO fields on
		// it directly.
		BpmDefinePo def = (BpmDefinePo) bpmDefine;
		// On a first deployment a null version, or one of 1 or less, becomes 1, while a higher
		// value is kept (for example 3 stays 3). The definition is main and points to itself as
		// mainDefId.
		if (isNewDef) {
			//1.新增
			if(def.getVersion() == null || def.getVersion() <= 1) def.setVersion(1);
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setStatus("deploy");
			def.setTestStatus("test");
			def.setBpmnDefId(bpmnDefId);
			def.setBpmnDeployId(deployId);
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			// After the row and its XML are created, deployCallActivity deploys every sub-process
			// referenced by the design XML, which recurses back into deploy.
			create(def);
			deployCallActivity(bpmDefine);
			// The jump range is built from the final rewritten XML, not from the primary snapshot.
			if(jumpRangeEnabled) {
				//流程定义初始化，生成JumpRange。
				bpmDefineJumpRange.createJumpRange(def.getId(), bpmnXml);
			}
		} else if (isDraft) {
			//2.草稿版本部署
			def.setStatus("deploy");
			def.setTestStatus("test");
			// A deployed draft always becomes version 1, regardless of the version the draft
			// carried.
			def.setVersion(1);
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setBpmnDefId(bpmnDefId);
			def.setBpmnDeployId(deployId);
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			update(def);
			// Unlike a first deployment, a draft row already exists, so it is updated and its node
			// data is synced with no previous definition id.
			updateData(def.getId(), null, primaryBpmnXml); //添加数据。
		} else {
			//3.版本升级
			BpmDefinePo oldBpmDefinition = (BpmDefinePo) bpmDefine;
			oldBpmDefinition.setStatus("deploy");
			oldBpmDefinition.setTestStatus("test");
			oldBpmDefinition.setBpmnDefId(bpmnDefId);
			oldBpmDefinition.setBpmnDeployId(deployId);
			oldBpmDefinition.setPrimaryBpmnXml(primaryBpmnXml);
			oldBpmDefinition.setBpmnXml(bpmnXml);
			oldBpmDefinition.setUpdateTime(new Date());
			// cloneToMain sets currentDefineLocal while syncing node data, so the value is cleared
			// right after and does not leak to later work on this thread.
			cloneToMain(oldBpmDefinition);
			currentDefineLocal.remove();
		}
		
		return true;
	}
	
	/**
	 * 部署子流程
	 */
	private void deployCallActivity(final IBpmDefine bpmDefine) {
		// Sub-process definitions skip this step, so sub-processes are deployed only when their
		// top-level parent is deployed from here.
		if (StringUtil.isNotBlank(bpmDefine.getParentDefId())) {//如果是子流程定义
			return;
		}
		String defXml = bpmDefine.getDefXml();
		Document doc = null;
		try {
			// Reads call activities from the design XML (defXml), not from the converted BPMN, and
			// wraps a parse failure in BaseException.
			doc = DocumentHelper.parseText(defXml);
		} catch (DocumentException e) {
			throw new BaseException(e);
		}
		// Only direct callActivity children of the process element are considered; a design XML
		// without a process element fails here.
		Element process = doc.getRootElement().element("process");

		List<Element> callActivitys = process.elements("callActivity");
		if (BeanUtils.isNotEmpty(callActivitys)) {
			for (Element callActivity : callActivitys) {
				String callActivityDefKey = callActivity.attributeValue("calledElement");
				//加锁查询子流程定义
				bpmDefineRepository.setForUpdate();
				BpmDefinePo callActivityBpmDefine = bpmDefineRepository.getByDefKey(callActivityDefKey, true);
				bpmDefineRepository.removeForUpdate();
				// A call activity that points to a key with no definition aborts the whole
				// deployment with an error naming that key.
				if (BeanUtils.isEmpty(callActivityBpmDefine)) {
					
					throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getText(), callActivityDefKey),
							callActivityDefKey);
				}
				// Links the parent, the node id and the called key to the found sub-definition
				// before deploying it.
				BpmDefineXmlUtil.updateNewCallActivity(bpmDefine, callActivity.attributeValue("id"), callActivityDefKey,
						callActivityBpmDefine);
				// Recursive deploy of the sub-definition: depending on its status it follows the
				// first, draft or upgrade path.
				deploy(callActivityBpmDefine);
			}
		}
		
	}

	/**
	 * 更新流程定义的XML。
	 * 
	 * @param defId
	 * @param bpmnXml
	 */
	public void updateBpmnXml(String defId, String bpmnXml) {
		// Locked read of the XML row; when no row exists for the id, nothing is written.
		bpmDefineXmlRepository.setForUpdate();
		BpmDefineXmlPo bpmDefineXml = (BpmDefineXmlPo)bpmDefineXmlRepository.get(defId);
		bpmDefineXmlRepository.removeForUpdate();
		if (bpmDefineXml == null) {
			return;
		}
		// Only bpmnXml is replaced; the other XML fields of the row keep their stored values.
		bpmDefineXml.setBpmnXml(bpmnXml);
		innerUpdateBpmXmlPo(bpmDefineXml);
	}

	/**
	 * 根据流程XML内容更新流程Po内容
	 * @param bpmXmlPo
	 */
	public void updateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		innerUpdateBpmXmlPo(bpmXmlPo);
	}

	// 根据流程XML内容更新流程Po内容
	private void innerUpdateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		// The definition row is loaded by the XML id after the XML update, so a definition must
		// exist for that id or the deployment-id read fails.
		bpmDefineXml.update(bpmXmlPo);
		BpmDefinePo bpmDefinePo =(BpmDefinePo)bpmDefineRepository.get(bpmXmlPo.getId());

		String deployId = bpmDefinePo.getBpmnDeployId();
		// Writes the XML into the existing engine deployment, so the running definition changes
		// without a new deployment.
		natProDefineService.writeDefXml(deployId, bpmXmlPo.getBpmnXml());
		bpmDefineReader.cleanCache(bpmXmlPo.getId());
	}

    /**
     * 将指定版本设为主版本，其余版本设为非主版本。
     *
     * @param entityId
     */
    public void updateMainVersion(String entityId) {
        // Both statements receive the same id. The non-main statement runs first and the main
        // statement second, so the given version ends up as the main one.
        update("updateNotMainVersion", entityId, entityId);
        update("updateToMainVersion", entityId, entityId);
    }

    /**
     * 
     * <pre>
     * 描述：修改流程状态。
     * </pre>
     *
     * @param defId
     * @param status
     */
    public void updateStatus(String defId, String status) {
        // The parameter map carries defId and status to the named mapper statement.
        update("updateStatus", defId, b().a("defId", defId).a("status", status).p());
    }

	/**
	 * 保存修改后的流程
	 *
	 * @param bpmDefine
	 */
	public boolean update(final IBpmDefine bpmDefine) {
		// Edits a definition in place: no new engine deployment, version or id is created, unlike
		// deploy.
		if (BpmDefinitionXmlUtil.isNotAvailable(bpmDefine)) {
			return false;
		}

		// Namespaces are normalised before conversion, as in deploy.
		bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		//1、把XML转换为activiti规范的xml
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);
		if (StringUtil.isBlank(bpmnXml)) {
			return false;
		}
		// The stored version must exist, and its bpmnXml is parsed as the old document.
		BpmDefinePo oldBpmDefine = bpmDefineRepository.getByDefId(bpmDefine.getDefId(), true);
		String oldBpmnXml = oldBpmDefine.getBpmnXml();
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		// The old document feeds plugin transfer, merging and the deleted-node check below.
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		
		//2、更新已经配置的插件信息
		doc = updateBpmnPlugins(doc, oldDoc);
		
		// Here nodes are checked after plugin settings are carried over, whereas deploy checks
		// before.
		BpmDefineXmlUtil.checkBpmNode(doc);

		
		BpmDefinePo def = (BpmDefinePo) bpmDefine;

		//3、合并流程
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		// Snapshot before the call-activity rewrite, passed to updateData as in deploy.
		String primaryBpmnXml = new String(doc.asXML());
		
		doc =BpmDefineXmlUtil.updateCallActivityElement(bpmDefine, doc);
		
		//4、合并后的流程XML
		bpmnXml = doc.asXML();
		
		// The PO receives the final rewritten XML; the cast above requires the incoming object to
		// be a BpmDefinePo.
		def.setBpmnXml(bpmnXml);
		
		//5、写流程定义文件
		if (StringUtil.isNotBlank(bpmDefine.getBpmnDeployId())) {
			// Only a definition that already has an engine deployment gets its deployment XML
			// overwritten.
			natProDefineService.writeDefXml(bpmDefine.getBpmnDeployId(), bpmnXml);
		}
		
		//校验新旧流程之间被删除的节点
		if (BeanUtils.isNotEmpty(oldDoc)) {
			// Compares the old and new documents for nodes that were removed, consulting the task
			// and reminder repositories.
			BpmDefinitionXmlUtil.validateDeleteedNode(bpmTaskRepository, bpmTaskReminderRepository, bpmDefine, doc, oldDoc);
		}
		
		//6.更新数据到表中包含更新提醒、触发流程等
		update(def);
		// Node data is synced against the stored definition itself, so a null previous id is
		// passed.
		updateData(def.getId(), null, primaryBpmnXml);
		return true;
	}
    
    /**
	 * 更新各种涉及节点的数据。
	 * 
	 * @param defId
	 * @param oldDefId
	 * @param xml
	 */
	private void updateData(String defId, String oldDefId, String xml) {
		//1.节点提醒表更新
		updateReminders(defId, oldDefId, xml);
		//2.触发流程表更新
		updateTrigerFlows(defId, oldDefId, xml);
		//3.节点表单权限更新
		updateFormRights(defId, oldDefId, xml);
		//4.子流程表更新
		updateCallActivity(defId, oldDefId, xml);
		// 5.跳转范围表更新
		if(jumpRangeEnabled) {
			// updateData runs seven syncs in this order, each parsing the passed XML again:
			// reminders, trigger flows, form rights, sub-processes, jump ranges (only when
			// enabled), action settings and user ranges. A null oldDefId means the same definition
			// was edited; a non-null one means a new version was cloned from oldDefId.
			bpmDefineJumpRange.updateJumpRange(defId, xml);
		}
		//6.自定义操作按钮权限
		updateActionSetting(defId, oldDefId, xml);
		//7.节点执行人更新
		updateUserRange(defId, oldDefId, xml);
	}

	/**
     * 保存流程草稿。
     *
     * @param bpmDefine
     */
    public boolean saveDraft(IBpmDefine bpmDefine) {
        // A missing definition or a blank defKey returns false with nothing saved.
        if (bpmDefine == null || StringUtil.isBlank(bpmDefine.getDefKey())) {
            return false;
        }

        // The cast requires a BpmDefinePo, as with deploy.
        BpmDefinePo def = (BpmDefinePo) bpmDefine;
        
        bpmDefine.setDefXml(BpmDefinitionXmlUtil.transXmlns(bpmDefine.getDefXml()));
		//1、把XML转换为activiti规范的xml
		String bpmnXml = BpmDefinitionXmlUtil.convertBpmnXmlByDesignFile(natProDefineService, bpmDefine);

        def.setBpmnXml(bpmnXml);
        def.setIsMain("Y");
        def.setTestStatus("test");
        // Drafts are stored as version 0, are main, and point to themselves as mainDefId.
        def.setVersion(0);
        def.setMainDefId(bpmDefine.getDefId());
        def.setUpdateTime(new Date());
        // A blank status means the draft is new, so it is created with status draft; otherwise the
        // existing row is updated and its status is left as it was.
        if (StringUtil.isBlank(def.getStatus())) {
            def.setStatus("draft");
            create(def);
        } else {
            update(def);
        }
        return true;
    }
	
	/**
	 * 根据流程定义id批量修改流程各处业务分类（包括流程的请求表、历史表、任务表、流程定义表）。
	 * 
	 * @param typeId
	 * @param defIds 流程定义id为一次性批量修改条件用
	 */
	public void updateDefineTypeAll(String typeId, List<String> defIds) {
		// 1.根据流程定义id批量修改流程定义表业务分类。
		updateDefineType(typeId, defIds);
		// 2.同上,修改请求表
		bpmInst.updateTypeIdByDefId(typeId, defIds);
		// 3.同上,修改历史表
		bpmInstHis.updateTypeIdByDefId(typeId, defIds);
		// 4.同上,修改任务表
		bpmTask.updateTypeIdByDefId(typeId, defIds);
	}
	
	/**
	 * 根据流程定义id批量修改流程定义表业务分类。
	 * 
	 * @param typeId
	 * @param defIds 流程定义id为一次性批量修改条件用
	 */
	public void updateDefineType(String typeId, List<String> defIds) {
		// An empty or null id list skips only this table's update.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}
		// The statement receives the ids under the key list together with the new typeId.
		update("updateDefineType", defIds, b().a("list", defIds).a("typeId", typeId).p());
	}
	
	/**
	 * 保存流程描述属性。
	 * <br>
	 * 主要实现：<br>
	 * 更新流程节点属性XML及流程状态、测试状态，并根据状态变化执行部署或冻结/解冻流程。
	 *
	 * @param defId
	 * @param attributes
	 */
	public void saveProperties(BpmDefinePo data, String defId, BpmDefineAttributes attributes) {
		// The status comes from the submitted attributes, and the node attributes are written to
		// the node XML before the definition row is read.
		String status = attributes.getStatus();
		attributesBpmnNodeXmlHandler.saveBpmnNodeXml(defId, attributes.toList());

		bpmDefineRepository.setForUpdate();
		BpmDefinePo bpmDefine = (BpmDefinePo) bpmDefineRepository.get(defId);
		bpmDefineRepository.removeForUpdate();
		// The stored status is captured before it is overwritten, so updateBpmDefineStatus can
		// detect a transition.
		String oldStatus = bpmDefine.getStatus();
		bpmDefine.setTestStatus(attributes.getTestStatus());
		bpmDefine.setStatus(status);

		// Only the test status and status from the attributes are changed on the freshly locked
		// row.
		update(bpmDefine);

		// The transition is judged on the status of the passed data object against the stored old
		// status, not on the row just updated.
		updateBpmDefineStatus(data, oldStatus);
	}

	/**
     * 
     * <pre>
     * 	1、删除在运行流程。
     * 	2、删除任务提醒。
     * 	3、删除触发流程。
     *  4、删除表单权限。
     *  5、删除子流程。
     *  6、删除Activiti部署数据。
     *  7、删除流程数据跳转范围。
     *  8、删除自定义操作按钮权限、执行人、签署、表单过滤、自启动配置。
     *  9、删除流程定义。
     * </pre>
     *
     * @param defId
     */
	public void remove(String defId) {

		// 1、删除在运行流程
		List<BpmInstPo> instList = bpmInstRepository.findByDefId(defId);
		// Running instances are deleted one by one through the instance domain.
		for (BpmInstPo inst : instList) {
			bpmInst.delete(inst.getId());
		}

		// 2、删除任务提醒
		List<BpmTaskReminderPo> list = bpmTaskReminderRepository.findByDefIdAndNodeId(defId, null);
		for (BpmTaskReminderPo bpmTaskReminderPo : list) {
			bpmTaskReminder.delete(bpmTaskReminderPo.getId());
		}

		// 3、删除触发流程
		bpmTrigerFlow.removeBpmTrigerFlow(defId);

		// 4、删除表单权限
		bpmFormRightsDomain.removeFormRights(defId, null, null);

		//5、 递归删除子流程
		removeByParent(defId);

		//6、 删除Activiti部署数据
		removeActvitiByDefId(defId);

		//7、 删除流程数据跳转范围
		if(jumpRangeEnabled) {
			bpmDefineJumpRange.deleteJumpRange(defId);
		}

		//8、 删除相关自定义操作按钮权限
		bpmDefineActionSetting.removeBpmActionSetting(defId);

		//9、 删除流程执行人
		bpmUserRange.removeBpmUserRange(defId);
		
		//10、删除流程签署
		bpmSignature.removeBpmSignature(defId);
		
		//11.删除流程业务表单过滤
		bpmFormFilter.deleteByDefId(defId);
		
		//12.删除流程(bpm定义)自动启动
		bpmAutoStart.removeAutoStart(defId);
		
		//13.删除bpm定义
		delete(defId);
	}

	/**
	 * Finds the definitions registered as sub-processes of this one and runs the full remove on
	 * each, so nesting of any depth is removed before the parent's engine data and row.
	 */
	private void removeByParent(String defId) {
		List<BpmDefinePo> callActivitys = bpmDefineRepository.findCallActivity(defId);
		if (BeanUtils.isEmpty(callActivitys)) {
			return;
		}
		for (BpmDefinePo callActivity : callActivitys) {
			remove(callActivity.getDefId());
		}
	}

	/**
	 * Removes every version that shares the key of each given id. Example: ids A and B, where A, B
	 * and C share key K. Processing A removes A, B and C; B is then no longer found and is
	 * skipped.
	 */
	public void removeByDefIds(String... defIds) {
		if (BeanUtils.isEmpty(defIds)) return;
		
		BpmDefinePo tempDefine = null;
		List<BpmDefinePo> tempDefines = null;
		
		for (String defId : defIds) {
			tempDefine = bpmDefineRepository.getByDefId(defId);
			// Ids that no longer resolve to a definition are skipped rather than treated as
			// errors.
			if(BeanUtils.isEmpty(tempDefine)) continue;
			
			tempDefines = bpmDefineRepository.findByDefKey(tempDefine.getDefKey());
			for (BpmDefinePo temp : tempDefines) {
				remove(temp.getDefId());
			}
		}
	}

	//节点提醒表更新
	private void updateReminders(String defId, String oldDefId, String bpmnXml) {

		final String id_QName_ = "id";

		final String process_QName_ = "process";

		// Only direct children of the process element are scanned; XML without a process element
		// fails here.
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		// The util fills both sets from the node elements; when the second set stays empty,
		// reminders are left unchanged.
		BpmDefinitionXmlUtil.resolveReminders(id_QName_, newElements, nodeIdSetAll, nodeIdSet);
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmTaskReminder.removeReminders(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	//节点表单权限更新
	private void updateFormRights(String defId, String oldDefId, String bpmnXml) {

		final String id_QName_ = "id";

		final String process_QName_ = "process";

		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		// Form rights follow the same pattern as reminders: no change unless the resolved node set
		// is non-empty.
		BpmDefinitionXmlUtil.resolveFormRights(id_QName_, newElements, nodeIdSetAll, nodeIdSet);
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmFormRightsDomain.removeFormRights(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	//子流程表更新
	private void updateCallActivity(String defId, String oldDefId, String bpmnXml) {
		final String id_QName_ = "id";

		final String process_QName_ = "process";

		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		Map<String, String> nodeCallActivityMap = new HashMap<String, String>();
		// Besides the two node sets, the util maps each call-activity node id to the key it calls;
		// that map drives the redeploy below.
		BpmDefinitionXmlUtil.resolveCallActivity(id_QName_, newElements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		// The map is passed by reference and entries are removed from it as existing sub-processes
		// are matched.
		removeCallActivity(defId, oldDefId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
	}

	/**
	 * 处理子流程：无旧定义时替换已变更的子流程，否则将子流程复制到新版本下，并部署新增的子流程。
	 */
	private void removeCallActivity(String defId, String oldDefId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap) {
		List<BpmDefinePo> defines = null;
		// With no previous definition, the sub-processes already attached to this definition are
		// checked in place; with one, those of the previous version are carried over to the new
		// parent instead.
		if (StringUtil.isBlank(oldDefId)) {
			defines = bpmDefineRepository.findCallActivity(defId);
			if (BeanUtils.isEmpty(defines)) {
				defines = new ArrayList<BpmDefinePo>();
			}
			removeCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);
		} else {
			// A null list is replaced by an empty one so the loop over leftover map entries still
			// deploys call activities that are new.
			defines =  bpmDefineRepository.findCallActivity(oldDefId);
			if (BeanUtils.isEmpty(defines)) {
				defines = new ArrayList<BpmDefinePo>();
			}
			copyCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);

		}
	}

	private void removeCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		for (BpmDefinePo define : defines) {
			// Sub-processes whose parent node is not in the resolved set are neither redeployed
			// nor removed here.
			if (nodeIdSet.contains(define.getParentNodeId())) {//子流程节点未被去掉
				// The source definition recorded on the sub-process must still exist, or the save
				// fails with its id.
				BpmDefinePo oldCallActivityDefine = (BpmDefinePo) bpmDefineRepository.getByDefId(define.getSrcDefId());
				if (BeanUtils.isEmpty(oldCallActivityDefine)) {
					throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getText(),
									define.getSrcDefId()),
							define.getSrcDefId());
				}
				// Example: node n1 called subA and now calls subB, so subB is deployed under the
				// parent first and the old subA copy is then fully removed.
				if (!oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))) {//相同的节点,子流程被替换成别的子流程
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());//先去部署新的子流程
					remove(define.getDefId());//再删除旧的子流程
				}
				// Once handled, the node is dropped from the map so the final loop does not deploy
				// it again.
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}
		// Map entries left at this point are call-activity nodes with no existing sub-process;
		// each is deployed fresh. Example: {n1: subA, n2: subB}, with only n1 matched, deploys
		// subB for n2.
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		for (String nodeId : nodeSet) {
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}

	private void copyCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		for (BpmDefinePo define : defines) {
			// Same matching as in the in-place case, but a matched sub-process of the previous
			// version is redeployed under the new parent rather than left alone.
			if (nodeIdSet.contains(define.getParentNodeId())) {
				BpmDefinePo oldCallActivityDefine = (BpmDefinePo) bpmDefineRepository.getByDefId(define.getSrcDefId());
				if (BeanUtils.isEmpty(oldCallActivityDefine)) {
					throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getCode(),
							String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_ORIGINAL_EXTERNAL_NOT_EXIST.getText(),
									define.getSrcDefId()),
							define.getSrcDefId());
				}
				// An unchanged called key reuses the old sub-process copy; a changed key deploys
				// the newly referenced definition.
				if (oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))) {
					// The copy's stored XML is attached so deploy can convert it; a copy without
					// an XML row aborts with its key.
					BpmDefineXmlPo xml = bpmDefineXmlRepository.get(define.getDefId());
					if (BeanUtils.isEmpty(xml)) {
						throw new BaseException(
								StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_NOT_EXISTED_IN_XML.getCode(),
								String.format(
										StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_NOT_EXISTED_IN_XML
												.getText(),
										define.getDefKey()),
								define.getDefKey());
					}
					define.setBpmDefineXmlPo(xml);
					define.setParentDefId(defId);
					// Redeploying with a non-blank status sends the copy down deploy's draft or
					// upgrade path; a false result aborts with the sub-process key.
					boolean succ = deploy(define);
					if(!succ) {
						throw new BaseException(
								StateEnum.ERROR_BPMN_SUB_PROCESS_RELEASE_NEW_VERSION.getCode(),
								String.format(
										StateEnum.ERROR_BPMN_SUB_PROCESS_RELEASE_NEW_VERSION
												.getText(),
										define.getDefKey()),
								define.getDefKey());
					}
					// If the thread-local holds a definition with this sub-process key, it is
					// re-parented to the new definition and saved.
					if (BeanUtils.isNotEmpty(currentDefineLocal.get()) && currentDefineLocal.get().getDefKey().equals(define.getDefKey())) {
						currentDefineLocal.get().setParentDefId(defId);
						update(currentDefineLocal.get());
					}
				} else {
					// The node now calls a different key, so that definition is deployed and
					// attached instead.
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());
				}
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}
		// Remaining entries are new call-activity nodes in this version, deployed as in the
		// in-place case.
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		for (String nodeId : nodeSet) {
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}

	private void deployNewCallActivity(String defId, Map<String, String> nodeCallActivityMap, String nodeId) {
		String defKey = null;
		// The parent is loaded by id and the sub-process by the called key; both use the
		// repository's second argument set to true.
		BpmDefinePo parentDefine = (BpmDefinePo) bpmDefineRepository.getByDefId(defId, true);
		BpmDefinePo callActivityDefine = null;
		defKey = nodeCallActivityMap.get(nodeId);
		// A called key with no definition aborts with an error naming the key.
		callActivityDefine = (BpmDefinePo) bpmDefineRepository.getByDefKey(defKey, true);
		if (BeanUtils.isEmpty(callActivityDefine)) {
			throw new BaseException(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_SUB_PROCESS_NOT_EXISTED.getText(), defKey), defKey);
		}
		// Links the sub-definition to the parent and node before deploying it.
		BpmDefineXmlUtil.updateNewCallActivity(parentDefine, nodeId, defKey, callActivityDefine);
		// Recursive deploy, which creates, drafts or upgrades the sub-definition according to its
		// status.
		deploy(callActivityDefine);
	}

	//触发流程表更新
	private void updateTrigerFlows(String defId, String oldDefId, String bpmnXml) {
		final String id_QName_ = "id";

		final String process_QName_ = "process";

		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		// Trigger flows follow the same two-set pattern as reminders.
		BpmDefinitionXmlUtil.resolveTrigerFlows(id_QName_, newElements, nodeIdSetAll, nodeIdSet);
		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmTrigerFlow.removeTrigerFlows(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	//自定义操作按钮权限表更新
	private void updateActionSetting(String defId, String oldDefId, String bpmnXml) {

		final String id_QName_ = "id";

		final String process_QName_ = "process";

		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSet = new HashSet<String>();
		// Action settings resolve a single node set; an empty set leaves the settings unchanged.
		BpmDefinitionXmlUtil.resolveActionSetting(id_QName_, newElements, nodeIdSet);

		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmDefineActionSetting.handleActionSetting(defId, oldDefId, nodeIdSet);
	}

	//节点执行人表更新
	private void updateUserRange(String defId, String oldDefId, String bpmnXml) {

		final String id_QName_ = "id";

		final String process_QName_ = "process";

		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(process_QName_);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSet = new HashSet<String>();
		// User ranges follow the same single-set pattern as action settings.
		BpmDefinitionXmlUtil.resolveUserRange(id_QName_, newElements, nodeIdSet);

		if (BeanUtils.isEmpty(nodeIdSet)) {
			return;
		}
		bpmUserRange.handleUserRange(defId, oldDefId, nodeIdSet);

	}

	/**
	 * 以最新部署成功的版本作为新的常规版本
	 *
	 * @param oldBpmDefinition
	 */
	private BpmDefinePo cloneToMain(BpmDefinePo oldBpmDefinition) {
		// Works on a clone, so the incoming object keeps its old id while the new main version
		// gets a fresh one. A clone failure returns null before anything is written.
		BpmDefinePo bpmDefine = oldBpmDefinition;
		BpmDefinePo newBpmDefine = null;
		try {
			newBpmDefine = (BpmDefinePo) bpmDefine.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		String oldDefId = bpmDefine.getId();
        // The XML row of the pre-upgrade definition must exist; its bpmnXml is merged again with
        // the incoming primary XML.
        BpmDefineXmlPo oldBpmnXmlPo = bpmDefineXmlRepository.get(oldDefId);
        String oldBpmnXml = oldBpmnXmlPo.getBpmnXml();
		String bpmnXml = "";
		// The incoming primaryBpmnXml was already merged in deploy; this second merge is against
		// the XML stored for the old id.
		Document doc = Dom4jUtil.loadXml(bpmDefine.getPrimaryBpmnXml());
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		doc = BpmDefineXmlUtil.mergeBpmn(doc, oldDoc);
		String primaryBpmnXml = new String(doc.asXML());
		doc = BpmDefineXmlUtil.updateCallActivityElement(newBpmDefine, doc);
		bpmnXml = doc.asXML();
        newBpmDefine.setBpmnXml(bpmnXml);
		// The new version gets a freshly generated defId, so it is a separate row from the one it
		// was cloned from.
		String defId = UniqueIdUtil.getId();
		newBpmDefine.setDefId(defId);
        newBpmDefine.setIsMain("Y");
		// The version comes from the repository's max-version lookup for the key, taken before the
		// new row is created.
		Integer maxVersion = bpmDefineRepository.getMaxVersion(bpmDefine.getDefKey());
		newBpmDefine.setVersion(maxVersion);
		// create also writes the cloned XML record under the new id.
		create(newBpmDefine);
		// The old id is evicted before and again after the node-data sync, so no cached copy of it
		// remains afterwards.
		evict(oldDefId);
		updateMainVersion(newBpmDefine.getDefId());
		//将之前所有的子流程常规版本指向新的父流程
		currentDefineLocal.set(newBpmDefine);
		// Node data is synced from the old id to the new one using the primary snapshot; the
		// thread-local set just before lets copyCallActivity find this new parent.
		updateData(newBpmDefine.getDefId(), oldDefId, primaryBpmnXml);
		evict(oldDefId);
		return newBpmDefine;
	}
	
	private void removeActvitiByDefId(String defId) {
		// Engine-side rows tied to the definition id are deleted in order: resources first, then
		// the deployment, then the process definition.
		bpmDefineDao.delActByteArrayByDefId(defId);
		bpmDefineDao.delActDeployByDefId(defId);
		bpmDefineDao.delActDefByDefId(defId);
	}

    /**
     * 根据状态更新各数据
     *
     * @param bpmDefine
     * @param oldStatus
     */
    private void updateBpmDefineStatus(BpmDefinePo bpmDefine, String oldStatus) {
        // A null status on the passed definition fails at the comparisons below; a null old status
        // is tolerated.
        String status = bpmDefine.getStatus();

        // Example: old status draft and new status deploy trigger a full deploy, and because the
        // statuses differ the unfreeze below also runs.
        if ("draft".equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
            deploy(bpmDefine);
        }
        // Instances of the key are unfrozen only when the status actually changes to deploy.
        if (!status.equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
            // 解冻流程
            bpmInst.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_NO);
        }

        // Example: old deploy and new forbidden_instance freezes every instance of the key; an
        // unchanged status does nothing.
        if (!status.equalsIgnoreCase(oldStatus) && "forbidden_instance".equalsIgnoreCase(status)) {
            // 冻结流程
            bpmInst.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_YES);
        }
    }

	private Document updateBpmnPlugins(Document newDoc, Document oldDoc) {
		// With no earlier document there are no plugin settings to carry over, so the new document
		// is returned unchanged.
		if (BeanUtils.isEmpty(oldDoc)) {
			return newDoc;
		}

		// transform takes the old document first and the new one second and returns the document
		// used from then on.
		Document bpmnXml = defXmlTransForm.transform(oldDoc, newDoc);
		return bpmnXml;
	}

	/**
	 * 递归导入解压目录下的流程定义文件。
	 *
	 * @param unZipFilePath
	 * @param curUserId
	 */
	public void importBpm(String unZipFilePath, String curUserId) {
		File dir = new File(unZipFilePath);
		// listFiles returns null when the path is not a readable directory, which ends the walk
		// silently.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Subdirectories are walked recursively; every regular file at any depth is imported.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				importBpm(files[i].getAbsolutePath(), curUserId);

			} else {
				// Any file that is not XML throws and stops the walk, so definitions imported
				// earlier in the walk remain.
				importBpmFile(files[i], curUserId);
			}
		}

	}
	
	/**
	 * Same walk as above, but isClear and typeId are passed down to every file.
	 */
	public void importBpm(String unZipFilePath, String curUserId,Boolean isClear,String typeId) {
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				importBpm(files[i].getAbsolutePath(), curUserId,isClear,typeId);

			} else {
				importBpmFile(files[i], curUserId,isClear,typeId);
			}
		}

	}

	private void importBpmFile(File file, String curUserId) {
		String fileName = file.getName();
		// The suffix comparison ignores case, so flow.XML and flow.xml are both accepted.
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isNotBlank(fileSuffix) && DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			String filePath = file.getAbsolutePath();
			String xmlStr = FileUtil.readFile(filePath);
			// The repository parses the file text into a definition PO in XML format.
			BpmDefinePo bpmDef = bpmDefineRepository.parse(xmlStr, DataFormat.XML);
			if (logger.isDebugEnabled())
				logger.debug(xmlStr);

			// A parsed result that is empty is ignored by the per-definition import.
			importBpm(bpmDef, curUserId);
		} else {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getText());
		}
	}
	private void importBpmFile(File file, String curUserId,Boolean isClear,String typeId) {
		String fileName = file.getName();
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isNotBlank(fileSuffix) && DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			String filePath = file.getAbsolutePath();
			String xmlStr = FileUtil.readFile(filePath);
			BpmDefinePo bpmDef = bpmDefineRepository.parse(xmlStr, DataFormat.XML);
			if (logger.isDebugEnabled())
				logger.debug(xmlStr);

			importBpm(bpmDef, curUserId,isClear,typeId);
		} else {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getCode(),
					StateEnum.ERROR_BPMN_DEFINITION_FILE_FORMAT.getText());
		}
	}

	private void importBpm(BpmDefinePo bpmDef, String curUserId) {
		if (BeanUtils.isEmpty(bpmDef)) {
			return;
		}
		String boCode = "";
		int boVersion = 1;
		// The imported bpmnXml must contain process and extensionElements, or the lookups below
		// fail.
		Document doc = Dom4jUtil.loadXml(bpmDef.getBpmnXml());
		Element root = doc.getRootElement();
		Element process = root.element("process");
		Element extensionElements = process.element("extensionElements");
		// A definition without a boDefine element imports with a blank BO code and version 1.
		Element boDefine = extensionElements.element("boDefine");
		if (BeanUtils.isNotEmpty(boDefine)) {
			boCode = Dom4jUtil.getString(boDefine, "key");
			if (StringUtil.isNotBlank(boCode)) {
				// A failed remote call aborts the import with the service's state and cause.
				APIResult<BoDefPo> boResult = boDefService.getByCode(boCode);
				if (boResult.isFailed()) {
					throw new NotRequiredI18nException(boResult.getState(), boResult.getCause());
				}
				// A BO that is not found keeps the default version 1 in this variant.
				if (BeanUtils.isNotEmpty(boResult.getData())) {
					BoDefPo boDefPo = boResult.getData();
					boVersion = boDefPo.getVersion();
				}
				// The resolved version is written back into the XML before it is deployed.
				boDefine.addAttribute("version", StringUtil.build(boVersion));
				bpmDef.setBpmnXml(doc.asXML());
			}
		}

		// Deploys the imported XML to the engine and stores the new deployment and
		// process-definition ids on the PO.
		reDeploy(bpmDef);

		// A fresh defId is assigned after deployment; reminders and trigger flows receive it
		// explicitly, and the other importers read it from the PO.
		String defId = UniqueIdUtil.getId();
		bpmDef.setDefId(defId);
		// The version is set by the util from the repository, before the row is created.
		BpmDefinitionXmlUtil.setVersion(bpmDefineRepository, bpmDef);
		bpmTaskReminder.importReminder(bpmDef, defId);
		bpmTrigerFlow.importTrigerFlow(bpmDef, defId);
		bpmAuth.importRights(bpmDef);
		bpmFormRightsDomain.importFormRights(bpmDef);
		bpmDefineActionSetting.importBpmActionSetting(bpmDef);
		bpmUserRange.importBpmUserRange(bpmDef);
		if(jumpRangeEnabled) {
			bpmDefineJumpRange.importBpmJumpRanges(bpmDef);
		}
		bpmSignature.importBpmSignature(bpmDef);
		// 导入流程是否启动自启动
		bpmAutoStart.importBpmAutoStart(bpmDef);
		bpmDef.setUpdateBy(curUserId);
		bpmDef.setUpdateTime(new Date());

		bpmDef.setBoCode(boCode);
		bpmDef.setBoVersion(boVersion);
		// The new row is created and then made the main version of its key.
		create(bpmDef);
		updateMainVersion(bpmDef.getDefId());
	}
	/**
	 * Like the import above, but isClear strips BO, user and condition data, relaxes the BO
	 * existence check, also imports form filters, and can override the type.
	 */
	private void importBpm(BpmDefinePo bpmDef, String curUserId,Boolean isClear,String typeId) {
		if (BeanUtils.isEmpty(bpmDef)) {
			return;
		}
		String boCode = "";
		int boVersion = 1;
		Document doc = Dom4jUtil.loadXml(bpmDef.getBpmnXml());
		Element root = doc.getRootElement();
		Element process = root.element("process");
		Element extensionElements = process.element("extensionElements");
		Element boDefine = extensionElements.element("boDefine");
		if (BeanUtils.isNotEmpty(boDefine)) {
			boCode = Dom4jUtil.getString(boDefine, "key");
			if (StringUtil.isNotBlank(boCode)) {
				APIResult<BoDefPo> boResult = boDefService.getByCode(boCode);
				if (boResult.isFailed()) {
					throw new NotRequiredI18nException(boResult.getState(), boResult.getCause());
				}
				if (BeanUtils.isNotEmpty(boResult.getData())) {
					BoDefPo boDefPo = boResult.getData();
					boVersion = boDefPo.getVersion();
				} else {
					// Without clearing, a BO code that does not resolve fails the import; with
					// clearing it is tolerated. A null isClear fails when it is unboxed.
					if (!isClear) {
						Assert.notNull(boResult.getData(), String.format(StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), boCode), StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode());
					}
				}
				boDefine.addAttribute("version", StringUtil.build(boVersion));
				bpmDef.setBpmnXml(doc.asXML());
			}
		}
		// The util edits the same document in place, and the XML is then re-serialized onto the
		// PO.
		if (isClear) {
			BpmDefineXmlUtil.clearBoAndUser(bpmDef, doc);
			bpmDef.setBpmnXml(doc.asXML());
		} 
		if (isClear) {
			// The process element belongs to the same document, so removing conditions here
			// changes the XML serialized below.
			List<Element> sequenceFlows = process.elements("sequenceFlow");
			for (Element sequenceFlow : sequenceFlows) {
				Element conditionExpression = sequenceFlow.element("conditionExpression");
				if(BeanUtils.isNotEmpty(conditionExpression)) {
					// Each conditional sequence flow loses its rule type, its condition and its
					// rule data, and gets an empty extensionElements child.
					sequenceFlow.remove(sequenceFlow.attribute("ruleType"));
					sequenceFlow.remove(conditionExpression);
					sequenceFlow.remove(sequenceFlow.element("conditionRuleData"));
					sequenceFlow.addElement("extensionElements");
				}
			}
			bpmDef.setBpmnXml(doc.asXML());
		}
		reDeploy(bpmDef);

		String defId = UniqueIdUtil.getId();
		bpmDef.setDefId(defId);
		BpmDefinitionXmlUtil.setVersion(bpmDefineRepository, bpmDef);
		bpmTaskReminder.importReminder(bpmDef, defId);
		bpmTrigerFlow.importTrigerFlow(bpmDef, defId);
		bpmAuth.importRights(bpmDef);
		bpmFormRightsDomain.importFormRights(bpmDef);
		bpmDefineActionSetting.importBpmActionSetting(bpmDef);
		bpmUserRange.importBpmUserRange(bpmDef);
		if(jumpRangeEnabled) {
			bpmDefineJumpRange.importBpmJumpRanges(bpmDef);
		}
		bpmSignature.importBpmSignature(bpmDef);
		// Form filters are imported only by this variant.
		bpmFormFilter.importFilters(bpmDef);

		// 导入流程是否启动自启动
		bpmAutoStart.importBpmAutoStart(bpmDef);
		bpmDef.setUpdateBy(curUserId);
		bpmDef.setUpdateTime(new Date());

		bpmDef.setBoCode(boCode);
		bpmDef.setBoVersion(boVersion);
		// A blank typeId keeps the type carried by the imported definition.
		if(StringUtil.isNotBlank(typeId)){
			bpmDef.setTypeId(typeId);
		}
		create(bpmDef);
		updateMainVersion(bpmDef.getDefId());
	}

	/**
	 * 重新部署
	 * 
	 */
	private void reDeploy(BpmDefinePo bpmDef) {
		// Deploys the XML as it stands and stores the engine ids on the PO.
		String deployId = null;
		String bpmnDefId = null;
		try {
			deployId = natProDefineService.deploy("", bpmDef.getName(), bpmDef.getBpmnXml());
			bpmnDefId = natProDefineService.getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the PO keeps whatever engine ids it was imported with.
			return;
		}
		bpmDef.setBpmnDefId(bpmnDefId);
		bpmDef.setBpmnDeployId(deployId);
	}
	

	/**
	 * Gateway validation runs first, so an invalid setting is rejected before anything is written.
	 */
	public void saveSetting(final String defId, final String data, final String icon, final String iconBgColor) {
		
		// 1. 网关校验
		BpmDefinitionXmlUtil.gatewayValidate(data);

		// 2. 构建对象
		BpmDefineSetting setting = BpmDefineSettinglBuilder.build(data);
		// The new XML is derived from the setting before the related tables are saved, and is
		// persisted only in updateDefinition.
		String bpmnXml = BpmDefineXmlUtil.getNewXml(defId, setting);
		
		// 3. 保存后续配置信息
		bpmFormRightsDomain.saveFormRights(defId, setting);
		// Reminders, trigger flows, action settings and user ranges are saved from the node list;
		// signature and auto-start settings come from the global part.
		bpmTaskReminder.save(defId, setting.getNodes());
		bpmTrigerFlow.save(defId, setting.getNodes());
		// Each call-activity node's embedded setting is saved through saveSetting recursively,
		// under the sub-process definition id.
		updateCallActivityData(defId, setting, DataStatus.DEFAULT.getValue());
		bpmDefineActionSetting.save(defId, setting.getNodes());
		bpmUserRange.save(defId, setting.getNodes());
		bpmSignature.save(defId, setting.getGlobal());
		bpmFormFilter.save(defId, setting);
		// 保存流程是否启动自启动
		bpmAutoStart.save(defId, setting.getGlobal());
		
		//4. 设置status, test_status
		updateDefinition(defId, setting, bpmnXml, icon, iconBgColor, DataStatus.DEFAULT.getValue());
		
		// 5. 清除缓存
		bpmDefineReader.cleanCache(defId);
	}

	/**
	 * 更新定义表数据
	 * 
	 * @param defId
	 * @param setting
	 */
	private void updateDefinition(String defId, BpmDefineSetting setting, String bpmnXml, String icon, String iconBgColor,
			String dataStatus) {
		// Only the main version may be edited; any other version throws before the locked read.
		BpmDefinePo oldBpmDefinePo = (BpmDefinePo) bpmDefineRepository.get(defId);
		//非主版本禁止修改
		if(!oldBpmDefinePo.getIsMain().equals("Y")) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_DESIGN_MODIFIED.getCode(),
					String.format(StateEnum.ERROR_BPMN_DEFINITION_DESIGN_MODIFIED.getText()));
		}
		// Locked reread of the same row before it is modified; if none is found, nothing further
		// is written.
		bpmDefineRepository.setForUpdate();
		BpmDefinePo po = (BpmDefinePo) bpmDefineRepository.get(defId);
		bpmDefineRepository.removeForUpdate();
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		//更新流程定义状态、测试状态
		List<Attribute> attrs = setting.getGlobal().getAttributes();
		// Status, BO binding, other attributes and icon settings are applied from the setting to
		// the locked PO, which is then updated before its XML is written.
		BpmDefinitionXmlUtil.updateStatusTestStatus(attrs, po);
		//更新用户关联业务模型信息
		BpmDefinitionXmlUtil.updateBoInfo(setting, po);
		//更新流程名称等信息
		BpmDefinitionXmlUtil.updateOtherInfo(attrs, po);
		//更新流程logo图片信息、logo背景色信息
		BpmDefinitionXmlUtil.updateIconSetting(po, icon, iconBgColor);

		//更新定义表
		update(po);
		
		//更新XML表
		updateBpmnXml(defId, bpmnXml);
	}

	/**
	 * 更新子流程数据
	 * 
	 * @param parentDefId
	 * @param setting
	 */
	private void updateCallActivityData(String parentDefId, BpmDefineSetting setting, String dataStatus) {
		// A setting without nodes has no sub-processes to save.
		if (BeanUtils.isNotEmpty(setting.getNodes())) {
			List<BpmDefineNode> nodes = setting.getNodes();
			BpmDefinePo callActivityDefine = null;
			for (BpmDefineNode node : nodes) {
				// Node types are matched against the call-activity key ignoring case.
				if (NodeType.CALLACTIVITY.getKey().equalsIgnoreCase(node.getNodeType())) {
					bpmDefineRepository.setForUpdate();
					// Looks up the sub-definition by parent id and node id under the update lock;
					// a missing one aborts with the node id.
					callActivityDefine = bpmDefineRepository.getCallActivity(parentDefId, node.getId(), null);
					bpmDefineRepository.removeForUpdate();
					if (BeanUtils.isEmpty(callActivityDefine)) {
						throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXISTED.getCode(),
								String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_NOT_EXISTED.getText(), node.getId()),
								node.getId());
					}
					// The embedded setting is parsed once here only to read its icon and icon
					// background attributes.
					List<Attribute> attrs = BpmDefineSettinglBuilder.build(node.getCallActivity().getSetting())
							.getGlobal().getAttributes();
					if (logger.isDebugEnabled()) {
						logger.debug("node {}'s flow {}'s setting ==> {}", node.getId(),
								node.getCallActivity().getFlowKey(), node.getCallActivity().getSetting());
					}
					// Recursion: the sub-process's own call-activity nodes are saved in turn, to
					// any depth.
					saveSetting(callActivityDefine.getDefId(), node.getCallActivity().getSetting(),
							BpmDefinitionXmlUtil.getAttrValue(attrs, "icon"),
							BpmDefinitionXmlUtil.getAttrValue(attrs, "iconBgColor"));
				}
			}
		}
	}
	
	/**
	 * validation returns the source definition; copyBpmDefine then changes that same object into
	 * the new definition and creates it.
	 */
	public void copy(String oldDefId, String newDefKey, String newDefName, String uid, String parentDefId,String srcDefId) {
		BpmDefinePo bpmDefinePo = BpmDefinitionXmlUtil.validation(bpmDefineRepository, oldDefId, newDefKey);
		// The new id is generated once and shared by every copied record, so related data follows
		// the new definition.
		String newDefId = UniqueIdUtil.getId();
		String oldDefKey = bpmDefinePo.getDefKey();
		// 复制流程定义表数据
		copyBpmDefine(newDefKey, newDefName, bpmDefinePo, newDefId, oldDefKey, uid, parentDefId, srcDefId);
		// 复制流程任务提醒表数据
		bpmTaskReminder.copyReminder(oldDefId, newDefId);
		// 复制自定义操作按钮权限
		bpmDefineActionSetting.copyBpmActionSetting(oldDefId, newDefId);
		// 复制节点执行人
		bpmUserRange.copyBpmUserRange(oldDefId, newDefId);
		//复制触发流程
		bpmTrigerFlow.copyTrigerFlow(oldDefId, newDefId);
		//复制节点表单权限
		bpmFormRightsDomain.copyFormRights(oldDefId, newDefKey, newDefId, oldDefKey);
		// 复制子流程信息
		copyCallActivity(oldDefId, newDefName, newDefKey, newDefId, oldDefKey, uid);
		// 复制数据跳转
		if(jumpRangeEnabled) {
			bpmDefineJumpRange.copyJumpRange(oldDefId, newDefId);
		}
		
		bpmSignature.copyBpmSignature(oldDefId, newDefId);
		
		// 复制业务表单过滤项
		bpmFormFilter.copy(oldDefId, newDefId);
		
		// 复制流程自启动配置
		bpmAutoStart.copyAutoStart(oldDefId, newDefId);
	}

	private void copyCallActivity(String oldDefId, String newDefName, String newDefKey, String newDefId,
			String oldDefKey, String uid) {
		// Sub-processes of the source are copied as children of the new definition, recursively
		// through copy.
		List<BpmDefinePo> defines = bpmDefineRepository.findCallActivity(oldDefId);
		if (BeanUtils.isEmpty(defines)) {
			return;
		}
		for (BpmDefinePo define : defines) {
			// The new sub key replaces every occurrence of the old parent key. Example: parent
			// leave to trip turns leave_sub1 into trip_sub1. A copied sub-process keeps no source
			// id.
			copy(define.getDefId(), define.getDefKey().replace(oldDefKey, newDefKey), newDefName, uid, newDefId,null);
		}
	}

	private void copyBpmDefine(String newDefKey, String newDefName, BpmDefinePo bpmDefinePo, String newDefId,
			String oldDefKey, String uid, String parentDefId,String srcDefId) {
		// Parent and source ids are overwritten only when supplied, so a top-level copy keeps
		// whatever the source carried.
		if(StringUtil.isNotBlank(parentDefId)) {
			bpmDefinePo.setParentDefId(parentDefId);
		}
		if(StringUtil.isNotBlank(srcDefId)) {
			bpmDefinePo.setSrcDefId(srcDefId);
		}
		bpmDefinePo.setDefId(newDefId);
		bpmDefinePo.setDefKey(newDefKey);
		bpmDefinePo.setName(newDefName);
		// A forbidden, forbidden_instance or suspended source is copied with status deploy; for
		// example, suspend becomes deploy.
		if ("forbidden".equalsIgnoreCase(bpmDefinePo.getStatus())
				|| "forbidden_instance".equalsIgnoreCase(bpmDefinePo.getStatus())
				|| "suspend".equalsIgnoreCase(bpmDefinePo.getStatus())) {

			bpmDefinePo.setStatus("deploy");

		}
		BpmDefineXmlPo bpmDefineXmlPo = bpmDefinePo.getBpmDefineXmlPo();
		// The source PO must carry its XML record, which is re-keyed to the new id.
		bpmDefineXmlPo.setId(newDefId);
		// Replaces the old key and name with the new ones in the design XML, then in the BPMN XML.
		BpmDefineXmlUtil.replaceDefXmlMsg(newDefKey, oldDefKey, bpmDefineXmlPo, newDefName);
		BpmDefineXmlUtil.replaceBpmnXmlMsg(newDefKey, oldDefKey, bpmDefineXmlPo, newDefName);
		// Rewrites called elements in the copied BPMN XML using the old and new keys and the
		// repository.
		BpmDefinitionXmlUtil.replaceBpmnXmlCallActCalledElement(bpmDefineRepository, newDefKey, oldDefKey, bpmDefineXmlPo);

		// A draft copy gets draft attributes with version 0; any other status goes through
		// setDeployAttr, which is given the engine service.
		if ("draft".equals(bpmDefinePo.getStatus())) {
			BpmDefinitionXmlUtil.setDraftAttr(bpmDefinePo, null, null, null, uid, 0);
		} else {
			BpmDefinitionXmlUtil.setDeployAttr(natProDefineService, newDefKey, bpmDefinePo, newDefId, bpmDefineXmlPo,
					uid);
		}
		// create also stores the copied XML record under the new id.
		create(bpmDefinePo);
	}

}
