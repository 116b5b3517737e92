/*
 * Turns text containing [name] face tags into a Spanned with face images. replaceFaceTags rewrites
 * each name found in a FaceInfo set into an HTML img tag. Html.fromHtml then resolves the tags
 * through a FaceImageGetter, and adjustSpanOffsets swaps the resulting ImageSpans for
 * FaceImageSpans with a baseline shift. Face sets live in a static registry keyed by faceKey,
 * seeded on first lookup with the default set of index 0. Decoded bitmaps are cached by face name
 * and shared across all callers.
 */
package app.ui.face;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.LruCache;
import android.widget.TextView;

import com.app.client.tools.face.FaceType;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.tools.MediaManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.base.AppContext;
import app.image.BitmapUtils;
import app.deeplink.span.HtmlTagHandler;

/**
 * 表情工具类
 */
@SuppressWarnings("deprecation")
public class FaceUtils {

	/**
	 * With the default sizeOf each entry counts as 1, so up to 1024 bitmaps are kept. A bitmap is
	 * recycled when it is evicted or replaced by a different bitmap object.
	 */
	public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024) {
		@Override
		public void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			if (oldValue != newValue)
				oldValue.recycle();
		}
	};

	public static LinkedHashMap<String, FaceInfo> faceRegistry = new LinkedHashMap<String, FaceInfo>(4);
	public static FaceImageGetter imageGetter;								// 图标标签生成器
	/**
	 * Group 1 is the name between brackets: letters, digits, underscore, plus or minus.
	 */
	public static final Pattern tagPattern = Pattern.compile("\\[([-+\\w]+)\\]");
	/**
	 * Set by getFaceInfo so the default set is registered only once.
	 */
	public static boolean defaultLoaded = false;

	static {
		Pattern.compile("\\[/g:([-+\\w]+)\\]");
	}

	/**
	 * Example: default face "G0" decodes to 16*36 = 576, above 560, so it is looked up in the user
	 * media folder; "10" = 36 gives the asset path under emoji. An invalid code returns "".
	 */
	public static String getFacePath(FaceType faceType, String faceName, boolean checkFile) {
		String ret = "";
		switch (faceType) {
			case DefaultFace: {
				// 序号大于560的表情在用户目录下查找
				int index = parseFaceIndex(faceName);
				if (index > -1) {
					if (index > 560) {
						ret = MediaManager.findFilePath(MediaManager.MediaModel.USER
								, MediaManager.FileType.Image, "emoji" + faceName + ".png", checkFile);
					}
					else {
						ret = "emoji" + "/" + faceName + ".png";
					}
				}
			}
			break;
			case ServerFace:
			case ServerGifFace: {
				ret = MediaManager.findFilePath(MediaManager.MediaModel.USER
						, MediaManager.FileType.Image, "face" + faceName + ".png", checkFile);
			}
			break;
		}
		return ret;
	}

	/**
	 * Example: "B4" = 11*36+4 = 400 gives level 0, and "B5" = 401 gives level 1. Indexes outside
	 * the listed ranges give -1.
	 */
	public static int getFaceLevel(String faceName) {
		int level = -1;
		int index = parseFaceIndex(faceName);
		if (index > -1) {
			if (index <= 400) {
				level = 0;
			}
			else if (index > 400 && index <= 480) {
				level = 1;
			}
			else if (index > 481 && index <= 560) {
				level = 2;
			}
			else if (index > 561 && index <= 929) {
				level = 3;
			}
			else if (index > 930 && index <= 1296) {
				level = 4;
			}
		}
		return level;
	}
	
	public static String replaceFaceTags(String key, String rawString
			, boolean toBreak, FaceOptions options) {
		if (rawString == null) {
			return "";
		}
		if (toBreak) {
			rawString = rawString.replace("\n", "<br />");
		}
		try {
			FaceInfo info = getFaceInfo(key);

			Matcher m = tagPattern.matcher(rawString);
			// Each distinct name is handled once, because String.replace swaps every occurrence of
			// the tag at the same time.
			ArrayList<String> lst = new ArrayList<String>(10);
			while (m.find()) {
				if (lst.contains(m.group(1))) {
					continue;
				}
				lst.add(m.group(1));
				if (info == null) {
					// With no set for key, the default set is chosen by the face level. Only
					// "default0" is registered here, so only level 0 names are found this way.
					FaceInfo dfInfo = getFaceInfo(faceKey(FaceType.DefaultFace, getFaceLevel(m.group(1))));
					if (dfInfo != null && dfInfo.containsName(m.group(1))) {
						// Names not in the chosen set stay as plain [name] text.
						rawString = rawString.replace("[" + m.group(1) + "]", toDefaultFaceTag(FaceType.DefaultFace, m.group(1)));
					}
				}
				else if (info.containsName(m.group(1))) {
					rawString = rawString.replace("[" + m.group(1) + "]", toDefaultFaceTag(FaceType.DefaultFace, m.group(1)));
				}
			}
		}
		catch (Exception e) {
			// On failure the string is returned with whatever replacements were already made.
			AppLogs.logException(e);
		}
		return rawString;
	}

	public static String toImgTag(String rawString) {
		return "<img src=\"" + rawString + "\">";
	}

	public static String toDefaultFaceTag(FaceType faceType,
			String faceString) {
		String ret = "";

		switch (faceType) {
		case DefaultFace:
			ret = toImgTag("default" + faceString);
			break;
		case ServerFace:
			break;
		case ServerGifFace:
			break;
		}

		return ret;
	}

	public static Drawable getDrawable(String key, String faceString) {
		return loadDrawable(getFaceInfo(key), faceString);
	}

	/**
	 * Cached by face name. On a miss the image is decoded from assets at a source density of 240
	 * and scaled to the screen density, so a 480 dpi screen doubles it. A new BitmapDrawable is
	 * returned each time, wrapping the shared cached bitmap.
	 */
	public static Drawable loadDefaultDrawable(String face) {
		Bitmap bitmap = bitmapCache.get(face);

		if (bitmap == null) {
			try {
				Resources resources = AppContext.getContext().getResources();
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inDensity = 240;
				bmpFactoryOptions.inScreenDensity = resources.getDisplayMetrics().densityDpi;
				bmpFactoryOptions.inTargetDensity = resources.getDisplayMetrics().densityDpi;

				InputStream is = AppContext.getContext().getAssets().open(
						getFacePath(FaceType.DefaultFace, face, false));
				bitmap = BitmapFactory.decodeStream(is, new Rect(),
						bmpFactoryOptions);
				if (bitmap != null) {
					bitmapCache.put(face, bitmap);
				}
			} catch (IOException e) {
				AppLogs.logException(e);
			}
		}
		if (bitmap != null) {
			return new BitmapDrawable(
					AppContext.getContext().getResources(), bitmap);
		}
		return null;
	}

	/**
	 * Same as loadDefaultDrawable but reads the file from user storage with checkFile true. It
	 * shares the same cache, keyed by face name alone.
	 */
	public static Drawable loadServerFace(String face) {
		Bitmap bitmap = bitmapCache.get(face);

		if (bitmap == null) {
			try {
				Resources resources = AppContext.getContext().getResources();
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inDensity = 240;
				bmpFactoryOptions.inScreenDensity = resources.getDisplayMetrics().densityDpi;
				bmpFactoryOptions.inTargetDensity = resources.getDisplayMetrics().densityDpi;

				String path = getFacePath(FaceType.ServerFace, face, true);
				if(path != null){
					bitmap = BitmapUtils.decodeFile(path, bmpFactoryOptions);
					if (bitmap != null) {
						bitmapCache.put(face, bitmap);
					}
				}
			} catch (Exception e) {
				AppLogs.logException(e);
			}
		}
		if (bitmap != null) {
			return new BitmapDrawable(
					AppContext.getContext().getResources(), bitmap);
		}
		return null;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static Spanned buildSpanned(String key, String rawString
			, boolean toBreak, FaceImageGetter imageGetter, FaceOptions charFormat, HtmlTagHandler tagHandler) {
		// Without a getter, one static FaceImageGetter is created lazily and shared by later
		// calls.
		if (imageGetter == null) {
			if (FaceUtils.imageGetter == null) {
				FaceUtils.imageGetter = new FaceImageGetter();
			}
			imageGetter = FaceUtils.imageGetter;
		}

		Spanned content = null;
		// API 24 and up use the flag-taking fromHtml; older versions use the legacy overload.
		if (Build.VERSION.SDK_INT >= 24) {
			content = Html.fromHtml(replaceFaceTags(key, rawString, toBreak, charFormat)
					, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING
					, imageGetter, tagHandler);
		}else{
			content = Html.fromHtml(replaceFaceTags(key, rawString, toBreak, charFormat)
					, imageGetter, tagHandler);
		}

		// A positive scaled size from the getter becomes the icon shift in dp. Otherwise
		// applyFaceText applies its own shift in pixels, so the two adjustments never both run.
		if(imageGetter.getScaledSize(false)>0) {
			adjustSpanOffsets(content, imageGetter.getScaledSize(false), true);
		}
		return content;
	}

	/**
	 * 根据表情格式化文本,并启用链接点击
	 */
	public static void setFaceText(String key, TextView tv
			, String rawString, FaceImageGetter imageGetter, HtmlTagHandler tagHandler) {
		if (tv == null) return;

		// Links in the result become clickable through LinkMovementMethod.
		applyFaceText(key, tv, rawString, imageGetter, tagHandler);
		tv.setMovementMethod(LinkMovementMethod.getInstance());	// 启用链接点击
	}
	
	public static void setDefaultFaceText(TextView tv, String rawString) {
		if (tv == null || rawString == null) return;

		// Uses the default set "default0" with a fresh getter and no tag handler.
		applyFaceText(faceKey(FaceType.DefaultFace, 0), tv, rawString, null, null);
	}

	public static FaceInfo getFaceInfo(String key){
		FaceInfo ret = null;
		// Lazily registers the default set of index 0; other keys return null unless registered
		// elsewhere.
		if(!defaultLoaded){
			FaceInfo info = new FaceInfo(FaceType.DefaultFace, 0);
			faceRegistry.put(info.getKey(), info);
			defaultLoaded = true;
		}
		if(faceRegistry.containsKey(key)){
			ret = faceRegistry.get(key);
		}
		return ret;
	}

	/**
	 * 根据表情格式化文本
	 * 
	 * @param imageGetter
	 *            表情图标获取器
	 */
	public static void applyFaceText(String key, TextView tv
			, String rawString, FaceImageGetter imageGetter, HtmlTagHandler tagHandler) {
		if(tv==null || rawString==null)
			return;

		// Unlike buildSpanned, a missing getter here is replaced by a new one per call, not the
		// shared static one.
		if(imageGetter == null) {
			imageGetter = new FaceImageGetter();
		}
		Spanned content = buildSpanned(key, rawString, true, imageGetter, null, tagHandler);
		if(imageGetter.getScaledSize(false)<=0) {
			// The TextView's extra line spacing, in pixels, is used as the shift when the getter
			// gives no scaled size.
			adjustSpanOffsets(content, tv.getLineSpacingExtra(), false);
		}
		tv.setText(content);
	}


	/**
	 * Example: DefaultFace with 0 gives "default0" and ServerGifFace with 3 gives "serverGif3".
	 * Types outside the switch give "".
	 */
	public static String faceKey(FaceType type, int index) {
		String ret = "";
		switch (type) {
		case DefaultFace:
			ret = "default" + index;
			break;
		case ServerFace:
			ret = "server" + index;
			break;
		case ServerGifFace:
			ret = "serverGif" + index;
			break;
		}
		return ret;
	}

	/**
	 * Returns null for a null set, a name not in the set, or a ServerGifFace set.
	 */
	public static Drawable loadDrawable(FaceInfo info, String faceName) {
		Drawable ret = null;

		if(info != null){
			if(info.containsName(faceName)){
				switch (info.type) {
					case DefaultFace:
						ret = loadDefaultDrawable(faceName);
						break;
					case ServerFace:
						ret = loadServerFace(faceName);
						break;
					case ServerGifFace:
						break;
				}
			}
		}

		return ret;
	}

	/**
	 * 给ImageSpan添加偏移量
	 */
	public static void adjustSpanOffsets(Spanned content, float shift, boolean isDp) {
		// Only SpannableStringBuilder content is rewritten; any other Spanned is left as is. Each
		// ImageSpan is replaced over the same range by a baseline-aligned FaceImageSpan that
		// reuses its drawable.
		if(content instanceof SpannableStringBuilder){
			SpannableStringBuilder ssb = (SpannableStringBuilder) content;
			ImageSpan[] spans = content.getSpans(0, content.length(), ImageSpan.class);
			for(ImageSpan span : spans){
				int start = content.getSpanStart(span);
				int end = content.getSpanEnd(span);
				Drawable drawable = span.getDrawable();
				FaceImageSpan fis = new FaceImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				fis.setBaselineShift(shift, isDp);
				// The new span is attached before the old one is removed, so the range is never
				// left without an image span.
				ssb.setSpan(fis, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.removeSpan(span);
			}
		}
	}

	/**
	 * 将两位36进制的表情编码转换为序号,无效时返回-1
	 */
	public static int parseFaceIndex(String faceIndexString) {
		// Anything other than exactly two characters returns -1.
		int ret = -1;
		if (faceIndexString == null
				|| faceIndexString.length() != 2) {
			return ret;
		}

		int c0 = faceIndexString.charAt(0);
		int c1 = faceIndexString.charAt(1);

		// Only characters from '0' to 'Z' pass, so lowercase letters give -1.
		if (!(c0 >= '0' && c0 <= 'Z' && c1 >= '0' && c1 <= 'Z')
				|| (c0 >= ':' && c0 <= '@' && c1 >= ':' && c1 <= '@')) {
			return ret;
		}

		// Letters drop 7 to follow the digits, so 'A' becomes 10. Example: "1A" = 1*36+10 = 46,
		// and "ZZ" = 35*36+35 = 1295.
		c0 = (c0 > '@' ? c0 - 7 : c0) - '0';
		c1 = (c1 > '@' ? c1 - 7 : c1) - '0';

		ret = c0 * 36 + c1;

		return ret;
	}

}
