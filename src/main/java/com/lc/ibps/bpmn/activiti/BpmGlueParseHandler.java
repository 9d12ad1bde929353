/*
 * Adds the platform's multi-instance settings and listener objects to the engine's BPMN parse, so
 * the process XML needs no listener declarations. Two instances are used, chosen by the pre flag.
 * The pre instance changes the multi-instance settings of user tasks and call activities before
 * the engine builds them. The post instance finds the process definition entity the engine built,
 * then walks its activities and nested activities. On that walk it attaches listeners to the
 * process, events, tasks and gateway transitions, and wraps every non-blank transition condition.
 * The six listener fields are shared by every definition one instance handles.
 */
package com.lc.ibps.bpmn.activiti;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.activiti.bpmn.model.Activity;
import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.CallActivity;
import org.activiti.bpmn.model.MultiInstanceLoopCharacteristics;
import org.activiti.bpmn.model.Process;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.impl.Condition;
import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.parse.BpmnParseHandler;

import com.lc.ibps.bpmn.activiti.delegate.DefaultBpmDelegateExecution;
import com.lc.ibps.bpmn.api.constant.MultiInstanceType;

/**
 * 流程解析处理器，同一个类用于解析前、后两个阶段（流程 XML 中不写监听器）。
 * <pre>
 * 解析前（用户任务、外部子流程）：多实例的集合变量 signUsers_节点ID、元素变量 assignee，
 *   会签用户任务的完成条件 ${bpmSignComplete.isComplete(execution)}；
 * 解析后（流程）：流程 start/end、开始/结束事件 start、用户任务 create/complete/delete 及会签 start、
 *   外部子流程 start/end、自动任务 start 的监听器，分支连线的 take 监听器（token_），连线条件换成 Groovy 条件。
 * </pre>
 */
public class BpmGlueParseHandler implements BpmnParseHandler {

	/**
	 * Fixed in the constructor; it decides both the element types reported by getHandledTypes and
	 * the branch parse takes.
	 */
	private final boolean pre;

	/**
	 * The same listener object of each scope is attached to every definition and activity this
	 * handler processes; no per-definition copy is made.
	 */
	private final BpmEngineListener processListener = new BpmEngineListener(BpmEngineListener.SCOPE_PROCESS);
	private final BpmEngineListener startEventListener = new BpmEngineListener(BpmEngineListener.SCOPE_START_EVENT);
	private final BpmEngineListener endEventListener = new BpmEngineListener(BpmEngineListener.SCOPE_END_EVENT);
	private final BpmEngineListener userTaskListener = new BpmEngineListener(BpmEngineListener.SCOPE_USER_TASK);
	private final BpmEngineListener callActivityListener = new BpmEngineListener(BpmEngineListener.SCOPE_CALL_ACTIVITY);
	private final BpmEngineListener autoTaskListener = new BpmEngineListener(BpmEngineListener.SCOPE_AUTO_TASK);

	/**
	 * @param pre true：解析前的处理器；false：解析后的处理器
	 */
	public BpmGlueParseHandler(boolean pre) {
		this.pre = pre;
	}

	@Override
	public Collection<Class<? extends BaseElement>> getHandledTypes() {
		// The engine calls parse only for elements of the reported types, so a pre instance never
		// sees a Process and a post instance sees nothing else.
		List<Class<? extends BaseElement>> types = new ArrayList<Class<? extends BaseElement>>();
		if (pre) {
			types.add(UserTask.class);
			types.add(CallActivity.class);
		} else {
			types.add(Process.class);
		}
		return types;
	}

	@Override
	public void parse(BpmnParse bpmnParse, BaseElement element) {
		if (pre) {
			// Both pre types are activities; the check only guards the cast.
			if (element instanceof Activity) {
				prepareMultiInstance((Activity) element);
			}
		} else if (element instanceof Process) {
			// The engine has already built entities for this process, and the entity's key is the
			// process id, so the lookup is by key.
			ProcessDefinitionEntity definition = findDefinition(bpmnParse, ((Process) element).getId());
			// If no entity matches the process id, the process gets no listeners.
			if (definition != null) {
				attach(definition);
			}
		}
	}

	// ------------------------------------------------------------------ pre phase

	private void prepareMultiInstance(Activity activity) {
		MultiInstanceLoopCharacteristics mi = activity.getLoopCharacteristics();
		// Activities without multi-instance characteristics are left as parsed.
		if (mi == null) {
			return;
		}
		// Clearing the cardinality makes the instance count come from the collection variable,
		// which is named by the prefix plus this activity's id; each instance sees its element as
		// the variable "assignee".
		mi.setLoopCardinality(null);
		mi.setInputDataItem(BpmEngineListener.VAR_SIGN_USERS + activity.getId());
		mi.setElementVariable("assignee");
		if (activity instanceof UserTask) {
			// Only user tasks get the sign completion expression; a call activity keeps whatever
			// completion condition its XML declared.
			mi.setCompletionCondition(BpmSignCompleteExpression.COMPLETION_CONDITION);
		}
	}

