/*
 * Shows the cars that match a booking search and lets the user open one or go back to change the
 * search. onCreate reads the search criteria and the server base URL from the "MyPref"
 * preferences, copies the times and purpose under other keys, and then builds the CarAvailable
 * adapter. That adapter's constructor at once posts the criteria to the server. The JSON array
 * that comes back is turned into ObjectCar items that fill the grid, and a tap on a car sends its
 * fields to DetailCar as string extras. The edit button, the up button and the back key all close
 * this screen and open FragmentBooking instead.
 */
package bookingcar.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCar extends AppCompatActivity {

    private GridView mList;
    private TextView from, to;
    private Button edit;
    /**
     * Adapter for the grid; it holds the fetched cars and is what the item click listener reads
     * from.
     */
    private CarAvailable cReaderCar;

    SharedPreferences spref;
    SharedPreferences.Editor editor;
    /**
     * Values copied from the preferences in onCreate. link is the server base URL that the request
     * URL and the image URLs are built on, and it must be set before the adapter is created,
     * because the adapter's request reads it.
     */
    String object, token, name, link, size, pickup, back, used_for, special;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_car);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#424242")));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Daftar Mobil");

        spref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = spref.edit();

        from = findViewById(R.id.pickupTime);
        to = findViewById(R.id.returnTime);
        edit = findViewById(R.id.edit);

        // Each read falls back to an empty string, so a missing key becomes an empty request
        // parameter rather than null.
        object = spref.getString("dataCar", "");
        token = spref.getString("token", "");
        link = spref.getString("url","");
        size = spref.getString("size", "");
        pickup = spref.getString("pickup", "");
        back = spref.getString("return", "");
        special = spref.getString("special", "");
        used_for = spref.getString("used_for", "");

        // Both times are shown with the WIB suffix added as plain text.
        from.setText(pickup+" WIB");
        to.setText(back+" WIB");

        // The pickup time, return time and purpose are copied under the keys waktu1, waktu2 and
        // keperluan; commit writes them synchronously before the screen goes on.
        editor.putString("waktu1", pickup);
        editor.putString("waktu2", back);
        editor.putString("keperluan", used_for);
        editor.commit();

        mList = findViewById(R.id.gridview);

        // Creating the adapter starts the network search straight away, so spref and link above
        // must already be set. The -1 only goes to ArrayAdapter, because getView inflates its own
        // row layout.
        cReaderCar = new CarAvailable(this, -1, size, pickup, back, special, used_for, token);
        mList.setAdapter(cReaderCar);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {

                // Only cars with an id open the detail screen; a tap on one without an id is
                // ignored.
                if(cReaderCar.getItem(pos).getId() != null){
                    Intent intent = new Intent (ListCar.this, DetailCar.class);
                    String name = cReaderCar.getItem(pos).getType();
                    String plate = cReaderCar.getItem(pos).getLicense_plate();
                    String image = cReaderCar.getItem(pos).getImage();
                    String expired = cReaderCar.getItem(pos).getExpired_date();
                    String location = cReaderCar.getItem(pos).getLocation();
                    String size = cReaderCar.getItem(pos).getSize();
                    String idx = cReaderCar.getItem(pos).getId();
                    int capacity = cReaderCar.getItem(pos).getCapacity();
                    // The notes extra carries the value that loadArray took from the server's
                    // latest_fuel field.
                    String note = cReaderCar.getItem(pos).getNotes();
                    // Capacity is an int and is turned into text, so DetailCar gets every field as
                    // a string; a capacity of 7, for example, becomes "7".
                    String kapasitas = capacity+"";

                    intent.putExtra("nameCar", name);
                    intent.putExtra("plateCar", plate);
                    intent.putExtra("imgCar", image);
                    intent.putExtra("expiredCar", expired);
                    intent.putExtra("locCar", location);
                    intent.putExtra("sizeCar", size);
                    intent.putExtra("idxCar", idx);
                    intent.putExtra("capacity", kapasitas);
                    intent.putExtra("notes", note);

                    startActivity(intent);
                }

            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs before startActivity, so this list is not left on the back stack
                // under the new FragmentBooking screen.
                Intent i = new Intent(ListCar.this, FragmentBooking.class);
                finish();
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home. It is handled like the edit
        // button, and the event is still passed to the superclass afterwards.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            Intent i = new Intent(this, FragmentBooking.class);
            finish();
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen on the stack; it always replaces this one
        // with a fresh FragmentBooking.
        Intent i = new Intent(this, FragmentBooking.class);
        finish();
        startActivity(i);
    }

    /**
     * Grid adapter that loads its own data. The constructor stores the search criteria and calls
     * searchCars, and loadArray adds each car as it is parsed, which refreshes the grid through
     * ArrayAdapter.
     */
    public class CarAvailable extends ArrayAdapter<ObjectCar> {

        Context ctx;
        /**
         * Copies of the search criteria given to the constructor; getParams reads them when the
         * request is sent.
         */
        String size, pickup, back, special, used_for, token;

        public CarAvailable(Context context, int textViewResourceId, String size, String pickup, String back, String special, String used_for, String token) {
            super(context, textViewResourceId);
            ctx = context;
            this.size = size;
            this.pickup = pickup;
            this.back = back;
            this.special = special;
            this.used_for = used_for;
            this.token = token;

            searchCars();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse a ViewHolder kept in the view's tag, so findViewById runs only when a row
            // is first inflated; recycled rows just get new text and a new image URL.
            CarAvailable.ViewHolder viewHolder;

            if (convertView == null) {

                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_my_car, parent, false);

                viewHolder = new CarAvailable.ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (CarAvailable.ViewHolder) convertView.getTag();
            }

            ObjectCar currentItem = getItem(position);

            viewHolder.Car.setText(currentItem.getType());
            viewHolder.Plate.setText(currentItem.getLicense_plate());
            // Loads the picture from the full URL built in loadArray into the row's ImageView.
            UrlImageViewHelper.setUrlDrawable(viewHolder.Image, currentItem.getImage());

            return convertView;
        }

        /**
         * Posts the search to link + "cars" behind a progress dialog the user cannot cancel. Every
         * path of both listeners dismisses the dialog, so the screen stays blocked until the
         * server answers or the request fails.
         */
        public void searchCars() {

            // A new queue is made for each search and stopped in both listeners once its single
            // request has finished.
            final RequestQueue queue = Volley.newRequestQueue(ListCar.this);
            final ProgressDialog dialog =new ProgressDialog(ListCar.this);
            // The token is read again from the preferences here, replacing the value passed to the
            // constructor.
            token = spref.getString("token","");

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();

            String url = link+"cars";

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {

                            queue.stop();

                            try {
                                // The body must be a JSON array; an object or malformed text
                                // throws JSONException, and its message is shown instead of a
                                // list. The parsed array is turned back into text because
                                // loadArray takes a string and parses it again.
                                final JSONArray obj = new JSONArray(response);
                                loadArray(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ListCar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();

                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            try {
                                // When no response arrived, networkResponse is null; the exception
                                // this causes lands in the outer catch, which shows "Koneksi
                                // Eror".
                                String body = new String(error.networkResponse.data);
                                String err_msg = null;
                                try {
                                    // A JSON body with a "msg" field shows that message; any other
                                    // body is shown as raw text.
                                    JSONObject err = new JSONObject(body);
                                    err_msg = err.getString("msg");
                                }catch (Exception e){
                                    err_msg = body;
                                }
                                Toast.makeText(ListCar.this,err_msg,Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            } catch (Exception e) {
                                dialog.dismiss();
                                Toast.makeText(ListCar.this,"Koneksi Eror",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    // Sent as POST form parameters; the seats parameter carries the size
                    // preference.
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("seats", size);
                    params.put("pickup", pickup);
                    params.put("return", back);
                    params.put("special", special);
                    params.put("used_for", used_for);
                    params.put("token", token);

                    return params;
                }

            };

            queue.add(postRequest);
        }

        /**
         * Turns the JSON array text into ObjectCar items and adds them to the adapter in order. An
         * empty array adds nothing and shows no message.
         */
        public void loadArray(String res) {
            try {
                JSONArray car = new JSONArray(res);
                String id,type,plate,image,expired,location,note;

                if(car.length() != 0)
                {
                    Log.d("List_mobil", res);
                    for (int idx = 0; idx < car.length(); idx++) {
                        JSONObject car_detail = car.getJSONObject(idx);
                        // Every key is read with getString, so a car missing any of these fields
                        // throws. The outer catch then shows the message; cars added before it
                        // stay in the grid, and later ones are skipped.
                        id = car_detail.getString("_id");
                        type = car_detail.getString("type");
                        plate = car_detail.getString("license_plate");
                        image = car_detail.getString("img_filename");
                        expired = car_detail.getString("license_expired");
                        location = car_detail.getString("location");
                        note = car_detail.getString("latest_fuel");

                        ObjectCar mobil = new ObjectCar();

                        mobil.setId(id);
                        mobil.setType(type);
                        mobil.setLicense_plate(plate);
                        // The image is stored as a full URL: for a filename such as a.jpg, the row
                        // loads link + "cars/image/a.jpg".
                        mobil.setImage(link+"cars/image/"+image);
                        mobil.setExpired_date(expired);
                        mobil.setLocation(location);
                        mobil.setSize(car_detail.getString("seats"));
                        mobil.setNotes(note);

                        add(mobil);
                    }
                }
            }catch (Exception e){
                Toast.makeText(ListCar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Holds the three child views of one list_my_car row, so getView can fill them without
         * looking them up again.
         */
        private class ViewHolder {
            TextView Car;
            TextView Plate;
            ImageView Image;

            public ViewHolder(View view) {
                Car = view.findViewById(R.id.car);
                Plate = view.findViewById(R.id.plate);
                Image = view.findViewById(R.id.img);
            }
        }
    }

}
