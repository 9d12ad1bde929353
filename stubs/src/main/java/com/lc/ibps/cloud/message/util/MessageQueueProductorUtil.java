// Stand-in for the platform message-queue producer (not part of this project): each message goes to the outbox table IBPS_MSG_OUTBOX.
package com.lc.ibps.cloud.message.util;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.common.msg.persistence.entity.MessageTemplatePo;
import com.lc.ibps.message.server.api.IMessageTemplateService;

/**
 * 消息生产者：发送即写入发件箱表（发送失败只记日志，不影响调用方）。
 */
public class MessageQueueProductorUtil {

	private static final Logger logger = LoggerFactory.getLogger(MessageQueueProductorUtil.class);

	private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

	private static final String INSERT_SQL = "INSERT INTO IBPS_MSG_OUTBOX (ID_, SENDER_ID_, SENDER_NAME_, MSG_TYPE_, RECEIVERS_, CC_RECEIVERS_, SUBJECT_, CONTENT_, CONTENT_TYPE_, TEMPLATE_KEY_, VARS_, SYSTEM_, CREATE_TIME_) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	public static void send(String senderId, String senderName, String type, List<String> receivers, List<String> ccReceivers, String subject, String content, String contentType, String templateKey,
			Map<String, Object> vars) {
		send(senderId, senderName, type, receivers, ccReceivers, subject, content, contentType, templateKey, vars, false);
	}

	/**
	 * 发送消息。主题和内容为空而给了模板键时，用该类型的默认模板和变量生成。
	 *
	 * @param senderId 发送人ID
	 * @param senderName 发送人名称
	 * @param type 消息类型（MessageType的值）
	 * @param receivers 接收人（站内消息为用户ID，邮件为地址，短信为手机号……）
	 * @param ccReceivers 抄送人
	 * @param subject 主题
	 * @param content 内容
	 * @param contentType 内容类型（ContentType的名称）
	 * @param templateKey 模板类型键
	 * @param vars 模板变量
	 * @param system 是否系统消息
	 */
	public static void send(String senderId, String senderName, String type, List<String> receivers, List<String> ccReceivers, String subject, String content, String contentType, String templateKey,
			Map<String, Object> vars, boolean system) {
		try {
			if ((subject == null || content == null) && templateKey != null) {
				MessageTemplatePo template = getTemplate(templateKey);
				if (template != null) {
					if (subject == null) {
						subject = replaceVars(template.getSubject(), vars);
					}
					if (content == null) {
						String body = ContentType.HTML.name().equals(contentType) && template.getHtml() != null ? template.getHtml() : template.getPlain();
						content = replaceVars(body, vars);
					}
				}
			}
			DataSource dataSource = AppUtil.getBean(DataSource.class);
			if (dataSource == null) {
				logger.warn("no DataSource, message not stored: type={}, receivers={}, subject={}", type, receivers, subject);
				return;
			}
			new JdbcTemplate(dataSource).update(INSERT_SQL, UniqueIdUtil.getId(), senderId, senderName, type, join(receivers), join(ccReceivers), subject, content, contentType, templateKey, toJson(vars),
					system ? "Y" : "N", new Timestamp(System.currentTimeMillis()));
			logger.debug("message queued: type={}, receivers={}, subject={}", type, receivers, subject);
		} catch (Exception e) {
			logger.error("message not stored: type={}, receivers={}, subject={}: {}", type, receivers, subject, e.getMessage(), e);
		}
	}

	private static MessageTemplatePo getTemplate(String templateKey) {
		IMessageTemplateService templateService = AppUtil.getBean(IMessageTemplateService.class);
		if (templateService == null) {
			return null;
		}
		APIResult<MessageTemplatePo> result = templateService.getDefaultTemplate(templateKey);
		return result.isSuccess() ? result.getData() : null;
	}

	private static String replaceVars(String text, Map<String, Object> vars) {
		if (text == null || vars == null || vars.isEmpty()) {
			return text;
		}
		Matcher matcher = VAR_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1);
			Object value = vars.get(key);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? matcher.group(0) : String.valueOf(value)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static String join(List<String> values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.toString();
	}

	private static String toJson(Map<String, Object> vars) {
		if (vars == null) {
			return null;
		}
		try {
			return new ObjectMapper().writeValueAsString(vars);
		} catch (Exception e) {
			return String.valueOf(vars);
		}
	}
}
