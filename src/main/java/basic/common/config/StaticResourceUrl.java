/*
 * Builds web page addresses by appending fixed paths to Config.STATICRESOURCE_URL. Each
 * concatenation is evaluated once, when this class is initialized, so later changes to that base
 * are not seen.
 */
package basic.common.config;

import com.lanterel.instantgame.config.Config;

/**
 * 静态资源文件夹url
 */
public class StaticResourceUrl {
    public static final String SHARE_DEFAULT_IMG_URL = Config.STATICRESOURCE_URL + "images/ic_launcher.png";

    /**
     * Ends with token=, and INVITELANDING with ?, so callers append the query value themselves;
     * unlike SHARE_DEFAULT_IMG_URL, these fields are not final.
     */
    public static String INVITEURL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/invite.html?token=" ;
    public static String INVITELANDING = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/inviteLanding.html?" ;
    public static String USER_AGREEMENT_URL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/userPro.htm" ;
    public static String WITHDRAW_INTRODUCTIONS_URL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/cashWithdrawalPro.html" ;
    public static String HELP_FEEDBACK_URL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/cashWithdrawalHelp.html" ;

    public static String COPYRIGHT_INTRODUCTIONS_URL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/copyright.htm" ;
}
