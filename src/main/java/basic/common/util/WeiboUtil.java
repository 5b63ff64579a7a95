/*
 * Builds SpannableString text for message views. The display overload turns every match of
 * URL_PATTERN into a ClickableSpan that opens the link through AndroidSysUtil.seeUrl, optionally
 * routed through an OnClickURLListener first. The input-box overload leaves text unlinked. The
 * class also checks whether the Weibo client package is installed.
 */
package basic.common.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息文字的格式化(网址变为可点击的链接)，以及微博客户端检查
 */
public class WeiboUtil {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "(https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

    /**
     * Lets the caller intercept a link tap and decide whether, and when, to run the open action.
     */
    public interface OnClickURLListener {
        /**
         * 点击了链接；执行 r 即打开链接
         */
        void onClick(Runnable r);
    }

    public static boolean isWeiboClientAvailable(Context context) {
        return AndroidSysUtil.isAppInstalled(context, "com.sina.weibo");
    }

    /**
     * 输入框里的文字：原样转为 SpannableString(不加链接)
     */
    public static SpannableString formatContent(String content, Context context, TextView textView) {
        // Null content yields an empty SpannableString instead of throwing.
        return new SpannableString(content == null ? "" : content);
    }

    /**
     * 显示用的文字：网址加上可点击的链接，点击时交给 listener；listener 为null时直接用浏览器打开
     *
     * @param underline 链接是否带下划线
     */
    public static SpannableString formatContent(String content, final Context context, boolean underline,
                                                TextView textView, final OnClickURLListener listener) {
        SpannableString ss = new SpannableString(content == null ? "" : content);
        Matcher matcher = URL_PATTERN.matcher(ss);
        // The link colour follows the TextView's default link colour, falling back to a fixed
        // opaque blue when no TextView is given.
        final int linkColor = textView != null ? textView.getLinkTextColors().getDefaultColor() : 0xFF3D7DD8;
        final boolean withUnderline = underline;
        // Each match gets its own span over [start, end), and url captures the matched text, so a
        // tap opens exactly that text. EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is
        // inserted at its edges.
        while (matcher.find()) {
            final String url = matcher.group();
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Runnable open = new Runnable() {
                        @Override
                        public void run() {
                            AndroidSysUtil.seeUrl(context, url);
                        }
                    };
                    // With a listener, opening is handed over to it; the link opens only if the
                    // listener runs r.
                    if (listener != null) {
                        listener.onClick(open);
                    } else {
                        open.run();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding updateDrawState replaces the default link styling, so colour and
                    // underline come from the captured values.
                    ds.setColor(linkColor);
                    ds.setUnderlineText(withUnderline);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
