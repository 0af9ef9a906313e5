/*
 * Plain serializable record of one stored profile with every value kept as a string; ProfileList
 * counts a profile as main only when main equals "true" ignoring case.
 */
package com.dratavo.model;

import java.io.Serializable;

/**
 * One stored measurement profile, as ContactDatabase reads it back.
 */
public class Contact implements Serializable {
    public String dratavoId;
    public String name;
    public String gender;
    public String leftFootLength;
    public String leftFootWidth;
    public String rightFootLength;
    public String rightFootWidth;
    public String main;
    public String mode;
    public String processingId;
    public String profileurl;
}
