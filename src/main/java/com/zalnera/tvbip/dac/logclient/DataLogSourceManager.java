/*
 * Process-wide registry of log sources keyed by name, reached through the single enum constant
 * INSTANCE. A static block seeds four sources (Box, UserAction, OttMarket, Login), choosing their
 * base URLs by BipKeyLogManager.isCIBN() at class load. Callers can add sources under new names
 * only, swap a registered source's base URL, and look sources up by name. The mutating methods
 * return the instance for chaining.
 */
package com.zalnera.tvbip.dac.logclient;

import com.zalnera.tvbip.keylog.BipKeyLogManager;

import java.util.HashMap;

public enum DataLogSourceManager {
	INSTANCE;
	private static HashMap<String, DataLogSource> sSources = new HashMap<String, DataLogSource>();
	static {
		//Box
		DataLogSource ds = new DataLogSource(BipKeyLogManager.isCIBN() ? "http://box.data.partner.example/1.html?" : "http://box.data.vendor.example/1.html?", "BOX_KEY_PLACEHOLDER", "Box");
		sSources.put("Box", ds);
		//UserAction
		ds = new DataLogSource(BipKeyLogManager.isCIBN()
                               ? "http://action.data.partner.example/appevent/1.html?key=UserAction&data="
                               : "http://action.data.vendor.example/appevent/1.html?key=UserAction&data=", 
                               "USER_ACTION_KEY_PLACEHOLDER", "UserAction");
        sSources.put("UserAction", ds);
        //OttMarket
        ds = new DataLogSource(BipKeyLogManager.isCIBN()
                               ? "http://ottmarket.data.partner.example/1.html?"
                               : "http://ottmarket.data.vendor.example/1.html?", 
                               "OTT_MARKET_KEY_PLACEHOLDER", "OttMarket");
        sSources.put("OttMarket", ds);
        //Login
        ds = new DataLogSource("http://passport.example/login/1.html?", "LOGIN_KEY_PLACEHOLDER", "Login");
        sSources.put("Login", ds);
	}
	
	public DataLogSourceManager addLogSource(String name, String baseUrl, String key, DataLogSourceKind kind)
	{
		// A name already present is left as is, so a second add with another URL or key has no
		// effect.
		if (!sSources.containsKey(name)) {
			DataLogSource ds = new DataLogSource(baseUrl, key, kind, name);
			sSources.put(name, ds);
		}
		return this;
	}
	
	public DataLogSourceManager addLogSource(String name, String baseUrl, String key)
	{
		return addLogSource(name, baseUrl, key, DataLogSourceKind.Normal);
	}
	
	public DataLogSourceManager updateLogSource(String name, String baseUrl) {
		DataLogSource ds = pickLogSource(name);
		if (ds != null) {
			ds.updateBaseUrl(baseUrl);
			// ds came from the map and was changed in place, so this put reinserts the same
			// object; an unknown name is ignored.
			sSources.put(name, ds);
		}
		return this;
	}
	
	public DataLogSource pickLogSource(String name)
	{
		// Returns null for a name that was never registered.
		return sSources.get(name);
	}
}
