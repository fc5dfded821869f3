// Stand-in for ShareSDK OnekeyShare: show(context) hands the share on to Android's ACTION_SEND chooser
// (subject = title, text = text, link and image link; chooser title = site name).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title, titleUrl, text, imageUrl, url, site, siteUrl;

	public void disableSSOWhenAuthorize() {
		// Nothing to turn off: sharing goes through Android's own apps, no platform authorization (SSO or web) takes place.
	}

	public void setTitle(String title) { this.title = title; }

	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

	public void setText(String text) { this.text = text; }

	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

	public void setUrl(String url) { this.url = url; }

	public void setSite(String site) { this.site = site; }

	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

	public void show(Context context) {
		// Only one link is shared (url, else titleUrl, else siteUrl), and the image link goes as
		// text, not as an image, unlike OnekeyShare.
		String link = url != null ? url : titleUrl != null ? titleUrl : siteUrl;
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		for (String s : new String[] { link, imageUrl })
			if (s != null && s.length() > 0) body.append(body.length() == 0 ? "" : "\n").append(s);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body.toString());
		if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
		Intent chooser = Intent.createChooser(send, site != null ? site : "分享");
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
