/*
 * Entity for a process definition that combines the inherited IBPS_BPM_DEFINE row with data kept
 * elsewhere: the three XML documents in a BpmDefineXmlPo, and lists of related rows such as
 * permissions, reminders, jump ranges and form filters. The primary key always equals defId,
 * because getId reads defId and both setId and setDefId write the inherited id and defId together.
 * The XML getters read through to the holder without creating it, while the XML setters go through
 * xmlPo(), which creates the holder on first write. clone() gives the copy its own XML holder, so
 * XML edits on one object do not reach the other.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import java.util.List;

/**
 * <pre>
 * 描述：流程定义 IBPS_BPM_DEFINE 实体对象
 * </pre>
 */
public class BpmDefinePo extends BpmDefineTbl implements IBpmDefine, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until an XML value is written or a holder is assigned. It stands for a separate
	 * IBPS_BPM_DEFINE_XML record, whose id is taken from defId when xmlPo() creates it.
	 */
	private BpmDefineXmlPo bpmDefineXmlPo;
	/**
	 * This field and those below it are not among the IBPS_BPM_DEFINE columns; they carry extra
	 * state and related rows alongside the definition row.
	 */
	private String procDefInstId;
	private boolean favorites;
	private boolean hasGuide;
	private AuthorizeRightVo authorizeRight;
	private List<BpmAuthPo> auths;
	private List<BpmTaskReminderPo> reminders;
	private List<BpmTrigerFlowPo> trigerFlows;
	private List<FormRightsPo> formRightsList;
	private List<BpmFormRightsPo> bpmFormRightsList;
	private List<BpmDefineJumpRangePo> bpmDefineJumpRangeList;
	private List<BpmDefineActionSettingPo> bpmDefineActionSettingList;
	private List<BpmUserRangePo> bpmUserRangePoList;
	private List<BpmSignaturePo> bpmSignaturePoList;
	private BpmAutoStartPo bpmAutoStart;
	private List<BpmFormFilterPo> bpmFormFilterPoList;

	public BpmDefinePo() {
		super();
	}

	public BpmDefineXmlPo getBpmDefineXmlPo() {
		return bpmDefineXmlPo;
	}

	public void setBpmDefineXmlPo(BpmDefineXmlPo bpmDefineXmlPo) {
		this.bpmDefineXmlPo = bpmDefineXmlPo;
	}

	public String getProcDefInstId() {
		return procDefInstId;
	}

	public void setProcDefInstId(String procDefInstId) {
		this.procDefInstId = procDefInstId;
	}

	public boolean isFavorites() {
		return favorites;
	}

	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public boolean isHasGuide() {
		return hasGuide;
	}

	public void setHasGuide(boolean hasGuide) {
		this.hasGuide = hasGuide;
	}

	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	public List<BpmAuthPo> getAuths() {
		return auths;
	}

	public void setAuths(List<BpmAuthPo> auths) {
		this.auths = auths;
	}

	public List<BpmTaskReminderPo> getReminders() {
		return reminders;
	}

	public void setReminders(List<BpmTaskReminderPo> reminders) {
		this.reminders = reminders;
	}

	public List<BpmTrigerFlowPo> getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(List<BpmTrigerFlowPo> trigerFlows) {
		this.trigerFlows = trigerFlows;
	}

	public List<FormRightsPo> getFormRightsList() {
		return formRightsList;
	}

	public void setFormRightsList(List<FormRightsPo> formRightsList) {
		this.formRightsList = formRightsList;
	}

	public List<BpmFormRightsPo> getBpmFormRightsList() {
		return bpmFormRightsList;
	}

	public void setBpmFormRightsList(List<BpmFormRightsPo> bpmFormRightsList) {
		this.bpmFormRightsList = bpmFormRightsList;
	}

	public List<BpmDefineJumpRangePo> getBpmDefineJumpRangeList() {
		return bpmDefineJumpRangeList;
	}

	public void setBpmDefineJumpRangeList(List<BpmDefineJumpRangePo> bpmDefineJumpRangeList) {
		this.bpmDefineJumpRangeList = bpmDefineJumpRangeList;
	}

	public List<BpmDefineActionSettingPo> getBpmDefineActionSettingList() {
		return bpmDefineActionSettingList;
	}

	public void setBpmDefineActionSettingList(List<BpmDefineActionSettingPo> bpmDefineActionSettingList) {
		this.bpmDefineActionSettingList = bpmDefineActionSettingList;
	}

	public List<BpmUserRangePo> getBpmUserRangePoList() {
		return bpmUserRangePoList;
	}

	public void setBpmUserRangePoList(List<BpmUserRangePo> bpmUserRangePoList) {
		this.bpmUserRangePoList = bpmUserRangePoList;
	}

	public List<BpmSignaturePo> getBpmSignaturePoList() {
		return bpmSignaturePoList;
	}

	public void setBpmSignaturePoList(List<BpmSignaturePo> bpmSignaturePoList) {
		this.bpmSignaturePoList = bpmSignaturePoList;
	}

	public BpmAutoStartPo getBpmAutoStart() {
		return bpmAutoStart;
	}

	public void setBpmAutoStart(BpmAutoStartPo bpmAutoStart) {
		this.bpmAutoStart = bpmAutoStart;
	}

	public List<BpmFormFilterPo> getBpmFormFilterPoList() {
		return bpmFormFilterPoList;
	}

	public void setBpmFormFilterPoList(List<BpmFormFilterPo> bpmFormFilterPoList) {
		this.bpmFormFilterPoList = bpmFormFilterPoList;
	}

	/** 主键即流程定义ID（DEF_ID_）。 */
	@Override
	public String getId() {
		// Returns defId rather than the id stored in AbstractPo, so a value assigned directly to
		// the protected defId field is still reported as the key.
		return this.defId;
	}

	@Override
	public void setId(String id) {
		// Writing both keeps the inherited id and defId equal. For example, setId("d1") makes
		// getId() and getDefId() both return "d1".
		super.setId(id);
		this.defId = id;
	}

	@Override
	public void setDefId(String defId) {
		// Overrides the plain setter of BpmDefineTbl, so that setting defId also sets the
		// inherited id.
		super.setId(defId);
		this.defId = defId;
	}

	/**
	 * Creates the XML holder on first use and copies the current defId into its id. That id is
	 * fixed at creation, so a later setDefId leaves the holder's id unchanged.
	 */
	private BpmDefineXmlPo xmlPo() {
		if (this.bpmDefineXmlPo == null) {
			this.bpmDefineXmlPo = new BpmDefineXmlPo();
			this.bpmDefineXmlPo.setId(this.defId);
		}
		return this.bpmDefineXmlPo;
	}

	/** 设计器XML，存于流程定义XML表。 */
	public String getDefXml() {
		// Returns null without creating a holder when none exists, so reading an XML value never
		// allocates.
		return this.bpmDefineXmlPo == null ? null : this.bpmDefineXmlPo.getDefXml();
	}

	public void setDefXml(String defXml) {
		// Goes through xmlPo(), so the first XML write also creates the holder.
		xmlPo().setDefXml(defXml);
	}

	/** BPMN XML，存于流程定义XML表。 */
	public String getBpmnXml() {
		return this.bpmDefineXmlPo == null ? null : this.bpmDefineXmlPo.getBpmnXml();
	}

	public void setBpmnXml(String bpmnXml) {
		xmlPo().setBpmnXml(bpmnXml);
	}

	/** 处理子流程前的原始BPMN XML，存于流程定义XML表。 */
	public String getPrimaryBpmnXml() {
		return this.bpmDefineXmlPo == null ? null : this.bpmDefineXmlPo.getPrimaryBpmnXml();
	}

	public void setPrimaryBpmnXml(String primaryBpmnXml) {
		xmlPo().setPrimaryBpmnXml(primaryBpmnXml);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The list fields and other references keep whatever super.clone() produced; only the XML
		// holder is replaced below.
		BpmDefinePo po = (BpmDefinePo) super.clone();
		if (this.bpmDefineXmlPo != null) {
			// Builds a fresh holder with the same id and the same three strings. Copying the
			// String references is enough because String is immutable.
			BpmDefineXmlPo xml = new BpmDefineXmlPo();
			xml.setId(this.bpmDefineXmlPo.getId());
			xml.setDefXml(this.bpmDefineXmlPo.getDefXml());
			xml.setBpmnXml(this.bpmDefineXmlPo.getBpmnXml());
			xml.setPrimaryBpmnXml(this.bpmDefineXmlPo.getPrimaryBpmnXml());
			po.setBpmDefineXmlPo(xml);
		}
		return po;
	}
}
