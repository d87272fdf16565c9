package com.elmevia.android.ui.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elmevia.android.activity.WebActivity;
import com.elmevia.android.ui.component.value.FieldValue;

/**
 * Opens a field value's link: app links (such as app://dd/...) through their intent filters,
 * other links in the web screen.
 */
class FieldClickListener implements View.OnClickListener {

    private final FieldComponentView owner;
    private final FieldValue value;

    FieldClickListener(FieldComponentView owner, FieldValue value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        Context context = owner.getContext();
        Uri uri = Uri.parse(value.getLink());
        if ("app".equals(uri.getScheme())) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
        } else {
            context.startActivity(new Intent(context, WebActivity.class).putExtra("url", value.getLink()));
        }
    }
}
