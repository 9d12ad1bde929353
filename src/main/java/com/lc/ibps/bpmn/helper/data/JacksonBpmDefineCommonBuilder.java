/*
 * Static helpers that turn a process definition's extension data and its stored settings into
 * plain maps and lists for JSON output. The BO, variable and form builders read the in-memory
 * definition. Form rights, sub-data filters, signature settings and auto-start settings are loaded
 * from repositories, which are looked up through AppUtil.getBean on each call. buildFlowExtForm
 * wraps buildFlowForm, which calls buildFormRights and buildSubDataRights whenever a form is
 * present. Missing inputs mostly become defaults such as empty strings, zero or "table"; the two
 * rights lookups instead return null when no record exists, and setSignature changes the
 * attributes object it is given rather than returning a value.
 */
package com.lc.ibps.bpmn.helper.data;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringCollections;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartJobPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAutoStartPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormFilterPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignaturePo;
import com.lc.ibps.bpmn.repository.BpmAutoStartRepository;
import com.lc.ibps.bpmn.repository.BpmFormFilterRepository;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.bpmn.repository.BpmSignatureRepository;
import com.lc.ibps.bpmn.utils.BpmAutoStartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：解析器-公共
 * </pre>
 */
public class JacksonBpmDefineCommonBuilder {

    /**
     * With no BO definition, the defaults stay in place: save mode "table", blank name and code,
     * and version 0.
     */
    public static Map<String, Object> buildBo(BpmProcExtendDefine ext) {
        ProcBoDefine boDef = ext.getBoDefine();
        String saveMode = "table";
        String name = "";
        String code = "";
        Integer version = 0;
        if (BeanUtils.isNotEmpty(boDef)) {
            saveMode = boDef.getSaveType();
            name = boDef.getName();
            code = boDef.getKey();
            version = boDef.getVersion();
        }

        Map<String, Object> bo = new HashMap<String, Object>();
        bo.put("saveMode", saveMode);
        // code, name and version are added only when the key is not blank, so with no BO the map
        // holds saveMode alone; buildBoVars uses containsKey to detect this case.
        if (StringUtil.isNotBlank(code)) {
            bo.put("code", code);
            bo.put("name", name);
            bo.put("version", version);
        }
        return bo;
    }

    /**
     * Returns an empty list for null or empty input; otherwise it builds one map per variable, in
     * the input order.
     */
    public static List<Map<String, Object>> buildVariables(List<IBpmVariableDefine> varList) {
        List<Map<String, Object>> vars = new ArrayList<Map<String, Object>>();
        if (BeanUtils.isEmpty(varList)) {
            return vars;
        }
        for (IBpmVariableDefine var : varList) {
            Map<String, Object> varMap = new HashMap<String, Object>();
            varMap.put("name", var.getName());
            varMap.put("key", var.getKey());
            varMap.put("dataType", var.getDataType());
            // The required flag is stored as the string "true" or "false", not as a boolean.
            varMap.put("isRequired", var.isRequired() ? "true" : "false");
            varMap.put("defaultVal", var.getDefaultVal());
            varMap.put("description", var.getDescription());
            varMap.put("nodeId", var.getNodeId());
            vars.add(varMap);
        }
        return vars;
    }

    /**
     * A null nodeId with rightsType "flow" selects the process-level rights record. prevHandler
     * and postHandler are added on top of buildFlowForm's keys, with "" when the form is empty.
     */
    public static Map<String, Object> buildFlowExtForm(String defId, IExtForm form) {
        // 表单
        Map<String, Object> formMap = buildFlowForm(defId, null, "flow", form);
        formMap.put("prevHandler", BeanUtils.isNotEmpty(form) ? form.getPrevHandler() : "");
        formMap.put("postHandler", BeanUtils.isNotEmpty(form) ? form.getPostHandler() : "");
        return formMap;
    }

    // 构造表单
    public static Map<String, Object> buildFlowForm(String defId, String nodeId, String rightsType, IForm form) {
        // Every key is always present. With an empty form each value is "", so the output has the
        // same shape either way.
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("type", BeanUtils.isNotEmpty(form) ? form.getType().value() : "");
        json.put("version", BeanUtils.isNotEmpty(form) ? form.getVersion() : "");
        json.put("mobileVersion", BeanUtils.isNotEmpty(form) ? form.getMobileVersion() : "");
        json.put("formValue", BeanUtils.isNotEmpty(form) ? form.getFormValue() : "");
        json.put("mobileValue", BeanUtils.isNotEmpty(form) ? form.getMobileValue() : "");
        json.put("name", BeanUtils.isNotEmpty(form) ? form.getName() : "");
        json.put("mobileName", BeanUtils.isNotEmpty(form) ? form.getMobileName() : "");
        json.put("editUrl", BeanUtils.isNotEmpty(form) ? form.getEditUrl() : "");
        // Rights are fetched only for a non-empty form, and the value is null when no rights
        // record matches.
        json.put("editFormRights", BeanUtils.isNotEmpty(form) ? buildFormRights(defId, nodeId, rightsType) : "");
        json.put("mobileUrl", BeanUtils.isNotEmpty(form) ? form.getMobileUrl() : "");
        // 模板ID
        json.put("templateId", BeanUtils.isNotEmpty(form) ? form.getTemplateId() : "");
        // 模板名称
        json.put("templateName", BeanUtils.isNotEmpty(form) ? form.getTemplateName() : "");

        json.put("subDataRights", BeanUtils.isNotEmpty(form) ? buildSubDataRights(defId, nodeId, rightsType) : "");
        return json;
    }

