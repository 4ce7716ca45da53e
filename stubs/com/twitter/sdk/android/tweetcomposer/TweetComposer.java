// Stand-in for the Fabric TweetComposer kit: its Builder makes an ACTION_SEND Intent with the text, link and image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

	public static class Builder {

		private String text;
		private URL url;
		private Uri image;

		public Builder(Context context) {
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public Intent createIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			StringBuilder body = new StringBuilder(text == null ? "" : text);
			if (url != null)
				body.append(body.length() > 0 ? " " : "").append(url);
			intent.putExtra(Intent.EXTRA_TEXT, body.toString());
			if (image != null) {
				intent.putExtra(Intent.EXTRA_STREAM, image);
				intent.setType("image/*");
			} else {
				intent.setType("text/plain");
			}
			return intent;
		}
	}
}
