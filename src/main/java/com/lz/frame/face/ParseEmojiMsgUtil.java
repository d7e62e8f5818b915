/*
 * Converts between two forms of a face. In message text a face is its tag. On screen the tag is
 * covered by an ImageSpan of the face's drawable, while the underlying text keeps the tag.
 */
package com.lz.frame.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

/**
 * Between message text, where a face is its tag, and what is shown, where the tag is drawn as the
 * face's image.
 */
public class ParseEmojiMsgUtil {

	// size of a face in text
	private static final int FACE_SIZE_DP = 20;

	/**
	 * The text with each face tag shown as its image; other text, and "[...]" that is no face,
	 * stays as it is.
	 */
	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		EmojiParser parser = EmojiParser.getInstance(context);
		// Converts 20 dp to pixels, rounding to nearest. For example, density 3 gives 60.5, which
		// becomes 60 px.
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		// Runs over the spannable itself, so match offsets are offsets into the returned text.
		Matcher matcher = EmojiParser.TAG_PATTERN.matcher(spannable);
		while (matcher.find()) {
			int resId = parser.getFaceResId(matcher.group(1));
			// A tag-shaped match with no drawable, such as [e0000] when there is no emoji_0000, is
			// left as text.
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				// The span's source is the tag, and EXCLUSIVE_EXCLUSIVE keeps text typed at either
				// edge out of the span.
				spannable.setSpan(new ImageSpan(drawable, matcher.group(), ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * The text to send: faces picked in the panel are already tags under their images; emoji typed
	 * on the keyboard become tags too.
	 */
	public static String convertToMsg(CharSequence cs, Context context) {
		// toString drops the ImageSpans but keeps the tags beneath them. Only raw emoji characters
		// still need parseEmoji.
		return EmojiParser.getInstance(context).parseEmoji(cs == null ? null : cs.toString());
	}
}
