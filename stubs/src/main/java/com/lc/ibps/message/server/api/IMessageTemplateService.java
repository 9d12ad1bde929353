// Stand-in for the platform message server's template API (not part of this project).
package com.lc.ibps.message.server.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.msg.persistence.entity.MessageTemplatePo;

/**
 * 消息模板服务。
 */
public interface IMessageTemplateService {

	/**
	 * 某类型的默认模板，没有时数据为null。
	 */
	APIResult<MessageTemplatePo> getDefaultTemplate(String typeKey);
}
