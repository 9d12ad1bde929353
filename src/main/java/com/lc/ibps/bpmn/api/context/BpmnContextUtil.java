/*
 * Keeps per-thread state for one flow action: commands indexed by instance ID plus a stack whose
 * top is the current command, tasks created during the action grouped by instance, and variables
 * passed between parent and child processes. Every holder is created lazily on first use and lives
 * until cleanAll. getContextLocal copies everything into a map, and setContextLocal rebuilds it on
 * another thread. Callers should pair registration with removeActionCmd, popActionCmd or cleanAll,
 * because pooled threads otherwise keep the data.
 */
package com.lc.ibps.bpmn.api.context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

/**
 * 流程动作的线程上下文。
 * <pre>
 * 1. 动作命令：按流程实例ID（BPM）登记，同时压入线程的命令栈；
 *    getActionCmd(instId) 找不到该实例的命令时，返回线程当前（最近登记）的命令
 *    （外部子流程在父流程的命令中启动、结束，子实例没有自己的命令）。
 * 2. 本次动作产生的任务，按流程实例ID 分组。
 * 3. 外部子流程启动时父流程传给子流程的变量（commuVars）。
 * 4. getContextLocal/setContextLocal：把上述内容带到另一个线程。
 * </pre>
 */
public final class BpmnContextUtil {

	/**
	 * These keys must match between getContextLocal, which writes the snapshot, and
	 * setContextLocal, which reads it back.
	 */
	private static final String KEY_CMD_MAP = "actionCmdMap";
	private static final String KEY_CMD_STACK = "actionCmdStack";
	private static final String KEY_TASK_MAP = "taskMap";
	private static final String KEY_COMMU_VARS = "commuVars";

	/** 实例ID → 动作命令 */
	private static final ThreadLocal<Map<String, ActionCmd>> ACTION_CMD_MAP = new ThreadLocal<Map<String, ActionCmd>>();
	/** 动作命令栈，栈顶为当前命令 */
	private static final ThreadLocal<Deque<ActionCmd>> ACTION_CMD_STACK = new ThreadLocal<Deque<ActionCmd>>();
	/** 实例ID → 本次产生的任务 */
	private static final ThreadLocal<Map<String, Set<IBpmTask>>> TASK_MAP = new ThreadLocal<Map<String, Set<IBpmTask>>>();
	/** 父子流程间传递的变量 */
	private static final ThreadLocal<Map<String, Object>> COMMU_VARS = new ThreadLocal<Map<String, Object>>();

	private BpmnContextUtil() {
	}

	/**
	 * Creates the map on first access so callers never get null; the same instance is reused until
	 * cleanAll removes it.
	 */
	private static Map<String, ActionCmd> cmdMap() {
		Map<String, ActionCmd> map = ACTION_CMD_MAP.get();
		if (map == null) {
			map = new HashMap<String, ActionCmd>();
			ACTION_CMD_MAP.set(map);
		}
		return map;
	}

	private static Deque<ActionCmd> cmdStack() {
		Deque<ActionCmd> stack = ACTION_CMD_STACK.get();
		if (stack == null) {
			stack = new ArrayDeque<ActionCmd>();
			ACTION_CMD_STACK.set(stack);
		}
		return stack;
	}

	private static Map<String, Set<IBpmTask>> taskMap() {
		Map<String, Set<IBpmTask>> map = TASK_MAP.get();
		if (map == null) {
			map = new HashMap<String, Set<IBpmTask>>();
			TASK_MAP.set(map);
		}
		return map;
	}

	/**
	 * 登记动作命令：按其实例ID 登记，并作为线程当前命令（栈顶）。
	 */
	public static void setActionCmd(ActionCmd cmd) {
		// A null command is ignored; a command without an instance ID goes only onto the stack, so
		// getActionCmd(instId) can reach it only through the fallback.
		if (cmd == null) {
			return;
		}
		if (cmd.getInstId() != null) {
			cmdMap().put(cmd.getInstId(), cmd);
		}
		Deque<ActionCmd> stack = cmdStack();
		// Removing first moves a command that is already registered to the top instead of
		// duplicating it, e.g. stack [B, A] followed by setActionCmd(A) becomes [A, B].
		stack.remove(cmd);
		stack.push(cmd);
	}

	/**
	 * 以实例ID 登记动作命令（不改变当前命令）。
	 */
	public static void setActionCmd(String instId, ActionCmd cmd) {
		if (instId == null || cmd == null) {
			return;
		}
		// Only indexes the command and leaves the stack untouched, so one command can serve
		// several instances, such as a parent and its child.
		cmdMap().put(instId, cmd);
	}

	/**
	 * 取实例的动作命令；该实例没有登记命令时，返回线程当前命令（可能为null）。
	 */
	public static ActionCmd getActionCmd(String instId) {
		if (instId != null) {
			ActionCmd cmd = cmdMap().get(instId);
			if (cmd != null) {
				return cmd;
			}
		}
		// A child instance with no command of its own gets the thread's current command, the one
		// most recently pushed.
		return getActionCmd();
	}

	/**
	 * 线程当前命令（最近登记的），没有返回null。
	 */
	public static ActionCmd getActionCmd() {
		// peek returns null when the stack is empty, for example on a fresh thread or after
		// cleanAll.
		return cmdStack().peek();
	}

