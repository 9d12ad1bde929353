/*
 * Builds the buttons offered at a process node from the registered task action handler
 * definitions, filtered by node type, and reorders a button list by a fixed sequence per node
 * type. getButtons reads every definition from the taskActionHandlerConfig bean, turns each match
 * into a Button through getButtonByDef, removes the revoke button and returns the result through
 * Collections.deepCopy. getButtons(nodeType) and getButtonMap build on it with aliases off.
 * handleSort stands apart: it groups buttons by alias and emits the groups in the order of the
 * matching sort list.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 环节按钮列表
 *
 */
public class BpmButtonConfig {

    /**
     * 根据环节类型，得到环节按钮列表（不含撤回按钮）
     * @param nodeType 从如下几种类型的环节中获取按钮 Start, UserTask, SignTask
     * @param isAlias  是否同时设置国际化后的名称
     * @return 按钮列表的副本
     */
    public static List<Button> getButtons(NodeType nodeType, boolean isAlias) {
        List<Button> buttonList = new ArrayList<Button>();
        TaskActionHandlerConfig config = (TaskActionHandlerConfig) AppUtil.getBean("taskActionHandlerConfig");
        List<? extends ITaskActionHandlerDefine> list = config.getAllActionHandlerDefList();
        ITaskActionHandlerDefine revokeDef = null;
        // A definition can be added twice in one pass, once by the node-type branch and once by
        // the "all" check below, because the two checks are independent.
        for (ITaskActionHandlerDefine def : list) {
            // If several definitions have the action type key "revoke", the last one seen is the
            // one removed at the end.
            if ("revoke".equals(def.getActionType().getKey())) {
                revokeDef = def;
            }
            if (NodeType.START.equals(nodeType)) {
                if ("start".equals(def.getSupportType())) {
                    buttonList.add(getButtonByDef(def, isAlias));
                }
            } else if (NodeType.USERTASK.equals(nodeType)) {
                // Definitions marked "both" serve user tasks and sign tasks; "start" definitions
                // serve only start nodes.
                if (def.getSupportType().equals("usertask") || def.getSupportType().equals("both")) {
                    buttonList.add(getButtonByDef(def, isAlias));
                }
            } else if (NodeType.SIGNTASK.equals(nodeType)) {
            	if(BpmOperTypeEnum.REJECT.getKey().equals(def.getName())||
            			BpmOperTypeEnum.REJECT_TO_PREVIOUS.getKey().equals(def.getName())||
            			BpmOperTypeEnum.REJECT_TO_START.getKey().equals(def.getName())){
            		// The continue also skips the "all" check below, so the three reject
            		// definitions never enter a sign task list, whatever their support type.
            		continue;
            	}
                if (def.getSupportType().equals("signtask") || def.getSupportType().equals("both")) {
                    buttonList.add(getButtonByDef(def, isAlias));
                }
            }

            // "all" definitions go to every node type, including types other than the three
            // handled above, since this check sits outside the branches.
            if (def.getSupportType().equals("all")) {
                //自定义按钮并且节点类型为开始节点，不放进去
                if (!getButtonByDef(def,isAlias).getAlias().equals("custom") || !NodeType.START.equals(nodeType)) {
                    buttonList.add(getButtonByDef(def, isAlias));
                }
            }
        }
        //移除撤回
        buttonList.remove(getButtonByDef(revokeDef, isAlias));

        return (List<Button>) Collections.deepCopy(buttonList);
    }

    private static Button getButtonByDef(ITaskActionHandlerDefine def, Boolean isAlias) {
        // The label always goes through I18nUtil; the third argument gets the same translated text
        // only when isAlias is true, otherwise null. The remaining arguments are the same fixed
        // values for every button.
        return new Button(I18nUtil.getMessage(def.getDescription()), def.getName(), isAlias ? I18nUtil.getMessage(def.getDescription()) : null, def.isSupportScript(), "N", "", "orig", "N", 0, "Y");
    }

    public static List<Button> getButtons(NodeType nodeType) {
        return getButtons(nodeType, false);
    }

