// Stand-in for the platform org module's entity translation request (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 参与者翻译请求：每项以键区分，含要翻译的实体（实体ID→类型）、要排除的用户ID，
 * 以及是否同时返回实体展开得到的用户（attributeState）。
 */
public class PartyEntityTransVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TransVo> trans = new ArrayList<TransVo>();

	public List<TransVo> getTrans() {
		return trans;
	}

	public void setTrans(List<TransVo> trans) {
		this.trans = trans;
	}

	public static class TransVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private Map<String, String> transMap = new LinkedHashMap<String, String>();
		private List<String> removeIds = new ArrayList<String>();
		private boolean attributeState;

		public TransVo() {
		}

		public TransVo(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Map<String, String> getTransMap() {
			return transMap;
		}

		public void setTransMap(Map<String, String> transMap) {
			this.transMap = transMap;
		}

		public List<String> getRemoveIds() {
			return removeIds;
		}

		public void setRemoveIds(List<String> removeIds) {
			this.removeIds = removeIds;
		}

		public boolean isAttributeState() {
			return attributeState;
		}

		public void setAttributeState(boolean attributeState) {
			this.attributeState = attributeState;
		}
	}
}
