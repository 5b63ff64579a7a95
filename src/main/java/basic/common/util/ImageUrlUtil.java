package basic.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.http.HttpParameters;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ImageUrlUtil {
    /**
     * Avatar file names matched by substring in isDefaultLogo.
     */
    public final static String DEFAULT_NOGENDER_URL = "default.jpg";
    public final static String DEFAULT_NOGENDER_URL_2 = "default3.png";
    public final static String DEFAULT_BOY_URL = "default1.png";
    public final static String DEFAULT_GIRL_URL = "default2.png";
    /**
     * 默认图
     */
    public final static String DEFAULT_LOGO_COMMON = "DefaultLogo.png";

    /**
     * Public and mutable; when false, parsePhotoThumbnailPic leaves size suffixes unchanged.
     */
    public static boolean USER_NEW_IMAGESIZE_REGULATION = true;

    /**
     * parseLogo and formatLogo distinguish only PIC_SIZE_MIDDLE; every other value gets the small
     * width.
     */
    public static final int PIC_SIZE_SMALL = 0;
    public static final int PIC_SIZE_MIDDLE = 1;
    public static final int PIC_SIZE_BIG = 2;
    public static final int PIC_SIZE_EQUIDIMENSION = 4;
    public static final int PIC_SIZE_ORINAL = 5;

    /**
     * Width bands read by parsePhotoThumbnailPic: up to 120 gives "_2.", up to 240 "_3.", up to
     * 360 "_4.".
     */
    public static final int SIZE_WIDTH_SMALL_PIC = 120;
    public static final int SIZE_WIDTH_MID_PIC = 240;
    public static final int SIZE_WIDTH_BIG_PIC = 360;

    /**
     * 上传图片的url
     */
    public static final String UPLOAD_FILE = Constants.webDomain + "file/upload";

    public static String formatPictureUrl(String picUrl) {
        if (TextUtils.isEmpty(picUrl))
            return picUrl;
        if (picUrl.startsWith("http"))
            return picUrl;
        else if (picUrl.startsWith("/upload"))
            return Constants.DOMAIN_PIC + picUrl;
        else if (picUrl.startsWith("upload"))
            return Constants.DOMAIN_PIC + "/" + picUrl;
        else {
            boolean isLocal = isLocalPath(picUrl);
            if (isLocal && !picUrl.startsWith("file://") ) {
                //如果本地图片以/开头，则自动加上file://
                picUrl = "file://" + picUrl;
            } else if (!isLocal && !picUrl.startsWith("http")) {
                picUrl = picUrl.replace("opt/", "");
                if (!picUrl.startsWith("/"))
                    picUrl = "/" + picUrl;
                picUrl = Constants.DOMAIN_PIC + picUrl;
            }
            return picUrl;
        }
    }

    public static boolean isLocalPath(String picPath) {
        if (StrUtil.isEmpty(picPath)) {
            return false;
        }

        File imgFile = new File(picPath);
        return imgFile.exists() || picPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                || picPath.startsWith("file://");
    }

    @Deprecated
    public static String formatLogo(String logoUrl) {
        return formatLogo(logoUrl, PIC_SIZE_SMALL);
    }

    /**
     * PIC_SIZE_MIDDLE maps to the 360 width, giving "_4."; anything else maps to 120, giving
     * "_2.".
     */
    @Deprecated
    public static String formatLogo(String logoUrl, int picSize) {
        if (picSize == PIC_SIZE_MIDDLE) {
            return parsePhotoThumbnailPic(logoUrl, SIZE_WIDTH_BIG_PIC);
        }
        return parsePhotoThumbnailPic(logoUrl, SIZE_WIDTH_SMALL_PIC);
    }

    // 这个方法以后要废弃掉
    @Deprecated
    public static String formatMiddleLogo(String logoUrl) {
        return parsePhotoThumbnailPic(logoUrl, SIZE_WIDTH_MID_PIC);
    }


    public static String parseLogo(String logoUrl) {
        return parseLogo(logoUrl, PIC_SIZE_SMALL);
    }

    public static String parseLogo(String logoUrl, int picSize) {
        return parseLogo(logoUrl, picSize, "");
    }

    /**
     * defaultLogo replaces URLs that isDefaultLogo matches; an empty value keeps the original URL.
     */
    public static String parseLogo(String logoUrl, int picSize, String defaultLogo) {
        if (picSize == PIC_SIZE_MIDDLE) {
            return parsePhotoThumbnailPic(logoUrl, SIZE_WIDTH_BIG_PIC, defaultLogo);
        }
        return parsePhotoThumbnailPic(logoUrl, SIZE_WIDTH_SMALL_PIC, defaultLogo);
    }

    public static String parsePhotoThumbnailPic(final String picUrl, int formatPicWidth) {
        return parsePhotoThumbnailPic(picUrl, formatPicWidth, "");
    }

    public static String parsePhotoThumbnailPic(final String picUrl, int formatPicWidth, String defaultLogo) {
        String parseUrl = "";
        try {
            if (isDefaultLogo(picUrl)) {
                if (StrUtil.isNotEmpty(defaultLogo)) {
                    parseUrl = defaultLogo;
                } else {
                    parseUrl = picUrl;
                }
            } else {
                parseUrl = formatPictureUrl(picUrl);
            }

            String regex = "_\\d\\.";
            Pattern pt = Pattern.compile(regex);
            Matcher m = pt.matcher(parseUrl);

            if (USER_NEW_IMAGESIZE_REGULATION && m.find()) {
                if (formatPicWidth > 120 && formatPicWidth <= 240) {
                    parseUrl = parseUrl.replaceFirst(regex, "_3.");
                } else if (formatPicWidth > 240 && formatPicWidth <= 360) {
                    parseUrl = parseUrl.replaceFirst(regex, "_4.");
                } else if (formatPicWidth > 360) {
                    parseUrl = parseUrl.replaceFirst(regex, "_1.");
                } else {
                    parseUrl = parseUrl.replaceFirst(regex, "_2.");
                }
            }
        } catch (Exception e) {
        }

        return parseUrl;
    }


    /**
     * Default names give ""; otherwise every "/opt" is removed and, when not http or https,
     * Constants.DOMAIN (not DOMAIN_PIC) is prefixed. An exception also gives "".
     */
    public static String parsePhotoOriginalPic(final String picUrl) {
        try {
            if (isDefaultLogo(picUrl)) {
                return "";
            }

            String originalUrl = "";
            originalUrl = picUrl.replace("/opt", "");
            if (!needAddUrlPrefix(originalUrl)) {
                return originalUrl;
            } else {
                return (Constants.DOMAIN + originalUrl).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean needAddUrlPrefix(final String picUrl) {
        if (StrUtil.isEmpty(picUrl)) {
            return false;
        }
        if (!picUrl.startsWith("http://") && !picUrl.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * Substring matching, so a URL containing "default1.png" anywhere counts, and an empty URL
     * counts as a default.
     */
    public static boolean isDefaultLogo(final String picUrl) {
        return StrUtil.isEmpty(picUrl) || picUrl.contains(DEFAULT_BOY_URL)
                || picUrl.contains(DEFAULT_GIRL_URL) || picUrl.contains(DEFAULT_NOGENDER_URL)
                || picUrl.contains(DEFAULT_NOGENDER_URL_2)
                || picUrl.contains(DEFAULT_LOGO_COMMON);
    }

    /**
     * Both gender getters return the same resource.
     */
    public static int getDefaultBoy() {
        return R.mipmap.default_logo;
    }

    public static int getDefaultGirl() {
        return R.mipmap.default_logo;
    }

    /**
     * 不做检查，直接把第一个尺寸后缀(_1. 到 _9.)替换为 _2.
     *
     * @param picUrl
     * @return
     */
    public static String getSmallLogoFastAndNoCheck(final String picUrl) {
        if (TextUtils.isEmpty(picUrl))
            return picUrl;
        return picUrl.replaceFirst("_[1-9]\\.", "_2.");
    }

    /**
     * 不做检查，直接把第一个尺寸后缀(_1. 到 _9.)替换为 _3.
     *
     * @param picUrl
     * @return
     */
    public static String getMiddleLogoFastAndNoCheck(final String picUrl) {
        if (TextUtils.isEmpty(picUrl))
            return picUrl;
        return picUrl.replaceFirst("_[1-9]\\.", "_3.");
    }

    /**
     * 120 width, giving suffix "_2."; getMiddleLogo uses 240, giving "_3.", and getBigestLogo uses
     * 360, giving "_4.".
     */
    public static String getSmallLogo(String url) {
        return parsePhotoThumbnailPic(url, ImageUrlUtil.SIZE_WIDTH_SMALL_PIC);
    }

    public static String getMiddleLogo(String url) {
        return parsePhotoThumbnailPic(url, ImageUrlUtil.SIZE_WIDTH_MID_PIC);
    }

    public static String getBigestLogo(String url) {
        return parsePhotoThumbnailPic(url, ImageUrlUtil.SIZE_WIDTH_BIG_PIC);
    }

    /**
     * A URL that is not yet a showImageBySize.jsp URL is GBK-encoded and wrapped, with the width
     * converted from dp to px. An already wrapped URL has every "&width" renamed "&1" before a new
     * width is appended, e.g. "...&width=100" becomes "...&1=100&width=300". An unsupported
     * encoding returns the input.
     */
    public static String formatPicSize(Context context, String originalUrl, int showDpWidth) {
        try {
            if (!originalUrl.contains("showImageBySize.jsp")) {
                return Constants.webDomain + "image/showImageBySize.jsp?url=" + URLEncoder.encode(originalUrl, "GBK") + "&width=" + PixelUtil.dp2px(context, showDpWidth);
            }
            //兼容历史问题, "&width="的形式已经改成"&1="的形式
            originalUrl = originalUrl.replace("&width", "&1");
            return originalUrl + "&width=" + PixelUtil.dp2px(context, showDpWidth);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return originalUrl;
    }

    /**
     * 不再支持选择尺寸
     *
     * @param picUrl
     * @param thumbnailSize
     * @return
     */
    public static String formatPic(String picUrl, String thumbnailSize) {
        return formatPictureUrl(picUrl);
    }
    /**
     * 获得上传文件的url
     *
     * @param moduleType 对应业务模块的 doc UploadModuleTypeConstants
     * @return
     */
    public static String uploadFile(int moduleType, int albumId, int originalFlag) {
        // albumId is sent under the key uploadType, and the query string comes from
        // HttpParameters.fromMap.
        HttpParameters p = new HttpParameters();
        p.append("uploadModule", moduleType);
        p.append("uploadType", albumId);
        p.append("originalFlag", originalFlag);

        return UPLOAD_FILE + "?" + p.fromMap();
    }

    /**
     * 忽略后面的来区分缩放的图片
     *
     */
    public static boolean isSameImgUrlWithoutTailScaleFlag(String url1, String url2){
        // Cuts each URL from its first "_digit." to the end before comparing: "a_1.jpg" and
        // "a_3.jpg?x" both reduce to "a" and match. Either URL empty gives false.
        if(TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)){
            return false;
        }
        if(url1.replaceAll("_[1-9]\\..*", "").equals(url2.replaceAll("_[1-9]\\..*", ""))){
            return true;
        }
        return false;
    }
}
