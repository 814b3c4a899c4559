/*
 * Collects sign-up details and a licence photo, checks them, and posts them to the server's
 * users/register endpoint. onCreate restores any draft fields kept in the "MyPref" preferences,
 * computes a digit sum from today's date, and wires up the date picker, photo chooser, terms
 * checkbox and links. The terms state lives only in the "term" preference: it is reset to
 * "disagree" on every start, switched by the checkbox, and read back by the submit handler. On
 * submit, the email and password are joined and run through enkrip repeatedly using that digit
 * sum, and the photo is sent as Base64 JPEG text. Any request that gets a response ends on the
 * Login screen.
 */
package bookingcar.myapplication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

    private static final int PICK_IMAGE = 100;
    //variabel
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView, noDriving, validDriving, phone;
    private TextView linkLogin, syarat;
    private Button poto;
    private CheckBox term;
    /**
     * valid holds the licence expiry text, setuju the terms state, pwd the shifted
     * email-and-password string and gambar the Base64 photo. They are fields so that getParams can
     * still read them after onClick has returned.
     */
    String valid, setuju, pwd, gambar, namaphoto, date;
    ProgressDialog dialog;
    RequestQueue queue;
    /**
     * Sum of the digits of today's date, computed once in onCreate. It sets how many times enkrip
     * runs and, through lihat, the shift each run applies.
     */
    int sum;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Reset on every submit and set by any check that fails.
     */
    boolean cancel = false;
    Calendar myCalendar;

    private ImageView image;
    Uri imageUri;
    /**
     * Photo loaded in onActivityResult. It stays null until a picture loads, and the submit check
     * relies on that to require a photo.
     */
    private Bitmap bitmap;
    /**
     * The latest JPEG encoding of the photo and its size in bytes, rewritten on each submit.
     */
    byte[] imagebyte;
    long lengthbmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //inisialisasi
        queue = Volley.newRequestQueue(this);
        dialog = new ProgressDialog(this);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        // Every start treats the terms as not accepted until the checkbox is changed.
        editor.putString("term","disagree");
        editor.commit();

        myCalendar = Calendar.getInstance();

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        noDriving = findViewById(R.id.noSim);
        validDriving = findViewById(R.id.valid);
        phone = findViewById(R.id.phone);
        image = findViewById(R.id.poto);
        poto = findViewById(R.id.linkPhoto);
        // TYPE_NULL keeps the keyboard from opening, so the expiry date is entered only through
        // the date picker set up below.
        validDriving.setInputType(InputType.TYPE_NULL);

        linkLogin = findViewById(R.id.linkRegis);
        term = findViewById(R.id.agree);
        syarat = findViewById(R.id.term);

        editor.putString("validsim_regis",valid);
        // Draft values saved when the terms check failed are put back, so the form survives the
        // trip to the terms screen and back.
        mEmailView.setText(pref.getString("email_regis",""));
        mPasswordView.setText(pref.getString("pwd_regis",""));
        noDriving.setText(pref.getString("sim_regis",""));
        validDriving.setText(pref.getString("validsim_regis",""));

        phone.setText(pref.getString("contact_regis",""));

        //enkripsi
        Calendar c = Calendar.getInstance();
        // Today's date in dd-MM-yyyy form is reduced to the sum of its digits. Positions 3 and 6
        // are the dashes and are skipped, and nilai[i - 1] is read for position i. For the pattern
        // 12-34-5678 the sum is 1+2+3+4+5+6+7+8 = 36. Because the result follows the device date,
        // the enkrip output changes from day to day.
        String format = "dd-MM-yyyy";
        SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.US);
        String datetime = dateformat.format(c.getTime());
        String[] nilai = datetime.split("");
        sum = 0;
        for(int i=1;i<=datetime.length();i++){
            if(i!=3 && i!= 6) {
                sum = sum + Integer.parseInt(nilai[i - 1]);
            }
        }

        syarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the terms screen finishes this activity. Typed values come back only if
                // they were saved to the preferences first, which the submit handler does when the
                // terms are not accepted.
                Intent i = new Intent(Register.this, Help.class);
                finish();
                startActivity(i);
            }
        });

        poto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The request code 999 is the one onActivityResult checks before loading the
                // chosen picture.
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), 999);
            }
        });

        linkLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Register.this, Login.class);
                // Going to Login clears the saved draft, so the next registration starts empty.
                editor.putString("email_regis","");
                editor.putString("pwd_regis","");
                editor.putString("sim_regis","");
                editor.putString("contact_regis","");
                editor.putString("validsim_regis","");
                editor.commit();
                finish();
                startActivity(i);
            }
        });

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // myCalendar keeps the chosen date, so the picker reopens on it. The text is
                // formatted as dd-MMM-yyyy with English month abbreviations because of Locale.US,
                // and is also saved under validDriving.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                date = sdf.format(myCalendar.getTime());

                validDriving.setText(date);
                editor.putString("validDriving", date);
                editor.commit();

            }

        };

        validDriving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen date, or on today before any choice.
                new DatePickerDialog(Register.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Keeps the "term" preference in step with the checkbox; submit reads the preference, not
        // the checkbox.
        term.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editor.putString("term","agree");
                    editor.commit();
                }else{
                    editor.putString("term","disagree");
                    editor.commit();
                }
            }
        });

        Button done = findViewById(R.id.register);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ambil plaintext
                final String email = mEmailView.getText().toString();
                final String password = mPasswordView.getText().toString();
                final String noSim = noDriving.getText().toString();
                final String contact = phone.getText().toString();
                final String link = pref.getString("url","");
                valid = validDriving.getText().toString();
                setuju = pref.getString("term","");

                // Every failing check sets cancel and overwrites focusView, so the last failing
                // check gets focus. The email format check runs last.
                View focusView = null;
                cancel = false;

                // isPasswordValid requires at least 5 characters.
                if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    focusView = mPasswordView;
                    cancel = true;
                }

                if (TextUtils.isEmpty(email)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    focusView = mEmailView;
                    cancel = true;
                }

                if (TextUtils.isEmpty(noSim)) {
                    noDriving.setError(getString(R.string.error_field_required));
                    focusView = noDriving;
                    cancel = true;
                }

                if (valid.equals("")) {
                    validDriving.setError(getString(R.string.error_field_required));
                    focusView = validDriving;
                    cancel = true;
                }

                if (TextUtils.isEmpty(contact)) {
                    phone.setError(getString(R.string.error_field_required));
                    focusView = phone;
                    cancel = true;
                }

                if (bitmap == null) {
                    poto.setError(getString(R.string.error_field_required));
                    focusView = poto;
                    cancel = true;
                }

                // The terms are checked only once the email contains "@". When the terms are not
                // accepted, the typed fields (but not the photo) are saved as a draft so they
                // reappear after reading the terms.
                if (!isEmailValid(email)) {
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    focusView = mEmailView;
                    cancel = true;
                }else if(setuju.equals("disagree")){
                    Toast.makeText(Register.this,"Silahkan baca syarat dan ketentuan",Toast.LENGTH_SHORT).show();
                    editor.putString("email_regis",email);
                    editor.putString("pwd_regis",password);
                    editor.putString("sim_regis",noSim);
                    editor.putString("contact_regis",contact);
                    editor.putString("validsim_regis",valid);
                    editor.commit();

                    focusView = term;
                    cancel = true;
                }

                if (cancel) {
                    // focusView is not null here, because every path that sets cancel also sets
                    // it.
                    focusView.requestFocus();
                } else {
                    //enkripsi
                    int length = (email + password).length();
                    int lihat = length*sum;
                    pwd = email+password;
                    for(int i=0; i<sum ; i++){
                        pwd = enkrip(pwd, lihat);
                    }

                    // The dialog is shown before the photo is encoded and is dismissed again if
                    // the size check fails.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage("Loading...");
                    dialog.show();

                    // The photo is compressed once for the Base64 text and again for the size
                    // check. Both use JPEG at quality 100, so the size checked is the size of the
                    // bytes that were encoded.
                    gambar = getStringImage(bitmap);
                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ba);
                    imagebyte = ba.toByteArray();
                    lengthbmp = imagebyte.length;

                    // The limit applies to whole kibibytes after integer division: 307,200 bytes
                    // gives 300 and passes, while 308,224 bytes gives 301 and is refused.
                    if(lengthbmp/1024 > 300){
                        dialog.dismiss();
                        Toast.makeText(Register.this, "Ukuran file terlalu besar", Toast.LENGTH_SHORT).show();
                    }else{

                        String url = link+"users/register";
                        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response) {

                                        try {
                                            // The token is stored only if the body is a JSON
                                            // object with both a "result" array and a "token"
                                            // string; otherwise the exception is printed and
                                            // nothing is stored. Either way the draft is cleared
                                            // and the Login screen opens.
                                            final JSONObject obj = new JSONObject(response);
                                            obj.getJSONArray("result");

                                            editor.putString("email", email);
                                            editor.putString("token", obj.getString("token"));
                                            editor.commit();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        dialog.dismiss();
                                        Intent i = new Intent(Register.this, Login.class);
                                        editor.putString("email_regis","");
                                        editor.putString("pwd_regis","");
                                        editor.putString("sim_regis","");
                                        editor.putString("contact_regis","");
                                        editor.putString("validsim_regis","");
                                        editor.commit();
                                        finish();
                                        startActivity(i);

                                    }
                                },
                                new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            // With no response at all, networkResponse is null and
                                            // the outer catch shows "Koneksi Eror". A body that is
                                            // not JSON is shown as it is.
                                            String body = new String(error.networkResponse.data);
                                            String err_status = null, err_msg = null;
                                            try {
                                                JSONObject err = new JSONObject(body);
                                                err_status = err.getString("status");
                                                err_msg = err.getString("msg");
                                            }catch (Exception e){
                                                err_status = body;
                                                err_msg = body;
                                            }
                                            Toast.makeText(Register.this,err_msg,Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();

                                            if(err_status.equals("400")){
                                                Toast.makeText(Register.this,err_msg,Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            dialog.dismiss();
                                            Toast.makeText(Register.this,"Koneksi Eror",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError
                            {
                                // The photo goes as Base64 text in "file" and the shifted email
                                // and password in "authentication", alongside a fixed
                                // image_filename value.
                                Map<String, String>  params = new HashMap<String, String>();
                                params.put("authentication", pwd);
                                params.put("contact_number", contact);
                                params.put("license_number", noSim);
                                params.put("license_expired", valid);
                                params.put("image_filename", "tes");
                                params.put("file", gambar);

                                return params;
                            }

                        };

                        queue.add(postRequest);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of the queue created in onCreate when the screen is destroyed.
        queue.stop();
        super.onDestroy();
    }

    private void openGallery(){
        Intent gallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PICK_IMAGE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 999 that carry data are handled. getBitmap decodes the
        // full picture; if reading fails, the exception is printed and bitmap keeps its previous
        // value.
        if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
            Uri path = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isEmailValid(String email) {

        // Only checks that "@" appears anywhere, so "a@" passes.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {

        // Only the length is checked; five or more characters of any kind pass.
        return password.length() > 4;
    }

    //Enkripsi
    public String enkrip(String str, int lihat){
        // Shifts each upper- or lower-case letter forward by lihat mod 26 within its case,
        // wrapping past Z or z, and keeps all other characters. Example: with lihat 27 the shift
        // is 1, so "Az9" becomes "Ba9", because 'z' + 1 passes 'z' and subtracting 26 brings it
        // back to 'a'.
        String encrypt = "";
        for(int i=0; i<str.length(); i++){
            int ascii = str.charAt(i);

            if(Character.isUpperCase(ascii)){
                int h = str.charAt(i) + lihat%26;
                if(h > 'Z'){
                    h = h-26;
                }
                encrypt += (char) h;
            }
            else if (Character.isLowerCase(ascii)){
                int h = str.charAt(i) + lihat%26;
                if(h > 'z'){
                    h = h-26;
                }
                encrypt += (char) h;
            }
            else {
                // other characters are kept unchanged
                encrypt += (char) ascii;
            }
        }

        return encrypt;
    }

    public String getStringImage(Bitmap bm){

        // Compresses at JPEG quality 100, keeps the bytes in imagebyte and returns them as Base64
        // text. The DEFAULT flag inserts line breaks into that text.
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, ba);
        imagebyte = ba.toByteArray();
        String encode = Base64.encodeToString(imagebyte, Base64.DEFAULT);
        return encode;

    }

    public long lengImage(Bitmap bm){
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, ba);
        imagebyte = ba.toByteArray();
        lengthbmp = imagebyte.length;
        return lengthbmp;
    }

}
