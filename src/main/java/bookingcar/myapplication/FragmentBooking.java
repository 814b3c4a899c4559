/*
 * Gathers a car search (pickup and return dates and times, purpose, seat size and the noCar
 * switch) and posts it to the server's "cars" endpoint. onCreate wires every picker and listener
 * and, when a saved booking exists under "waktu1", "waktu2" and "keperluan", prefills the text
 * fields from it. The search button checks that the five text fields are not empty. It then stores
 * the search under "pickup", "return" and "size", the keys DetailCar reads, shows a blocking
 * dialog and sends the POST. Success replaces this screen with resultIntent(); failure shows a
 * toast. One request queue lives for the whole activity and is stopped in onDestroy.
 */
package bookingcar.myapplication;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Booking search form. Each picker or spinner choice is written to "MyPref" at once. The search
 * button reads the dates, times and purpose from their fields, which the saved booking may fill,
 * and the seat count and odd-even choice back from the prefs.
 */
public class FragmentBooking extends AppCompatActivity {

    private Switch noCar;
    private EditText dateBook;
    private EditText dateReturn;
    private EditText startHour;
    private EditText endHour;
    private EditText useFor;
    private Button searchCar;
    private Spinner sizeCar;
    private ImageView more_info;

    /**
     * Shared by both date pickers, so each picker opens on the last date chosen in either of them,
     * and on today before any choice.
     */
    Calendar myCalendar;
    /**
     * Last values chosen in the pickers. The search reads the text fields instead, so these only
     * mirror them.
     */
    String startDate;
    String returnDate;
    String start;
    String end;
    /**
     * Set by both time pickers to "am" or "pm" from the 24-hour hour; the field text itself is in
     * 24-hour form.
     */
    String amPm;

    /**
     * Reset to true on every search click and cleared by any empty field.
     */
    boolean valid;
    /**
     * First word of the spinner item, set by the spinner listener. The search reads "sizeCar" from
     * the preferences instead of this field.
     */
    String size;

