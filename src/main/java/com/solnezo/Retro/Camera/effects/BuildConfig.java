package com.solnezo.Retro.Camera.effects;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
