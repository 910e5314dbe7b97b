/*
 * Shows toasts through one shared static Toast, cancelling whichever toast was shown last before
 * creating the new one, so rapid calls replace the visible message instead of queuing behind it.
 */
package com.telvitix.weasyconfig.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast mToast;
    public static void showShortToast(Context context,String str){
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(context,str,Toast.LENGTH_SHORT);
        mToast.show();
    }
    public static void showLongToast(Context context,String str){
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(context,str,Toast.LENGTH_LONG);
        mToast.show();
    }
}
