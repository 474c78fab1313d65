/*
 * Shows an error message as a long toast, except for the unauthorized message, which produces no
 * toast.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.widget.Toast;

import com.velneria.technologies.general.SnowCommon.view.ui.MessageConstantsUtil;

public class HandlerErrorUtil {

    /**
     * Handler error
     * @param message message content
     * @param context
     */
    public static void handlerError(String message, Context context){
        // equals is called on message, so a null message throws NullPointerException.
        if (message.equals(MessageConstantsUtil.MESSAGE_UNAUTHORIZE)) {
            context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

}