    /**
     * Keyed by alias: if two buttons share an alias, the later one in the list replaces the
     * earlier one.
     */
    public static Map<String, Button> getButtonMap(NodeType nodeType) {
        Map<String, Button> map = new HashMap<String, Button>();
        List<Button> list = getButtons(nodeType);
        for (Button button : list) {
            map.put(button.getAlias(), button);
        }
        return map;
    }

    /**
     * These three lists set the display order for user task, sign task and start nodes; aliases
     * not listed go after the listed ones.
     */
    public static List<String> taskButtonSortList = Arrays.asList("save", "agree", "oppose", "reject", "rejectToStart", "rejectToPrevious", "delegate", "circulate", "endProcess", "lock", "unlock", "forceUnlock", "suspendProcess", "recoverProcess", "approvalHistory", "flowImage", "print");
    public static List<String> signSaskButtonSortList = Arrays.asList("save", "agree", "oppose", "abandon", "lock", "unlock", "forceUnlock", "reject", "rejectToStart", "rejectToPrevious", "delegate", "circulate", "addSign", "endProcess", "suspendProcess", "recoverProcess", "approvalHistory", "flowImage", "print");
    public static List<String> startButtonSortList = Arrays.asList("startFlow", "saveDraft", "flowImage", "print");

    public static List<Button> handleSort(List<Button> bottons, NodeType nodeType){
        // For any other node type the input list is returned as is, not copied.
        if (!NodeType.USERTASK.equals(nodeType) && !NodeType.SIGNTASK.equals(nodeType) && !NodeType.START.equals(nodeType)) {
            return bottons;
        }

        List<Button> sortButtons = new ArrayList<>();
        List<String> tempKeys = new ArrayList<>();
        Map<String, List<Button>> tempButtons = new HashMap<>();
        Set<String> keySet =new HashSet<>();

        // Buttons are grouped by alias in input order, so duplicates stay together and keep their
        // relative order.
        for(Button button : bottons){
            keySet.add(button.getAlias());
            List<Button> btns = tempButtons.getOrDefault(button.getAlias(), new ArrayList<>());
            btns.add(button);
            tempButtons.put(button.getAlias(), btns);
        }

        if (NodeType.USERTASK.equals(nodeType)) {

            // Unlisted aliases come from a HashSet, so their final order is not fixed. For
            // example, aliases [print, custom, agree, save] become save, agree, print, then
            // custom.
            for(String key: keySet) {
                if(!taskButtonSortList.contains(key)){
                    tempKeys.add(key);
                }
            }

            // Walking the sort list, not the input, puts listed aliases in the sort list's order;
            // aliases absent from the input are skipped.
            for(String buttonKey: taskButtonSortList){
                if(!keySet.contains(buttonKey)){
                    continue;
                }

                List<Button> btns = tempButtons.get(buttonKey);
                sortButtons.addAll(btns);
            }

            for(String key: tempKeys){
                List<Button> btns = tempButtons.get(key);
                sortButtons.addAll(btns);
            }

        } else if (NodeType.SIGNTASK.equals(nodeType)) {
            // Same three steps as the user task branch, using the sign task order.
            for(String key: keySet) {
                if(!signSaskButtonSortList.contains(key)){
                    tempKeys.add(key);
                }
            }

            for(String buttonKey: signSaskButtonSortList){
                if(!keySet.contains(buttonKey)){
                    continue;
                }

                List<Button> btns = tempButtons.get(buttonKey);
                sortButtons.addAll(btns);
            }

            for(String key: tempKeys){
                List<Button> btns = tempButtons.get(key);
                sortButtons.addAll(btns);
            }
        } else if (NodeType.START.equals(nodeType)) {
            // Same three steps again, using the start node order.
            for(String key: keySet) {
                if(!startButtonSortList.contains(key)){
                    tempKeys.add(key);
                }
            }

            for(String buttonKey: startButtonSortList){
                if(!keySet.contains(buttonKey)){
                    continue;
                }

                List<Button> btns = tempButtons.get(buttonKey);
                sortButtons.addAll(btns);
            }

            for(String key: tempKeys){
                List<Button> btns = tempButtons.get(key);
                sortButtons.addAll(btns);
            }
        }

        tempKeys = null;
        tempButtons = null;

        return sortButtons;
    }
}
