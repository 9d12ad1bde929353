// Stand-in for the platform org module's entity translation result (not part of this project).
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 参与者翻译结果，按请求项的键取。
 */
public class PartyEntityTransResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, TransResultVo> transResultVoMap = new LinkedHashMap<String, TransResultVo>();

	public TransResultVo getTransResultVo(String key) {
		return transResultVoMap.get(key);
	}

	public void addTransResultVo(TransResultVo vo) {
		transResultVoMap.put(vo.getKey(), vo);
	}

	public Map<String, TransResultVo> getTransResultVoMap() {
		return transResultVoMap;
	}

	public void setTransResultVoMap(Map<String, TransResultVo> transResultVoMap) {
		this.transResultVoMap = transResultVoMap;
	}

	/**
	 * 一项的结果：实体名称（逗号分隔）、类型名称（逗号分隔），以及展开得到的用户。
	 */
	public static class TransResultVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String queryName;
		private String queryTypeName;
		private List<TransExecuteObjectVo> transResultObjectVos = new ArrayList<TransExecuteObjectVo>();

		public TransResultVo() {
		}

		public TransResultVo(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getQueryName() {
			return queryName;
		}

		public void setQueryName(String queryName) {
			this.queryName = queryName;
		}

		public String getQueryTypeName() {
			return queryTypeName;
		}

		public void setQueryTypeName(String queryTypeName) {
			this.queryTypeName = queryTypeName;
		}

		public List<TransExecuteObjectVo> getTransResultObjectVos() {
			return transResultObjectVos;
		}

		public void setTransResultObjectVos(List<TransExecuteObjectVo> transResultObjectVos) {
			this.transResultObjectVos = transResultObjectVos;
		}
	}

	/**
	 * 展开得到的用户：ID、名称、状态。
	 */
	public static class TransExecuteObjectVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String status;

		public TransExecuteObjectVo() {
		}

		public TransExecuteObjectVo(String id, String name, String status) {
			this.id = id;
			this.name = name;
			this.status = status;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
