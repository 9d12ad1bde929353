/*
 * Turns the node models of a process definition into a list of string-keyed maps, one per node,
 * with keys such as "node_name", "node_type", "buttons" and "attributes". buildNodes loads the
 * definition's action settings and user ranges once. It then hands each node to buildNodeDef,
 * which fills the shared keys and passes the node to a builder for its type, and that builder adds
 * the type's own keys. A subprocess node makes buildNodes call itself, so the child nodes land in
 * the same output list with the subprocess node as their parent. Several builders also change the
 * node models themselves: they mark buttons as initialized, switch the jump type, and write
 * handler settings onto NodeAttributes.
 */
package com.lc.ibps.bpmn.helper.data;

import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.XssUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.AutoTaskDefine;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.DefaultJumpRule;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.PrivilegeItem;
import com.lc.ibps.bpmn.api.model.node.ScriptNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignRule;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.model.node.UserTaskNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.builder.BpmTrigerFlowBuilder;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;
import com.lc.ibps.bpmn.helper.JacksonBpmDefineDataBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineActionSettingPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmUserRangePo;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleParser;
import com.lc.ibps.bpmn.plugin.execution.message.context.MessagePluginContext;
import com.lc.ibps.bpmn.plugin.execution.message.def.MessagePluginDefine;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.plugin.execution.services.context.ServicePluginContext;
import com.lc.ibps.bpmn.plugin.execution.services.def.ServicePluginDefine;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.repository.BpmDefineActionSettingRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.repository.BpmUserRangeRepository;
import com.lc.ibps.bpmn.strategy.action.setting.BpmActionSettingStrategyExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 流程节点解析服务类切换成jackson
 */
public class JacksonBpmDefineNodeBuilder {

    // 节点事件策略
    private static BpmDefineActionSettingRepository bpmDefineActionSettingRepository = AppUtil.getBean(BpmDefineActionSettingRepository.class);
    // 节点人员范围
    private static BpmUserRangeRepository bpmUserRangeRepository = AppUtil.getBean(BpmUserRangeRepository.class);

    /**
     * 组成节点定义的数据
     *
     * @param defId                流程定义ID
     * @param list
     * @param nodes
     * @param parentNode           节点父集（线的父）
     * @return
     */
    public static List<Map<String, Object>> buildNodes(String defId, List<IBpmNodeDefine> list, List<Map<String, Object>> nodes, IBpmNodeDefine parentNode) {
        // Callers that pass null get a new list, so they must use the returned list rather than
        // their own reference.
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        // This is worked out again on each recursive call for a subprocess. Because the same defId
        // is passed, the result is the same.
        List<String> firstNodeIds = getFirstNodeId(defId);//获取第一个节点的ID,可能有分支
        // Loaded once per call and shared by every node built in this pass. Each node picks out
        // its own entries by node ID.
        List<BpmDefineActionSettingPo> bpmDefineActionSettingPos = bpmDefineActionSettingRepository.findByDefId(defId);
        List<BpmUserRangePo> bpmUserRanges = bpmUserRangeRepository.findByDefId(defId);
        for (BpmUserRangePo bpmUserRangePo : bpmUserRanges) {
            // The filter is unescaped in place on the loaded objects. The same objects are later
            // returned as a node's "userRange", so the client sees the unescaped filter text.
            if (StringUtil.isNotBlank(bpmUserRangePo.getFilter())) {
                //清楚关键字
                bpmUserRangePo.setFilter(XssUtil.disescapeXSS(bpmUserRangePo.getFilter()));
            }
        }
        // Nodes are added in list order. For a subprocess node, its children are added to nodes
        // inside buildNodeDef, before the subprocess's own map is added here, so the children come
        // first in the list.
        for (IBpmNodeDefine bpmNodeDef : list) {
            // nodes is passed down so that a subprocess can add its child maps to the same list.
            Map<String, Object> nodeMap = buildNodeDef(defId, bpmNodeDef, nodes, parentNode, bpmDefineActionSettingPos,firstNodeIds,bpmUserRanges);
            nodes.add(nodeMap);
        }

        return nodes;
    }

    /**
     * 创建节点数据
     * @param defId
     * @param bpmNodeDef
     * @param nodes
     * @param parentNode
     * @param bpmDefineActionSettingPos
     * @param firstNodeIds
     * @param bpmUserRanges
     * @return
     */
    private static Map<String, Object> buildNodeDef(String defId, IBpmNodeDefine bpmNodeDef, List<Map<String, Object>> nodes, IBpmNodeDefine parentNode, List<BpmDefineActionSettingPo> bpmDefineActionSettingPos, List<String> firstNodeIds, List<BpmUserRangePo> bpmUserRanges) {
        Map<String, Object> nodeMap = new HashMap<>();
        nodeMap.put("node_name", bpmNodeDef.getName());
        nodeMap.put("node_type", bpmNodeDef.getType().getKey());
        nodeMap.put("id", bpmNodeDef.getNodeId());
        // Top-level nodes get a null parentId. Children of a subprocess get that subprocess node's
        // ID.
        nodeMap.put("parentId", BeanUtils.isEmpty(parentNode) ? null : parentNode.getNodeId());
        // True when the node's ID is among the targets of the start event's outgoing flows, as
        // computed by getFirstNodeId.
        nodeMap.put("first_node", firstNodeIds.contains(bpmNodeDef.getNodeId()));//是否是第一个节点
        // 节点数据
        switch (bpmNodeDef.getType()) {
            case START:
                buildStartNode(bpmNodeDef, nodeMap,bpmDefineActionSettingPos);
                break;
            case END:
                buildEndNode(bpmNodeDef, nodeMap,bpmDefineActionSettingPos);
                break;
            case USERTASK:
                buildUserTask(bpmNodeDef, nodeMap,bpmDefineActionSettingPos,bpmUserRanges);
                break;
            case SIGNTASK:
                buildSignTask(bpmNodeDef, nodeMap,bpmDefineActionSettingPos,bpmUserRanges);
                break;
            // Exclusive and inclusive gateways share one builder, which lists a condition for each
            // outgoing branch.
            case EXCLUSIVEGATEWAY:
            case INCLUSIVEGATEWAY:
                buildConditionGateway(bpmNodeDef, nodeMap);
                break;
            case PARALLELGATEWAY:
                buildParallelGateway(bpmNodeDef, nodeMap);
                break;
            case SERVICETASK:
                buildServiceTask(bpmNodeDef, nodeMap);
                break;
            // Receive and send tasks share one builder, and the concrete type is passed in so it
            // can be written back as node_type.
            case RECEIVETASK:
                buildMessageTask(bpmNodeDef, nodeMap, NodeType.RECEIVETASK);
                break;
            case SENDTASK:
                buildMessageTask(bpmNodeDef, nodeMap, NodeType.SENDTASK);
                break;
            case SCRIPTTASK:
                buildScriptTask(bpmNodeDef, nodeMap);
                break;
            case SUBPROCESS:
                buildSubProcess(defId, bpmNodeDef, nodeMap, nodes);
                break;
            case CALLACTIVITY:
                buildCallActivity(defId, bpmNodeDef, nodeMap);
                break;
            // Any other node type keeps only the five common keys set above.
            default:
                break;
        }
        return nodeMap;
    }


