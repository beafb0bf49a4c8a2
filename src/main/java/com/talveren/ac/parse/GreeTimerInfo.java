package com.talveren.ac.parse;

/**
 * Type of the native {@code GreeAcParse} library's signatures only; nothing in the app reads or
 * writes its members, so it has none.
 */
public class GreeTimerInfo {
}
