/*
 * Maps frame tags to string resource ids for display labels, and returns 0 for any tag that is not
 * listed. getEffectName covers frame0 to frame9 with matching frame strings. getBlendingName
 * covers frame0 to frame4 and has its own labels for 1 to 4.
 */
package com.velneria.technologies.general.FotoCut.adapters;

import com.velneria.technologies.general.FotoCut.R;

public class CamUtil {
	public static int getEffectName(String tag) {
		int re = 0;
		// A switch on a String throws NullPointerException for a null tag.
		switch (tag) {

		case "frame0":
			re = R.string.frame0;
			break;
		case "frame1":
			re = R.string.frame1;
			break;
		case "frame2":
			re = R.string.frame2;
			break;
		case "frame3":
			re = R.string.frame3;
			break;
		case "frame4":
			re = R.string.frame4;
			break;
		case "frame5":
			re = R.string.frame5;
			break;
		case "frame6":
			re = R.string.frame6;
			break;
		case "frame7":
			re = R.string.frame7;
			break;
		case "frame8":
			re = R.string.frame8;
			break;
		case "frame9":
			re = R.string.frame9;
			break;
		}
		return re;
	}

	public static int getBlendingName(String tag) {
		int re = 0;
		switch (tag) {
		case "frame0":
			re = R.string.frame0;
			break;
		case "frame1":
			re = R.string.f1;
			break;
		case "frame2":
			re = R.string.f2;
			break;
		case "frame3":
			re = R.string.f3;
			break;
		case "frame4":
			// frame4 maps to the color label instead of an f-numbered string.
			re = R.string.color;
			break;
		}
		return re;
	}
}
