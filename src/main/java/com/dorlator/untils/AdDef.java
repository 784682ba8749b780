/*
 * Gathers the string and int values that name ad types, networks, sizes, layout templates and
 * on/off status, grouped by network into nested annotation types. Each nested type both holds its
 * constants and, through @StringDef or @IntDef with SOURCE retention, lets Android lint flag an
 * annotated String or int that takes a value outside its list. The annotations are gone after
 * compiling, so nothing checks values at run time, and the plain String and int fields of AdsChild
 * take whatever the server sends.
 */
package com.dorlator.untils;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdDef {

    /**
     * Network-neutral type names. The same strings recur below, so "NATIVE" equals AD_TYPE.NATIVE,
     * CROSS_AD_TYPE.NATIVE, GOOGLE_AD_TYPE.NATIVE and the MoPub, Facebook and AppLovin NATIVE
     * alike, and an equals check gives the same result whichever constant it uses.
     */
    @StringDef({AD_TYPE.BANNER, AD_TYPE.INTERSTITIAL, AD_TYPE.NATIVE, AD_TYPE.REWARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_TYPE {
        String BANNER = "BANNER";
        String INTERSTITIAL = "INTERSTITIAL";
        String NATIVE = "NATIVE";
        // Reward is "REWARD" here but "REWARD_VIDEO" for Google, MoPub and AppLovin, so these
        // strings never equal each other.
        String REWARD = "REWARD";
    }

    /**
     * Network names in upper case; String.equals is case-sensitive, so "google" would not equal
     * GOOGLE.
     */
    @StringDef({NETWORK.CROSS, NETWORK.FACEBOOK, NETWORK.GOOGLE, NETWORK.MOPUB, NETWORK.APPLOVIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NETWORK {
        String CROSS = "CROSS";
        String FACEBOOK = "FACEBOOK";
        String GOOGLE = "GOOGLE";
        String MOPUB = "MOPUB";
        String APPLOVIN = "APPLOVIN";
    }

    /**
     * The CROSS network has a single type here, and its value "NATIVE" is the same string as the
     * other NATIVE constants.
     */
    @StringDef({CROSS_AD_TYPE.NATIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CROSS_AD_TYPE {
        String NATIVE = "NATIVE";
    }

    /**
     * Google adds BANNER_ADAPTIVE beside BANNER; an equals check for "BANNER" does not match
     * "BANNER_ADAPTIVE", while a startsWith check would.
     */
    @StringDef({GOOGLE_AD_TYPE.NATIVE, GOOGLE_AD_TYPE.BANNER, GOOGLE_AD_TYPE.BANNER_ADAPTIVE, GOOGLE_AD_TYPE.INTERSTITIAL, GOOGLE_AD_TYPE.REWARD_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GOOGLE_AD_TYPE {
        String NATIVE = "NATIVE";
        String BANNER = "BANNER";
        String BANNER_ADAPTIVE = "BANNER_ADAPTIVE";
        String INTERSTITIAL = "INTERSTITIAL";
        String REWARD_VIDEO = "REWARD_VIDEO";
    }

    @StringDef({GOOGLE_AD_BANNER.BANNER_320x50, GOOGLE_AD_BANNER.LARGE_BANNER_320x100, GOOGLE_AD_BANNER.MEDIUM_RECTANGLE_300x250, GOOGLE_AD_BANNER.FULL_BANNER_468x60, GOOGLE_AD_BANNER.LEADERBOARD_728x90, GOOGLE_AD_BANNER.SMART_BANNER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GOOGLE_AD_BANNER {
        String BANNER_320x50 = "BANNER_320x50";
        String LARGE_BANNER_320x100 = "LARGE_BANNER_320x100 ";
        String MEDIUM_RECTANGLE_300x250 = "MEDIUM_RECTANGLE_300x250";
        String FULL_BANNER_468x60 = "FULL_BANNER_468x60";
        String LEADERBOARD_728x90 = "LEADERBOARD_728x90";
        String SMART_BANNER = "SMART_BANNER ";
    }

    /**
     * The two Google native sizes; their strings are the values MOPUB_AD_NATIVE also uses, so a
     * size string alone does not show the network.
     */
    @StringDef({GOOGLE_AD_NATIVE.NATIVE_SMALL, GOOGLE_AD_NATIVE.NATIVE_LARGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GOOGLE_AD_NATIVE {
        String NATIVE_SMALL = "NATIVE_SMALL";
        String NATIVE_LARGE = "NATIVE_LARGE";
    }

    /**
     * Layout template names for Google native ads. Constants mix "Admob_" and "admob_" prefixes,
     * some values differ from their constant names, and equals compares case-sensitively, so code
     * that matches a template must use the value, not a spelling of the name.
     */
    @StringDef({GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_SponsoredLeftTop_CTAcenter, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_ADLeftTop_CTAcenter, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Small_ADLeftTop_CTAcenter, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_ADLeftTop_Picfull_CTAright, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_SponsoredSmall_CTAright,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Alarm_Line,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Alarm_Line_Setting,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Alarm_Sound,GOOGLE_AD_NATIVE_TEMPLATE.Record_native,GOOGLE_AD_NATIVE_TEMPLATE.Record_native_line_1,GOOGLE_AD_NATIVE_TEMPLATE.Record_native_line_2,GOOGLE_AD_NATIVE_TEMPLATE.Record_native_line_3,GOOGLE_AD_NATIVE_TEMPLATE.Ringtone_native_line,GOOGLE_AD_NATIVE_TEMPLATE.Ringtone_native_1, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Movi_All_Video,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Movi_Grid,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Movi_Line,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Movi,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Movi_Line_2,  GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Note_Main, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Note_Main2,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Note_Main, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Colorbook2_Home ,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Colorbook2_mywork,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Colorbook2_Story, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Colorbook2_Story_Save,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Colorbook2_Save, GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Bigfont,GOOGLE_AD_NATIVE_TEMPLATE.Admob_Native_Bigfont_main})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GOOGLE_AD_NATIVE_TEMPLATE {
        String Admob_Native_SponsoredLeftTop_CTAcenter = "Admob_Native_SponsoredLeftTop_CTAcenter";
        String Admob_Native_ADLeftTop_CTAcenter = "Admob_Native_ADLeftTop_CTAcenter";
        String Admob_Native_Small_ADLeftTop_CTAcenter = "Admob_Native_Small_ADLeftTop_CTAcenter";
        String Admob_Native_ADLeftTop_Picfull_CTAright = "Admob_Native_ADLeftTop_Picfull_CTAright";
        String Admob_Native_SponsoredSmall_CTAright = "Admob_Native_SponsoredSmall_CTAright";
        // This value starts with the whole of admob_native_pdfconverted_home, so only a full
        // equals check, not a prefix check, tells the two apart.
        String admob_native_pdfconverted_home_done = "admob_native_pdfconverted_home_done";
        // The value ends in lowercase all_video, unlike the constant name.
        String Admob_Native_Movi_All_Video = "Admob_Native_Movi_all_video";
        String Admob_Native_Movi_Grid = "Admob_Native_Movi_Grid";
        String Admob_Native_Movi = "Admob_Native_Movi";
        // The value ends in lowercase line, while Admob_Native_Movi_Line_2 keeps Line capitalized.
        String Admob_Native_Movi_Line = "Admob_Native_Movi_line";
        String Admob_Native_Movi_Line_2= "Admob_Native_Movi_Line_2";
        String Admob_Native_Alarm_Line="Admob_Native_Alarm_Line";
        String Admob_Native_Alarm_Line_Setting="Admob_Native_Alarm_Line_Setting";
        // The value names Countdown, not Sound.
        String Admob_Native_Alarm_Sound="Admob_Native_Alarm_Countdown";
        String Admob_Native_Note_Main="Admob_Native_Note_Main";
        String Admob_Native_Note_Main2="Admob_Native_Note_Main2";
        String Admob_Native_Colorbook2_Home="Admob_Native_Colorbook2_Home";
        String Admob_Native_Colorbook2_mywork="Admob_Native_Colorbook2_mywork";
        String Admob_Native_Colorbook2_Save="Admob_Native_Colorbook2_Save";
        String Admob_Native_Colorbook2_Story="Admob_Native_Colorbook2_Story";
        String Admob_Native_Colorbook2_Story_Rv="Admob_Native_Colorbook2_Story_Rv";
        // The value is Admob_Native_Colorbook2_Story_Rv_Save, which is the Story_Rv value plus
        // _Save.
        String Admob_Native_Colorbook2_Story_Save="Admob_Native_Colorbook2_Story_Rv_Save";
        String Admob_Native_Bigfont="Admob_Native_Bigfont";
        String Admob_Native_Bigfont_main="Admob_Native_Bigfont_main";
        String Record_native="Record_native";
        String Record_native_line_1="Record_native_line_1";
        String Record_native_line_2="Record_native_line_2";
        String Record_native_line_3="Record_native_line_3";
        String Ringtone_native_line="Ringtone_native_line";
        String Ringtone_native_1="Ringtone_native_1";
        String admob_viewtemplate_native_large_pixshow = "admob_viewtemplate_native_large_pixshow";
        String admob_native_kiwiphoto_2 = "admob_native_kiwiphoto_2";
        String admob_native_kiwiphoto_3 = "admob_native_kiwiphoto_3";
        String admob_native_reverse = "admob_native_reverse";
        String admob_native_bigfont_small = "admob_native_bigfont_small";
        String admob_native_kiwi_text_home = "admob_native_kiwi_text_home";
        String admob_native_kiwi_text_save = "admob_native_kiwi_text_save";
        String admob_native_kiwi_text_work = "admob_native_kiwi_text_work";
        String admob_native_kiwi_text_color = "admob_native_kiwi_text_color";
        String admob_native_kiwi_text_background = "admob_native_kiwi_text_background";
        String admob_native_qr = "admob_native_qr";
        String admob_main_nativecustom_large = "admob_main_nativecustom_large";
        String admob_native_kiwiphoto = "admob_native_kiwiphoto";
        String admob_native_pdfconverted_home = "admob_native_pdfconverted_home";
        String admob_native_home_pdf = "admob_native_home_pdf";
        String admob_native_home_qr = "admob_native_home_qr";
        // The value is admob_native_currency, not admob_native_custom.
        String admob_native_custom = "admob_native_currency";
        String admob_native_pdfconverted = "admob_native_pdfconverted";
        String admob_native_small_adlefttop_ctaright = "admob_native_small_adlefttop_ctaright";
        String admob_native_small_black_qr = "admob_native_small_black_qr";
        String admob_native_small_white_qr = "admob_native_small_white_qr";
        String admob_native_large_layout = "admob_native_large_layout";
        String admob_native_line_layout = "admob_native_line_layout";
        String admob_native_large_cutpaste = "admob_native_large_cutpaste";
        String admob_native_line_cutpaste = "admob_native_line_cutpaste";
        String admob_native_large_slideshow = "admob_native_large_slideshow";
        String admob_native_line_slideshow = "admob_native_line_slideshow";
        String admob_native_large_slideshow_2= "admob_native_large_slideshow_2";
        String admob_native_slideshow_new= "admob_native_slideshow_new";
        String admob_native_speed_test_large = "admob_native_speed_test_large";
        String admob_native_speed_test_line = "admob_native_speed_test_line";
        String admob_native_speed_test_small = "admob_native_speed_test_small";
        String admob_native_mywork_layout = "admob_native_mywork_layout";
        String admob_native_compass = "admob_native_compass";
    }

    /**
     * MoPub types are the same four strings as APPLOVIN_AD_TYPE, so a type string alone does not
     * tell these networks apart; AdsChild keeps the network in a separate field.
     */
    @StringDef({MOPUB_AD_TYPE.NATIVE, MOPUB_AD_TYPE.BANNER, MOPUB_AD_TYPE.INTERSTITIAL, MOPUB_AD_TYPE.REWARD_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOPUB_AD_TYPE {
        String NATIVE = "NATIVE";
        String BANNER = "BANNER";
        String INTERSTITIAL = "INTERSTITIAL";
        String REWARD_VIDEO = "REWARD_VIDEO";
    }

    /**
     * These two values equal FACEBOOK_AD_BANNER.BANNER_50 and BANNER_90.
     */
    @StringDef({MOPUB_AD_BANNER.BANNER_50, MOPUB_AD_BANNER.BANNER_90})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOPUB_AD_BANNER {
        String BANNER_50 = "BANNER_50";
        String BANNER_90 = "BANNER_90";
    }

    /**
     * Names and values differ: NATIVE_NORMAL holds "NATIVE_SMALL" and NATIVE_VIDEO holds
     * "NATIVE_LARGE", the same strings as GOOGLE_AD_NATIVE, so data carries the SMALL and LARGE
     * spellings.
     */
    @StringDef({MOPUB_AD_NATIVE.NATIVE_NORMAL, MOPUB_AD_NATIVE.NATIVE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOPUB_AD_NATIVE {
        String NATIVE_NORMAL = "NATIVE_SMALL";
        String NATIVE_VIDEO = "NATIVE_LARGE";
    }

    /**
     * Three MoPub native layout names, each value equal to its constant name.
     */
    @StringDef({MOPUB_AD_NATIVE_TEMPLATE.Mopub_Native_AD, MOPUB_AD_NATIVE_TEMPLATE.Mopub_Native_Sponsored, MOPUB_AD_NATIVE_TEMPLATE.Mopub_Native_Promoted})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOPUB_AD_NATIVE_TEMPLATE {
        String Mopub_Native_AD = "Mopub_Native_AD";
        String Mopub_Native_Sponsored = "Mopub_Native_Sponsored";
        String Mopub_Native_Promoted = "Mopub_Native_Promoted";
    }

    /**
     * NATIVE_BANNER is a string of its own, so an equals check against NATIVE or BANNER does not
     * match it.
     */
    @StringDef({FACEBOOK_AD_TYPE.NATIVE_BANNER,FACEBOOK_AD_TYPE.BANNER, FACEBOOK_AD_TYPE.NATIVE, FACEBOOK_AD_TYPE.INTERSTITIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FACEBOOK_AD_TYPE {
        String NATIVE_BANNER = "NATIVE_BANNER";
        String BANNER = "BANNER";
        String NATIVE = "NATIVE";
        String INTERSTITIAL = "INTERSTITIAL";
    }

    @StringDef({FACEBOOK_AD_BANNER.BANNER_50, FACEBOOK_AD_BANNER.BANNER_90})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FACEBOOK_AD_BANNER {
        String BANNER_50 = "BANNER_50";
        String BANNER_90 = "BANNER_90";
        String RECTANGLE_HEIGHT_250 = "RECTANGLE_HEIGHT_250";

    }

    /**
     * Four layout names for Facebook native banners, each value equal to its constant name.
     */
    @StringDef({FACEBOOK_AD_NATIVEBANNER_TEMPLATE.NativeBanner_Logoleft_CTAright,FACEBOOK_AD_NATIVEBANNER_TEMPLATE.NativeBanner_ADrightTop_CTAright,FACEBOOK_AD_NATIVEBANNER_TEMPLATE.NativeBanner_ADrightTop_CTAcenter,FACEBOOK_AD_NATIVEBANNER_TEMPLATE.NativeBanner_ADleftTop_CTAright})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FACEBOOK_AD_NATIVEBANNER_TEMPLATE {
        String NativeBanner_Logoleft_CTAright = "NativeBanner_Logoleft_CTAright";
        String NativeBanner_ADrightTop_CTAright = "NativeBanner_ADrightTop_CTAright";
        String NativeBanner_ADrightTop_CTAcenter = "NativeBanner_ADrightTop_CTAcenter";
        String NativeBanner_ADleftTop_CTAright = "NativeBanner_ADleftTop_CTAright";

    }

    @StringDef({APPLOVIN_AD_TYPE.NATIVE, APPLOVIN_AD_TYPE.BANNER, APPLOVIN_AD_TYPE.INTERSTITIAL, APPLOVIN_AD_TYPE.REWARD_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface APPLOVIN_AD_TYPE {
        String NATIVE = "NATIVE";
        String BANNER = "BANNER";
        String INTERSTITIAL = "INTERSTITIAL";
        String REWARD_VIDEO = "REWARD_VIDEO";
    }

    /**
     * Layout names for Facebook native ads; the two Movi values use lowercase movi, so
     * Fan_Native_Movi holds Fan_Native_movi.
     */
    @StringDef({FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_CTAcenter, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredSmall_CTAcenter, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_CTAleft, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_CTAright, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredSmall_CTAleft, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredSmall__CTAright, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_CTAsmallCenter, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredSmall_CTASmallCenter, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_Picfull_CTAright, FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_SponsoredLeftTop_Picfull_CTAleft,FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_Movi,FACEBOOK_AD_NATIVE_TEMPLATE.Fan_Native_Movi_Line,FACEBOOK_AD_NATIVE_TEMPLATE.fan_native_alarm_line})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FACEBOOK_AD_NATIVE_TEMPLATE {
        String Fan_Native_SponsoredLeftTop_CTAcenter = "Fan_Native_SponsoredLeftTop_CTAcenter";
        String Fan_Native_SponsoredSmall_CTAcenter = "Fan_Native_SponsoredSmall_CTAcenter";
        String Fan_Native_SponsoredLeftTop_CTAleft = "Fan_Native_SponsoredLeftTop_CTAleft";
        String Fan_Native_SponsoredLeftTop_CTAright = "Fan_Native_SponsoredLeftTop_CTAright";
        String Fan_Native_SponsoredSmall_CTAleft = "Fan_Native_SponsoredSmall_CTAleft";
        String Fan_Native_SponsoredSmall__CTAright = "Fan_Native_SponsoredSmall__CTAright";
        String Fan_Native_SponsoredLeftTop_CTAsmallCenter = "Fan_Native_SponsoredLeftTop_CTAsmallCenter";
        String Fan_Native_SponsoredSmall_CTASmallCenter = "Fan_Native_SponsoredSmall_CTASmallCenter";
        String Fan_Native_SponsoredLeftTop_Picfull_CTAright = "Fan_Native_SponsoredLeftTop_Picfull_CTAright";
        String Fan_Native_SponsoredLeftTop_Picfull_CTAleft = "Fan_Native_SponsoredLeftTop_Picfull_CTAleft";
        String Fan_Native_Movi="Fan_Native_movi";
        String Fan_Native_Movi_Line="Fan_Native_movi_line";
        String fan_native_alarm_line="fan_native_alarm_line";
    }

    /**
     * Int values for on and off. AdsChild's spaceStatus and adStatus are plain ints that default
     * to 0, so an entry built by a constructor other than the eleven-argument one, or parsed from
     * JSON without the key, reads as OFF.
     */
    @IntDef({STATUS.ON, STATUS.OFF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS {
        int ON = 1;
        int OFF = 0;

    }


}
