package com.dorlator.untils;

import com.dorlator.server.AdsChild;

import java.util.HashMap;
import java.util.Stack;

/**
 * Static state shared by the whole app; none of it is final, so any class can change it.
 */
public class Constants {

    /**
     * Shared by every holder: debug mode shows a toast per ad and loads the test ad units.
     */
    public static boolean isDebugMode = false;

    /**
     * The registered ad spaces, by space name; null until AdHolderOnline.setListAd.
     */
    public static HashMap<String, Stack<AdsChild>> map;
}
