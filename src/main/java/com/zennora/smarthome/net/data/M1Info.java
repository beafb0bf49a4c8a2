package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * M1 state held by a ManageDevice. Nothing reads or writes its content yet. Serializable
 * because the Serializable ManageDevice holds it.
 */
public class M1Info implements Serializable {

	private static final long serialVersionUID = 1220383512939970580L;
}
