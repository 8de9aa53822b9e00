/*
 * Password rule checks, each returning true when the candidate passes: it has a letter and a
 * digit, has a length of 8 to 32, differs from the account, differs from the email, and differs
 * from the stored current password.
 */
package com.zallania.jalsatec.utils;

/**
 * @Title: PasswordTextCheckUtil
 * @Package com.zallania.jalsatec.utils
 */
public class PasswordTextCheckUtil {
    //判断字符串是否包含字母和数字
    public static boolean isContainsLetterAndNumber(String str) {
        // 判断字符串是否包含数字
        boolean containsNumber = str.matches(".*\\d+.*");
        // 判断字符串是否包含字母
        boolean containsLetter = str.matches(".*[a-zA-Z]+.*");
        // Only ASCII letters count, so "abc123" passes while "abcdef" and "ÄÖÜ123" fail.
        return containsNumber && containsLetter;
    }

    //判断字符串是否长度在8-32之间
    public static boolean isPasswordLengthMatche(String str1) {
        // A null string fails; the bounds are inclusive, so lengths 8 and 32 pass and 33 fails.
        if (str1 != null) {
            if (str1.length() >= 8 && str1.length() <= 32) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the whole strings ignoring case, so "Admin" against account "admin" fails; a null
     * or empty account always passes.
     */
    public static boolean isMatcheNotContainsAccount(String str1, String Account) {
        if (Account != null && !Account.equals("")) {
            if (!str1.toLowerCase().equals(Account.toLowerCase())) {
                return true;
            }
        }
        if (Account == null || Account.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isMatcheNotMatcheEmail(String str1, String email) {
        if (email != null && !email.equals("")) {
            if (!str1.toLowerCase().equals(email.toLowerCase())) {
                return true;
            }
        }
        if (email == null || email.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the account and email checks, this comparison against Constants.pwd is
     * case-sensitive; when no password is stored, any candidate passes.
     */
    public static boolean isNotMatcheCurrentPwd(String str1) {
        if (Constants.pwd != null && !Constants.pwd.equals("")) {
            if (!str1.equals(Constants.pwd)) {
                return true;
            }
        }
        if (Constants.pwd == null || Constants.pwd.equals("")) {
            return true;
        }
        return false;
    }
}