    /***
     * 开始节点
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildStartNode(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap
            , List<BpmDefineActionSettingPo> bpmDefineActionSettingPos) {
        // Falls back to default empty scripts when the node has none configured.
        Map<String, Object> scripts = buildScripts(bpmNodeDef);

        // 转换成脚本模式
        nodeMap.put("scripts", scripts);

        //脚本模式变为设置模式
        Pair<Pair<Boolean, Boolean>, Map<String, Object>> pair = buildActionSettings(bpmNodeDef, bpmDefineActionSettingPos);
        // Only the settings map is used here. It holds a JSON string of the start-key settings, or
        // "" when there are none.
        Map<String, Object> actionSettings = pair.getSecond();
        nodeMap.put("actionSettings", actionSettings);
        // 修改脚本类型 由原来的判断是否配置脚本
        boolean hasScriptMap = BeanUtils.isNotEmpty(bpmNodeDef.getScriptMap());
        // The value is "script" when the node carries any script map at all, and "setting"
        // otherwise. The choice does not depend on the script text itself.
        Map<String,Object> scriptTypes = Maps.newLinkedHashMap();
        scriptTypes.put(ScriptType.START.getKey(), hasScriptMap ? "script" : "setting");
        nodeMap.put("scriptTypes",scriptTypes);

        // A node whose attributes already record button initialization keeps its saved buttons.
        // Otherwise it gets the default set for its type.
        if (!BeanUtils.isEmpty(bpmNodeDef.getLocalProperties())
                && bpmNodeDef.getLocalProperties().isButtonInitialized()) {
            nodeMap.put("buttons", buildButtons(bpmNodeDef));
        } else {
            // 按钮未初始化时，新建节点属性并装载默认按钮
            NodeAttributes nodeAttributes = new NodeAttributes();
            // The next statement reads the attributes back through getLocalProperties. It depends
            // on this call making the new attributes the node's local properties.
            bpmNodeDef.addNodeProperties(nodeAttributes);

            // The node model is changed in place: the flag and the default buttons stay on
            // bpmNodeDef after this method returns.
            bpmNodeDef.getLocalProperties().setButtonInitialized(true);
            List<Button> buttons = BpmButtonConfig.getButtons(NodeType.get(bpmNodeDef.getType().getKey()), true);
            ((BaseNodeDefine) bpmNodeDef).setButtons(buttons);

            nodeMap.put("buttons", buildButtons(bpmNodeDef));
        }
        // This is the attributes object as it stands after any replacement in the branch above.
        nodeMap.put("attributes", bpmNodeDef.getLocalProperties());
    }

    /**
     * <pre>
     * 1.获取脚本,没有脚本就使用默认脚本
     * 2.解析脚本
     * </pre>
     *
     * @param bpmNodeDef
     * @return
     */
    private static Map<String, Object> buildScripts(IBpmNodeDefine bpmNodeDef) {
        // 节点对应的脚本
        Map<ScriptType, String> scripts = bpmNodeDef.getScriptMap();

        // A null or empty script map is replaced by empty defaults for the node type. Types other
        // than start, end, user task and sign task get an empty map, so the result is empty too.
        if (BeanUtils.isEmpty(scripts)) {
            // 默认脚本
            scripts = buildDefaultScripts(bpmNodeDef.getType());
        }

        // 拼装脚本
        Map<String, Object> scriptsMap = new HashMap<String, Object>();
        // The enum keys are turned into their string keys so that the map serializes with plain
        // names.
        for (ScriptType type : scripts.keySet()){
            scriptsMap.put(type.getKey(), scripts.get(type));
        }
        return scriptsMap;
    }

    /**
     * 构建脚本模式下的脚本数据填充
     *
     * @param bpmNodeDef                节点定义
     * @param bpmDefineActionSettingPos 脚本数据
     * @return left()表示是否是脚本模式 right()表示scripts下的key对应的数据
     */
    private static Pair<Pair<Boolean, Boolean>, Map<String, Object>> buildActionSettings(IBpmNodeDefine bpmNodeDef, List<BpmDefineActionSettingPo> bpmDefineActionSettingPos) {
        // 用于保存解析后数据
        Map<String, Object> scriptsMap = new HashMap<>();
        // first reports whether start, end or create settings were found. second reports the same
        // for complete settings.
        boolean first = false;
        boolean second = false;
        NodeType type = bpmNodeDef.getType();
        // Only start, end, user-task and sign-task nodes get entries. Every other type returns an
        // empty map with both flags false.
        if (type.equals(NodeType.START)) {
            // When the definition has no action settings at all, the key is filled with "" without
            // scanning.
            if (BeanUtils.isEmpty(bpmDefineActionSettingPos)){
                // 默认
                scriptsMap.put(ScriptType.START.getKey(), "");
            }else {
                first = createScriptSetting(ScriptType.START.getKey(), bpmNodeDef, bpmDefineActionSettingPos, scriptsMap);
            }
        } else if (type.equals(NodeType.END)) {
            if (BeanUtils.isEmpty(bpmDefineActionSettingPos)){
                // 默认
                scriptsMap.put(ScriptType.END.getKey(), "");
            }else {
                first = createScriptSetting(ScriptType.END.getKey(), bpmNodeDef, bpmDefineActionSettingPos, scriptsMap);
            }
        } else if (type.equals(NodeType.USERTASK)||type.equals(NodeType.SIGNTASK)) {
            if (BeanUtils.isEmpty(bpmDefineActionSettingPos)){
                // 默认
                scriptsMap.put(ScriptType.CREATE.getKey(), "");
                scriptsMap.put(ScriptType.COMPLETE.getKey(), "");
            }else {
                // 是否有脚本模式下自定义设置的数据
                first = createScriptSetting(ScriptType.CREATE.getKey(), bpmNodeDef, bpmDefineActionSettingPos, scriptsMap);
                // Create and complete are resolved separately, so a user task can have settings
                // for one and an empty string for the other.
                second = createScriptSetting(ScriptType.COMPLETE.getKey(), bpmNodeDef, bpmDefineActionSettingPos, scriptsMap);
            }
        }
        return Pair.of(Pair.of(first,second),scriptsMap);
    }

