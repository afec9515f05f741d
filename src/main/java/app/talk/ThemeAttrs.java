package app.talk;

/**
 * The navigation slide animations: primary pops in, secondary enters, tertiary exits, quaternary
 * pops out. Their former fixed ids (0x7f010027-0x7f01002a) lay in the type that aapt v1 keeps
 * for attrs, so they come from R.
 */
public abstract class ThemeAttrs {
    public static final int attrPrimary = R.anim.slide_in_left;
    public static final int attrSecondary = R.anim.slide_in_right;
    public static final int attrTertiary = R.anim.slide_out_left;
    public static final int attrQuaternary = R.anim.slide_out_right;
}
