/*
 * Checks the typed name and password locally, hashes the password and sends a Login request from a
 * background task. A result with code 1 stores the returned user through AppContents; any other
 * result keeps the screen open with a message. checkInput must run before LoginTask, because it
 * fills loginname and password, which onPreExecute copies into the request. onRestart closes the
 * screen when the stored user id is anything other than "-100", which covers coming back from
 * RegisterActivity. Night mode shows an overlay layout over a dark background.
 */
package com.pribevan.zjnews.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

/**
 * Log in with user name and password. A successful login saves the user like a registration does
 * and closes the screen; the register button opens RegisterActivity.
 */
public class LoginActivity extends BaseActivity {

	private EditText mUserName;
	private EditText mPassword;

	private ProgressDialog mProgressDialog;
	private Button mBack;
	private Button mLogin;
	private Button mRegister;

	private LinearLayout mFrontLayout;
	private LinearLayout mLoginLayout;

	/**
	 * Filled by checkInput on the UI thread and read by LoginTask.onPreExecute. Once checkInput
	 * returns true, password holds the MD5 hash rather than the typed text.
	 */
	private String loginname;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		findViews();
		setOnClickListeners();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A registration started from here logs the user in, so there is nothing left to do.
		if (!"-100".equals(AppContents.getUserInfo().getUserid())) {
			finish();
		}
	}

	private void findViews() {
		mUserName = (EditText) findViewById(R.id.login_username);
		mPassword = (EditText) findViewById(R.id.login_password);
		mLogin = (Button) findViewById(R.id.login_button);
		mRegister = (Button) findViewById(R.id.register);
		mBack = (Button) findViewById(R.id.back);
		mFrontLayout = (LinearLayout) findViewById(R.id.front_layout);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		// Day mode uses the same colour with alpha 00, so the background is fully transparent
		// there.
		if (Settings.NIGHT_MODE) {
			mFrontLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setBackgroundColor(Color.parseColor("#2a2836"));
		} else {
			mLoginLayout.setBackgroundColor(Color.parseColor("#002a2836"));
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
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs before the network check, so a bad entry gets its own message
				// even when offline. Nothing is sent unless both checks pass.
				if (checkInput()) {
					if (CommonUtils.checkNetworkState(LoginActivity.this)) {
						new LoginTask().execute();
					} else {
						Toast.makeText(LoginActivity.this, R.string.err_network,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
			}
		});
	}

	/**
	 * The same name and password rules as RegisterActivity. On success the password is replaced
	 * by its MD5.
	 */
	protected boolean checkInput() {
		boolean ret = false;
		loginname = mUserName.getText().toString();
		password = mPassword.getText().toString();
		// The checks run in order and only the first failure is shown. For example, a
		// one-character name gets the length message and the password is not looked at. Lengths
		// count Java chars: the name must be 2 to 10 long and the password 6 to 20, both
		// inclusive.
		if (loginname.length() == 0) {
			Toast.makeText(LoginActivity.this, R.string.login_error_username,
					Toast.LENGTH_SHORT).show();
		} else if (loginname.length() < 2 || loginname.length() > 10) {
			Toast.makeText(LoginActivity.this,
					R.string.login_error_username_length, Toast.LENGTH_SHORT)
					.show();
		} else if (password.length() == 0) {
			Toast.makeText(LoginActivity.this, R.string.login_error_password,
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(LoginActivity.this,
					R.string.login_error_password_length, Toast.LENGTH_SHORT)
					.show();
		} else {
			password = CommonUtils.MD5(password);
			ret = true;
		}
		return ret;
	}

	class LoginTask extends AsyncTask<Void, Void, LoginResult> {
		/**
		 * Built on the UI thread in onPreExecute, so the background thread only sends a request
		 * that is already filled.
		 */
		private RegisterParam mRequest;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.logining));
			// The dialog cannot be cancelled, so no second login can start while this one runs.
			// onPostExecute dismisses it on every path.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			mRequest = new RegisterParam();
			mRequest.setAction("Login");
			mRequest.setLoginname(loginname);
			mRequest.setPassword(password);
			super.onPreExecute();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			// Runs off the UI thread. A null return is treated in onPostExecute as a network
			// failure.
			JSONAccessor ja = new JSONAccessor(LoginActivity.this, 1);
			return ja.execute("http://api.example:82/service/UserServlet",
					mRequest, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			if (result != null) {
				// Only code 1 counts as success. Any other code shows the server's message text as
				// it is.
				if (1 == result.getCode()) {
					AppContents.getUserInfo().saveUserInfo(result.getUserInfo());
					Toast.makeText(LoginActivity.this, R.string.login_success,
							Toast.LENGTH_SHORT).show();
					LoginActivity.this.finish();
				} else {
					Toast.makeText(LoginActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this,
						R.string.prompt_cannot_access_network_tryagain_later,
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed after the toast on every path, including the one that has
			// already called finish.
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
