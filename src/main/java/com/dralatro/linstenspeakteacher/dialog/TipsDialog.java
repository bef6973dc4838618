/*
 * Two-choice tips dialog that keeps its text, button labels, visibilities and width flag in
 * fields, so they can be set before the views exist. onCreate, run on the first show, inflates the
 * layout and applies the stored values. Later setters write both the field and the view. Both
 * buttons forward to one optional listener, and neither dismisses the dialog.
 */
package com.dralatro.linstenspeakteacher.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralatro.linstenspeakteacher.R;

/**
 * 提示弹窗, 包含二选。
 */
public class TipsDialog extends BaseDialog {
	private String TAG = "TipsDialog";

	protected TextView titleView;
	protected TextView tipsView;
	protected TextView negativeButton;
	protected TextView positiveButton;
	
	protected String title = null;
	protected String tips = null;
	protected String negative = null;
	protected String positive = null;
	private int negativeButtonVisibility = View.VISIBLE;
	private int positiveButtonVisibility = View.VISIBLE;
	private OnButtonClickListener listener;
	private boolean defaultWidth = true;
	private String tag;

	public interface OnButtonClickListener {
		void OnNegativeClick();

		void OnPositiveClick();
	}

	public TipsDialog(Context context) {
		super(context);
	}

	public TipsDialog(Context context, String tips) {
		super(context);
		this.tips = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(R.color.transparent);

		setContentView(R.layout.dialog_exit_tips);
		titleView = findViewById(R.id.title);
		tipsView = findViewById(R.id.tips);
		negativeButton = findViewById(R.id.negative);
		positiveButton = findViewById(R.id.positive);
		// The title is made visible only when one was set; otherwise the layout's own visibility
		// is kept.
		if (title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (tips != null) {
			tipsView.setText(tips);
		}
		// Null labels keep the layout's default button text.
		if (negative != null) {
			negativeButton.setText(negative);
		}

		if (positive != null) {
			positiveButton.setText(positive);
		}
		negativeButton.setVisibility(negativeButtonVisibility);
		negativeButton.setOnClickListener( v->{
			if (listener != null) {
				listener.OnNegativeClick();
			}
		});

		positiveButton.setVisibility(positiveButtonVisibility);
		positiveButton.setOnClickListener(v->{
			if (listener != null) {
				listener.OnPositiveClick();
			}
		});

		// The width flag is read only here, so setDefaultWidth must be called before the first
		// show. When true, the window becomes 80% of screen width, for example 576 px on a 720 px
		// screen; false leaves the window's existing size.
		if (defaultWidth) {
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			int width = getContext().getResources().getDisplayMetrics().widthPixels;
			lp.width = (int) (width * 0.8);
			dialogWindow.setAttributes(lp);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		// A null title is stored but neither shown nor used to hide the view.
		if (titleView != null && title != null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	public void setTips(String tips) {
		// Unlike setTitle, a null value is passed through to the view, which then shows empty
		// text.
		this.tips = tips;
		if (tipsView != null) {
			tipsView.setText(tips);
		}
	}

	public void setNegative(String negative) {
		this.negative = negative;
		if (negativeButton != null) {
			negativeButton.setText(negative);
		}
	}

	public void setPositive(String positive) {
		this.positive = positive;
		if (positiveButton != null) {
			positiveButton.setText(positive);
		}
	}

	public TextView getTipsView() {
		return tipsView;
	}

    public TextView getTitleView() {
        return titleView;
    }

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; the value is stored so onCreate applies it if the
	 * views are not built yet.
	 */
	public void setNegativeVisibility(int visibility) {
		this.negativeButtonVisibility = visibility;
		if (negativeButton != null) {
			negativeButton.setVisibility(visibility);
		}
	}

	public void setPositiveVisibility(int visibility) {
		this.positiveButtonVisibility = visibility;
		if (positiveButton != null) {
			positiveButton.setVisibility(visibility);
		}
	}

	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The tag is a free string kept for the caller; nothing in this class reads it.
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isDefaultWidth() {
		return defaultWidth;
	}

	public void setDefaultWidth(boolean defaultWidth) {
		this.defaultWidth = defaultWidth;
	}
}
