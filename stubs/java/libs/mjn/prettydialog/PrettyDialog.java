/*
 * Stand-in for the PrettyDialog library (libs.mjn.prettydialog is not served here): a small
 * working dialog that shows an icon, a title, a message and one button per addButton, each button
 * running its callback. Colours are colour resource ids.
 */
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * This stub builds its views in code, with padding in raw pixels, instead of using the library's
 * own styled layout.
 */
public class PrettyDialog extends Dialog {

    private final LinearLayout mLayout;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mMessage;

    public PrettyDialog(Context context) {
        super(context);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLayout.setPadding(32, 32, 32, 32);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mMessage = new TextView(context);
        mLayout.addView(mIcon);
        mLayout.addView(mTitle);
        mLayout.addView(mMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
    }

    public PrettyDialog setIcon(int drawableId) {
        mIcon.setImageResource(drawableId);
        return this;
    }

    public PrettyDialog setIconTint(int colorId) {
        mIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorId)));
        return this;
    }

    public PrettyDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public PrettyDialog setTitleColor(int colorId) {
        mTitle.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public PrettyDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public PrettyDialog setMessageColor(int colorId) {
        mMessage.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public PrettyDialog addButton(String text, int textColorId, int backgroundColorId,
                                  PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), textColorId));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorId));
        button.setOnClickListener(v -> callback.onClick());
        mLayout.addView(button);
        return this;
    }
}
