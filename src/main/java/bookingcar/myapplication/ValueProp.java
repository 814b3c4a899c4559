/*
 * Shows a five-slide walkthrough of the car-booking steps in a swipeable pager with a dot
 * indicator. A skip button leaves for the Login screen. The slide data is built as parallel
 * arrays, handed to ViewPagerAdapter, and the pager's selected page is recorded in a static field.
 */
package bookingcar.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import me.relex.circleindicator.CircleIndicator;

public class ValueProp extends Activity {

    ViewPager viewPager;
    CircleIndicator mIndicator;
    Button skip;
    PagerAdapter adapter;
    int[] img;
    String[] title,isi;
    public static String EXTRA = "extra";
    private static int currentpage = 0;
    private static int numpages = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valueprop);
        viewPager =findViewById(R.id.start_pager);
        mIndicator = findViewById(R.id.start_indicator);
        skip = findViewById(R.id.skip);

        // Slides are matched by index across img, title and isi, so adding or removing a slide
        // means changing all three arrays at the same position.
        img = new int[]{
                R.drawable.mailing, R.drawable.handgesture, R.drawable.steps, R.drawable.qr, R.drawable.parking
        };
        title = new String[]{
                "Registrasi User","Isi Form Booking",
                "Pengambilan Mobil","Keberangkatan","Kepulangan"
        };
        isi = new String[]{
                "User harus mempunyai SIM A sebagai syarat registrasi. Tunggu email verifikasi agar bisa login ",
                "Setelah login, isi form booking mobil. Estimasi waktu perjalanan hingga kembali ke kantor",
                "Datanglah ke lokasi pengambilan mobil tepat waktu sebelum status mobil available kembali",
                "Sebelum berangkat, security akan men-scan QR Code di mobil untuk update status mobil",
                "Mobil dikembalikan tepat waktu ke lokasi peminjaman dan security men-scan QR Code sebagai update peminjaman selesai"
        };
        adapter = new ViewPagerAdapter(ValueProp.this,img,title,isi);
        viewPager.setAdapter(adapter);
        // The indicator is bound after setAdapter so it can read the page count from the pager's
        // adapter.
        mIndicator.setViewPager(viewPager);
        ViewPager.OnPageChangeListener currentlistener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The field is static, so the last selected index is shared by every instance of
                // this screen and stays after the screen closes.
                currentpage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(currentlistener);

        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ValueProp.this, Login.class);
                // Finishing first removes this screen from the back stack, so pressing Back on
                // Login does not return here. startActivity still runs, because finish only
                // schedules the close.
                ValueProp.this.finish();
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