    // 构造数据权限
    public static Map<String, Object> buildSubDataRights(String defId, String nodeId, String rightsType) {
        // For "node" the filters are loaded by definition and node id, and only the first record
        // is used. Any other rightsType ignores nodeId and loads a single record by definition id.
        // In both cases the stored option JSON is expanded into a nested map, or null is returned
        // when nothing is found.
        BpmFormFilterRepository bpmFormFilterRepository = (BpmFormFilterRepository) AppUtil.getBean(BpmFormFilterRepository.class);
        if ("node".equals(rightsType)) {
            List<BpmFormFilterPo> pos = bpmFormFilterRepository.findByDefIdNodeId(defId, nodeId);
            return BeanUtils.isEmpty(pos) ? null : JacksonUtil.toMapRecursion(pos.get(0).getOption());
        } else {
            BpmFormFilterPo po = bpmFormFilterRepository.getByDefId(defId);
            return BeanUtils.isEmpty(po) ? null : JacksonUtil.toMapRecursion(po.getOption());
        }
    }

    // 构造表单权限
    public static Map<String, Object> buildFormRights(String defId, String nodeId, String rightsType) {
        // The lookup is keyed by all three values, and nodeId is null for the process-level "flow"
        // and "inst" forms. The stored permission JSON becomes a nested map, or null when no
        // record exists.
        BpmFormRightsRepository bpmFormRightsRepository = (BpmFormRightsRepository) AppUtil.getBean(BpmFormRightsRepository.class);
        BpmFormRightsPo po = bpmFormRightsRepository.getByDefIdAndNodeIdAndRightsType(defId, nodeId, rightsType);
        return BeanUtils.isEmpty(po) ? null : JacksonUtil.toMapRecursion(po.getPermission());
    }

    /**
     * When the definition has no signature records, attrs is left unchanged. Otherwise it is
     * marked as signed, with the node ids and a type.
     */
    public static void setSignature(String defId, BpmDefineAttributes attrs) {
        BpmSignatureRepository bpmSignatureRepository = (BpmSignatureRepository) AppUtil.getBean(BpmSignatureRepository.class);
        List<BpmSignaturePo> list = bpmSignatureRepository.findByDefId(defId);
        if (BeanUtils.isNotEmpty(list)) {
            List<String> nodeIds = Lists.newArrayList();
            String type = "";
            // Every node id is collected, but the type is overwritten on each pass, so the last
            // record wins. Example: records (n1, A) and (n2, B) give nodes built from [n1, n2] by
            // StringCollections.toString, and type B.
            for (BpmSignaturePo po : list) {
                nodeIds.add(po.getNodeId());
                type = po.getType();
            }
            attrs.setSignature(true);
            attrs.setSignatureType(type);
            attrs.setSignatureNode(StringCollections.toString(nodeIds));
        }
    }

    /**
     * Without a stored record, the defaults are start user "1", empty data, BO code and form key,
     * and versions 0.
     */
    public static Map<String, Object> buildAutoStart(String defId) {
        BpmAutoStartRepository bpmAutoStartRepository = (BpmAutoStartRepository) AppUtil.getBean(BpmAutoStartRepository.class);
        BpmAutoStartPo autoStartPo = bpmAutoStartRepository.getByDefId(defId);
        String startUser = "1";
        String data = "";
        String boCode = "";
        int boVersion = 0;
        String formKey = "";
        int formVersion = 0;
        if (BeanUtils.isNotEmpty(autoStartPo)) {
            startUser = autoStartPo.getStartUser();
            data = autoStartPo.getData();
            boCode = autoStartPo.getBoCode();
            boVersion = autoStartPo.getBoVersion();
            formKey = autoStartPo.getFormKey();
            formVersion = autoStartPo.getFormVersion();
        }
        Map<String, Object> bo = new HashMap<String, Object>();
        bo.put("startUser", startUser);
        bo.put("data", data);
        bo.put("boCode", boCode);
        bo.put("boVersion", boVersion);
        bo.put("formKey", formKey);
        bo.put("formVersion", formVersion);
        // jobs holds the trigger objects serialized to a JSON string, or null when no auto-start
        // record exists.
        if (BeanUtils.isNotEmpty(autoStartPo)) {
            List<BpmAutoStartJobPo> autoStartJobPoList = autoStartPo.getBpmAutoStartJobPoList();
            bo.put("jobs", JacksonUtil.toJsonString(BpmAutoStartUtil.autoStartJobPoToTriggerVo(autoStartJobPoList)));
        } else {
            bo.put("jobs", null);
        }
        return bo;
    }

}