    SharedPreferences spref;
    SharedPreferences.Editor editor;
    /**
     * One queue for the activity's lifetime, shared by every search click.
     */
    RequestQueue queue;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_booking);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#424242")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("BookingCar");

        spref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = spref.edit();

        queue = Volley.newRequestQueue(this);
        // One dialog is reused for every search; it is set to non-cancellable just before each
        // request.
        final ProgressDialog dialog = new ProgressDialog(this);

        sizeCar = findViewById(R.id.ukuran);
        dateBook = findViewById(R.id.tanggal1);
        dateReturn = findViewById(R.id.tanggal2);
        startHour = findViewById(R.id.start);
        endHour = findViewById(R.id.end);
        useFor = findViewById(R.id.use);
        searchCar = findViewById(R.id.search);
        noCar = findViewById(R.id.check);
        more_info = findViewById(R.id.info_location);

        myCalendar = Calendar.getInstance();

        /*----------------------------------------- EDIT TEXT EDIT OFF -----------------------------------------*/
        dateBook.setInputType(InputType.TYPE_NULL);
        dateReturn.setInputType(InputType.TYPE_NULL);
        startHour.setInputType(InputType.TYPE_NULL);
        endHour.setInputType(InputType.TYPE_NULL);

        /*----------------------------------------- ISI TEXTBOX DARI BOOKING -----------------------------------------*/
        String partime1 = spref.getString("waktu1", "");
        String partime2 = spref.getString("waktu2", "");
        String use = spref.getString("keperluan", "");

        // When "waktu1" is set, both "waktu1" and "waktu2" must hold two space-separated parts;
        // otherwise the index 1 access throws.
        if (partime1 != ""){
            String words[] = partime1.split(" ");
            dateBook.setText(words[0]);
            startHour.setText(words[1]);

            String words2[] = partime2.split(" ");
            dateReturn.setText(words2[0]);
            endHour.setText(words2[1]);

            useFor.setText(use);

            // The prefilled values are copied under the keys DetailCar reads, so they are in place
            // even before a search is sent.
            editor.putString("size", size);
            editor.putString("pickup", words[0]+" "+words[1]);
            editor.putString("return", words2[0]+" "+words2[1]);
            editor.putString("used_for", use);
            editor.commit();
        }

        /*----------------------------------------- ON SELECTED SIZE CAR -----------------------------------------*/
        sizeCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the text before the first space is kept. An item labelled "4 seats" stores
                // "4" under "sizeCar", which the search sends as "seats".
                String ukuran = sizeCar.getItemAtPosition(position).toString();
                String[] word = ukuran.split(" ");
                size = word[0];

                editor.putString("sizeCar", size);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shows a fixed multi-line message in a long toast; nothing is stored.
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FragmentBooking.this, "1 Jln. Sudirman-Thamrin \n\n2 Sebagian Jln. Gatot Subroto \n\n3 Arteri Pondok Indah" +
                        " \n\n4 Jln. Rasuna Said, Jaksel\n\n5 Jln. Parman- Gatot Subroto - Mt Haryono" +
                        "\n\n6 Jln. Benyamin Sueb, Jakpus", Toast.LENGTH_LONG).show();
            }
        });

        /*----------------------------------------- ON CLICK FOR PICK THE DATE -----------------------------------------*/
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is 0-based, as Calendar.MONTH expects, so it is passed unchanged.
                // Day 5 and monthOfYear 0 format as "05-Jan-" followed by the four-digit year, in
                // US month names whatever the device locale.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MMM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                startDate = sdf.format(myCalendar.getTime());
                dateBook.setText(startDate);
                dateReturn.setText(startDate);

                editor.putString("startDate", startDate);
                editor.putString("returnDate", startDate);
                editor.commit();
            }

        };

        /*DATE PICKER FOR DATE 1 */
        dateBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar's current date, which is today at first and later
                // the last date chosen in either picker.
                new DatePickerDialog(FragmentBooking.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        /*DATE PICKER FOR DATE 2 */
        dateReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the pickup picker, this one changes only the return field and the
                // "returnDate" preference.
                new DatePickerDialog(FragmentBooking.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "dd-MMM-yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        returnDate = sdf.format(myCalendar.getTime());
                        dateReturn.setText(returnDate);

                        editor.putString("returnDate", returnDate);
                        editor.commit();
                    }

                }, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        /*TIME PICKER FOR TIME PICKUP */
        startHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the current time in a 12-hour dialog, because is24HourView is false.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(FragmentBooking.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        if (selectedHour >= 12) {
                            amPm = "pm";
                        } else {
                            amPm = "am";
                        }

                        // The stored text is 24-hour and zero-padded: 9:05 pm arrives as hour 21
                        // and minute 5 and becomes "21:05".
                        start = String.format("%02d:%02d", selectedHour, selectedMinute);
                        startHour.setText(start);

                        editor.putString("startHour", start);
                        editor.commit();
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });

        /*TIME PICKER FOR TIME RETURN */
        endHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the pickup time picker, but writes the return field and the "endHour"
                // preference.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(FragmentBooking.this, new TimePickerDialog.OnTimeSetListener() {


                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        if (selectedHour >= 12) {
                            amPm = "pm";
                        } else {
                            amPm = "am";
                        }

                        end = String.format("%02d:%02d", selectedHour, selectedMinute);
                        endHour.setText(end);

                        editor.putString("endHour", end);
                        editor.commit();
                    }
                }, hour, minute, false);
                mTimePicker.show();
            }
        });

        /*----------------------------------------- ON CHECKED CHANGE SPECIAL CAR -----------------------------------------*/
        noCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Stored as the strings "true" or "false". The search sends this value as "special",
            // and an empty string if the switch has never changed.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    editor.putString("noCar", "true");
                    editor.commit();
                }
                else {
                    editor.putString("noCar", "false");
                    editor.commit();
                }
            }
        });

        /*----------------------------------------- SEARCH CAR CHECK ALL CONDITION -----------------------------------------*/
        searchCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ambil dari shared preference
                final String size = spref.getString("sizeCar", "");
                final String date = dateBook.getText().toString();
                final String date2 = dateReturn.getText().toString();
                final String start = startHour.getText().toString();
                final String end = endHour.getText().toString();
                final String token = spref.getString("token", "");
                final String special = spref.getString("noCar", "");
                String link = spref.getString("url", "");

                final String use = useFor.getText().toString();

                // All five fields are checked before deciding, so every empty field shows its own
                // error at once, not just the first.
                valid = true;
                if (date.equals("")){
                    dateBook.setError("Select the date");
                    valid = false;
                }
                if (date2.equals("")){
                    dateReturn.setError("Select the date");
                    valid = false;
                }
                if (start.equals("")){
                    startHour.setError("Select time pickup");
                    valid = false;
                }
                if (end.equals("")){
                    endHour.setError("Select time return");
                    valid = false;
                }
                if (use.equals("")){
                    useFor.setError("Type used for");
                    valid = false;
                }

                if (valid == true){
                    // Saved before the request is sent, so these keys are updated even if the
                    // search then fails.
                    editor.putString("size", size);
                    editor.putString("pickup", date+" "+start);
                    editor.putString("return", date2+" "+end);
                    editor.putString("special", special);
                    editor.putString("used_for", use);
                    editor.putString("token", token);
                    editor.commit();

                    /*-------------------------- SET UP LOADING -----------------------------------*/
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage("Loading...");
                    dialog.show();

                    /*-------------------------- PROSES POST KE SERVER -----------------------------------*/
                    String url = link + "cars";

                    try{
                        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response) {
                                        // The reply is expected to be a JSON object with a "data"
                                        // array. The array is not kept, and a parse failure is
                                        // only logged, so the screen still moves on.
                                        try {
                                            new JSONObject(response).getJSONArray("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        /*-------------------------- MENUJU LIST CAR ACTIVITY -----------------------------------*/
                                        dialog.dismiss();
                                        // resultIntent() is protected, so a subclass can choose
                                        // which screen opens here.
                                        Intent i = resultIntent();
                                        finish();
                                        startActivity(i);
                                    }
                                },
                                new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // networkResponse is null when no reply arrived, so the
                                        // outer catch shows the connection toast. Otherwise the
                                        // JSON "msg" field is shown, or the raw body if the body
                                        // is not JSON.
                                        String err_msg;
                                        try{
                                            String body = new String(error.networkResponse.data);
                                            try{
                                                JSONObject obj = new JSONObject(body);
                                                err_msg = obj.getString("msg");
                                            }
                                            catch (Exception e){
                                                err_msg = body;
                                            }

                                            Toast.makeText(FragmentBooking.this, err_msg, Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                        catch (Exception e){
                                            dialog.dismiss();
                                            Toast.makeText(FragmentBooking.this, "Koneksi Eror", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        ){
                            @Override
                            protected Map<String, String> getParams() {
                                // Sent as form fields in the POST body. With size "4", date
                                // "05-Jan-…" and start "09:30", "pickup" becomes "05-Jan-… 09:30",
                                // the same string saved under "pickup" above.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("seats", size);
                                params.put("pickup", date+" "+start);
                                params.put("return", date2+" "+end);
                                params.put("special", special);
                                params.put("used_for", use);
                                params.put("token", token);

                                return params;
                            }
                        };

                        // The surrounding catch only sees exceptions thrown while the request is
                        // built or queued; network and server failures reach the error listener
                        // instead.
                        queue.add(postRequest);
                    }
                    catch (Exception e){
                        Toast.makeText(FragmentBooking.this, "Server Error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * The screen a successful search opens: the list of free cars, or in FragmentBooking1 the
     * DetailCar of its one car.
     */
    protected Intent resultIntent() {
        return new Intent(this, ListCar.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Home goes to MainActivity, closing this screen; the case then falls through to
                // the super call.
                Intent i = new Intent(FragmentBooking.this, MainActivity.class);
                finish();
                startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces this screen with MainActivity instead of popping back.
        Intent i = new Intent(FragmentBooking.this, MainActivity.class);
        finish();
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue's dispatchers, so no request still queued is sent and no callback
        // runs after the activity is gone.
        queue.stop();
        super.onDestroy();
    }
}