	/**
	 * 移除实例的动作命令（同时移出命令栈）。
	 */
	public static void removeActionCmd(String instId) {
		if (instId == null) {
			return;
		}
		ActionCmd cmd = cmdMap().remove(instId);
		// The command leaves the stack only when no other instance ID still maps to it. If it is
		// registered under parent P and child C, removing C keeps it on the stack.
		if (cmd != null && !cmdMap().containsValue(cmd)) {
			cmdStack().remove(cmd);
		}
	}

	/**
	 * 弹出线程当前命令，并移除它的所有登记。
	 */
	public static ActionCmd popActionCmd() {
		// poll returns null on an empty stack. The loop then drops every instance ID mapped to
		// this exact object, compared by identity.
		ActionCmd cmd = cmdStack().poll();
		if (cmd != null) {
			Iterator<Map.Entry<String, ActionCmd>> it = cmdMap().entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getValue() == cmd) {
					it.remove();
				}
			}
		}
		return cmd;
	}

	/**
	 * 加入本次动作产生的任务（按任务的流程实例ID 分组）。
	 */
	public static void addTask(IBpmTask task) {
		if (task == null) {
			return;
		}
		// A task whose instance ID is null is grouped under a null key, which HashMap allows.
		String instId = task.getProcInstId();
		Map<String, Set<IBpmTask>> map = taskMap();
		Set<IBpmTask> set = map.get(instId);
		if (set == null) {
			set = new LinkedHashSet<IBpmTask>();
			map.put(instId, set);
		}
		// LinkedHashSet keeps insertion order and drops a task that is equal to one already added.
		set.add(task);
	}

	/**
	 * 实例本次产生的任务，没有返回null。
	 */
	public static Set<IBpmTask> getByInstId(String instId) {
		return taskMap().get(instId);
	}

	public static void clearTaskByInstId(String instId) {
		taskMap().remove(instId);
	}

	public static Map<String, Object> getCommuVars() {
		return COMMU_VARS.get();
	}

	public static void setCommuVars(Map<String, Object> commuVars) {
		COMMU_VARS.set(commuVars);
	}

	public static void cleanCommuVars() {
		COMMU_VARS.remove();
	}

	/**
	 * 当前线程上下文的快照，用 setContextLocal 在另一个线程恢复。
	 */
	public static Map<String, Object> getContextLocal() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The containers are copied so that later changes on this thread do not alter the
		// snapshot; the commands, tasks and variable values inside are the same objects.
		map.put(KEY_CMD_MAP, new HashMap<String, ActionCmd>(cmdMap()));
		map.put(KEY_CMD_STACK, new ArrayDeque<ActionCmd>(cmdStack()));
		Map<String, Set<IBpmTask>> tasks = new HashMap<String, Set<IBpmTask>>();
		for (Map.Entry<String, Set<IBpmTask>> entry : taskMap().entrySet()) {
			tasks.put(entry.getKey(), new LinkedHashSet<IBpmTask>(entry.getValue()));
		}
		map.put(KEY_TASK_MAP, tasks);
		Map<String, Object> commuVars = COMMU_VARS.get();
		map.put(KEY_COMMU_VARS, commuVars == null ? null : new HashMap<String, Object>(commuVars));
		return map;
	}

	/**
	 * 以 getContextLocal 的快照设置当前线程上下文；null 时清空。
	 */
	@SuppressWarnings("unchecked")
	public static void setContextLocal(Map<String, Object> contextLocal) {
		// Clears first so the target thread keeps nothing from earlier work; a null snapshot
		// leaves it empty.
		cleanAll();
		if (contextLocal == null) {
			return;
		}
		Object cmds = contextLocal.get(KEY_CMD_MAP);
		if (cmds instanceof Map) {
			cmdMap().putAll((Map<String, ActionCmd>) cmds);
		}
		Object stack = contextLocal.get(KEY_CMD_STACK);
		if (stack instanceof Deque) {
			// ArrayDeque copies and addAll both follow head-to-tail order, so the snapshot's
			// current command stays on top.
			cmdStack().addAll((Deque<ActionCmd>) stack);
		}
		Object tasks = contextLocal.get(KEY_TASK_MAP);
		if (tasks instanceof Map) {
			for (Map.Entry<String, Set<IBpmTask>> entry : ((Map<String, Set<IBpmTask>>) tasks).entrySet()) {
				taskMap().put(entry.getKey(), new LinkedHashSet<IBpmTask>(entry.getValue()));
			}
		}
		Object commuVars = contextLocal.get(KEY_COMMU_VARS);
		// A null commuVars entry fails the instanceof check, so COMMU_VARS stays unset rather than
		// holding an empty map.
		if (commuVars instanceof Map) {
			COMMU_VARS.set(new HashMap<String, Object>((Map<String, Object>) commuVars));
		}
	}

	/**
	 * 清除当前线程的全部流程上下文。
	 */
	public static void cleanAll() {
		// Removing the ThreadLocal values, rather than emptying them, drops every reference from
		// pooled threads; the next access recreates empty holders.
		ACTION_CMD_MAP.remove();
		ACTION_CMD_STACK.remove();
		TASK_MAP.remove();
		COMMU_VARS.remove();
	}
}