    /**
     * 构建事件策略下脚本设置数据
     * @param key
     * @param bpmNodeDef
     * @param bpmDefineActionSettingPos
     * @param scriptsMap
     * @return
     */
    private static boolean createScriptSetting(String key ,IBpmNodeDefine bpmNodeDef, List<BpmDefineActionSettingPo> bpmDefineActionSettingPos,Map<String, Object> scriptsMap){
        List<BpmDefineActionSettingPo> settings = new ArrayList<>();
        boolean first =false ;
        // Only settings whose node ID matches this node count, and this requires a non-null node
        // ID on the node. For start and end keys, every setting of the node is taken whatever its
        // type. For create and complete, the type must be "createScript" or "completeScript".
        // Example: a node with settings of types createScript and prevHandler yields one entry
        // under the create key.
        for (BpmDefineActionSettingPo bpmDefineActionSettingPo : bpmDefineActionSettingPos) {
            if (bpmNodeDef.getNodeId().equals(bpmDefineActionSettingPo.getNodeId())) {
                if (ScriptType.START.getKey().equals(key)||ScriptType.END.getKey().equals(key)){
                    settings.add(bpmDefineActionSettingPo);
                    first = true;
                }else if (ScriptType.CREATE.getKey().equals(key)&&"createScript".equals(bpmDefineActionSettingPo.getType())){
                    settings.add(bpmDefineActionSettingPo);
                    first = true;
                }else if (ScriptType.COMPLETE.getKey().equals(key)&&"completeScript".equals(bpmDefineActionSettingPo.getType())){
                    settings.add(bpmDefineActionSettingPo);
                    first = true;
                }
            }
        }
        // 是否有自定义策略数据，有的话遍历出来，没有的话则给空，且为脚本模式下用户自己填写
        if (first){
            // 按照order排序
            BpmActionSettingStrategyExecutor.sort(settings);
            List<Map<String, Object>> maps = new ArrayList<>();
            for (BpmDefineActionSettingPo setting : settings) {
                // Each setting is converted to a map. "action" is taken from the action name, the
                // target string is parsed into nested maps, and pk and actionName are dropped.
                Map<String, Object> map = JacksonUtil.toMap(setting);
                map.put("action",setting.getActionName());
                map.put("target", JacksonUtil.toMapRecursion(setting.getTarget()));
                removeOtherKeys(map);
                maps.add(map);
            }
            // Stored as a JSON array string, not as a list, so the client receives text that it
            // has to parse.
            scriptsMap.put(key, JacksonUtil.toJsonString(maps));
        }else {
            // With no matching setting the key is still present, holding "", so the client always
            // finds it.
            scriptsMap.put(key, "");
        }
        return first;
    }

    /**
     * 构建默认的脚本数据
     *
     * @param type 节点类型
     * @return 脚本数据
     */
    private static Map<ScriptType, String> buildDefaultScripts(NodeType type) {
        // Every script value is the empty string. These defaults only supply which script slots a
        // node type has.
        Map<ScriptType, String> map = new HashMap<ScriptType, String>();
        if (type.equals(NodeType.START)) {
            map.put(ScriptType.START, "");
        } else if (type.equals(NodeType.END)) {
            map.put(ScriptType.END, "");
        } else if (type.equals(NodeType.USERTASK) || type.equals(NodeType.SIGNTASK)) {
            map.put(ScriptType.CREATE, "");
            map.put(ScriptType.COMPLETE, "");
        }
        return map;
    }

