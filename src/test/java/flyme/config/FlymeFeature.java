package flyme.config;

/** The notch flag that the phone maker's system holds (MeizuNotch reads it); here: a notched phone. */
public class FlymeFeature {
    public static final boolean IS_FRINGE_DEVICE = true;
}
