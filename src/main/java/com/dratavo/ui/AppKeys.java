/*
 * Holds the string keys and values that screens share for passing and storing the chosen gender.
 */
package com.dratavo.ui;

public class AppKeys {

    public  static  String EXTRA_GENDER = "gender";
    public  static  String GENDER_MALE = "male";
    public  static  String GENDER_FEMALE = "female";
    public static String PREFS_NAME = "MIFFITO";

}
