/*
 * Decides when a countersign is resolved. It holds which vote kind counts, whether voteAmount is a
 * count or a percentage, the threshold itself, and the follow-up mode once the decision is
 * reached.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.constant.DecideType;
import com.lc.ibps.bpmn.api.constant.FollowMode;
import com.lc.ibps.bpmn.api.constant.VoteType;

/**
 * 会签规则。默认：同意票达到100%通过。
 */
public class SignRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 决策类型 */
	private DecideType decideType = DecideType.AGREE;
	/** 投票类型 */
	private VoteType voteType = VoteType.PERCENT;
	/** 票数或百分比 */
	private int voteAmount = 100;
	/** 后续处理模式 */
	private FollowMode followMode = FollowMode.COMPLETE;

	public SignRule() {
	}

	/**
	 * Stores all four values without checks; null enums, or an amount above 100 under PERCENT, are
	 * kept as given.
	 */
	public SignRule(DecideType decideType, VoteType voteType, int voteAmount, FollowMode followMode) {
		this.decideType = decideType;
		this.voteType = voteType;
		this.voteAmount = voteAmount;
		this.followMode = followMode;
	}

	public DecideType getDecideType() {
		return decideType;
	}

	public void setDecideType(DecideType decideType) {
		this.decideType = decideType;
	}

	public VoteType getVoteType() {
		return voteType;
	}

	public void setVoteType(VoteType voteType) {
		this.voteType = voteType;
	}

	public int getVoteAmount() {
		return voteAmount;
	}

	/**
	 * How this value is read depends on voteType: under PERCENT, 60 means sixty percent of the
	 * votes; otherwise it is a number of votes.
	 */
	public void setVoteAmount(int voteAmount) {
		this.voteAmount = voteAmount;
	}

	public FollowMode getFollowMode() {
		return followMode;
	}

	public void setFollowMode(FollowMode followMode) {
		this.followMode = followMode;
	}

}