    /**
     * 结束节点
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildEndNode(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap
            , List<BpmDefineActionSettingPo> bpmDefineActionSettingPos) {
        // The same three steps as for a start node, keyed by the end script type. End nodes get no
        // buttons and no attributes.
        Map<String, Object> scripts = buildScripts(bpmNodeDef);

        nodeMap.put("scripts", scripts);

        Pair<Pair<Boolean, Boolean>, Map<String, Object>> pair = buildActionSettings(bpmNodeDef, bpmDefineActionSettingPos);
        Map<String, Object> actionSettings = pair.getSecond();
        nodeMap.put("actionSettings", actionSettings);

        // 修改脚本类型 由原来的判断是否配置脚本
        boolean hasScriptMap = BeanUtils.isNotEmpty(bpmNodeDef.getScriptMap());
        Map<String,Object> scriptTypes = Maps.newLinkedHashMap();
        // "script" when any script map exists on the node, and "setting" otherwise.
        scriptTypes.put(ScriptType.END.getKey(), hasScriptMap ? "script" : "setting");
        nodeMap.put("scriptTypes",scriptTypes);
    }

    /**
     * 普通任务
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildUserTask(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap
            , List<BpmDefineActionSettingPo> bpmDefineActionSettingPos, List<BpmUserRangePo> bpmUserRanges) {
        // The assignee rules are kept as raw maps parsed from the user-assign plugin's JSON.
        List<Map> users = buildUsers(bpmNodeDef);

        nodeMap.put("users", users);
        String defId = bpmNodeDef.getBpmProcDefine().getProcDefineId();
        // A definition ID beginning with "Activity_" that has a parent definition is taken to be
        // an embedded one. The parent's ID is used for the form lookup instead, and only one level
        // up is checked.
        if (defId.startsWith("Activity_") && BeanUtils.isNotEmpty(bpmNodeDef.getBpmProcDefine().getParentBpmProcDefine())) {
            defId = bpmNodeDef.getBpmProcDefine().getParentBpmProcDefine().getProcDefineId();
        }
        // The form is looked up under the node's ID with the scope "node".
        Map<String, Object> formMap = JacksonBpmDefineCommonBuilder.buildFlowForm(defId, bpmNodeDef.getNodeId(), "node", bpmNodeDef.getForm());
        nodeMap.put("form", formMap);

        Map<String, Object> scripts = buildScripts(bpmNodeDef);
        nodeMap.put("scripts", scripts);

        //事件策略
        Pair<Pair<Boolean, Boolean>, Map<String, Object>> pair = buildActionSettings(bpmNodeDef, bpmDefineActionSettingPos);
        Map<String, Object> actionSettings = pair.getSecond();
        nodeMap.put("actionSettings", actionSettings);
        //脚本类型
        boolean hasScriptMap = BeanUtils.isNotEmpty(bpmNodeDef.getScriptMap());
        // The create slot counts as "script" only when its text is not blank. The complete slot
        // counts as soon as its key is present. Example: a script map of {CREATE:"", COMPLETE:""}
        // yields create "setting" and complete "script".
        boolean hasCreateScript = false;
        boolean hasCompleteScript = false;
        if (hasScriptMap) {
            Map<ScriptType, String> nodeScripts = bpmNodeDef.getScriptMap();
            for (ScriptType type : nodeScripts.keySet()) {
                if (ScriptType.CREATE.equals(type) && StringUtil.isNotBlank(nodeScripts.get(type))) {
                    hasCreateScript = true;
                } else if (ScriptType.COMPLETE.equals(type)) {
                    hasCompleteScript = true;
                }
            }
        }
        Map<String, Object> scriptTypes = Maps.newLinkedHashMap();
        scriptTypes.put(ScriptType.CREATE.getKey(), hasCreateScript ? "script" : "setting");
        scriptTypes.put(ScriptType.COMPLETE.getKey(), hasCompleteScript ? "script" : "setting");

        nodeMap.put("scriptTypes", scriptTypes);

        // This reference is put under "attributes" at the end. Later changes to it, from the
        // handler settings or the jump-type switch, therefore show up in the map.
        NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
        if (BeanUtils.isNotEmpty(nodeAttributes) && nodeAttributes.isButtonInitialized()) {
            List<Button> btns = buildButtons(bpmNodeDef);
            nodeMap.put("buttons", btns);
        } else {
            // With no attributes there is no place to record the flag, so the defaults are loaded
            // again on every build.
            if (BeanUtils.isNotEmpty(nodeAttributes)) {
                bpmNodeDef.getLocalProperties().setButtonInitialized(true);
            }
            List<Button> buttons = BpmButtonConfig.getButtons(NodeType.get(bpmNodeDef.getType().getKey()), true);
            // An iterator is used so that entries can be removed during the walk without a
            // ConcurrentModificationException. Default buttons whose alias is the custom action
            // type are left out.
            Iterator<Button> it = buttons.iterator();
            while (it.hasNext()) {
                if (ActionType.CUSTOM.getKey().equals(it.next().getAlias())) {
                    it.remove();
                }
            }

            ((UserTaskNodeDefine) bpmNodeDef).setButtons(buttons);

            // Goes through buildButtons so that the defaults also get display names and, for sign
            // tasks, lose the reject actions.
            List<Button> btns = buildButtons(bpmNodeDef);
            nodeMap.put("buttons", btns);
        }

        // 构建对应的前后事件策略
        buildPrevOrPostActionSetting(bpmNodeDef,bpmDefineActionSettingPos);

        // 用户范围
        BpmUserRangePo userRangePo = buildUserRange(bpmNodeDef, bpmUserRanges);
        // Never null: a placeholder with all fields null stands in when no range matches.
        nodeMap.put("userRange", userRangePo);

        // Casts to UserTaskNodeDefine, so this path requires every node that reaches it, sign
        // tasks included, to be of that class.
        List<DefaultJumpRule> jumpRules = buildJumpRule(bpmNodeDef);
        nodeMap.put("jumpRules", jumpRules);

        // Runs one repository query per user-task node, using the top-level definition ID.
        List<BpmTaskReminderPo> reminders = buildRemind(bpmNodeDef);
        nodeMap.put("reminders", reminders);

        List<BpmTrigerFlowPo> trigerFlows = buildTrigerFlow(bpmNodeDef);
        nodeMap.put("trigerFlows", trigerFlows);

        List<Map> procNotify = buildProcNotify(bpmNodeDef);
        nodeMap.put("procNotify", procNotify);

        // This may also change the node's jump type, so it has to run before the attributes are
        // sent out if the switch is to show.
        boolean withOutGateway = buildWithOutGateWay(bpmNodeDef);
        // 后端控制是否需要额外选择节点跳转
        nodeMap.put("withOutGateway", withOutGateway);

        nodeMap.put("attributes", nodeAttributes);
    }

    /**
     * 创建前后事件
     * @param bpmNodeDef
     * @param bpmDefineActionSettingPos
     */
    private static void buildPrevOrPostActionSetting(IBpmNodeDefine bpmNodeDef, List<BpmDefineActionSettingPo> bpmDefineActionSettingPos) {
        // Nodes without attributes have nowhere to store handler settings and are skipped.
        NodeAttributes attributes = bpmNodeDef.getLocalProperties();
        if (BeanUtils.isEmpty(attributes)) {
            return;
        }
        List<BpmDefineActionSettingPo> settings = new ArrayList<>();
        // Only settings of type "prevHandler" for this node are collected here.
        for (BpmDefineActionSettingPo bpmDefineActionSettingPo : bpmDefineActionSettingPos) {
            if (bpmNodeDef.getNodeId().equals(bpmDefineActionSettingPo.getNodeId())
            &&"prevHandler".equals(bpmDefineActionSettingPo.getType())) {
                settings.add(bpmDefineActionSettingPo);
            }
        }
        // 是否有自定义策略数据，有的话遍历出来，没有的话则给空，且为脚本模式下用户自己填写
        if (StringUtil.isNotBlank(attributes.getPrevHandler())){
            // Script text takes priority. When a pre-handler script exists, the type is marked
            // "script" and any stored settings are not written onto the attributes.
            attributes.setPrevType("script");
        }else if (BeanUtils.isNotEmpty(settings)){
                // 按照order排序
                BpmActionSettingStrategyExecutor.sort(settings);
                List<Map<String, Object>> maps = new ArrayList<>();
                for (BpmDefineActionSettingPo setting : settings) {
                    Map<String, Object> map = JacksonUtil.toMap(setting);
                    map.put("action", setting.getActionName());
                    map.put("target", JacksonUtil.toMapRecursion(setting.getTarget()));
                    removeOtherKeys(map);
                    maps.add(map);
                }
                attributes.setPrevActionSettingItems(JacksonUtil.toJsonString(maps));
            }
        // 后置挂载
        settings.clear();
        // The same list, cleared above, is reused for the "postHandler" settings, so the
        // pre-handler entries must be gone before this pass.
        for (BpmDefineActionSettingPo bpmDefineActionSettingPo : bpmDefineActionSettingPos) {
            if (bpmNodeDef.getNodeId().equals(bpmDefineActionSettingPo.getNodeId())
                    &&"postHandler".equals(bpmDefineActionSettingPo.getType())) {
                settings.add(bpmDefineActionSettingPo);
            }
        }
        // 是否有自定义策略数据，有的话遍历出来，没有的话则给空，且为脚本模式下用户自己填写
        if (StringUtil.isNotBlank(attributes.getPostHandler())){
            // The same rule as for pre-handlers: post-handler script text wins over stored
            // settings.
            attributes.setPostType("script");
        }else if (BeanUtils.isNotEmpty(settings)){
            // 按照order排序
            BpmActionSettingStrategyExecutor.sort(settings);
            List<Map<String, Object>> maps = new ArrayList<>();
            for (BpmDefineActionSettingPo setting : settings) {
                Map<String, Object> map = JacksonUtil.toMap(setting);
                map.put("action", setting.getActionName());
                map.put("target", JacksonUtil.toMapRecursion(setting.getTarget()));
                removeOtherKeys(map);
                maps.add(map);
            }
            attributes.setPostActionSettingItems(JacksonUtil.toJsonString(maps));
        }
    }

