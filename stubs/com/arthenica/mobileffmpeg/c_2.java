// Stand-in for mobile-ffmpeg's log Level enum (obfuscated name c_2).
package com.arthenica.mobileffmpeg;

public enum c_2 {
    AV_LOG_PANIC, AV_LOG_FATAL, AV_LOG_ERROR, AV_LOG_WARNING, AV_LOG_INFO, AV_LOG_VERBOSE, AV_LOG_DEBUG, AV_LOG_TRACE
}
