package com.jalrebex.controller;

/**
 * App-local resource identifiers for the LED application.
 */
public final class R {

    private R() {
    }

    public static final class color {

        public static int ic_launcher_background = 0x7f020004;

        private color() {
        }
    }

    public static final class drawable {

        public static int ic_launcher_background = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;

        private drawable() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class style {

        public static int Theme_JalreBex = 0x7f0a0008;

        private style() {
        }
    }
}
