package com.lc.ibps.bpmn.api.identity;

import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * 把身份（用户、组织、岗位、角色等）展开成用户。
 */
public interface BpmIdentityExtractService {

	/**
	 * 展开成用户身份（type 为 employee），按用户ID 去重。
	 */
	List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities);

	/**
	 * 展开成用户信息：每个用户一个 Map，键 id、type、name、mobile、email、wcAccount、ddAccount 等。
	 */
	List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities);
}
