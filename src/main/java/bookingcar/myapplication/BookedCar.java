/*
 * Plain holder for one booking row: four strings stored and returned exactly as given, with no
 * checks, so any field stays null until its setter runs. pickup and back hold the window as text,
 * such as the form's day-and-time string.
 */
package bookingcar.myapplication;

/**
 * One booking of a car, as InfoCar lists it: who booked it, their contact and the window.
 */
public class BookedCar {

    private String name;
    private String contact;
    private String pickup;
    private String back;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getBack() {
        return back;
    }

    public void setBack(String back) {
        this.back = back;
    }
}
