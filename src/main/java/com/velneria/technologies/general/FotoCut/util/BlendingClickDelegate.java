/*
 * Callback that BlendingView calls with the code of the tapped blending button.
 */
package com.velneria.technologies.general.FotoCut.util;

public interface BlendingClickDelegate {
    public abstract void doBlendingClick(int type);
}
