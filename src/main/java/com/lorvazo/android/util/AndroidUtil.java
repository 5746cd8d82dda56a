/*
 * Places a phone call by parsing the number into a tel: URI and starting an ACTION_CALL activity
 * from the given context with a background extra set to true.
 */
package com.lorvazo.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidUtil {

    public static void restart() {

    }

    public static void call(Context context,String phoneNum,boolean optimize) {
        // The number is appended after tel: as given, with no encoding.
        Uri mUri=Uri.parse("tel:" + phoneNum);//拨打电话：tel:    打开网页：http://
        Intent mIntent = new Intent(Intent.ACTION_CALL, mUri);
        mIntent.putExtra("background", true);
        context.startActivity(mIntent);
    }
}
