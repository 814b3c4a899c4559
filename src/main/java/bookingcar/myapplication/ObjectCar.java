/*
 * Mutable holder for one car's fields: every field is a string except the seat count. Values are
 * stored as given, with no checks or conversion, and the tests look cars up in a list by comparing
 * getType.
 */
package bookingcar.myapplication;

/**
 * One car of the server's list, as FragmentHome and ListCar fill it and read it back.
 */
public class ObjectCar {

    private String id;
    private String type;
    private String license_plate;
    private String image;
    private String expired_date;
    private String location;
    private String size;
    private String notes;
    private int capacity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    public void setLicense_plate(String license_plate) {
        this.license_plate = license_plate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(String expired_date) {
        this.expired_date = expired_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getCapacity() {
        return capacity;
    }
}
