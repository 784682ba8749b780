/*
 * Fills the fragment's adsHashMap with one ad entry per screen key and hands the whole map to
 * AdHolderOnline for the fragment's activity. Each key gets its own new Stack holding a single
 * AdsChild, covering the splash, comparison, home, speed test, detail and results screens among
 * others.
 */
package ralretia.tech.speedtest.ui

import com.dorlator.AdHolderOnline
import com.dorlator.server.AdsChild

import java.util.Stack

fun SplashFragment.initAds() {
    var listSave: Stack<AdsChild>

    // A fresh Stack is made before each key; pushing onto the previous one would put entries for
    // several keys into one shared stack.
    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_SPLASH", "GOOGLE", "INTERSTITIAL", "", "DEFAULT"))
    adsHashMap["Splash"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_BACK_COMPARE", "GOOGLE", "INTERSTITIAL", "", "DEFAULT"))
    adsHashMap["BackCompare"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_REWARD", "GOOGLE", "REWARD_VIDEO", "", "DEFAULT"))
    // The key is spelled "Rewared", and lookups must use this exact string to find this entry.
    adsHashMap["Rewared"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_HOME", "GOOGLE", "NATIVE", "NATIVE_LARGE", "admob_native_speed_test_large"))
    adsHashMap["Home"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_COMPARE", "GOOGLE", "NATIVE", "NATIVE_LARGE", "admob_native_speed_test_large"))
    adsHashMap["Compare"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_SPEED_TEST", "GOOGLE", "NATIVE", "NATIVE_LARGE", "admob_native_speed_test_small"))
    adsHashMap["SpeedTest"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_SPEED_TEST_FULL_SCREEN", "GOOGLE", "INTERSTITIAL", "", "DEFAULT"))
    adsHashMap["SpeedTestFullScreen"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_DETAIL_AFTER_TEST", "GOOGLE", "NATIVE", "NATIVE_LARGE", "admob_native_speed_test_small"))
    adsHashMap["DetailAfterTest"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_DETAIL", "GOOGLE", "NATIVE", "NATIVE_LARGE", "admob_native_speed_test_small"))
    adsHashMap["Detail"] = listSave

    listSave = Stack()
    listSave.push(AdsChild("AD_UNIT_ID_RESULTS", "GOOGLE", "NATIVE", "NATIVE_SMALL", "admob_native_speed_test_small"))
    adsHashMap["Results"] = listSave

    // Runs after every key is put, so the map passed in is complete.
    AdHolderOnline(lifecycleActivity).setListAd(adsHashMap)
}
