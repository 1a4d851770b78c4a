/*
 * Stand-in for Feed of the Simple Facebook library (com.sromku.simple.fb), which no package registry
 * serves. Only the members the app calls: a feed post built field by field into the Graph API
 * parameters of a /me/feed post.
 */
package com.sromku.simple.fb.entities;

import android.os.Bundle;

public class Feed {

	private final Bundle bundle;

	private Feed(Builder builder) {
		bundle = builder.bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public static class Builder {
		private final Bundle bundle = new Bundle();

		public Builder setName(String name) {
			bundle.putString("name", name);
			return this;
		}

		public Builder setDescription(String description) {
			bundle.putString("description", description);
			return this;
		}

		public Builder setLink(String link) {
			bundle.putString("link", link);
			return this;
		}

		public Builder setPicture(String picture) {
			bundle.putString("picture", picture);
			return this;
		}

		public Builder setCaption(String caption) {
			bundle.putString("caption", caption);
			return this;
		}

		public Builder setPrivacy(Privacy privacy) {
			bundle.putString("privacy", privacy.getJSONString());
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
