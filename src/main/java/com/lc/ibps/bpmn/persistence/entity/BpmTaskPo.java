/*
 * Process task object that implements IBpmTask on top of the task table fields. It adds state held
 * only on the object: a skip result, two identity lists, an empty-identity flag and two display
 * names. Four Integer constants give lock and suspend codes.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import java.util.List;

/**
 * <pre>
 * 描述：流程任务 IBPS_BPM_TASK 实体对象
 * </pre>
 */
public class BpmTaskPo extends BpmTaskTbl implements IBpmTask {

	private static final long serialVersionUID = 1L;

	/**
	 * LOCK 1 and UNLOCK 0 form one pair, and SUSPEND 2 and UNSUSPEND 1 form another. A value of 1
	 * therefore means locked in one pair and not suspended in the other, so read a code only
	 * against the field it belongs to.
	 */
	public static final Integer LOCK = 1;
	public static final Integer UNLOCK = 0;
	public static final Integer SUSPEND = 2;
	public static final Integer UNSUSPEND = 1;

	/**
	 * Starts as a new SkipRes rather than null, so getSkipResult returns a non-null value unless
	 * setSkipResult is given null.
	 */
	private SkipRes skipResult = new SkipRes();
	/**
	 * Both lists are null until set and are stored by reference.
	 */
	private List<BpmIdentity> identityList;
	private List<BpmIdentity> assignIdentityList;
	/**
	 * False by default. It is not computed from identityList, so callers must keep the two in
	 * step.
	 */
	private boolean identityEmpty;
	private String ownerName;
	private String partyTypeName;

	public BpmTaskPo() {
		super();
	}

	public SkipRes getSkipResult() {
		return skipResult;
	}

	public void setSkipResult(SkipRes skipResult) {
		this.skipResult = skipResult;
	}

	public List<BpmIdentity> getIdentityList() {
		return identityList;
	}

	public void setIdentityList(List<BpmIdentity> identityList) {
		this.identityList = identityList;
	}

	public List<BpmIdentity> getAssignIdentityList() {
		return assignIdentityList;
	}

	public void setAssignIdentityList(List<BpmIdentity> assignIdentityList) {
		this.assignIdentityList = assignIdentityList;
	}

	public boolean isIdentityEmpty() {
		return identityEmpty;
	}

	public void setIdentityEmpty(boolean identityEmpty) {
		this.identityEmpty = identityEmpty;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getPartyTypeName() {
		return partyTypeName;
	}

	public void setPartyTypeName(String partyTypeName) {
		this.partyTypeName = partyTypeName;
	}
}
