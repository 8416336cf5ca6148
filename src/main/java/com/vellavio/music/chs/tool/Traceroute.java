/*
 * Runs a hop-by-hop route probe to one fixed host by calling the system ping command with TTL 1
 * through 7, and collects the IPv4 addresses named in the replies into the shared list
 * CommonDefine.mListIp. main clears that list first. It passes the address text from each output
 * line containing "From" to extractIP, which keeps only addresses that ipIsInner does not match.
 * After the seventh probe the caller's SerialIpCallBack runs once on the same thread, and main
 * blocks until all seven ping processes have finished their output.
 */
package com.vellavio.music.chs.tool;

import com.vellavio.music.chs.common.CommonDefine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the traceroute use ping command
 * traceroute com can get ip address.
 * <p>
 * ping cmd. option:
 * -c 1 send a single ping request
 * -t 1;2;3; a ping request's ttl
 */
public class Traceroute {

    /**
     * Counts calls to main: it is printed and then incremented at the start of each run.
     */
    public static int value = 0;

    /**
     * Called once when main has read all seven probes and mListIp holds the result; it is not
     * called if main throws first.
     */
    public interface SerialIpCallBack {
        void onCallBack();
    }

    /**
     * Probe target list; main uses only the first entry.
     */
    private final static String[] stringlist =
            {
                "ap-serial.audio-vendor.example"
            };

    /**
     * Address patterns that ipIsInner treats as excluded; the static block below fills it once
     * when the class loads.
     */
    static List<Pattern> ipFilterRegexList = new ArrayList<>();

    static {
        Set<String> ipFilterRegexSet = new HashSet<>();
        ipFilterRegexSet.add("^172\\.(1[6789]|2[0-9]|3[01])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])$");
        ipFilterRegexSet.add("^192\\.168\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])$");
        ipFilterRegexSet.add("127.0.0.1");
        ipFilterRegexSet.add("203.0.113.33");
        ipFilterRegexSet.add("0.0.0.0");
        ipFilterRegexSet.add("localhost");

        for (String regex : ipFilterRegexSet) {
            ipFilterRegexList.add(Pattern.compile(regex));
        }
    }

    public static void main(SerialIpCallBack callBack) throws Exception {

        // Results from an earlier run are dropped before probing, so the list reflects this run
        // only.
        CommonDefine.mListIp.clear();
        String destination = stringlist[0];
        System.out.println("==BUG==  value  " + value);
        value++;

        // If the name cannot be resolved, getByName throws UnknownHostException before any ping
        // starts.
        InetAddress address = InetAddress.getByName(destination);
        System.out.println("==BUG==  Traceroute to " + destination + " (" + address.getHostAddress() + ")");

        // Each TTL from 1 to 7 gets a separate ping with one echo request, and a hop that drops
        // the request reports back in a line containing "From".
        for (int i = 1; i <= 7; i++) {

            long t1 = System.currentTimeMillis();
            ProcessBuilder pb = new ProcessBuilder("ping", "-c", "1", "-t", Integer.toString(i), destination);
            Process p = pb.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.contains("From")) {
                        String host = "";
                        if (line.contains("(")) {
                            host = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                        } else {
                            host = line.substring(line.indexOf("From"));
                        }
                        System.out.println("==BUG==  " + (i ) + " " + host);
                        extractIP(host);
                    }
                }
            } finally {
                // This finally block runs even when reading throws, so each hop destroys its ping
                // process and closes all three of its streams.
                p.destroy();
                br.close();
                p.getErrorStream().close();
                p.getOutputStream().close();
            }

            long t2 = System.currentTimeMillis();
            long diff = t2 - t1;
            System.out.println("==BUG==  Time taken: " + diff + "ms   i==" + i);
        }
        System.out.println("==BUG==  结束  "+CommonDefine.mListIp.size());
        // Reached only after all seven hops; mListIp may be empty or hold the same address more
        // than once.
        callBack.onCallBack();
    }

    /**
     * Adds every dotted IPv4 address found in str to mListIp unless ipIsInner matches it;
     * duplicates are kept, and text without an address adds nothing.
     */
    public static void extractIP(String str) {

        // Each octet alternative allows 0–255, including leading zeros such as 010; the pattern is
        // compiled again on every call.
        Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");

        Matcher matcher = pattern.matcher(str);

        while (matcher.find()) {
            String addressString = matcher.group();
            System.out.println("==BUG==  " + addressString);
            if (!ipIsInner(addressString)) {
                CommonDefine.mListIp.add(matcher.group());
            }

        }

    }

    public static boolean ipIsInner(String address) {
        for (Pattern pattern : ipFilterRegexList) {
            if (pattern.matcher(address).find()) {
                return true;
            }
        }
        return false;
    }

}
