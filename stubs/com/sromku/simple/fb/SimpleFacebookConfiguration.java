package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

/**
 * Stand-in for SimpleFacebook's configuration and its Builder. There is no service to configure,
 * so the settings are not kept.
 */
public class SimpleFacebookConfiguration {

	public static class Builder {

		public Builder setAppId(String appId) {
			return this;
		}

		public Builder setNamespace(String namespace) {
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration();
		}
	}
}
