package com.mitetia.mobilegamepad.utils;

import java.util.regex.Pattern;

public class netTools {

    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IP = Pattern.compile(
            OCTET + "(\\." + OCTET + "){3}(:([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d\\d|655[0-2]\\d|6553[0-5]))?");

    /**
     * An IPv4 address, optionally followed by ":port".
     */
    public static boolean validIP(String ip) {
        return ip != null && IP.matcher(ip.trim()).matches();
    }
}
