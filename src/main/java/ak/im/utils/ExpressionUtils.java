/*
 * Turns chat text with bracketed smiley tokens such as [微笑] into image spans, counts visible
 * characters and builds the paged grids for two emoji keyboards. loadEmojiData, normally reached
 * through initAKEmotionData, must run first. It fills the built-in smiley list and the token map
 * that the span and count methods read, plus the file-based emoji list and both page lists.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.ChatEmoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**   
 * ExpressionUtil
 * 表情解析工具类
 */
public final class ExpressionUtils {

	/**
	 * Emojis from the FileUtil list. They are paged and checked by isAkeyEmotion but never put
	 * into emojiByText, so they never become image spans.
	 */
	private static List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	private static List<ChatEmoji> smileyEmojis = new ArrayList<ChatEmoji>();
	/**
	 * Token text to built-in smiley, not cleared on reload. The span and count methods treat a
	 * token as an emoji only if it is here.
	 */
	private static HashMap<String, ChatEmoji> emojiByText = new HashMap<String, ChatEmoji>();
	public static List<List<ChatEmoji>> akeyPages = new ArrayList<List<ChatEmoji>>();
	public static List<List<ChatEmoji>> smileyPages = new ArrayList<List<ChatEmoji>>();

	/** 
	 * 根据文本替换成图片
	 * @param spannableString 要转换的文本信息
	 */
	private static void replaceEmojis(Context context, SpannableString spannableString, final Pattern emotionPattern,
									 int start, int size) {
		// Each call scans from the start of the text and skips tokens that begin before start. It
		// spans the first mapped token with a size by size image, recurses from that token's end
		// and then stops; unmapped tokens are passed over. For "[微笑]abc[酷]" the first call spans 0
		// to 4, and the recursive call, with start 4, spans 7 to 10.
		Matcher matcher = emotionPattern.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			ChatEmoji chatEmoji = emojiByText.get(key);
			int resId = chatEmoji != null ? chatEmoji.getId() : 0;

			if (resId != 0) {
				Drawable drawable = ContextCompat.getDrawable(AKApplication.appContext, resId);
				drawable.setBounds(0, 0, size, size);
				ImageSpan imageSpan = new ImageSpan(drawable);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					replaceEmojis(context, spannableString, emotionPattern, end, size);
				}
				break;
			}
		}
	}

	/**
	 * replacing the whole string with one emoji image
	 */
	public static SpannableString addFace(Context context,int emoji,String content) {
		// Null or empty content gives null; otherwise one 60 by 60 image covers the whole text.
		if(TextUtils.isEmpty(content))
			return null;

		//得到一个drawable id
		Drawable drawable = context.getResources().getDrawable(emoji);
		drawable.setBounds(0, 0, 60, 60);

		ImageSpan span = new ImageSpan(drawable);
		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(span, 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Only page indexes below ceil(size / 17) are valid, since subList throws past the end. A full
	 * page of 17, as with both pages of the 34 built-in smileys, gets a delete key as entry 18. A
	 * page of 13 to 16 is padded with blanks to 17 and then gets the delete key. A page of 7 to 11
	 * is padded to 11 and gets the delete key as entry 12. A page of exactly 12, or of at most 6,
	 * comes back unpadded and without one.
	 */
	private static List<ChatEmoji> getSmileyPage(int page) {
		final int SMILEY_PAGE_SIZE = 17;
		ArrayList<ChatEmoji> list;
		int totalNum = smileyEmojis.size();
		int start = page*SMILEY_PAGE_SIZE;
		int end = start + SMILEY_PAGE_SIZE;
		end = (end > totalNum ? totalNum : end);
		list = new ArrayList(smileyEmojis.subList(start, end));
		if(list.size() < SMILEY_PAGE_SIZE) {
			int i = list.size();

			if(i > 12) {
				for (; i < SMILEY_PAGE_SIZE; i++) {
					list.add(new ChatEmoji());
				}
			}else if(i > 6 && i <12) {
				for (; i < 11; i++) {
					// fill up to 11 entries, then append the delete key
					list.add(new ChatEmoji());
				}
				if(i== 11) {
					ChatEmoji  deleteEmoji = new ChatEmoji();
					deleteEmoji.setId(R.drawable.emoji_delete_default);
					deleteEmoji.setCharacter("delete");
					list.add(deleteEmoji);
				}
			}

		}
		if(list.size() == 17) {
			ChatEmoji  deleteEmoji = new ChatEmoji();
			deleteEmoji.setId(R.drawable.emoji_delete_default);
			deleteEmoji.setCharacter("delete");
			list.add(deleteEmoji);
		}
		return list;
	}

	/**
	 * Every page ends with 21 entries: blanks pad the slice to 20 and a delete key follows. For 45
	 * emojis, page 2 holds 5 real entries, 15 blanks and the delete key.
	 */
	private static List<ChatEmoji> getAkeyPage(int page) {
		final int AKEY_PAGE_SIZE = 20;
		ArrayList<ChatEmoji> list;

		int totalNum = emojis.size();
		int start = page*AKEY_PAGE_SIZE;
		int end = start + AKEY_PAGE_SIZE;
		end = (end > totalNum ? totalNum : end);
		list = new ArrayList(emojis.subList(start, end));
		if(list.size() < AKEY_PAGE_SIZE) {
			for (int i = list.size(); i < AKEY_PAGE_SIZE; i++) {
				list.add(new ChatEmoji());
			}
		}
		if(list.size() == AKEY_PAGE_SIZE) {
			ChatEmoji  deleteEmoji = new ChatEmoji();
			deleteEmoji.setId(R.drawable.emoji_delete_default);
			deleteEmoji.setCharacter("delete");
			list.add(deleteEmoji);
		}
		return list;
	}

	/**
	 * Counts visible characters. CR and LF are dropped and skin-tone modifiers U+1F3FB–U+1F3FF are
	 * ignored. Each pair of regional indicators counts once. Variation selectors are ignored.
	 * Joiners are not counted; their positions are grouped instead. Each known smiley token counts as one.
	 */
	public static int calculateStringCount(String str) {
		str = str.replaceAll("\n","");
		str = str.replaceAll("\r","");
		int curCount = 0;
		int meetCount = 0;
		int emojiChar = 0;
		ArrayList<Integer> emojiGap = new ArrayList();

		long startTime = TimeUtils2.getCurDateLong();
		for (int offset = 0;offset < str.length();) {
			int codePoint = Character.codePointAt(str,offset);
			offset += Character.charCount(codePoint);
			if (codePoint > 0x1F3FF || codePoint < 0x1F3FB) {

				// Each regional indicator still adds to curCount below. emojiChar counts completed
				// pairs so the final sum removes one per pair; for example, a two-indicator flag
				// gives 2 - 1 = 1.
				if (0x1F1E6 <= codePoint && codePoint <= 0x1F1FF) {	//Check for flag chars
					if (meetCount == 0) {
						meetCount = codePoint;
					} else {
						emojiChar++;
						meetCount = 0;
					}
				}
				//check for emoji sequence joiners: ZWJ (U+200D) and variation selectors U+FE0F, U+FE0E
				if (codePoint == 0x200D) {
					emojiGap.add(curCount);
				}else if (codePoint != 0xFE0F && codePoint != 0xFE0E) {
					curCount++;
				}
			}
		}

		// Each joiner recorded how many counted code points preceded it, so the joiners inside one
		// sequence sit one apart. A position one past the previous joins that group. The first
		// position always opens a group because prev equals i there.
		ArrayList<ArrayList<Integer>> group = new ArrayList<ArrayList<Integer>>();
		boolean appendable = false;
		int prev = 0;
	    for(int i = 0; i < emojiGap.size(); i++){
			if(prev<i){
				appendable = (emojiGap.get(i) - emojiGap.get(prev)) == 1;

			}

			if(appendable){
				//append to prev
				group.get(group.size()-1).add(emojiGap.get(i));
			}else{
				//create new
				group.add(new ArrayList<Integer>());
				group.get(group.size()-1).add(emojiGap.get(i));
			}

			prev = i;
		}
		int count = 0;
		for(ArrayList<Integer> item: group){
			count++;
			count += item.size();
		}
		// For each built-in smiley present, the number of occurrences is the length removed by
		// deleting the token, divided by the token's length. Brackets become 7 on both sides so
		// the token can serve as a regex. Each occurrence takes away length - 1, leaving one. For
		// "hi[微笑]", (6 - 2) / 4 gives 1 occurrence and anim 3.
		int anim = 0;
		Iterator it = smileyEmojis.iterator();
		while (it.hasNext()) {
			ChatEmoji item = (ChatEmoji)it.next();
			if(str.contains(item.getCharacter())){
				int orgRemoveLen  = str.length();


				String bstr = item.getCharacter().replaceAll("\\[","7").replaceAll("]","7");
				String cstr= str.replaceAll("\\[","7").replaceAll("]","7");

				int cnt = (orgRemoveLen - cstr.replaceAll(bstr,"").length())/item.getCharacter().length();

				if(item.getCharacter().length()>1){
					anim += (item.getCharacter().length() -1) * cnt;
				}

			}
		}

		// count - group.size() equals the number of joiners, so this is curCount - emojiChar -
		// joiners - anim. Man, joiner, woman, joiner, girl gives curCount 3 and joiner positions
		// [1, 2], so 3 - 2 = 1; "hi[微笑]" gives 6 - 3 = 3.
		int realCount = curCount - emojiChar*2+emojiChar - count+group.size() - anim;

		Log.i("FaceConversionUtil","cast time is " + (TimeUtils2.getCurDateLong() - startTime)+ "***"  + realCount);
		return realCount;
	}


	/**
	 * Each code point in U+1F000–U+1F7FF (written as surrogate pairs in the pattern) or in
	 * U+2600–U+27FF becomes one asterisk, so a two-unit emoji shrinks to one character. Null, or
	 * text without a match, comes back unchanged.
	 */
	public static String filterEmoji(String source) {
		if(source != null)
		{
			//创建 Pattern 对象
			Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
					Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
			//现在创建 matcher 对象
			Matcher matcher = pattern.matcher(source);
			boolean rs = matcher.find();
			if(rs)
			{
				return	matcher.replaceAll("*");
			}else{
				return source;
			}

		}
		return source;

	}
	public static SpannableString getExpressionString(Context context, String sourceStr, int size){
		return getExpressionString(context, sourceStr, 0, size);
	}

	/**
	 * Counts mapped tokens from start onward, with one recursion per token whether mapped or not.
	 * Each call rescans from the beginning and skips earlier matches. "[微笑][x]" gives 1, and text
	 * without tokens gives 0.
	 */
	public static int getMotionCount(SpannableString sourceStr, int start) {
		//初始化Pattern(emotionPattern)
		final Pattern emotionPattern = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
			Matcher matcher = emotionPattern.matcher(sourceStr);
			while (matcher.find()) {
				String key = matcher.group();
				if (matcher.start() < start) {
					continue;
				}
				ChatEmoji chatEmoji = emojiByText.get(key);
				int resId = 0;
				if(chatEmoji !=null){
					resId = chatEmoji.getId();
				}
				int count = 0;
				if (resId != 0) {
					count = 1;
				}
				int end = matcher.start() + key.length();
				if (end < sourceStr.length()) {
					count += getMotionCount(sourceStr, end);
				}
				return count;
			}
			return 0;
	}

	/**
	 * 解析文件
	 *
	 * @param sourceStr 输入内容
	 */
	public static SpannableString getExpressionString(Context context, String sourceStr, int start, int size) {

		SpannableString spannableString = new SpannableString(sourceStr);
		//初始化Pattern(emotionPattern)
		final Pattern emotionPattern = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
		// Exceptions from the span pass are logged and swallowed, so callers get the text with
		// whatever spans were set before the failure.
		try {
			replaceEmojis(context, spannableString, emotionPattern, start, size);
		} catch (Exception e) {
			Log.w("FaceConversionUtil", "del- excp");
		}
		return spannableString;
	}

	/**
	 * Subtracts the length of every bracket token, mapped or not, from the text length; "ab[微笑]"
	 * gives 6 - 4 = 2.
	 */
	public static int getNormalStringCount(SpannableString sourceStr){
		int normal_count = sourceStr.length();
		final Pattern emotionPattern = Pattern.compile("\\[[^]]+]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = emotionPattern.matcher(sourceStr);
		while (matcher.find()) {
			normal_count = normal_count - matcher.group().length();
		}
		if(normal_count < 0) {
			normal_count = 0;
		}
		return normal_count;
	}

	/**
	 * 解析表情文件
	 */
	private static void loadEmojiData(List<String> emojiList, int limit) {

		if (emojiList == null) {
			Log.w("FaceConversionUtil", "null emoji list");
			return;
		}
		emojis.clear();
		smileyEmojis.clear();
		akeyPages.clear();
		smileyPages.clear();
		try {
			for (String str : emojiList) {

				ChatEmoji temp = new ChatEmoji();
				String temStr = str.trim();
				// Keeps the text between the first > and the first </, so <e>x</e> yields x. A
				// line lacking either marker makes substring throw, and the catch below ends the
				// load there, leaving later lists and pages unbuilt.
				int start = temStr.indexOf(">");
				int end = temStr.indexOf("</");

				temp.setId(4616);
				temp.setCharacter(temStr.substring(start + 1, end));
				emojis.add(temp);
			}

			int smileyResList[] = {
					R.drawable.smile,
					R.drawable.sui, R.drawable.frightened, R.drawable.confused,
					R.drawable.sweat, R.drawable.cool, R.drawable.angry,
					R.drawable.tears, R.drawable.tongue, R.drawable.awkward,
					R.drawable.poor, R.drawable.love, R.drawable.laugh,
					R.drawable.blush, R.drawable.greedy, R.drawable.speechless,
					R.drawable.devil, R.drawable.cry, R.drawable.sleep,
					R.drawable.bye, R.drawable.grin, R.drawable.comfort,
					R.drawable.shutup, R.drawable.despise, R.drawable.applaud,
					R.drawable.laugh_2, R.drawable.rose, R.drawable.dislike,
					R.drawable.like, R.drawable.ok, R.drawable.struggle,
					R.drawable.yeah, R.drawable.heart, R.drawable.broken_heart
			};
			String smileyStrList[] = {
					"[微笑]", "[衰]", "[惊吓]", "[问号]",
					"[流汗]", "[酷]", "[愤怒]","[流泪]",
					"[吐舌头]", "[尴尬]", "[装可怜]", "[爱心]",
					"[大笑]", "[害羞]", "[馋]", "[无语]",
					"[抓狂]", "[大哭]", "[睡觉]", "[再见]",
					"[捂嘴笑]", "[摸头]", "[闭嘴]", "[鄙视]",
					"[鼓掌]", "[哈哈]", "[玫瑰]", "[吐槽]",
					"[点赞]", "[OK]", "[奋斗]", "[胜利]",
					"[心]", "[心碎]"
			};
			// The resource and token arrays pair by index, 34 entries each. The loop is bounded by
			// the resource array, so both must grow together.
			for(int i=0; i< smileyResList.length; i++) {
				ChatEmoji temp = new ChatEmoji();
				temp.setId(smileyResList[i]);
				temp.setCharacter(smileyStrList[i]);
				smileyEmojis.add(temp);
				emojiByText.put(smileyStrList[i], temp);
			}

			// Smiley pages are built only for limit 17, which matches getSmileyPage's fixed size;
			// 34 smileys give two pages.
			if(limit == 17) {
				int s = (int)Math.ceil(smileyEmojis.size()/(double)limit);
				for (int i = 0; i < s; i++) {
					smileyPages.add(getSmileyPage(i));
				}
			}

			limit = 20;
			int s = (int)Math.ceil(emojis.size()/(double)limit);
			for (int i = 0; i < s; i++) {
				akeyPages.add(getAkeyPage(i));
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	public static void initAKEmotionData() {
		List<String> emojiList = FileUtil.getEmojiList();
		loadEmojiData(emojiList, 17);
	}

	/**
	 * Exact linear match against the file-loaded emojis only; null gives false.
	 */
	public static boolean isAkeyEmotion(String text) {
		boolean isAkeyEmoji = false;

		if(text == null) {
			return isAkeyEmoji;
		}
		Iterator it = emojis.iterator();
		while (it.hasNext()) {
			ChatEmoji item = (ChatEmoji)it.next();
			if(text.equals(item.getCharacter())) {
				isAkeyEmoji = true;
				break;
			}
		}
		return isAkeyEmoji;
	}
}
