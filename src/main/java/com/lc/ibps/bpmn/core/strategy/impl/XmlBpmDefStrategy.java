/*
 * Converts a process definition between an XML document and a BpmDefinePo object graph, in both
 * directions. parse unmarshals the XML with JAXB into a Bpmdef root. analyzeBpmDef then runs a
 * fixed series of analyze steps, each copying one section into a new BpmDefinePo; required fields
 * are checked, and a missing one throws BaseException with a StateEnum code. load goes the other
 * way: it builds a dom4j document under a tns-qualified root, and load steps append one section
 * each before the document is serialised. Free-text fields such as the definition XML, cron
 * expressions, scripts and message bodies travel Base64-encoded inside CDATA. List-valued settings
 * travel as JSON inside CDATA. The jumpRangeEnabled flag gates the jump-range section on both
 * sides.
 */
package com.lc.ibps.bpmn.core.strategy.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.encrypt.Base64;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JAXBUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.core.bpmdef.Auth;
import com.lc.ibps.bpmn.core.bpmdef.Authdef;
import com.lc.ibps.bpmn.core.bpmdef.Authdefs;
import com.lc.ibps.bpmn.core.bpmdef.Auths;
import com.lc.ibps.bpmn.core.bpmdef.Bpmdef;
import com.lc.ibps.bpmn.core.bpmdef.Bpmdefxml;
import com.lc.ibps.bpmn.core.bpmdef.ObjectFactory;
import com.lc.ibps.bpmn.core.bpmdef.Reminder;
import com.lc.ibps.bpmn.core.bpmdef.Reminders;
import com.lc.ibps.bpmn.core.bpmdef.Rightdef;
import com.lc.ibps.bpmn.core.bpmdef.Rightdefs;
import com.lc.ibps.bpmn.core.bpmdef.Supervise;
import com.lc.ibps.bpmn.core.bpmdef.SuperviseUser;
import com.lc.ibps.bpmn.core.bpmdef.SuperviseUsers;
import com.lc.ibps.bpmn.core.bpmdef.TrigerFlow;
import com.lc.ibps.bpmn.core.bpmdef.TrigerFlows;
import com.lc.ibps.bpmn.core.bpmdef.TrigerParam;
import com.lc.ibps.bpmn.core.bpmdef.TrigerParams;
import com.lc.ibps.bpmn.core.strategy.BpmDefStrategy;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineJumpRangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.common.rights.persistence.entity.RightsDefPo;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 基于XML的工作流定义文件实现。
 */
@Service("xmlBpmDefStrategy")
public class XmlBpmDefStrategy implements BpmDefStrategy {

	/**
	 * Namespace URI bound to the prefix "tns"; every element that load writes, the root included,
	 * is qualified with it.
	 */
	private static final String TNS_XML = "http://www.vendor.example/ibps-bpm-def";

	/**
	 * Standard XML Schema instance namespace, bound to the prefix "xsi" and used only for the
	 * schemaLocation attribute on the root.
	 */
	private static final String XSI_XML = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Value of xsi:schemaLocation: the tns namespace URI, a space, then a relative path to the
	 * schema file. This is the namespace/location pair syntax that attribute uses.
	 */
	private static final String SCHEMALOCATION_XML = "http://www.vendor.example/ibps-bpm-def ../xsd/ibps-bpm-def.xsd";
	/**
	 * Read from the property bpm.jump-range.open, and false when it is unset. It gates
	 * analyzeJumpRanges in parse and loadJumpRange in load. With it off, jump ranges are neither
	 * read from the XML nor written to it.
	 */
	@Value("${bpm.jump-range.open:false}")
	private boolean jumpRangeEnabled;
	/**
	 * Declares XML as the data format this strategy reads in parse and writes in load.
	 */
	@Override
	public DataFormat getDataFormat() {
		return DataFormat.XML;
	}

