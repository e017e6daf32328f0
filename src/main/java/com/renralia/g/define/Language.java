/*
 * Adapts a message name to the language: JAPANESE returns it unchanged, while ENGLISH appends the
 * footer of define.STUDIO.
 */
package com.renralia.g.define;

public enum Language {
	JAPANESE(0) {
		@Override
		public String getMessageName(String msgName) {
			return msgName;
		}
	},
	ENGLISH(1) {
		@Override
		public String getMessageName(String msgName) {
			// For example, if define.STUDIO is SF, "title" becomes "title_sf".
			return msgName + define.STUDIO.getFooter();
		}
	};

	private int code;

	Language(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}

	abstract public String getMessageName(String msgName);
}
