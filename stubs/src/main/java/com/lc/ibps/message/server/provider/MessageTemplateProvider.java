// Stand-in for the platform message server's template service (not part of this project): answers from IBPS_MSG_TEMPLATE of stubs-schema.sql.
package com.lc.ibps.message.server.provider;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.msg.persistence.entity.MessageTemplatePo;
import com.lc.ibps.message.server.api.IMessageTemplateService;

/**
 * 消息模板服务。
 */
@Service
public class MessageTemplateProvider implements IMessageTemplateService {

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<MessageTemplatePo> getDefaultTemplate(String typeKey) {
		return APIResult.call(() -> {
			List<MessageTemplatePo> list = jdbcTemplate.query("SELECT * FROM IBPS_MSG_TEMPLATE WHERE TYPE_KEY_ = ? ORDER BY IS_DEFAULT_ DESC, ID_", (rs, rowNum) -> {
				MessageTemplatePo po = new MessageTemplatePo();
				po.setId(rs.getString("ID_"));
				po.setTypeKey(rs.getString("TYPE_KEY_"));
				po.setName(rs.getString("NAME_"));
				po.setSubject(rs.getString("SUBJECT_"));
				po.setPlain(rs.getString("PLAIN_"));
				po.setHtml(rs.getString("HTML_"));
				po.setIsDefault(rs.getString("IS_DEFAULT_"));
				return po;
			}, typeKey);
			return APIResult.success(list.isEmpty() ? null : list.get(0));
		});
	}
}
