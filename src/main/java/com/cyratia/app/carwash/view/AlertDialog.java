package com.cyratia.app.carwash.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;

/**
 * The app's own dialog: an icon, a title, a message and up to two buttons. The negative button
 * stays hidden until setNegativeButton is called. A button's listener decides whether the
 * dialog is dismissed.
 */
public class AlertDialog extends Dialog {

    ImageView icon_iv;
    TextView title_tv, message_tv;
    Button positive_btn, negative_btn;

    public AlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);

        icon_iv = (ImageView) findViewById(R.id.alert_dialog_icon);
        title_tv = (TextView) findViewById(R.id.alert_dialog_title);
        message_tv = (TextView) findViewById(R.id.alert_dialog_message);
        positive_btn = (Button) findViewById(R.id.alert_dialog_positive_button);
        negative_btn = (Button) findViewById(R.id.alert_dialog_negative_button);
    }

    public void setIcon(int resourceID) {
        icon_iv.setImageResource(resourceID);
    }

    /**
     * Shown in the dialog's own title view (the window has no title bar).
     */
    @Override
    public void setTitle(CharSequence title) {
        title_tv.setText(title);
    }

    public void setMessage(String message) {
        message_tv.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive_btn.setText(text);
        positive_btn.setOnClickListener(listener);
        positive_btn.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative_btn.setText(text);
        negative_btn.setOnClickListener(listener);
        negative_btn.setVisibility(View.VISIBLE);
    }
}
