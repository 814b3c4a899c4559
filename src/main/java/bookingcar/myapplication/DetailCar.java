/*
 * Shows one car picked on an earlier screen and books it. onCreate fills the header, location,
 * notes and picture from the launching intent's extras, and the pickup time, return time and seat
 * count from the "MyPref" preferences that the booking search form writes. The book button sends a
 * POST whose URL carries the saved token and the car's idx. On success this screen is replaced by
 * Booking; on failure a toast is shown and the screen stays. Both back paths replace this screen
 * with ListCar.
 */
package bookingcar.myapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailCar extends AppCompatActivity {

    /**
     * Opened in onCreate; this class only reads through spref and never writes with editor.
     */
    SharedPreferences spref;
    SharedPreferences.Editor editor;

    private Button book;
    private ImageView img;
    private TextView lokasi;
    private TextView mulai;
    private TextView selesai;
    private TextView capacity;
    private TextView info;

    private TextView header;

    /**
     * Car fields copied from the launching intent in onCreate; idx becomes the last path segment
     * of the booking URL.
     */
    String nama;
    String plate;
    String expired;
    String idx;
    String image;
    String location;
    String notes;
    String size;

    /**
     * Read from the "pickup" and "return" preferences and shown as stored, in the "date time" form
     * the search form saves.
     */
    String pickup;
    String back;

    /**
     * link is the saved base URL and is joined to "booking/" with no separator, so it must end in
     * a slash. With token "abc" and idx "7", the URL is link + "booking/abc/7".
     */
    String token;
    String link;

    /**
     * Seat count from the "size" preference, not from the intent's "sizeCar" extra.
     */
    String kapasitas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_car);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#424242")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Detail Mobil");

        book = findViewById(R.id.booking);
        lokasi = findViewById(R.id.lokasi);
        mulai = findViewById(R.id.waktu);
        selesai = findViewById(R.id.waktu2);
        capacity = findViewById(R.id.capacity);
        info = findViewById(R.id.info);

        header = findViewById(R.id.carName);

        img = findViewById(R.id.imageCar);

        // Ambil Sharedpreferences dari field sebelumnya
        spref = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = spref.edit();

        /* Retrieve value dari intent */
        nama = getIntent().getExtras().getString("nameCar", "");
        plate = getIntent().getExtras().getString("plateCar", "");
        image = getIntent().getExtras().getString("imgCar", "");
        expired = getIntent().getExtras().getString("expiredCar", "");
        size = getIntent().getExtras().getString("sizeCar", "");
        idx = getIntent().getExtras().getString("idxCar", "");
        location = getIntent().getExtras().getString("locCar", "");
        notes = getIntent().getExtras().getString("notes", "");
        // Values saved by the booking search form, read once here; they do not refresh while this
        // screen is open.
        pickup = spref.getString("pickup", "");
        back = spref.getString("return", "");
        token = spref.getString("token", "");
        link = spref.getString("url", "");

        kapasitas = spref.getString("size", "");

        header.setText(nama + "   " + plate);
        capacity.setText(kapasitas + " Passengers");
        lokasi.setText(location);
        mulai.setText(pickup);
        selesai.setText(back);
        info.setText(notes);
        // Loads the picture from the URL in the "imgCar" extra into img in the background; an
        // empty string leaves nothing to load.
        UrlImageViewHelper.setUrlDrawable(img, image);

        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*-------------------------- SET UP REQUEST QUE -------------------------------*/
                final RequestQueue queue = Volley.newRequestQueue(DetailCar.this); // this = context

                /*-------------------------- SET UP LOADING -----------------------------------*/
                final ProgressDialog dialog = new ProgressDialog(DetailCar.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setMessage("Loading...");
                dialog.show();

                /*-------------------------- PROSES POST KE SERVER -----------------------------------*/
                String url = link + "booking/"+token+"/"+idx;

                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // Stopping the queue here ends the one-shot queue made for this
                                // click.
                                queue.stop();
                                /*-------------------------- DIALOG LOADING OFF -----------------------------------*/
                                dialog.dismiss();

                                /*-------------------------- OPEN BOOKING ACTIVITY -----------------------------------*/
                                Intent i = new Intent(DetailCar.this, Booking.class);
                                // finish() before startActivity() removes this screen from the
                                // back stack; the new activity still starts, because finish only
                                // schedules the close.
                                finish();
                                startActivity(i);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // networkResponse is null when no reply arrived, for example on a
                                // timeout or no connection. The dereference then throws and the
                                // outer catch shows the connection toast. When a body exists, its
                                // "msg" field is shown if the body is JSON, and the raw body
                                // otherwise. For example, {"msg":"Taken"} shows "Taken".
                                queue.stop();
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

                                    Toast.makeText(DetailCar.this, err_msg, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                                catch (Exception e){
                                    dialog.dismiss();
                                    Toast.makeText(DetailCar.this, "Koneksi Eror", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                ){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        return params;
                    }
                };

                queue.add(postRequest);
            }
        });
    }

    /* ---------------------------------------------- ACTION BAR BACK BUTTON ------------------------------- */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After home starts ListCar the case falls through to the super call, whose result is
        // returned.
        switch (item.getItemId()){
            case android.R.id.home:
                Intent i = new Intent(DetailCar.this, ListCar.class);
                finish();
                startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /* ---------------------------------------------- BACK BUTTON ------------------------------- */
    @Override
    public void onBackPressed() {
        // Replaces this screen with ListCar instead of popping back, so the back stack does not
        // grow on repeated visits.
        Intent i = new Intent(DetailCar.this, ListCar.class);
        finish();
        startActivity(i);
    }
}
