/*
 * Builds, once per process, the table of faces from the emoji_ drawables found by reflection on
 * R.drawable. The table maps each code to its drawable id and keeps the codes in drawable id order
 * for the panel. parseEmoji turns keyboard emoji into the "[e<code>]" tags that ParseEmojiMsgUtil
 * later draws as images.
 */
package com.lz.frame.face;

import android.content.Context;

import com.lz.frame.moqie.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The faces: one per emoji_<code> drawable, <code> being the emoji's unicode in hex. In text a face
 * is the tag "[e<code>]", e.g. "[e1f601]".
 */
public class EmojiParser {

	private static final String DRAWABLE_PREFIX = "emoji_";
	// group 1 is the code
	static final Pattern TAG_PATTERN = Pattern.compile("\\[e([0-9a-f]{4,5})\\]");

	private static EmojiParser sInstance;

	// code -> drawable id
	private Map<String, Integer> mFaces = new HashMap<String, Integer>();
	// codes in drawable id order
	private List<String> mFaceCodes = new ArrayList<String>();

	/**
	 * The context is not used. Synchronized so that two threads cannot build two instances.
	 */
	public static synchronized EmojiParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiParser();
		}
		return sInstance;
	}

	private EmojiParser() {
		// A TreeMap keyed by drawable id, so the face order is the order of the generated ids
		// rather than the order of reflection.
		TreeMap<Integer, String> byId = new TreeMap<Integer, String>();
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith(DRAWABLE_PREFIX)) {
				try {
					byId.put(field.getInt(null), field.getName().substring(DRAWABLE_PREFIX.length()));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// Fills both structures from the sorted map, so mFaceCodes and mFaces always hold the same
		// codes.
		for (Map.Entry<Integer, String> entry : byId.entrySet()) {
			mFaces.put(entry.getValue(), entry.getKey());
			mFaceCodes.add(entry.getValue());
		}
	}

	static String toTag(String code) {
		return "[e" + code + "]";
	}

	List<String> getFaceCodes() {
		return mFaceCodes;
	}

	/**
	 * The face's drawable, or 0 when there is no face with this code.
	 */
	int getFaceResId(String code) {
		Integer resId = mFaces.get(code);
		return resId == null ? 0 : resId;
	}

	/**
	 * Replaces each unicode emoji that has a face (as typed on a keyboard) by the face's tag; a null
	 * text gives "".
	 */
	public String parseEmoji(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// codePointAt and charCount step over a surrogate pair as one emoji. For example,
			// U+1F601 takes two chars and gives the code "1f601".
			int codePoint = text.codePointAt(i);
			i += Character.charCount(codePoint);
			// toHexString is lowercase, which matches the lowercase-only hex of the tag pattern.
			String code = Integer.toHexString(codePoint);
			// the drawables pad codes to four digits: emoji_00a9
			while (code.length() < 4) {
				code = "0" + code;
			}
			// Only codes that have a drawable become tags; every other character is copied
			// unchanged.
			if (mFaces.containsKey(code)) {
				sb.append(toTag(code));
				// a variation selector after the emoji only picks its style
				if (i < text.length() && text.charAt(i) == '\uFE0F') {
					// A selector that does not follow a matched face is kept as ordinary text.
					i++;
				}
			} else {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}
}
