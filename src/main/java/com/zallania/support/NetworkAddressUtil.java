/*
 * Converts IP address text to a BigInteger and back, and reports whether the device has an
 * available network. ipToBigInteger picks the IPv6 or IPv4 parser by the presence of a colon; both
 * parsers return bytes led by a zero byte, so the BigInteger is never negative. toIpString renders
 * only the low four bytes, as a dotted IPv4 address. getInstance lazily creates one shared
 * instance, which is needed only for isNetworkAvailable.
 */
package com.zallania.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallania.application.MyApplication;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkAddressUtil {
    public static NetworkAddressUtil instance;
    public static int retryCount = 0;
    public static int failureCount = 0;
    /** The server state from the last register-URL answer: 1 in service, 2 under maintenance. */
    public static int serverState = 0;

    public static String toIpString(BigInteger address) {
        //将IP地址转换为byte
        byte[] addrByte = address.toByteArray();
        //取最后的4个byte，不足4个时前面补0
        byte[] ipAddr = new byte[4];
        int count = Math.min(4, addrByte.length);
        System.arraycopy(addrByte, addrByte.length - count, ipAddr, 4 - count, count);
        try {
            String str = InetAddress.getByAddress(ipAddr).toString();
            // InetAddress.toString yields "hostname/address" with an empty hostname here, so only
            // the text after '/' is kept.
            return str.substring(str.indexOf('/') + 1).trim();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    public static BigInteger ipToBigInteger(String ip) {
        ip = ip.replace(" ", "");
        byte[] addrByte;
        if (ip.contains(":")) {
            addrByte = ipv6ToBytes(ip);
        } else {
            addrByte = ipv4ToBytes(ip);
        }
        return new BigInteger(addrByte);
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static NetworkAddressUtil getInstance() {
        if (null == instance) {
            instance = new NetworkAddressUtil();
        }
        return instance;
    }

    //将ipv4地址转换为byte
    private static byte[] ipv4ToBytes(String host) {
        int start = 0;
        int end = host.indexOf(".");
        byte[] addrByte = new byte[5];
        for (int i = 1; i <= 4; i++) {         //解析IP地址
            addrByte[i] = (byte) Integer.parseInt(host.substring(start, end));
            start = end + 1;
            end = host.indexOf(".", start);
            // After the third octet there is no further dot, so the last octet runs to the end of
            // the string.
            if (i + 1 == 4) {
                end = host.length();
            }
        }
        addrByte[0] = (byte) 0x0;
        return addrByte;
    }

    private static byte[] ipv6ToBytes(String host) {
        byte[] addrByte = new byte[17];
        addrByte[0] = (byte) 0x0;
        // Stripping one edge colon turns "::1" into ":1", so "::" splits into a single empty part.
        host = host.startsWith(":") ? host.substring(1) : host;
        host = host.endsWith(":") ? host.substring(0, host.length() - 1) : host;
        String[] strs = host.split(":", -1);
        boolean hasV4 = false;
        // Fills the 16 address bytes from the end backwards, so a trailing dotted IPv4 part is met
        // first and sets hasV4 before any empty part is reached.
        for (int i = strs.length - 1, j = 16; i > -1; i--) {
            if (strs[i].contains(".")) {
                hasV4 = true;
                byte[] ipv4Bytes = ipv4ToBytes(strs[i]);
                addrByte[j--] = ipv4Bytes[4];
                addrByte[j--] = ipv4Bytes[3];
                addrByte[j--] = ipv4Bytes[2];
                addrByte[j--] = ipv4Bytes[1];
                continue;
            }
            if ("".equals(strs[i])) {
                // The empty part expands to the zero groups still missing: strs.length counts the
                // empty part itself, and an IPv4 tail fills two groups but counts as one. Example:
                // "::1" splits into ["", "1"], so m = 9 - 2 = 7 zero groups plus one group for
                // "1", eight in all.
                int m = 9 - (strs.length + (hasV4 ? 1 : 0));
                while (m-- > 0) {
                    addrByte[j--] = 0;
                    addrByte[j--] = 0;
                }
                continue;
            }
            int val = Integer.parseInt(strs[i], 16);
            addrByte[j--] = (byte) val;
            addrByte[j--] = (byte) (val >> 8);
        }

        return addrByte;
    }

    /**
     * Returns true only when there is an active network and it reports available; any exception,
     * such as the service lookup failing, yields false.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if ((netInfo != null) && netInfo.isAvailable()) {
                result = true;
            }
        } catch (Exception e) {

        }

        return result;
    }

}
