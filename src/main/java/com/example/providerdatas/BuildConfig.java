package com.example.providerdatas;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
