/*
 * Puts a new FragmentHome into the container on each create; replace leaves only that fragment
 * there, even when a restored one is already present.
 */
package bookingcar.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Home screen: hosts FragmentHome.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentHome()).commit();
    }
}
