package com.dratavo.utils;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class GenericFileProvider extends android.support.v4.b.b {
}
