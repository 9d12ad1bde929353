// Stand-in for the platform's JSON helper on Jackson (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * JSON 工具（Jackson，宽松：忽略未知属性，允许单引号与无引号键，单值可当数组）。
 * 日期写为 yyyy-MM-dd HH:mm:ss；null 属性不输出。
 */
public final class JacksonUtil {

	private static final ObjectMapper MAPPER = createMapper();

	private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE = new TypeReference<LinkedHashMap<String, Object>>() {
	};

	private JacksonUtil() {
	}

	private static ObjectMapper createMapper() {
		return JsonMapper.builder()
				.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, DeserializationFeature.FAIL_ON_INVALID_SUBTYPE)
				.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
				.enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES,
						JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS)
				.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
				.defaultDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
				.serializationInclusion(JsonInclude.Include.NON_NULL)
				.build();
	}

	public static ObjectMapper getMapper() {
		return MAPPER;
	}

	/**
	 * 对象转 JSON；null 返回 null。
	 */
	public static String toJsonString(Object o) {
		if (o == null) {
			return null;
		}
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new BaseException(BaseException.DEFAULT_STATE, "to json failed: " + e.getOriginalMessage(), e);
		}
	}

	/**
	 * JSON 转对象；空白返回 null。
	 */
	public static <T> T getDTO(String json, Class<T> cls) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, cls);
		} catch (IOException e) {
			throw parseError(json, e);
		}
	}

	/**
	 * Map 转对象。
	 */
	public static <T> T getDTO(Map<?, ?> map, Class<T> cls) {
		if (map == null) {
			return null;
		}
		return MAPPER.convertValue(map, cls);
	}

	/**
	 * JSON 数组转 Map 列表；空白返回空列表。
	 */
	public static <T> List<T> getDTOList(String json) {
		return readList(json, MAPPER.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, Object.class));
	}

	/**
	 * JSON 数组转对象列表；空白返回空列表。
	 */
	public static <T> List<T> getDTOList(String json, Class<?> cls) {
		return readList(json, MAPPER.getTypeFactory().constructType(cls));
	}

	private static <T> List<T> readList(String json, JavaType elementType) {
		if (StringUtil.isBlank(json)) {
			return new ArrayList<T>();
		}
		try {
			List<T> list = MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, elementType));
			return list == null ? new ArrayList<T>() : list;
		} catch (IOException e) {
			throw parseError(json, e);
		}
	}

	/**
	 * JSON 对象转 Map；空白返回空 Map。
	 */
	public static Map<String, Object> toMap(String json) {
		if (StringUtil.isBlank(json)) {
			return new LinkedHashMap<String, Object>();
		}
		try {
			Map<String, Object> map = MAPPER.readValue(json, MAP_TYPE);
			return map == null ? new LinkedHashMap<String, Object>() : map;
		} catch (IOException e) {
			throw parseError(json, e);
		}
	}

	/**
	 * 对象（Bean 或 Map）转 Map；字符串按 JSON 解析。
	 */
	public static Map<String, Object> toMap(Object o) {
		if (o == null) {
			return new LinkedHashMap<String, Object>();
		}
		if (o instanceof CharSequence) {
			return toMap(o.toString());
		}
		return MAPPER.convertValue(o, MAP_TYPE);
	}

	/**
	 * JSON 对象转 Map，嵌套的对象与数组也都转为 Map 与 List。
	 */
	public static Map<String, Object> toMapRecursion(String json) {
		return toMap(json);
	}

	/**
	 * 取 JSON 对象中某个键的值（文本为 String，对象为 Map，数组为 List）；不存在返回 null。
	 */
	public static Object get(String json, String key) {
		if (StringUtil.isBlank(json) || key == null) {
			return null;
		}
		return toMap(json).get(key);
	}

	/**
	 * 是否为 JSON 对象或数组。
	 */
	public static boolean isJson(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isContainerNode();
	}

	/**
	 * 是否为 JSON 对象。
	 */
	public static boolean isJsonObject(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isObject();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isArray();
	}

	private static JsonNode readTree(String json) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		String text = json.trim();
		if (!(text.startsWith("{") || text.startsWith("["))) {
			return null;
		}
		try {
			return MAPPER.readTree(text);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 为空：null、空白、"{}"、"[]"、"null"、空 Map/集合。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			String text = o.toString().trim();
			return text.isEmpty() || "{}".equals(text) || "[]".equals(text) || "null".equals(text);
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}


	private static BaseException parseError(String json, IOException e) {
		String text = json.length() > 200 ? json.substring(0, 200) + "..." : json;
		return new BaseException(BaseException.DEFAULT_STATE, "json parse failed: " + e.getMessage() + " <= " + text, e);
	}
}
