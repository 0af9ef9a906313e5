/*
 * Extends the support library FileProvider with no changes, so all of its behavior comes from the
 * base class.
 */
package com.dratavo.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
