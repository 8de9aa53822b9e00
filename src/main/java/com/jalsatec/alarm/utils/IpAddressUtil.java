/*
 * Converts IP addresses between text and BigInteger and checks for a usable network. parseAddress
 * parses dotted IPv4 or colon-separated IPv6 into big-endian bytes behind a zero sign byte, and
 * toIpString turns a value back into dotted IPv4 text. isNetworkAvailable asks the application's
 * connectivity service for the active network.
 */
package com.jalsatec.alarm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallania.application.MyApplication;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class IpAddressUtil {
    public static IpAddressUtil instance = null;
    static public IpAddressUtil getInstance() {
        if (instance == null) {
            instance = new IpAddressUtil();
        }
        return instance;
    }

    public static String toIpString(BigInteger bi) {
        byte[] b = bi.toByteArray();
        b = Arrays.copyOfRange(b, Math.max(0, b.length - 4), b.length);

        // keep the last 4 bytes
        byte[] b2 = new byte[4];
        System.arraycopy(b, 0, b2, b2.length - b.length, b.length);
        try {
            InetAddress ia = InetAddress.getByAddress(b2);
            String finalString = ia.toString();
            // InetAddress.toString puts a host part and a slash before the address, so only the
            // text after the slash is kept.
            return  finalString.substring(finalString.indexOf('/') + 1).trim();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
    public static BigInteger parseAddress(String address) {
        address = address.replace( " ", "" );

        byte[] result = address.contains( ":" )
                ? parseIpv6( address )
                : parseIpv4( address );

        return new BigInteger( result );
    }

    /**
     * Fewer than three dots makes substring throw StringIndexOutOfBoundsException; each part is
     * cast to a byte, so 256 wraps to 0.
     */
    private static byte[] parseIpv4(String address) {
        int p1 = address.indexOf( "." );
        int p2 = address.indexOf( ".", p1 + 1 );
        int p3 = address.indexOf( ".", p2 + 1 );
        byte[] result = new byte[5];

        result[ 1 ] = (byte) Integer.parseInt( address.substring( 0, p1 ) );
        result[ 2 ] = (byte) Integer.parseInt( address.substring( p1 + 1, p2 ) );
        result[ 3 ] = (byte) Integer.parseInt( address.substring( p2 + 1, p3 ) );
        result[ 4 ] = (byte) Integer.parseInt( address.substring( p3 + 1 ) );

        return result;
    }

    private static byte[] parseIpv6(String address) {
        byte[] result = new byte[17];
        result[0] = (byte)0;

        if( address.startsWith( ":" ) )
            address = address.substring( 1 );
        if( address.endsWith( ":" ) )
            address = address.substring( 0, address.length() - 1 );

        // Groups fill right to left from index 16, two bytes each, with the low byte at the higher
        // index.
        String[] chunks = address.split( ":", -1 );
        int r = 16;
        boolean ipv4 = false;

        for( int x = chunks.length - 1; x > -1; x-- ) {
            if( chunks[ x ].contains( "." ) ) {
                byte[] ip4 = parseIpv4( chunks[ x ] );

                result[ r-- ] = ip4[ 4 ];
                result[ r-- ] = ip4[ 3 ];
                result[ r-- ] = ip4[ 2 ];
                result[ r-- ] = ip4[ 1 ];
                ipv4 = true;
            }
            else if ( "".equals( chunks[ x ] ) ) {

                // The empty chunk itself counts in chunks.length, hence 9, and a dotted tail fills
                // two groups, hence the extra 1. For ::1 the strip leaves :1, split gives two
                // chunks, 1 fills indexes 16 and 15, and 7 zero groups fill 14 down to 1.
                for( int rx = 9 - (chunks.length + ( ipv4 ? 1 : 0)); rx > 0; rx-- ) {
                    result[ r-- ] = 0;
                    result[ r-- ] = 0;
                }
            }
            else {
                int val = Integer.parseInt( chunks[ x ], 16 );
                result[ r-- ] = (byte)val;
                result[ r-- ] = (byte)(val >> 8);
            }
        }
        return result;
    }
    public static int lastValue = 0;
    public static int lastStatus = 0;
    public boolean isNetworkAvailable() {
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager)
                    MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();

            if (netinfo != null && netinfo.isAvailable()) {
                status= true;
            }
            else {
                status=false;
            }
        }catch(Exception e){
            return false;

        }
        return status;    }
}
