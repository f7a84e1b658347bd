/*
 * Converts SubRip subtitle text to WebVTT. Cue blocks are split on blank lines, each cue's index
 * line is dropped, and the comma before milliseconds in the timing line becomes a dot.
 */
package com.garlelin.util;

import android.text.TextUtils;

public class SubtitleConverter {

    public static String convertSrtToVtt(String srt){
        
        // Some SRT use \r\n\r\n for the subtitle blocks separator, but some other just \n\n
        String[] subs = srt.split("\r\n\r\n");
        // A file with only \n line ends has no \r\n\r\n and splits into one piece, so it is split
        // again on \n\n.
        if (subs.length <= 1) subs = srt.split("\n\n");
        
        StringBuilder vtt = new StringBuilder();
        vtt.append("WEBVTT").append("\n\n");
        for(String sub : subs){
            String[] bits = sub.split("\n", 3);
            // A block needs an index, a timing line and text, and blocks with a blank index are
            // skipped. "1\n00:00:01,000 --> 00:00:02,500\nHi" becomes "00:00:01.000 -->
            // 00:00:02.500\nHi".
            if(bits.length >= 3 && !TextUtils.isEmpty(bits[0].trim())){
            	String time = bits[1].trim().replace(",", ".");
                String text = bits[2].trim().replace("\r", "");
                vtt.append(time).append("\n");
                vtt.append(text).append("\n");
                vtt.append("\n");
            }
        }
        return vtt.toString();
    }
}
