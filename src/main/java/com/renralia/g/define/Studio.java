/*
 * Lists three studios, each holding a fixed suffix returned by getFooter.
 */
package com.renralia.g.define;

public enum Studio {
	JAPAN(""),
	EBISU("_en"),
	SF("_sf");

	private String footer;

	Studio(String footer) {
		this.footer = footer;
	}

	public String getFooter() {
		return this.footer;
	}
}
