/*
 * Holds integer and byte protocol codes, command numbers and the server port as compile-time
 * constants, plus a few mutable static fields for shared runtime state. Several names share one
 * value, so code that compares against them cannot tell those names apart.
 */
package com.zallania.android.mobile_emergency.app.utils;

public class ProtocolCodes {
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	/**
	 * Eleven names, CODE_4A through CODE_4K, all equal 4. No two of them can label cases in the
	 * same switch, since Java rejects duplicate case values.
	 */
	public static final int CODE_4A = 4;
	public static final int CODE_4B = 4;
	public static final int CODE_4C = 4;
	public static final int CODE_4D = 4;
	public static final int CODE_4E = 4;
	public static final int CODE_4F = 4;
	public static final int CODE_4G = 4;
	public static final int CODE_4H = 4;
	public static final int CODE_4I = 4;
	public static final int CODE_4J = 4;
	public static final int CODE_4K = 4;
	public static final int CODE_5 = 5;
	/**
	 * Likewise six names equal 20, three equal 30 below, and the 56 and 70 pairs each share a
	 * value.
	 */
	public static final int CODE_20A = 20;
	public static final int CODE_20B = 20;
	public static final int CODE_20C = 20;
	public static final int CODE_20D = 20;
	public static final int CODE_20E = 20;
	public static final int CODE_20F = 20;
	public static final int CODE_30A = 30;
	public static final int CODE_30B = 30;
	public static final int CODE_30C = 30;
	public static final int CODE_53 = 53;
	public static final int CODE_56A = 56;
	public static final int CODE_56B = 56;
	public static final int CODE_70A = 70;
	public static final int CODE_70B = 70;
	public static final int CODE_82 = 82;
	public static final int CODE_86 = 86;
	/**
	 * Byte forms for byte-typed fields; CODE_1A, BYTE_CODE_1 and BYTE_CODE_1A all equal CODE_1.
	 */
	public static final byte BYTE_CODE_0 = 0;
	public static final int CODE_1A = 1;
	public static final byte BYTE_CODE_1 = 1;
	public static final byte BYTE_CODE_1A = 1;
	public static final byte BYTE_CODE_2 = 2;
	public static final byte BYTE_CODE_3 = 3;
	public static final byte BYTE_CODE_7 = 7;
	public static final byte BYTE_CODE_8 = 8;

	/**
	 * Not final: shared, changeable state that starts at false, 0 or null until some caller sets
	 * it.
	 */
	public static boolean isRunning = false;
	public static int stateValue;
	public static int callState;
	public static int dialPageState;
	public static String labelText;
	public static int stateIndex;
	public static int stateCount;
	public static final int SERVER_PORT = 5200;
	/**
	 * Command numbers run 1001 to 1004, 1011 to 1038, and 1101. As static final constants they are
	 * copied into callers at compile time, so a changed value needs those callers rebuilt.
	 */
	public static final int CMD_1001 = 1001;
	public static final int CMD_1002 = 1002;
	public static final int CMD_1003 = 1003;
	public static final int CMD_1004 = 1004;
	public static final int CMD_1011 = 1011;
	public static final int CMD_1012 = 1012;
	public static final int CMD_1013 = 1013;
	public static final int CMD_1014 = 1014;
	public static final int CMD_1015 = 1015;
	public static final int CMD_1016 = 1016;
	public static final int CMD_1017 = 1017;
	public static final int CMD_1018 = 1018;
	public static final int CMD_1019 = 1019;
	public static final int CMD_1020 = 1020;
	public static final int CMD_1021 = 1021;
	public static final int CMD_1022 = 1022;
	public static final int CMD_1023 = 1023;
	public static final int CMD_1024 = 1024;
	public static final int CMD_1025 = 1025;
	public static final int CMD_1026 = 1026;
	public static final int CMD_1027 = 1027;
	public static final int CMD_1028 = 1028;
	public static final int CMD_1029 = 1029;
	public static final int CMD_1030 = 1030;
	public static final int CMD_1031 = 1031;
	public static final int CMD_1032 = 1032;
	public static final int CMD_1033 = 1033;
	public static final int CMD_1034 = 1034;
	public static final int CMD_1035 = 1035;
	public static final int CMD_1036 = 1036;
	public static final int CMD_1037 = 1037;
	public static final int CMD_1101 = 1101;
	public static final int CMD_1038 = 1038;
}
