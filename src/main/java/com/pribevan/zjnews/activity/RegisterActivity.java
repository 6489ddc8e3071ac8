/*
 * Registration screen that checks the user name, password, confirmation and phone locally, then
 * sends a register request in the background. On success it stores the returned user info and
 * closes. checkInput copies the field text into member strings and replaces the password with its
 * MD5 hash only when every check passes. RegisterTask reads those strings in onPreExecute, so it
 * may start only after checkInput returns true. Night mode shows the front overlay and an opaque
 * background.
 */
package com.pribevan.zjnews.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.pribevan.zjnews.R;
import com.pribevan.zjnews.common.AppContents;
import com.pribevan.zjnews.common.Settings;
import com.pribevan.zjnews.net.data.LoginResult;
import com.pribevan.zjnews.net.data.RegisterParam;
import com.pribevan.zjnews.util.CommonUtils;

public class RegisterActivity extends BaseActivity {

	private EditText mUserName;
	private EditText mPassword;
	private EditText mPhoneNumber;
	private EditText mPasswordConfirm;

	private ProgressDialog mProgressDialog;
	private Button mBack;
	private Button mSubmit;

	private LinearLayout mFrontLayout;
	private LinearLayout mRegisterLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		findViews();
		setOnClickListeners();
	}

	private void findViews() {
		mUserName = (EditText) findViewById(R.id.register_username);
		mPassword = (EditText) findViewById(R.id.register_password);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mPhoneNumber = (EditText) findViewById(R.id.register_phone);
		mPasswordConfirm = (EditText) findViewById(R.id.register_password_confirm);
		mSubmit = (Button) findViewById(R.id.register_button);
		mBack = (Button) findViewById(R.id.back);
		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		// Night mode shows the overlay on an opaque background; otherwise the background gets
		// alpha 00 (transparent) and the overlay is removed from layout.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mRegisterLayout.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			mRegisterLayout.setBackgroundColor(Color.parseColor("#002a2836"));
			mFrontLayout.setVisibility(View.GONE);
		}
	}

	private void setOnClickListeners() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is checked before the network state, and the task starts only when both
				// pass; otherwise a toast explains why.
				if (checkInput()) {
					if (CommonUtils.checkNetworkState(RegisterActivity.this)) {
						new RegisterTask().execute();
					} else {
						Toast.makeText(RegisterActivity.this,
								R.string.err_network, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		// Tapping the name, password or phone field clears it; the confirmation field has no such
		// listener.
		mUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserName != null) {
					mUserName.setText("");
				}
			}
		});
		mPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPassword != null) {
					mPassword.setText("");
				}
			}
		});
		mPhoneNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoneNumber != null) {
					mPhoneNumber.setText("");
				}
			}
		});
	}

	/**
	 * Written by checkInput and read by RegisterTask.onPreExecute; after a passing check, password
	 * holds the hash, not the typed text.
	 */
	private String loginname;
	private String password;
	private String passwordConfirm;
	private String phone;

	/**
	 * Checks run in order and stop at the first failure with a toast, returning true only when all
	 * pass. Name must be 2–10 chars, password 6–20, phone exactly 11 chars (length only). Example:
	 * "ab", a 6-char password, a matching confirmation and an 11-char phone give true; "a" gives
	 * the name-length toast.
	 */
	protected boolean checkInput() {
		boolean ret = false;
		loginname = mUserName.getText().toString();
		password = mPassword.getText().toString();
		passwordConfirm = mPasswordConfirm.getText().toString();
		phone = mPhoneNumber.getText().toString();
		if (loginname.length() == 0) {
			Toast.makeText(RegisterActivity.this, R.string.login_error_username,
					Toast.LENGTH_SHORT).show();
		} else if (loginname.length() < 2 || loginname.length() > 10) {
			Toast.makeText(RegisterActivity.this,
					R.string.login_error_username_length, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (password.length() == 0) {
				Toast.makeText(RegisterActivity.this,
						R.string.login_error_password, Toast.LENGTH_SHORT)
						.show();
			} else if (password.length() < 6 || password.length() > 20) {
				Toast.makeText(RegisterActivity.this,
						R.string.login_error_password_length,
						Toast.LENGTH_SHORT).show();
			} else {
				// The confirmation is compared against the plain password, before hashing.
				if (!password.equals(passwordConfirm)) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_error_password_confirm,
							Toast.LENGTH_SHORT).show();
				} else {
					if (phone.length() == 0) {
						Toast.makeText(RegisterActivity.this,
								R.string.register_error_phone,
								Toast.LENGTH_SHORT).show();
					} else if (phone.length() != 11) {
						Toast.makeText(RegisterActivity.this,
								R.string.register_error_phone_length,
								Toast.LENGTH_SHORT).show();
					} else {
						// The hash is applied only after every check passes; each submit re-reads
						// the field first, so a retry never hashes twice.
						password = CommonUtils.MD5(password);
						ret = true;
					}

				}
			}
		}
		return ret;
	}

	class RegisterTask extends AsyncTask<Void, Void, LoginResult> {
		private RegisterParam mRequest;

		@Override
		protected void onPreExecute() {
			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(RegisterActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// The request is built on the UI thread from the member strings set by checkInput.
			mRequest = new RegisterParam();
			mRequest.setAction("REGISTER");
			mRequest.setLoginname(loginname);
			mRequest.setPassword(password);
			mRequest.setPhone(phone);
			mRequest.setSiteid("1");
			System.out.println(loginname);
			super.onPreExecute();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			// Runs the HTTP call off the UI thread; onPostExecute treats a null result as a
			// network failure.
			final JSONAccessor ja = new JSONAccessor(RegisterActivity.this, 1);
			return ja.execute(
					"http://api.example:82/service/UserServlet", mRequest,
					LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			if (result != null) {
				// Code 1 means success; any other code shows the server's own message.
				if (1 == result.getCode()) {
					// registration succeeded
					AppContents.getUserInfo().saveUserInfo(result.getUserInfo());
					Toast.makeText(RegisterActivity.this,
							R.string.reg_success, Toast.LENGTH_SHORT).show();
					RegisterActivity.this.finish();
				} else {
					// registration failed
					Toast.makeText(RegisterActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this,
						R.string.prompt_cannot_access_network_tryagain_later,
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on every path, whether success, server error or null result.
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
