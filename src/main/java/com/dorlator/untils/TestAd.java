package com.dorlator.untils;

/**
 * Which ads the debug build asks for.
 */
public enum TestAd {
    /**
     * The enum's one value; there is no other kind to pick.
     */
    NORMAL
}
