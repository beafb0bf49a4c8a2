package com.zennora.smarthome.data;

import java.io.Serializable;

/**
 * Gateway information held by a ManageDevice. Nothing reads or writes its content yet. It is
 * Serializable because the Serializable ManageDevice holds it.
 */
public class GreeGatewayDoAcInfo implements Serializable {

	private static final long serialVersionUID = 5121496087264013538L;
}