	/**
	 * Turns a definition XML string into a BpmDefinePo. Any failure while unmarshalling is
	 * rethrown as BaseException, whose message is the parse-error template formatted with the
	 * caught exception. An unmarshalled but empty root raises the not-found-tag error. Everything
	 * else is delegated to analyzeBpmDef, which can also throw when a required field is missing.
	 */
	@Override
	public BpmDefinePo parse(String xml) {
		Bpmdef bpmdef = null;

		try {
			// The cast is unchecked. JAXBUtil.unmarshall, given the generated ObjectFactory,
			// yields the root wrapped in a JAXBElement, and getValue unwraps the Bpmdef.
			JAXBElement<Bpmdef> jaxbElement = (JAXBElement<Bpmdef>)JAXBUtil.unmarshall(xml, ObjectFactory.class);
			bpmdef = jaxbElement.getValue();
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML.getText(), e), e);
		}

		// Because this check throws, analyzeBpmDef's own null return is never reached from parse.
		if (BeanUtils.isEmpty(bpmdef)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML_NOT_FOUND_TAG.getCode(), StateEnum.ERROR_BPMN_DEFINITION_PARSE_XML_NOT_FOUND_TAG.getText());
		}

		BpmDefinePo bpmDefinePo = analyzeBpmDef(bpmdef);

		return bpmDefinePo;
	}

	/**
	 * 解析实体对象
	 * 
	 * @param bpmdef
	 * @return
	 */
	private BpmDefinePo analyzeBpmDef(Bpmdef bpmdef) {
		// Guard for an empty input. Through parse it cannot trigger, since parse has already
		// rejected an empty root.
		if (BeanUtils.isEmpty(bpmdef)) {
			return null;
		}

		// 解析流程定义
		BpmDefinePo bpmDefPo = new BpmDefinePo();

		// analyzeDef runs first, so a missing id, key or name fails before any other section is
		// converted. analyzeDefXml is the only other step that throws on absence. The remaining
		// steps are optional sections: each leaves its target field untouched when its part of the
		// XML is empty.
		analyzeDef(bpmDefPo, bpmdef);

		analyzeDefXml(bpmDefPo, bpmdef);

		analyzeReminder(bpmDefPo, bpmdef);

		analyzeTrigerFlow(bpmDefPo, bpmdef);

		analyzeAuth(bpmDefPo, bpmdef);

		analyzeFormRights(bpmDefPo, bpmdef);
		// When jumpRangeEnabled is false, any bpmJumpRanges content in the XML is ignored and the
		// jump-range list stays unset.
		if(jumpRangeEnabled) {
			analyzeJumpRanges(bpmDefPo, bpmdef);
		}
		
		analyzeBpmActionSettings(bpmDefPo, bpmdef);

		analyzeBpmUserRnage(bpmDefPo, bpmdef);

		analyzeSignature(bpmDefPo, bpmdef);

		//自动启动设置
		analyzeAutoStart(bpmDefPo,bpmdef);

		//表单隐藏域设置
		analyzeFormFilter(bpmDefPo,bpmdef);
		return bpmDefPo;
	}

	/**
	 * 流程定义基本信息
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeDef(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// The checks run in the order id, key, name, and the first failure wins. For example, a
		// definition with defId set but defKey empty throws the key-empty error without ever
		// examining name.
		if (BeanUtils.isEmpty(bpmdef.getDefId())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getText());
		}
		
		if (BeanUtils.isEmpty(bpmdef.getDefKey())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_KEY_EMPTY.getText());
		}
		
		if (BeanUtils.isEmpty(bpmdef.getName())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_NAME_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_NAME_EMPTY.getText());
		}
		
		// The remaining fields are copied as they are, with no checks, so desc, typeId, status and
		// the others may be null on the result.
		bpmDefPo.setDefId(bpmdef.getDefId());
		bpmDefPo.setName(bpmdef.getName());
		bpmDefPo.setDefKey(bpmdef.getDefKey());
		bpmDefPo.setDesc(bpmdef.getDesc());
		bpmDefPo.setTypeId(bpmdef.getTypeId());
		bpmDefPo.setStatus(bpmdef.getStatus());
		bpmDefPo.setTestStatus(bpmdef.getTestStatus());
		bpmDefPo.setBpmnDefId(bpmdef.getBpmnDefId());
		bpmDefPo.setBpmnDeployId(bpmdef.getBpmnDeployId());
		bpmDefPo.setVersion(bpmdef.getVersion());
		bpmDefPo.setMainDefId(bpmdef.getMainDefId());
		bpmDefPo.setIsMain(bpmdef.getIsMain());
		bpmDefPo.setReason(bpmdef.getReason());
	}

	/**
	 * Requires the bpmdefxml element and both its defxml and bpmnxml children, and each missing
	 * piece has its own error code. Both texts are Base64-decoded as UTF-8 into a new
	 * BpmDefineXmlPo, which is then attached to the definition.
	 */
	private void analyzeDefXml(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		Bpmdefxml bpmdefxml = bpmdef.getBpmdefxml();
		if (BeanUtils.isEmpty(bpmdefxml)) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_OBJECT_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_XML_OBJECT_EMPTY.getText());
		}

		if (BeanUtils.isEmpty(bpmdefxml.getDefxml())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_DEF_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_XML_DEF_EMPTY.getText());
		}
		
		if (BeanUtils.isEmpty(bpmdefxml.getBpmnxml())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_XML_BPMN_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_XML_BPMN_EMPTY.getText());
		}
		
		BpmDefineXmlPo bpmDefXmlPo = new BpmDefineXmlPo();

		try {
			// The checked UnsupportedEncodingException is rethrown as a plain RuntimeException, so
			// callers see it as unchecked rather than as a BaseException. Every Base64 call in
			// this class follows the same pattern.
			bpmDefXmlPo.setDefXml(Base64.decodeBase64(bpmdefxml.getDefxml(), "UTF-8"));
			bpmDefXmlPo.setBpmnXml(Base64.decodeBase64(bpmdefxml.getBpmnxml(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		bpmDefPo.setBpmDefineXmlPo(bpmDefXmlPo);
	}

	/**
	 * Returns without setting reminders when the container or its list is empty. Each reminder
	 * must carry an id and a name. One failing entry aborts the whole parse, and reminders already
	 * converted are discarded with it.
	 */
	private void analyzeReminder(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		Reminders reminders = bpmdef.getReminders();

		if (BeanUtils.isEmpty(reminders)) {
			return;
		}

		if (BeanUtils.isEmpty(reminders.getReminder())) {
			return;
		}

		List<Reminder> rems = reminders.getReminder();

		List<BpmTaskReminderPo> btrems = new ArrayList<BpmTaskReminderPo>();
		BpmTaskReminderPo btrem = null;
		for (Reminder rem : rems) {
			if (BeanUtils.isEmpty(rem.getId())) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_URGE_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_URGE_ID_EMPTY.getText());
			}
			
			if (BeanUtils.isEmpty(rem.getName())) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_URGE_NAME_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_URGE_NAME_EMPTY.getText());
			}

			// A fresh object is created on each pass, so every list entry is a distinct instance
			// even though the variable is reused.
			btrem = new BpmTaskReminderPo();
			btrem.setId(rem.getId());
			btrem.setName(rem.getName());
			btrem.setProcDefId(rem.getProcDefId());
			btrem.setNodeId(rem.getNodeId());
			btrem.setRelNodeId(rem.getRelNodeId());
			btrem.setRelNodeEvent(rem.getRelNodeEvent());
			btrem.setRelTimeType(rem.getRelTimeType());
			try {
				// Cron expression, call script, HTML body and plain text are the four reminder
				// fields stored Base64-encoded. loadReminder encodes exactly these four, and here
				// they are decoded back as UTF-8.
				btrem.setCronExpression(Base64.decodeBase64(rem.getCronExpression(), "UTF-8"));
				btrem.setCallScript(Base64.decodeBase64(rem.getCallScript(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			btrem.setStartTime(rem.getStartTime());
			btrem.setInterval(rem.getInterval());
			btrem.setSendTimes(rem.getSendTimes());
			btrem.setDueTime(rem.getDueTime());
			btrem.setDueAction(rem.getDueAction());
			btrem.setMsgTypeHtml(rem.getMsgTypeHtml());
			try {
				btrem.setHtml(Base64.decodeBase64(rem.getHtml(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			btrem.setMsgTypePt(rem.getMsgTypePt());
			try {
				btrem.setPlainText(Base64.decodeBase64(rem.getPlainText(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}

			// The reminder is added before analyzeSupervise runs. Because the list holds the same
			// object, the supervise attached afterwards is still part of the result.
			btrems.add(btrem);

			analyzeSupervise(btrem, rem);
		}

		bpmDefPo.setReminders(btrems);
	}

	/**
	 * 解析 督办信息
	 * 
	 * @param btrem
	 * @param rem
	 */
	private void analyzeSupervise(BpmTaskReminderPo btrem, Reminder rem) {
		// Supervise is optional: without it the reminder gets no supervise object. When present,
		// its free-text fields use the same Base64 treatment as the reminder's own.
		Supervise supervise = rem.getSupervise();
		if (BeanUtils.isEmpty(supervise)) {
			return;
		}

		BpmTaskSupervisePo supervisePo = new BpmTaskSupervisePo();

		supervisePo.setTriggerRemindCount(supervise.getTriggerRemindCount());
		supervisePo.setName(supervise.getName());
		supervisePo.setRelTimeType(supervise.getRelTimeType());
		try {
			supervisePo.setCronExpression(Base64.decodeBase64(supervise.getCronExpression(), "UTF-8"));
			supervisePo.setCallScript(Base64.decodeBase64(supervise.getCallScript(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// startTime, interval and dueTime are read through intValue() and widened to long. Each
		// must therefore be present, since intValue is called on it directly, and only its int
		// value is kept.
		supervisePo.setStartTime((long) supervise.getStartTime().intValue());
		supervisePo.setInterval((long) supervise.getInterval().intValue());
		supervisePo.setSendTimes(supervise.getSendTimes());
		supervisePo.setDueTime((long) supervise.getDueTime().intValue());
		supervisePo.setDueAction(supervise.getDueAction());
		supervisePo.setMsgTypeHtml(supervise.getMsgTypeHtml());
		try {
			supervisePo.setHtml(Base64.decodeBase64(supervise.getHtml(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		supervisePo.setMsgTypePt(supervise.getMsgTypePt());
		try {
			supervisePo.setPlainText(Base64.decodeBase64(supervise.getPlainText(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		// Supervise users are converted only when the container exists and has at least one entry.
		// Each entry carries just a party type and a party alias.
		SuperviseUsers superviseUsers = supervise.getSuperviseUsers();
		if (BeanUtils.isNotEmpty(superviseUsers) && BeanUtils.isNotEmpty(superviseUsers.getSuperviseUser())) {
			List<SuperviseUser> userList = superviseUsers.getSuperviseUser();
			BpmTaskSuperviseUserPo userPo = null;
			List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserPoList = new ArrayList<>();
			for (SuperviseUser superviseUser : userList) {
				userPo = new BpmTaskSuperviseUserPo();
				userPo.setPartyType(superviseUser.getPartyType());
				userPo.setPartyAlias(superviseUser.getPartyAlias());
				bpmTaskSuperviseUserPoList.add(userPo);
			}
			supervisePo.setBpmTaskSuperviseUserList(bpmTaskSuperviseUserPoList);
		}
		
		btrem.setSupervise(supervisePo);
	}

	/**
	 * 触发器
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeTrigerFlow(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Every trigger flow needs defId, nodeId, action and trigerFlowKey, checked in that order,
		// and the first missing one aborts the parse. A missing defId reuses the
		// definition-id-empty error code.
		TrigerFlows trigerFlows = bpmdef.getTrigerFlows();

		if (BeanUtils.isEmpty(trigerFlows)) {
			return;
		}

		if (BeanUtils.isEmpty(trigerFlows.getTrigerFlow())) {
			return;
		}

		List<TrigerFlow> tfs = trigerFlows.getTrigerFlow();

		List<BpmTrigerFlowPo> btfs = new ArrayList<BpmTrigerFlowPo>();
		BpmTrigerFlowPo btf = null;
		for (TrigerFlow tf : tfs) {
			if (BeanUtils.isEmpty(tf.getDefId())) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_ID_EMPTY.getText());
			}
			if (BeanUtils.isEmpty(tf.getNodeId())) {
				throw new BaseException(StateEnum.ERROR_BPMN_NODE_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_NODE_ID_EMPTY.getText());
			}
			if (BeanUtils.isEmpty(tf.getAction())) {
				throw new BaseException(StateEnum.ERROR_BPMN_NODE_TRIGGER_ACTION_EMPTY.getCode(), StateEnum.ERROR_BPMN_NODE_TRIGGER_ACTION_EMPTY.getText());
			}
			if (BeanUtils.isEmpty(tf.getTrigerFlowKey())) {
				throw new BaseException(StateEnum.ERROR_BPMN_NODE_TRIGGER_KEY_EMPTY.getCode(), StateEnum.ERROR_BPMN_NODE_TRIGGER_KEY_EMPTY.getText());
			}

			btf = new BpmTrigerFlowPo();
			btf.setDefId(tf.getDefId());
			btf.setNodeId(tf.getNodeId());
			btf.setAction(tf.getAction());
			btf.setTrigerFlowKey(tf.getTrigerFlowKey());
			btf.setTrigerType(tf.getTrigerType());
			btf.setCallStartPage(tf.getCallStartPage());
			// A parameter list is always attached, even an empty one. loadTrigerFlow writes no
			// trigerParams element for an empty list, so a flow without parameters produces the
			// same XML either way.
			List<BpmTrigerParamPo> btps = new ArrayList<BpmTrigerParamPo>();
			analyzeTrigerParam(btps, tf.getTrigerParams());
			btf.setBpmTrigerParamPoList(btps);

			btfs.add(btf);
		}

		bpmDefPo.setTrigerFlows(btfs);
	}

	/**
	 * 触发器参数
	 * 
	 * @param btps
	 * @param trigerParams
	 */
	private void analyzeTrigerParam(List<BpmTrigerParamPo> btps, TrigerParams trigerParams) {
		// Appends into the caller's list instead of returning one. With no container or no
		// entries, the list is left exactly as passed in.
		if (BeanUtils.isEmpty(trigerParams)) {
			return;
		}

		if (BeanUtils.isEmpty(trigerParams.getTrigerParam())) {
			return;
		}

		List<TrigerParam> tps = trigerParams.getTrigerParam();
		BpmTrigerParamPo bts = null;
		for (TrigerParam tp : tps) {
			bts = new BpmTrigerParamPo();
			bts.setSrcAttr(tp.getSrcAttr());
			bts.setSrcAttrName(tp.getSrcAttrName());
			bts.setDestAttr(tp.getDestAttr());
			bts.setDestAttrName(tp.getDestAttrName());
			bts.setAllowEmpty(tp.getAllowEmpty());

			btps.add(bts);
		}
	}

	/**
	 * 权限定义
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeAuth(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Each auth needs an id and a name. Two optional nested lists are converted per auth: XML
		// authdefs become rightsDefList, and XML rightdefs become rightsOwnerList. loadAuth
		// applies the same mapping in reverse.
		Auths auths = bpmdef.getAuths();

		if (BeanUtils.isEmpty(auths)) {
			return;
		}

		if (BeanUtils.isEmpty(auths.getAuth())) {
			return;
		}

		List<Auth> aus = auths.getAuth();

		List<BpmAuthPo> baus = new ArrayList<BpmAuthPo>();
		// These working variables are declared outside the loop. bauds and rs are assigned new
		// lists for each auth that has entries, so no two auths share a list.
		List<BpmAuthDefPo> bauds = null;
		List<RightsDefPo> rs = null;
		BpmAuthPo bau = null;
		Authdefs audfs = null;
		List<Authdef> ads = null;
		Rightdefs rids = null;
		List<Rightdef> rds = null;
		BpmAuthDefPo bad = null;
		RightsDefPo rdp = null;
		for (Auth au : aus) {
			if (BeanUtils.isEmpty(au.getId())) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_AUTHORITY_ID_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_AUTHORITY_ID_EMPTY.getText());
			}
			
			if (BeanUtils.isEmpty(au.getName())) {
				throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_AUTHORITY_NAME_EMPTY.getCode(), StateEnum.ERROR_BPMN_DEFINITION_AUTHORITY_NAME_EMPTY.getText());
			}

			bau = new BpmAuthPo();

			bau.setId(au.getId());
			bau.setName(au.getName());
			bau.setType(au.getType());

			// 流程定义权限
			if (BeanUtils.isNotEmpty(au.getAuthdefs()) && BeanUtils.isNotEmpty(au.getAuthdefs().getAuthdef())) {
				audfs = au.getAuthdefs();
				ads = audfs.getAuthdef();

				bauds = new ArrayList<BpmAuthDefPo>();
				for (Authdef ad : ads) {
					bad = new BpmAuthDefPo();
					bad.setId(ad.getId());
					bad.setAuthId(ad.getAuthId());
					bad.setDefKey(ad.getDefKey());
					bad.setDefName(ad.getDefName());
					bad.setRights(ad.getRights());

					bauds.add(bad);
				}

				// Set only when authdefs had entries; an auth without them keeps whatever
				// rightsDefList it was constructed with.
				bau.setRightsDefList(bauds);
			}

			// 权限拥有者
			if (BeanUtils.isNotEmpty(au.getRightdefs()) && BeanUtils.isNotEmpty(au.getRightdefs().getRightdef())) {
				rids = au.getRightdefs();

				rds = rids.getRightdef();

				rs = new ArrayList<RightsDefPo>();
				for (Rightdef rd : rds) {
					rdp = new RightsDefPo();
					rdp.setId(rd.getId());
					rdp.setEntityType(rd.getEntityType());
					rdp.setEntityId(rd.getEntityId());
					rdp.setType(rd.getType());
					rdp.setRightsId(rd.getRightsId());
					rdp.setRightsName(rd.getRightsName());

					rs.add(rdp);
				}

				// Likewise set only when rightdefs had entries.
				bau.setRightsOwnerList(rs);
			}

			baus.add(bau);
		}

		bpmDefPo.setAuths(baus);
	}

	/**
	 * 节点表单上权限定义
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeFormRights(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Both form-rights sections are JSON strings carried in the XML. Each string is passed
		// straight to JacksonUtil.getDTOList, and its field is set only when the parsed list is
		// non-empty.
		String formRightsString = bpmdef.getFormRights();
		List<FormRightsPo> formRights = JacksonUtil.getDTOList(formRightsString, FormRightsPo.class);
		if (BeanUtils.isNotEmpty(formRights)) {
			bpmDefPo.setFormRightsList(formRights);
		}

		String bpmFormRightsString = bpmdef.getBpmFormRights();
		List<BpmFormRightsPo> bpmFormRights = JacksonUtil.getDTOList(bpmFormRightsString, BpmFormRightsPo.class);
		if (BeanUtils.isNotEmpty(bpmFormRights)) {
			bpmDefPo.setBpmFormRightsList(bpmFormRights);
		}
	}
	
	/**
	 * 节点跳转
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeJumpRanges(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Same JSON-list pattern as the form rights. It runs only when jumpRangeEnabled is true.
		String jumpRangesString = bpmdef.getBpmJumpRanges();
		List<BpmDefineJumpRangePo> jumpRanges = JacksonUtil.getDTOList(jumpRangesString, BpmDefineJumpRangePo.class);
		if (BeanUtils.isNotEmpty(jumpRanges)) {
			bpmDefPo.setBpmDefineJumpRangeList(jumpRanges);
		}
	}

	/**
	 * 节点动作设置
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeBpmActionSettings(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Action settings arrive as a JSON list. An empty result leaves the definition's
		// action-setting list unset.
		String bpmActionSettingString = bpmdef.getBpmActionSettings();
		List<BpmDefineActionSettingPo> bpmActionSettings = JacksonUtil.getDTOList(bpmActionSettingString,
				BpmDefineActionSettingPo.class);
		if (BeanUtils.isNotEmpty(bpmActionSettings)) {
			bpmDefPo.setBpmDefineActionSettingList(bpmActionSettings);
		}
	}

	/**
	 * 节点人员规则
	 * 
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeBpmUserRnage(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// User ranges arrive as a JSON list and follow the same set-only-when-non-empty rule.
		String bpmUserRangeString = bpmdef.getBpmUserRanges();
		List<BpmUserRangePo> userRangePos = JacksonUtil.getDTOList(bpmUserRangeString, BpmUserRangePo.class);
		if (BeanUtils.isNotEmpty(userRangePos)) {
			bpmDefPo.setBpmUserRangePoList(userRangePos);
		}
	}

	/**
	 *解析签名设置
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeSignature(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Unlike the form rights, the string is tested with JacksonUtil.isNotEmpty before parsing.
		// When that test passes, the parsed list is set even if it turns out to be empty.
		String bpmSignature = bpmdef.getBpmSignatures();
		if(JacksonUtil.isNotEmpty(bpmSignature)){
			List<BpmSignaturePo> bpmSignaturePos = JacksonUtil.getDTOList(bpmSignature, BpmSignaturePo.class);
			bpmDefPo.setBpmSignaturePoList(bpmSignaturePos);
		}
	}

	/**
	 * 解析表单隐藏域设置
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeFormFilter(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Same pattern as analyzeSignature: parse only non-empty text, then set whatever list
		// results.
		String bpmFormFilter = bpmdef.getBpmFormFilters();
		if(JacksonUtil.isNotEmpty(bpmFormFilter)){
			List<BpmFormFilterPo> bpmFormFilterPos = JacksonUtil.getDTOList(bpmFormFilter, BpmFormFilterPo.class);
			bpmDefPo.setBpmFormFilterPoList(bpmFormFilterPos);
		}
	}

	/**
	 * 解析自动启动设置
	 * @param bpmDefPo
	 * @param bpmdef
	 */
	private void analyzeAutoStart(BpmDefinePo bpmDefPo, Bpmdef bpmdef) {
		// Auto-start is a single JSON object rather than a list, so it goes through getDTO instead
		// of getDTOList.
		String bpmAutoStart = bpmdef.getBpmAutoStart();
		if(JacksonUtil.isNotEmpty(bpmAutoStart)){
			BpmAutoStartPo autoStart = JacksonUtil.getDTO(bpmAutoStart, BpmAutoStartPo.class);
			bpmDefPo.setBpmAutoStart(autoStart);
		}
	}

	/**
	 * Builds the XML form of a definition. It needs a non-null definition with a name; other
	 * missing scalar fields are written as empty text, and absent optional sections are skipped or
	 * left empty. It creates a UTF-8 dom4j document, adds the root with both namespaces and the
	 * schema location, appends each section, then serialises.
	 */
	@Override
	public String load(BpmDefinePo bpmDefinePo) {
		String xml = "";
		
		if (BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getName())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ASSEMBLING_XML_DATA_INCOMPLETE.getCode(), StateEnum.ERROR_BPMN_DEFINITION_ASSEMBLING_XML_DATA_INCOMPLETE.getText());
		}
		
		Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("UTF-8");

		// Created once and passed to every loader, so all child QNames carry the same tns prefix
		// and URI.
		Namespace tns_namespace = new Namespace("tns", TNS_XML);
		Namespace xsi_namespace = new Namespace("xsi", XSI_XML);

		// 构造根节点
		Element bpmdefcfg = document.addElement(new QName("bpmdef", tns_namespace));
		// Both namespaces are declared on the root. The xsi:schemaLocation attribute and every
		// tns-qualified child then resolve against declarations at the top of the document.
		bpmdefcfg.add(tns_namespace);
		bpmdefcfg.add(xsi_namespace);

		bpmdefcfg.addAttribute(new QName("schemaLocation", xsi_namespace), SCHEMALOCATION_XML);

		// The call order fixes the order of child elements under the root: core fields, jump
		// ranges (when enabled), action settings, user ranges, bpmdefxml, reminders, trigger
		// flows, auths, signatures, auto-start, form filters. analyzeBpmDef reads these through
		// named getters, in its own order.
		loadDef(bpmDefinePo, tns_namespace, bpmdefcfg);
		
		// Mirrors the gate in analyzeBpmDef. With the flag off, no bpmJumpRanges element is
		// written, even if the object holds jump ranges.
		if(jumpRangeEnabled) {
			loadJumpRange(bpmDefinePo, tns_namespace, bpmdefcfg);
		}
			
		loadBpmActionSetting(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadBpmUserRange(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadDefXml(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadReminder(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadTrigerFlow(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadAuth(bpmDefinePo, tns_namespace, bpmdefcfg);

		loadSignature(bpmDefinePo, tns_namespace, bpmdefcfg);

		//自动启动
		loadAutoStart(bpmDefinePo,tns_namespace,bpmdefcfg);

		//表单隐藏域设置
		loadFormFilter(bpmDefinePo,tns_namespace,bpmdefcfg);
		// Dom4jUtil.docToString serialises the whole document, and its output replaces the empty
		// initial value.
		xml = Dom4jUtil.docToString(document);

		return xml;
	}

	/**
	 * 加载流程定义数据
	 * 
	 * @param bpmDefPo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadDef(BpmDefinePo bpmDefPo, Namespace tns_namespace, Element bpmdefcfg) {
		// Every core field is written as a direct child of the root and is always present. desc,
		// typeId, bpmnDefId, bpmnDeployId, mainDefId and reason are replaced with "" when null.
		// defId, name, defKey, status, testStatus and isMain are passed through as they are.
		Element defId = bpmdefcfg.addElement(new QName("defId", tns_namespace));
		defId.setText(bpmDefPo.getDefId());

		Element name = bpmdefcfg.addElement(new QName("name", tns_namespace));
		name.setText(bpmDefPo.getName());

		Element defKey = bpmdefcfg.addElement(new QName("defKey", tns_namespace));
		defKey.setText(bpmDefPo.getDefKey());

		Element desc = bpmdefcfg.addElement(new QName("desc", tns_namespace));
		desc.setText((bpmDefPo.getDesc() == null ? "" : bpmDefPo.getDesc()));

		Element typeId = bpmdefcfg.addElement(new QName("typeId", tns_namespace));
		typeId.setText((bpmDefPo.getTypeId() == null ? "" : bpmDefPo.getTypeId()));

		Element status = bpmdefcfg.addElement(new QName("status", tns_namespace));
		status.setText(bpmDefPo.getStatus());

		Element testStatus = bpmdefcfg.addElement(new QName("testStatus", tns_namespace));
		testStatus.setText(bpmDefPo.getTestStatus());

		Element bpmnDefId = bpmdefcfg.addElement(new QName("bpmnDefId", tns_namespace));
		bpmnDefId.setText((bpmDefPo.getBpmnDefId() == null ? "" : bpmDefPo.getBpmnDefId()));

		Element bpmnDeployId = bpmdefcfg.addElement(new QName("bpmnDeployId", tns_namespace));
		bpmnDeployId.setText((bpmDefPo.getBpmnDeployId() == null ? "" : bpmDefPo.getBpmnDeployId()));

		Element version = bpmdefcfg.addElement(new QName("version", tns_namespace));
		// version is turned into text by StringUtil.build; analyzeDef reads it back through the
		// JAXB getter.
		version.setText(StringUtil.build(bpmDefPo.getVersion()));

		Element mainDefId = bpmdefcfg.addElement(new QName("mainDefId", tns_namespace));
		mainDefId.setText((bpmDefPo.getMainDefId() == null ? "" : bpmDefPo.getMainDefId()));

		Element isMain = bpmdefcfg.addElement(new QName("isMain", tns_namespace));
		isMain.setText(bpmDefPo.getIsMain());

		Element reason = bpmdefcfg.addElement(new QName("reason", tns_namespace));
		reason.setText((bpmDefPo.getReason() == null ? "" : bpmDefPo.getReason()));

		// Only null is tested here, not emptiness. A null list yields an empty element, while an
		// empty non-null list is still handed to toJsonString and written as CDATA.
		Element formRights = bpmdefcfg.addElement(new QName("formRights", tns_namespace));
		if (bpmDefPo.getFormRightsList() == null) {
			formRights.setText("");
		} else {
			List<FormRightsPo> formRightsList = bpmDefPo.getFormRightsList();
			formRights.addCDATA(JacksonUtil.toJsonString(formRightsList));
		}

		// Same null-only test as formRights, applied to the BPM form-rights list.
		Element bpmFormRights = bpmdefcfg.addElement(new QName("bpmFormRights", tns_namespace));
		if (bpmDefPo.getBpmFormRightsList() == null) {
			bpmFormRights.setText("");
		} else {
			List<BpmFormRightsPo> bpmFormRightsList = bpmDefPo.getBpmFormRightsList();
			bpmFormRights.addCDATA(JacksonUtil.toJsonString(bpmFormRightsList));
		}
	}
	
	/**
	 * 加载节点跳转到数据
	 * @param bpmDefPo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadJumpRange(BpmDefinePo bpmDefPo, Namespace tns_namespace, Element bpmdefcfg) {
		// The element is always added when this runs. A null or empty list, checked with
		// BeanUtils.isEmpty, gives empty text; otherwise the list is written as JSON in CDATA, the
		// shape analyzeJumpRanges parses.
		Element bpmJumpRanges = bpmdefcfg.addElement(new QName("bpmJumpRanges", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefPo.getBpmDefineJumpRangeList())) {
			bpmJumpRanges.setText("");
		} else {
			List<BpmDefineJumpRangePo> bpmDefineJumpRangePos = bpmDefPo.getBpmDefineJumpRangeList();
			bpmJumpRanges.addCDATA(JacksonUtil.toJsonString(bpmDefineJumpRangePos));
		}
	}

	/**
	 * Same JSON-in-CDATA pattern for action settings. The element is written on every call, empty
	 * when there are no settings.
	 */
	private void loadBpmActionSetting(BpmDefinePo bpmDefPo, Namespace tns_namespace, Element bpmdefcfg) {
		Element bpmActionSettings = bpmdefcfg.addElement(new QName("bpmActionSettings", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefPo.getBpmDefineActionSettingList())) {
			bpmActionSettings.setText("");
		} else {
			List<BpmDefineActionSettingPo> bpmDefineActionSettingList = bpmDefPo.getBpmDefineActionSettingList();
			bpmActionSettings.addCDATA(JacksonUtil.toJsonString(bpmDefineActionSettingList));
		}

	}

	/**
	 * Same JSON-in-CDATA pattern for user ranges. The element is written on every call, empty when
	 * the list is null or empty.
	 */
	private void loadBpmUserRange(BpmDefinePo bpmDefPo, Namespace tns_namespace, Element bpmdefcfg) {
		Element bpmUserRanges = bpmdefcfg.addElement(new QName("bpmUserRanges", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefPo.getBpmUserRangePoList())) {
			bpmUserRanges.setText("");
		} else {
			List<BpmUserRangePo> bpmUserRangePoList = bpmDefPo.getBpmUserRangePoList();
			bpmUserRanges.addCDATA(JacksonUtil.toJsonString(bpmUserRangePoList));
		}
	}

	/**
	 * 加载流程定义XML的数据
	 * 
	 * @param bpmDefPo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadDefXml(BpmDefinePo bpmDefPo, Namespace tns_namespace, Element bpmdefcfg) {
		// This section is mandatory. Without a BpmDefineXmlPo on the definition, load fails with
		// the data-incomplete error before anything is serialised.
		if (BeanUtils.isEmpty(bpmDefPo) || BeanUtils.isEmpty(bpmDefPo.getBpmDefineXmlPo())) {
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_ASSEMBLING_XML_DATA_INCOMPLETE.getCode(), StateEnum.ERROR_BPMN_DEFINITION_ASSEMBLING_XML_DATA_INCOMPLETE.getText());
		}
		
		Element bpmdefxml = bpmdefcfg.addElement(new QName("bpmdefxml", tns_namespace));
		try {
			Element defxml = bpmdefxml.addElement(new QName("defxml", tns_namespace));
			// Each text is Base64-encoded as UTF-8 and wrapped in CDATA, the exact form
			// analyzeDefXml decodes. Unlike the reminder fields, no null-to-empty substitution
			// happens here.
			defxml.addCDATA(Base64.encodeBase64(bpmDefPo.getDefXml(), "UTF-8"));

			Element bpmnxml = bpmdefxml.addElement(new QName("bpmnxml", tns_namespace));
			bpmnxml.addCDATA(Base64.encodeBase64(bpmDefPo.getBpmnXml(), "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 填充 reminders 数据
	 * 
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadReminder(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg) {
		// When there are no reminders, the whole section is left out, with no empty element. The
		// JSON sections, by contrast, always write an element.
		if (BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getReminders())) {
			return;
		}

		Element reminders = bpmdefcfg.addElement(new QName("reminders", tns_namespace));
		Element reminderE = null;
		for (BpmTaskReminderPo reminder : bpmDefinePo.getReminders()) {
			// One reminder element per entry, in list order. The children follow the fixed order
			// of the statements below.
			reminderE = reminders.addElement(new QName("reminder", tns_namespace));

			Element id = reminderE.addElement(new QName("id", tns_namespace));
			id.setText(reminder.getId());

			Element name = reminderE.addElement(new QName("name", tns_namespace));
			name.setText(reminder.getName());

			Element procDefId = reminderE.addElement(new QName("procDefId", tns_namespace));
			procDefId.setText(reminder.getProcDefId());

			Element nodeId = reminderE.addElement(new QName("nodeId", tns_namespace));
			nodeId.setText(reminder.getNodeId());

			Element relNodeId = reminderE.addElement(new QName("relNodeId", tns_namespace));
			relNodeId.setText(reminder.getRelNodeId());

			Element relNodeEvent = reminderE.addElement(new QName("relNodeEvent", tns_namespace));
			relNodeEvent.setText(reminder.getRelNodeEvent());

			Element relTimeType = reminderE.addElement(new QName("relTimeType", tns_namespace));
			relTimeType.setText(reminder.getRelTimeType());
			
			// Cron expression, call script, HTML and plain text are each turned from null into "",
			// Base64-encoded as UTF-8 and written as CDATA. analyzeReminder decodes exactly these
			// four fields.
			Element cronExpression = reminderE.addElement(new QName("cronExpression", tns_namespace));
			String cronExpressionData = "";
			try {
				cronExpressionData = Base64.encodeBase64((reminder.getCronExpression() == null ? "" : reminder.getCronExpression()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			cronExpression.addCDATA(cronExpressionData);

			Element callScript = reminderE.addElement(new QName("callScript", tns_namespace));
			String callScriptData = "";
			try {
				callScriptData = Base64.encodeBase64((reminder.getCallScript() == null ? "" : reminder.getCallScript()), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			callScript.addCDATA(callScriptData);
			
			Element startTime = reminderE.addElement(new QName("startTime", tns_namespace));
			// The numeric fields are turned into text with StringUtil.build. Ids, names and node
			// references above are written as they are.
			startTime.setText(StringUtil.build(reminder.getStartTime()));

			Element interval = reminderE.addElement(new QName("interval", tns_namespace));
			interval.setText(StringUtil.build(reminder.getInterval()));
			
			Element sendTimes = reminderE.addElement(new QName("sendTimes", tns_namespace));
			sendTimes.setText(StringUtil.build(reminder.getSendTimes()));
			
			Element dueTime = reminderE.addElement(new QName("dueTime", tns_namespace));
			dueTime.setText(StringUtil.build(reminder.getDueTime()));
			
			Element dueAction = reminderE.addElement(new QName("dueAction", tns_namespace));
			dueAction.setText(reminder.getDueAction());

			Element msgTypeHtml = reminderE.addElement(new QName("msgTypeHtml", tns_namespace));
			// Null message-type flags are written as empty text rather than passed through.
			msgTypeHtml.setText(reminder.getMsgTypeHtml() == null ? "" : reminder.getMsgTypeHtml());

			Element html = reminderE.addElement(new QName("html", tns_namespace));
			String htmlData = "";
			try {
				htmlData = Base64.encodeBase64(reminder.getHtml() == null ? "" : reminder.getHtml(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			html.addCDATA(htmlData);

			Element msgTypePt = reminderE.addElement(new QName("msgTypePt", tns_namespace));
			msgTypePt.setText(reminder.getMsgTypePt() == null ? "" : reminder.getMsgTypePt());

			Element plainText = reminderE.addElement(new QName("plainText", tns_namespace));
			String plainTextData = "";
			try {
				plainTextData = Base64.encodeBase64(reminder.getPlainText() == null ? "" : reminder.getPlainText(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			plainText.addCDATA(plainTextData);

			// The nested supervise element goes inside this reminder element, after plainText.
			loadSupervise(tns_namespace, reminderE, reminder);
		}
	}

	/**
	 * 填充 督办 数据
	 * 
	 * @param tns_namespace
	 * @param reminderE
	 * @param reminder
	 */
	private void loadSupervise(Namespace tns_namespace, Element reminderE, BpmTaskReminderPo reminder) {
		// Written only when the reminder has a supervise. It gets the same null-to-"" Base64 CDATA
		// treatment for its four free-text fields, plus reminderId and triggerRemindCount as plain
		// text.
		BpmTaskSupervisePo supervise = reminder.getSupervise();
		if (BeanUtils.isEmpty(supervise)) {
			return;
		}

		Element superviseE = reminderE.addElement(new QName("supervise", tns_namespace));

		Element name = superviseE.addElement(new QName("name", tns_namespace));
		name.setText(supervise.getName());

		Element relTimeType = superviseE.addElement(new QName("relTimeType", tns_namespace));
		relTimeType.setText(supervise.getRelTimeType());

		Element cronExpression = superviseE.addElement(new QName("cronExpression", tns_namespace));
		String cronExpressionData = "";
		try {
			cronExpressionData = Base64.encodeBase64((supervise.getCronExpression() == null ? "" : supervise.getCronExpression()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		cronExpression.addCDATA(cronExpressionData);

		Element callScript = superviseE.addElement(new QName("callScript", tns_namespace));
		String callScriptData = "";
		try {
			callScriptData = Base64.encodeBase64((supervise.getCallScript() == null ? "" : supervise.getCallScript()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		callScript.addCDATA(callScriptData);
		
		Element startTime = superviseE.addElement(new QName("startTime", tns_namespace));
		startTime.setText(StringUtil.build(supervise.getStartTime()));

		Element interval = superviseE.addElement(new QName("interval", tns_namespace));
		interval.setText(StringUtil.build(supervise.getInterval()));
		
		Element sendTimes = superviseE.addElement(new QName("sendTimes", tns_namespace));
		sendTimes.setText(StringUtil.build(supervise.getSendTimes()));
		
		Element dueTime = superviseE.addElement(new QName("dueTime", tns_namespace));
		dueTime.setText(StringUtil.build(supervise.getDueTime()));
		
		Element dueAction = superviseE.addElement(new QName("dueAction", tns_namespace));
		dueAction.setText(supervise.getDueAction());

		Element msgTypeHtml = superviseE.addElement(new QName("msgTypeHtml", tns_namespace));
		msgTypeHtml.setText(supervise.getMsgTypeHtml() == null ? "" : supervise.getMsgTypeHtml());

		Element html = superviseE.addElement(new QName("html", tns_namespace));
		String htmlData = "";
		try {
			htmlData = Base64.encodeBase64(supervise.getHtml() == null ? "" : supervise.getHtml(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		html.addCDATA(htmlData);

		Element msgTypePt = superviseE.addElement(new QName("msgTypePt", tns_namespace));
		msgTypePt.setText(supervise.getMsgTypePt() == null ? "" : supervise.getMsgTypePt());

		Element plainText = superviseE.addElement(new QName("plainText", tns_namespace));
		String plainTextData = "";
		try {
			plainTextData = Base64.encodeBase64(supervise.getPlainText() == null ? "" : supervise.getPlainText(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		plainText.addCDATA(plainTextData);

		Element reminderId = superviseE.addElement(new QName("reminderId", tns_namespace));
		reminderId.setText(supervise.getReminderId());

		Element triggerRemindCount = superviseE.addElement(new QName("triggerRemindCount", tns_namespace));
		triggerRemindCount.setText(StringUtil.build(supervise.getTriggerRemindCount()));

		// An empty or missing user list adds no superviseUsers element. Returning early is
		// harmless because this is the last part written.
		List<BpmTaskSuperviseUserPo> susers = supervise.getBpmTaskSuperviseUserList();
		if (BeanUtils.isEmpty(susers)) {
			return;
		}

		Element superviseUsers = superviseE.addElement(new QName("superviseUsers", tns_namespace));
		Element superviseUserE = null;
		for (BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo : susers) {
			superviseUserE = superviseUsers.addElement(new QName("superviseUser", tns_namespace));

			Element partyType = superviseUserE.addElement(new QName("partyType", tns_namespace));
			partyType.setText(bpmTaskSuperviseUserPo.getPartyType());

			Element partyAlias = superviseUserE.addElement(new QName("partyAlias", tns_namespace));
			partyAlias.setText(bpmTaskSuperviseUserPo.getPartyAlias());
		}
	}

	/**
	 * 填充 trigerFlow 数据
	 * 
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadTrigerFlow(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg) {
		// The whole trigerFlows section is left out when there are no flows.
		if (BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getTrigerFlows())) {
			return;
		}

		Element trigerFlows = bpmdefcfg.addElement(new QName("trigerFlows", tns_namespace));
		Element trigerFlowE = null;
		for (BpmTrigerFlowPo trigerFlow : bpmDefinePo.getTrigerFlows()) {

			trigerFlowE = trigerFlows.addElement(new QName("trigerFlow", tns_namespace));

			Element defId = trigerFlowE.addElement(new QName("defId", tns_namespace));
			defId.setText(trigerFlow.getDefId());

			Element nodeId = trigerFlowE.addElement(new QName("nodeId", tns_namespace));
			nodeId.setText(trigerFlow.getNodeId());

			Element trigerFlowKey = trigerFlowE.addElement(new QName("trigerFlowKey", tns_namespace));
			trigerFlowKey.setText(trigerFlow.getTrigerFlowKey());

			Element action = trigerFlowE.addElement(new QName("action", tns_namespace));
			action.setText(trigerFlow.getAction());

			// 触发类型
			Element trigerType = trigerFlowE.addElement(new QName("trigerType", tns_namespace));
			// A null or empty trigger type or start page is written as empty text, tested with
			// StringUtil.isEmpty.
			trigerType.setText(StringUtil.isEmpty(trigerFlow.getTrigerType()) ? "" : trigerFlow.getTrigerType());

			// 启动页面
			Element callStartPage = trigerFlowE.addElement(new QName("callStartPage", tns_namespace));
			callStartPage.setText(StringUtil.isEmpty(trigerFlow.getCallStartPage()) ? "" : trigerFlow.getCallStartPage());

			// A flow without parameters gets no trigerParams element; continue moves on once its
			// scalar fields are written.
			if (BeanUtils.isEmpty(trigerFlow.getBpmTrigerParamPoList())) {
				continue;
			}

			Element trigerParams = trigerFlowE.addElement(new QName("trigerParams", tns_namespace));
			Element trigerParamE = null;
			for (BpmTrigerParamPo trigerParam : trigerFlow.getBpmTrigerParamPoList()) {
				trigerParamE = trigerParams.addElement(new QName("trigerParam", tns_namespace));

				Element srcAttr = trigerParamE.addElement(new QName("srcAttr", tns_namespace));
				srcAttr.setText(trigerParam.getSrcAttr());

				Element srcAttrName = trigerParamE.addElement(new QName("srcAttrName", tns_namespace));
				srcAttrName.setText(trigerParam.getSrcAttrName());

				Element destAttr = trigerParamE.addElement(new QName("destAttr", tns_namespace));
				destAttr.setText(trigerParam.getDestAttr());

				Element destAttrName = trigerParamE.addElement(new QName("destAttrName", tns_namespace));
				destAttrName.setText(trigerParam.getDestAttrName());

				Element allowEmpty = trigerParamE.addElement(new QName("allowEmpty", tns_namespace));
				// allowEmpty is written only when non-empty, otherwise as empty text.
				allowEmpty.setText(StringUtil.isNotEmpty(trigerParam.getAllowEmpty()) ? trigerParam.getAllowEmpty() : "");
			}
		}
	}

	/**
	 * 填充 auth 数据
	 * 
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadAuth(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg) {
		// The auths section is left out when there are none. Inside each auth, rightsDefList
		// becomes authdefs and rightsOwnerList becomes rightdefs, each written only when
		// non-empty, matching analyzeAuth's mapping.
		if (BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getAuths())) {
			return;
		}

		Element auths = bpmdefcfg.addElement(new QName("auths", tns_namespace));
		// These element variables are reused across iterations. Each is assigned a fresh element
		// before use, so nothing carries over from one auth to the next.
		Element authE = null;
		Element authdefs = null;
		Element authdefE = null;
		Element rightdefs = null;
		Element rightdefE = null;
		for (BpmAuthPo auth : bpmDefinePo.getAuths()) {
			authE = auths.addElement(new QName("auth", tns_namespace));

			Element id = authE.addElement(new QName("id", tns_namespace));
			id.setText(auth.getId());

			Element name = authE.addElement(new QName("name", tns_namespace));
			name.setText(auth.getName());

			Element type = authE.addElement(new QName("type", tns_namespace));
			type.setText(auth.getType());

			if (BeanUtils.isNotEmpty(auth.getRightsDefList())) {
				authdefs = authE.addElement(new QName("authdefs", tns_namespace));
				for (BpmAuthDefPo authDef : auth.getRightsDefList()) {
					authdefE = authdefs.addElement(new QName("authdef", tns_namespace));

					Element iddef = authdefE.addElement(new QName("id", tns_namespace));
					iddef.setText(authDef.getId());

					Element authId = authdefE.addElement(new QName("authId", tns_namespace));
					authId.setText(authDef.getAuthId());

					Element defKey = authdefE.addElement(new QName("defKey", tns_namespace));
					defKey.setText(authDef.getDefKey());

					Element defName = authdefE.addElement(new QName("defName", tns_namespace));
					defName.setText(authDef.getDefName());

					Element rights = authdefE.addElement(new QName("rights", tns_namespace));
					rights.setText(authDef.getRights());
				}
			}

			if (BeanUtils.isNotEmpty(auth.getRightsOwnerList())) {
				rightdefs = authE.addElement(new QName("rightdefs", tns_namespace));
				for (RightsDefPo rightDef : auth.getRightsOwnerList()) {
					rightdefE = rightdefs.addElement(new QName("rightdef", tns_namespace));

					Element iddef = rightdefE.addElement(new QName("id", tns_namespace));
					iddef.setText(rightDef.getId());

					Element entityType = rightdefE.addElement(new QName("entityType", tns_namespace));
					entityType.setText(rightDef.getEntityType());

					Element entityId = rightdefE.addElement(new QName("entityId", tns_namespace));
					entityId.setText(rightDef.getEntityId());

					Element typedef = rightdefE.addElement(new QName("type", tns_namespace));
					typedef.setText(rightDef.getType());

					Element rightsId = rightdefE.addElement(new QName("rightsId", tns_namespace));
					rightsId.setText(rightDef.getRightsId());

					Element rightsName = rightdefE.addElement(new QName("rightsName", tns_namespace));
					rightsName.setText(rightDef.getRightsName());
				}
			}

		}
	}

	/**
	 * 填充 签名设置 数据
	 *
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadSignature(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg) {
		// Unlike reminders or auths, bpmSignatures is always written for a non-null definition,
		// and it is empty when there are no signatures. analyzeSignature skips empty text on the
		// way back in.
		if (BeanUtils.isEmpty(bpmDefinePo)) {
			return;
		}

		Element signatures = bpmdefcfg.addElement(new QName("bpmSignatures", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefinePo.getBpmSignaturePoList())) {
			signatures.setText("");
		} else {
			List<BpmSignaturePo> pos = bpmDefinePo.getBpmSignaturePoList();
			signatures.addCDATA(JacksonUtil.toJsonString(pos));
		}
	}

	/**
	 * 填充 表单隐藏域设置 数据
	 *
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadFormFilter(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg) {
		// Same always-present element as the signatures; the form filters go in as JSON CDATA when
		// the list is non-empty.
		if (BeanUtils.isEmpty(bpmDefinePo)) {
			return;
		}

		Element filters = bpmdefcfg.addElement(new QName("bpmFormFilters", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefinePo.getBpmFormFilterPoList())) {
			filters.setText("");
		} else {
			List<BpmFormFilterPo> pos = bpmDefinePo.getBpmFormFilterPoList();
			filters.addCDATA(JacksonUtil.toJsonString(pos));
		}
	}

	/**
	 * 填充 自动启动设置 数据
	 *
	 * @param bpmDefinePo
	 * @param tns_namespace
	 * @param bpmdefcfg
	 */
	private void loadAutoStart(BpmDefinePo bpmDefinePo, Namespace tns_namespace, Element bpmdefcfg){
		// Auto-start is a single object. It is written as JSON when present and as an empty
		// element otherwise, matching analyzeAutoStart's getDTO.
		if (BeanUtils.isEmpty(bpmDefinePo)) {
			return;
		}

		Element bpmAutoStartElement = bpmdefcfg.addElement(new QName("bpmAutoStart", tns_namespace));
		if (BeanUtils.isEmpty(bpmDefinePo.getBpmAutoStart())) {
			bpmAutoStartElement.setText("");
		} else {
			BpmAutoStartPo autoStart = bpmDefinePo.getBpmAutoStart();
			bpmAutoStartElement.addCDATA(JacksonUtil.toJsonString(autoStart));
		}
	}

}
