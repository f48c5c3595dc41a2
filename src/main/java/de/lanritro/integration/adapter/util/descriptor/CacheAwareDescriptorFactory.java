package de.lanritro.integration.adapter.util.descriptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.DocumentException;

/**
 * A descriptor factory that keeps each descriptor it has read, per user and file, so that a later
 * call for the same file does not parse it again. Callers that change a descriptor must change a
 * clone of it.
 */
public class CacheAwareDescriptorFactory extends DescriptorFactory {
	/** The descriptors read so far: user id to file to descriptor. */
	private static final Map<String, Map<String, Descriptor>> CACHE = new ConcurrentHashMap<String, Map<String, Descriptor>>();

	private final Map<String, Descriptor> userCache;

	public CacheAwareDescriptorFactory(String userId) {
		userCache = CACHE.computeIfAbsent(userId, k -> new ConcurrentHashMap<String, Descriptor>());
	}

	@Override
	public Descriptor createDescriptor(String name) throws IOException, DocumentException {
		Descriptor descr = userCache.get(name);
		if (descr == null) {
			descr = super.createDescriptor(name);
			userCache.put(name, descr);
		}
		return descr;
	}
}
