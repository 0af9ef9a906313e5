/*
 * Sends one foot-measurement photo to the remote measure endpoint as a multipart POST and returns
 * the response body text; the form fields give the reference size, the device, the tilt angle and
 * the language.
 */
package com.dratavo.network;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class MeasureRequest {

    /**
     * Blocks on network I/O, so on Android it must run off the main thread; the image is read
     * fully into memory, and an HTTP error response comes back as the IOException thrown by
     * MultipartRequest.execute.
     */
    public static String requestMeasurement(File measurementFile, float tiltAngle) throws IOException {
        String language =Locale.getDefault().getLanguage();

        if (!language.equalsIgnoreCase("") && !language.equalsIgnoreCase("")){
            language = "";
        }
        Log.e("TAG"," language"+language);
        Log.e("Angle:",""+tiltAngle);

        return new MultipartRequest("https://measure.example/measure2dSync")
                .addHeader("x-api-key", IoUtils.decode("", "", "", 25))
                .addField("referenceWidth", "210")
                .addField("referenceHeight", "297")
                .addField("deviceManufacturer", Build.MANUFACTURER)
                .addField("deviceModel", Build.MODEL)
                .addField("approximateTiltAngle", String.valueOf(tiltAngle))
                .addField("maxSideLength", String.valueOf(0.8f))
                .addField("language", language)
                .addFileFromFile("image", "image/jpeg", "image.jpg", measurementFile)
                .execute();
    }
}
