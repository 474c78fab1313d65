/*
 * Integer codes for five social sharing platforms, numbered from 1 to 5.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

public class PlatformConstants {
    public static int sinaweibo = 1;
    public static int wechat = 2;
    public static int twitter = 3;
    public static int facebook = 4;
    public static int qq = 5;
}
