package com.velneria.technologies.general.SnowCommon.common.util;

import com.velneria.technologies.general.SnowCommon.client.model.CollectionModel;
import com.velneria.technologies.general.SnowCommon.common.PhotoEditResult;

/**
 * The item and the edit result that the share screens work on.
 */
public class SnowCommonUtil {
	/**
	 * Process-wide state shared by all share screens. model starts as null.
	 */
	public static CollectionModel model;
	public static PhotoEditResult result = new PhotoEditResult();
}
