/*
 * Stand-in for MMKV's log level (com.tencent:mmkv resolves but its native library can't run on the
 * JVM): the levels the stand-in MMKV logs at.
 */
package com.tencent.mmkv;

/**
 * Unlike MMKV, which also has LevelWarning, LevelError and LevelNone.
 */
public enum MMKVLogLevel {
  LevelDebug, LevelInfo
}
