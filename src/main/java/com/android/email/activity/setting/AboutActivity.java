/*
 * Shows an about screen with the installed version name and four tappable rows. onCreate drops the
 * title bar, sets the layout and calls initViews. initViews looks up the rows, fills in the
 * version text and sends every click to the one onClick switch. That switch uses the view id to
 * choose between an update check through the update library and opening a URL string resource in a
 * viewer activity.
 */
package com.android.email.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.Utility;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends Activity implements View.OnClickListener {
	private TextView versionText;
	private TextView checkUpdateView;
	private View homepageItem;
	private View termsItem;
	private View privacyItem;

	/**
	 * Starts the screen with an explicit intent that carries no extras.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the platform throws if they are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {
		versionText = UiUtilities.findViewOrThrow(this, R.id.version_text);
		checkUpdateView = UiUtilities.findViewOrThrow(this, R.id.check_new_version);
		homepageItem = UiUtilities.findViewOrThrow(this, R.id.homepage_item);
		termsItem = UiUtilities.findViewOrThrow(this, R.id.term_item);
		privacyItem = UiUtilities.findViewOrThrow(this, R.id.privacy_item);
		versionText.setText(getVersionName());
		checkUpdateView.setOnClickListener(this);
		homepageItem.setOnClickListener(this);
		termsItem.setOnClickListener(this);
		privacyItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.check_new_version:
			checkForUpdate();
			break;

		case R.id.homepage_item:
			openUrl(getString(R.string.homepage_url));
			break;

		case R.id.term_item:
			openUrl(getString(R.string.term_url));
			break;

		case R.id.privacy_item:
			openUrl(getString(R.string.privacy_url));
			break;
		}
	}

	private void checkForUpdate() {
		UmengUpdateAgent.a(false);

		UmengUpdateAgent.b(false);

		UmengUpdateAgent.a(new UmengUpdateListener() {
			@Override
			public void a(int updateStatus, UpdateResponse updateInfo) {
				// Only status codes 0 to 3 are handled; any other code leaves the screen unchanged
				// with no message.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.a(AboutActivity.this, updateInfo);
					break;
				case 1: // has no update
					showMessage(R.string.no_new_version_hint);
					break;
				case 2: // none wifi
					showMessage(R.string.update_failed_hint);
					break;
				case 3: // time out
					showMessage(R.string.update_timeout_hint);
					break;
				}
			}
		});

		UmengUpdateAgent.a(this);

	}

	private void showMessage(int resId) {
		Utility.showToast(this, resId);
	}

	private void openUrl(String url) {
		Uri link = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, link));
	}

	/**
	 * Never returns null: a failed package lookup or a null or empty version name both give "".
	 */
	private String getVersionName() {
		String versionName = "";

		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			// TextUtils.isEmpty is true for null as well, so a missing version name shows as an
			// empty label rather than "null".
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
