// Stand-in for the platform's JAXB helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB 编组/解组；上下文按类缓存。
 */
public final class JAXBUtil {

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private JAXBUtil() {
	}

	/**
	 * 解组 XML；cls 一般是 ObjectFactory，返回值多为 JAXBElement。
	 */
	public static Object unmarshall(String xml, Class<?> cls) throws JAXBException {
		return getContext(cls).createUnmarshaller().unmarshal(new StringReader(xml));
	}

	public static String marshall(Object o, Class<?> cls) throws JAXBException {
		Marshaller marshaller = getContext(cls).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter writer = new StringWriter();
		marshaller.marshal(o, writer);
		return writer.toString();
	}

	private static JAXBContext getContext(Class<?> cls) throws JAXBException {
		JAXBContext context = CONTEXTS.get(cls);
		if (context == null) {
			context = JAXBContext.newInstance(cls);
			CONTEXTS.put(cls, context);
		}
		return context;
	}
}
