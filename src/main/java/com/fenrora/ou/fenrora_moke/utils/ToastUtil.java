/*
 * Shows messages in one shared toast with a custom layout. Every display is posted to the main
 * looper, so callers on any thread can use it. The toast and its text view are built the first
 * time a message is shown and then reused, so a new message replaces the text of the current toast
 * instead of queueing another one. Both display paths take the same lock before they touch the
 * shared fields, and cancel hides whatever toast already exists.
 */
package com.fenrora.ou.fenrora_moke.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrora.ou.fenrora_moke.MMApplication;
import com.fenrora.ou.fenrora_moke.R;

public class ToastUtil {

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * called showMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created inside the first posted Runnable and never reset, so textView is always set together
     * with it.
     */
    private static Toast toast = null;

    private static TextView textView = null;

    private static Object synObj = new Object();

    public static void showMessage(final String msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    /**
     * The int is a string resource id, because this ends in TextView.setText(int) in the
     * two-argument overload.
     */
    public static void showMessage(final int msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final CharSequence msg, final int len) {

        // A null or empty String is only logged and never posted.
        if (msg != null && !msg.equals("")) {

            /**
             * 通过handler结合同步，防止toast重复显示
             */
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (synObj) {
                        if (toast == null) {
                            // Uses the application context, so the toast does not hold a reference
                            // to any activity.
                            toast = new Toast(MMApplication.getInstance());
                            View view = LayoutInflater.from(MMApplication.getInstance()).inflate(R.layout.view_toast, null);
                            textView = (TextView) view.findViewById(R.id.tips_msg);
                            toast.setView(view);
                            toast.setGravity(0, 0, 0);
                        }

                        textView.setText(msg);
                        toast.setDuration(len);
                        toast.show();
                    }
                }
            });


        } else {
            LogUtil.w("[ToastUtil] response message is null.");
        }

    }

    /**
     * Unlike the CharSequence overload, there is no null or empty check here, because msg is a
     * resource id.
     */
    public static void showMessage(final int msg, final int len) {

        /**
         * 通过handler结合同步，防止toast重复显示
         */
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    if (toast == null) {
                        toast = new Toast(MMApplication.getInstance());
                        View view = LayoutInflater.from(MMApplication.getInstance()).inflate(R.layout.view_toast, null);
                        textView = (TextView) view.findViewById(R.id.tips_msg);
                        toast.setView(view);
                        toast.setGravity(0, 0, 0);
                    }

                    textView.setText(msg);
                    toast.setDuration(len);
                    toast.show();
                }
            }
        });

    }

    /**
     * Reads toast outside the lock and off the handler: before the first posted Runnable has run
     * it does nothing, and a show that is already posted still appears after this call.
     */
    public static void cancel(){
        if (toast != null){
            toast.cancel();
        }
    }
}
