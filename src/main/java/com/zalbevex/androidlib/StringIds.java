/*
 * Integer identifiers for the app's text, covering general labels, billing error dialogs and theme
 * download or delete prompts; each names a string resource, not the text itself, and is a
 * compile-time constant copied into any code that uses it.
 */
package com.zalbevex.androidlib;

public final class StringIds
{
    /**
     * Values run consecutively in declaration order, one apart.
     */
    public static final int hello = 2131165184;
    public static final int app_name = 2131165185;
    public static final int restoring_transactions = 2131165186;
    public static final int learn_more = 2131165187;
    /**
     * This is the id of the string that holds the help address, not the address itself.
     */
    public static final int help_url = 2131165188;
    /**
     * Billing failures use title and message pairs, so a dialog for one case needs both ids of its
     * pair.
     */
    public static final int billing_not_supported_title = 2131165189;
    public static final int billing_not_supported_message = 2131165190;
    public static final int subscriptions_not_supported_title = 2131165191;
    public static final int subscriptions_not_supported_message = 2131165192;
    public static final int cannot_connect_title = 2131165193;
    public static final int cannot_connect_message = 2131165194;
    public static final int theme_included_premium = 2131165195;
    public static final int theme_download_warning = 2131165196;
    public static final int theme_download_warning_premium = 2131165197;
    public static final int theme_delete_warning = 2131165198;
    public static final int theme_downloading = 2131165199;
    public static final int theme_default = 2131165200;
    public static final int go_premium = 2131165201;
    public static final int please_rate = 2131165202;
    public static final int get_more_apps = 2131165203;
    public static final int set_wallpaper = 2131165204;
}
