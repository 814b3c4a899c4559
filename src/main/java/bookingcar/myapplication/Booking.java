/*
 * Reads the booked window and purpose back from the "MyPref" prefs and shows them, so nothing
 * arrives through the Intent. Up and Back both lead to a new MainActivity, not back along the
 * screens that led here.
 */
package bookingcar.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the booking DetailCar just made: the window and purpose saved in "MyPref" by the search.
 */
public class Booking extends AppCompatActivity {

    SharedPreferences spref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#424242")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Booking");

        // A missing key reads as empty text, so a pickup that was never saved still shows as just
        // " WIB".
        spref = getSharedPreferences("MyPref", MODE_PRIVATE);
        ((TextView) findViewById(R.id.pickupTime)).setText(spref.getString("pickup", "") + " WIB");
        ((TextView) findViewById(R.id.returnTime)).setText(spref.getString("return", "") + " WIB");
        ((TextView) findViewById(R.id.use)).setText(spref.getString("used_for", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed, so both ways out end on the home screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        // Finishing before starting drops this screen from the back stack, so Back on the home
        // screen does not return to it.
        finish();
        startActivity(i);
    }
}
