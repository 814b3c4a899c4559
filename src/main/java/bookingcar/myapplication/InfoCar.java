/*
 * Shows one car's details, taken from the extras sent by the home grid, above a list of that car's
 * active bookings for one day. The today, tomorrow and date-picker choices each format a day as
 * dd-MMM-yyyy and call showBookings. showBookings swaps in a new CarBookings adapter, whose
 * constructor sends the booking query and fills the list from the JSON reply. The book button
 * saves the car's plate, size, id and type into "MyPref" and opens FragmentBooking1. The up arrow
 * and the back key both start MainActivity and close this screen.
 */
package bookingcar.myapplication;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCar extends AppCompatActivity {

    private static  int currentpage = 0;
    private static  int NUM_PAGES = 0;
    ViewPager viewPager;
    PagerAdapterCar adapter;

    String plate;
    String expired;
    String size;
    String idx;
    String gambar;
    String type;
    String roomAddress;
    String roomFacilities;
    String roomCapacities;
    String roomLocation;
    ImageView car;
    TextView mobil, plat, info, kapacity;
    ListView mList;
    CarBookings cReaderBooking;
    Button book;
    RadioButton now, besok, tanggal;
    TextView ketTanggal;

    /**
     * Holds the last picked date. showDatePicker opens the dialog on it, so the picker reopens on
     * the previous choice, or on today the first time.
     */
    Calendar myCalendar = Calendar.getInstance();

    //pref
    SharedPreferences spref;
    SharedPreferences url;
    SharedPreferences.Editor editor;
    String link;
    String token;
    String postUrl;

    int[] img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_car);
        spref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = spref.edit();
        token = spref.getString("token","");
        link= spref.getString("url","");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#424242")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Booking Car");

        viewPager = findViewById(R.id.start_pager);
        info = findViewById(R.id.info);
        book = findViewById(R.id.booking);
        kapacity = findViewById(R.id.capacity);

        mobil = findViewById(R.id.mobil);
        plat = findViewById(R.id.plat);
        car = findViewById(R.id.gambar);
        mList = findViewById(R.id.mList);

        now = findViewById(R.id.today);
        besok = findViewById(R.id.tomorrow);
        tanggal = findViewById(R.id.calendar);
        ketTanggal = findViewById(R.id.ket_tanggal);


        // Each extra defaults to an empty string when its key is absent from the intent.
        plate = getIntent().getExtras().getString("plateCar","");
        expired = getIntent().getExtras().getString("expiredCar", "");
        size = getIntent().getExtras().getString("sizeCar","");
        idx = getIntent().getExtras().getString("idxCar", "");
        gambar = getIntent().getExtras().getString("imgCar", "");
        type = getIntent().getExtras().getString("nameCar", "");
        UrlImageViewHelper.setUrlDrawable(car, gambar);
        plat.setText(plate);
        info.setText(expired);
        mobil.setText(type);
        // size holds the server's "seats" value; " Orang" is appended for display.
        kapacity.setText(size+" Orang");

        // The list loads here only if the today option starts checked. Otherwise it stays empty
        // until a day is chosen.
        if(now.isChecked()){

            Calendar c = Calendar.getInstance();
            String myFormat = "dd-MMM-yyyy";
            // Locale.US keeps month abbreviations in English whatever the device language is. The
            // fifth day of March formats as "05-Mar-" followed by the four-digit year.
            SimpleDateFormat dateformat = new SimpleDateFormat(myFormat, Locale.US);
            String datetime = dateformat.format(c.getTime());
            ketTanggal.setText(datetime);
            showBookings(datetime);
        }

        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the selected car under polisi, muatan, id and namaMobil, and commits
                // before the next screen starts.
                editor.putString("polisi",plate);
                editor.putString("muatan",size);
                editor.putString("id",idx);
                editor.putString("namaMobil",type);
                editor.commit();
                Intent i = new Intent(InfoCar.this, FragmentBooking1.class);
                startActivity(i);
                finish();
            }
        });

    }
    /**
     * monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without adjustment.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MMM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            String date = sdf.format(myCalendar.getTime());
            ketTanggal.setText(date);
            showBookings(date);
        }

    };
    /**
     * Each call replaces the adapter, so the previous day's rows are dropped and a new request is
     * sent for the given day.
     */
    private void showBookings(String data) {
        cReaderBooking = new CarBookings(this, -1, data,plate);
        mList.setAdapter(cReaderBooking);
    }
    /**
     * Public, with a single View parameter, which is the signature that layout onClick handlers
     * require.
     */
    public void loadToday(View v) {
        Calendar c = Calendar.getInstance();
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat dateformat = new SimpleDateFormat(myFormat, Locale.US);
        String datetime = dateformat.format(c.getTime());
        showBookings(datetime);
        ketTanggal.setText(datetime);

    }
    public void loadTomorrow(View v) {
        Calendar c = Calendar.getInstance();
        // add rolls over month and year boundaries, so the last day of a month yields the first
        // day of the next.
        c.add(Calendar.DAY_OF_MONTH, 1);  // number of days to add
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat dateformat = new SimpleDateFormat(myFormat, Locale.US);
        String datetime = dateformat.format(c.getTime());
        showBookings(datetime);
        ketTanggal.setText(datetime);
    }
    public void showDatePicker(View v) {
        // Opens on the date held in myCalendar. The month passed is zero-based, as the dialog
        // expects.
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts MainActivity afresh rather than returning through the back stack.
        if (item.getItemId() == android.R.id.home){
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * List adapter holding BookedCar rows for one plate and one day. The constructor triggers the
     * fetch.
     */
    public class CarBookings extends ArrayAdapter<BookedCar> {
        Context ctx;
        String plate, date;
       boolean status= false;

        public CarBookings(Context context, int textViewResourceId, String date, String plate) {
            super(context, textViewResourceId);
            ctx = context;
            this.date = date;
            this.plate = plate;

            loadBookings(date, plate);

        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_booked_car, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BookedCar currentItem = getItem(position);
            viewHolder.Name.setText(currentItem.getName());
            // The Status view shows the booking's contact number.
            viewHolder.Status.setText(currentItem.getContact());
            viewHolder.Pickup.setText(currentItem.getPickup());
            viewHolder.Back.setText(currentItem.getBack());

            return convertView;
        }
        public void loadBookings(String date, String plate){
            final RequestQueue queue = Volley.newRequestQueue(InfoCar.this);
            final ProgressDialog dialog = new ProgressDialog(InfoCar.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            // Plates may contain spaces or reserved characters
            String encodedPlate = plate;
            if (plate != null) {
                try {
                    // URLEncoder uses form encoding, so a space becomes '+': "AB 12" is sent as
                    // "AB+12".
                    encodedPlate = URLEncoder.encode(plate, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    encodedPlate = plate;
                }
            }
            // The date is not encoded; dd-MMM-yyyy in US locale produces only digits, letters and
            // hyphens.
            String url = link+"booking?date="+date+"&active=true&license_plate="+encodedPlate;
            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            try {
                                JSONArray obj = new JSONArray(response);
                                loadArray(obj.toString());
                                // An empty array leaves the list empty, so a toast tells the user
                                // there is nothing scheduled.
                                if(obj.length()==0){
                                    Toast.makeText(InfoCar.this, "Tidak ada jadwal booking", Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(InfoCar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            //IF ERROR OCCURED
                            try {
                                // A null networkResponse throws here and falls through to the
                                // generic connection message.
                                String body = new String(error.networkResponse.data);
                                String err_msg;
                                try {
                                    JSONObject js = new JSONObject(body);
                                    err_msg = js.getString("msg");
                                } catch (Exception e) {
                                    err_msg = body;
                                }
                                // Any error reply that has a body is reported to the user as no
                                // bookings.
                                Toast.makeText(InfoCar.this, "Tidak ada jadwal booking", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            } catch (Exception e) {
                                dialog.dismiss();
                                Toast.makeText(InfoCar.this, "Koneksi Eror", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            queue.add(getRequest);
        }
        /**
         * Parses a JSON array of booking objects and appends one BookedCar for each entry to this
         * adapter.
         */
        public void loadArray(String res){
            try {
                JSONArray car = new JSONArray(res);
                // A missing key throws and ends the loop. Rows already added stay, and the
                // exception's message is shown.
                if(car.length()!=0){
                    for (int i = 0; i < car.length(); i++) {
                        JSONObject car_detail = car.getJSONObject(i);
                        // Each booking object must carry display_name, contact_number, pickup_time
                        // and return_time.
                        String name = car_detail.getString("display_name");
                        String kontak = car_detail.getString("contact_number");
                        String pickup = car_detail.getString("pickup_time");
                        String back = car_detail.getString("return_time");
                        BookedCar mobil = new BookedCar();
                        mobil.setName(name);
                        mobil.setContact(kontak);
                        mobil.setPickup(pickup);
                        mobil.setBack(back);
                        add(mobil);
                    }
                }
            }catch (Exception e){
                Toast.makeText(InfoCar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Caches the four text views of a booking row so that recycled rows skip the view lookups.
         */
        private class ViewHolder {
            TextView Name, Status, Pickup, Back;

            public ViewHolder(View view) {
                Name = view.findViewById(R.id.user);
                Status = view.findViewById(R.id.contact);
                Pickup = view.findViewById(R.id.pergi);
                Back = view.findViewById(R.id.pulang);
            }
        }
    }
}
