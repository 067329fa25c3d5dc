/*
 * Builds the mobile play address from a course path. Known scheme-and-host prefixes are rewritten
 * to the mobile host, and a bare path gets the mobile host put in front of it; the sid, time and
 * msg query parameters are then appended.
 */
package com.obdera.frame.player.playback;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

public class PlayUrlUtil {

    public static String buildPlayUrl(String cwid, String sid, String msg, String date) {
        String mediaUrl = "";
        if (StringUtil.isNotEmpty(cwid)) {
            if (cwid.startsWith("rtsp://real")) {
                mediaUrl = cwid.replaceFirst("rtsp://real", "http://mobile");
            } else if (cwid.startsWith("http://res")) {
                mediaUrl = cwid.replaceFirst("http://res", "http://mobile");
            } else if (cwid.startsWith("http://v")) {
                mediaUrl = cwid.replaceFirst("http://v.videohost.example:8080",
                        "http://mobile.videohost.example");
            } else {
                // A '/' is inserted between host and path only when the path lacks one, so
                // "/c/1.mp4" and "c/1.mp4" give the same address.
                if (cwid.startsWith("/")) {
                    mediaUrl = "http://mobile.videohost.example" + cwid;
                } else {
                    mediaUrl = "http://mobile.videohost.example" + "/" + cwid;
                }
            }
            // The parameters join an existing query with '&' or open one with '?'; an empty or
            // null cwid returns "" untouched.
            if (mediaUrl.contains("?")) {
                mediaUrl = mediaUrl + "&sid=" + sid + "&time=" + date 
                    + "&msg=" + msg;
            } else {
                mediaUrl = mediaUrl + "?sid=" + sid + "&time=" + date
                    + "&msg=" + msg;
            }
            Logger.info("PlayUrlUtil", "url======" + mediaUrl);
        }
        return mediaUrl;
    }
}