	// ------------------------------------------------------------------ post phase

	private ProcessDefinitionEntity findDefinition(BpmnParse bpmnParse, String key) {
		// Linear scan over the entities of this parse; a null key never matches, so the result is
		// null.
		for (ProcessDefinitionEntity definition : bpmnParse.getProcessDefinitions()) {
			if (key != null && key.equals(definition.getKey())) {
				return definition;
			}
		}
		return null;
	}

	private void attach(ProcessDefinitionEntity definition) {
		// One listener object receives both the process start and end events.
		definition.addExecutionListener(BpmEngineListener.EVENTNAME_START, processListener);
		definition.addExecutionListener(BpmEngineListener.EVENTNAME_END, processListener);
		attachActivities(definition, definition.getActivities());
	}

	private void attachActivities(ProcessDefinitionEntity definition, List<ActivityImpl> activities) {
		for (ActivityImpl activity : activities) {
			// The activity type is the engine's string property, matched against BPMN element
			// names.
			String type = (String) activity.getProperty("type");
			// Events inside an embedded sub-process are reached through the recursion below, but
			// their parent is the sub-process, so they get no event listeners.
			boolean topLevel = activity.getParent() == definition;
			if ("startEvent".equals(type)) {
				if (topLevel) {
					activity.addExecutionListener(BpmEngineListener.EVENTNAME_START, startEventListener);
				}
			} else if ("endEvent".equals(type)) {
				if (topLevel) {
					activity.addExecutionListener(BpmEngineListener.EVENTNAME_START, endEventListener);
				}
			} else if ("userTask".equals(type)) {
				// The task definition is taken from the activity property first, then from the
				// definition's map keyed by activity id; if both are missing, no task listeners
				// are added.
				TaskDefinition taskDefinition = (TaskDefinition) activity.getProperty("taskDefinition");
				if (taskDefinition == null) {
					taskDefinition = definition.getTaskDefinitions().get(activity.getId());
				}
				if (taskDefinition != null) {
					taskDefinition.addTaskListener(BpmEngineListener.EVENTNAME_CREATE, userTaskListener);
					taskDefinition.addTaskListener(BpmEngineListener.EVENTNAME_COMPLETE, userTaskListener);
					taskDefinition.addTaskListener(BpmEngineListener.EVENTNAME_DELETE, userTaskListener);
				}
				// Multi-instance user tasks also get an execution start listener on the activity,
				// in addition to the task listeners.
				if (!MultiInstanceType.NO.equals(DefaultBpmDelegateExecution.toMultiInstanceType(activity))) {
					activity.addExecutionListener(BpmEngineListener.EVENTNAME_START, userTaskListener);
				}
			} else if ("callActivity".equals(type)) {
				activity.addExecutionListener(BpmEngineListener.EVENTNAME_START, callActivityListener);
				activity.addExecutionListener(BpmEngineListener.EVENTNAME_END, callActivityListener);
			} else if ("serviceTask".equals(type) || "scriptTask".equals(type) || "sendTask".equals(type)
					|| "receiveTask".equals(type)) {
				// The four automatic activity types share one start listener.
				activity.addExecutionListener(BpmEngineListener.EVENTNAME_START, autoTaskListener);
			}

			List<PvmTransition> outgoing = activity.getOutgoingTransitions();
			// Only a parallel or inclusive gateway with more than one outgoing flow is a fork. For
			// example, a parallel gateway with three outgoing flows gets token listeners 0, 1 and
			// 2 in outgoing order, while a joining gateway with one outgoing flow gets none.
			boolean fork = ("parallelGateway".equals(type) || "inclusiveGateway".equals(type)) && outgoing.size() > 1;
			for (int i = 0; i < outgoing.size(); i++) {
				TransitionImpl transition = (TransitionImpl) outgoing.get(i);
				if (fork) {
					transition.addExecutionListener(new BpmEngineListener.TokenListener(i));
				}
				// Condition wrapping is independent of the fork check; any transition whose
				// condition text is non-blank gets a Groovy condition, built with the engine's
				// parsed condition.
				Object text = transition.getProperty(BpmnParse.PROPERTYNAME_CONDITION_TEXT);
				if (text instanceof String && !((String) text).trim().isEmpty()) {
					Condition original = (Condition) transition.getProperty(BpmnParse.PROPERTYNAME_CONDITION);
					transition.setProperty(BpmnParse.PROPERTYNAME_CONDITION, new BpmEngineListener.GroovyCondition((String) text, original));
				}
			}
			// Nested activities are walked with the same definition, so they are never top level
			// and their own nested lists are walked in turn.
			if (!activity.getActivities().isEmpty()) {
				attachActivities(definition, activity.getActivities());
			}
		}
	}
}
