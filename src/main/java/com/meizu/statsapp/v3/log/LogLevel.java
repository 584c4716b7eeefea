/*
 * Severity levels, lowest first; Logger filters by comparing their ordinals.
 */
package com.meizu.statsapp.v3.log;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NULL;
}