    /**
     * 构造多人任务
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<Map> buildUsers(IBpmNodeDefine bpmNodeDef) {
        // A missing plugin context or blank JSON gives an empty list, never null.
        UserAssignPluginContext userPluginContext = bpmNodeDef.getPluginContext(UserAssignPluginContext.class);
        if (BeanUtils.isEmpty(userPluginContext)) {
            return new ArrayList<Map>();
        }

        String json = userPluginContext.getJson();

        if (StringUtil.isBlank(json)) {
            return new ArrayList<Map>();
        }

        // The JSON is expected to be an array, and each element becomes a raw Map.
        return JacksonUtil.getDTOList(json, Map.class);
    }

    /**
     * 构造按钮
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<Button> buildButtons(IBpmNodeDefine bpmNodeDef) {
        // The saved buttons are changed in place, because each one gets its aliasName set.
        List<Button> list = bpmNodeDef.getButtonList();
        Map<String, Button> map = BpmButtonConfig.getButtonMap(bpmNodeDef.getType());
        List<Button> btns = new ArrayList<Button>();

        // An empty or null button list returns a new empty list before any lookups.
        if (BeanUtils.isEmpty(list)) {
            return btns;
        }

        for (Button button : list) {
            // Looks up the configured button by alias. When an alias is not configured for this
            // type, the alias itself is used as the display name.
            Button btn = map.get(button.getAlias());
            // 设置描述
            button.setAliasName(BeanUtils.isNotEmpty(btn) ? btn.getName() : button.getAlias());
            // 会签节点按钮自动剔除退回流程动作
            if (bpmNodeDef.getType().equals(NodeType.SIGNTASK)) {
                // Sign tasks drop the three reject actions (reject, reject to previous, reject to
                // start), so those buttons never reach the client for such nodes.
                if (BpmOperTypeEnum.REJECT.getKey().equals(button.getAlias()) || BpmOperTypeEnum.REJECT_TO_PREVIOUS.getKey().equals(button.getAlias()) || BpmOperTypeEnum.REJECT_TO_START.getKey().equals(button.getAlias())) {
                    continue;
                }
            }
            btns.add(button);
        }

        // 加上按钮的顺序如 同意 不同意 拒绝 ......
        boolean isForceOrder = AppUtil.getProperty("bpm.task.button.force-order", Boolean.class, false);
        // Re-sorting into the configured order is off unless the property
        // bpm.task.button.force-order is true. Otherwise the saved order is kept.
        return isForceOrder ? BpmButtonConfig.handleSort(btns, bpmNodeDef.getType()) : btns;
    }

    /**
     * 构造跳转规则
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<DefaultJumpRule> buildJumpRule(IBpmNodeDefine bpmNodeDef) {
        UserTaskNodeDefine def = (UserTaskNodeDefine) bpmNodeDef;
        // A null rule list becomes an empty list. The cast restricts this to UserTaskNodeDefine
        // instances.
        return Optional.ofNullable(def.getJumpRuleList()).orElse(new ArrayList<DefaultJumpRule>());
    }

    /**
     * 构造催办规则
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<BpmTaskReminderPo> buildRemind(IBpmNodeDefine bpmNodeDef) {
        IBpmProcDefine<?> define = bpmNodeDef.getBpmProcDefine();
        String procDefId = "";
        String nodeId = bpmNodeDef.getNodeId();

        // The empty starting value is overwritten, because getTopDefineId ignores its second
        // argument.
        procDefId = getTopDefineId(define, procDefId);

        BpmTaskReminderRepository reminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
        List<BpmTaskReminderPo> reminders = reminderRepository.findByDefIdAndNodeId(procDefId, nodeId);

        // A null result from the repository becomes an empty list.
        return Optional.ofNullable(reminders).orElse(new ArrayList<BpmTaskReminderPo>());
    }

    /**
     * 构造任务用户范围
     *
     * @param bpmNodeDef
     * @param bpmUserRanges
     * @return
     */
    private static BpmUserRangePo buildUserRange(IBpmNodeDefine bpmNodeDef, List<BpmUserRangePo> bpmUserRanges) {
        // With no ranges loaded, a placeholder with all fields null is returned, so the key is
        // never null.
        if (BeanUtils.isEmpty(bpmUserRanges)) {
            return new BpmUserRangePo(null, null, null, null, null);
        }
        IBpmProcDefine<?> define = bpmNodeDef.getBpmProcDefine();
        String nodeId = bpmNodeDef.getNodeId();
        String procDefId = "";

        // Ranges are stored against the outermost definition, so nodes inside subprocesses match
        // on the top-level ID.
        procDefId = getTopDefineId(define, procDefId);
        for (BpmUserRangePo bpmUserRange : bpmUserRanges) {
            // The first range matching both the top-level definition ID and the node ID wins, and
            // a later duplicate is ignored. Each range's defId and nodeId must not be null for
            // this comparison.
            if (BeanUtils.isNotEmpty(bpmUserRange) && bpmUserRange.getDefId().equals(procDefId) && bpmUserRange.getNodeId().equals(nodeId)) {
                return bpmUserRange;
            }
        }
        return new BpmUserRangePo(null, null, null, null, null);
    }

    /**
     * 获取顶层的流程定义ID
     *
     * @param define
     * @param id
     */
    private static String getTopDefineId(IBpmProcDefine define, String id) {
        // 是否是子流程、子流程ID为流程定义KEY，实际流程定义ID需要取父流程定义ID
        id = define.getProcDefineId();

        // Climbs the parent chain by recursion until a definition has no parent, and returns that
        // one's ID. Example: for C inside B inside A, where A has no parent, the result is A's ID.
        IBpmProcDefine parentDefine = define.getParentBpmProcDefine();
        if (BeanUtils.isNotEmpty(parentDefine)) {
            id = getTopDefineId(parentDefine, id);
        }

        return id;
    }

