/*
 * Stand-in for LeanCloud's AVQuery: only its cache policies, which the conversation query takes;
 * the in-process service caches nothing.
 */
package com.avos.avoscloud;

public class AVQuery {

	public enum CachePolicy {
		/**
		 * The only policy here; LeanCloud's CachePolicy has more.
		 */
		NETWORK_ONLY
	}
}
