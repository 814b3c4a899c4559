/*
 * Validates the form locally, then posts email and password as form parameters through a Volley
 * queue the activity owns. A progress dialog blocks the screen until the answer arrives. On
 * success it commits the token and email to "MyPref" before MainActivity starts. On failure it
 * toasts the server's "msg", the raw body, or a connection message. The "url" pref is rewritten
 * from the string resource on every create, and the later requests here and elsewhere read it.
 */
package bookingcar.myapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. It points the app at its server through the "url" pref, posts the email and
 * password, and keeps the token that comes back before opening MainActivity.
 */
public class Login extends Activity {

    private EditText mEmailView, mPasswordView;
    private TextView linkRegis;
    ProgressDialog dialog;
    RequestQueue queue;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The queue lives as long as this activity and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        dialog = new ProgressDialog(this);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // commit writes synchronously, so the url is in place before any request below is built.
        editor.putString("url", getString(R.string.url));
        editor.commit();

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        linkRegis = findViewById(R.id.linkRegis);
        // Prefills the last saved email, so after registering or signing in once, only the
        // password needs typing.
        mEmailView.setText(pref.getString("email", ""));

        linkRegis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Register.class);
                finish();
                startActivity(i);
            }
        });

        Button login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEmailView.getText().toString();
                final String password = mPasswordView.getText().toString();
                View focusView = null;

                // Password is checked before email, so when both fail, focus ends on the email
                // field.
                if (TextUtils.isEmpty(password)) {
                    mPasswordView.setError(getString(R.string.error_field_required));
                    focusView = mPasswordView;
                }
                if (TextUtils.isEmpty(email)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    focusView = mEmailView;
                } else if (!email.contains("@")) {
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    focusView = mEmailView;
                }
                // Any field error stops here, before the dialog is shown or a request is sent.
                if (focusView != null) {
                    focusView.requestFocus();
                    return;
                }

                // The dialog cannot be dismissed by the user; only the response or error callbacks
                // below close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setMessage("Loading...");
                dialog.show();

                // The url pref is expected to end with "/", so "users/login" is appended as a
                // path.
                String url = pref.getString("url", "") + "users/login";
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // If the body has no token, the exception is only printed; the
                                    // email is still saved and MainActivity still opens.
                                    editor.putString("token", new JSONObject(response).getString("token"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                editor.putString("email", email);
                                // Committed before the next screen starts, so that screen reads
                                // the new token and email.
                                editor.commit();

                                dialog.dismiss();
                                Intent i = new Intent(Login.this, MainActivity.class);
                                finish();
                                startActivity(i);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    // When no response arrived at all, networkResponse is null.
                                    // Reading it then throws, and the outer catch shows the
                                    // connection message instead.
                                    String body = new String(error.networkResponse.data);
                                    String err_msg;
                                    try {
                                        // Uses the JSON "msg" field when the body has one, and
                                        // otherwise the body text as is.
                                        err_msg = new JSONObject(body).getString("msg");
                                    } catch (Exception e) {
                                        err_msg = body;
                                    }
                                    Toast.makeText(Login.this, err_msg, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    dialog.dismiss();
                                    Toast.makeText(Login.this, "Koneksi Eror", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", email);
                        params.put("password", password);
                        return params;
                    }
                };

                queue.add(postRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so that no callback for a finished activity runs later.
        queue.stop();
        super.onDestroy();
    }
}
