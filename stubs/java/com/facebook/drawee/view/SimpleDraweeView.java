// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee.view.SimpleDraweeView): the native
// image pipeline does not load on the JVM (see Fresco), so this view shows the picture at a URI
// through the served Picasso, which the app also uses to fill these views.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            setImageDrawable(null);
            return;
        }
        Picasso.with(getContext()).load(uriString).into(this);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }
}
