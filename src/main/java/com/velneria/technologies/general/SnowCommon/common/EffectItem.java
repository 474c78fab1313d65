/*
 * Pairs an effect's name with an integer type code, both default until set.
 */
package com.velneria.technologies.general.SnowCommon.common;

public class EffectItem {
	private String effectName;
	private int effectType;

	public String getEffectName() {
		return effectName;
	}

	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}

	public int getEffectType() {
		return effectType;
	}

	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}

}
