/*
 * Shared message texts. The fields are static but not final, so any code can reassign them.
 */
package com.velneria.technologies.general.SnowCommon.view.ui;

public class MessageConstantsUtil {

    public static String MESSAGE_UNAUTHORIZE = "unauthorize error,please login";
    
    public static String MESSAGE_NO_NETWORK =  "network can not access";
}
