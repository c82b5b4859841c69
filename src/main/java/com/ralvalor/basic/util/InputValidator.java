/*
 * Static checks for user input: account names or emails, password length, display-name length with
 * double-width counting, and a blank test the others build on.
 */
package com.ralvalor.basic.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isValidAccount(String account,boolean isAcceptEmail) {

        if (isNullOrBlank(account)) {
            return false;
        }

        // Accepts 5 to 16 letters, digits or underscores; for example, "abc" fails and "user_01"
        // passes.
        if (account.matches("^[A-Za-z0-9_]{5,16}$")) {
            return true;
        }

        if (isAcceptEmail) {
            return account.matches("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
        }

        return false;
    }

    public static boolean isValidPassword(String password) {

        if (isNullOrBlank(password)) {
            return false;
        }

        // Any 6 to 30 characters other than line terminators pass.
        if (!password.matches("^.{6,30}$")) {
            return false;
        }

        return true;
    }

    public static boolean isNotBlank(String str) {

        return !isNullOrBlank(str);
    }

    public static boolean isValidLength(String name){

        if (isNullOrBlank(name)) {
            return false;
        }

        // The weighted count runs only when the plain length falls outside 6 to 24, and each
        // character above \xff adds one more; "张三" counts 4 and fails, while "张三李" counts 6 and
        // passes.
        if (!name.matches("^.{6,24}$")) {
            int num = name.length();
            Matcher m = Pattern.compile("[^\\x00-\\xff]").matcher(name);//非单字节字符（如中文）按两个字符计
            while (m.find()) {
                num++;
            }

            return num >= 6 && num <= 24;
        }

        return true;
    }

    public static boolean isNullOrBlank(String str){

        if (str == null) {
            return true;
        }

        if (str.isEmpty()) {
            return true;
        }

        // Whitespace-only strings count as blank, since trim removes every character up to space.
        if (str.trim().isEmpty()) {
            return true;
        }

        return false;
    }


}
