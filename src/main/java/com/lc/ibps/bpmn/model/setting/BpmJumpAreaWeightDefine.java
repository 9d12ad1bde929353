/*
 * Pairs a node ID with an integer jump weight. The no-arg constructor leaves nodeId null and
 * jumpWeight 0.
 */
package com.lc.ibps.bpmn.model.setting;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 流程定义节点跳转区域权重划分对象
 */
@ApiModel("流程定义节点跳转区域权重划分定义")
public class BpmJumpAreaWeightDefine {
	
	/**
	 * 节点ID
	 */
	@ApiModelProperty("节点ID")
	private String nodeId;
	/**
	 * 节点的权重
	 */
	@ApiModelProperty("节点的权重")
	private int jumpWeight;
	
	public BpmJumpAreaWeightDefine(){
		
	}
	
	/**
	 * Sets both values at once, with no range check on the weight.
	 */
	public BpmJumpAreaWeightDefine(String nodeId,int jumpWeight){
		this.nodeId = nodeId;
		this.jumpWeight = jumpWeight;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public int getJumpWeight() {
		return jumpWeight;
	}

	public void setJumpWeight(int jumpWeight) {
		this.jumpWeight = jumpWeight;
	}
	

}
