package com.zennora.smarthome.common;

/**
 * Unit for passing raw data through to devices. LoginUnit only creates one and keeps it; no
 * member of it is used anywhere, so it has none.
 */
public class DataPassthroughtUnit {

}
