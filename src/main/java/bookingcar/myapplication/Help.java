/*
 * Shows a fixed terms layout. Back closes it and starts a new Register instead of returning to the
 * instance that opened it.
 */
package bookingcar.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Terms and conditions, opened from Register. Back reopens Register, which fills in the fields
 * it saved.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Help.this, Register.class);
        finish();
        startActivity(i);
    }
}
