/*
 * Builds the home screen: a swipeable pager of four image-and-text notices with a dot indicator, a
 * grid of cars fetched from the server, and a booking button. The server base URL comes from the
 * "MyPref" preferences under "url". The nested AllCar adapter sends the car request from its own
 * constructor and fills itself as the JSON array arrives. Tapping a grid cell hands that car's
 * fields to InfoCar as string extras. The booking button clears three saved booking fields,
 * finishes the host activity and opens FragmentBooking.
 */
package bookingcar.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {
    /**
     * Static, so the last selected pager index outlives any one instance of this fragment; only
     * onPageSelected writes it.
     */
    private static  int currentpage = 0;
    private static  int NUM_PAGES = 0;
    ViewPager viewPager;
    PagerAdapter adapter;
    /**
     * Filled in onViewCreated with four entries, in the same order as img, and passed together to
     * ViewPagerAdapterHome.
     */
    String isi[];
    int img[];

    //content
        AllCar cReaderCar;
        GridView list_mobil;
        public static String EXTRA = "extra";
        Button booking;
        ScrollView scrollView;

    //pref
        SharedPreferences pref;
        /**
         * Kept as a field because the booking button's listener writes through it long after
         * onViewCreated returns.
         */
        SharedPreferences.Editor editor;
        CircleIndicator mIndicator;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the layout is inflated unattached; the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onCreate(savedInstanceState);
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        viewPager = view.findViewById(R.id.start_pager);
        mIndicator = view.findViewById(R.id.start_indicator);
        booking = view.findViewById(R.id.form);
        list_mobil = view.findViewById(R.id.recyclerview);
        scrollView = view.findViewById(R.id.sollview);
        // The grid sits inside this scroll view, so the view is pushed back to the top here.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollTo(0,0);
        // Without this the grid could take focus and pull the scroll position down to itself.
        list_mobil.setFocusable(false);


        // Request paths are appended to this value directly, so it must already end with the path
        // separator.
        String link= pref.getString("url","");

        img = new int[] {R.drawable.placeholder1, R.drawable.emergencycall, R.drawable.carkey, R.drawable.gasstation};
        isi = new String[] {
                "Mohon mengestimasi waktu penggunaan mobil seperti perkiraan macet di jalan",
                "Hubungi nomor 080000000000 jika dalam keadaan darurat",
                "Status booking akan batal bila kunci tidak diambil dalam 30 menit sejak waktu booking",
                "Pengguna mobil diharuskan mengembalikan mobil dengan bensin full"
        };

        adapter = new ViewPagerAdapterHome(getActivity(), img, isi);
        viewPager.setAdapter(adapter);
        // The adapter is set before the indicator is bound, so the indicator can size its dots
        // from the pager's page count.
        mIndicator.setViewPager(viewPager);

        // Track the currently shown page
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentpage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //gridviewcall
            cReaderCar = new AllCar(getContext(), -1,link);
            // Creating AllCar sends the request at once. The grid stays empty until the response
            // arrives, and each add in loadArray refreshes the grid.
            list_mobil.setAdapter(cReaderCar);

            list_mobil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Cells whose car has a null id open nothing.
                    if(cReaderCar.getItem(pos).getId()!=null) {
                        Intent intent = new Intent(getActivity(), InfoCar.class);
                        String name = cReaderCar.getItem(pos).getType();
                        String plate = cReaderCar.getItem(pos).getLicense_plate();
                        String image = cReaderCar.getItem(pos).getImage();
                        String expired = cReaderCar.getItem(pos).getExpired_date();
                        String location = cReaderCar.getItem(pos).getLocation();
                        String size = cReaderCar.getItem(pos).getSize();
                        String idx = cReaderCar.getItem(pos).getId();
                        int capacity = cReaderCar.getItem(pos).getCapacity();
                        String kapasitas = ""+capacity;

                        // These keys must match what InfoCar reads: nameCar, plateCar, imgCar,
                        // expiredCar, sizeCar and idxCar.
                        intent.putExtra("nameCar", name);
                        intent.putExtra("plateCar", plate);
                        intent.putExtra("imgCar", image);
                        intent.putExtra("expiredCar", expired);
                        intent.putExtra("locCar", location);
                        intent.putExtra("sizeCar", size);
                        intent.putExtra("idxCar", idx);
                        intent.putExtra("capacity", kapasitas);
                        startActivity(intent);
                    }

                }
            });
        booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks the three saved booking fields. commit writes them synchronously, before
                // the next activity is started.
                editor.putString("waktu1","");
                editor.putString("waktu2","");
                editor.putString("keperluan","");
                editor.commit();
                Intent i = new Intent(getActivity(), FragmentBooking.class);
                // finish only marks the host activity for closing, so getActivity still works for
                // the startActivity call that follows.
                getActivity().finish();
                startActivity(i);
            }
        });
        
    }
    /**
     * Grid adapter holding ObjectCar items. Its -1 resource id is never used for inflating,
     * because getView is overridden to inflate list_horizontal.
     */
    public class AllCar extends ArrayAdapter<ObjectCar> {
        Context ctx;
        String link;
        /**
         * loadCars runs from the constructor, so every new adapter issues its own request.
         */
        public AllCar(Context context, int textViewResourceId, String link) {
            super(context, textViewResourceId);
            ctx = context;
            this.link = link;
            loadCars();

        }
        /**
         * Reuses a recycled cell and its cached ViewHolder when one is offered, and inflates a new
         * cell only when convertView is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.list_horizontal, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ObjectCar currentItem = getItem(position);
            viewHolder.Car.setText(currentItem.getType());
            viewHolder.Plate.setText(currentItem.getLicense_plate());
            // The image loads asynchronously. A recycled cell is pointed at the new item's URL, so
            // it does not keep showing the previous car's picture.
            UrlImageViewHelper.setUrlDrawable(viewHolder.Image, currentItem.getImage());

            return convertView;
        }
        /**
         * Issues the car-list request behind a blocking dialog. Each call creates its own request
         * queue, stopped once the request is answered.
         */
        public void loadCars(){
            final RequestQueue queue = Volley.newRequestQueue(getActivity());
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            // The dialog cannot be dismissed by the user. Every path through both listeners below
            // dismisses it, which unblocks the screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            String url = link+"cars";
            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            try {
                                // The body must be a JSON array. Anything else throws
                                // JSONException, which is logged and shown; no cars are added,
                                // and the dialog still closes.
                                JSONArray obj = new JSONArray(response);
                                // The parsed array is serialised again and handed to loadArray,
                                // which parses it a second time.
                                loadArray(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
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
                                // If networkResponse is null, as when no reply arrived at all,
                                // this throws, and the outer catch shows the generic connection
                                // message.
                                String body = new String(error.networkResponse.data);
                                String err_msg;
                                // Shows the "msg" field when the body is a JSON object that has
                                // one. Otherwise it shows the raw body text.
                                try {
                                    JSONObject js = new JSONObject(body);
                                    err_msg = js.getString("msg");
                                } catch (Exception e) {
                                    err_msg = body;
                                }
                                Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();

                            } catch (Exception e) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Koneksi Eror", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            queue.add(getRequest);
        }
        /**
         * Parses a JSON array of car objects into ObjectCar items and appends them to this
         * adapter. Items already present are kept.
         */
        public void loadArray(String res){
            try {
                JSONArray car = new JSONArray(res);
                // An empty array adds nothing. A missing key throws, which stops the loop: entries
                // before it stay in the grid, later ones are skipped, and the exception's message
                // is shown.
                if(car.length()!=0){
                    for (int i = 0; i < car.length(); i++) {
                        JSONObject car_detail = car.getJSONObject(i);
                        String id = car_detail.getString("_id");
                        String type = car_detail.getString("type");
                        String plate = car_detail.getString("license_plate");
                        String image = car_detail.getString("img_filename");
                        String expired = car_detail.getString("license_expired");
                        String location = car_detail.getString("location");
                        // The server's "seats" value is stored as the size, as text.
                        String size = car_detail.getString("seats");
                        ObjectCar mobil = new ObjectCar();
                        mobil.setId(id);
                        mobil.setType(type);
                        mobil.setLicense_plate(plate);
                        mobil.setImage(link+"cars/image/"+image);
                        mobil.setExpired_date(expired);
                        mobil.setLocation(location);
                        mobil.setSize(size);
                        add(mobil);
                    }
                }
            }catch (Exception e){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Caches a cell's child views so that getView avoids repeated findViewById lookups on
         * recycled cells.
         */
        private class ViewHolder {
            TextView Car, Plate, Hour;
            ImageView Image;

            public ViewHolder(View view) {
                Car = view.findViewById(R.id.mobil);
                Plate = view.findViewById(R.id.plat);
                Image = view.findViewById(R.id.display);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
