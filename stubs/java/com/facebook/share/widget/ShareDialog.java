// Stand-in for the Facebook SDK's ShareDialog, a sign-in service that is not rebuilt here: show()
// opens the web share page for the link content as an ACTION_VIEW intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Uri.Builder page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("title", content.contentTitle)
                .appendQueryParameter("description", content.contentDescription)
                .appendQueryParameter("picture", String.valueOf(content.imageUrl))
                .appendQueryParameter("quote", content.quote);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
    }
}