    /**
     * 构造任务触发器
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<BpmTrigerFlowPo> buildTrigerFlow(IBpmNodeDefine bpmNodeDef) {
        // Unlike getTopDefineId, only one level is climbed here, through the parent node's
        // definition.
        String procDefId = bpmNodeDef.getBpmProcDefine().getProcDefineId();
        String procDefKey = bpmNodeDef.getBpmProcDefine().getProcDefineKey();

        // 针对子流程的情况，在流程定义部署成功之前，获得的定义ID有可能是流程Key，所以这里需要将流程ID改为父流程的流程ID
        if (procDefId.equals(procDefKey)) {
            // When the ID equals the key, a parent node is required. Without one this call fails
            // with a NullPointerException.
            procDefId = bpmNodeDef.getParentBpmNodeDefine().getBpmProcDefine().getProcDefineId();
        }

        String nodeId = bpmNodeDef.getNodeId();

        BpmTrigerFlowRepository bpmTrigerFlowRepository = AppUtil.getBean(BpmTrigerFlowRepository.class);
        List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository.findByDefIdAndNodeId(procDefId, nodeId);

        // An empty or null result becomes a new empty list, and no buttons are built in that case.
        if (BeanUtils.isEmpty(trigerFlows)) {
            return new ArrayList<>();
        }

        // Buttons are built a second time and handed over together with the trigger records, so
        // that BpmTrigerFlowBuilder.buildList can fill in the records.
        List<Button> btns = buildButtons(bpmNodeDef);
        BpmTrigerFlowBuilder.buildList(trigerFlows, btns);

        return trigerFlows;
    }

    /**
     * 构造是否需要额外选择跳转节点
     *
     * @param bpmNodeDef
     * @return
     */
    private static boolean buildWithOutGateWay(IBpmNodeDefine bpmNodeDef) {
        // Whether the node has more than one outgoing target decides whether the client must ask
        // for a target node.
        List<IBpmNodeDefine> outcomeNodes = bpmNodeDef.getOutgoingNodeList();

        //outcomeNodes中有可能包含网关的，如果只有一个节点且为网关的话，则认为没有多分支，因为只有一个跳转节点，不需要填写跳转路径或进行跳转设置
        boolean withOutGateWay = handlerSelectOutgoingNodes(outcomeNodes);

        NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
        //仅当存在多个分支 && 跳转类型为普通跳转 && 非会签节点的情况下切换为选择跳转
        if (withOutGateWay && BeanUtils.isNotEmpty(nodeAttributes) && "common".equals(nodeAttributes.getJumpType())) {
            // Sign tasks keep the "common" jump type even when they branch.
            if (!NodeType.SIGNTASK.equals(bpmNodeDef.getType())) {
                // A branching non-sign node set to "common" is switched to "select" with its path
                // hidden. The change is written onto the node's own attributes.
                nodeAttributes.setJumpType("select");
                nodeAttributes.setHidePath(true);
            }
        }
        return withOutGateWay;
    }

