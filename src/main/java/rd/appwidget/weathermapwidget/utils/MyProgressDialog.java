/*
 * A ProgressDialog whose content is a bare ProgressBar centered in a RelativeLayout. The bar is
 * created in the constructor and attached in onCreate after super.onCreate has built the default
 * layout, so the setContentView call here replaces that layout.
 */
package rd.appwidget.weathermapwidget.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MyProgressDialog extends ProgressDialog{

    private ProgressBar pb;

    public MyProgressDialog(Context context) {
        super(context);
        pb = new ProgressBar(getContext());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(pb, rlp);
        setContentView(rl);
    }

}
