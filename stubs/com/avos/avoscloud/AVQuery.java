package com.avos.avoscloud;

/*
 * Stand-in for LeanCloud's AVQuery: only its cache policies, which the conversation query takes;
 * the in-process service caches nothing.
 */
public class AVQuery {

	public enum CachePolicy {
		NETWORK_ONLY
	}
}
