package com.velneria.technologies.general.FotoCut;

import com.velneria.technologies.general.SnowCommon.WechatShareActivity;

/**
 * Subclass of WechatShareActivity that adds nothing and inherits all its behavior.
 */
public class CamWeChat extends WechatShareActivity {

}
