/*
 * Stand-in for LeanCloud IM's AVIMMessageManager: the handlers, each with the message class it
 * takes (and its subclasses), that get the messages for this process's open clients.
 */
package com.avos.avoscloud.im.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVIMMessageManager {

	private static final Map<AVIMMessageHandler, Class<? extends AVIMMessage>> sHandlers =
			new LinkedHashMap<AVIMMessageHandler, Class<? extends AVIMMessage>>();

	public static void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
		sHandlers.put(handler, clazz);
	}

	public static void unregisterMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
		sHandlers.remove(handler, clazz);
	}

	static void deliver(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
		for (Map.Entry<AVIMMessageHandler, Class<? extends AVIMMessage>> entry : new LinkedHashMap<>(sHandlers).entrySet()) {
			if (entry.getValue().isInstance(message)) {
				entry.getKey().onMessage(message, conversation, client);
			}
		}
	}
}
