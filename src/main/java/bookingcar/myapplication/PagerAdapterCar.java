package bookingcar.myapplication;

/**
 * InfoCar declares a field of this type but never creates one; nothing else uses it.
 */
public class PagerAdapterCar {
}
