/*
 * Narrows the shared booking form to one car. onCreate locks the seat spinner to that car's seat
 * count, and resultIntent hands the car's name, plate, size and id to DetailCar, so a search goes
 * straight to that car.
 */
package bookingcar.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

/**
 * FragmentBooking's form for the one car that InfoCar hands on through the prefs "polisi",
 * "muatan", "id" and "namaMobil": the seat count is that car's, and a search opens its DetailCar.
 */
public class FragmentBooking1 extends FragmentBooking {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // spref and the ukuran spinner are used right after this call, so FragmentBooking's
        // onCreate must run first.
        super.onCreate(savedInstanceState);
        Spinner ukuran = findViewById(R.id.ukuran);
        String muatan = spref.getString("muatan", "");
        for (int i = 0; i < ukuran.getCount(); i++) {
            // The trailing space keeps the match exact: "7" picks "7 Passengers" but would not
            // pick an item that begins with "70".
            if (ukuran.getItemAtPosition(i).toString().startsWith(muatan + " ")) {
                // The loop does not stop at a match, so the last matching item wins. With no match
                // the spinner keeps its default selection.
                ukuran.setSelection(i);
            }
        }
        // Disabled so the seats searched for cannot differ from the chosen car's.
        ukuran.setEnabled(false);
    }

    @Override
    protected Intent resultIntent() {
        Intent i = new Intent(this, DetailCar.class);
        i.putExtra("nameCar", spref.getString("namaMobil", ""));
        i.putExtra("plateCar", spref.getString("polisi", ""));
        i.putExtra("sizeCar", spref.getString("muatan", ""));
        i.putExtra("idxCar", spref.getString("id", ""));
        return i;
    }
}
