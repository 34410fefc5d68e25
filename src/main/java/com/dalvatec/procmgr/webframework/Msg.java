/*
 * Message keys for this package, where each integer constant indexes the values array of key
 * names, which getContents returns to the localized string map for the chosen locale.
 */
package com.dalvatec.procmgr.webframework;

import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.LocalizedStringMap;

import java.util.Locale;

public class Msg extends LocalizedStringMap {

	public static final DynamicLocalMsg def =
		new DynamicLocalMsg("com.dalvatec.procmgr.webframework");

	public static final String pkgName = "com.dalvatec.procmgr.webframework";
	/**
	 * Each constant must equal its key's position in values; for example expNotCdoOrCdoColCN = 1
	 * selects "expNotCdoOrCdoCol".
	 */
	public static final int expCouldNotTestIdCN = 0;
	public static final int expNotCdoOrCdoColCN = 1;

	public static final String [] values =
	{
		"expCouldNotTestId",
		"expNotCdoOrCdoCol",
	};

	public Msg(Locale locale) {
		super(com.dalvatec.procmgr.webframework.Msg.class, locale);
	}

	public java.lang.String [] getContents() {
		return values;
	}

}
