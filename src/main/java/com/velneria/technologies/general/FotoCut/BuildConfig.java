package com.velneria.technologies.general.FotoCut;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
