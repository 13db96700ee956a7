package com.sk.weichat.util;

import com.sk.weichat.R;

/**
 * The emoji panel's three sets, each as parallel arrays of images and names: the emojis put into
 * the text by name, and the two sticker sets sent by name.
 */
public class EmojiRes {

    private EmojiRes() {
    }

    public static class NormalEmojiRes {
        private static final int[] RES_IDS = {R.drawable.e_smile, R.drawable.e_laugh, R.drawable.e_cry, R.drawable.e_angry};
        private static final String[] NAMES = {"[smile]", "[laugh]", "[cry]", "[angry]"};

        public static int[] getResIds() {
            return RES_IDS;
        }

        public static String[] getNames() {
            return NAMES;
        }
    }

    public static class MajiangEmojiRes {
        private static final int[] RES_IDS = {R.drawable.mj_hello, R.drawable.mj_thanks, R.drawable.mj_bye};
        private static final String[] NAMES = {"mj_hello.gif", "mj_thanks.gif", "mj_bye.gif"};

        public static int[] getResIds() {
            return RES_IDS;
        }

        public static String[] getNames() {
            return NAMES;
        }
    }

    public static class OriginalEmojiRes {
        private static final int[] RES_IDS = {R.drawable.og_ok, R.drawable.og_clap, R.drawable.og_sleep};
        private static final String[] NAMES = {"og_ok.gif", "og_clap.gif", "og_sleep.gif"};

        public static int[] getResIds() {
            return RES_IDS;
        }

        public static String[] getNames() {
            return NAMES;
        }
    }
}