    private static boolean handlerSelectOutgoingNodes(List<IBpmNodeDefine> outgoingNodes) {
        // The result is true exactly when there is more than one outgoing node. A lone gateway, a
        // lone ordinary node and an empty list all give false. Example: two outgoing tasks give
        // true, and one exclusive gateway gives false.
        int size = outgoingNodes.size();
        if (size == 1) {
            IBpmNodeDefine bpmNodeDef = outgoingNodes.get(0);
            NodeType nodeType = bpmNodeDef.getType();
            if (NodeType.EXCLUSIVEGATEWAY.equals(nodeType) || NodeType.INCLUSIVEGATEWAY.equals(nodeType)
                    || NodeType.PARALLELGATEWAY.equals(nodeType)) {
                return false;
            }
        }
        if (outgoingNodes.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * 构造任务通知
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<Map> buildProcNotify(IBpmNodeDefine bpmNodeDef) {
        // Returns an empty list, never null, when the context is missing, the JSON is blank, or
        // the JSON parses to nothing.
        ProcNotifyPluginContext procNotifyPluginContext = bpmNodeDef.getPluginContext(ProcNotifyPluginContext.class);
        if (BeanUtils.isEmpty(procNotifyPluginContext)) {
            return new ArrayList<Map>();
        }

        String json = procNotifyPluginContext.getJson();
        if (StringUtil.isBlank(json)) {
            return new ArrayList<Map>();
        }

        // The JSON is expected to be an array of objects, each kept as a raw Map.
        List<Map> maps = JacksonUtil.getDTOList(json, Map.class);
        if (BeanUtils.isEmpty(maps)) {
            return new ArrayList<Map>();
        }

        return maps;
    }

    /**
     * 会签任务
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildSignTask(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap
            , List<BpmDefineActionSettingPo> bpmDefineActionSettingPos, List<BpmUserRangePo> bpmUserRanges) {

        // A sign task is built as a user task first, with its users, form, buttons, ranges and
        // jump rules. The sign rule and privileges are then added on top.
        buildUserTask(bpmNodeDef, nodeMap,bpmDefineActionSettingPos,bpmUserRanges);

        SignNodeDefine signNodeDefine = (SignNodeDefine) bpmNodeDef;
        // The cast requires every SIGNTASK node to be a SignNodeDefine.
        Map<String, Object> signNodeMap = buildSignRule(signNodeDefine);
        nodeMap.put("signRule", signNodeMap);
        Map<String, Object> privileges = buildPrivileges(signNodeDefine);
        nodeMap.put("privileges", privileges);
    }

    /**
     * 构建会签规则
     *
     * @param signNodeDef
     * @return
     */
    private static Map<String, Object> buildSignRule(SignNodeDefine signNodeDef) {
        SignRule signRule = signNodeDef.getSignRule();
        Map<String, Object> signNodeMap = new HashMap<String, Object>();
        // A missing rule is replaced by a new SignRule, so the client always gets the four rule
        // keys with default values.
        if (BeanUtils.isEmpty(signRule)) {
            signRule = new SignRule();
        }
        signNodeMap.put("decideType", signRule.getDecideType().getKey());
        signNodeMap.put("followMode", signRule.getFollowMode().getKey());
        signNodeMap.put("voteType", signRule.getVoteType().getKey());
        // voteAmount is written as it stands. Every other field is written as its enum key.
        signNodeMap.put("voteAmount", signRule.getVoteAmount());

        return signNodeMap;
    }

    /**
     * 会签任务特权人特权逻辑（后端传到前端）
     *
     * @param signNodeDef
     * @return
     */
    private static Map<String, Object> buildPrivileges(SignNodeDefine signNodeDef) {
        List<PrivilegeItem> list = signNodeDef.getPrivilegeList();
        // Unlike most builders here, a missing list gives null, so "privileges" can be null in the
        // node map.
        if (BeanUtils.isEmpty(list)) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();

        if (BeanUtils.isEmpty(list)) {
            return map;
        }

        // Entries are keyed by privilege mode. If two items share a mode, the later one replaces
        // the earlier.
        for (PrivilegeItem privilege : list) {
            // 将特权人的逻辑进行容错处理
            if (BeanUtils.isEmpty(privilege.getUserRuleList())) {
                // A null rule list is replaced on the model itself with an empty list, so that
                // handleMaps always receives a list.
                privilege.setUserRuleList(new ArrayList<>());
            }
            List<Map<String, Object>> privileges = UserAssignRuleParser.handleMaps(privilege.getUserRuleList());
            map.put(privilege.getPrivilegeMode().getKey(), privileges);
        }
        return map;
    }

    /**
     * 条件网关
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildConditionGateway(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap) {
        // One condition entry per outgoing branch.
        List<Map<String, Object>> conditions = buildConditions(bpmNodeDef);
        nodeMap.put("conditions", conditions);

        NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
        // A missing attributes object is replaced by a new one that is not stored on the node. The
        // client gets defaults, and the model is left unchanged.
        if (BeanUtils.isEmpty(nodeAttributes)) {
            nodeAttributes = new NodeAttributes();
        }
        nodeMap.put("attributes", nodeAttributes);
    }

    /**
     * 并行网关
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildParallelGateway(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap) {
        // The same fallback as for condition gateways: new attributes are used for output only.
        NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
        if (BeanUtils.isEmpty(nodeAttributes)) {
            nodeAttributes = new NodeAttributes();
        }
        nodeMap.put("attributes", nodeAttributes);
    }

    /**
     * X网关选择条件 单分支网关 字符串 多分支网管转为map
     *
     * @param bpmNodeDef
     * @return
     */
    private static List<Map<String, Object>> buildConditions(IBpmNodeDefine bpmNodeDef) {
        Map<String, String> conditions = bpmNodeDef.getConditionMap();
        Map<String, String> conditionDisplayMap = bpmNodeDef.getConditionDisplayMap();
        List<IBpmNodeDefine> incomeNodes = bpmNodeDef.getIncomeNodeList();
        List<IBpmNodeDefine> outgoingNodes = bpmNodeDef.getOutgoingNodeList();

        List<Map<String, Object>> conditionDatas = new ArrayList<Map<String, Object>>();

        // Branches are keyed by the ID of the outgoing node. That ID is unique even when two
        // branches carry the same condition.
        for (IBpmNodeDefine outNode : outgoingNodes) {
            // 出去的边就是一个分支 condition格式 {key,value}
            String key = outNode.getNodeId();//边的ID肯定是唯一的。重复的只是分支条件

            // 为了应对单分支的需求
            Map<String, Object> condition = new HashMap<String, Object>();
            condition.put("id", key);
            condition.put("name", outNode.getName());
            // This may be null when the branch has no condition entry.
            String conditionString = conditions.get(key);// 当前分支condition
            // A JSON-object condition is split into rules, type and value. Any other string, or
            // null, goes in as value with no rules or type.
            if (JacksonUtil.isJsonObject(conditionString)) {
                Map<String, Object> conditionMap = JacksonUtil.toMapRecursion(conditionString);
                condition.put("rules", conditionMap.get("rules"));
                condition.put("type", conditionMap.get("type"));
                condition.put("value", conditionMap.get("value"));
            } else {
                condition.put("value", conditionString);
            }
            condition.put("display", conditionDisplayMap.get(key));// 为了兼容原有前端显示

            List<Map<String, Object>> scriptList = new ArrayList<Map<String, Object>>();
            // 网关条件输入增加来源会签节点的投票结果选项
            for (IBpmNodeDefine inNode : incomeNodes) {
                // Each sign task feeding this gateway adds two options, for vote agreed and vote
                // opposed. Each option's ID is an expression of the form signResult_<nodeId> ==
                // "<status key>". The same options are rebuilt for every outgoing branch.
                if (NodeType.SIGNTASK.getKey().equals(inNode.getType().getKey())) {
                    Map<String, Object> script = new HashMap<String, Object>();
                    script.put("id", StringUtil.build("signResult", "_", inNode.getNodeId(), " == \"", NodeStatus.AGREE.getKey(), "\""));
                    script.put("name", StringUtil.build("[", inNode.getName(), "]", "投票通过"));
                    scriptList.add(script);
                    script = new HashMap<String, Object>();

                    script.put("id", StringUtil.build("signResult", "_", inNode.getNodeId(), " == \"", NodeStatus.OPPOSE.getKey(), "\""));
                    script.put("name", StringUtil.build("[", inNode.getName(), "]", "投票不通过"));
                    scriptList.add(script);
                }

            }
            // The "sign" key is present only when at least one incoming node is a sign task.
            if (BeanUtils.isNotEmpty(scriptList)) {
                condition.put("sign", scriptList);
            }
            conditionDatas.add(condition);
        }
        return conditionDatas;
    }

    /**
     * 自动节点(服务任务)节点创建
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildServiceTask(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap) {
        // When the plugin context, the plugin define or the JSON is missing, the node keeps only
        // the common keys and has no "service" key.
        IBpmPluginContext pluginContext = ((AutoTaskDefine) bpmNodeDef).getAutoTaskBpmPluginContext();
        if (BeanUtils.isEmpty(pluginContext)) {
            return;
        }
        // The cast requires the automatic-task plugin define of a service task to be a
        // ServicePluginDefine.
        ServicePluginDefine define = (ServicePluginDefine) getAutoTaskPluginDefine(bpmNodeDef);
        if (BeanUtils.isEmpty(define)) {
            return;
        }
        ServicePluginContext servicePluginContext = bpmNodeDef.getPluginContext(ServicePluginContext.class);
        String pluginJson = servicePluginContext.getJson();
        if (StringUtil.isEmpty(pluginJson)) {
            return;
        }
        // node_type is written again with the service-task key, the same value the switch
        // dispatched on.
        nodeMap.put("node_type", NodeType.SERVICETASK.getKey());
        Map<String, Object> pluginMap = JacksonUtil.toMapRecursion(pluginJson);
        // 根据页面需求判断 不选则字符空 不要undefined
        List<Map<String, Object>> settingsMaps = (List<Map<String, Object>>) pluginMap.get("settings");
        if (BeanUtils.isNotEmpty(settingsMaps)) {
            for (int i = 0; i < settingsMaps.size(); i++) {
                Map<String, Object> settingMap = settingsMaps.get(i);
                // Hutool's isNullOrUndefined also catches the literal text "null" or "undefined".
                // A blank value or one of those texts becomes "" so that the client never shows
                // them.
                if (StringUtil.isBlank((CharSequence) MapUtil.get(settingMap, "bind", String.class, null))
                        || StrUtil.isNullOrUndefined(MapUtil.get(settingMap, "bind", String.class, null))) {
                    // The settings maps belong to pluginMap, so this change reaches the "service"
                    // value put below.
                    settingMap.put("bind", "");
                }
                // The same clean-up as for bind, applied to script.
                if (StringUtil.isBlank((CharSequence) MapUtil.get(settingMap, "script", String.class, null))
                        || StrUtil.isNullOrUndefined(MapUtil.get(settingMap, "script", String.class, null))) {
                    settingMap.put("script", "");
                }
            }
        }

        nodeMap.put("service", pluginMap);
    }

    private static IBpmPluginDefine getAutoTaskPluginDefine(IBpmNodeDefine bpmNodeDef) {
        // Every automatic-task node type here is read through the AutoTaskDefine cast.
        return ((AutoTaskDefine) bpmNodeDef).getAutoTaskBpmPluginDefine();
    }

    /**
     * 消息任务节点
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildMessageTask(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap, NodeType nodeType) {
        IBpmPluginContext pluginContext = ((AutoTaskDefine) bpmNodeDef).getAutoTaskBpmPluginContext();
        if (BeanUtils.isEmpty(pluginContext)) {
            return;
        }
        MessagePluginDefine define = (MessagePluginDefine) getAutoTaskPluginDefine(bpmNodeDef);
        if (BeanUtils.isEmpty(define)) {
            return;
        }

        MessagePluginContext msgPluginContext = bpmNodeDef.getPluginContext(MessagePluginContext.class);
        String pluginJson = msgPluginContext.getJson();

        // node_type is set before the JSON check, so a message node whose plugin JSON is blank
        // still reports its type.
        nodeMap.put("node_type", nodeType.getKey());

        if (StringUtil.isBlank(pluginJson)) {
            return;
        }

        // Only the top level of the plugin JSON becomes a map.
        Map<String, Object> map = JacksonUtil.toMap(pluginJson);

        // The plugin keys are merged straight into the node map. A key that matches a common one,
        // such as id or node_name, replaces it.
        nodeMap.putAll(map);
    }

    /**
     * 脚本任务
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildScriptTask(IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap) {
        // node_type is set again from the script-task key, and the script text goes under
        // scripts.node.
        ScriptNodeDefine scriptNodeDefine = (ScriptNodeDefine) bpmNodeDef;
        nodeMap.put("node_type", NodeType.SCRIPTTASK.getKey());
        Map<String, Object> map = new HashMap<String, Object>();
        // 空白、null或undefined的脚本统一返回空字符串
        String script = StringUtil.isNotBlank(scriptNodeDefine.getScript()) && !StrUtil.isNullOrUndefined(scriptNodeDefine.getScript()) ?
                scriptNodeDefine.getScript() : "";
        // The cleaned text: blank text, null, "null" and "undefined" all become "".
        map.put("node", script);
        nodeMap.put("scripts", map);
    }

    /**
     * 子流程节点
     *
     * @param defId
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildSubProcess(String defId, IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap, List<Map<String, Object>> nodes) {
        // A subprocess adds no keys of its own beyond the common ones. Its child definition's
        // nodes are built by buildNodes with this node as parent and added to the shared list.
        // Nested subprocesses recurse further, and each level reloads settings and ranges for the
        // same defId.
        SubProcNodeDefine subProcNodeDef = (SubProcNodeDefine) bpmNodeDef;
        IBpmProcDefine<? extends IBpmProcExtendDefine> extDef = subProcNodeDef.getBpmChildProcDefine();

        // 需要获取当前flowData进行深层次解析
        buildNodes(defId, extDef.getBpmNodeDefineList(), nodes, bpmNodeDef);
    }

    /**
     * 调用活动节点
     *
     * @param bpmNodeDef
     * @param nodeMap
     */
    private static void buildCallActivity(String defId, IBpmNodeDefine bpmNodeDef, Map<String, Object> nodeMap) {
        CallActivityNodeDefine nodeDefine = (CallActivityNodeDefine) bpmNodeDef;
        String flowName = "";
        BpmDefineRepository bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
        // Finds the definition called by this node, searched by flow key within the current
        // definition and node. Its name is used for display only, and is empty when none is found.
        BpmDefinePo po = bpmDefineRepository.getCallActByDefKey(nodeDefine.getFlowKey(), defId, nodeDefine.getNodeId(), null, false);// 需要考虑多个流程通过auto是否选择获取最新流程
        if (BeanUtils.isNotEmpty(po)) {
            flowName = po.getName();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("flowKey", nodeDefine.getFlowKey());
        map.put("flowName", flowName);
        map.put("isParallel", nodeDefine.isParallel());
        map.put("supportMuliInstance", nodeDefine.supportMuliInstance());

        // A second lookup finds the called activity's settings definition. When there is none, an
        // empty immutable map is sent as its setting.
        po = bpmDefineRepository.getCallActivity(defId, bpmNodeDef.getNodeId(), null);
        if (BeanUtils.isEmpty(po)) {
            map.put("setting", Collections.EMPTY_MAP);
            nodeMap.put("callActivity", map);
            return;
        }

        IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
        // The called definition is loaded in full and turned into its data map by
        // JacksonBpmDefineDataBuilder.buildMap. This call runs once per call-activity node.
        IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(po.getDefId());
        Map<String, Object> data = JacksonBpmDefineDataBuilder.buildMap(po.getDefId(), procDef);
        map.put("setting", data);
        nodeMap.put("callActivity", map);
    }

    /**
     * 删除不需要的key
     */
    private static void removeOtherKeys(Map<String, Object> map) {
        // The primary key and the raw action name are left out. The action name has already been
        // copied to "action" by the callers.
        map.remove("pk");
        map.remove("actionName");
    }

    /**
     * 获取开始节点后的第一个节点的id
     */
    private static List<String> getFirstNodeId(String defId) {
        // A blank definition ID gives an immutable empty list. A definition with no start event
        // gives a new empty list.
        if (StringUtil.isBlank(defId)) {
            return Collections.emptyList();
        }
        List<String> firstNodeIds = new ArrayList<>();
        IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
        IBpmNodeDefine startEvent = bpmDefineReader.getStartEvent(defId);
        if (BeanUtils.isEmpty(startEvent)){
            return firstNodeIds;
        }
        List<IBpmNodeDefine> firstNodeList = startEvent.getOutgoingNodeList();
        // The property bpm.def.node.firstNode.onlyOne defaults to true, and then only the first
        // target of the start event counts. Example: with targets [A, B], the result is [A] by
        // default and [A, B] when the property is false.
        boolean isOnlyOneNode = AppUtil.getProperty("bpm.def.node.firstNode.onlyOne", Boolean.class, true);
        if (isOnlyOneNode){
            IBpmNodeDefine bpmNodeDefine = BeanUtils.isEmpty(firstNodeList) ? null : firstNodeList.get(0);
            if (BeanUtils.isNotEmpty(bpmNodeDefine)){
                firstNodeIds.add(bpmNodeDefine.getNodeId());
            }
        }else {
            // The list of outgoing nodes itself must not be null here, because it is iterated
            // directly. Null entries are skipped.
            for (IBpmNodeDefine nodeDefine : firstNodeList) {
                if (BeanUtils.isNotEmpty(nodeDefine)){
                    firstNodeIds.add(nodeDefine.getNodeId());
                }
            }
        }
        return firstNodeIds;
    }
}
