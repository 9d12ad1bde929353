// Stand-in for the platform socket server's push utility (not part of this project): it only logs.
package com.lc.ibps.socket.utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket 消息推送（此处只写日志）。
 */
public class SocketMessageUtil {

	private static final Logger logger = LoggerFactory.getLogger(SocketMessageUtil.class);

	/**
	 * 推送消息给指定用户。
	 *
	 * @param receivers 接收人ID
	 * @param senderId 发送人ID
	 * @param category 消息类别，如 system
	 * @param content 内容
	 * @param title 标题
	 * @param level 级别，如 error
	 * @param position 显示位置
	 * @param duration 显示时长（毫秒）
	 */
	public static void pushSomebodiesMessage(List<String> receivers, String senderId, String category, String content, String title, String level, String position, long duration) {
		logger.warn("socket message [{}|{}] from {} to {} ({} {} {}ms): {}", category, level, senderId, receivers, title, position, duration, content);
	}
}
