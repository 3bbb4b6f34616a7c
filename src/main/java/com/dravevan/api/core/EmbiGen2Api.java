package com.dravevan.api.core;

/**
 * Gen2 tag operations of the reader, sent through the core API of the same session.
 */
public class EmbiGen2Api {

	private final EmbiCoreAPI embiCoreAPI;

	public EmbiGen2Api(EmbiCoreAPI embiCoreAPI) {
		this.embiCoreAPI = embiCoreAPI;
	}

	public String getApiCoreVersion() {
		return embiCoreAPI.getApiCoreVersion();
	}
}
